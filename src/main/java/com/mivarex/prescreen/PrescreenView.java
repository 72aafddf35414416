/*
 * Runs a scrolling overlay page of stacked cards inside a supplied ContainerLayout: search bar,
 * banner, new-game ads, quick-start shortcuts, recent games, game statistics and a news feed. It
 * sizes each card, shows or hides cards from persisted switches, and fades the top chrome as the
 * page scrolls. The constructor reads pixel dimensions, builds a preference-backed helper and
 * wires every child view in initView, and only then creates a main-looper Handler. windowFocused
 * needs that Handler, because it debounces a delayed refresh through it and turns quick-start
 * updates into handler messages. Dismissing settings calls updateViewSwitch, which re-reads the
 * switches and changes only the cards whose state differs. Channel lists come from a cache or a
 * built-in default, then from ChannelListManager with one retry.
 */
package com.mivarex.prescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.model.BSPreScreenSettingsMode;
import com.mivarex.prescreen.model.BsChannelListInfo;
import com.mivarex.prescreen.net.ChannelListManager;
import com.mivarex.prescreen.quickstart.QuickStartManager;
import com.mivarex.prescreen.services.ViewManager;
import com.mivarex.prescreen.upgrade.OTAManager;
import com.mivarex.prescreen.upgrade.Version;
import com.mivarex.prescreen.util.AppManagerUtils;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.BSSettingsView;
import com.mivarex.prescreen.view.BSVerticalScrollView;
import com.mivarex.prescreen.view.BannerContainerView;
import com.mivarex.prescreen.view.GameStatisticsView;
import com.mivarex.prescreen.view.NewGameExpressView;
import com.mivarex.prescreen.view.NewsContainerView;
import com.mivarex.prescreen.view.OnDismissListener;
import com.mivarex.prescreen.view.QuickStartContainerView;
import com.mivarex.prescreen.view.RecentGamesView;
import com.mivarex.prescreen.view.SearchContainerView;
import com.mivarex.prescreen.view.TabTitleNavigation;
import com.mivarex.prescreen.view.WindowDialog;
import com.mivarex.prescreen.view.drwrefresh.IPullDownRefreshResetHeaderCallBackListener;
import com.mivarex.prescreen.view.imp.INewsRefreshCallBackListener;
import com.mivarex.prescreen.view.imp.IPreScreenViewRemoveListener;
import com.mivarex.prescreen.view.pulltorefresh.HeaderUIHandler;
import com.mivarex.prescreen.view.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

/**
 * Receives four kinds of callbacks: overlay removal (viewDismiss), news refresh
 * (refreshNewsCallback), pull-down header reset (resetHeaderViewCallback) and news tab changes
 * (onCheckChanged).
 */
public class PrescreenView implements IPreScreenViewRemoveListener, INewsRefreshCallBackListener, IPullDownRefreshResetHeaderCallBackListener, TabTitleNavigation.OnCheckChangedListener {

    private static final String TAG = "PrescreenView";
    /**
     * Shared duration, in milliseconds, for the home-button fade and for the layout transitions
     * started by startLayoutAnimation.
     */
    public static final long SHOW_NAVIGATION_ANIMATION_DURATION = 200L;
    /**
     * Set by viewDismiss when it hides a home button that was on screen, so that windowFocused can
     * make the button visible again on the next focus.
     */
    private boolean isShownBeforeHome;
    private View mHomeButton;
    private NewsContainerView mNewsContainerView;
    private NewGameExpressView mNewGameExpressView;
    private RecentGamesView mRecentGamesView;
    private GameStatisticsView mGameStatisticsView;
    private View mBoundView;
    private ContainerLayout mRootView;
    private BSVerticalScrollView mScrollView;
    /**
     * Scroll fading uses the RGB of the opaque color, and getColorWithAlpha returns the opaque
     * color as is once the fraction reaches 1.
     */
    private int mPrescreenBackgroundColor;
    private int mPrescreenOpaqueBackgroundColor;
    private BannerContainerView mBannerContainerView;
    private QuickStartContainerView mQuickStartContainerView;
    private SearchContainerView mSearchContainerView;
    private BSSettingsView mSettingsView;
    private BSPreScreenSettingsMode mSettingsMode;
    /**
     * 首次展示不滚动
     */
    private boolean mFirstShow = true;
    private WindowDialog mWindowDialog;

    /**
     * Message codes for mHandler: a debounced refresh after focus, and a quick-start list handed
     * over from the update listener.
     */
    private static final int WHAT_WINDOW_FOCUSED = 1;
    private static final int WHAT_REFRESH_QUICK_START = 2;
    private Handler mHandler;
    /**
     * Delay, in milliseconds, between the last windowFocused call and the refresh that
     * WHAT_WINDOW_FOCUSED triggers.
     */
    private static final long WINDOW_FOCUSED_DURATION = 500L;

    private QuickStartManager.UpdateListener mUpdateListener;
    /**
     * Last state computed by the scroll listener: true once the page has scrolled to within one
     * pixel of the news card's top. It is compared with XOR so the status bar is only updated on a
     * change, and refreshViews applies it again.
     */
    private boolean mShowNavigationBar;
    /**
     * Loaded from preferences in windowFocused, passed to every news fetch, and cleared by
     * refreshNewsCallback once the news view reports a refresh.
     */
    private boolean isTimerToRefresh;
    /**
     * Card switches mirrored from preferences: loaded in initView and re-read in updateViewSwitch
     * after the settings panel closes.
     */
    private boolean mQuickStartSwitch;
    private boolean mRecentGamesSwitch;
    private boolean mGameStatisticsSwitch;
    private boolean mGameNewsSwitch;
    private boolean mNewGameExpressSwitch;
    private ChannelListManager.IGetChannelListListener mIGetChannelListListener;
    private PullToRefreshLayout mDwRefreshLayout;
    /**
     * Pixel sizes fixed at construction: the screen size from the caller, and the rest from
     * dimension resources.
     */
    public final int widthPx;
    public final int heightPx;
    public final int statusBarHeight;
    public final int searchContainerHeight;
    public final int childViewMarginTop;
    public final int bannerViewHeight;
    public final int newGameExpressViewHeight;
    public final int quickStartItemHeight;
    public final int newsNavigationBarHeight;
    public final int cardTitleHeight;
    private int recentGamesItemHeight;
    /**
     * Counts failed channel-list requests; GetChannelListListener keeps it at 0 or 1, so a failure
     * is retried only once.
     */
    private int getChannelListRetryCount = 0;
    /**
     * Starts as the screen-based value from the constructor; updateNewsHeight recalculates it and
     * applies it to the news card.
     */
    public int newsViewHeight;
    /**
     * Written only when the quick-start switch is on, so it keeps its last value while the card is
     * hidden. getNewsViewScrollY adds it in when the card reports itself shown.
     */
    public int quickStartViewHeight;

