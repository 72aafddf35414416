/*
 * Sits between a caller and BSHttpArticleMode. Each load method forwards to the model and passes
 * this object as the ILoadlistener. The onSuccess overloads then send each result type to its
 * target. Each constructor sets only one target: an IArticleView for article and token loads, or
 * an IDislikeListener for dislike requests.
 */
package com.mivarex.prescreen.controller;

import android.content.Context;

import com.mivarex.prescreen.model.BSAccessTokenInfo;
import com.mivarex.prescreen.model.BSArticleInfo;
import com.mivarex.prescreen.model.BSHttpArticleMode;
import com.mivarex.prescreen.model.imp.IArticleModel;
import com.mivarex.prescreen.model.imp.ILoadlistener;
import com.mivarex.prescreen.ui.IArticleView;
import com.mivarex.prescreen.view.imp.IDislikeListener;

public class BSArticleContoller implements IBSArticleContoller, ILoadlistener {

    private static final String TAG = "BSArticleContoller";
    private IArticleModel iArticleModel;
    private IArticleView iArticleView;
    private IDislikeListener iDislikeListener;

    public BSArticleContoller(IArticleView view) {
        this.iArticleView = view;
        iArticleModel = new BSHttpArticleMode();
    }

    public BSArticleContoller(IDislikeListener listener) {
        this.iDislikeListener = listener;
        iArticleModel = new BSHttpArticleMode();
    }

    @Override
    public void loadArticleInfo(Context context, String group) {
        iArticleModel.loadArticle(context, group, this);
    }

    @Override
    public void loadTokenInfo(Context context) {
        iArticleModel.loadToken(context, this);
    }

    @Override
    public void loadDislike(Context context, BSArticleInfo.DataBean dataBean, String uuid) {
        iArticleModel.loadDisLike(context, dataBean, uuid, this);
    }


    /**
     * Delivers the raw response of a dislike request to the listener passed to the second
     * constructor.
     */
    @Override
    public void onSuccess(String response) {
        iDislikeListener.getResponse(response);
    }

    @Override
    public void onSuccess(BSArticleInfo articleInfos) {
        iArticleView.showArticleData(articleInfos);
    }

    @Override
    public void onSuccess(BSAccessTokenInfo tokenInfos) {
        iArticleView.showTokenData(tokenInfos);
    }

    /**
     * Only one of the two targets is set, so both are null-checked and the failure reaches
     * whichever one exists.
     */
    @Override
    public void onFailure(Exception e) {
        if (iArticleView != null) {
            iArticleView.showLoadFailMsg(e);
        }
        if (iDislikeListener != null) {
            iDislikeListener.onFailure(e);
        }
    }
}
