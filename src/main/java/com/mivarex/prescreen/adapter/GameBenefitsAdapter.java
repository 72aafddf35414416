/*
 * Lists game benefit entries, each row showing an icon loaded by Glide, the game name and the
 * number of benefits. Tapping a row opens a bsgc view link built from the entry's package name
 * and, only if some activity handled the link, logs a card click. updateGameBenefitsBeanList
 * replaces the whole list and redraws every row.
 */
package com.mivarex.prescreen.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.model.BsGameBenefitsInfo;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GameBenefitsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private PackageManager mPackageManager;
    private List<BsGameBenefitsInfo.DataBean> mGameBenefitsList;

    public GameBenefitsAdapter (Context context, List<BsGameBenefitsInfo.DataBean> gameBenefitsList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mPackageManager = mContext.getPackageManager();
        mGameBenefitsList = gameBenefitsList;
    }

    public void updateGameBenefitsBeanList(List<BsGameBenefitsInfo.DataBean> dataBeanList) {
        mGameBenefitsList = dataBeanList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the parent's layout parameters
        // without adding it to the parent yet.
        View view = mLayoutInflater.inflate(R.layout.game_benefits_item_view, viewGroup, false);
        return new GameGiftsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        GameGiftsViewHolder viewHolder1 = (GameGiftsViewHolder) viewHolder;
        // The adapter has one row type, so the cast always holds and the position maps directly to
        // the list index.
        viewHolder1.bindItems(mGameBenefitsList.get(i));
    }

    @Override
    public int getItemCount() {
        return mGameBenefitsList.size();
    }

    private class GameGiftsViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private RoundedImageView mAppIcon;
        private TextView mTvAppName;
        private TextView mTvGiftCount;
        /**
         * The same image stands in while an icon loads and when it fails to load.
         */
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_loading_image)
                .error(R.drawable.default_loading_image);

        public GameGiftsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mAppIcon = itemView.findViewById(R.id.app_icon);
            mTvAppName = itemView.findViewById(R.id.tv_app_name);
            mTvGiftCount = itemView.findViewById(R.id.tv_benefits_count);
        }
        public void bindItems(BsGameBenefitsInfo.DataBean gameBenefitsBean) {
            // Glide loads into this holder's image view; when a reused holder is bound again, the
            // new request replaces the old one, so the row does not end up showing an earlier
            // game's icon.
            Glide.with(mContext)
                    .load(gameBenefitsBean.getAppIcon())
                    .apply(options)
                    .into(mAppIcon);
            mTvAppName.setText(gameBenefitsBean.getAppName());
            // The benefit count is passed as the format argument of the game_gifts_gift_count
            // string resource.
            mTvGiftCount.setText(mContext.getString(R.string.game_gifts_gift_count,
                    gameBenefitsBean.getCount()));
            // A new listener is made on each bind and captures this entry's package name, so a
            // reused row opens the right game.
            itemView.setOnClickListener(new GetGameBenefitsClickListener(gameBenefitsBean.getPkgName()));
        }
    }

    private class GetGameBenefitsClickListener implements View.OnClickListener {
        private String packageName;

        public GetGameBenefitsClickListener(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onClick(View view) {
            String url = "bsgc://view_game_act?p=" + packageName + "&from=gamerassistant&subFrom=benefits&tab=detail_gift";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // If no app handles the link, the click is neither followed nor logged.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return;
            }
            JunkLogUtil.cardClick(mContext, "game_gifts", packageName, "");
        }
    }
}
