/*
 * Drives a native ad scene. NativeCallBack receives loaded data as a binary path, JSON and uid,
 * which setViewData maps into RespContent and wraps in ViewData. show then sends one report
 * request per ad in that content, tagged with the device's network type, and passes ViewData to
 * the attached NativeSdkSceneAdapter to render. The shown flag is cleared on each successful load
 * and set after show, so each load is displayed only once. Call setAdapter before show or any
 * resource state change, because both use the adapter without a null check.
 */
package shark.sdk.scenes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import shark.sdk.Code;
import shark.sdk.SceneContext;
import shark.sdk.json.JsonMapper;
import shark.sdk.json.JsonAdapters;
import shark.sdk.report.AdRequest;
import shark.sdk.report.AdRequestFactory;
import shark.sdk.scenes.base.BaseScene;
import shark.sdk.utils.ViewDateUtil.ResAds;
import shark.sdk.utils.ViewDateUtil.RespContent;

/**
 * Scene for native ads.
 *
 */
public class NativeSdkScene extends BaseScene {

    private boolean shown = false;
    private RespContent content;
    private NativeSdkSceneAdapter.ViewData viewData;
    private NativeSdkSceneAdapter adapter;
    private NativeCallBack callBack;

    public NativeSdkScene(String sceneId, Context ctx, SceneContext sceneContext) {
        super(sceneId, ctx, sceneContext);
        setParameters(sceneContext.toMap());
        // Assigned before createScene, so from here on getCallBack returns this object rather than
        // null.
        callBack = new NativeCallBack();
        createScene(sceneContext.toMap());
    }

    public void setAdapter(NativeSdkSceneAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
    }

    /**
     * Maps the JSON into RespContent with the default adapter. If parsing or mapping throws,
     * content and viewData keep their previous values.
     */
    public void setViewData(String binaryPath, String json, String uid) throws JSONException {

        JsonAdapters.DefaultAdapter adapter = new JsonAdapters.DefaultAdapter();
        JsonMapper objMapper = new JsonMapper.JsonObjectMapper();
        objMapper.adapter = adapter;
        JsonAdapters.JsonObjectMap jObj = new JsonAdapters.JsonObjectMap(new JSONObject(json));
        content = (RespContent) objMapper.map(jObj, RespContent.class);

        viewData = new NativeSdkSceneAdapter.ViewData(binaryPath, content, uid);

    }

    @Override
    public boolean hasData() {
        // The base check alone is not enough: data that has already been shown counts as absent
        // until the next load.
        return super.hasData() && !shown;
    }

