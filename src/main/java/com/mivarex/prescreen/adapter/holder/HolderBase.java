/*
 * Defines what each list-row holder here provides. setData fills a row's views from one
 * UcArticleInfo, getConvertView returns the row view and getDeletedView its delete area. The two
 * loadImageTarget overloads load either one picture or three.
 */
package com.mivarex.prescreen.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mivarex.prescreen.model.ucnews.UcArticleInfo;

import java.util.List;

public abstract class HolderBase {

    protected static final String TAG = "VIEW";
    protected abstract void loadImageTarget(Context context, ImageView leftIv,
                ImageView midIv, ImageView rightIv,List<UcArticleInfo.ThumbnailInfo> list);

    protected abstract void loadImageTarget(Context context, ImageView iv,List<UcArticleInfo.ThumbnailInfo> list);

    public abstract void setData(Context context, UcArticleInfo model);

    public abstract View getConvertView();

    public abstract View getDeletedView();
}
