/*
 * Shows a news card whose channels each keep their own article list and scroll position. Articles
 * are fetched through UcNewsHttpRequestManager. The card also swaps between the list, a loading
 * view and a consent or error panel, and animates a refresh header and a tips bar. The flags
 * isRefresh, isClearData, isClickToRefresh and isPullRefresh carry intent from the call that
 * starts a request to the code that handles its reply. setCheckPosition saves the old channel's
 * scroll state into the position maps and restores the new one's. setPreScreenHelperListener must
 * run after inflation and before setCannelIds(true, ...) or getNewsDataFromHttp, because both ask
 * that listener about consent.
 */
package com.mivarex.prescreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BSAdapter;
import com.mivarex.prescreen.model.ucnews.UcArticleInfo;
import com.mivarex.prescreen.net.okhttp.UcNewsHttpRequestManager;
import com.mivarex.prescreen.ui.NewsListView;
import com.mivarex.prescreen.util.JsonHelper;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.SpannStringUtils;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.drwrefresh.IPullDownRefreshResetHeaderCallBackListener;
import com.mivarex.prescreen.view.imp.INewsRefreshCallBackListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ArticleResultCallBack, but getHttpData passes its own anonymous callback. That
 * callback forwards to this class's success and failure methods only when the reply is for the
 * channel still on screen.
 */