    @Override
    public void show(Context context) {
        super.show(context);
        // With no data, the listener gets NoLoaded and nothing is reported or rendered.
        if (!hasData()) {
            mSharkSdkListener.onError(Code.NoLoaded.getCode(), Code.NoLoaded.getMssage());
            return;
        }
        // One report is sent per ad, so an ad list of three gives three requests, each with its
        // own busiId and strategy id.
        for (ResAds ads : content.getAds()) {
            AdRequest req = AdRequestFactory.create(mContext);
			req.params.put("logId", "AdDowBeg");

			// 0 = none, 1 = Wi-Fi, 2 = 2G, 4 = 3G, 8 = 4G, 16 = other mobile
			int networkType = 0;
			// The network type is worked out again for each ad. It stays 0 when there is no
			// connectivity service or no available active network.
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo aActiveInfo = cm.getActiveNetworkInfo();
				if (aActiveInfo != null && aActiveInfo.isAvailable()) {
					// Wi-Fi is checked first, so a device with both Wi-Fi and mobile connected
					// reports 1.
					NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					State state = null;
					if (wifiInfo != null && (state = wifiInfo.getState()) != null && (state == State.CONNECTED || state == State.CONNECTING)) {
						networkType = 1;
					} else {
						NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (mobileInfo != null) {
							state = mobileInfo.getState();
							String apn = mobileInfo.getSubtypeName();
							if (state != null
									&& (state == State.CONNECTED || state == State.CONNECTING)) {
								// The generation comes from the active network's subtype:
								// NETWORK_TYPE_LTE gives 8, HSPA gives 4 and EDGE gives 2.
								switch (aActiveInfo.getSubtype()) {
									case TelephonyManager.NETWORK_TYPE_GPRS:
									case TelephonyManager.NETWORK_TYPE_CDMA:
									case TelephonyManager.NETWORK_TYPE_EDGE:
									case TelephonyManager.NETWORK_TYPE_1xRTT:
									case TelephonyManager.NETWORK_TYPE_IDEN:
										networkType = 2;
										break;
									case TelephonyManager.NETWORK_TYPE_UMTS:
									case TelephonyManager.NETWORK_TYPE_EVDO_0:
									case TelephonyManager.NETWORK_TYPE_EVDO_A:
									case TelephonyManager.NETWORK_TYPE_HSDPA:
									case TelephonyManager.NETWORK_TYPE_HSUPA:
									case TelephonyManager.NETWORK_TYPE_HSPA:
									case TelephonyManager.NETWORK_TYPE_HSPAP:
									case TelephonyManager.NETWORK_TYPE_EVDO_B:
									case TelephonyManager.NETWORK_TYPE_EHRPD:
										networkType = 4;
										break;
									case TelephonyManager.NETWORK_TYPE_LTE:
										networkType = 8;
										break;
									default:
										// Unlisted subtypes fall back to the subtype name, so
										// WCDMA still gives 4 and any other name gives 16.
										if (apn.equalsIgnoreCase("TD-SCDMA")
												|| apn.equalsIgnoreCase("WCDMA")
												|| apn.equalsIgnoreCase("CDMA2000")) {
											networkType = 4;
										} else {
											networkType = 16;
										}
								}

							}
						}
					}
				}
			}

			req.params.put("networkType", networkType);

			req.params.put("appChannel", (String) mParameters.get("placeid"));
			req.params.put("busiId", ads.getAdsInfoId());
			// The template id goes into setAdapter slot 1 and the ad's strategy id into slot 2;
			// the resulting request's sender then sends the params.
			AdRequest built = req.setAdapter(1, viewData.getTempleteId()).setAdapter(2, ads.getAdsStrategyId());
            built.sender.send(built.params);
        }
        // Rendering and onShowed come only after every report is sent. shown is set last, so a
        // second show without a new load reports NoLoaded.
        adapter.onRender(viewData);
        mSharkSdkListener.onShowed();
        shown = true;
    }

    @Override
    public CallBack getCallBack() {
        return callBack;
    }

    public class NativeCallBack extends CallBack {
        @Override
        public Object callBack(String fn, Object... param) {
            // Expects three String params (binary path, JSON, uid) and returns here without
            // reaching super.
            if (fn.equals("onNativeLoaded")) {
                setData((String) param[0], (String) param[1], (String) param[2]);
                return null;
            }
            // State changes are ignored until data is loaded. param[0] is looked up in viewData
            // and param[1] is passed as the new state; super still handles the call afterwards.
            if (fn.equals("onResStateChanged") && viewData != null) {
                adapter.onStateChanged(viewData, viewData.find((String) param[0]), (String) param[1]);
            }
            return super.callBack(fn, param);
        }

        public void setData(String binaryPath, String json, String uid) {
            try {
                NativeSdkScene.this.setViewData(binaryPath, json, uid);
                // Only a successful parse makes the scene showable again.
                shown = false;
            } catch (Exception e) {
                // On failure PrepareDataError is reported, but onLoaded below still fires, so
                // listeners see the error followed by a load.
                NativeSdkScene.this.getCallBack().onError(Code.PrepareDataError.getCode(), Code.PrepareDataError.getMssage());
            }

            NativeSdkScene.this.getCallBack().onLoaded();
        }
    }
}
