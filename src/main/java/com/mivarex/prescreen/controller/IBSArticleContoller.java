package com.mivarex.prescreen.controller;

import android.content.Context;

import com.mivarex.prescreen.model.BSArticleInfo;

/**
 * What the older feed's views ask of BSArticleContoller.
 */
public interface IBSArticleContoller {
    void loadArticleInfo(Context context, String group);

    void loadTokenInfo(Context context);

    void loadDislike(Context context, BSArticleInfo.DataBean dataBean, String uuid);
}
