/*
 * Requests UC news article lists for one channel from the news server and reports ad tracking
 * URLs, all through one lazily created shared instance. getArticleList builds a JSON body and
 * headers with UcUtils, posts them, then validates and parses the reply. getArticleInfos joins the
 * ordered item ids with the article map and keeps only supported types. Any failure, whether a
 * network error, bad JSON, a nonzero code or status, or an empty filtered list, goes to
 * articleRequestRetry, which sends the same request again. The retry counter lives on the
 * singleton, so every list request shares it.
 */
package com.mivarex.prescreen.net.okhttp;

import android.content.Context;
import android.util.Log;

import com.mivarex.prescreen.model.ucnews.UcArticleInfo;
import com.mivarex.prescreen.model.ucnews.UcItemInfo;
import com.mivarex.prescreen.model.ucnews.UcRequestDataInfo;
import com.mivarex.prescreen.util.JsonHelper;
import com.mivarex.prescreen.util.UcUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：UC资讯 Http请求管理类
 */
public class UcNewsHttpRequestManager {
    public static final String TAG = "UcNewsHttpRequestManager";

    private static UcNewsHttpRequestManager instance;
    private static final Object lockObj = new Object();
    /**
     * Counts consecutive resends of article list requests, shared by all callers of the singleton;
     * it is set back to 0 after a delivered success or after the failure callback runs.
     */
    private int mArticleRetry;

    private UcNewsHttpRequestManager() {
    }

