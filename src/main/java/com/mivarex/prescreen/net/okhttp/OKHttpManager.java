/*
 * Sends article, access token, dislike and click report requests as POSTs through OkhttpUtil and
 * turns the string replies into callbacks. The static entry points forward to one lazily created
 * instance. On that instance, two counters track retries: token and article requests call
 * themselves again from their callbacks, up to three extra times, before failing. Report and
 * dislike requests never retry. A received token is saved with a due time thirty days ahead. A
 * filtered article list is written to a file before it is returned. Dislike requests read the
 * token stored by PreferenceUtils.
 */
package com.mivarex.prescreen.net.okhttp;

import android.content.Context;
import android.util.Log;

import com.mivarex.prescreen.model.BSAccessTokenInfo;
import com.mivarex.prescreen.model.BSArticleInfo;
import com.mivarex.prescreen.util.FileIOUtils;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpManager {

    public static final String TAG = "HTTP";

    /**
     * Counters belong to the instance, not to a call, so concurrent requests of the same kind
     * share one retry budget.
     */
    private int mArticleRetry;
    private int mTokenRetry;

    private OKHttpManager() {
    }

    public static void getArticleResultCallBack(Context context, String type, ResultCallBack callBack) {
        OKHttpManager.getInstance().getArticleList(context, type, callBack);
    }

    public static void getDataReportResultCallBack(Context context, String action, String actionParams) {
        OKHttpManager.getInstance().getDataReport(context, action, actionParams);
    }

    /**
     * 获取token
     *
     * @param context
     * @param callBack
     */
    public static void getTokenResultCallBack(Context context, TokenResultCallBack callBack) {
        OKHttpManager.getInstance().getAccessToken(context, callBack);
    }

    /**
     * 发送点击不喜欢事件
     *
     * @param context
     * @param dataBean
     * @param labels
     * @param callBack
     */
    public static void getDisLikeResultCallBack(Context context, BSArticleInfo.DataBean dataBean, String labels, DisLikeResultCallBack callBack) {
        OKHttpManager.getInstance().sendDisLikeRequest(context, dataBean, labels, callBack);
    }

    /**
     * Single instance used by the static entry points and by every retry, which is why the retry
     * counters carry over between attempts.
     */
    private static OKHttpManager instance;
    private static final Object lockObj = new Object();

    public static OKHttpManager getInstance() {
        if (instance == null) {
            synchronized (lockObj) {
                if (instance == null) {
                    instance = new OKHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取token
     *
     * @param context
     * @param resultCallBack
     */
    public void getAccessToken(Context context, TokenResultCallBack resultCallBack) {
        // The uuid from these params also seeds the common params, so this map must be built
        // first. putAll then lets the common params overwrite equal keys.
        HashMap<String, String> params = Utils.getAccessTokenH5Params(context);
        HashMap<String, String> commonParams = Utils.getCommonParamsForH5(params.get("uuid"));
        params.putAll(commonParams);
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        OkhttpUtil.okHttpPost("https://mercury.snssdk.com/access_token/register/wap/v4/", params, header, new OkHttpCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "Token http exception, onFailure ,e : " + e.toString());
                // Counts 0, 1 and 2 each retry, so there are up to four attempts; the fourth
                // failure reports to the callback and resets the counter.
                if (mTokenRetry < 3) {
                    mTokenRetry++;
                    // The retry goes through the static entry, which reaches this same singleton
                    // with the same counter.
                    getTokenResultCallBack(context, resultCallBack);
                } else {
                    if (resultCallBack != null) {
                        mTokenRetry = 0;
                        resultCallBack.onFailure(e);
                    }
                }
            }

            @Override
            public void onResponse(String responseStr) {
                // 响应中含有token，不打印内容
                Log.d(TAG, "token response received");
                if (resultCallBack != null) {
                    try {
                        BSAccessTokenInfo tokenInfo = getAccessTokenInfo(context, responseStr);
                        // Success needs ret 0 and a non-null access_token; only then is the token
                        // saved, delivered and the counter reset.
                        if (tokenInfo.getRet() == 0 && tokenInfo.data != null && tokenInfo.data.getAccess_token() != null) {
                            saveTokenInfo(context, tokenInfo);
                            resultCallBack.getTokenInfo(tokenInfo);
                            mTokenRetry = 0;
                        } else if (tokenInfo.data != null && tokenInfo.getRet() == 1) {
                            if (mTokenRetry < 3) {
                                mTokenRetry++;
                                getTokenResultCallBack(context, resultCallBack);
                            } else {
                                Log.d(TAG, "getAccessToken Exception params = " + params.toString());
                                mTokenRetry = 0;
                                resultCallBack.onFailure(new Exception(tokenInfo.getMsg()));
                            }
                        } else {
                            Log.d(TAG, "getAccessToken Exception params = " + params.toString());
                            mTokenRetry = 0;
                            resultCallBack.onFailure(new Exception(tokenInfo.getMsg()));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "getAccessToken Exception params = " + params.toString());
                        mTokenRetry = 0;
                        resultCallBack.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * 获取文章列表
     *
     * @param context
     * @param category
     * @param resultCallBack
     */
    public void getArticleList(Context context, String category, ResultCallBack resultCallBack) {

        // The common params are merged last and overwrite any equal keys from the article params.
        HashMap<String, String> params = Utils.getArticleListParams(context, category);
        HashMap<String, String> commonParams = Utils.getCommonParams();
        params.putAll(commonParams);
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        OkhttpUtil.okHttpPost("https://mercury.snssdk.com/data/stream/v3/", params, header, new OkHttpCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "Article http exception, onFailure ,e : " + e.toString());
                if (mArticleRetry < 3) {
                    mArticleRetry++;
                    getArticleList(context, category, resultCallBack);
                } else {
                    if (resultCallBack != null) {
                        mArticleRetry = 0;
                        resultCallBack.onFailure(e);
                    }
                }
            }

            @Override
            public void onResponse(String responseStr) {
                Log.d(TAG, "Article response : " + responseStr);
                if (resultCallBack != null) {
                    try {
                        // 校验是否为合法JSON
                        new JSONObject(responseStr);
                        BSArticleInfo articleInfo = getArticleInfo(responseStr);
                        // There are three outcomes. ret 0 with null or empty data retries up to
                        // three times, then fails with "data is null". Null data with any other
                        // ret fails at once. Otherwise, including an empty list with a non-zero
                        // ret, the list is filtered and delivered.
                        if ((articleInfo.getData() == null || (articleInfo.getData() != null && articleInfo.getData().size() == 0)) && articleInfo.getRet() == 0) {
                            if (mArticleRetry < 3) {
                                Log.d(TAG, "getArticleList onResponse: mArticleRetry=" + mArticleRetry);
                                mArticleRetry++;
                                getArticleList(context, category, resultCallBack);
                            } else {
                                Log.d(TAG, "getArticleList not data params = " + params.toString());
                                mArticleRetry = 0;
                                Exception exception = new Exception("data is null");
                                resultCallBack.onFailure(exception);
                            }
                        } else if (articleInfo.getData() == null) {
                            mArticleRetry = 0;
                            resultCallBack.onFailure(new Exception("data is null"));
                        } else {
                            mArticleRetry = 0;
                            // Filtering also writes to a file, so the file holds the same list the
                            // callback receives.
                            articleInfo = checkArticleDataInfo(context, articleInfo);
                            resultCallBack.getArticleInfo(articleInfo);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.d(TAG, "getArticleList JsonSyntaxException params = " + params.toString());
                        e.printStackTrace();
                        mArticleRetry = 0;
                        Exception exception = new Exception("data is null");
                        resultCallBack.onFailure(exception);
                    } catch (JSONException e) {
                        Log.d(TAG, "getArticleList JSONException params = " + params.toString());
                        e.printStackTrace();
                        mArticleRetry = 0;
                        resultCallBack.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * 数据上报
     *
     * @param context
     * @param action
     * @param actionParams
     */
    public void getDataReport(Context context, String action, String actionParams) {
        // Only the outcome is logged; no callback is made and no retry is tried.
        HashMap<String, String> params = Utils.getDataReportParams(context, action, actionParams);
        HashMap<String, String> commonParams = Utils.getCommonParams();
        params.putAll(commonParams);

        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        OkhttpUtil.okHttpPost("https://mercury.snssdk.com/user/action/log/click/v1/", params, header, new OkHttpCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "getDataReport http exception, onFailure ,e : " + e.toString());
            }

            @Override
            public void onResponse(String responseStr) {
                Log.d(TAG, "getDataReport response : " + responseStr);
            }
        });
    }

    public interface TokenResultCallBack {
        void getTokenInfo(BSAccessTokenInfo accessTokenInfo);

        void onFailure(Exception e);
    }

    public interface ResultCallBack {
        void getArticleInfo(BSArticleInfo articleInfo);

        void onFailure(Exception e);
    }

    public interface DisLikeResultCallBack {
        void getResponse(String resultStr);

        void onFailure(Exception e);
    }

    /**
     * 不喜欢上报
     *
     * @param context
     * @param dataBean
     * @param labels
     * @param resultCallBack
     */
    public void sendDisLikeRequest(Context context, BSArticleInfo.DataBean dataBean, String labels, DisLikeResultCallBack resultCallBack) {
        String token = PreferenceUtils.getToken(context);
        // The stored token is added to the URL along with the common params. The dislike data is
        // sent as the raw string body with no extra headers.
        String url = Utils.getUrlByCommonParams("https://mercury.snssdk.com/user/action/batch/v1/", token);
        String params = Utils.getDisLikeParams(context, dataBean, labels);

        OkhttpUtil.okHttpPost(url, params, null, new OkHttpCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "dislike http exception ," +
                        "onFailure ," +
                        "e : " + e.toString());
                if (resultCallBack != null) {
                    resultCallBack.onFailure(e);
                }
            }

            @Override
            public void onResponse(String responseStr) {
                Log.d(TAG, "onResponse: send dislike succuss");
                if (resultCallBack != null) {
                    // An exception thrown by the callback's own getResponse is sent back to its
                    // onFailure.
                    try {
                        resultCallBack.getResponse(responseStr);
                    } catch (Exception e) {
                        resultCallBack.onFailure(e);
                    }
                }
            }
        });
    }

    public void saveTokenInfo(Context context, BSAccessTokenInfo tokenInfo) {
        PreferenceUtils.saveTokenKey(context, tokenInfo.data.getAccess_token());
        //设置token过期的时间戳
        PreferenceUtils.saveTokenDueTimeStamp(context, System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L);
    }

    public BSAccessTokenInfo getAccessTokenInfo(Context context, String responseStr) {
        Gson gson = new Gson();
        return gson.fromJson(responseStr, BSAccessTokenInfo.class);
    }

    public BSArticleInfo getArticleInfo(String jsonResult) {
        Gson gson = new Gson();
        return gson.fromJson(jsonResult, BSArticleInfo.class);
    }

    /**
     * 检查图文列表数据
     *
     * @param context
     * @param articleInfo
     * @return
     */
    private BSArticleInfo checkArticleDataInfo(Context context, BSArticleInfo articleInfo) {
        List<BSArticleInfo.DataBean> list = new ArrayList<>();
        // Entries with cover_mode 0 are dropped and the order is kept: modes 0, 2, 0, 1 leave the
        // two entries with modes 2 and 1.
        for (int i = 0; i < articleInfo.getData().size(); i++) {
            BSArticleInfo.DataBean bean = articleInfo.getData().get(i);
            //过滤掉封面模式为0的数据
            if (bean.getCover_mode() != 0) {
                list.add(bean);
            }
        }
        articleInfo.setData(list);
        // The whole info object, not just the list, is written as JSON.
        FileIOUtils.writeArticleListToFile(context, new Gson().toJson(articleInfo));
        return articleInfo;
    }

}
