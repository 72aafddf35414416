/*
 * Lists games that have gifts, each row showing the installed app's icon, its name and how many
 * gifts it has. Binding passes each entry and its index to a click listener, which opens a welfare
 * deep link for that game and then reports the click through JunkLogUtil and TencentReportUtils
 * with the row's one-based position. setGameGiftsBeanList replaces the list and redraws all rows.
 */
package com.mivarex.prescreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.model.GameGiftInfo;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.TencentReportUtils;
import com.mivarex.prescreen.view.RoundedImageView;

import java.util.List;

public class GameGiftsAdapter extends RecyclerView.Adapter {

    private List<GameGiftInfo.GameGiftsBean> mGameGiftsBeanList;
    private static final int TYPE_GIFT_INFO = 0;
    private static final int TYPE_OTHER = 1;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private PackageManager mPackageManager;

    public GameGiftsAdapter (Context context, List<GameGiftInfo.GameGiftsBean> gameGiftsBeanList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mPackageManager = mContext.getPackageManager();
        mGameGiftsBeanList = gameGiftsBeanList;
    }

    public void setGameGiftsBeanList(List<GameGiftInfo.GameGiftsBean> gameGiftsBeanList) {
        mGameGiftsBeanList = gameGiftsBeanList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row inflates the same layout and holder, so the view type argument is ignored.
        View view = mLayoutInflater.inflate(R.layout.game_gifts_item_view, viewGroup, false);
        return new GameGiftsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        GameGiftsViewHolder giftsViewHolder = (GameGiftsViewHolder) viewHolder;
        // The index is passed along so the click report can include the row's place in the list.
        giftsViewHolder.bindItems(mGameGiftsBeanList.get(i), i);
    }

    @Override
    public int getItemCount() {
        return mGameGiftsBeanList.size();
    }

    private class GameGiftsViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private RoundedImageView mAppIcon;
        private TextView mTvAppName;
        private TextView mTvGiftCount;
        private Button mBtnGetGift;

        public GameGiftsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mAppIcon = itemView.findViewById(R.id.app_icon);
            mTvAppName = itemView.findViewById(R.id.tv_app_name);
            mTvGiftCount = itemView.findViewById(R.id.tv_gift_count);
            mBtnGetGift = itemView.findViewById(R.id.btn_get_gifts);
        }
        public void bindItems(GameGiftInfo.GameGiftsBean gameGiftsBean, int i) {
            try {
                // The icon is read from the installed package through PackageManager; if that
                // package is not installed, the default loading image is shown instead.
                mAppIcon.setImageDrawable(mPackageManager.getApplicationIcon(gameGiftsBean.getGame().getPackagename()));
            } catch (PackageManager.NameNotFoundException e) {
                mAppIcon.setImageResource(R.drawable.default_loading_image);
                e.printStackTrace();
            }
            mTvAppName.setText(gameGiftsBean.getGame().getName());
            // The count shown is the size of the entry's gift list.
            mTvGiftCount.setText(mContext.getString
                    (R.string.game_gifts_gift_count, gameGiftsBean.getGifts().size()));
            // A new listener is made on each bind, so a reused row reports the entry and index it
            // currently shows.
            itemView.setOnClickListener(new GetGiftClickListener(gameGiftsBean, i));
        }
    }

    private class GetGiftClickListener implements View.OnClickListener {
        private GameGiftInfo.GameGiftsBean mGameGiftsBean;
        private String packageName;
        private int gid;
        private int source;
        private int position;

        public GetGiftClickListener(GameGiftInfo.GameGiftsBean gameGiftsBean, int index) {
            mGameGiftsBean = gameGiftsBean;
            // The package, game id and source are read once at bind time, and the click uses those
            // values.
            packageName = gameGiftsBean.getGame().getPackagename();
            gid = gameGiftsBean.getGame().getGid();
            source = gameGiftsBean.getGame().getSource();
            // The reported position is one-based, so the first row, at index 0, reports 1.
            position = index + 1;
        }

        @Override
        public void onClick(View view) {
            String url = "sppage://welfare_app_home?package=" + packageName + "&gid=" + gid + "&source=" + source + "&calling_source=10";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK together with CLEAR_TASK starts the target in a fresh task, clearing any
            // activities already in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            // Both reports run only after startActivity returns without throwing.
            JunkLogUtil.cardClick(mContext, "game_gifts", packageName, "");
            TencentReportUtils.clickWelfareGame(mContext, mGameGiftsBean.getGame().getName(), position);
        }
    }

    private class OtherViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvGetMoreGifts;

        public OtherViewHolder(View view) {
            super(view);
            this.mTvGetMoreGifts = view.findViewById(R.id.tv_get_more_gifts);
            mTvGetMoreGifts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }
}
