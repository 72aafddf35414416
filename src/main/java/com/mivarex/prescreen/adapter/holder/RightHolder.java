/*
 * Binds one news item into a list row with a single picture beside the text. The constructor finds
 * the child views once. setData fills the title, source, publish time, comment count, ad mark and
 * title color, then loads one thumbnail through the single-view loadImageTarget at the right-image
 * size. The ad mark and duration are hidden on each bind before anything is shown, so a reused row
 * view carries nothing over. getConvertView and getDeletedView hand the row and its delete area
 * back to the adapter.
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
 *     This holder is design for right picture model.
 *     It contains imageView, title,
 *     tip mark, source, comment count, delete tip.
 * </p>
 * @see HolderBase
 */
public class RightHolder  extends HolderBase {
    private View mView;
    private TextView titleTV,  sourceTV, commentCountTV;
    private ImageView imageURL;
    private TextView threeTipTV,sourceTimeTV;
    private RelativeLayout dltTV;
    private boolean isVideo;
    private boolean isTipOrlabel;
    private TextView mAdMarkDesc;
    private TextView mDuration;
    private TextView adReTV;
    private int width,height;

    /**
     * Finds each child once from the given row. Later binds work only on these references.
     */
    public RightHolder(View view) {
        mView = view;
        titleTV = mView.findViewById(R.id.bs_right_title_tv);
        imageURL = mView.findViewById(R.id.news_picture_right_iv);
        sourceTV = (TextView)mView.findViewById(R.id.news_source_tv);
        commentCountTV = (TextView)mView.findViewById(R.id.news_comment_count_tv);
        sourceTimeTV = (TextView)mView.findViewById(R.id.news_source_push_time_tv);
        dltTV = mView.findViewById(R.id.dlt_view);
        mAdMarkDesc = mView.findViewById(R.id.bs_tip_tv);
        mDuration = mView.findViewById(R.id.news_picture_large_video_duration);
    }

    @Override
    public void setData(Context c, UcArticleInfo data) {
        // The size comes from the right-image dimensions and is stored before loadImageTarget
        // runs, because that method reads these fields. On a first bind done in the other order it
        // would get zero.
        width = c.getResources().getDimensionPixelSize(R.dimen.news_picture_right_image_width);
        height = c.getResources().getDimensionPixelSize(R.dimen.news_picture_right_image_height);

        titleTV.setText(data.getTitle());
        sourceTV.setText(data.getSource_name());
        sourceTimeTV.setText(Utils.getMinute(c, data.getPublish_time()));
        // A count of zero or less hides the label instead of showing an empty count.
        if (data.getCmt_cnt() > 0) {
            commentCountTV.setVisibility(View.VISIBLE);
            commentCountTV.setText(c.getString(R.string.news_comment_count, data.getCmt_cnt()));
        } else {
            commentCountTV.setVisibility(View.GONE);
        }

        // Reset on every bind, so only an item that passes the check below shows the mark.
        mAdMarkDesc.setVisibility(View.GONE);
        UcArticleInfo.BottomLeftMarkInfo bottomLeftMarkInfo = data.getBottom_left_mark();

        // item type 8: ad item with a bottom-left mark
        if (data.getItem_type() == BSAdapter.NEWS_ITEM_TYPE_AD
                && bottomLeftMarkInfo != null && !TextUtils.isEmpty(bottomLeftMarkInfo.getMark())) {

            mAdMarkDesc.setVisibility(View.VISIBLE);
            mAdMarkDesc.setText(bottomLeftMarkInfo.getMark());
        }

        loadImageTarget(c, imageURL, data.getThumbnails());
        // The duration view exists in this layout but is always hidden for this holder.
        mDuration.setVisibility(View.GONE);

        // Both branches set a color, so a row bound earlier to a clicked item does not keep the
        // selected color.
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
        return dltTV;
    }

    @Override
    protected void loadImageTarget(Context context, ImageView iv,List<UcArticleInfo.ThumbnailInfo> list) {
        // An empty list or a missing view logs. An empty list also clears the image view.
        if (iv == null || list.size() == 0) {
            Log.e("VIEW", "loading list item exception,Failure");
            if (iv != null) {
                Glide.with(context).clear(iv);
            }
        } else {
            // Stops at the first thumbnail with a non-empty URL. For example, with URLs empty, u1,
            // only u1 is loaded. A list whose URLs are all empty loads nothing.
            for (UcArticleInfo.ThumbnailInfo info:list) {
                if (!TextUtils.isEmpty(info.getUrl())) {
                    ImageLoadUtils.loadNewsImageView(context, info.getUrl(), iv, width, height);
                    break;
                }
            }
        }
    }

    /**
     * Left empty. Only the single-view overload is called from setData.
     */
    @Override
    protected void loadImageTarget(Context context, ImageView leftIv,
                                ImageView midIv, ImageView rightIv, List<UcArticleInfo.ThumbnailInfo> list) {

    }
}
