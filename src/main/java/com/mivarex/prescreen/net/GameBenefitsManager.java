/*
 * Fetches the game benefits list from a server and hands a trimmed copy to one registered
 * listener. getGameBenefitsList builds the headers and an encrypted body keyed by a fresh
 * millisecond timestamp, then posts them through OkhttpUtil. The inner callback decrypts the reply
 * with that same timestamp, parses it with Gson and accepts it only when code is 0 and data is
 * present. Failures and rejected replies call getGameBenefitsList again, using the stored context
 * and the shared retry counter. Accepted data is reordered so installed packages come first, then
 * cut to five entries. Set the listener before calling, since results that arrive with no listener
 * are dropped.
 */
package com.mivarex.prescreen.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivarex.deviceinfosdk.EncryptUtils;
import com.mivarex.prescreen.model.BsGameBenefitsInfo;
import com.mivarex.prescreen.net.okhttp.OkHttpCallBackUtil;
import com.mivarex.prescreen.net.okhttp.OkhttpUtil;
import com.mivarex.prescreen.util.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 文件说明：游戏福利相关工具类
 */
public class GameBenefitsManager {

    private static final String TAG = "GameBenefitsManager";
    /**
     * Created lazily; volatile so the double-checked lock in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile GameBenefitsManager sGameBenefitsManager = null;
    private Context mContext;
    /**
     * Retry counter shared by every request of this singleton; it is reset to 0 each time the
     * listener is told the outcome.
     */
    private int mRetryCount;
    private IGetGameBenefitsListListener mIGetGameBenefitsListListener;

    //请求头：app专用ID
    private static final String BAAPPID = "BsAppID";
    //请求头：app当前版本名称
    private static final String VERSION_NAME = "VersionName";
    //请求头：app当前版本号
    private static final String VERSION_CODE = "VersionCode";
    //请求头：当前设备型号
    private static final String MODEL = "Model";
    //请求头：时间戳
    private static final String TIMESTAMP = "Timestamp";
    //请求头：当前设备rom（版本）号
    private static final String ROM = "ROM";

    //记录时间戳，用与本轮请求加密/解密
    private static String timestamp;

    //Native游戏福利服务器地址
    private static final String GET_GAME_BENEFITS_URL = "http://gameapi.example/v4/gift/games/2";

    private GameBenefitsManager() {
    }

    public static GameBenefitsManager getInstance() {
        if (sGameBenefitsManager == null) {
            synchronized (GameBenefitsManager.class) {
                if (sGameBenefitsManager == null) {
                    sGameBenefitsManager = new GameBenefitsManager();
                }
            }
        }
        return sGameBenefitsManager;
    }

    /**
     * 获取游戏福利列表
     * 请求方式：POST，请求体与返回数据均加密，成功时返回code==0
     */
    public void getGameBenefitsList(Context context) {
        // Kept so that retries started from the callback, and the installed-package checks in
        // formatGameBenefitsInfo, reach the same context.
        mContext = context;
        HashMap<String, String> body = new HashMap<>();
        String model = Build.MODEL;
        String romCode = Utils.getRomCode(context, "ro.build.id");
        Log.d(TAG, "getGameBenefitsList: model=" + model + "---romCode=" + romCode);
        body.put(MODEL, model);
        // The value goes into the Timestamp header and into the encryption of the body, so the
        // decryption of the reply must use exactly this value.
        timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(BAAPPID, "YOUR_BS_APP_ID");
        headerMap.put(VERSION_NAME, "4.1.0");
        headerMap.put(VERSION_CODE, String.valueOf(2040010000));
        headerMap.put(MODEL, model);
        headerMap.put(TIMESTAMP, timestamp);
        headerMap.put(ROM, romCode);
        // The system property prescreen.gameapi.url can replace the URL. The body is the HashMap's
        // toString of the model entry, encrypted with the app ID and timestamp. The callback gets
        // its own copy of the timestamp because the static field is overwritten by each later
        // call.
        OkhttpUtil.okHttpPost(System.getProperty("prescreen.gameapi.url", GET_GAME_BENEFITS_URL), EncryptUtils.getBsEncryptBody(body.toString(), "YOUR_BS_APP_ID", timestamp), headerMap, new GetGameBenefitsListCallBack(timestamp));
    }

    public interface IGetGameBenefitsListListener {
        void getGameBenefitsSuccess(BsGameBenefitsInfo gamesInfo);
        void getGameBenefitsFial();
    }

