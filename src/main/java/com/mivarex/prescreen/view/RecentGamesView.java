/*
 * Shows a card of games played in the past week as a four-column, non-scrolling grid of up to
 * eight launchable icons, with an arrow that switches between one-row and two-row heights.
 * refreshGameData, called from onResume and refreshView, starts a GetRecentGameDataTask on the
 * thread pool. Its onPostExecute hands the list to setRecentGameData, which stores it in
 * mGameDataInfos for the adapter and resizes the title bar, arrow and whole card. The arrow's
 * rotation is the expansion state read by onClick and setRecentGameData, and
 * updateRecentGamesHeight applies and reports the resulting height. onFinishInflate must run
 * before any refresh, because it looks up every child view these methods touch.
 */
package com.mivarex.prescreen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.model.GameDataInfo;
import com.mivarex.prescreen.util.GameDataManager;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.TencentReportUtils;
import com.mivarex.prescreen.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentGamesView extends BaseView implements View.OnClickListener{
    private static final String TAG = "RecentGamesView";

    private Context mContext;
    private PackageManager mPackageManager;
    private RecyclerView mRecyclerView;
    private RecentGameRecyclerAdapter mRecentGameRecyclerAdapter;

    /**
     * Shared by the loading task's result and the adapter. setRecentGameData replaces it as a
     * whole, and it becomes null when the background query fails.
     */
    private List<GameDataInfo> mGameDataInfos = new ArrayList<>();
    private ImageView mCardArrow;
    private TextView mCardSubTitle;
    private ObjectAnimator mRotationAnimator;
    private LinearLayout mLoadingView;
    private GetRecentGameDataTask mGetRecentGameDataTask;
    /**
     * Caps the grid at two rows of four: with 11 games, getItemCount returns 8.
     */
    private static int RECENT_GAME_MAX_COUNT = 8;
    private RecentGamesHeightChanngListner mRecentGamesHeightChanngListner;
    private RelativeLayout mCardView;
    public interface RecentGamesHeightChanngListner{
        void startAnimation(boolean expand);
        void updateRecentGamesHeight(boolean show, boolean expand);
    }

    public RecentGamesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Starts with the with-data title height; setRecentGameData switches it to the empty
        // height when no games come back.
        cardTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.card_title_height);
        Log.d(TAG, "RecentGamesView -> RecentGamesView: create");
    }

    public void setRecentGamesHeightChanngListner(RecentGamesHeightChanngListner recentGamesHeightChanngListner) {
        mRecentGamesHeightChanngListner = recentGamesHeightChanngListner;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshGameData();
    }

    @Override
    public void onLeaveMinus() {
        super.onLeaveMinus();
    }
    @Override
    public Object queryItemData() {
        return super.queryItemData();
    }

    @Override
    public void refreshView(Object o) {
        super.refreshView(o);
        refreshGameData();
    }

    @Override
    public void updateCard(CardSource cardSource, int position) {
        super.updateCard(cardSource, position);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView cardTitleTv = findViewById(R.id.card_title);
        cardTitleTv.setText(R.string.recent_games);
        mCardSubTitle = findViewById(R.id.card_sub_title);
        mCardSubTitle.setText(R.string.no_recent_game);
        mCardArrow = findViewById(R.id.card_edit_view);
        mCardArrow.setOnClickListener(this);
        mCardView = findViewById(R.id.card_title_view);

        mLoadingView = findViewById(R.id.load_layout);

        mRecyclerView = findViewById(R.id.recent_games_recyclerview);
        mPackageManager = mContext.getPackageManager();
        mRecentGameRecyclerAdapter = new RecentGameRecyclerAdapter(mContext);
        // The stable ids are the adapter positions; see getItemId.
        mRecentGameRecyclerAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mRecentGameRecyclerAdapter);
        ((DefaultItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Four columns. Both scroll directions are refused, so the grid shows only what the card
        // height uncovers and the arrow is the only way to reveal the second row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),4){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

    }

    /**
     * Visibility of the whole card gates refreshGameData, so a hidden card never queries usage
     * data.
     */
    public boolean showRecentGameView() {
        return getVisibility() == VISIBLE;
    }

    private boolean hasData() {
        return mGameDataInfos != null && !mGameDataInfos.isEmpty();
    }
    /**
     * The guards make repeated calls harmless, and the grid and the loading layout are always
     * swapped together.
     */
    private void showLoadingView() {
        Log.d(TAG, "RecentGamesView -> showLoadingView: ");
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }
    private void hideLoadingView() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "RecentGamesView -> hideLoadingView: ");
            mLoadingView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(VISIBLE);
        }
    }
    public void refreshGameData() {
        Log.d(TAG, "RecentGamesView -> refreshGameData: ");
        if (!showRecentGameView()) {
            return;
        }
        mPackageManager = mContext.getPackageManager();
        long currentTimeMillis = System.currentTimeMillis();
        // The query window is the week ending now, passed as start and then end to doInBackground.
        long oneWeekAgo = TimeUtils.getoneWeekAgoTimestamp(currentTimeMillis);
        // A new task starts only when none is in flight. isRunning turns true in onPreExecute,
        // which AsyncTask runs on this thread before executeOnExecutor returns, so a second
        // refresh right after this one is ignored.
        if (mGetRecentGameDataTask == null || !mGetRecentGameDataTask.isRunning) {
            mGetRecentGameDataTask = new GetRecentGameDataTask(mContext);
            mGetRecentGameDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oneWeekAgo, currentTimeMillis);
        }
    }
    /**
     * Runs on the main thread from onPostExecute. A null or empty list takes the empty branch:
     * subtitle text, no grid, no arrow and the shorter title height.
     */
    private void setRecentGameData(List<GameDataInfo> gameDataInfoList) {
        mGameDataInfos = gameDataInfoList;
        // The card icon sits at the bottom of the title bar when games are listed, and is centred
        // in the shorter empty bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCardIcon.getLayoutParams();
        if (mGameDataInfos != null && !mGameDataInfos.isEmpty()) {
            cardTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.card_title_height);
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mCardSubTitle.setVisibility(GONE);
            mRecyclerView.setVisibility(VISIBLE);
            Log.d(TAG, "setRecentGameData: mGameDataInfos.size()=" + mGameDataInfos.size());
            // Five or more games spill into a second row, so only then is the arrow offered. With
            // four or fewer, any rotation in progress is cancelled and reset to 0, so the card
            // reads as collapsed.
            if (mGameDataInfos.size() > 4) {
                mCardArrow.setVisibility(VISIBLE);
                mCardArrow.setImageResource(R.drawable.zs_svg_arrow_down);
            } else {
                mCardArrow.setVisibility(GONE);
                if (mRotationAnimator != null) {
                    mRotationAnimator.cancel();
                }
                mCardArrow.setRotation(0);
            }
            if (mRecentGameRecyclerAdapter != null) {
                mRecentGameRecyclerAdapter.notifyDataSetChanged();
            }
            // Arrow rotation is the single record of expansion: above 0 means expanded, 0 means
            // collapsed. The current expansion is kept across refreshes while the list still
            // has more than one row.
            isExpand = mCardArrow.getRotation() > 0;
            // Not animated: a data refresh sets the new height at once instead of sliding to it.
            updateRecentGamesHeight(true, isExpand, false);
        } else {
            cardTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.card_title_empty_height);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mCardArrow.setVisibility(GONE);
            isExpand = mCardArrow.getRotation() > 0;
            // Collapse the arrow again when the list became empty while expanded
            if (isExpand && (mRotationAnimator == null || !mRotationAnimator.isRunning())) {
                mRotationAnimator = ObjectAnimator.ofFloat(mCardArrow, View.ROTATION,
                        mCardArrow.getRotation(),
                        mCardArrow.getRotation() > 0 ? 0 : 90f);
                mRotationAnimator.setDuration(200);
                mRotationAnimator.start();
            }
            mCardSubTitle.setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
            updateRecentGamesHeight(false, false,false);
        }
        // In both branches the title bar takes the cardTitleHeight chosen above.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
        params.height = cardTitleHeight;
        mCardView.setLayoutParams(params);
    }

    /**
     * Read back from the arrow rotation before each use rather than tracked on its own.
     */
    private boolean isExpand;
    /**
     * Also the card's whole height when no games are shown, through updateRecentGamesHeight(false,
     * ...).
     */
    private int cardTitleHeight;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_edit_view) {
            // Clicks during the 200 ms rotation are dropped, so the height and the arrow cannot
            // fall out of step.
            if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
                return;
            }
            isExpand = mCardArrow.getRotation() > 0;
            if (mRotationAnimator == null || !mRotationAnimator.isRunning()) {
                // Animates from 0 to 90 degrees when collapsed and back to 0 when expanded. The
                // target rotation is what the next click and the next refresh will read.
                mRotationAnimator = ObjectAnimator.ofFloat(v, View.ROTATION,
                        v.getRotation(),
                        v.getRotation() > 0 ? 0 : 90f);
                mRotationAnimator.setDuration(200);
                mRotationAnimator.start();
            }
            // Animates the height to the opposite state; only expansions are logged.
            updateRecentGamesHeight(true, !isExpand, true);
            if (!isExpand) {
                JunkLogUtil.clickLog(mContext, "/home/recent_games_expand");
            }
        }
    }
    /**
     * Works in either host: the MIUI-home card list (AbsListView) or the overlay page's
     * LinearLayout. show=false gives the title-only height. Otherwise expand picks between the one-row and the expanded dimension.
     * The final height is also reported under the "recent_games" key.
     */
    public void updateRecentGamesHeight(boolean show, boolean expand,boolean animated) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (show) {
            if (expand) {
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.recent_game_expand_height);
            } else {
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.recent_game_height);
            }
        } else {
            layoutParams.height = cardTitleHeight;
        }
        setLayoutParams(layoutParams);
        // The key and the height are passed, with the animated flag, to the base class's
        // updateItemHeight.
        updateItemHeight("recent_games", layoutParams.height, animated);
    }

    /**
     * Binds items from the outer mGameDataInfos, resolves them through the outer mPackageManager
     * and handles every item click.
     */
    private class RecentGameRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements View.OnClickListener{
        private Context mContext;
        public RecentGameRecyclerAdapter(Context context){
            mContext = context;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.recent_game_recycler_item,parent,false);
            view.setOnClickListener(this);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            try {
                // Flag 128 is PackageManager.GET_META_DATA.
                ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(mGameDataInfos.get(position).getPackageName(), 128);
                String title = mPackageManager.getApplicationLabel(applicationInfo).toString();
                holder.titleView.setText(title);
                String packageName = mGameDataInfos.get(position).getPackageName();
                // The icon tag records which package's icon is loaded, so rebinding the same
                // package skips the icon lookup.
                if (!packageName.equals(holder.iconView.getTag())){
                    holder.iconView.setImageDrawable(mPackageManager.getApplicationIcon(packageName));
                    holder.iconView.setTag(packageName);
                }
                // Position and label are stored on the item view for onClick and for the click
                // report.
                holder.itemView.setTag(R.id.tag_first,position);
                holder.itemView.setTag(R.id.tag_second,title);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.titleView.setText(null);
                holder.iconView.setImageDrawable(null);
                holder.iconView.setTag(null);
                holder.itemView.setTag(R.id.tag_first,position);
                holder.itemView.setTag(R.id.tag_second,null);
            }
        }

        @Override
        public int getItemCount() {
            return Math.min(RECENT_GAME_MAX_COUNT, mGameDataInfos.size());
        }
        @Override
        public void onClick(View view) {
            // Reads the position tagged in onBindViewHolder and resolves the package from the
            // current list.
            int position = (int) view.getTag(R.id.tag_first);
            String title = (String) view.getTag(R.id.tag_second);
            String packageName = mGameDataInfos.get(position).getPackageName();
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            // Packages with no launch intent are ignored without logging.
            if (intent == null) {
                return;
            }
            mContext.startActivity(intent);
            JunkLogUtil.startRecentGame(mContext,packageName);
            // The reported position is 1-based.
            TencentReportUtils.clickRecentGame(mContext,title,position+1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
        }
    }
    /**
     * Shows the loading view at construction only when no list is held yet. A refresh of a filled
     * card therefore keeps the old games on screen until the new ones arrive.
     */
    private class GetRecentGameDataTask extends AsyncTask<Long, List<GameDataInfo>, List<GameDataInfo>> {
        private Context context;
        public boolean isRunning;
        public GetRecentGameDataTask(Context context){
            this.context = context;
            if (!hasData()) {
                showLoadingView();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
        }

        @Override
        protected List<GameDataInfo> doInBackground(Long... longs) {
            long start = longs[0];
            long end = longs[1];
            try {
                return GameDataManager.getInstance().getRecentPackageInfoList(context, start, end);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // A failed query gives null, which setRecentGameData handles in its empty branch.
            return null;
        }

        @Override
        protected void onPostExecute(List<GameDataInfo> gameDataInfoList) {
            super.onPostExecute(gameDataInfoList);
            hideLoadingView();
            // Clearing the flag lets the next refreshGameData start a new task.
            isRunning = false;
            setRecentGameData(gameDataInfoList);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "GetRecentGameDataTask -> onCancelled: ");
        }
    }


    @Override
    public int getCardIcon() {
        return R.drawable.ic_card_icon_recent_games;
    }
}