    /**
     * Creates the instance on first use under lockObj; the second null check stops two threads
     * that both passed the first check from each building one.
     */
    public static UcNewsHttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (lockObj) {
                if (instance == null) {
                    instance = new UcNewsHttpRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * The news server; the system property prescreen.news.url points it elsewhere (a local server).
     */
    public static String getBaseUrl() {
        // Falls back to the default host when the property is unset; getArticleList appends its
        // endpoint path to whatever this returns.
        return System.getProperty("prescreen.news.url", "https://assistant-api.example");
    }

    /**
     * GET方式上报广告数据
     *
     * @param trackingUrl url
     */
    public void reportUcAdData(String trackingUrl) {
        // Fire-and-forget: the outcome is only logged, and nothing is retried or passed back to
        // the caller.
        OkhttpUtil.okHttpGet(trackingUrl, new OkHttpCallBackUtil.CallBackDefault() {

            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(TAG, "UcNewsHttpRequestManager -> onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                Log.d(TAG, "reportAdData onResponse: " + response.code());
                // The body is never read, so the response is closed here to release its
                // connection.
                response.close();
            }
        });
    }

    public interface ArticleResultCallBack {
        /**
         * 获取文章列表信息成功
         */
        void getArticleListSuccess(List<UcArticleInfo> articleInfoList);

        /**
         * 获取文章列表信息失败
         */
        void getArticleListFial(Exception e);
    }

    /**
     * 获取文章列表
     *
     * @param context                context
     * @param channelId              channelId
     * @param articleResultCallBack  articleResultCallBack
     */
    public static void getArticleListResultCallBack(final Context context, final String channelId, final ArticleResultCallBack articleResultCallBack) {
        // Delegates to the shared instance, so calls made through this entry point use the same
        // retry counter as direct calls.
        UcNewsHttpRequestManager.getInstance().getArticleList(context, channelId, articleResultCallBack);
    }

    /**
     * 获取单个channel文章列表
     */
    public void getArticleList(final Context context, final String channelId, final ArticleResultCallBack articleResultCallBack) {
        final HashMap params = UcUtils.getUcArticleParams(context, channelId);
        String json = JsonHelper.toJson(params);
        // Headers are computed from the serialized body string, so they match the exact JSON that
        // is posted.
        HashMap<String, String> headers = UcUtils.getUcHeaderParams(json);
        OkhttpUtil.okHttpPost(getBaseUrl() + "/navigation/uc/single_channel_list", json, headers, new OkHttpCallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "Article http exception, onFailure ,e : " + e.toString());
                // A network failure uses up one retry, the same as a parse or data error.
                articleRequestRetry(context, channelId, articleResultCallBack, e);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // 校验返回内容是否为合法JSON，不合法时抛出JSONException
                    new JSONObject(response);

                    UcRequestDataInfo ucRequestDataInfo = JsonHelper.fromJson(response, UcRequestDataInfo.class);
                    Log.d(TAG, "Article onResponse: " + ucRequestDataInfo.toString());

                    // A nonzero code or status is retried like a network error.
                    if (ucRequestDataInfo.getCode() != 0 || ucRequestDataInfo.getData().getStatus() != 0) {
                        articleRequestRetry(context, channelId, articleResultCallBack, new Exception("code " + ucRequestDataInfo.getCode()));
                    } else {
                        // The articles section is serialized and parsed again to get a map keyed
                        // by the ids that items refer to, which getArticleInfos uses for lookups.
                        Map<String, UcArticleInfo> articleInfoMap = JsonHelper.fromJson(
                                JsonHelper.toJson(ucRequestDataInfo.getData().getData().getArticles()), new TypeToken<Map<String, UcArticleInfo>>() {
                                }.getType());
                        Log.d(TAG, "Article onResponse: " + articleInfoMap.size());
                        List<UcArticleInfo> articleInfos = getArticleInfos(ucRequestDataInfo.getData().getData().getItems(), articleInfoMap);
                        Log.d(TAG, "onResponse: articleInfos.size()=" + articleInfos.size());
                        // A list that is empty after filtering counts as a failure and is retried,
                        // so getArticleListSuccess only ever receives a non-empty list.
                        if (articleInfos.size() > 0 && articleResultCallBack != null) {
                            //请求成功，数据回传获取到，重置计数
                            mArticleRetry = 0;
                            articleResultCallBack.getArticleListSuccess(articleInfos);
                        } else {
                            Exception e = new Exception("data is null");
                            articleRequestRetry(context, channelId, articleResultCallBack, e);
                        }
                    }
                } catch (JsonSyntaxException jse) {
                    Log.e(TAG, "getArticleList JsonSyntaxException params = " + params.toString());
                    jse.printStackTrace();
                    Exception e = new Exception("data is null");
                    articleRequestRetry(context, channelId, articleResultCallBack, e);
                } catch (JSONException jse) {
                    Log.e(TAG, "getArticleList JSONException params = " + params.toString());
                    jse.printStackTrace();
                    articleRequestRetry(context, channelId, articleResultCallBack, jse);
                } catch (Exception e) {
                    Log.e(TAG, "getArticleList Exception params = " + params.toString());
                    e.printStackTrace();
                    articleRequestRetry(context, channelId, articleResultCallBack, e);
                }
            }
        });
    }

    /**
     * 文章列表数据处理
     *
     * @param items       items
     * @param articleInfo articleInfo
     * @return List<UcArticleInfo>
     */
    private List<UcArticleInfo> getArticleInfos(List<UcItemInfo> items, Map<String, UcArticleInfo> articleInfo) {
        // The result follows the order of items. Articles with no matching id, null thumbnails, an
        // empty thumbnail list or an unsupported item or style type are dropped. A null items list
        // or map gives an empty list.
        List<UcArticleInfo> articleInfoList = new ArrayList<>();
        if (items != null && articleInfo != null) {
            for (UcItemInfo item : items) {
                if (articleInfo.containsKey(item.getId())) {
                    UcArticleInfo ucArticleInfo = articleInfo.get(item.getId());

                    if (ucArticleInfo != null && ucArticleInfo.getThumbnails() != null) {
                        int itemType = ucArticleInfo.getItem_type();
                        int styleType = ucArticleInfo.getStyle_type();
                        boolean isItemType = filterItemType(itemType);
                        boolean isStyleType = filterStypeType(styleType);

                        int size = ucArticleInfo.getThumbnails().size();
                        if (isItemType && isStyleType && size > 0) {
                            // Only style 0 is rewritten, and the object from the map is changed in
                            // place. For example, itemType 30 becomes style 27 whatever its
                            // thumbnail count. Otherwise 2 thumbnails give style 1 and 4
                            // thumbnails give style 5.
                            if (styleType == 0) {
                                //适配三小图、三大图模板
                                if (itemType == 30) {
                                    //itemType为30时用三大图模板
                                    ucArticleInfo.setStyle_type(27);
                                } else if (size < 3) {
                                    //如果styleType是0，且size<3使用单图模板，即styleType==1
                                    ucArticleInfo.setStyle_type(1);
                                } else {
                                    //如果styleType是0，且size>=3使用三小图模板，即styleType==5
                                    ucArticleInfo.setStyle_type(5);
                                }
                            }

                            articleInfoList.add(ucArticleInfo);
                        }
                    }
                }
            }
        }

        return articleInfoList;
    }

    /**
     * getArticelList 接口请求错误重试
     */
    private void articleRequestRetry(final Context context, final String channelId, final ArticleResultCallBack articleResultCallBack, Exception e) {
        // A request that keeps failing is sent 4 times in all. Failures at counter values 0, 1 and
        // 2 each trigger an immediate resend with no delay. The failure at 3 resets the counter to
        // 0 and reports only the latest exception.
        if (mArticleRetry < 3) {
            mArticleRetry += 1;
            getArticleList(context, channelId, articleResultCallBack);
        } else {
            mArticleRetry = 0;
            if (articleResultCallBack != null) {
                articleResultCallBack.getArticleListFial(e);
            }
        }
    }

    private boolean filterItemType(int itemType) {
        // Any item type outside these four drops the article in getArticleInfos.
        return itemType == 0 || itemType == 1 || itemType == 8 || itemType == 30;
    }

    /**
     * 过滤 stype_type
     */
    private boolean filterStypeType(int styleType) {
        // The styles that style-0 rewriting produces (1, 5 and 27) are all in this set, but the
        // check runs before the rewrite, on the original value.
        return styleType == 0 || styleType == 1 || styleType == 2 || styleType == 3 || styleType == 5 || styleType == 27;
    }
}