    private int mHeaderHeight;

    /**
     * The thread from the last checkAndGainApp call; it is checked so that at most one collection
     * runs at a time.
     */
    private GainAppListThread mGainAppListThread;
    private PreScreenHelperListener mPreScreenHelperListener;

    public PrescreenView(Context context, ContainerLayout rootView, Point screenSize) {
        // Registering first lets ViewManager deliver viewDismiss to this instance.
        ViewManager.getInstance().setCallBackListener(this);
        final Resources resources = context.getResources();
        this.widthPx = screenSize.x;
        this.heightPx = screenSize.y;
        this.statusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height);
        this.searchContainerHeight = resources.getDimensionPixelSize(R.dimen.search_container_height);
        this.childViewMarginTop = resources.getDimensionPixelSize(R.dimen.card_margin_top);
        this.bannerViewHeight = resources.getDimensionPixelSize(R.dimen.banner_view_height);
        this.newGameExpressViewHeight = resources.getDimensionPixelSize(R.dimen.new_game_express_view_height);
        this.quickStartItemHeight = resources.getDimensionPixelSize(R.dimen.quick_start_item_height);
        this.newsNavigationBarHeight = resources.getDimensionPixelSize(R.dimen.bs_prescreen_tab_indicator_height);
        this.cardTitleHeight = resources.getDimensionPixelSize(R.dimen.card_title_height);
        this.recentGamesItemHeight = resources.getDimensionPixelSize(R.dimen.recent_game_item_height);
        //资讯初始高度为 屏幕高度-状态栏高度-搜索框高度+卡片标题高度
        this.newsViewHeight = heightPx - statusBarHeight - searchContainerHeight + cardTitleHeight;
        // mContext must be set here, before the theme lookups just below and before initView,
        // which reads preferences through it.
        mContext = context;
        mPrescreenBackgroundColor = resources.getColor(R.color.prescreen_background, mContext.getTheme());
        mPrescreenOpaqueBackgroundColor = resources.getColor(R.color.prescreen_opaque_background, mContext.getTheme());
        mHeaderHeight = resources.getDimensionPixelSize(R.dimen.refresh_header_height);
        // These SDK and QuickStartManager setups run before initView, whose closing refreshViews
        // call requests banner and new-game ads.
        BannerContainerView.sdkInit();
        NewGameExpressView.sdkInit();
        QuickStartManager.initContext(context);
        // Each helper method forwards to PreferenceUtils or ViewManager, and isMIUI is a constant
        // false. The search view, the news view and the settings mode all receive this one
        // instance.
        mPreScreenHelperListener = new PreScreenHelperListener() {
            @Override
            public void agreeProtocolAndPolicy(Context context) {
                PreferenceUtils.agreeProtocolAndPolicy(context);
            }

            @Override
            public boolean isAgreeProtocolAndPolicy(Context context) {
                return PreferenceUtils.isAgreeProtocolAndPolicy(context);
            }

            @Override
            public void saveSwitchState(Context context, String title, boolean state) {
                PreferenceUtils.saveSettingsContentManager(context, title, state);
            }

            @Override
            public boolean getSwitchState(Context context, String title) {
                return PreferenceUtils.getContentManagerSwitchState(context, title);
            }

            @Override
            public int getSearchEngineSelected(Context context) {
                return PreferenceUtils.getSearchEngineSelected(context);
            }

            @Override
            public void saveSearchEngineSelected(Context context, int isSelected) {
                PreferenceUtils.saveSearchEngineSelected(context, isSelected);
            }

            @Override
            public int getVirtualKeyHeight() {
                return ViewManager.getInstance().getVirtualKeyHeight();
            }

            @Override
            public boolean isMIUI() {
                return false;
            }
        };
        // initView needs mContext and the helper set above: it passes the helper to the search and
        // news views and to the settings mode, and loads the card switches.
        initView(rootView);