    public void setIGetGameBenefitsListListener(IGetGameBenefitsListListener listener) {
        mIGetGameBenefitsListListener = listener;
    }

    private class GetGameBenefitsListCallBack extends OkHttpCallBackUtil<BsGameBenefitsInfo> {

        private final String mTimestamp;

        GetGameBenefitsListCallBack(String timestamp) {
            mTimestamp = timestamp;
        }

        @Override
        public BsGameBenefitsInfo onParseResponse(Call call, Response response) {
            BsGameBenefitsInfo bsGameBenefitsInfo = null;
            try {
                // Reads the whole body as text; decryption then needs the same app ID and the
                // timestamp that encrypted the request.
                String data = response.body().string();
                Log.d(TAG, "onParseResponse: res=" + data);
                Gson gson = new Gson();
                String decryptData = EncryptUtils.getBsDecryptBody(data, "YOUR_BS_APP_ID", mTimestamp);
                bsGameBenefitsInfo = gson.fromJson(decryptData, BsGameBenefitsInfo.class);
                // A reply that does not parse, lacks data or has a non-zero code becomes null, so
                // all of these reach the caller alike, together with the exceptions caught below.
                if (bsGameBenefitsInfo == null || bsGameBenefitsInfo.getData() == null || bsGameBenefitsInfo.getCode() != 0) {
                    bsGameBenefitsInfo = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "onParseResponse: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onParseResponse: " + e.getMessage());
            }
            return bsGameBenefitsInfo;
        }

        @Override
        public void onFailure(Call call, Exception e) {
            Log.d(TAG, "onFailure: " + e.getMessage());
            // Transport failures retry until the counter exceeds 1. Starting at 0, the first
            // failure retries with 1, the second retries with 2, and the third reports failure and
            // resets, so there is one request plus two retries.
            if (mRetryCount > 1) {
                if (mIGetGameBenefitsListListener != null){
                    mRetryCount = 0;//重置该数据
                    mIGetGameBenefitsListListener.getGameBenefitsFial();
                }
            } else {
                mRetryCount++;
                getGameBenefitsList(mContext);
            }
        }

        @Override
        public void onResponse(BsGameBenefitsInfo response) {
            if (mIGetGameBenefitsListListener != null) {
                if (response != null) {
                    mRetryCount = 0;//重置该数据
                    mIGetGameBenefitsListListener.getGameBenefitsSuccess(formatGameBenefitsInfo(response));
                } else {
                    // A null reply retries only while the counter is 0: one retry, then failure
                    // and reset. The counter is shared, so one earlier transport failure in the
                    // same round already leaves no retry here.
                    if (mRetryCount < 1) {
                        mRetryCount++;
                        getGameBenefitsList(mContext);
                    } else {
                        mRetryCount = 0;
                        mIGetGameBenefitsListListener.getGameBenefitsFial();
                    }
                }
            }
        }
    }

    /**
     * 格式化游戏福利数据：
     * 1.游戏福利列表已安装的应用与未安装的应用分开展示，且安装过的在前。
     * 2.游戏个数大于五个之后只显示前五个
     *
     * @param response 游戏福利数据
     * @return 结果
     */
    private BsGameBenefitsInfo formatGameBenefitsInfo(BsGameBenefitsInfo response) {
        List<BsGameBenefitsInfo.DataBean> result = new ArrayList<>();
        List<BsGameBenefitsInfo.DataBean> resultInsall = new ArrayList<>();
        List<BsGameBenefitsInfo.DataBean> resultUnInsall = new ArrayList<>();
        // One pass splits the games into two groups, keeping the server's order inside the
        // installed and uninstalled groups.
        for (int i = 0; i < response.getData().size(); i++) {
            BsGameBenefitsInfo.DataBean gamesBean = response.getData().get(i);
            if (Utils.isPackageExisted(mContext, gamesBean.getPkgName())) {
                resultInsall.add(gamesBean);
            } else {
                resultUnInsall.add(gamesBean);
            }
        }
        result.addAll(resultInsall);
        result.addAll(resultUnInsall);
        // Keeps at most five: with seven games of which two are installed, the listener gets those
        // two followed by the first three uninstalled ones. subList returns a view backed by
        // result.
        response.setData(result.size() > 5 ? result.subList(0, 5) : result);
        return response;
    }
}