public class NewsContainerView extends RelativeLayout
        implements View.OnClickListener, UcNewsHttpRequestManager.ArticleResultCallBack {
    private static final String TAG = "UcNewsHttpRequestManager";
    /**
     * Handler message that rebinds a clicked row one second after the click. arg1 holds the
     * adapter position and obj holds the row view.
     */
    private static final int BS_LISTVIEW_CLICKED = 11;
    /**
     * Handler message that fetches another page. getArticleListSuccess sends it when the merged
     * list has six or fewer items.
     */
    private static final int BS_RELOAD_NEWS = 2;
    private static final int BS_NEWS_TO_REFRESH = 10010;
    /**
     * Tags stored on mAgreeBtn. onClick records consent only when the tag is TAG_AGREE; either tag
     * then leads to a reload.
     */
    private static final int TAG_REFRESH = 1;
    private static final int TAG_AGREE = 2;
    private View mTitleContainer;
    private ImageView mCardIcon;
    private View mLoadingView, mNotNetWorkView;
    private TextView mNoNetWorkTV, mCheckNetWork, mAgreeBtn;
    private NewsListView mNewsListView;
    private BSAdapter mNewsListAdapter;
    /**
     * Cached articles keyed by channel index. A missing key and an empty list both count as empty
     * in isCurrentListEmpty.
     */
    private Map<Integer, List<UcArticleInfo>> mListMap = new HashMap<>();
    /**
     * Index of the channel on screen. It indexes mChannelIds and is the key into every per-channel
     * map.
     */
    private int mPosition = 0;
    /**
     * These three maps hold, per channel, the first visible position, the pixel top of the first
     * child and the last visible position. setCheckPosition writes them and setCannelIds resets
     * them to 0.
     */
    private Map<Integer, Integer> mSelectPositionMap = new HashMap<>();
    private Map<Integer, Integer> mFirstVisibleItemTopMap = new HashMap<>();
    private Map<Integer, Integer> mLastVisibleItemPositionMap = new HashMap<>();
    private String[] mChannelIds;
    /**
     * Reflective handles used by stopScroll. When they could not be resolved, the method handle is
     * null and stopScroll does nothing.
     */
    private static Method mFlingEndMethod;
    private static Field mFlingEndField;
    private String mChannel = "game";//onCreate时默认展示game频道
    private Context mContext;
    /**
     * True from getHttpData until a reply is handled. Item clicks are ignored while it is set, and
     * the adapter keeps a copy of it.
     */
    private boolean isLoading;
    private Handler mHandler;
    private boolean isPullRefresh;
    private PreScreenHelperListener mPreScreenHelperListener;
    private int mTokenRetry;
    /**
     * isClearData makes the next success wipe every channel's cache. isScrollToTop resets the
     * selection when the merged list started empty. isRefresh makes the next reply replace the
     * list instead of appending. hasRefresh lets the idle scroll callback report reaching the top.
     * isClickToRefresh shows the header and suppresses toasts.
     */
    private boolean isClearData, isScrollToTop, isRefresh, hasRefresh, isClickToRefresh;
    private IUpdateNewsHeightListener mIUpdateNewsHeightListener;
    private boolean isShowNavigationBar;
    private boolean isTimerToRefresh;
    private INewsRefreshCallBackListener refreshCallBackListener;
    private IPullDownRefreshResetHeaderCallBackListener pullDownRefreshResetHeaderCallBackListener;

    static {
        try {
            mFlingEndMethod = null;
            // Reads AbsListView's private mFlingRunnable field and then that field type's endFling
            // method. Any failure along the way is caught and leaves the method handle null.
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);
            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception ex) {
            mFlingEndMethod = null;
        }
    }

    public NewsContainerView(Context context) {
        this(context, null);
    }

    public NewsContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The handler is bound to the main looper, so delayed messages always run on the UI thread
     * whichever thread posts them.
     */
    public NewsContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BS_LISTVIEW_CLICKED:
                        // The list may have been refreshed or switched during the one-second
                        // delay. For example, a click on row 9 followed by a refresh that leaves 5
                        // items gives 9 >= 5, so nothing is rebound.
                        int pos = msg.arg1;
                        List<UcArticleInfo> datas = mListMap.get(mPosition);
                        if (datas == null) {
                            datas = new ArrayList<>();
                        }
                        if (pos >= datas.size()) {
                            return;
                        }
                        View view = (View) msg.obj;
                        // Asks the adapter for the clicked row again, passing the old row as the
                        // view to reuse, so the row is redrawn with its clicked state.
                        mNewsListAdapter.getView(pos, view, mNewsListView);
                        break;
                    case BS_RELOAD_NEWS:
                        getHttpData();
                        break;
                    case BS_NEWS_TO_REFRESH:
                        clickToRefresh();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Dereferences the list view and the adapter, which exist only after onFinishInflate, so the
     * listener can only be set after inflation.
     */
    public void setPreScreenHelperListener(PreScreenHelperListener listener) {
        mPreScreenHelperListener = listener;
        mNewsListView.setPreScreenHelperListener(mPreScreenHelperListener);
        mNewsListAdapter.setPreScreenHelperListener(mPreScreenHelperListener);
    }

    /**
     * Scrolls the current list back to its first row, or tells the listener to scroll the outer
     * view when the list is already at row 0. An empty list does nothing.
     */
    public void contentScrollToTop() {
        if (isCurrentListEmpty()) {
            return;
        }
        int position = mNewsListView.getFirstVisiblePosition();

        if (position == 0) {
            if (mIUpdateNewsHeightListener != null) {
                mIUpdateNewsHeightListener.scrollViwToTop();
            }
            return;
        }

        // Jumps ahead before animating, so the smooth scroll covers at most 15 rows. For example,
        // a first visible row of 40 is set to 15 and then animated to 0.
        if (position > 15) {
            mNewsListView.setSelection(15);
        }
        mNewsListView.smoothScrollToPosition(0);
        // Lets onScrollStateChanged call scrollViwToTop once the smooth scroll settles with row 0
        // first visible.
        hasRefresh = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((TextView) findViewById(R.id.card_title)).setText(R.string.news_title);
        mTitleContainer = findViewById(R.id.card_title_view);
        mTitleContainer.setBackgroundResource(R.drawable.shape_card_title_bg);
        mNewsListView = findViewById(R.id.news_list_view);
        mNewsListAdapter = new BSAdapter(getContext(), new ArrayList<>());
        mLoadingView = findViewById(R.id.bs_loading_tips_ly);
        mNotNetWorkView = findViewById(R.id.bs_news_no_network_tips_ly);
        mNoNetWorkTV = findViewById(R.id.bs_news_protocol_and_network_tips);
        mAgreeBtn = findViewById(R.id.bs_news_agree_btn);
        mAgreeBtn.setOnClickListener(this);
        mCheckNetWork = findViewById(R.id.bs_news_check_network);
        mCheckNetWork.setOnClickListener(this);
        mCardIcon = findViewById(R.id.iv_title_icon);
        mCardIcon.setImageResource(R.drawable.ic_card_icon_news);
        mNewsListView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mIUpdateNewsHeightListener != null) {
                    // The home button is shown once the last visible index reaches 6. For example,
                    // rows 2 to 6 visible gives 6 >= 6, so the button shows.
                    boolean showHomeButton = mNewsListView.getLastVisiblePosition() >= 6;
                    mIUpdateNewsHeightListener.showHomeButton(showHomeButton);
                }
            }
        });
        mNewsListView.setAdapter(mNewsListAdapter);
        mNewsListView.setInterface(new NewsListView.ILoadListener() {
            @Override
            public void onLoadMoreNews() {
                Log.d(TAG, "onLoadMoreNews :getHttpData");
                getHttpData();
                JunkLogUtil.clickLog(mContext, "/game_news/more_news");
            }
        });
        mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<UcArticleInfo> newsList = mListMap.get(mPosition);
                // Ignores clicks on rows past the cached list, such as a footer, and all clicks
                // while a load is running.
                if (newsList != null && position < newsList.size() && !isLoading) {
                    UcArticleInfo newsInfo = mNewsListAdapter.getItem(position);

                    String title = getContext().getString(R.string.news_browser_title);
                    String url = newsInfo.getUrl();
                    Utils.skipBrowser(mContext, title, url);

                    if (newsInfo.getAd_content() != null) {
                        // click_ad_url_array is parsed as a JSON string array and each URL in it
                        // is reported. A parse error is caught, so the click still gets its
                        // tracking log and colour update after the browser has opened.
                        if (!TextUtils.isEmpty(newsInfo.getAd_content().getClick_ad_url_array())) {
                            try {
                                String[] clickAdUrlArray = JsonHelper.fromJson(newsInfo.getAd_content().getClick_ad_url_array(), String[].class);
                                if (clickAdUrlArray != null) {
                                    for (String adUrl : clickAdUrlArray) {
                                        UcNewsHttpRequestManager.getInstance().reportUcAdData(adUrl);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 点击新闻Item时埋点
                    if (mChannelIds != null) {
                        JunkLogUtil.newsClick(mContext, mChannelIds[mPosition]);
                    }
                    // Marks the article as clicked and schedules the row rebind one second later.
                    updateClickItemTextColor(position, newsInfo);
                }
            }
        });
        mNewsListView.setOnScrollChangeListener(new NewsListView.OnScrollChangeListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger drag pulls the list back from any tips offset left by a
                // refresh.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    restoreListViewAnimation();
                }
                // Finishes a contentScrollToTop call. hasRefresh is cleared only when row 0 is
                // first visible, so an idle state elsewhere leaves it set.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasRefresh) {
                    if (mNewsListView.getFirstVisiblePosition() == 0) {
                        if (mIUpdateNewsHeightListener != null) {
                            mIUpdateNewsHeightListener.scrollViwToTop();
                        }
                        hasRefresh = false;
                    }
                }
            }
        });
        initRefreshLayout();
    }

    /**
     * Installs the channel list and resets the shown channel to index 0 with all its saved scroll
     * state at 0. It also flags isClearData, so the next successful reply empties every cached
     * channel. A null array changes nothing, and an empty array leaves mChannel as it was.
     */
    public void setCannelIds(boolean initialize, String... channelIds) {
        if (channelIds == null) {
            return;
        }
        mChannelIds = channelIds;
        for (int i = 0; i < channelIds.length; i++) {
            mSelectPositionMap.put(i, 0);
            mLastVisibleItemPositionMap.put(i, 0);
            mFirstVisibleItemTopMap.put(i, 0);
            if (i == 0) {
                mChannel = mChannelIds[i];
            }
        }
        mPosition = 0;
        isClearData = true;
        /*
         *协议同意了才去请求网络
         */
        if (!initialize) {
            return;
        }
        if (!mPreScreenHelperListener.isAgreeProtocolAndPolicy(mContext)) {
            return;
        }
        if (!Utils.isNetworkConnected(mContext)) {
            return;
        }
        // Fetches only when initialize is true, consent is given and a network is up. Otherwise
        // the state is set and the fetch waits for getNewsDataFromHttp or the panel button.
        getHttpData();
    }

    /**
     * Drops every channel's cache and shows an empty list. It does not touch mChannelIds or the
     * saved scroll maps.
     */
    public void clearNewsData() {
        if (mListMap != null) {
            mListMap.clear();
        }
        if (mNewsListAdapter != null) {
            mNewsListAdapter.setNewDatas(new ArrayList<>());
        }
    }

    /**
     * Works only for rows on screen. The child index is position minus first, so with first 4 and
     * a click on 7 the row is child 3. Clicks on off-screen rows are not marked as clicked.
     */
    private void updateClickItemTextColor(int position, UcArticleInfo newsInfo) {
        int first = mNewsListView.getFirstVisiblePosition();
        int last = mNewsListView.getLastVisiblePosition();
        if (position >= first && position <= last) {
            newsInfo.setClicked(true);
            View item = mNewsListView.getChildAt(position - first);
            Message msg = Message.obtain();
            msg.what = BS_LISTVIEW_CLICKED;
            msg.obj = item;
            msg.arg1 = position;
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Decides what to show. Without consent it shows the consent panel. Without a network it shows
     * the panel for an empty list, or a toast on timer refreshes for a non-empty one. With a
     * network it loads an empty list, or on timer refreshes notifies the callback and refreshes.
     */
    public void getNewsDataFromHttp(boolean isTimerToRefresh) {
        this.isTimerToRefresh = isTimerToRefresh;
        Log.d(TAG, "getNewsDataFromHttp(),isTimerToRefresh = " + isTimerToRefresh);
        if (!mPreScreenHelperListener.isAgreeProtocolAndPolicy(mContext)) {
            mNotNetWorkView.setVisibility(View.VISIBLE);
            mNewsListView.setVisibility(View.GONE);
            setProtocolPolicyText();
            return;
        }
        if (!Utils.isNetworkConnected(mContext)) {
            boolean isEmpty = isCurrentListEmpty();
            if (isEmpty) {
                mNotNetWorkView.setVisibility(View.VISIBLE);
                mNewsListView.setVisibility(View.GONE);
                setNoNetWorkText();
            } else if (isTimerToRefresh) {
                Utils.showToast(mContext, R.string.bs_news_no_net_work_tips, 0);
            }
        } else {
            mNotNetWorkView.setVisibility(View.GONE);
            if (isCurrentListEmpty()) {
                if (mNewsListView.isShown()) {
                    mNewsListView.setVisibility(View.GONE);
                }
                mLoadingView.setVisibility(View.VISIBLE);
                getHttpData();
            } else if (isTimerToRefresh) {
                // Reached only for timer refreshes of a non-empty list, so
                // setRefreshNewsDataListener must have been called before this path. The refresh
                // header shows only when the navigation bar does.
                refreshCallBackListener.refreshNewsCallback();
                clickToRefresh(isShowNavigationBar);
            }
        }
    }

    /**
     * Starts one article request for the current channel. mChannelIds must be set, because
     * mPosition indexes into it.
     */
    private void getHttpData() {
        getContext();
        Log.d(TAG, "getHttpData()");
        isLoading = true;
        mNewsListAdapter.setIsLoading(true);
        // A reply that comes after a channel switch belongs to the channel it was asked for.
        final int position = mPosition;
        // The refresh flag is captured with the index because setCheckPosition clears isRefresh
        // when the channel changes.
        final boolean refresh = isRefresh;
        UcNewsHttpRequestManager.getArticleListResultCallBack(mContext, mChannelIds[position], new UcNewsHttpRequestManager.ArticleResultCallBack() {
            @Override
            public void getArticleListSuccess(List<UcArticleInfo> articleInfoList) {
                if (position == mPosition) {
                    // A refresh asked for here still replaces the list after a switch away and back.
                    if (refresh) {
                        isRefresh = true;
                    }
                    NewsContainerView.this.getArticleListSuccess(articleInfoList);
                    return;
                }
                // The reply is for another channel, so it is merged into that channel's cache
                // without touching the adapter. For example, a refresh for index 1 while index 0
                // is shown clears index 1's cache and then adds the reply.
                List<UcArticleInfo> datas = mListMap.get(position);
                if (datas == null) {
                    datas = new ArrayList<>();
                    mListMap.put(position, datas);
                }
                if (refresh) {
                    datas.clear();
                }
                datas.addAll(articleInfoList);
                isLoading = false;
                mNewsListAdapter.setIsLoading(false);
            }

            @Override
            public void getArticleListFial(Exception e) {
                // A failure for a channel no longer shown only clears the loading flags. No panel
                // or toast appears for it.
                if (position == mPosition) {
                    NewsContainerView.this.getArticleListFial(e);
                    return;
                }
                isLoading = false;
                mNewsListAdapter.setIsLoading(false);
            }
        });
    }

    /**
     * The stored flag also decides, in getNewsDataFromHttp, whether a timer refresh slides the
     * refresh header in.
     */
    public void showNavigationBar(boolean isShowNavigationBar) {
        this.isShowNavigationBar = isShowNavigationBar;
        mNewsListView.setBackgroundResource(isShowNavigationBar ? R.drawable.shape_news_content_pull_bg : R.drawable.shape_card_content_bg);
        if (mLoadingView != null) {
            mLoadingView.setBackgroundResource(isShowNavigationBar ? R.drawable.shape_news_content_pull_bg : R.drawable.shape_card_content_bg);
        }
        if (mNotNetWorkView != null) {
            mNotNetWorkView.setBackgroundResource(isShowNavigationBar ? R.drawable.shape_news_content_pull_bg : R.drawable.shape_card_content_bg);
        }
    }

    /**
     * Stays silent when isClickToRefresh is set, because the header tips already carry the error.
     * Null data wins over network state. For example, null data false and connected true gives the
     * network exception message.
     */
    private void showErrorToast(boolean isNullData, boolean isNetWorkConnected) {
        if (!isClickToRefresh) {
            int errorMsgId = isNullData ? R.string.refresh_error_tips
                    : isNetWorkConnected ? R.string.bs_news_net_work_exception : R.string.bs_news_no_net_work_tips;
            Utils.showToast(mContext, errorMsgId, 0);
        }
    }

    /**
     * Stores the given list object as the cache for mPosition and hands the same object to the
     * adapter. It then shows the list, hides both panels and clears the loading flags.
     */
    private void loadNewsList(List<UcArticleInfo> newsList) {
        Log.d(TAG, "NewsContainerView -> loadNewsList: size=" + newsList.size() + "----mPosition=" + mPosition);
        mNewsListView.loadComplete();
        mListMap.put(mPosition, newsList);
        mNewsListAdapter.setNewDatas(newsList);
        if (isScrollToTop) {
            mNewsListView.setSelection(0);
        }
        if (!mNewsListView.isShown()) {
            mNewsListView.setVisibility(View.VISIBLE);
        }
        if (mNotNetWorkView.isShown()) {
            mNotNetWorkView.setVisibility(View.GONE);
        }
        if (mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.GONE);
        }
        isLoading = false;
        mNewsListAdapter.setIsLoading(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bs_news_agree_btn:
                // With the agree tag the button records consent first. In either role a missing
                // network switches the panel to the no-network text and stops before loading.
                if (TAG_AGREE == (Integer) v.getTag()) {
                    //同意条例
                    mPreScreenHelperListener.agreeProtocolAndPolicy(getContext());
                    JunkLogUtil.clickLog(mContext, "/home/auth/yes");
                }
                if (!Utils.isNetworkConnected(mContext)) {
                    setNoNetWorkText();
                    Utils.showToast(mContext, R.string.bs_news_no_network_reload, 0);
                    return;
                }
                Log.d(TAG, " mAgree news protocol 、policy and agree start");
                mNotNetWorkView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                getHttpData();
                break;
            case R.id.bs_news_check_network:
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity when
                // starting the settings screen.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Before agreement the panel holds the protocol and policy links and the button agrees.
     */
    private void setProtocolPolicyText() {
        mAgreeBtn.setText(mContext.getText(R.string.bs_news_agree));
        mAgreeBtn.setTag(TAG_AGREE);
        mNoNetWorkTV.setText(SpannStringUtils.clickProtoPolicySpan(mContext, 1));
        // Makes the link spans in the consent text respond to taps.
        mNoNetWorkTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The other three panel setters switch the button to its retry role.
     */
    private void setNoNetWorkText() {
        mAgreeBtn.setText(mContext.getText(R.string.bs_news_network_agree));
        mAgreeBtn.setTag(TAG_REFRESH);
        mNoNetWorkTV.setText(mContext.getString(R.string.bs_news_no_net_work_tips));
        mNoNetWorkTV.setTextColor(mContext.getColor(R.color.news_item_sub_title_color));
    }

    private void setNetWorkExceptionText() {
        mAgreeBtn.setText(mContext.getText(R.string.bs_news_network_agree));
        mAgreeBtn.setTag(TAG_REFRESH);
        mNoNetWorkTV.setText(mContext.getString(R.string.bs_news_net_work_exception));
        mNoNetWorkTV.setTextColor(mContext.getColor(R.color.news_item_sub_title_color));
    }

    private void setNoDataExceptionText() {
        mAgreeBtn.setText(mContext.getText(R.string.bs_news_network_agree));
        mAgreeBtn.setTag(TAG_REFRESH);
        mNoNetWorkTV.setText(mContext.getString(R.string.bs_news_no_data_exception));
        mNoNetWorkTV.setTextColor(mContext.getColor(R.color.news_item_sub_title_color));
    }

    /**
     * Switches the shown channel. The fling is stopped first so the saved positions are final, and
     * the old index's state is saved before mPosition changes.
     */
    public void setCheckPosition(int position) {
        stopScroll(mNewsListView);
        View v = mNewsListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        mSelectPositionMap.put(mPosition, mNewsListView.getFirstVisiblePosition());
        mFirstVisibleItemTopMap.put(mPosition, top);
        mLastVisibleItemPositionMap.put(mPosition, mNewsListView.getLastVisiblePosition());
        mPosition = position;
        // A refresh still pending for the old channel has its header reset here. The reply is
        // still routed to the old channel through getHttpData's captured index.
        if (isRefresh) {
            isRefresh = false;
            if (pullDownRefreshResetHeaderCallBackListener != null) {
                pullDownRefreshResetHeaderCallBackListener.resetHeaderViewCallback();
            }
            showRefreshComplete(0);
        }
        // A pending rebind holds a row view of the old list, so it is dropped.
        if (mHandler.hasMessages(BS_LISTVIEW_CLICKED)) {
            mHandler.removeMessages(BS_LISTVIEW_CLICKED);
        }
        loadSelectPositionDatas(mListMap.get(mPosition), mSelectPositionMap.get(mPosition),
                mLastVisibleItemPositionMap.get(mPosition), mFirstVisibleItemTopMap.get(mPosition));
        // 切换频道时埋点
        if (mChannelIds != null) {
            mChannel = mChannelIds[mPosition];
            JunkLogUtil.clickLog(mContext, "/home/" + mChannel);
        }
        PreferenceUtils.updateExitTime(mContext);
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * Shows a channel's cached list. An empty list shows loading and refreshes. An expired exit
     * time refreshes with the header. Otherwise it restores the saved scroll offset.
     */
    private void loadSelectPositionDatas(List<UcArticleInfo> datas, int selectPosition, int lastVisiblePosition, int top) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        mNewsListAdapter.setNewDatas(datas);
        Log.d(TAG, "loadSelectPositionDatas: datas=" + datas.size());
        if (datas != null && datas.size() == 0) {
            // 切换频道且newsList为空时，直接设置为顶部
            mNewsListView.setSelection(0);
            mLoadingView.setVisibility(View.VISIBLE);
            mNewsListView.setVisibility(View.GONE);
            clickToRefresh();
            return;
        }

        // Uses the saved exit time: when PreferenceUtils reports it has passed, the list jumps to
        // the top and refreshes with the header instead of restoring the old position.
        if (PreferenceUtils.isRefreshNewsByExitTime(mContext)) {
            mNewsListView.setSelection(0);
            clickToRefresh(true);
            return;
        }
        if (mNewsListView.getVisibility() == View.GONE) {
            mNewsListView.setVisibility(View.VISIBLE);
        }
        if (mNotNetWorkView.getVisibility() == View.VISIBLE) {
            mNotNetWorkView.setVisibility(View.GONE);
        }
        mNewsListView.setSelectionFromTop(selectPosition, top);
        // Loads more when the saved last visible position is one past the last article. For
        // example, a saved value of 20 with 20 articles triggers a fetch.
        if (lastVisiblePosition == datas.size()) {
            getHttpData();
        }
    }

    /**
     * Calls endFling on the list's own fling runnable to halt momentum scrolling. Failures are
     * ignored, so the list may keep moving.
     */
    private void stopScroll(ListView lv) {
        if (mFlingEndMethod != null) {
            try {
                mFlingEndMethod.invoke(mFlingEndField.get(lv));
            } catch (Exception ignored) {
            }
        }
    }

    public void clickToRefresh() {
        clickToRefresh(false);
    }

    /**
     * Sets isRefresh so the reply replaces the current list, and jumps to the top. The header
     * slides in only when the argument is true, and that argument also suppresses error toasts.
     */
    public void clickToRefresh(boolean isClickToRefresh) {
        Log.d(TAG, " clickToRefresh() ");
        this.isClickToRefresh = isClickToRefresh;
        if (mNewsListView != null) {
            isRefresh = true;
            mNewsListView.setSelection(0);
            if (isClickToRefresh) {
                showStartRefresh();
            }
            if (mHandler.hasMessages(BS_LISTVIEW_CLICKED)) {
                mHandler.removeMessages(BS_LISTVIEW_CLICKED);
            }
            getHttpData();
        }
    }

    /**
     * Marks the refresh as a pull so that a failure with an empty list still shows a toast.
     */
    public void setPullRefresh() {
        isPullRefresh = true;
        clickToRefresh();
    }

    public boolean isNewsShowing() {
        return getVisibility() == View.VISIBLE && mNewsListView != null && mNewsListView.getVisibility() == View.VISIBLE;
    }

    /**
     * Counts as having news whenever the error panel is gone, including while the loading view
     * shows.
     */
    public boolean hasNews() {
        return mNotNetWorkView.getVisibility() == View.GONE;
    }

    private boolean isCurrentListEmpty() {
        List<UcArticleInfo> newsList = mListMap.get(mPosition);
        return newsList == null || newsList.size() == 0 ? true : false;
    }

    /**
     * Handles a reply for the channel on screen. datas is the cached list itself, so clearing it
     * on refresh also empties the cache before the new items go in.
     */
    @Override
    public void getArticleListSuccess(List<UcArticleInfo> newsList) {
        Log.d(TAG, "getArticleListSuccess(),newsList.size = " + newsList.size() + "---isClearData = " + isClearData + "---isRefresh=" + isRefresh);
        if (isClearData) {
            mListMap.clear();
        }
        List<UcArticleInfo> datas = mListMap.get(mPosition);
        if (datas == null) {
            datas = new ArrayList<>();
        }
        if (isRefresh) {
            datas.clear();
            if (mHandler.hasMessages(BS_LISTVIEW_CLICKED)) {
                mHandler.removeMessages(BS_LISTVIEW_CLICKED);
            }
        }

        // Checked after the refresh clear, so a refresh always scrolls back to the top.
        isScrollToTop = datas.isEmpty() ? true : false;
        if (isRefresh) {
            isRefresh = false;
            if (pullDownRefreshResetHeaderCallBackListener != null) {
                pullDownRefreshResetHeaderCallBackListener.resetHeaderViewCallback();
            }
            showRefreshComplete(0);
        }
        datas.addAll(newsList);
        // Six or fewer items schedule another fetch one second later, replacing any pending one.
        // For example, a reply of 4 items into an empty list triggers a reload.
        if (datas.size() <= 6) {
            Log.d(TAG, "NewsContainerView -> initNewsData: send reload msg");
            if (mHandler.hasMessages(BS_RELOAD_NEWS)) {
                mHandler.removeMessages(BS_RELOAD_NEWS);
            }
            mHandler.sendEmptyMessageDelayed(BS_RELOAD_NEWS, 1000);
        }
        // Stores the list under mPosition, which also covers the case where a new list was created
        // above.
        loadNewsList(datas);
        mTokenRetry = 0;
        isClickToRefresh = false;
        isClearData = false;
        if (mIUpdateNewsHeightListener != null) {
            mIUpdateNewsHeightListener.updateHeight();
        }
    }

    @Override
    public void getArticleListFial(Exception e) {
        Log.e(TAG, "show load failure message: " + e.getMessage());
        isLoading = false;
        mNewsListAdapter.setIsLoading(false);
        if (mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.GONE);
        }
        boolean isNullData = "data is null".equals(e.getMessage());
        boolean isNetWorkConnected = Utils.isNetworkConnected(mContext);

        if (isRefresh) {
            isRefresh = false;
            if (pullDownRefreshResetHeaderCallBackListener != null) {
                pullDownRefreshResetHeaderCallBackListener.resetHeaderViewCallback();
            }
            // Header tips appear only for click refreshes, using the no-network text when offline
            // and the refresh error text otherwise.
            if (isClickToRefresh) {
                if (!isNetWorkConnected) {
                    showRefreshComplete(R.string.refresh_network_error_tips);
                } else {
                    showRefreshComplete(R.string.refresh_error_tips);
                }
            }
        }

        // With nothing cached the panel takes over. Its text prefers no network, then no data,
        // then the network exception text. A toast appears only for pull refreshes.
        if (isCurrentListEmpty()) {
            mNotNetWorkView.setVisibility(View.VISIBLE);
            mNewsListView.setVisibility(View.GONE);
            if (!isNetWorkConnected) {
                setNoNetWorkText();
            } else if (isNullData) {
                setNoDataExceptionText();
            } else {
                setNetWorkExceptionText();
            }

            if (isPullRefresh) {
                showErrorToast(isNullData, isNetWorkConnected);
                isPullRefresh = false;
            }
        } else {
            // With a list already showing, only the footer's loading state is ended and a toast is
            // shown, unless isClickToRefresh is set.
            if (mNewsListView.footer != null) {
                mNewsListView.loadComplete();
            }
            showErrorToast(isNullData, isNetWorkConnected);
        }

        mTokenRetry = 0;
        isClickToRefresh = false;
    }

    public void setIUpdateNewsHeightListener(IUpdateNewsHeightListener listener) {
        mIUpdateNewsHeightListener = listener;
    }

    /**
     * Callbacks to the host: updateHeight after each success, scrollViwToTop when the list reaches
     * its top, and showHomeButton as the list scrolls.
     */
    public interface IUpdateNewsHeightListener {
        public void updateHeight();

        public void scrollViwToTop();

        public void showHomeButton(boolean isShow);
    }

    /**
     * Returns null only before onFinishInflate has created the adapter.
     */
    public BSDisLikeView getDislikeView() {
        if (mNewsListAdapter != null) {
            return mNewsListAdapter.getDislikeView();
        }
        return null;
    }

    public void setRefreshNewsDataListener(INewsRefreshCallBackListener listener) {
        refreshCallBackListener = listener;
    }

    public void setPullDownRefreshResetHeaderCallBackListener(IPullDownRefreshResetHeaderCallBackListener listener) {
        pullDownRefreshResetHeaderCallBackListener = listener;
    }

    private View mNewsRefreshLayout;
    private TextView mRefreshStateTextView;
    /**
     * Heights in pixels read from dimensions. The header slides by mRefreshLayoutHeight, and the
     * tips bar offsets the list by mRefreshTipsHeight.
     */
    private int mRefreshLayoutHeight;
    private int mRefreshTipsHeight;
    private AnimatorSet mRestoreAnimatorSet;

    private void initRefreshLayout() {
        mNewsRefreshLayout = findViewById(R.id.news_refresh_layout);
        mRefreshStateTextView = findViewById(R.id.tv_status);

        mRefreshLayoutHeight = getResources().getDimensionPixelSize(R.dimen.news_refresh_layout_height);
        mRefreshTipsHeight = getResources().getDimensionPixelSize(R.dimen.news_refresh_tips_height);
    }

    /**
     * Slides the header in from one header height above, and the list down by the same amount,
     * over 200 ms. It then hides any visible tips at once.
     */
    private void showStartRefresh() {
        if (mNewsRefreshLayout.getVisibility() == View.GONE) {
            mNewsRefreshLayout.setVisibility(VISIBLE);
            mNewsRefreshLayout.setTranslationY(-mRefreshLayoutHeight);
        }

        mNewsRefreshLayout.animate().cancel();
        mNewsRefreshLayout.animate()
                .translationY(0)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .start();

        mNewsListView.animate().cancel();
        mNewsListView.animate()
                .translationY(mRefreshLayoutHeight)
                .setDuration(200)
                .start();

        showAndHideRefreshTipsView(120, 0);
    }

    /**
     * Slides the header out, hiding it at the end, and cancels the list's running animation. With
     * 0 the list returns to 0. Otherwise the list drops to the tips height and the tips show, then
     * hide after 2 s.
     */
    private void showRefreshComplete(@StringRes int refreshTipsResId) {
        if (mNewsRefreshLayout.getVisibility() == View.VISIBLE) {
            mNewsRefreshLayout.animate().cancel();
            mNewsRefreshLayout.animate()
                    .translationY(-mRefreshLayoutHeight)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mNewsRefreshLayout.setVisibility(GONE);
                        }
                    })
                    .start();
        }

        mNewsListView.animate().cancel();

        if (refreshTipsResId == 0) {
            mNewsListView.animate()
                    .translationY(0)
                    .setDuration(200)
                    .start();
        } else {
            mRefreshStateTextView.setText(refreshTipsResId);
            mNewsListView.animate()
                    .translationY(mRefreshTipsHeight)
                    .setDuration(200)
                    .start();

            showAndHideRefreshTipsView(200, 2000);
        }

    }

    /**
     * A startDelay of 0 only hides the tips, and only if they are visible. Any other delay shows
     * them over 200 ms, then hides them and moves the list back to 0 over durationTime after that
     * delay.
     */
    private void showAndHideRefreshTipsView(long durationTime, long startDelay) {
        if (mTipAnimatorSet != null && mTipAnimatorSet.isRunning()) {
            mTipAnimatorSet.cancel();
        }
        mTipAnimatorSet = new AnimatorSet();

        PropertyValuesHolder showAlpha = PropertyValuesHolder.ofFloat(ALPHA, 0, 1.0f);
        PropertyValuesHolder showTranslation = PropertyValuesHolder.ofFloat(TRANSLATION_Y, -mRefreshTipsHeight, 0);
        PropertyValuesHolder hideAlpha = PropertyValuesHolder.ofFloat(ALPHA, 1.0f, 0);
        PropertyValuesHolder hideTranslation = PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0, -mRefreshTipsHeight);

        ObjectAnimator showTipsAnimator = ObjectAnimator.ofPropertyValuesHolder(mRefreshStateTextView, showAlpha, showTranslation).
                setDuration(200);
        ObjectAnimator hideTipsAnimator = ObjectAnimator.ofPropertyValuesHolder(mRefreshStateTextView, hideAlpha, hideTranslation)
                .setDuration(durationTime);
        hideTipsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mRefreshStateTextView.setVisibility(GONE);
            }
        });

        hideTipsAnimator.setStartDelay(startDelay);

        // The animators are played without ordering, so each one starts on its own delay. For
        // example, (200, 2000) shows the tips from 0 to 200 ms, then hides them and moves the list
        // from 2000 to 2200 ms.
        if (startDelay == 0) {
            if (mRefreshStateTextView.getVisibility() != View.GONE) {
                mTipAnimatorSet.play(hideTipsAnimator);
                mTipAnimatorSet.start();
            }
        } else {
            if (mRefreshStateTextView.getVisibility() == View.GONE) {
                // Starting at alpha 0 keeps a tips bar that was gone from flashing before its
                // fade-in.
                mRefreshStateTextView.setVisibility(VISIBLE);
                mRefreshStateTextView.setAlpha(0);
            }
            mTipAnimatorSet.play(showTipsAnimator);
            mTipAnimatorSet.play(hideTipsAnimator);

            ObjectAnimator moveListView =
                    ObjectAnimator.ofFloat(mNewsListView, TRANSLATION_Y, mRefreshTipsHeight, 0);
            moveListView.setDuration(durationTime);
            moveListView.setStartDelay(startDelay);
            mTipAnimatorSet.play(moveListView);
            mTipAnimatorSet.start();
        }
    }

    private AnimatorSet mTipAnimatorSet;

    /**
     * Acts only while the list sits below its rest position. It cancels the tips set and runs list
     * and tips back to rest over 200 ms. The list animation always starts from the tips height,
     * and a restore already running is left alone.
     */
    public void restoreListViewAnimation() {
        if (mNewsListView.getTranslationY() > 0) {
            if (mRestoreAnimatorSet != null && mRestoreAnimatorSet.isRunning()) {
                return;
            }
            mRestoreAnimatorSet = new AnimatorSet();

            if (mTipAnimatorSet != null && mTipAnimatorSet.isRunning()) {
                mTipAnimatorSet.cancel();
            }
            ObjectAnimator moveListView =
                    ObjectAnimator.ofFloat(mNewsListView, TRANSLATION_Y, mRefreshTipsHeight, 0);
            moveListView.setDuration(200);

            PropertyValuesHolder hideAlpha = PropertyValuesHolder.ofFloat(ALPHA, 1.0f, 0);
            PropertyValuesHolder hideTranslation = PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0, -mRefreshTipsHeight);

            ObjectAnimator hideTipsAnimator = ObjectAnimator.ofPropertyValuesHolder(mRefreshStateTextView, hideAlpha, hideTranslation).
                    setDuration(200);

            mRestoreAnimatorSet.play(moveListView);
            mRestoreAnimatorSet.play(hideTipsAnimator);
            mRestoreAnimatorSet.start();
        }

    }
}
