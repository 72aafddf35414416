/*
 * Binds one text-only article row. The holder finds its child views once from the inflated row,
 * and setData fills them from an article item each time the row is reused. Both image-loading
 * hooks are empty because this layout shows no pictures, and the delete container is handed out
 * through getDeletedView.
 */
package com.mivarex.prescreen.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.model.BSArticleInfo;
import com.mivarex.prescreen.model.ucnews.UcArticleInfo;
import com.mivarex.prescreen.util.Utils;

import java.util.List;

public class NoTitleHolder extends HolderBase {

    private View mView;
    private TextView titleTV;
    private TextView sourceTV;
    private TextView sourceTimeTV;
    private RelativeLayout dltTV;
    private TextView adReTV;
    private TextView mArticleAttrTV;
    private boolean isTipOrlabel;
    private boolean isVideo;


    /**
     * Looks up the child views once, so later setData calls on a recycled row skip repeated
     * findViewById.
     */
    public NoTitleHolder(View convertView) {
        mView = convertView;
        titleTV = mView.findViewById(R.id.news_no_picture_title_tv);
        sourceTV = mView.findViewById(R.id.news_source_tv);
        sourceTimeTV = mView.findViewById(R.id.news_source_push_time_tv);
        dltTV = mView.findViewById(R.id.dlt_view);
        mArticleAttrTV = mView.findViewById(R.id.bs_tip_tv);
        
    }

    @Override
    public void setData(Context context, BSArticleInfo.DataBean item) {
        titleTV.setText(item.getTitle());
        sourceTV.setText(item.getSource());
        // Formats the item's behot_time through Utils.getMinute with the Context, so the text
        // shown is whatever that helper derives from it.
        sourceTimeTV.setText(Utils.getMinute(context,item.getBehot_time()));
        // The attribute label is hidden when the helper returns null or an empty string and shown
        // otherwise. Both branches set visibility, so a recycled row never keeps a previous item's
        // label; the helper is called up to three times.
        if ("".equals(Utils.getArtilceAttrInfo(context,item)) || Utils.getArtilceAttrInfo(context,item) == null) {
            mArticleAttrTV.setVisibility(View.GONE);
        } else {
            mArticleAttrTV.setText(Utils.getArtilceAttrInfo(context,item));
            mArticleAttrTV.setVisibility(View.VISIBLE);
        }
        // Items already clicked get the selected title colour; the else branch restores the normal
        // colour so a recycled row doesn't keep a previous item's colour.
        if (item.isClicked() == true) {
            titleTV.setTextColor(context.getResources().getColor(R.color.bs_prescreen_listview_text_title_select_color));
        } else {
            titleTV.setTextColor(context.getResources().getColor(R.color.bs_prescreen_settings_text_title));
        }

    }

    @Override
    public View getConvertView() {
        return mView;
    }

    @Override
    protected void loadImageTarget(Context context, ImageView leftImageView, ImageView middleImageView, ImageView rightImageView, List<UcArticleInfo.ThumbnailInfo> imageList) {

    }

    @Override
    protected void loadImageTarget(Context context, ImageView middleImageView, List<UcArticleInfo.ThumbnailInfo> imageList) {

    }

    @Override
    public View getDeletedView() {
        return dltTV;
    }

}
