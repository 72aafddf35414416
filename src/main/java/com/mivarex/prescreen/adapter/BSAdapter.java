/*
 * Binds UcArticleInfo news items to rows, choosing one of four holder layouts from each item's
 * style type. getView asks getItemViewType for the type, then either reuses a HolderBase stored on
 * the recycled view as a tag keyed by that type's layout id or builds a fresh one through
 * HolderFactory. It then reports the item's ad impressions the first time that item object is
 * bound and lets the holder fill the row. setNewDatas and callback both end in
 * notifyDataSetChanged; callback does so because the adapter registers itself as its own
 * OnCallBackListener.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.holder.HolderBase;
import com.mivarex.prescreen.model.ucnews.UcArticleInfo;
import com.mivarex.prescreen.net.okhttp.UcNewsHttpRequestManager;
import com.mivarex.prescreen.util.JsonHelper;
import com.mivarex.prescreen.view.BSDisLikeView;
import com.mivarex.prescreen.view.imp.OnCallBackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class BSAdapter<T> extends BaseAdapter implements OnCallBackListener {
    private static final String TAG = "VIEW";
    /**
     * The constructor replaces this with the list it is given, so the adapter works on the
     * caller's list object and setNewDatas changes that list in place.
     */
    private List<UcArticleInfo> mDatas = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnCallBackListener callBackListener;
    private boolean isLoading;
    private PreScreenHelperListener mPreScreenHelperListener;
    private BSDisLikeView bsDisLikeView;
    /**
     * Keyed by object identity, not equals. Two equal articles held in distinct objects are each
     * reported once, and an object kept through setNewDatas is not reported again.
     */
    private final Set<UcArticleInfo> mReportedItems = Collections.newSetFromMap(new IdentityHashMap<UcArticleInfo, Boolean>());
    public static final int NEWS_STYPE_TYPE = 0;
    public static final int NEWS_STYPE_TYPE_RIGHT = 1;
    public static final int NEWS_STYPE_TYPE_LEFT = 2;
    public static final int NEWS_STYPE_TYPE_LARGER = 3;
    public static final int NEWS_STYPE_TYPE_THREE = 5;
    public static final int NEWS_STYPE_TYPE_VIDEO = 27;
    public static final int NEWS_ITEM_TYPE_NEWS = 0;
    public static final int NEWS_ITEM_TYPE_READ = 1;
    public static final int NEWS_ITEM_TYPE_VIDEO = 30;
    public static final int NEWS_ITEM_TYPE_AD = 8;
    public static final int TYPE_NEWS_PICTURE_LARGER = 1;
    public static final int TYPE_NEWS_PICTURE_THREE = 2;
    public static final int TYPE_NEWS_PICTURE_RIGHT = 3;
    public static final int TYPE_NEWS_PICTURE_VIDEO = 4;

    /**
     * Holds the holder for the row being bound. getView overwrites it on every call, so afterwards
     * it refers only to the last bound row.
     */
    HolderBase viewHolder = null;

    public BSAdapter(Context context, List<UcArticleInfo> datas) {
        mContext = context;
        mDatas = datas;
        callBackListener = this;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPreScreenHelperListener(PreScreenHelperListener mPreScreenHelperListener) {
        this.mPreScreenHelperListener = mPreScreenHelperListener;
    }

    public BSDisLikeView getDislikeView() {
        return bsDisLikeView;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public UcArticleInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Five slots cover the returned types 1 to 4, since each type must be below this count.
        // Slot 0 is never returned.
        return 5;

    }

    @Override
    public int getItemViewType(int position) {
        // Styles 0, 1 and 2, and any unknown style, fall back to the right-picture row. Style 5
        // gives three pictures, 3 the large picture and 27 video; for example, style 27 returns
        // TYPE_NEWS_PICTURE_VIDEO, which is 4.
        int type = mDatas.get(position).getStyle_type();
        switch(type){
            case NEWS_STYPE_TYPE_LEFT:
            case NEWS_STYPE_TYPE:
            case NEWS_STYPE_TYPE_RIGHT:
          return TYPE_NEWS_PICTURE_RIGHT;
            case NEWS_STYPE_TYPE_THREE:
                return TYPE_NEWS_PICTURE_THREE;
            case NEWS_STYPE_TYPE_LARGER:
           return TYPE_NEWS_PICTURE_LARGER;
            case NEWS_STYPE_TYPE_VIDEO:
            return TYPE_NEWS_PICTURE_VIDEO;
            default:
           return TYPE_NEWS_PICTURE_RIGHT;
        }
    }

    public HolderBase onCreateViewHolder(LayoutInflater mInflater, int type) {
       return HolderFactory.getItemHolder(mInflater, type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        UcArticleInfo ucArticleInfo = getItem(position);
        int mTnewsType = getItemViewType(position);
        // A recycled view is reused only if it carries a holder tag for this type. Otherwise a new
        // view is built and the recycled one is dropped.
        if (null == convertView) {
            viewHolder = onCreateViewHolder(mInflater, mTnewsType);
            view = viewHolder.getConvertView();
            setViewTag(view, viewHolder, mTnewsType);
        } else {
            viewHolder = getViewTag(convertView, mTnewsType);
            if (null == viewHolder) {
                viewHolder = onCreateViewHolder(mInflater, mTnewsType);
                view = viewHolder.getConvertView();
                setViewTag(view, viewHolder, mTnewsType);
            } else {
                view = convertView;
            }
        }
        // Impressions are reported once per item, on its first bind.
        if (mReportedItems.add(ucArticleInfo)) {
            reportAdShowUrl(ucArticleInfo);
        }
        viewHolder.setData(mContext, ucArticleInfo);
        return view;
    }

    /**
     * Sends the plain impression URL when it is set. It then parses the ad content's show-URL
     * field as a JSON string array and reports each entry. A null array sends nothing, and a parse
     * failure is printed and swallowed so the row still binds.
     */
    private void reportAdShowUrl(UcArticleInfo ucArticleInfo) {
        if (!TextUtils.isEmpty(ucArticleInfo.getShow_impression_url())) {
            UcNewsHttpRequestManager.getInstance().reportUcAdData(ucArticleInfo.getShow_impression_url());
        }
        if (ucArticleInfo.getAd_content() != null) {
            if (!TextUtils.isEmpty(ucArticleInfo.getAd_content().getShow_ad_url_array())) {
                try {
                    String[] show_ad_url_array = JsonHelper.fromJson(ucArticleInfo.getAd_content().getShow_ad_url_array(), String[].class);
                    if (show_ad_url_array != null) {
                        for (String mUrl : show_ad_url_array) {
                            UcNewsHttpRequestManager.getInstance().reportUcAdData(mUrl);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the holder under the layout id that matches the type. An unknown type, or a view
     * without that tag, gives null, which makes getView build a new row.
     */
    private HolderBase getViewTag(View view, int tnewsType) {

        switch (tnewsType) {

            case TYPE_NEWS_PICTURE_RIGHT:
                return (HolderBase) view.getTag(R.layout.bs_news_picture_right);
            case TYPE_NEWS_PICTURE_THREE:
                return (HolderBase) view.getTag(R.layout.bs_news_picture_three);
            case TYPE_NEWS_PICTURE_LARGER:
                return (HolderBase) view.getTag(R.layout.bs_news_picture_larger);

            case TYPE_NEWS_PICTURE_VIDEO:
                return (HolderBase) view.getTag(R.layout.bs_news_picture_video);
        }
        return null;
    }

    private void setViewTag(View view, HolderBase holderBase, int tnewsType) {

        switch (tnewsType) {

            case TYPE_NEWS_PICTURE_RIGHT:
                view.setTag(R.layout.bs_news_picture_right, holderBase);
                // A right-picture holder is also stored under the video layout key, so getViewTag
                // finds it when this view is recycled for a video row.
                view.setTag(R.layout.bs_news_picture_video, holderBase);
                break;
            case TYPE_NEWS_PICTURE_THREE:
                view.setTag(R.layout.bs_news_picture_three, holderBase);
                break;
            case TYPE_NEWS_PICTURE_LARGER:
                view.setTag(R.layout.bs_news_picture_larger, holderBase);
                break;
            case TYPE_NEWS_PICTURE_VIDEO:
                view.setTag(R.layout.bs_news_picture_video, holderBase);
                break;
        }
    }

    /**
     * Copies into the existing list object instead of swapping references. If the argument is that
     * same list, clear() empties it first and the row count drops to 0.
     */
    public void setNewDatas(List<UcArticleInfo> ucnewsListDatas) {
        mDatas.clear();
        mDatas.addAll(ucnewsListDatas);
        notifyDataSetChanged();
    }
    @Override
    public void callback() {
        // Reached through callBackListener, which the constructor points at this adapter, to
        // redraw every row.
        notifyDataSetChanged();
    }

    private class onItemClickListener implements View.OnClickListener {

        private int position;
        private View mView;

        public onItemClickListener(int position, View v) {
            this.position = position;
            this.mView = v;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
