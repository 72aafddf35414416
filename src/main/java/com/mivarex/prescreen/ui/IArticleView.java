package com.mivarex.prescreen.ui;

import com.mivarex.prescreen.model.BSAccessTokenInfo;
import com.mivarex.prescreen.model.BSArticleInfo;

/**
 * A view of the older feed that shows articles, takes the token and shows load failures.
 */
public interface IArticleView {
    void showArticleData(BSArticleInfo articleInfos);

    void showTokenData(BSAccessTokenInfo tokenInfos);

    void showLoadFailMsg(Exception e);
}
