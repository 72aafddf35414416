package com.mivarex.prescreen.model.imp;

import com.mivarex.prescreen.model.BSAccessTokenInfo;
import com.mivarex.prescreen.model.BSArticleInfo;

/**
 * Results of the older feed's requests: a dislike reply, an article list or a token.
 */
public interface ILoadlistener {
    void onSuccess(String response);

    void onSuccess(BSArticleInfo articleInfos);

    void onSuccess(BSAccessTokenInfo tokenInfos);

    void onFailure(Exception e);
}
