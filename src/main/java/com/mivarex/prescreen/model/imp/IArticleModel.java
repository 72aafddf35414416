package com.mivarex.prescreen.model.imp;

import android.content.Context;

import com.mivarex.prescreen.model.BSArticleInfo;

/**
 * The older feed's requests: articles of a category, the access token, a dislike report.
 */
public interface IArticleModel {
    void loadArticle(Context mContext, String searchString, ILoadlistener loadListener);

    void loadToken(Context mContext, ILoadlistener loadListener);

    void loadDisLike(Context mContext, BSArticleInfo.DataBean item, String token, ILoadlistener loadListener);
}
