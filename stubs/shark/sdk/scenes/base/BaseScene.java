// Stand-in for the ad SDK core (shark.sdk): the base of a scene. load() asks the ad service
// stand-in (AdService) for the ad of the scene's app id and place, hands it to the scene as the
// SDK does ("onNativeLoaded": path, json, uid) on the main thread, or reports Code.NoData.
package shark.sdk.scenes.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import shark.sdk.AdService;
import shark.sdk.Code;
import shark.sdk.SceneContext;
import shark.sdk.SharkSdk;
import shark.sdk.listener.SharkSdkListener;

public abstract class BaseScene {
    private static final String TAG = "SharkScene";

    protected Context mContext;
    protected Map<String, Object> mParameters = new HashMap<>();
    protected SharkSdkListener mSharkSdkListener;
    private final String mSceneId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAppId;
    private boolean mHasData;
    private boolean mLoadFailed;

    public BaseScene(String sceneId, Context context, SceneContext sceneContext) {
        mSceneId = sceneId;
        mContext = context;
    }

    public void setParameters(Map<String, Object> parameters) {
        mParameters = new HashMap<>(parameters);
    }

    /** Creates the scene in the SDK: it belongs to the app id set at this moment. */
    public void createScene(Map<String, Object> parameters) {
        mAppId = SharkSdk.getInstance().getAppid();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setListener(SharkSdkListener listener) {
        mSharkSdkListener = listener;
    }

    public void load() {
        final String placeId = (String) mParameters.get("placeid");
        final String json = AdService.fetch(mAppId, placeId);
        if (SharkSdk.getInstance().isDebug()) {
            Log.d(TAG, mSceneId + " load app=" + mAppId + " place=" + placeId + " ad=" + (json != null));
        }
        mHasData = false;
        mLoadFailed = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    getCallBack().onError(Code.NoData.getCode(), Code.NoData.getMssage());
                } else {
                    String path = mContext.getCacheDir().getAbsolutePath();
                    getCallBack().callBack("onNativeLoaded", path, json, UUID.randomUUID().toString());
                }
            }
        });
    }

    public boolean hasData() {
        return mHasData;
    }

    public void show(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

    public abstract CallBack getCallBack();

    /** How the SDK reaches the scene: by function name, or by the event methods. */
    public class CallBack {
        public Object callBack(String fn, Object... params) {
            if ("onLoaded".equals(fn)) {
                onLoaded();
            } else if ("onClosed".equals(fn)) {
                onClosed();
            } else if ("onError".equals(fn)) {
                onError((Integer) params[0], (String) params[1]);
            } else if ("onShowed".equals(fn) && mSharkSdkListener != null) {
                mSharkSdkListener.onShowed();
            } else if ("onClicked".equals(fn) && mSharkSdkListener != null) {
                mSharkSdkListener.onClicked();
            }
            return null;
        }

        /** A load that reported an error before it finished has no data. */
        public void onLoaded() {
            mHasData = !mLoadFailed;
            if (mSharkSdkListener != null) {
                mSharkSdkListener.onLoaded();
            }
        }

        public void onClosed() {
            if (mSharkSdkListener != null) {
                mSharkSdkListener.onClosed();
            }
        }

        public void onError(int code, String message) {
            mLoadFailed = true;
            mHasData = false;
            if (mSharkSdkListener != null) {
                mSharkSdkListener.onError(code, message);
            }
        }
    }
}
