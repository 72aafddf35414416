/*
 * Shows today's game usage as a card: total play time, total data flow, a share bar split among
 * the top three games plus the rest, a three-column list of those games, and a grouped bar chart
 * of minutes per time segment. onResume and refreshView start GetGameStatisticsDataTask, which
 * reads the figures from GameDataManager for the span from start of day to now, off the main
 * thread. Its onPostExecute passes the result to setContentText, which fills the list, progress
 * bar and chart and resizes the card through updateContentHeight. The arrow button swaps the share
 * bar for the chart. COLORS, indexed by rank, and the model list are shared by the card, the
 * adapter and the chart.
 */
package com.mivarex.prescreen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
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
import com.mivarex.prescreen.model.GameStatisticsModel;
import com.mivarex.prescreen.util.GameDataManager;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.TimeUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameStatisticsView extends BaseView implements View.OnClickListener {

    private static final String TAG = "GameStatisticsView";
    /**
     * Four text and bar colours in rank order: first, second, third, and the merged rest. Filled
     * in the constructor; setContentText, the adapter and the chart index it by rank or data set
     * position.
     */
    private int[] COLORS = null;
    /**
     * The last task started; refreshGameStatisticsData checks its isRunning flag so that only one
     * load runs at a time.
     */
    private GetGameStatisticsDataTask mGetGameStatisticsDataTask;
    /**
     * Holds the latest result map from the task; the previous map is cleared before it is
     * replaced.
     */
    private Map<String, Object> mGameDataMap;
    private Context mContext;
    private TextView mCardSubTitle;
    private RelativeLayout mContentView;
    private TextView mTotalTime;
    private TextView mTotalDataFlow;
    private BarChart mGameStatisticsDetailView;
    private ImageView mCardArrow;
    private RelativeLayout mCardView;
    private ObjectAnimator mRotationAnimator;
    private LinearLayout mLoadingView;
    private RecyclerView mRecyclerView;
    private GameStatisticsRecyclerAdapter mGameStatisticsRecyclerAdapter;
    private LinearLayout mParentView;
    private PackageManager mPackageManager;
    /**
     * True until the first task finishes; while true, a new task shows the loading view, so later
     * refreshes keep the old content on screen.
     */
    private boolean isFirst;
    /**
     * Height applied to the title bar at the end of setContentText, and the whole card height when
     * updateContentHeight is called with allowDynamic false. It switches between the normal and
     * the empty title dimension.
     */
    private int cardTitleHeight;
    /**
     * The same list object is given to the adapter and to setNewData, so clearing and refilling it
     * here is what the list shows.
     */
    private List<GameStatisticsModel> mGameStatisticsModelList;
    /**
     * Four x-axis labels, one per chart group; the axis formatter picks them by group index modulo
     * four.
     */
    private static final String[] X_AXIS_TITLES = {"上午6时", "上午12时", "下午6时", "下午12 时"};

    private YAxis rightAxis;
    private YAxis leftAxis;
    private XAxis xAxis;
    private Legend legend;
    private ProgressView mProgressView;

    /**
     * Reads the initial title height and resolves the rank colours against the current theme; the
     * views themselves are found later, in onFinishInflate.
     */
    public GameStatisticsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        isFirst = true;
        cardTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.card_title_height);
        COLORS = new int[] {mContext.getResources().getColor(R.color.game_statistics_top_one_text_color, mContext.getTheme()),
                            mContext.getResources().getColor(R.color.game_statistics_top_two_text_color, mContext.getTheme()),
                            mContext.getResources().getColor(R.color.game_statistics_top_three_text_color, mContext.getTheme()),
                            mContext.getResources().getColor(R.color.game_statistics_top_other_text_color, mContext.getTheme())};
        
    }



    /**
     * Reloads the day's figures each time the host resumes; the load is skipped while the card is
     * not visible.
     */
    public void onResume() {
        super.onResume();
        refreshGameStatisticsData();
    }

    public void onLeaveMinus() {
        super.onLeaveMinus();
    }

    @Override
    public Object queryItemData() {
        return super.queryItemData();
    }

    /**
     * Any refresh request from the host triggers a new load as well.
     */
    @Override
    public void refreshView(Object data) {
        super.refreshView(data);
        Log.d(TAG, "GameStatisticsView -> refreshView: ");
        refreshGameStatisticsData();
    }

    @Override
    public void updateCard(CardSource data, int type) {
        super.updateCard(data, type);
    }

    /**
     * Binds the child views, starts with the empty subtitle text, and sets up the chart and the
     * list before any data arrives. The chart axes have to exist here because
     * loadGameStatisticsDetail writes their ranges.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView cardTitle = findViewById(R.id.card_title);
        cardTitle.setText(R.string.game_statistics);
        mCardSubTitle = findViewById(R.id.card_sub_title);
        mCardSubTitle.setText(R.string.game_statistics_no_game_statistics);
        mCardArrow = findViewById(R.id.card_edit_view);
        mCardArrow.setOnClickListener(this);
        mCardView = findViewById(R.id.card_title_view);
        mLoadingView = findViewById(R.id.load_layout);
        mContentView = findViewById(R.id.content_view);
        mTotalTime = findViewById(R.id.txt_total_time);
        mTotalDataFlow = findViewById(R.id.txt_total_data_flow);
        mProgressView = findViewById(R.id.progress_bar);
        mGameStatisticsDetailView = findViewById(R.id.game_statistics_detail);
        mRecyclerView = findViewById(R.id.top_recycler_view);
        mParentView = findViewById(R.id.parent_view);
        initBarChart(mGameStatisticsDetailView);
        mPackageManager = mContext.getPackageManager();
        mGameStatisticsModelList = new ArrayList<GameStatisticsModel>();
        mGameStatisticsRecyclerAdapter = new GameStatisticsRecyclerAdapter(mContext, mGameStatisticsModelList);
        // Three columns, one per top game; both scroll directions are disabled so the grid lays
        // out inside the fixed-height card instead of scrolling.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mRecyclerView.setAdapter(mGameStatisticsRecyclerAdapter);
    }

    public boolean showGameStatisticsView() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Loads data for the span from start of day to the current time. A new task is created only
     * when none exists or the last one has finished. isRunning is set in onPreExecute, which runs
     * inside executeOnExecutor, so a second call right after this one sees the task as running.
     */
    public void refreshGameStatisticsData() {
        if (!showGameStatisticsView()) {
            return;
        }
        long endTime = System.currentTimeMillis();
        long startTime = TimeUtils.getStartTimeOfDay(endTime);
        if (mGetGameStatisticsDataTask == null || !mGetGameStatisticsDataTask.isRunning) {
            mGetGameStatisticsDataTask = new GetGameStatisticsDataTask(mContext);
            mGetGameStatisticsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,startTime, endTime);
        }
    }
    /**
     * Fills the card from one task result. A total time of zero means no play today: the card
     * shows only its title and subtitle with the empty title height. Otherwise it fills the
     * totals, the share bar, the top list and the chart, then sizes the card by whether the chart
     * is currently shown.
     */
    private void setContentText(long todayTotalTime, long todayTotalDataFlow, ArrayList<GameDataInfo> gameDataInfoList,Map<String, Map<Integer, Long>> gameSegmentDurationDetailList) {
        RelativeLayout.LayoutParams cardIconLayoutParams = (RelativeLayout.LayoutParams)mCardIcon.getLayoutParams();
        // cardTitleHeight is set before updateContentHeight because, with allowDynamic false, that
        // call sizes the whole card to this title height.
        if (todayTotalTime == 0) {
            cardTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.card_title_empty_height);
            cardIconLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cardIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mCardSubTitle.setVisibility(VISIBLE);
            mCardArrow.setVisibility(GONE);
            mContentView.setVisibility(GONE);
            // Collapses the card to the title height without animation.
            updateContentHeight(false, false, false);
        } else {
            cardTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.card_title_height);
            cardIconLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            cardIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mContentView.setVisibility(VISIBLE);
            mCardSubTitle.setVisibility(GONE);
            mCardArrow.setVisibility(VISIBLE);
            // The arrow is reset to point down on every non-empty load.
            mCardArrow.setImageResource(R.drawable.zs_svg_arrow_down);
            mTotalTime.setText(TimeUtils.getFormatTimeByMinute(mContext,todayTotalTime));
            mTotalDataFlow.setText(TimeUtils.getBytesString(mContext,todayTotalDataFlow));
            // A float copy, so that the share divisions below are done in floating point and not
            // as long division.
            float totalTime1 = todayTotalTime;
            long totalUseTime = 0;
            if (gameDataInfoList != null && mGameStatisticsModelList != null) {
                Log.d(TAG, "setTop3Content: gameDataInfos.size=" + gameDataInfoList.size());
                mGameStatisticsModelList.clear();
                // One slot per top game, plus one slot for the rest when there are more than three
                // games; for example five games give four slots and two games give two.
                int realSize = gameDataInfoList.size() > 3? 4 : gameDataInfoList.size();
                Log.d(TAG, "GameStatisticsView -> setContentText: size=" + realSize);
                float[] progress = new float[realSize];
                int[] colorArray = new int[realSize];
                for (int i=0; i<gameDataInfoList.size(); i++) {
                    // Example: a total of 100 minutes with games at 50, 30, 10 and 5 minutes gives
                    // shares 0.5, 0.3 and 0.1 here, and then at index 3 the rest segment (100 −
                    // 90) / 100 = 0.1.
                    if (i < 3) {// 最多只有4个
                        GameStatisticsModel gameStatisticsModel = new GameStatisticsModel();
                        gameStatisticsModel.setPackageName(gameDataInfoList.get(i).getPackageName());
                        gameStatisticsModel.setTotalTime(todayTotalTime);
                        long usedTotalTime = gameDataInfoList.get(i).getUsedTotalTime();
                        totalUseTime += usedTotalTime;
                        gameStatisticsModel.setUseTime(usedTotalTime);
                        mGameStatisticsModelList.add(gameStatisticsModel);
                        // Each share is the game's time divided by the day's total time, so all
                        // shares together sum to at most one.
                        progress[i] = usedTotalTime / totalTime1;
                        Log.d(TAG, "GameStatisticsView -> setContentText: progress: " + progress[i]);
                        colorArray[i] = COLORS[i];
                    } else {
                        // 其余游戏的时长合并为一段
                        if (totalUseTime < todayTotalTime) {
                            // The rest segment is whatever time the top three do not cover. When
                            // they cover all of it, the slot keeps its default of zero, and the
                            // loop stops after the first index past the top three.
                            progress[i] = (todayTotalTime - totalUseTime) / totalTime1;
                            colorArray[i] = COLORS[i];
                        }
                        break;
                    }
                }
                mProgressView.setProgress(progress, colorArray);
            }
            Log.d(TAG, "setTop3Content: mGameStatisticsModelList=" + mGameStatisticsModelList.size());
            if (mGameStatisticsRecyclerAdapter != null) {
                mGameStatisticsRecyclerAdapter.setNewData(mGameStatisticsModelList);
            }
            loadGameStatisticsDetail(gameSegmentDurationDetailList);
            // The card height follows whether the chart is currently shown, so a reload keeps the
            // user's expanded or collapsed choice.
            updateContentHeight(true, mGameStatisticsDetailView.getVisibility() == VISIBLE, false);
        }
        // Applied in both branches, so the title bar always matches the height chosen above.
        LinearLayout.LayoutParams rootLayout = (LinearLayout.LayoutParams)mCardView.getLayoutParams();
        rootLayout.height = cardTitleHeight;
        mCardView.setLayoutParams(rootLayout);
    }

    /**
     * Swaps the content for the loading layout; the visibility check makes repeated calls have no
     * further effect.
     */
    private void showLoadingView() {
        Log.d(TAG, "GameStatisticsView -> showLoadingView: ");
        if (mLoadingView.getVisibility() == GONE) {
            mLoadingView.setVisibility(VISIBLE);
            mContentView.setVisibility(GONE);
        }
    }

    /**
     * Reverses showLoadingView; it does nothing when the loading layout is already hidden.
     */
    private void hideLoadingView() {
        if (mLoadingView.getVisibility() == VISIBLE) {
            Log.d(TAG, "GameStatisticsView -> hideLoadingView: ");
            mLoadingView.setVisibility(GONE);
            mContentView.setVisibility(VISIBLE);
        }
    }
    /**
     * Loads the day's statistics on a pool thread and applies them on the main thread. It takes
     * the start and end time in milliseconds as its two parameters and returns the map built by
     * GameDataManager.
     */
    private class GetGameStatisticsDataTask extends AsyncTask<Long, Map<String, Object>, Map<String, Object>> {
        private Context context;
        public boolean isRunning;
        public GetGameStatisticsDataTask(Context context) {
            this.context = context;
            // The loading view is shown only for the first load.
            if (isFirst) {
                showLoadingView();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
        }

        @Override
        protected Map<String, Object> doInBackground(Long... params) {
            // The parameters are the start and end times passed by refreshGameStatisticsData, in
            // that order.
            long startTime = params[0];
            long endTime = params[1];
            try {
                // An IllegalAccessException from the manager turns into a null result, which
                // onPostExecute treats as no update.
                return GameDataManager.getInstance().getGameStatisticsList(context, startTime, endTime);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // The loading view is hidden and the flags reset before the null check, so a failed
            // load still ends the loading state and allows a new task.
            hideLoadingView();
            isFirst = false;
            isRunning = false;
            if (result == null) {
                return;
            }
            if (mGameDataMap != null) {
                mGameDataMap.clear();
            }
            mGameDataMap = result;
            // The map's values are read by fixed keys and cast to the types the manager stores
            // under them; the total count is read but nothing else here uses it.
            int todayTotalCount = (Integer) mGameDataMap.get("key_total_count");
            long todayTotalTime = (Long) mGameDataMap.get("key_total_time");
            long todayTotalDataFlow = (Long) mGameDataMap.get("key_total_data_flow");
            ArrayList<GameDataInfo> gameDataInfoList = (ArrayList<GameDataInfo>) mGameDataMap.get("key_game_data_list");
            Map<String, Map<Integer,Long>> gameSegmentDurationDetailList = (Map<String, Map<Integer, Long>>) mGameDataMap.get("key_game_detail_data_list");
            setContentText(todayTotalTime, todayTotalDataFlow, gameDataInfoList, gameSegmentDurationDetailList);
        }
    }

    /**
     * Binds each top-game model to a grid cell: the app label and icon from PackageManager, the
     * label tinted with the rank colour, and the used time formatted in minutes.
     */
    private class GameStatisticsRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context mContext;
        private List<GameStatisticsModel> gameStatisticsModelList;

        public GameStatisticsRecyclerAdapter(Context context, List<GameStatisticsModel>gameStatisticsModelList) {
            this.mContext = context;
            this.gameStatisticsModelList = gameStatisticsModelList;
        }

        /**
         * Replaces the list reference and redraws all cells; setContentText passes the shared list
         * it has just refilled.
         */
        public void setNewData(List<GameStatisticsModel> gameStatisticsModelList) {
            this.gameStatisticsModelList = gameStatisticsModelList;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.game_statistics_recycler_item, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
            GameStatisticsModel gameStatisticsModel = gameStatisticsModelList.get(position);
            String packageName = gameStatisticsModel.getPackageName();
            try {
                // A cell that is last in a list of more than three shows its package name field
                // and the default icon, not a looked-up app.
                if (position == gameStatisticsModelList.size() - 1 && gameStatisticsModelList.size() > 3) {
                    viewHolder.appName.setText(gameStatisticsModel.getPackageName());
                    viewHolder.iconView.setImageResource(R.drawable.ic_game_statistics_default);
                } else {
                    // The label and icon come from the installed app; an uninstalled package
                    // throws NameNotFoundException and falls back to the raw package name and the
                    // default icon.
                    ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    String appName = mPackageManager.getApplicationLabel(applicationInfo).toString();
                    viewHolder.appName.setText(appName);
                    viewHolder.appName.setTextColor(COLORS[position]);
                    Drawable drawable = mPackageManager.getApplicationIcon(packageName);
                    viewHolder.iconView.setImageDrawable(drawable);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                viewHolder.appName.setText(packageName);
                viewHolder.appName.setTextColor(COLORS[position]);
                viewHolder.iconView.setImageResource(R.drawable.ic_game_statistics_default);
            }
            viewHolder.userTime.setText(TimeUtils.getFormatTimeByMinute(mContext, gameStatisticsModel.getUseTime()));
            // Stores the position on the cell's view for later lookup by position.
            viewHolder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return gameStatisticsModelList.size();
        }
    }

    /**
     * Caches the icon, name and time views of one grid cell so that binding does not search the
     * layout again.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView appName;
        private TextView userTime;

        public RecyclerViewHolder( View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            appName = itemView.findViewById(R.id.app_name);
            userTime = itemView.findViewById(R.id.use_time);
        }
    }
    /**
     * Handles the arrow button: it swaps the share bar and the chart, resizes the card to the
     * matching height with animation, and turns the arrow.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.card_edit_view) {
            if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
                return;
            }
            // expanded means the chart is showing now; the card is resized for the opposite state
            // before the views are swapped.
            boolean expanded = mGameStatisticsDetailView.getVisibility() == View.VISIBLE;
            updateContentHeight(true, !expanded, true);
            // A press during a running rotation is ignored, so the content stays in step with the
            // arrow. The arrow turns between 0 and 90 degrees, based on its current angle.
            if (mRotationAnimator == null || !mRotationAnimator.isRunning()) {
                mRotationAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, view.getRotation(),
                        view.getRotation() > 0 ? 0 : 90);
                mRotationAnimator.setDuration(200L);
                mRotationAnimator.start();
            }
            if (!expanded) {
                // Logs a click event only when the chart is being opened, not when it is closed.
                JunkLogUtil.clickLog(mContext, "/home/daily_statistics_expand");
            }
            mProgressView.setVisibility(expanded? View.VISIBLE : View.GONE);
            mGameStatisticsDetailView.setVisibility(expanded? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets the card height. With allowDynamic the height is the maximum dimension when content is
     * visible and the smaller one when not; without it, only the title height. The result is
     * passed with the animate flag to updateItemHeight under the key "games_statistics".
     */
    public void updateContentHeight(boolean allowDynamic, boolean contentVisible,
                                    boolean animate) {
        // The card list (AbsListView) of MIUI home or the overlay page's LinearLayout hosts it.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Card 高度动态调整
        if (allowDynamic) {
            if (contentVisible) {
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.game_statistics_max_height);
            } else {
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.game_statistics_height);
            }
        } else {
            layoutParams.height = cardTitleHeight;
        }
        setLayoutParams(layoutParams);
        updateItemHeight("games_statistics", layoutParams.height, animate);
    }

    @Override
    public int getCardIcon() {
        return R.drawable.ic_card_icon_game_statistics;
    }


    /**
     * Builds one bar data set per game from its per-segment durations and groups them, so that
     * each segment is a group on the x axis and each game is a bar within it. The y axes are
     * scaled to a whole number of hours.
     */
    public void loadGameStatisticsDetail(Map<String, Map<Integer, Long>> gameSegmentDurationDetailList) {
        List<IBarDataSet> dataSets = new ArrayList<>();
        int index = 0;
        float max = 0;
        for (Map.Entry<String, Map<Integer, Long>> gameStatisticsMapEntry : gameSegmentDurationDetailList.entrySet()) {
            String key = gameStatisticsMapEntry.getKey();
            Map<Integer, Long> gameDetailDurationList = gameStatisticsMapEntry.getValue();
            if (gameDetailDurationList == null) {
                // A game without segment data gets the manager's initial map, so it still
                // contributes a data set with the same segment keys.
                gameDetailDurationList = GameDataManager.getInstance().initGameSegmentDurationMap();
            }
            List<BarEntry> values = new ArrayList<>();
            for (Map.Entry<Integer, Long> gameDurationEntry : gameDetailDurationList.entrySet()) {
                // Long division gives whole minutes: 150000 ms becomes 2. Any nonzero duration
                // under one minute, for example 30000 ms, is raised to 1 so that its bar stays
                // visible.
                float time = gameDurationEntry.getValue() / 60000;
                if (time <= 0 && gameDurationEntry.getValue() > 0) {
                    time = 1;
                }
                Log.d(TAG, "GameStatisticsView -> key=" + gameStatisticsMapEntry.getKey() + "---key11=" + gameDurationEntry.getKey() + "----time=" + time + "----gameDurationEntry.getValue()=" + gameDurationEntry.getValue());
                max = Math.max(time, max);
                values.add(new BarEntry(index, time));
            }
            BarDataSet barDataSet = new BarDataSet(values, key);
            // Colours come from COLORS by the map's iteration order, so the first set gets the
            // first colour, the second the second, and so on.
            initBarDataSet(barDataSet, COLORS[index]);
            dataSets.add(barDataSet);
            index++;
        }
        Log.d(TAG, "GameStatisticsView -> loadGameStatisticsDetail: maxDuration=" + max);
        // The largest bar in minutes is rounded up to whole hours: 75 gives 2 hours and a
        // 120-minute axis, 60 stays 60, and 0 becomes a single hour so the axis never has zero
        // height.
        int hours = (int)max / 60;
        int leftMinutes = (int)max % 60;
        if (leftMinutes != 0) {
            hours++;
        }
        if (hours <= 0) {
            hours = 1;
        }
        // 纵轴最大值向上取整到整小时（分钟数）
        int maxValue = hours * 60;
        Log.d(TAG, "GameStatisticsView -> loadGameStatisticsDetail: max=" + maxValue);
        // Both y axes get the same range, so the hidden left axis does not scale bars differently
        // from the labelled right axis.
        leftAxis.setAxisMaximum(maxValue);
        leftAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(maxValue);
        rightAxis.setAxisMinimum(0);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Group indices map to the four segment labels; the absolute value and the modulo
                // keep any axis value inside the array.
                return X_AXIS_TITLES[Math.abs((int)value) % X_AXIS_TITLES.length];
            }
        });
        BarData data = new BarData(dataSets);
        float barWidth = 0.11f;
        float barSpace = 0.11f;
        // With four colours: (1 − 4 × 0.11 − 3 × 0.11) / 2 = 0.115, so four bars with their
        // spacing take about one x unit per group.
        float groupSpace = (1 - COLORS.length * barWidth - (COLORS.length -1) * barSpace) / 2 ;
        data.setBarWidth(barWidth);
        // groupBars places every entry again by group, starting at x = 0; the x values set when
        // the entries were created are replaced here.
        data.groupBars(0f, groupSpace, barSpace);
        mGameStatisticsDetailView.setData(data);
        // The x range covers exactly four groups, and centred labels put each title under the
        // middle of its group.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(X_AXIS_TITLES.length);
        xAxis.setCenterAxisLabels(true);
    }

    /**
     * Gives a data set its bar colour and legend form size, and turns off value labels on the
     * bars.
     */
    private void initBarDataSet(BarDataSet set, int color) {
        set.setColor(color);
        set.setFormLineWidth(1f);
        set.setFormSize(10.9F);
        set.setDrawValues(false);
    }

        /**
         * Sets a fixed, non-interactive chart look: touch, drag and zoom off, no description or
         * legend, fixed viewport offsets, and a one-second entry animation on both axes. It stores
         * the axis handles that loadGameStatisticsDetail later rescales.
         */
        private void initBarChart(BarChart mChart) {

            // 背景颜色
            mChart.setBackgroundColor(Color.TRANSPARENT);
            // 禁用/启用网格背景
            mChart.setDrawGridBackground(false);
            // 禁用条形背后的阴影
            mChart.setDrawBarShadow(false);
            // 启用或禁用渲染高亮矩形（不超出栏值）
            mChart.setHighlightFullBarEnabled(false);
            // 启用/禁用双击缩放
            mChart.setDoubleTapToZoomEnabled(false);
            // 启用/禁用拖动手势
            mChart.setDragEnabled(false);
            // 启用/禁用X轴上的缩放
            mChart.setScaleXEnabled(false);
            // 启用/禁用Y轴上的缩放
            mChart.setScaleYEnabled(false);
            // 同时禁用X轴和Y轴上的缩放
            mChart.setScaleEnabled(false);
            // 启用/禁用触摸手势
            mChart.setTouchEnabled(false);
            mChart.setDrawBorders(false);
            float leftOffset = 0;
            float topOffset = 16;
            float rightOffset = 196f;
            float bottomOffset = 54f;
            // Fixed offsets replace the chart's automatic padding; the large right offset leaves
            // room beside the plot for the right-axis labels.
            mChart.setViewPortOffsets(leftOffset, topOffset, rightOffset,  bottomOffset);
            Description description = new Description();
            description.setEnabled(false);
            // 描述信息
            mChart.setDescription(description);
            //动画
            mChart.animateY(1000, Easing.Linear);
            mChart.animateX(1000, Easing.Linear);
            mChart.setExtraBottomOffset(0);

            /**XY轴的设置*/
            xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setTextColor(getResources().getColor(R.color.game_statistics_sub_title_color, null));
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(true);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setGridColor(getResources().getColor(R.color.game_statistics_sub_title_color, null));

            // 右侧 y 轴
            rightAxis = mChart.getAxisRight();
            // Forces exactly five evenly spaced labels; on a 120-minute axis that gives 0, 30, 60,
            // 90 and 120.
            rightAxis.setLabelCount(5, true);
            rightAxis.setAxisMinimum(0);
            // A starting range of one hour, used until the first data load sets the real maximum.
            rightAxis.setAxisMaximum(60);
            rightAxis.setSpaceBottom(0);
            rightAxis.setSpaceTop(0);
            rightAxis.setDrawAxisLine(false);

            rightAxis.setTextSize(10.9f);
            rightAxis.setXOffset(8.36f);
            rightAxis.setTextColor(getResources().getColor(R.color.game_statistics_sub_title_color, null));
            rightAxis.setGridColor(getResources().getColor(R.color.game_statistics_sub_title_color, null));

            // 左侧 y 轴
            leftAxis = mChart.getAxisLeft();
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(60);
            leftAxis.setSpaceBottom(0);
            leftAxis.setSpaceTop(0);
            leftAxis.setDrawAxisLine(false);
            // The left axis is hidden, but it is still scaled in step with the right one in
            // loadGameStatisticsDetail.
            leftAxis.setEnabled(false);
            /** 图例显示 */
            legend = mChart.getLegend();
            legend.setEnabled(false);

        }




}
