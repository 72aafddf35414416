/*
 * Implements IArticleModel by forwarding three network calls to OKHttpManager and adapting each of
 * its typed callbacks to the single ILoadlistener. On success the listener gets a different
 * payload per call: a BSArticleInfo for the article search, a BSAccessTokenInfo for the token, and
 * the raw response String for the dislike report. Failures pass the Exception through unchanged.
 * No state is kept between calls.
 */
package com.mivarex.prescreen.model;

import android.content.Context;

import com.mivarex.prescreen.model.imp.IArticleModel;
import com.mivarex.prescreen.model.imp.ILoadlistener;
import com.mivarex.prescreen.net.okhttp.OKHttpManager;

public class BSHttpArticleMode implements IArticleModel {
    @Override
    public void loadArticle(Context mContext, String searchString, ILoadlistener loadListener) {
        OKHttpManager.getArticleResultCallBack(mContext, searchString, new OKHttpManager.ResultCallBack() {
            @Override
            public void getArticleInfo(BSArticleInfo bsArticleInfo) {
                loadListener.onSuccess(bsArticleInfo);
            }

            @Override
            public void onFailure(Exception e) {
                loadListener.onFailure(e);
            }
        });
    }

    @Override
    public void loadToken(Context mContext, ILoadlistener loadListener) {
        OKHttpManager.getTokenResultCallBack(mContext, new OKHttpManager.TokenResultCallBack() {
            @Override
            public void getTokenInfo(BSAccessTokenInfo bsAccessTokenInfo) {
                loadListener.onSuccess(bsAccessTokenInfo);
            }

            @Override
            public void onFailure(Exception e) {
                loadListener.onFailure(e);
            }
        });
    }

    /**
     * Sends the given item and token together, and the response body reaches the listener as plain
     * text rather than a parsed object.
     */
    @Override
    public void loadDisLike(Context mContext, BSArticleInfo.DataBean item, String token, ILoadlistener loadListener) {
        OKHttpManager.getDisLikeResultCallBack(mContext, item, token, new OKHttpManager.DisLikeResultCallBack() {
            @Override
            public void getResponse(String response) {
                loadListener.onSuccess(response);
            }

            @Override
            public void onFailure(Exception e) {
                loadListener.onFailure(e);
            }
        });
    }
}
