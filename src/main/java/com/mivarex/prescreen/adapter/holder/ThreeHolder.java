/*
 * Binds one news item into a list row that shows three pictures in a line. The constructor finds
 * the title, the three image views and the other text views once. setData writes the text fields,
 * ad mark and title color, then passes the thumbnail list to the three-view loadImageTarget. That
 * overload fills left, middle and right from the first three thumbnails, using one size for all
 * three. getConvertView and getDeletedView return the row and its delete area to the adapter.
 */
package com.mivarex.prescreen.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BSAdapter;
import com.mivarex.prescreen.model.ucnews.UcArticleInfo;
import com.bumptech.glide.Glide;
import com.mivarex.prescreen.util.ImageLoadUtils;
import com.mivarex.prescreen.util.Utils;

import java.util.List;

/**
 * A holder Listview item
 * <p>
 *     This holder is design for three picture model.
 *     It contains three imageView, title,
 *     tip mark, source, comment count, delete tip.
 * </p>
 * @see HolderBase
 */
public class ThreeHolder extends HolderBase {
    private View mView;
    private TextView titleTV;
    private TextView sourceTV, commentCountTV;
    private ImageView imageFirstURL;
    private ImageView imageSecondURL;
    private ImageView imageThridURL;
    private TextView sourceTimeTV;
    private RelativeLayout dltRL;
    private TextView mAdMarkDesc;
    private int width,height;

    /**
     * Finds all child views once, including the first, second and third image views, which are
     * kept in that order.
     */
    public ThreeHolder(View view) {
        mView = view;
        titleTV = mView.findViewById(R.id.news_picture_three_title_tv);
        imageFirstURL = mView.findViewById(R.id.news_picture_first_iv);
        imageSecondURL = mView.findViewById(R.id.news_picture_second_iv);
        imageThridURL = mView.findViewById(R.id.news_picture_third_iv);
        sourceTV = mView.findViewById(R.id.news_source_tv);
        commentCountTV = mView.findViewById(R.id.news_comment_count_tv);
        sourceTimeTV = mView.findViewById(R.id.news_source_push_time_tv);
        dltRL = mView.findViewById(R.id.dlt_view);
        mAdMarkDesc = mView.findViewById(R.id.bs_tip_tv);
    }

    @Override
    public void setData(Context c, UcArticleInfo data) {

        // All three pictures share one target size, taken from the right-image dimensions. It is
        // stored before loading because the three-view loadImageTarget reads these fields.
        width = c.getResources().getDimensionPixelSize(R.dimen.news_picture_right_image_width);
        height = c.getResources().getDimensionPixelSize(R.dimen.news_picture_right_image_height);

        titleTV.setText(data.getTitle());
        sourceTV.setText(data.getSource_name());
        sourceTimeTV.setText(Utils.getMinute(c, data.getPublish_time()));
        // Only a positive count is shown. Zero or less hides the label.
        if (data.getCmt_cnt() > 0) {
            commentCountTV.setVisibility(View.VISIBLE);
            commentCountTV.setText(c.getString(R.string.news_comment_count, data.getCmt_cnt()));
        } else {
            commentCountTV.setVisibility(View.GONE);
        }

        // Hidden first, so a row reused from an ad item loses the mark unless this item also
        // qualifies.
        mAdMarkDesc.setVisibility(View.GONE);
        UcArticleInfo.BottomLeftMarkInfo bottomLeftMarkInfo = data.getBottom_left_mark();

        // item type 8: ad item with a bottom-left mark
        if (data.getItem_type() == BSAdapter.NEWS_ITEM_TYPE_AD
                && bottomLeftMarkInfo != null && !TextUtils.isEmpty(bottomLeftMarkInfo.getMark())) {

            mAdMarkDesc.setVisibility(View.VISIBLE);
            mAdMarkDesc.setText(bottomLeftMarkInfo.getMark());
        }

        // The picture order follows the list order: the first thumbnail goes left, the second to
        // the middle and the third to the right.
        loadImageTarget(c, imageFirstURL, imageSecondURL, imageThridURL, data.getThumbnails());

        // Sets a color in both branches, so a reused row never keeps the selected color by
        // mistake.
        if (data.isClicked()) {
            titleTV.setTextColor(c.getResources().getColor(R.color.bs_prescreen_listview_text_title_select_color));
        } else {
            titleTV.setTextColor(c.getResources().getColor(R.color.bs_prescreen_settings_text_title));
        }
    }
    @Override
    public View getConvertView() {
        return mView;
    }

    @Override
    public View getDeletedView() {
        return dltRL;
    }

    /**
     * Left empty. setData calls only the three-view overload in this holder.
     */
    @Override
    protected void loadImageTarget(Context context, ImageView iv,List<UcArticleInfo.ThumbnailInfo> list) {

    }

    @Override
    protected void loadImageTarget(Context context, ImageView leftIv,
                                ImageView midIv, ImageView rightIv,List<UcArticleInfo.ThumbnailInfo> list) {
        // If any of the three views is missing or the list is empty, this only logs, and none of
        // the views is cleared or loaded.
        if (leftIv == null || midIv == null || rightIv == null || list.size() == 0) {
            Log.e("VIEW", "loading list item exception,Failure");
        } else {
            // The first thumbnail's URL is passed to the left view as it is, with no check for an
            // empty URL.
            ImageLoadUtils.loadNewsImageView(context, list.get(0).getUrl(), leftIv,  width, height);
            // Middle and right are loaded only with at least three thumbnails. With one or two,
            // middle and right are cleared.
            if (list.size() >= 3) {
                // With four or more thumbnails, only entries 0, 1 and 2 are used and the rest are
                // ignored.
                ImageLoadUtils.loadNewsImageView(context, list.get(1).getUrl(), midIv,  width, height);
                ImageLoadUtils.loadNewsImageView(context, list.get(2).getUrl(), rightIv,  width, height);
            } else {
                Glide.with(context).clear(midIv);
                Glide.with(context).clear(rightIv);
            }
        }
    }
}
