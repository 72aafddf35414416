// Stand-in for the Tencent app store's SDK service (com.tencent.southpole.appstore, another app):
// implements IAppStoreSDK. Request 10001 (game gifts) is answered with the gift list the run gives
// (answer()): giftsStatus 0 with the games, or 1 when the list is empty; the run may also give a
// store error code instead. Tests and the start bind it with Robolectric's
// ShadowApplication.setComponentNameAndServiceForBindService.
package com.tencent.southpole.appstore.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.southpole.appstore.sdk.IAppStoreSDK;
import com.tencent.southpole.appstore.sdk.ICommonResponse;
import com.tencent.southpole.appstore.sdk.ICoverInstallCheckCallback;
import com.tencent.southpole.appstore.sdk.ISDKCategoryCallback;
import com.tencent.southpole.appstore.sdk.ISDKCheckCallback;
import com.tencent.southpole.appstore.sdk.ISDKSearchCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SDKService extends Service {
    public static final ComponentName COMPONENT = new ComponentName("com.tencent.southpole.appstore",
            "com.tencent.southpole.appstore.service.SDKService");
    private static final int REQUEST_GAME_GIFTS = 10001;
    private static final int RET_UNSUPPORTED = -4;

    private static volatile int sRet = 0;
    private static volatile String sGameGifts = "[]";
    private static volatile int sRequests;

    /**
     * What the store answers from now on: ret 0 and gameGifts, a JSON array of
     * {"game": {"packagename", "name", "gid", "source"}, "gifts": [...]}; or a store error code.
     */
    public static void answer(int ret, String gameGifts) {
        sRet = ret;
        sGameGifts = gameGifts;
        sRequests = 0;
    }

    /** How many requests were answered since the last answer(). */
    public static int requests() {
        return sRequests;
    }

    private final IAppStoreSDK.Stub mBinder = new IAppStoreSDK.Stub() {
        @Override
        public void commonRequest(ICommonResponse callback, int requestType, String params) throws RemoteException {
            sRequests++;
            if (requestType != REQUEST_GAME_GIFTS) {
                callback.onResponse(RET_UNSUPPORTED, "");
            } else if (sRet != 0) {
                callback.onResponse(sRet, "");
            } else {
                callback.onResponse(0, giftsReply());
            }
        }

        @Override
        public void checkApp(ISDKCheckCallback callback, String token, String pkgName, String apkUrl,
                             String versionName, long versionCode, String apkMd5, String signatureMd5) throws RemoteException {
            callback.onCheckResult(token, RET_UNSUPPORTED, "unsupported");
        }

        @Override
        public void searchApp(ISDKSearchCallback callback, String key) throws RemoteException {
            callback.onSearchResult(key, "[]");
        }

        @Override
        public void getCategory(ISDKCategoryCallback callback, List<String> pkgNames) throws RemoteException {
            callback.onCategoryResult("[]");
        }

        @Override
        public void coverInstallCheck(ICoverInstallCheckCallback callback, String params) throws RemoteException {
            callback.onCoverInstallCheck(params, 0);
        }
    };

    private static String giftsReply() {
        try {
            JSONArray games = new JSONArray(sGameGifts == null ? "[]" : sGameGifts);
            return new JSONObject()
                    .put("giftsStatus", games.length() > 0 ? 0 : 1)
                    .put("gameGifts", games)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("gift list is not a JSON array", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