        // Initial sizing assumes five shortcuts, which gives one row. Because initView has already
        // loaded mQuickStartSwitch, a disabled switch simply hides the card. The news height is
        // then fitted to the current virtual-key height.
        updateQuickStartViewHeight(5);
        updateNewsHeight();
        // Bound to the main looper, so both message types touch views on the UI thread whatever
        // thread sent them.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Runs WINDOW_FOCUSED_DURATION after the most recent windowFocused, and does
                    // nothing if the overlay was closed in the meantime. The news height listener
                    // is installed again on each run and routes height, home-button and scroll
                    // requests back into this class.
                    case WHAT_WINDOW_FOCUSED:
                        if (ViewManager.getInstance().isVisible()) {
                            mNewsContainerView.setIUpdateNewsHeightListener(new NewsContainerView.IUpdateNewsHeightListener() {
                                @Override
                                public void updateHeight() {
                                    updateNewsHeight();
                                }

                                @Override
                                public void showHomeButton(boolean isShow) {
                                    showHomeButtonAnimation(isShow);
                                }

                                @Override
                                public void scrollViwToTop() {
                                    scrollViewToTop();
                                }
                            });
                            // The version check needs the user's consent; its result comes back
                            // through the CheckVersionListener that windowFocused registers.
                            if (PreferenceUtils.isAgreeProtocolAndPolicy(mContext)) {
                                OTAManager.getInstance().checkAppVersion(mContext);

                            }
                            refreshViews();
                            // Logs the entry with the number of visible shortcuts and the current
                            // news channel.
                            JunkLogUtil.homeEnter(mContext,QuickStartManager.getDefault().getShowList().size(),getChannel());

                        }
                        break;
                    // The list comes from the UpdateListener in windowFocused. The card is resized
                    // before the list is set so the row count fits: for example, 7 items give two
                    // rows and 4 items give one.
                    case WHAT_REFRESH_QUICK_START:
                        @SuppressWarnings("unchecked") List<QuickStart> quickStarts = (List<QuickStart>) msg.obj;
                        updateQuickStartViewHeight(quickStarts.size());
                        mQuickStartContainerView.setQuickStartList(quickStarts);
                        break;
                }
            }
        };
    }


    /**
     * Finds every card in rootView, wires the refresh header, listeners and settings panel, loads
     * the card switches, applies their visibility and finally calls refreshViews. It must run
     * after mContext and mPreScreenHelperListener are set.
     */
    private void initView(ContainerLayout rootView) {
        mRootView = rootView;
        mScrollView = mRootView.findViewById(R.id.scroll_view);
        mBannerContainerView = mRootView.findViewById(R.id.banner_view);
        mNewGameExpressView = mRootView.findViewById(R.id.new_game_express_view);
        mRecentGamesView = mRootView.findViewById(R.id.recent_games_view);
        mGameStatisticsView = mRootView.findViewById(R.id.game_statistics_view);
        mNewsContainerView = mRootView.findViewById(R.id.news_view);
        mQuickStartContainerView = mRootView.findViewById(R.id.quick_start_view);
        mSearchContainerView = mRootView.findViewById(R.id.search_view);
        mSearchContainerView.setPreScreenHelperListener(mPreScreenHelperListener);
        // Needs mNewsContainerView, found above, because it passes the channel ids to it.
        setChannelsDefaultData();

        mBoundView = mRootView.findViewById(R.id.bound_view);
        mDwRefreshLayout = mRootView.findViewById(R.id.dwRefreshLayout);
        final HeaderUIHandler customHeader = new HeaderUIHandler(mContext);
        TextView header_title = customHeader.findViewById(R.id.header_title);
        header_title.setTextColor(0x80ffffff);
        header_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.card_title_text_size));
        customHeader.setLayoutParams(new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // Setting the refresh height to the header's height means a full pull reveals exactly the
        // header.
        mDwRefreshLayout.setRefreshHeight(mHeaderHeight);
        mDwRefreshLayout.setHeaderView(customHeader);
        mDwRefreshLayout.setOnHeaderUIListener(customHeader);
        // Both callbacks call startLayoutAnimation before setLayoutParams so the height change
        // animates. In startAnimation, true gives one row plus title and false gives two rows:
        // with a 120 px row and a 60 px title, that is 180 or 300.
        mRecentGamesView.setRecentGamesHeightChanngListner(new RecentGamesView.RecentGamesHeightChanngListner() {
            @Override
            public void startAnimation(boolean isShowRecentGameView) {
                startLayoutAnimation();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecentGamesView.getLayoutParams();
                if (isShowRecentGameView) {
                    layoutParams.height = recentGamesItemHeight + cardTitleHeight;
                } else {
                    layoutParams.height = recentGamesItemHeight * 2 + cardTitleHeight;
                }
                mRecentGamesView.setLayoutParams(layoutParams);
            }

            @Override
            public void updateRecentGamesHeight(boolean isShow, boolean isShowShortCut) {
                // Shown with shortcuts gives two rows plus title, shown without them gives one row
                // plus title, and hidden leaves only the title height.
                startLayoutAnimation();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecentGamesView.getLayoutParams();
                if (isShow) {
                    if (isShowShortCut) {
                        layoutParams.height = recentGamesItemHeight * 2 + cardTitleHeight;
                    } else {
                        layoutParams.height = recentGamesItemHeight + cardTitleHeight;
                    }
                } else {
                    layoutParams.height = cardTitleHeight;
                }
                mRecentGamesView.setLayoutParams(layoutParams);
            }
        });
        // Horizontal drags are refused. Pulling is allowed whenever the news view exists, and
        // canUp only while the news list is not showing.
        mDwRefreshLayout.setOnPullToRefreshListener(new PullToRefreshLayout.OnPullToRefreshListener() {

            @Override
            public boolean canLeftDrag() {
                return false;
            }

            @Override
            public boolean canRightDrag() {
                return false;
            }

            @Override
            public boolean canPull() {
                return mNewsContainerView != null;
            }

            @Override
            public boolean canUp() {
                return mNewsContainerView != null && !mNewsContainerView.isNewsShowing();
            }

            @Override
            public void onRefresh() {
                // Starts a news pull refresh and refreshes the new-game ad only when that card is
                // shown. The header is closed later through resetHeaderViewCallback.
                if (canPull()) {
                    mNewsContainerView.setPullRefresh();
                    JunkLogUtil.clickLog(mContext, "/home/slide/refresh");
                    if (mNewGameExpressView != null) {
                        if (mNewGameExpressView.showNewGameExpress()) {
                            mNewGameExpressView.refreshAd(PreferenceUtils.isAgreeProtocolAndPolicy(mContext));
                        }

                    }
                }

            }
        });


        mHomeButton = mRootView.findViewById(R.id.home_button);
        // Scrolls the news content, not the outer scroll view, back to its top.
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrescreenView.this.scrollToTop();
                JunkLogUtil.clickLog(mContext, "/game_news/back_home");
            }
        });

        initSettingsView();
        // Drives the fading chrome from the outer scroll position. The first callback after
        // construction is consumed by the mFirstShow branch.
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mFirstShow) {
                    // 首次进入显示时，不进行滑动操作
                    Log.v(TAG, "onScrollChange, mFirstShow");
                    mFirstShow = false;
                    PrescreenView.this.scrollToTop();
                    return;
                }

                // maxScrollY is the scroll offset at which the news card reaches the top. For
                // example, with maxScrollY 800 and scrollY 400, fraction is 0.5, so the bound view
                // gets alpha 127 over the opaque RGB and the search bar gets alpha 0.5. The search
                // bar's second argument is true only when 800 − 400 is at most cardTitleHeight.
                final float maxScrollY = getNewsViewScrollY();
                final boolean showNavigationBar = maxScrollY <= (scrollY + 1);

                float fraction = (float) scrollY / maxScrollY;
                final int color = getColorWithAlpha(fraction, mPrescreenOpaqueBackgroundColor);
                mBoundView.setBackgroundColor(color);

                mSearchContainerView.setSearchContainerAlpha(1f - (float) scrollY / maxScrollY, (maxScrollY - scrollY) <= cardTitleHeight);
                // XOR is true only when the state flips, so the status bar update and the channel
                // log run once per crossing, not on every scroll step.
                if (mShowNavigationBar ^ showNavigationBar) {
                    mShowNavigationBar = showNavigationBar;
                    mRootView.updateStatusBar(mShowNavigationBar);

                    if (mShowNavigationBar) {
                        JunkLogUtil.clickLog(mContext, "/home/slide/" + mNewsContainerView.getChannel());
                    }
                }
            }

            // Linear interpolation per channel from the opaque color at fraction 0 to the
            // background color at fraction 1: at 0.5, each component sits halfway between the two.
            private int getAlphaColor(float fraction) {
                if (fraction <= 0) {
                    return mPrescreenOpaqueBackgroundColor;
                }
                if (fraction >= 1) {
                    return mPrescreenBackgroundColor;
                }
                final int alpha = (int) (Color.alpha(mPrescreenOpaqueBackgroundColor) - fraction * (Color.alpha(mPrescreenOpaqueBackgroundColor) - Color.alpha(mPrescreenBackgroundColor)));
                final int red = (int) (Color.red(mPrescreenOpaqueBackgroundColor) - fraction * (Color.red(mPrescreenOpaqueBackgroundColor) - Color.red(mPrescreenBackgroundColor)));
                final int green = (int) (Color.green(mPrescreenOpaqueBackgroundColor) - fraction * (Color.green(mPrescreenOpaqueBackgroundColor) - Color.green(mPrescreenBackgroundColor)));
                final int blue = (int) (Color.blue(mPrescreenOpaqueBackgroundColor) - fraction * (Color.blue(mPrescreenOpaqueBackgroundColor) - Color.blue(mPrescreenBackgroundColor)));
                return Color.argb(alpha, red, green, blue);
            }
        });

        mBannerContainerView.setOnBannerListener(new BannerContainerView.OnBannerListener() {
            @Override
            public void onShowingChanged(boolean isShowing) {
            }
        });

        // True while the settings panel is shown or whenever the search container was found.
        mRootView.setOnChildListener(new ContainerLayout.OnChildListener() {
            @Override
            public boolean isChildHandle() {
                return (mSettingsView != null && mSettingsView.isShow()) || mSearchContainerView != null;
            }
        });

        //点击后退键或者导航栏返回按键的处理
        mRootView.setOnBackPressListener(new ContainerLayout.OnBackPressListener() {
            // A back press closes the settings panel if it is open; otherwise it closes the whole
            // overlay.
            @Override
            public boolean isShowing() {
                return ViewManager.getInstance().isVisible();
            }

            @Override
            public void onBackPressed() {
                if (mSettingsView != null && mSettingsView.isShow()) {
                    mSettingsView.dismiss();
                } else {
                    ViewManager.getInstance().closeOverlay();
                }
            }

        });

        //初始化的时候获取上次存的开关状态
        mQuickStartSwitch = PreferenceUtils.getContentManagerShortCut(mContext);
        mNewGameExpressSwitch = PreferenceUtils.getContentManagerNewGameExpress(mContext);
        mRecentGamesSwitch = PreferenceUtils.getContentManagerRecentGame(mContext);
        mGameStatisticsSwitch = PreferenceUtils.getContentManagerGameStatistics(mContext);
        mGameNewsSwitch = PreferenceUtils.getContentManagerNewsGame(mContext);
        // The news view reports refreshes and header resets back to this instance and reads
        // preferences through the shared helper.
        mNewsContainerView.setRefreshNewsDataListener(this);
        mNewsContainerView.setPreScreenHelperListener(mPreScreenHelperListener);
        mNewsContainerView.setPullDownRefreshResetHeaderCallBackListener(this);
        mNewGameExpressView.setVisibility(mNewGameExpressSwitch ? View.VISIBLE : View.GONE);
        // Without consent, the new-game card is hidden and its switch is saved as off, even if it
        // was stored as on.
        if (!PreferenceUtils.isAgreeProtocolAndPolicy(mContext) && mNewGameExpressView.getVisibility() == View.VISIBLE){
            PreferenceUtils.saveSettingsContentManager(mContext,"bs_is_opened_New Game Express",false);
            mNewGameExpressView.setVisibility(View.GONE);
        }
        mRecentGamesView.setVisibility(mRecentGamesSwitch ? View.VISIBLE : View.GONE);
        mGameStatisticsView.setVisibility(mGameStatisticsSwitch ? View.VISIBLE : View.GONE);
        mRootView.setEnabled(true);
        // Runs last, because it tests the switches loaded just above.
        refreshViews();
    }

    /**
     * beginDelayedTransition animates the next layout changes under mRootView, together, over 200
     * ms. It has to be called before the layout parameters change, or the change happens at once.
     */
    private void startLayoutAnimation() {
        Transition transitionSet = new AutoTransition().setOrdering(TransitionSet.ORDERING_TOGETHER);
        transitionSet.setDuration(SHOW_NAVIGATION_ANIMATION_DURATION);
        // 开始动画
        TransitionManager.beginDelayedTransition(mRootView, transitionSet);
    }

    /**
     * Uses each card's own shown check rather than the switch fields.
     */
    public void refreshGameData() {
        if (mRecentGamesView.showRecentGameView()) {
            mRecentGamesView.refreshGameData();
        }
        if (mGameStatisticsView.showGameStatisticsView()) {
            mGameStatisticsView.refreshGameStatisticsData();
        }
    }

    /**
     * Feeds the news tabs from the cached channel list. If nothing is cached, a built-in
     * two-channel list is used and saved as the cache, so later calls read it from preferences.
     */
    private void setChannelsDefaultData() {
        String responseChannelStr = PreferenceUtils.getCacheChannelList(mContext);
        Log.d(TAG, "setChannelsDefaultData: channels =" + responseChannelStr);
        if (TextUtils.isEmpty(responseChannelStr)) {
            responseChannelStr = "{\n" +
                    "  \"Code\": 0,\n" +
                    "  \"Message\": \"成功\",\n" +
                    "  \"Data\": {\n" +
                    "    \"Channel\": [\n" +
                    "      {\n" +
                    "        \"ChannelId\": \"__all__\",\n" +
                    "        \"Langs\": [\n" +
                    "          {\n" +
                    "            \"Country\": \"default\",\n" +
                    "            \"Language\": \"default\",\n" +
                    "            \"Title\": \"推荐\"\n" +
                    "          }\n" +
                    "        ]\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"ChannelId\": \"news_game\",\n" +
                    "        \"Langs\": [\n" +
                    "          {\n" +
                    "            \"Country\": \"default\",\n" +
                    "            \"Language\": \"default\",\n" +
                    "            \"Title\": \"游戏\"\n" +
                    "          }\n" +
                    "        ]\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  }\n" +
                    "}";
            PreferenceUtils.saveChannelList(mContext, "{\n" +
                    "  \"Code\": 0,\n" +
                    "  \"Message\": \"成功\",\n" +
                    "  \"Data\": {\n" +
                    "    \"Channel\": [\n" +
                    "      {\n" +
                    "        \"ChannelId\": \"__all__\",\n" +
                    "        \"Langs\": [\n" +
                    "          {\n" +
                    "            \"Country\": \"default\",\n" +
                    "            \"Language\": \"default\",\n" +
                    "            \"Title\": \"推荐\"\n" +
                    "          }\n" +
                    "        ]\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"ChannelId\": \"news_game\",\n" +
                    "        \"Langs\": [\n" +
                    "          {\n" +
                    "            \"Country\": \"default\",\n" +
                    "            \"Language\": \"default\",\n" +
                    "            \"Title\": \"游戏\"\n" +
                    "          }\n" +
                    "        ]\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  }\n" +
                    "}");
        }
        // A null parse or an empty channel list returns early and leaves the news view's channel
        // ids untouched.
        BsChannelListInfo bsChannelListInfo = new Gson().fromJson(responseChannelStr, BsChannelListInfo.class);
        if (null == bsChannelListInfo || bsChannelListInfo.getData().getChannel().size() == 0) {
            return;
        }
        // isRefresh is false here because this is the initial load, not a network update.
        getChannelsByBsChannelListInfo(bsChannelListInfo, false);
    }

    // 0<=fraction<=1
    public int getColorWithAlpha(float fraction, int color) {
        if (fraction <= 0) {
            return 0x00000000;
        }
        if (fraction >= 1) {
            return mPrescreenOpaqueBackgroundColor;
        }
        final float tempAlpha = fraction * 255f;
        int alpha = Math.min(255, Math.max(0, (int) tempAlpha));
        return (alpha << 24) + (color & 0xFFFFFF);
    }


    private Context mContext;

    /**
     * Empty; nothing is done when the window attaches.
     */
    public void setWindowAttached() {
    }

    /**
     * 重置headerview
     */
    @Override
    public void resetHeaderViewCallback() {
        // Ends the pull-refresh animation and enables the bound view again after onRefreshClick
        // disabled it.
        Log.d(TAG, "   resetHeaderViewCallback ");
        mDwRefreshLayout.refreshComplete();
        mBoundView.setEnabled(true);
    }

    private void showHomeButtonAnimation(boolean show) {
        int visibility = mHomeButton.getVisibility();
        // Acts only when the button is in the opposite state; the end listener applies GONE
        // after a hide.
        if (visibility == (show ? View.GONE : View.VISIBLE)) {
            // Showing makes the button VISIBLE before the alpha animation so the fade-in can be
            // seen.
            if (show) mHomeButton.setVisibility(View.VISIBLE);
            mHomeButton.animate().alpha(show ? 1 : 0).setDuration(SHOW_NAVIGATION_ANIMATION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (!show) {
                                mHomeButton.setVisibility(View.GONE);
                            }
                        }
                    }).start();
        }
    }


    /**
     * Only the news content scrolls here; the outer scroll view keeps its position.
     */
    private void scrollToTop() {
        mNewsContainerView.contentScrollToTop();
    }

    /**
     * Posting delays fullScroll until after pending layout, so it scrolls against the updated
     * content height.
     */
    private void scrollViewToTop() {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Inflates the menu with no parent and hands it to both the settings mode and the settings
     * view. mSettingsMode must exist before the menu callbacks use it.
     */
    private void initSettingsView() {
        View settingMenuView = LayoutInflater.from(mContext).inflate(R.layout.bs_settings, null);
        mSettingsMode = new BSPreScreenSettingsMode(mContext, settingMenuView, mPreScreenHelperListener);
        mSettingsView = BSSettingsView.create(mContext);
        mSearchContainerView.setOnMenuClickListener(new SearchContainerView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                if (mSettingsView != null) {
                    if (!mSettingsView.isShow()) {
                        // Version text and search engine are refreshed on each opening so the
                        // panel reflects OTA results and the current choice.
                        mSettingsMode.checkAndUpdateVersionString(mContext);
                        mSettingsMode.updateSearchEngine();
                        mSettingsView.show();
                    }
                } else {
                    Log.e(TAG, "PreScreen settings menu exception null  ");
                }
            }

            @Override
            public void onRefreshClick() {
                // A manual refresh needs a visible news card and consent. The bound view stays
                // disabled until resetHeaderViewCallback.
                if (mNewsContainerView != null && mNewsContainerView.getVisibility() == View.VISIBLE) {
                    if (PreferenceUtils.isAgreeProtocolAndPolicy(mContext)) {
                        mNewsContainerView.clickToRefresh(true);
                        mBoundView.setEnabled(false);
                    }
                }
            }
        });
        mSettingsView.setMenuView(mContext, settingMenuView, mRootView);
        // The panel spans 7/9 of the screen width, in integer pixels: 1080 gives 840.
        mSettingsView.setMenuWidth(widthPx * 7 / 9);
        // Closing the panel is when changed card switches take effect, through updateViewSwitch.
        mSettingsView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                updateViewSwitch();
            }

        });
    }

    /**
     * Runs each time the overlay gains focus. It restores the home button, registers listeners
     * once, starts a quick-start refresh, schedules the debounced refresh, fixes layout for the
     * virtual keys and starts the app-list thread.
     */
    public void windowFocused() {
        if (isShownBeforeHome) {
            isShownBeforeHome = false;
            mHomeButton.setVisibility(View.VISIBLE);
        }
        // A single null check guards both registrations, so neither listener is added twice across
        // repeated focus calls.
        if (mUpdateListener == null) {
            mUpdateListener = new QuickStartManager.UpdateListener() {
                @Override
                public void onUpdate(List<QuickStart> quickStarts) {
                    Message msg = Message.obtain();
                    msg.what = WHAT_REFRESH_QUICK_START;
                    msg.obj = quickStarts;
                    // onUpdate only posts the list; resizing and binding happen in the handler on
                    // the main looper.
                    mHandler.sendMessage(msg);

                }
            };
            QuickStartManager.getDefault().addListener(mUpdateListener);
            OTAManager.getInstance().setCheckVersionListener(new OTAManager.CheckVersionListener() {
                @Override
                public void onFoundNewVersion(Version version) {
                    if (version != null) {
                        // The version text in the panel is updated only while the panel is open;
                        // the upgrade dialog shows whether or not it is.
                        if (mSettingsView.isShow()) {
                            mSettingsMode.checkAndUpdateVersionString(mContext);
                        }
                        showUpgradeDialog(version);
                    }
                }

                @Override
                public void onVersionNotFound() {
                    Toast.makeText(mContext, R.string.is_latest_version, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The resulting list comes back through mUpdateListener.
        if (mQuickStartSwitch) {
            QuickStartManager.getDefault().refresh();
        }

        isTimerToRefresh = PreferenceUtils.isRefreshNewsByExitTime(mContext);
        // Dropping any pending message restarts the 500 ms delay, so several focus calls in quick
        // succession produce one refresh.
        if (mHandler.hasMessages(WHAT_WINDOW_FOCUSED)) {
            mHandler.removeMessages(WHAT_WINDOW_FOCUSED);
        }
        mHandler.sendEmptyMessageDelayed(WHAT_WINDOW_FOCUSED, WINDOW_FOCUSED_DURATION);
        // Both calls depend on the current virtual-key height, which can differ between focus
        // events.
        updateHomeButtonMargin();
        updateNewsHeight();
        // Starts a new collection only if the previous thread has finished.
        checkAndGainApp(mContext);

    }

    /**
     * Builds the message from the version name, formatted file size and description. It shows
     * nothing if the overlay is hidden; "upgrade now" starts the download through OTAManager.
     */
    private void showUpgradeDialog(final Version version) {
        if (ViewManager.getInstance().isVisible()) {
            String content = mContext.getString(R.string.ota_dialog_message, version.versionName,
                    Utils.getSizeString(version.fileSize), version.description);
            mWindowDialog = new WindowDialog(mContext).setTitle(R.string.found_new_version).setMessage(content)
                    .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            OTAManager.getInstance().startDownload(mContext, version);
                        }
                    }).setNegativeButton(R.string.upgrade_next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            mWindowDialog.show();
        }
    }

    /**
     * Only dismisses the settings panel; the overlay itself is not closed here.
     */
    public void closeOverlay() {
        if (mSettingsView != null) {
            mSettingsView.dismiss();
        }
    }

    /**
     * 刷新广告以及应用信息
     */
    private void refreshViews() {
        // The recent-games card ranks only the apps with a desktop icon, as on the MIUI-home page.
        ConstantUtils.DESKTOP_APP_FILTER = AppManagerUtils.getDesktopPkgListByCurrentUser(mContext);
        // Ads are requested whatever the switches say, with the consent flag passed through.
        if (mBannerContainerView != null) {
            mBannerContainerView.refreshAd(PreferenceUtils.isAgreeProtocolAndPolicy(mContext));
        }
        if (mNewGameExpressView != null) {
            mNewGameExpressView.refreshAd(PreferenceUtils.isAgreeProtocolAndPolicy(mContext));
        }
        // Recent games, statistics and news load only when their switch is on; news honours the
        // time-based refresh flag.
        if (mRecentGamesSwitch && mRecentGamesView != null) {
            mRecentGamesView.refreshGameData();
        }
        if (mGameStatisticsSwitch && mGameStatisticsView != null) {
            mGameStatisticsView.refreshGameStatisticsData();
        }
        if (mGameNewsSwitch && mNewsContainerView != null) {
            mNewsContainerView.getNewsDataFromHttp(isTimerToRefresh);
        }

        // Reapplies the navigation-bar status bar state when the page was already scrolled to the
        // news card.
        if (mShowNavigationBar) {
            mRootView.updateStatusBar(true);
        }
    }

    /**
     * More than five shortcuts need two rows, five or fewer need one. For example, with a 100 px
     * row and a 40 px title, 6 items give 240 px and 3 give 140 px. A disabled switch hides the
     * card and returns before any height change.
     */
    public void updateQuickStartViewHeight(int quickStartsListSize) {
        int intrinsicHeight = 2;
        if (!mQuickStartSwitch) {
            mQuickStartContainerView.setVisibility(View.GONE);
            return;
        } else {
            if (quickStartsListSize > 5) {
                mQuickStartContainerView.setVisibility(View.VISIBLE);
                intrinsicHeight = 2;
            } else {
                mQuickStartContainerView.setVisibility(View.VISIBLE);
                intrinsicHeight = 1;
            }
        }
        quickStartViewHeight = quickStartItemHeight * intrinsicHeight + cardTitleHeight;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mQuickStartContainerView.getLayoutParams();
        layoutParams.height = quickStartViewHeight;
        mQuickStartContainerView.setLayoutParams(layoutParams);
    }

    /**
     * Lifts the settings panel and pads the bound view by the virtual-key height so neither sits
     * under the on-screen keys.
     */
    public void updateHomeButtonMargin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSettingsView.getLayoutParams();
        params.setMargins(0, 0, 0, ViewManager.getInstance().getVirtualKeyHeight());
        mSettingsView.setLayoutParams(params);
        mBoundView.setPadding(0, 0, 0, ViewManager.getInstance().getVirtualKeyHeight());
    }

    /**
     * With consent and loaded news, the card fills the screen below the status bar and search box,
     * plus one title, minus the keys. For example, 2340 − 80 − 150 + 60 − 0 gives 2170.
     */
    public void updateNewsHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mNewsContainerView.getLayoutParams();
        int navigationBarHeight = ViewManager.getInstance().getVirtualKeyHeight();
        if (PreferenceUtils.isAgreeProtocolAndPolicy(mContext) && mNewsContainerView.hasNews()) {
            newsViewHeight = heightPx - statusBarHeight - searchContainerHeight + cardTitleHeight - navigationBarHeight;
        } else {
            // Otherwise the height is a fixed 1677 minus the virtual-key height.
            newsViewHeight = 1677 - navigationBarHeight;
        }
        // When the height is unchanged, the method returns before the news visibility line below,
        // so visibility is only reapplied when the height changes.
        if (layoutParams.height == newsViewHeight) {
            return;
        }
        layoutParams.height = newsViewHeight;
        mNewsContainerView.setLayoutParams(layoutParams);
        mNewsContainerView.setVisibility(mGameNewsSwitch ? View.VISIBLE : View.GONE);
    }

    /**
     * For each card, XOR compares its switch with its current visibility and acts only on a
     * mismatch. A card that is turned on is shown and, if the overlay is visible, refreshed; a
     * card that is turned off is hidden.
     */
    public void updateViewSwitch(){
        mQuickStartSwitch = PreferenceUtils.getContentManagerShortCut(mContext);
        mNewGameExpressSwitch = PreferenceUtils.getContentManagerNewGameExpress(mContext);
        mRecentGamesSwitch = PreferenceUtils.getContentManagerRecentGame(mContext);
        mGameStatisticsSwitch = PreferenceUtils.getContentManagerGameStatistics(mContext);
        mGameNewsSwitch = PreferenceUtils.getContentManagerNewsGame(mContext);
        if (mQuickStartSwitch ^ (mQuickStartContainerView.getVisibility() == View.VISIBLE)) {
            if (mQuickStartSwitch) {
                mQuickStartContainerView.setVisibility(View.VISIBLE);
                if (ViewManager.getInstance().isVisible()) {
                    QuickStartManager.getDefault().refresh();
                }
            } else {
                mQuickStartContainerView.setVisibility(View.GONE);
            }
        }
        if (mNewGameExpressSwitch ^ (mNewGameExpressView.getVisibility() == View.VISIBLE)) {
            // The new-game card also needs consent. A switched-on card without consent ends up
            // hidden.
            if (mNewGameExpressSwitch && PreferenceUtils.isAgreeProtocolAndPolicy(mContext)) {
                mNewGameExpressView.setVisibility(View.VISIBLE);
                if (ViewManager.getInstance().isVisible()) {
                    mNewGameExpressView.refreshAd(PreferenceUtils.isAgreeProtocolAndPolicy(mContext));
                }
            } else {
                mNewGameExpressView.setVisibility(View.GONE);
            }
        }
        if (mRecentGamesSwitch ^ (mRecentGamesView.getVisibility() == View.VISIBLE)) {
            if (mRecentGamesSwitch) {
                mRecentGamesView.setVisibility(View.VISIBLE);
                if (ViewManager.getInstance().isVisible()) {
                    mRecentGamesView.refreshGameData();
                }
            } else {
                mRecentGamesView.setVisibility(View.GONE);
            }
        }
        if (mGameStatisticsSwitch ^ (mGameStatisticsView.getVisibility() == View.VISIBLE)) {
            if (mGameStatisticsSwitch) {
                mGameStatisticsView.setVisibility(View.VISIBLE);
                if (ViewManager.getInstance().isVisible()) {
                    mGameStatisticsView.refreshGameStatisticsData();
                }
            } else {
                mGameStatisticsView.setVisibility(View.GONE);
            }
        }
        if (mGameNewsSwitch ^ (mNewsContainerView.getVisibility() == View.VISIBLE)) {
            if (mGameNewsSwitch) {
                mNewsContainerView.setVisibility(View.VISIBLE);
                if (ViewManager.getInstance().isVisible()) {
                    mNewsContainerView.getNewsDataFromHttp(isTimerToRefresh);
                }
            } else {
                mNewsContainerView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Adds up the height above the news card: one title plus margin, then each card that reports
     * itself shown with its margin. For example, with a 60 px title and a 20 px margin the start
     * is 80, and a 300 px banner raises it to 400. The scroll listener uses the sum as the
     * full-fade offset.
     */
    public int getNewsViewScrollY() {
        //卡片标题高度+margin
        int newsViewScrollYFromHead = cardTitleHeight + childViewMarginTop;
        //+bannerView  高度+margin
        if (mBannerContainerView.showBannerContainer()) newsViewScrollYFromHead += bannerViewHeight + childViewMarginTop;
        //+new_game_express_view  高度+title高度+margin
        if (mNewGameExpressView.showNewGameExpress())
            newsViewScrollYFromHead += newGameExpressViewHeight + cardTitleHeight + childViewMarginTop;
        //+recentgame_view  高度+margin
        if (mRecentGamesView.showRecentGameView()) newsViewScrollYFromHead += mRecentGamesView.getHeight() + childViewMarginTop;
        //+mGameStatisticsView  高度+margin
        if (mGameStatisticsView.showGameStatisticsView())
            newsViewScrollYFromHead += mGameStatisticsView.getHeight() + childViewMarginTop;
        //+mQuickStartContainerView  高度+margin
        if (mQuickStartContainerView.showQuickStartContainer())
            newsViewScrollYFromHead += quickStartViewHeight + childViewMarginTop;
        return newsViewScrollYFromHead;
    }

    /**
     * Called when the overlay goes away: closes the dislike popup, hides the home button and
     * remembers that it was shown.
     */
    @Override
    public void viewDismiss(boolean isLongPressHome, boolean isExit) {
        if (mNewsContainerView != null && mNewsContainerView.getDislikeView() != null && mNewsContainerView.getDislikeView().isShowing()) {
            mNewsContainerView.getDislikeView().dismiss();
        }
        if (mHomeButton != null && mHomeButton.isShown()) {
            mHomeButton.setVisibility(View.GONE);
            isShownBeforeHome = true;
        }
        // The exit time is stored only on a real exit, not on a long-press-home dismissal.
        if (!isLongPressHome && isExit) {
            // 长按Home键打开时不更新退出时间
            PreferenceUtils.updateExitTime(mContext);
        }
    }

    /**
     * Clears the time-based flag so later fetches in this session do not use it.
     */
    @Override
    public void refreshNewsCallback() {
        isTimerToRefresh = false;
    }

    /**
     * Forwards the selected tab to the news view.
     */
    @Override
    public void onCheckChanged(int checkedId) {
        mNewsContainerView.setCheckPosition(checkedId);
    }

    public String getChannel() {
        return mNewsContainerView.getChannel();
    }

    /**
     * A new thread starts when none exists or the previous one has finished its run.
     */
    private void checkAndGainApp(Context context) {
        if (mGainAppListThread == null || !mGainAppListThread.isRunning()) {
            mGainAppListThread = new GainAppListThread(context);
            mGainAppListThread.start();
        }
    }

    /**
     * The listener is created and registered once; each call then starts a new request.
     */
    public void udpateChannelList() {
        if (null == mIGetChannelListListener) {
            mIGetChannelListListener = new GetChannelListListener();
            ChannelListManager.getInstance().setIGetChannelListListener(mIGetChannelListListener);
        }
        ChannelListManager.getInstance().getChannelList(mContext);
    }

    /**
     * Success applies the channels unless the data repeats, resets the retry count and records the
     * refresh time. For failures, see getChannelFial.
     */
    private class GetChannelListListener implements ChannelListManager.IGetChannelListListener {

        @Override
        public void getChannelSuccess(BsChannelListInfo bsChannelListInfo) {
            if (!bsChannelListInfo.isDataRepeat()) {
                getChannelsByBsChannelListInfo(bsChannelListInfo, true);
            }
            getChannelListRetryCount = 0;
            PreferenceUtils.updateRefreshChannelTime(mContext);
        }

        @Override
        public void getChannelFial() {
            // First failure: the count goes 0 to 1 and the request is retried. Second failure: the
            // count returns to 0 with no retry, so the next udpateChannelList starts fresh.
            if (getChannelListRetryCount < 1) {
                getChannelListRetryCount += 1;
                ChannelListManager.getInstance().getChannelList(mContext);
            } else {
                getChannelListRetryCount = 0;
            }
        }
    }

    /**
     * Collects channel ids in list order and picks a title per channel for the device locale, then
     * passes the ids to the news view.
     */
    private void getChannelsByBsChannelListInfo(BsChannelListInfo bsChannelListInfo, boolean isRefresh) {
        List<BsChannelListInfo.DataBean.ChannelBean> channels = bsChannelListInfo.getData().getChannel();
        final String[] titles = new String[channels.size()];
        final String[] channelIds = new String[channels.size()];
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase();
        String country = locale.getCountry().toLowerCase();
        for (int i = 0; i < channels.size(); i++) {
            List<BsChannelListInfo.DataBean.ChannelBean.LangsBean> channelsLangslist = channels.get(i).getLangs();
            for (BsChannelListInfo.DataBean.ChannelBean.LangsBean channelsLangBean : channelsLangslist) {
                String language1 = channelsLangBean.getLanguage().toLowerCase();
                String country1 = channelsLangBean.getCountry().toLowerCase();
                // An exact language-and-country match wins and stops the search. A default entry
                // is kept only until a later exact match overwrites it. For locale zh-CN with
                // entries [default, zh/CN], the title first comes from default and then from
                // zh/CN.
                if (language.equals(language1) && country.equals(country1)) {
                    titles[i] = channelsLangBean.getTitle();
                    break;
                } else if ("default".equals(language1) && "default".equals(country1)) {
                    titles[i] = channelsLangBean.getTitle();
                }
            }
            channelIds[i] = channels.get(i).getChannelId();
        }
        // isRefresh tells the news view whether the ids come from the network (true) or from cache
        // or the default list (false).
        mNewsContainerView.setCannelIds(isRefresh, channelIds);
    }

    /**
     * Builds a bracketed, comma-separated list of quoted package names for launchable apps of the
     * current user. It skips packages in APP_FILTER and system apps, and stores the list in
     * Utils.RECENT_APPS.
     */
    public static class GainAppListThread extends Thread {
        private Context context;
        /**
         * volatile so the main thread's isRunning check sees the value written at the end of run.
         */
        private volatile boolean stop;

        public GainAppListThread(Context context) {
            this.context = context;
        }

        /**
         * True until run finishes, and also before start. checkAndGainApp starts a thread right
         * after creating it.
         */
        public boolean isRunning() {
            return !stop;
        }

        @Override
        public void run() {
            super.run();
            LauncherApps launcher = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            final StringBuilder builder = new StringBuilder();
            if (launcher != null) {
                // A null package queries launchable activities across all packages for this user.
                final List<LauncherActivityInfo> infoList = launcher.getActivityList(null, android.os.Process.myUserHandle());
                builder.append("[");
                for (LauncherActivityInfo info : infoList) {
                    final ComponentName componentName = info.getComponentName();
                    final String packageName = componentName.getPackageName();
                    if (ConstantUtils.APP_FILTER.contains(packageName)){
                        continue;
                    }

                    ApplicationInfo applicationInfo = info.getApplicationInfo();
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
                        continue;
                    }

                    builder.append("'");
                    builder.append(packageName);
                    builder.append("',");
                }
                // With packages a and b, the builder holds "['a','b'," and dropping the last comma
                // gives "['a','b']". If no app passes the filters, the builder is just "[", and
                // the stored string stays unchanged.
                if (builder.length() > 1) {
                    Utils.RECENT_APPS = builder.deleteCharAt(builder.length() - 1).append("]").toString();
                    Log.v(TAG, "recent_apps: " + Utils.RECENT_APPS);
                }
            }
            // Set even when the LauncherApps service is unavailable, so a new thread can start
            // next time.
            stop = true;
        }
    }
}
