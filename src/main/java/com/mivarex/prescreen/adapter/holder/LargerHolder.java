/*
 * Binds one news item into a list row with a single large picture. The constructor looks up the
 * child views once from the row view. setData then writes the title, source, publish time, comment
 * count, ad mark and title color, and passes the thumbnail list to the single-view
 * loadImageTarget. Optional views are hidden at the start of each bind and shown again only when
 * the item calls for it, so a row view bound to another item starts from a known state. The
 * adapter reads the row back through getConvertView and the delete area through getDeletedView.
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
import com.bumptech.glide.Glide;
import com.mivarex.prescreen.util.ImageLoadUtils;
import com.mivarex.prescreen.util.Utils;

import java.util.List;

/**
 * A holder Listview item
 * <p>
 *     This holder is design for large picture model.
 *     It contains imageView, title, video play mark,
 *     tip mark, source, comment count, delete tip.
 * </p>
 * @see HolderBase
 */
public class LargerHolder extends HolderBase {

    private LayoutInflater mInflater;
    private View mView;
    private TextView titleTV, sourceTV, commentCountTV;
    private ImageView imageURL;
    private TextView adReTV,sourceTimeTV;
    private RelativeLayout dltRL;
    private boolean isVideo;
    private boolean isTipOrlabel;
    private TextView mAdMarkDesc;
    private View mPlayerView;
    private TextView mDuration;
    private int width,height;

    /**
     * Keeps the given row view and finds every child once, so setData does not search the view
     * tree on each bind.
     */
    public LargerHolder(View view) {
        mView = view;
        titleTV = mView.findViewById(R.id.news_picture_large_title_tv);
        imageURL = mView.findViewById(R.id.news_picture_large_iv);
        sourceTV = mView.findViewById(R.id.news_source_tv);
        commentCountTV = mView.findViewById(R.id.news_comment_count_tv);
        sourceTimeTV = mView.findViewById(R.id.news_source_push_time_tv);
        dltRL = mView.findViewById(R.id.dlt_view);
        mAdMarkDesc = mView.findViewById(R.id.bs_tip_tv);
        mPlayerView = mView.findViewById(R.id.bs_larger_play_ly);
        mDuration = mView.findViewById(R.id.news_picture_large_video_duration);
    }

    @Override
    public void setData(Context context, UcArticleInfo data) {

        // These are stored in fields before the picture is loaded because loadImageTarget reads
        // width and height from the fields, not from its parameters. Moving the load above these
        // lines would pass zero on the first bind.
        width = context.getResources().getDimensionPixelSize(R.dimen.news_picture_larger_content_width);
        height = context.getResources().getDimensionPixelSize(R.dimen.news_picture_larger_content_height);

        titleTV.setText(data.getTitle());
        sourceTV.setText(data.getSource_name());
        sourceTimeTV.setText(Utils.getMinute(context, data.getPublish_time()));

        // The label shows only for a count above zero. Zero or a negative count hides it.
        if (data.getCmt_cnt() > 0) {
            commentCountTV.setVisibility(View.VISIBLE);
            commentCountTV.setText(context.getString(R.string.news_comment_count,data.getCmt_cnt()));
        } else {
            commentCountTV.setVisibility(View.GONE);
        }

        // Hidden first, so the mark is visible only when the check below passes for this item.
        mAdMarkDesc.setVisibility(View.GONE);
        UcArticleInfo.BottomLeftMarkInfo bottomLeftMarkInfo = data.getBottom_left_mark();

        // item type 8: ad item with a bottom-left mark
        if (data.getItem_type() == BSAdapter.NEWS_ITEM_TYPE_AD
                && bottomLeftMarkInfo != null && !TextUtils.isEmpty(bottomLeftMarkInfo.getMark())) {

            mAdMarkDesc.setVisibility(View.VISIBLE);
            mAdMarkDesc.setText(bottomLeftMarkInfo.getMark());

        }

        loadImageTarget(context, imageURL, data.getThumbnails());

        // This holder always hides the play overlay and the duration, whatever the item contains.
        mPlayerView.setVisibility(View.GONE);
        mDuration.setVisibility(View.GONE);

        // Clicked items get the selected title color and all others get the default. Setting it in
        // both branches replaces a color left over from an earlier bind.
        if (data.isClicked()) {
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
    public View getDeletedView() {
        return dltRL;
    }

    @Override
    protected void loadImageTarget(Context context, ImageView iv,List<UcArticleInfo.ThumbnailInfo> list) {
        // With no thumbnails, or no image view, this logs. A present view is cleared so a reused row
        // drops the previous item's picture.
        if (iv == null || list.size() == 0) {
            Log.e("VIEW", "loading list item exception,Failure");
            if (iv != null) {
                Glide.with(context).clear(iv);
            }
        } else {
            // Uses the first thumbnail whose URL is non-empty and stops there. For URLs empty, u1,
            // u2, only u1 is loaded. If every URL is empty, nothing is loaded.
            for (UcArticleInfo.ThumbnailInfo info:list) {
                if (!TextUtils.isEmpty(info.getUrl())) {
                    ImageLoadUtils.loadNewsImageView(context, info.getUrl(), iv, width, height);
                    break;
                }
            }
        }
    }

    /**
     * Left empty. This holder shows one picture, and setData calls only the single-view overload.
     */
    @Override
    protected void loadImageTarget(Context context, ImageView leftIv,
                                ImageView midIv, ImageView rightIv,List<UcArticleInfo.ThumbnailInfo> list) {

    }
}
