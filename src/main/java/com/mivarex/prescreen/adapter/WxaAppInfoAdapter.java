/*
 * Binds a list of WxaInfo items into rows that show a nickname and a circular icon, with
 * setWxaInfoList swapping the whole list and refreshing every row. Items flagged isLoadMore show a
 * fixed load-more icon, and a click on one asks the provider to open the full list for this
 * adapter's type. Other items load their icon through Glide, and a click opens them by token.
 * Every click is logged with JunkLogUtil and reported through TencentReportUtils.clickMiniApp with
 * a recent flag and a 1-based position.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.TencentReportUtils;
import com.mivarex.prescreen.wxa.entity.WxaInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class WxaAppInfoAdapter extends RecyclerView.Adapter {
    /**
     * Values for type, which is forwarded as "wxa_list_type"; only RECENT_WXA sets the recent flag
     * in reports, so any other value counts as not recent.
     */
    public static final int RECENT_WXA = 1;
    public static final int COLLECT_WXA = 2;
    /**
     * Read on every count and bind, so it must not be null; it is replaced only as a whole.
     */
    private List<WxaInfo> mWxaInfoList;
    private Context mContext;
    private int type;

    private LayoutInflater mLayoutInflater;

    public WxaAppInfoAdapter(Context context, List<WxaInfo> wxaInfoList, int type) {
        mContext = context;
        mWxaInfoList = wxaInfoList;
        mLayoutInflater = LayoutInflater.from(context);
        this.type = type;
    }

    public void setWxaInfoList(List<WxaInfo> wxaInfoList) {
        mWxaInfoList = wxaInfoList;
        // Every row is rebound because no per-item difference is computed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WxaAppInfoViewHolder(mLayoutInflater.inflate(R.layout.wxa_app_list_item_view, parent, false));
    }

    /**
     * The cast holds because onCreateViewHolder creates only WxaAppInfoViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((WxaAppInfoViewHolder) holder).bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return mWxaInfoList.size();
    }


    private class WxaAppInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvWxaAppName;
        private CircleImageView mIvWxaAppIcon;
        /**
         * The same default image serves as the placeholder while loading and as the fallback when
         * a load fails.
         */
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_wxa_app_image)
                .error(R.drawable.default_wxa_app_image);

        public WxaAppInfoViewHolder(View itemView) {
            super(itemView);
            mTvWxaAppName = itemView.findViewById(R.id.tv_wxa_app_name);
            mIvWxaAppIcon = itemView.findViewById(R.id.wxa_app_icon);
        }

        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            WxaInfo wxaInfo = mWxaInfoList.get(position);
            mTvWxaAppName.setText(wxaInfo.nickname);
            if (wxaInfo.isLoadMore) {
                // Clearing first stops a pending load from this holder's earlier binding from
                // finishing later and overwriting the load-more icon.
                Glide.with(mContext).clear(mIvWxaAppIcon);
                mIvWxaAppIcon.setImageResource(R.drawable.bs_load_more);
                // The load-more icon is drawn without a border, while loaded icons get the
                // dimension-based border below.
                mIvWxaAppIcon.setBorderWidth(0);
            } else {
                Glide.with(mContext).load(wxaInfo.iconURL).apply(options).into(mIvWxaAppIcon);
                mIvWxaAppIcon.setBorderWidth(mContext.getResources().getDimensionPixelSize(R.dimen.wxa_app_item_icon_border_width));
            }

            // A new listener is set per bind so it captures this row's item and position, since
            // holders are reused.
            itemView.setOnClickListener(new OnWxaAppIconClickListener(wxaInfo, position));

        }

    }


    private class OnWxaAppIconClickListener implements View.OnClickListener {
        WxaInfo mWxaInfo;
        int position;

        public OnWxaAppIconClickListener(WxaInfo wxaInfo, int position) {
            mWxaInfo = wxaInfo;
            // Reports count from 1, e.g. the first row (position 0) is reported as 1.
            this.position = position + 1;
        }

        @Override
        public void onClick(View v) {
            boolean isRecent = type == RECENT_WXA;
            if (mWxaInfo.isLoadMore) {
                Bundle bundle = new Bundle();
                bundle.putInt("wxa_list_type", type);
                PreScreenProviderUtils.call(mContext, "open_wxa_list", null, bundle);
                // The load-more click is logged with an empty item name and the "more_wxa_app"
                // tag.
                JunkLogUtil.cardClick(mContext,"wxa_app","","more_wxa_app");
                TencentReportUtils.clickMiniApp(mContext,isRecent,"more",position);
            } else {
                Bundle bundle = new Bundle();
                // The token is the only value sent to identify which item the provider opens.
                bundle.putString("wxa_info_token", mWxaInfo.token);
                PreScreenProviderUtils.call(mContext, "open_wxa_info", null, bundle);
                JunkLogUtil.cardClick(mContext,"wxa_app",mWxaInfo.nickname,"");
                TencentReportUtils.clickMiniApp(mContext,isRecent,mWxaInfo.nickname,position);

            }
        }
    }
}
