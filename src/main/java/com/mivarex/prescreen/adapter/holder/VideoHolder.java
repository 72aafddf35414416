/*
 * Binds one news item into a list row built around a video thumbnail. setData fills the title,
 * source, publish time, comment count, ad mark and title color. When the item has at least one
 * video, it shows the play overlay and the first video's duration, otherwise it hides both. In
 * both cases the cover is loaded through the single-view loadImageTarget. That method calls Glide
 * directly with a placeholder image, where the other holders use the shared image loader with a
 * fixed size. getConvertView and getDeletedView return the row and its delete area to the adapter.
 */
package com.mivarex.prescreen.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BSAdapter;
import com.mivarex.prescreen.model.ucnews.UcArticleInfo;
import com.mivarex.prescreen.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * A holder Listview item
 * <p>
 *     This holder is design for video model.
 *     It contains video imageView which include playerView,
 *     title, video duration,
 *     source, comment count, delete tip.
 * </p>
 * @see HolderBase
 */
public class VideoHolder extends HolderBase {
    private LayoutInflater mInflater;
    private View mView;
    private TextView titleTV,  sourceTV, commentCountTV;
    private ImageView imageURL;
    private TextView adReTV,sourceTimeTV;
    private RelativeLayout dltRL;
    private boolean isVideo;
    private boolean isTipOrlabel;
    private TextView mAdMarkDesc;
    private View mPlayerView;
    private TextView mDuration;

    /**
     * Finds each child view once from the row, including the play overlay and the duration label.
     */
    public VideoHolder(View view) {
        mView = view;
        titleTV = mView.findViewById(R.id.news_picture_video_title_tv);
        imageURL = mView.findViewById(R.id.news_picture_video_iv);
        sourceTV = (TextView) mView.findViewById(R.id.news_source_tv);
        commentCountTV = (TextView) mView.findViewById(R.id.news_comment_count_tv);
        sourceTimeTV = (TextView) mView.findViewById(R.id.news_source_push_time_tv);
        dltRL = mView.findViewById(R.id.dlt_view);
        mAdMarkDesc = mView.findViewById(R.id.bs_tip_tv);
        mPlayerView =  mView.findViewById(R.id.bs_video_play_ly);
        mDuration = mView.findViewById(R.id.news_picture_large_video_duration);
    }

    @Override
    public void setData(Context c, UcArticleInfo data) {
        titleTV.setText(data.getTitle());
        sourceTV.setText(data.getSource_name());
        sourceTimeTV.setText(Utils.getMinute(c, data.getPublish_time()));

        // The count label is visible only for counts above zero and hidden otherwise.
        if (data.getCmt_cnt() > 0) {
            commentCountTV.setVisibility(View.VISIBLE);
            commentCountTV.setText(c.getString(R.string.news_comment_count, data.getCmt_cnt()));
        } else {
            commentCountTV.setVisibility(View.GONE);
        }

        // Cleared at the start of each bind, so the mark appears only when this item passes the
        // check below.
        mAdMarkDesc.setVisibility(View.GONE);
        UcArticleInfo.BottomLeftMarkInfo bottomLeftMarkInfo = data.getBottom_left_mark();

        // item type 8: ad item with a bottom-left mark
        if (data.getItem_type() == BSAdapter.NEWS_ITEM_TYPE_AD
                && bottomLeftMarkInfo != null && !TextUtils.isEmpty(bottomLeftMarkInfo.getMark())) {

            mAdMarkDesc.setVisibility(View.VISIBLE);
            mAdMarkDesc.setText(bottomLeftMarkInfo.getMark());

        }

        // A null or empty video list takes the else branch. Both branches load the same thumbnail,
        // so only the overlay and the duration depend on this check.
        if (data.getVideos() != null && data.getVideos().size() > 0) {

            mPlayerView.setVisibility(View.VISIBLE);
            mDuration.setVisibility(View.VISIBLE);
            // Only the first video's length is shown. It is divided by 1000 before formatting, so
            // a length of 95000 passes 95 to formartDuration.
            mDuration.setText(Utils.formartDuration(data.getVideos().get(0).getLength() / 1000));
            loadImageTarget(c, imageURL, data.getThumbnails());

        } else {

            // Hiding these here matters because a row view that earlier showed a video would
            // otherwise keep its play overlay and old duration.
            mPlayerView.setVisibility(View.GONE);
            mDuration.setVisibility(View.GONE);
            loadImageTarget(c, imageURL, data.getThumbnails());
        }

        // Both branches set a color, so the title color always matches this item's clicked state.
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

    @Override
    protected void loadImageTarget(Context context, ImageView iv,List<UcArticleInfo.ThumbnailInfo> list) {
        // An empty list or a missing view logs. An empty list also clears the image view.
        if (iv == null || list.size() == 0) {
            Log.e("VIEW", "loading list item exception,Failure");
            if (iv != null) {
                Glide.with(context).clear(iv);
            }
        }else{
            // The first thumbnail with a non-empty URL wins and the loop ends. If all URLs are
            // empty, no request is made.
            for (UcArticleInfo.ThumbnailInfo info:list) {
                if (!TextUtils.isEmpty(info.getUrl())) {
                    // No target size is given here, unlike the other holders. The placeholder
                    // drawable shows until Glide delivers the image.
                    Glide.with(context).load(info.getUrl())
                            .apply(RequestOptions.placeholderOf(R.drawable.default_loading_image)).into(iv);
                    break;
                }
            }
        }
    }

    /**
     * Left empty. A video row shows one cover picture, and setData calls only the single-view
     * overload.
     */
    @Override
    protected void loadImageTarget(Context context, ImageView leftIv,
                                ImageView midIv, ImageView rightIv,List<UcArticleInfo.ThumbnailInfo> list) {

    }

}
