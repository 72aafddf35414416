/*
 * Hosts the whole assistant screen: a pull-to-refresh scroll area with a banner, a card list, an
 * expandable quick-start grid and a news feed, plus a loading view and a consent panel. The
 * constructor inflates the layout, reads pixel sizes, builds a PreScreenHelperListener that
 * delegates to the AssistHolderController singleton, and wires every child view. It starts on the
 * loading view until refreshViews runs. Card heights reported through updateHeight are summed in
 * itemHeightMap to size the card list. Scroll position decides whether the news navigation bar,
 * background fade and status-bar colour switch. Expansion progress from the ExpandDetectorLayout
 * base is turned into margins and heights by onLayoutExpand.
 */
package com.mivarex.prescreen.formiuihome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.AssistAdapter;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.formiuihome.util.StatusBarUtil;
import com.mivarex.prescreen.model.BsChannelListInfo;
import com.mivarex.prescreen.net.ChannelListManager;
import com.mivarex.prescreen.quickstart.QuickStartManager;
import com.mivarex.prescreen.ui.GuidingManager;
import com.mivarex.prescreen.util.Device;
import com.mivarex.prescreen.util.FormatCardStatusUtils;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.SideSlipDetector;
import com.mivarex.prescreen.util.SpannStringUtils;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.AssistListView;
import com.mivarex.prescreen.view.BSVerticalScrollView;
import com.mivarex.prescreen.view.BannerContainerView;
import com.mivarex.prescreen.view.BaseView;
import com.mivarex.prescreen.view.NavigationContainerView;
import com.mivarex.prescreen.view.NewGameExpressView;
import com.mivarex.prescreen.view.NewsContainerView;
import com.mivarex.prescreen.view.QuickStartContainerView;
import com.mivarex.prescreen.view.SearchContainerView;
import com.mivarex.prescreen.view.TabTitleNavigation;
import com.mivarex.prescreen.view.drwrefresh.IPullDownRefreshResetHeaderCallBackListener;
import com.mivarex.prescreen.view.imp.INewsRefreshCallBackListener;
import com.mivarex.prescreen.view.pulltorefresh.HeaderUIHandler;
import com.mivarex.prescreen.view.pulltorefresh.PullToRefreshLayout;
import com.mivarex.prescreen.view.shortcut.ExpandDetectorLayout;
import com.mivarex.prescreen.view.shortcut.ExpandShortCutsBottomIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AssistHolderView extends ExpandDetectorLayout
        implements TabTitleNavigation.OnCheckChangedListener, INewsRefreshCallBackListener,
        IPullDownRefreshResetHeaderCallBackListener, View.OnClickListener, BaseView.OnItemHeightChangeListner {

    private static final String TAG = "AssistHolderView";

    /**
     * Settings.Global key that the constructor resets to 0 each time this view is created.
     */
    private static final String COLOR_KEY_DARK_MOD = "com.miui.personalassistant.preferences.dark_bg_color";

    private Context mContext;
    private AssistantApplication mApp;
    private View mRootView;
    private AssistListView mAssistListView;
    private AssistAdapter mAssistAdapter = null;
    private BannerContainerView mBannerContainerView;
    private NavigationContainerView mNavigationContainerView;
    private NewsContainerView mNewsContainerView;
    private QuickStartContainerView mQuickStartContainerView;
    private SearchContainerView mSearchContainerView;
    private PreScreenHelperListener mPreScreenHelperListener;
    private PullToRefreshLayout mDwRefreshLayout;
    private TextView mPullRefreshText;

    /**
     * Set in refreshViews from the preference that decides whether news refresh is due after
     * leaving the screen; it is passed to getNewsDataFromHttp and cleared by refreshNewsCallback.
     */
    private boolean isTimerToRefresh;

    private boolean mFirstShow;
    /**
     * Whether the caller reports a dark status bar. It is combined with the night-theme check to
     * pick light or dark status-bar icons; mixed combinations leave the status bar untouched.
     */
    private boolean IsStatusBarDark;

    /**
     * True once the scroll view has reached the top of the news section. Only the scroll listener
     * changes it, and it selects the back-key behaviour and the refresh-button state.
     */
    private boolean mShowNavigationBar;

    public final int widthPx;
    public final int heightPx;
    public final int statusBarHeight;
    public final int childViewMarginTop;

    public final int bannerViewHeight;
    public final int quickStartItemHeight;
    public final int newsNavigationBarHeight;
    public final int cardTitleHeight;

    public final int cardDefaultHeight;
    public final int scrollViewMarginLeft;

    public final int radius;

    /**
     * Extra bottom height, in pixels, added to the refresh layout and the news view. It is twice
     * the card margin when there is no navigation bar, otherwise 0 (see updateHomeButtonMargin).
     */
    public int mAddPaddingBottom;

    /**
     * Current quick-start card height. getNewsViewScrollY, updateNewsHeight and the shrink height
     * use it, so it must be updated before those run.
     */
    public int quickStartViewHeight;
    public int newsViewHeight;

    private int mPrescreenCardBackgroundColor;
    private int mPrescreenBackgroundColor;
    private int mPrescreenOpaqueBackgroundColor;

    private int mHeaderHeight;
    /**
     * Height per card key, seeded by initItemHeightMap with the default height and overwritten as
     * cards report real heights. The card list height is the sum over open cards.
     */
    private Map<String, Integer> itemHeightMap = new HashMap<>();

    private BSVerticalScrollView mScrollView;
    private Button mAgree;
    private LinearLayout mProtocolPolicyView;
    private TextView mProtocolPolicyViewContent;
    private LinearLayout mLoadingView;
    private TextView mNoOpenYet;

    private GetChannelListListener mIGetChannelListListener;

    private SideSlipDetector mSideSlipDetector;

    private View mHomeButton;
    private View mRefreshButton;

    private ExpandShortCutsBottomIndicator mExpandShortCutsBottomIndicator;

    /**
     * Order matters here: the controller is created before anything else, init builds the helper
     * listener that initView hands to the children, and initView must finish before
     * initSettingsView and showLoadingView touch the views it looks up.
     */
    public AssistHolderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Log.i(TAG, "AssistHolderView init");
        this.mContext = context;
        this.mApp = AssistantApplication.getInstance(mContext);
        this.mRootView = inflate(context, R.layout.screenview_assistant, this);
        AssistHolderController.getInstance().onCreate(mContext, this);
        Resources resources = context.getResources();

        widthPx = Device.getDisplayWidth(context);
        heightPx = Device.getRealDisplayHeightWithoutNav(context);

        Log.v(TAG, "widthPx:" + widthPx + " heightPx:" + heightPx);

        statusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height);
        childViewMarginTop = resources.getDimensionPixelSize(R.dimen.card_margin_top);
        bannerViewHeight = resources.getDimensionPixelSize(R.dimen.banner_view_height);
        quickStartItemHeight = resources.getDimensionPixelSize(R.dimen.quick_start_item_height);

        newsNavigationBarHeight = resources.getDimensionPixelSize(R.dimen.bs_prescreen_tab_indicator_height);
        cardTitleHeight = resources.getDimensionPixelSize(R.dimen.card_title_height);

        cardDefaultHeight = resources.getDimensionPixelSize(R.dimen.card_default_height);
        scrollViewMarginLeft = resources.getDimensionPixelSize(R.dimen.scroll_horizontal_padding);
        radius = resources.getDimensionPixelSize(R.dimen.card_corners);

        // Starts at twice the card margin. updateHomeButtonMargin later sets it to 0 when a
        // navigation bar exists.
        mAddPaddingBottom = childViewMarginTop * 2;
        // First estimate only; updateNewsHeight recomputes it once consent, news and key height
        // are known.
        newsViewHeight = heightPx - statusBarHeight - newsNavigationBarHeight + cardTitleHeight;

        mContext = context;
        mPrescreenCardBackgroundColor = resources.getColor(R.color.card_content_bg, context.getTheme());
        mPrescreenBackgroundColor = resources.getColor(R.color.prescreen_background, context.getTheme());
        mPrescreenOpaqueBackgroundColor = resources.getColor(R.color.prescreen_opaque_background, context.getTheme());

        mHeaderHeight = resources.getDimensionPixelSize(R.dimen.refresh_header_height);

        Log.v(TAG, "statusBarHeight:" + statusBarHeight + " childViewMarginTop:" + childViewMarginTop +
                " bannerViewHeight:" + bannerViewHeight + " newsNavigationBarHeight:" + newsNavigationBarHeight +
                " cardTitleHeight:" + cardTitleHeight + " newsViewHeight:" + newsViewHeight + " ");

        mFirstShow = true;
        // The side-slip detector watches the root view. onInterceptTouchEvent asks it first
        // whether a gesture belongs to it.
        mSideSlipDetector = new SideSlipDetector(mContext, mRootView);
        init(mContext);

        //init view
        initView();
        initSettingsView();
        //重置黑暗模式背景色设置
        Settings.Global.putInt(mContext.getContentResolver(), COLOR_KEY_DARK_MOD, 0);

        // Starts on the plain background colour. The scroll listener later fades it towards the
        // opaque colour when the news bar shows.
        setBackgroundColor(mPrescreenBackgroundColor);
        showLoadingView();
    }

    /**
     * Creates the listener object that the navigation, news and search views use to read and save
     * consent, switch and search-engine state. Each method forwards to AssistHolderController.
     */
    private void init(Context context) {

        QuickStartManager.initContext(context);
        mPreScreenHelperListener = new PreScreenHelperListener() {
            @Override
            public void agreeProtocolAndPolicy(Context context) {
                AssistHolderController.getInstance().agreeProtocolAndPolicy(context);
            }

            @Override
            public boolean isAgreeProtocolAndPolicy(Context context) {
                return AssistHolderController.getInstance().isAgreeProtocolAndPolicy;
            }

            @Override
            public void saveSwitchState(Context context, String key, boolean isChecked) {
                AssistHolderController.getInstance().saveSwitchState(context, key, isChecked);
            }

            @Override
            public boolean getSwitchState(Context context, String key) {
                return AssistHolderController.getInstance().isSwitchOpen(key);
            }

            @Override
            public int getSearchEngineSelected(Context context) {
                // With no current engine this reports 0 instead of reading an id.
                if (AssistHolderController.getInstance().getCurrentEngine() == null) {
                    return 0;
                }
                return AssistHolderController.getInstance().getCurrentEngine().id;
            }

            @Override
            public void saveSearchEngineSelected(Context context, int selected) {
                AssistHolderController.getInstance().updateSearchEngine(context, selected);
            }

            @Override
            public int getVirtualKeyHeight() {
                return AssistHolderController.getInstance().getVirtualKeyHeight();
            }

            @Override
            public boolean isMIUI() {
                return true;
            }
        };
        BannerContainerView.sdkInit();
        NewGameExpressView.sdkInit();
        // Main-looper handler used only as a timer for back-key presses; its handleMessage does
        // nothing extra, so a message that fires just disappears.
        mKeyEventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Looks up the child views, connects listeners and adapters, and sets up the pull-to-refresh
     * header. It ends by seeding itemHeightMap and telling the controller initialisation is
     * finished. The listener from init must already exist when this runs.
     */
    public void initView() {
        mScrollView = findViewById(R.id.scroll_view);
        mAssistListView = findViewById(R.id.assist_listview);
        mAssistAdapter = new AssistAdapter(mContext);
        // This view receives card height changes through updateHeight and resizes the card list
        // from them.
        mAssistAdapter.setOnItemHeightChangeListner(this);
        mAssistListView.setCardViewDataAdapter(mAssistAdapter);
        mBannerContainerView = findViewById(R.id.banner_view);

        mNavigationContainerView = findViewById(R.id.navigation_container);
        mNavigationContainerView.setOnNavigationCheckChangedListener(this);
        mNavigationContainerView.setPreScreenHelperListener(mPreScreenHelperListener);
        String[] tabTitle = {getResources().getString(R.string.uc_news_titile_recommend),
                getResources().getString(R.string.uc_news_titile_game)};
        mNavigationContainerView.setTitles(tabTitle);


        mNewsContainerView = findViewById(R.id.news_view);
        mNewsContainerView.setPreScreenHelperListener(mPreScreenHelperListener);
        mNewsContainerView.setRefreshNewsDataListener(this);
        mNewsContainerView.setPullDownRefreshResetHeaderCallBackListener(this);

        String[] channelIds = {"100", "169476544"};
        // Starts the news view with two fixed channel ids. getChannelsByBsChannelListInfo later
        // replaces them with the server list.
        mNewsContainerView.setCannelIds(false, channelIds);


        mQuickStartContainerView = findViewById(R.id.quick_start_view);
        mQuickStartContainerView.bindExpandDetector(this);


        mSearchContainerView = findViewById(R.id.search_view);
        mSearchContainerView.setPreScreenHelperListener(mPreScreenHelperListener);

        mDwRefreshLayout = findViewById(R.id.dwRefreshLayout);
        // The outline is rebuilt from the view's current size, so the rounded corners of radius px
        // follow every resize, including those from onLayoutExpand.
        mDwRefreshLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        mDwRefreshLayout.setClipToOutline(true);
        HeaderUIHandler header = new HeaderUIHandler(mContext);
        mPullRefreshText = header.findViewById(R.id.header_title);
        // The size is read in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second time.
        mPullRefreshText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.card_title_text_size));
        header.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                mHeaderHeight));

        // The header height is given as the refresh distance and as the header's own layout
        // height, so a pull of that many pixels exposes the whole header.
        mDwRefreshLayout.setRefreshHeight(mHeaderHeight);
        mDwRefreshLayout.setHeaderView(header);
        mDwRefreshLayout.setOnHeaderUIListener(header);
        mDwRefreshLayout.setOnPullToRefreshListener(mOnPullToRefreshListener);

        mHomeButton = findViewById(R.id.home_button);
        mHomeButton.setOnClickListener(this);

        mRefreshButton = findViewById(R.id.refresh_button);
        mRefreshButton.setOnClickListener(this);

        mScrollView.setOnScrollChangeListener(mOnScrollChangeListener);


        mBannerContainerView.setOnBannerListener(new BannerContainerView.OnBannerListener() {
            @Override
            public void onShowingChanged(boolean isShowing) {

            }
        });

        mProtocolPolicyView = findViewById(R.id.protocol_policy_view);
        mNoOpenYet = findViewById(R.id.not_open_yet_tv);
        mNoOpenYet.setOnClickListener(this);
        mProtocolPolicyViewContent = findViewById(R.id.protocol_policy_view_content_tv);
        mProtocolPolicyViewContent.setText(SpannStringUtils.clickProtoPolicySpan(mContext, 2));
        mProtocolPolicyViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        mAgree = findViewById(R.id.bs_protocol_policy_view_agree_btn);
        mAgree.setOnClickListener(this);
        mLoadingView = findViewById(R.id.load_content);
        mExpandShortCutsBottomIndicator = findViewById(R.id.expand_shortcuts_bottom_indicator);
        mExpandShortCutsBottomIndicator.setVisibility(View.GONE);
        mExpandShortCutsBottomIndicator.bindExpandDetector(this);


        // Must run before initFinish so that any early initListViewHeight call finds the default
        // card heights.
        initItemHeightMap();

        AssistHolderController.getInstance().initFinish(mContext);
    }

    private Handler mKeyEventHandler;

    /**
     * Back key: ACTION_DOWN schedules WHAT_KEY_DOWN after the long-press timeout. If ACTION_UP
     * comes while that message is still pending, it was a short press. The news content then
     * scrolls to top when the news bar shows, otherwise an expanded quick-start grid shrinks,
     * otherwise the home screen opens. A long press lets the message fire first, so ACTION_UP does
     * nothing. The event always goes on to super as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();

        Log.d(TAG, "dispatchKeyEvent: action=" + action + "---event.getKeyCode()=" + event.getKeyCode());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (action) {
                case KeyEvent.ACTION_DOWN:

                    if (mKeyEventHandler.hasMessages(WHAT_KEY_DOWN)) {
                        mKeyEventHandler.removeMessages(WHAT_KEY_DOWN);
                    }
                    mKeyEventHandler.sendEmptyMessageDelayed(WHAT_KEY_DOWN, TAP_EVENT_DURATION);
                    break;
                case KeyEvent.ACTION_UP:
                    if (mKeyEventHandler.hasMessages(WHAT_KEY_DOWN)) {
                        mKeyEventHandler.removeMessages(WHAT_KEY_DOWN);
                        if (mShowNavigationBar) {
                            scrollToTop();
                        } else {
                            if (isExpanded()) {
                                startShrink(mMaxScrollY, ShrinkSource.BACK);
                            } else {
                                goToHome();
                            }
                        }
                    }
                    break;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts the launcher's home activity. NEW_TASK is set because mContext need not be an
     * Activity.
     */
    public void goToHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public String getChannel() {
        return mNewsContainerView.getChannel();
    }

    /**
     * Animates the next layout change with AutoTransition over 200 ms, with fades and bounds
     * changes running together. updateListViewHeight calls it just before a height change takes
     * effect.
     */
    private void startGameLayoutAnimation() {
        Transition transition = new AutoTransition().setOrdering(TransitionSet.ORDERING_TOGETHER);
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(this, transition);
    }

    /**
     * Controls the pull-to-refresh container. Sideways drags are never allowed, upward handling
     * only while news is not showing, and pulling only while the quick-start grid is collapsed.
     */
    private PullToRefreshLayout.OnPullToRefreshListener mOnPullToRefreshListener = new PullToRefreshLayout.OnPullToRefreshListener() {

        @Override
        public boolean canRightDrag() {
            return false;
        }

        @Override
        public boolean canLeftDrag() {
            return false;
        }

        @Override
        public boolean canUp() {
            //不为空并且 新闻内容未在显示
            return mNewsContainerView != null && !mNewsContainerView.isNewsShowing();
        }

        @Override
        public boolean canPull() {
            return mNewsContainerView != null && !isExpanded();
        }

        // One pull refreshes the news, sends the new-game-express refresh broadcast and resumes
        // the card list. It then marks the header complete right away rather than waiting for the
        // loads.
        @Override
        public void onRefresh() {
            JunkLogUtil.clickLog(mContext, "/home/slide/refresh");
            if (mNewsContainerView != null) {
                mNewsContainerView.setPullRefresh();
            }
            Intent refreshIntent = new Intent("jui.intent.action.ACTION_NEW_GAME_EXPRESS_REFRESH");
            refreshIntent.putExtra("new_game_express_refresh_data", true);
            mContext.sendBroadcast(refreshIntent);
            mAssistListView.onResume();
            resetHeaderViewCallback();
        }
    };

    /**
     * Shows or hides the news navigation bar as the scroll crosses the top of the news section.
     * Example: news section at 1200 px and scrollY 1199 gives 1200 <= 1200, so the bar shows. The
     * XOR makes the rest run only when that state flips, not on every scroll step. Nothing happens
     * when the Utils variant flag is set.
     */
    private OnScrollChangeListener mOnScrollChangeListener = new OnScrollChangeListener() {
        @Override
        public void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (Utils.isForTencent()) {
                return;
            }
            float newsViewScrollY = getNewsViewScrollY();
            boolean isShow = newsViewScrollY <= scrollY + 1;
            if (mShowNavigationBar ^ isShow) {
                mShowNavigationBar = isShow;

                // Status-bar icons only change when the dark-bar flag matches the night theme. The
                // two matching cases map the bar's state to opposite light/dark calls.
                if (IsStatusBarDark && AssistHolderController.getInstance().isNightTheme(mContext)) {

                    if (mShowNavigationBar) {

                        StatusBarUtil.setStatusBarLight(AssistantApplication.getInstance(mContext).getActivity().getWindow());
                    } else {

                        StatusBarUtil.setStatusBarDark(AssistantApplication.getInstance(mContext).getActivity().getWindow());
                    }
                }
                if (!IsStatusBarDark && !AssistHolderController.getInstance().isNightTheme(mContext)) {

                    if (mShowNavigationBar) {

                        StatusBarUtil.setStatusBarDark(AssistantApplication.getInstance(mContext).getActivity().getWindow());
                    } else {
                        StatusBarUtil.setStatusBarLight(AssistantApplication.getInstance(mContext).getActivity().getWindow());
                    }
                }

                // Runs a 200 ms fraction from 0 to 1. When hiding, the update listener flips it to
                // 1-to-0, so one animator fades the background and the navigation alpha both ways.
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                if (mShowNavigationBar) {
                    JunkLogUtil.clickLog(mContext, "/home/slide/" + mNewsContainerView.getChannel());
                }
                animator.setDuration(200).start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = animation.getAnimatedFraction();
                        if (!mShowNavigationBar) {
                            animatedValue = 1 - animatedValue;
                        }

                        int color = getColorWithAlpha(animatedValue, mPrescreenBackgroundColor, mPrescreenOpaqueBackgroundColor);

                        AssistHolderView.this.setBackgroundColor(color);
                        mNavigationContainerView.setNavigationAlpha(animatedValue, mShowNavigationBar);
                    }
                });
                mNewsContainerView.showNavigationBar(mShowNavigationBar);
                showRefreshButtonAnimation(mShowNavigationBar);
                mNavigationContainerView.showNavigationBar(mShowNavigationBar);
            }
        }
    };

    /**
     * Scrolls the outer scroll view to its origin. scrollToTop below scrolls only the news
     * content.
     */
    public void moveToTop() {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
    }

    private void scrollToTop() {
        mNewsContainerView.contentScrollToTop();
    }

    /**
     * Posted so the full scroll runs after pending layout. The news refresh is started only after
     * the view is at the top.
     */
    private void scrollViewToTop() {
        try {
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_UP);
                    mNewsContainerView.clickToRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sum of everything above the news view, so that scrollY can be compared with it. Example:
     * title 100, margin 20, banner 300, card list 800, quick start 400 gives 120 + 320 + 800 + 420
     * = 1660. The banner and quick-start parts count only while those containers are showing.
     */
    public int getNewsViewScrollY() {
        int childViewMarginTop = this.childViewMarginTop;
        int height = cardTitleHeight + childViewMarginTop;
        if (mBannerContainerView.showBannerContainer()) {
            height += bannerViewHeight + childViewMarginTop;
        }
        height += mAssistListView.getHeight();
        if (mQuickStartContainerView.showQuickStartContainer()) {
            height += quickStartViewHeight + childViewMarginTop;
        }
        return height;
    }

    /**
     * Keeps baseColor's RGB and replaces its alpha with alpha*255, clamped to 0..255. Example: 0.5
     * gives 127, so 0x7F000000 plus the RGB. At 0 or below it returns 0, which is fully
     * transparent. At 1 or above it returns the opaque background colour, whatever baseColor is.
     */
    public int getColorWithAlpha(float alpha, int baseColor) {
        if (alpha <= 0) {
            return 0;
        } else if (alpha >= 1) {
            return mPrescreenOpaqueBackgroundColor;
        } else {
            int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
            int rgb = 0x00ffffff & baseColor;
            return a + rgb;
        }
    }

    /**
     * Blends each ARGB channel from startColor to endColor. For example 0.25 gives a colour a
     * quarter of the way there. Values at or past the ends return the end colours unchanged.
     */
    public int getColorWithAlpha(float alpha, int startColor, int endColor) {
        if (alpha <= 0) {
            return startColor;
        } else if (alpha >= 1) {
            return endColor;
        } else {
            ArgbEvaluator evaluator = new ArgbEvaluator();
            return (int) evaluator.evaluate(alpha, startColor, endColor);
        }
    }


    private void initSettingsView() {

        mSearchContainerView.setOnMenuClickListener(new SearchContainerView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
            }

            @Override
            public void onRefreshClick() {
                // Refresh from the search bar only happens while the news view is visible and
                // consent has been given.
                if (mNewsContainerView != null && mNewsContainerView.getVisibility() == View.VISIBLE && AssistHolderController.getInstance().isAgreeProtocolAndPolicy) {
                    mNewsContainerView.clickToRefresh(true);
                }
            }
        });
    }

    /**
     * Fades the home button in or out over 200 ms. The guard continues only when the button is
     * GONE for a show or VISIBLE for a hide, so repeated calls in the same state do nothing. It is
     * made VISIBLE before the fade so the fade-out can be seen, and it is set GONE after a
     * fade-out ends.
     */
    private void showHomeButtonAnimation(final boolean isShow) {
        if (mHomeButton.getVisibility() != (isShow ? View.GONE : View.VISIBLE)) {
            return;
        }

        mHomeButton.setVisibility(View.VISIBLE);
        mHomeButton.animate().alpha(isShow ? 1 : 0).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isShow) {
                    mHomeButton.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    /**
     * Same fade rules as showHomeButtonAnimation, applied to the refresh button. The scroll
     * listener drives it through the navigation bar state.
     */
    private void showRefreshButtonAnimation(final boolean isShow) {
        if (mRefreshButton.getVisibility() != (isShow ? View.GONE : View.VISIBLE)) {
            return;
        }

        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshButton.animate().alpha(isShow ? 1 : 0).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isShow) {
                    mRefreshButton.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    /**
     * With the shortcut switch off, the container is hidden and the list is ignored. Otherwise
     * more than five shortcuts take the two-row height; for example six items give two rows and
     * five give one. The shrink height of the base layout is updated too. The layout height is set
     * only when collapsed, because onLayoutExpand controls it while expanded.
     */
    public void updateQuickStartView(ArrayList<QuickStart> quickStartList) {
        Log.v(TAG, "updateQuickStartView, size:" + quickStartList.size() + " mQuickStartSwitch:" + AssistHolderController.getInstance().isShortcutOpen());
        if (!AssistHolderController.getInstance().isShortcutOpen()) {
            mQuickStartContainerView.setVisibility(View.GONE);
            return;
        }
        mQuickStartContainerView.setVisibility(View.VISIBLE);
        int line = quickStartList.size() > 5 ? 2 : 1;
        quickStartViewHeight = line == 2 ? mContext.getResources().getDimensionPixelSize(R.dimen.quick_start_card_view_max_height) :
                mContext.getResources().getDimensionPixelSize(R.dimen.quick_start_card_view_min_height);
        mShrinkHeight = quickStartViewHeight;
        if (!isExpanded()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mQuickStartContainerView.getLayoutParams();
            params.height = quickStartViewHeight;
            mQuickStartContainerView.setLayoutParams(params);
        }
        mQuickStartContainerView.setQuickStartList(quickStartList);
    }

    /**
     * Only acts while collapsed, because onLayoutExpand sets these sizes during expansion.
     * Example: heightPx 2200, top margin 300, key height 130 and no extra padding make the refresh
     * layout 2200 - 300 - 130 + 0 = 1770 px. Before consent the key height counts as 0. The
     * function ends by recomputing the news height.
     */
    public void updateHomeButtonMargin() {
        if (!isExpanded()) {

            int virtualKeyHeight = AssistHolderController.getInstance().getVirtualKeyHeight();
            boolean isAgreeProtocolAndPolicy = mPreScreenHelperListener.isAgreeProtocolAndPolicy(mContext);

            // 未同意情况下认为没有虚拟键
            virtualKeyHeight = !isAgreeProtocolAndPolicy ? 0 : virtualKeyHeight;

            mRootView.setPadding(0, 0, 0, virtualKeyHeight);
            mAddPaddingBottom = !StatusBarUtil.hasNavBar(mContext) ? childViewMarginTop * 2 : 0;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDwRefreshLayout.getLayoutParams();
            params.height = heightPx - scrollViewMarginTop - virtualKeyHeight + mAddPaddingBottom;
            mDwRefreshLayout.setLayoutParams(params);

            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) mExpandShortCutsBottomIndicator.getLayoutParams();
            ll.bottomMargin = virtualKeyHeight;
            mExpandShortCutsBottomIndicator.setLayoutParams(ll);

            updateNewsHeight();
        }
    }

    /**
     * With consent and news, the view is one screen minus the status bar, the navigation bar and
     * the keys, plus the card title and padding. Otherwise it subtracts the quick-start height and
     * never goes below 1677 px. Example: 2200 - 80 - 120 - 400 - 130 = 1470, which is raised to
     * 1677. Nothing is laid out again when the height is unchanged.
     */
    public void updateNewsHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNewsContainerView.getLayoutParams();
        int virtualKeyHeight = AssistHolderController.getInstance().getVirtualKeyHeight();
        if (AssistHolderController.getInstance().isAgreeProtocolAndPolicy && mNewsContainerView.hasNews()) {
            newsViewHeight = heightPx - statusBarHeight - newsNavigationBarHeight + cardTitleHeight - virtualKeyHeight + mAddPaddingBottom;
        } else {
            newsViewHeight = heightPx - statusBarHeight - newsNavigationBarHeight - quickStartViewHeight - virtualKeyHeight;
            if (newsViewHeight < 1677) {
                newsViewHeight = 1677;
            }
        }
        if (params.height == newsViewHeight) {
            return;
        }
        Log.v(TAG, "updateNewsHeight, newsViewHeight:" + newsViewHeight);
        params.height = newsViewHeight;
        mNewsContainerView.setLayoutParams(params);
    }

    /**
     * Rows follow the same five-item rule as updateQuickStartView. The height is item height times
     * rows plus the card title; for example seven items give 2 * item + title.
     */
    public void updateQuickStartViewHeight(int size) {
        int line = size > 5 ? 2 : 1;
        quickStartViewHeight = quickStartItemHeight * line + cardTitleHeight;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mQuickStartContainerView.getLayoutParams();
        params.height = quickStartViewHeight;
        mQuickStartContainerView.setLayoutParams(params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Seeds each known card key with the default height. The Utils variant flag chooses which of
     * the two key sets is used.
     */
    private void initItemHeightMap() {
        if (Utils.isForTencent()) {
            itemHeightMap.put("recent_games", cardDefaultHeight);
            itemHeightMap.put("games_statistics", cardDefaultHeight);
            itemHeightMap.put("game_gifts", cardDefaultHeight);
            itemHeightMap.put("wxa_app", cardDefaultHeight);
        } else {
            itemHeightMap.put("news_game_express", cardDefaultHeight);
            itemHeightMap.put("recent_games", cardDefaultHeight);
            itemHeightMap.put("games_statistics", cardDefaultHeight);
            itemHeightMap.put("wxa_app", cardDefaultHeight);
            itemHeightMap.put("game_benefits", cardDefaultHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "AssistHolderView onAttachedToWindow");
    }

    /**
     * Clears mRootView and tears down the application and the controller's receiver. Methods that
     * pad mRootView, such as updateHomeButtonMargin and onLayoutExpand, must not be called after
     * this.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "AssistHolderView onDetachedFromWindow");
        mRootView = null;
        AssistantApplication.onDestroy();
        AssistHolderController.getInstance().unregisterReceiver();
    }


    @Override
    public void onCheckChanged(int checkPosition) {
        mNewsContainerView.setCheckPosition(checkPosition);
    }


    private static final int WHAT_KEY_DOWN = 1;

    /**
     * Press length that separates a short back tap from a long press. It follows the system
     * long-press timeout.
     */
    private static final long TAP_EVENT_DURATION = ViewConfiguration.getLongPressTimeout();

    /**
     * Registers the listener with ChannelListManager only on the first call. Each call then asks
     * for the channel list again.
     */
    public void udpateChannelList() {
        if (mIGetChannelListListener == null) {
            mIGetChannelListListener = new GetChannelListListener();
            ChannelListManager.getInstance().setIGetChannelListListener(mIGetChannelListListener);
        }
        ChannelListManager.getInstance().getChannelList(mContext);
    }

    public void setIsStatusBarDark(Boolean isStatusBarDark) {
        this.IsStatusBarDark = isStatusBarDark;
    }

    public boolean isShowNavigationBar() {
        return mShowNavigationBar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_open_yet_tv:
                goToHome();
                JunkLogUtil.clickLog(mContext, "/home/auth/no");
                break;
            case R.id.bs_protocol_policy_view_agree_btn:
                // On agreeing, the order is: ask the provider for an update check, store consent,
                // hide the panel, refresh the status bar, clear old news, size the card list from
                // the switch set, then rebuild views and maybe show the guide.
                Bundle sendBack = new Bundle();
                sendBack.putBoolean("is_check_update", true);
                PreScreenProviderUtils.call(mContext, "check_update", null, sendBack);
                mPreScreenHelperListener.agreeProtocolAndPolicy(mContext);
                hideProtocolPolicyView();
                AssistHolderController.getInstance().updateStatusBarColor(mContext);
                mNewsContainerView.clearNewsData();
                initListViewHeight(AssistHolderController.getInstance().mSwitchMap);
                refreshViews();
                isShowQuickStartGuidingLayer();
                JunkLogUtil.clickLog(mContext, "/home/auth/yes");
                break;
            case R.id.refresh_button:
                // Same rule as the search-bar refresh: visible news and consent are both required.
                if (mNewsContainerView != null && mNewsContainerView.getVisibility() == View.VISIBLE && AssistHolderController.getInstance().isAgreeProtocolAndPolicy) {
                    mNewsContainerView.clickToRefresh(true);
                }
                JunkLogUtil.clickLog(mContext, "/game_news/refresh");
                break;
            case R.id.home_button:
                scrollToTop();
                JunkLogUtil.clickLog(mContext, "/game_news/back_home");
                break;
            default:

                break;
        }
    }

    /**
     * Shows the quick-start guide only when the preference says it has not been shown yet. The
     * guide is attached to this view and the quick-start container.
     */
    public void isShowQuickStartGuidingLayer() {
        if (PreferenceUtils.isShowQuickStartGuidingLayer(mContext)) {
            GuidingManager.getInstance().init(this, mQuickStartContainerView,
                    (byte) 1, (byte) 2, System.currentTimeMillis());
            mQuickStartContainerView.triggerGuidingIfNeed();
        }
    }


    /**
     * Records a card's new height; an empty key is never added. It then adds height + margin for
     * every card whose switch is open. Example: three open cards of 300 with margin 20 give 960.
     * With no navigation bar, and with the variant flag set or game news closed, 4 * 20 is added
     * for 1040. The list is resized only if that differs from its current height.
     */
    @Override
    public void updateHeight(String key, int itemHeight, boolean isStartAnimation) {
        Log.d(TAG, "AssistHolderView -> updateHeight: key=" + key + "---itemHeight=" + itemHeight
                + "---isStartAnimation=" + isStartAnimation + "---itemHeightMap=" + itemHeightMap.size());
        if (itemHeightMap.containsKey(key)) {

            if (itemHeight != itemHeightMap.get(key)) {
                itemHeightMap.put(key, itemHeight);
            }
        } else {
            if (!TextUtils.isEmpty(key)) {

                itemHeightMap.put(key, itemHeight);
            }
        }

        int listViewHeight = 0;

        for (Map.Entry<String, Integer> entry : itemHeightMap.entrySet()) {
            String key1 = entry.getKey();
            boolean isOpen = AssistHolderController.getInstance().isSwitchOpen(FormatCardStatusUtils.formatCardKey(key1));
            if (isOpen) {
                int itemHeightTemp = entry.getValue();
                listViewHeight += itemHeightTemp + childViewMarginTop;
            }
        }

        if (Utils.isForTencent() || !AssistHolderController.getInstance().isGameNewsOpen() && !Utils.isForTencent()) {
            listViewHeight += !StatusBarUtil.hasNavBar(mContext) ? childViewMarginTop * 4 : 0;
        }

        if (listViewHeight != mAssistListView.getHeight()) {
            updateListViewHeight(listViewHeight, isStartAnimation);
        }
    }

    /**
     * Goes through the switch names, converts each to a card key and adds height + margin for keys
     * found in itemHeightMap. Unknown switches add nothing. The list is not animated and is
     * resized only when the total changes.
     */
    public void initListViewHeight(HashSet<String> allSwitch) {
        int listViewHeight = 0;

        Iterator iterator = allSwitch.iterator();
        //遍历所有开关
        while (iterator.hasNext()) {
            String key = FormatCardStatusUtils.formatSettingsCardKey((String) iterator.next());
            //在所有开关里判断卡片是否存在
            if (itemHeightMap.containsKey(key)) {
                //计算长度
                int itemHeight = itemHeightMap.get(key);
                listViewHeight += itemHeight + childViewMarginTop;
            }

        }
        if (listViewHeight != mAssistListView.getHeight()) {
            updateListViewHeight(listViewHeight, false);
        }
    }

    /**
     * Sets the list height. When asked, it starts the transition after setting the height, so the
     * next layout pass is animated.
     */
    private void updateListViewHeight(int height, boolean isStartAnimation) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAssistListView.getLayoutParams();
        params.height = height;
        mAssistListView.setLayoutParams(params);
        if (isStartAnimation) {
            startGameLayoutAnimation();
        }
    }

    /**
     * Count of retries after a failed channel request. It allows one retry and is reset after
     * success or after the retry fails.
     */
    private int getChannelListRetryCount = 0;

    /**
     * Example: the first failure raises the count to 1 and asks again; a second failure resets it
     * to 0 with no further request. Success always resets the count and stores the refresh time,
     * but applies the data only when it is not a repeat.
     */
    private class GetChannelListListener implements ChannelListManager.IGetChannelListListener {
        @Override
        public void getChannelSuccess(BsChannelListInfo bsChannelListInfo) {
            Log.d(TAG, "getChannelSuccess: isDataRepeat=" + bsChannelListInfo.isDataRepeat());
            if (!bsChannelListInfo.isDataRepeat()) {
                getChannelsByBsChannelListInfo(bsChannelListInfo, true);
            }
            getChannelListRetryCount = 0;
            PreferenceUtils.updateRefreshChannelTime(mContext);
        }

        @Override
        public void getChannelFial() {
            Log.d(TAG, "getChannelFial: ");
            if (getChannelListRetryCount < 1) {
                getChannelListRetryCount++;
                ChannelListManager.getInstance().getChannelList(mContext);
            } else {
                getChannelListRetryCount = 0;
            }
        }
    }

    /**
     * For each channel, a language and country matching the default locale picks the title and
     * stops the search. A default/default entry is used as a fallback, but a later match or
     * default entry can replace it. With neither, the name stays null. Example: a zh_CN locale
     * with entries [default, zh-cn] takes the default entry, then zh-cn overrides it. Names and
     * ids keep the same index. An empty or null list returns with nothing changed.
     */
    public void getChannelsByBsChannelListInfo(BsChannelListInfo bsChannelListInfo, boolean isState) {
        List<BsChannelListInfo.DataBean.ChannelBean> resultData = bsChannelListInfo.getData().getChannel();
        if (resultData == null || resultData.size() == 0) {
            return;
        }
        String[] channelNames = new String[resultData.size()];
        String[] channelIds = new String[resultData.size()];
        Locale locale = Locale.getDefault();
        String appLanguage = locale.getLanguage().toLowerCase();
        String appCountry = locale.getCountry().toLowerCase();
        for (int i = 0; i < resultData.size(); i++) {
            List<BsChannelListInfo.DataBean.ChannelBean.LangsBean> langsBeans = resultData.get(i).getLangs();
            for (BsChannelListInfo.DataBean.ChannelBean.LangsBean langsBean : langsBeans) {
                String Language = langsBean.getLanguage().toLowerCase();
                String Country = langsBean.getCountry().toLowerCase();
                if (appLanguage.equals(Language) && appCountry.equals(Country)) {
                    channelNames[i] = langsBean.getTitle();
                    break;
                } else if ("default".equals(Language) && "default".equals(Country)) {
                    channelNames[i] = langsBean.getTitle();
                } else {
                    continue;
                }
            }
            channelIds[i] = resultData.get(i).getChannelId();
        }

        mNavigationContainerView.setTitles(channelNames);
        mNewsContainerView.setCannelIds(isState, channelIds);
    }

    //通过隐私政策显示界面
    public void showProtocolPolicyView() {
        // Sizes are recomputed first, so the consent state (the key height counts as 0 before
        // consent) decides the layout shown under the panel.
        updateHomeButtonMargin();
        mProtocolPolicyView.setVisibility(View.VISIBLE);
        mNewsContainerView.clearNewsData();
        mHomeButton.setVisibility(View.GONE);
    }

    public void hideProtocolPolicyView() {
        mProtocolPolicyView.setVisibility(View.GONE);
    }

    /**
     * Called on resume: updates the weather, resumes the cards and lays the sizes out again.
     */
    public void onResumeRefresh() {
        mNavigationContainerView.updateWeather();
        mAssistListView.onResume();
        updateHomeButtonMargin();
    }

    /**
     * Hides loading, then updates each section from the controller's switches and consent. The
     * news height listener is replaced on each call. Both height methods run at the end, so the
     * layout includes the new news visibility.
     */
    public void refreshViews() {
        Log.d(TAG, "refreshViews: ");
        hideLoadingView("refreshViews");

        if (AssistHolderController.getInstance().isInMinusScreen()) {
            isShowQuickStartGuidingLayer();
        }
        mNewsContainerView.setVisibility(Utils.isForTencent() || !AssistHolderController.getInstance().isGameNewsOpen() ? View.GONE : View.VISIBLE);
        mPullRefreshText.setSelected(AssistHolderController.getInstance().isStatusBarDark());
        mNavigationContainerView.updateWeather();
        isTimerToRefresh = PreferenceUtils.isRefreshNewsByExitTime(mContext);
        mAssistListView.updateCardSource(true);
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

        if (mBannerContainerView != null) {
            mBannerContainerView.refreshAd(AssistHolderController.getInstance().isAgreeProtocolAndPolicy);
        }

        if (mNewsContainerView != null && !Utils.isForTencent() && AssistHolderController.getInstance().isGameNewsOpen()) {
            mNewsContainerView.getNewsDataFromHttp(isTimerToRefresh);
        }

        if (AssistHolderController.getInstance().isClearNewGameExpressData()) {
            Intent clearDataIntent = new Intent("jui.intent.action.ACTION_NEW_GAME_EXPRESS_REFRESH");
            clearDataIntent.putExtra("new_game_express_clear_data", true);
            mContext.sendBroadcast(clearDataIntent);
            AssistHolderController.getInstance().upateClearNewGameExpressDataStatus(mContext);
        }
        updateNewsHeight();
        updateHomeButtonMargin();
    }

    /**
     * Updates the cards without the flag refreshViews passes. News is shown or hidden only when
     * its visibility differs from the switch, and turning it on forces a fresh fetch.
     */
    public void updateViewSwitch() {
        mAssistListView.updateCardSource(false);
        if (!Utils.isForTencent()) {

            boolean isOpen = AssistHolderController.getInstance().isGameNewsOpen();
            boolean isNewsViewVisibility = mNewsContainerView.getVisibility() == View.VISIBLE;
            if (isNewsViewVisibility ^ isOpen) {
                if (isOpen) {
                    mNewsContainerView.setVisibility(View.VISIBLE);
                    mNewsContainerView.getNewsDataFromHttp(true);
                } else {
                    mNewsContainerView.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void refreshNewsCallback() {
        isTimerToRefresh = false;
    }

    /**
     * Ends the pull-to-refresh header animation. The news view calls it through the reset-header
     * listener, and onRefresh calls it directly.
     */
    @Override
    public void resetHeaderViewCallback() {
        Log.d(TAG, "   resetHeaderViewCallback ");
        mDwRefreshLayout.refreshComplete();
    }

    public boolean isShowLoadingView(){
        return mLoadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows only the loading view. The refresh layout and navigation are hidden, and only when
     * loading was hidden before. hideLoadingView reverses this exactly.
     */
    public void showLoadingView() {
        Log.d(TAG, "showLoadingView: ");
        if (mLoadingView.getVisibility() == View.GONE) {
            mDwRefreshLayout.setVisibility(View.GONE);
            mNavigationContainerView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView(String msg) {
        Log.d(TAG, "hideLoadingView: msg=" + msg);
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mDwRefreshLayout.setVisibility(View.VISIBLE);
            mNavigationContainerView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the rounded-outline clipping of the refresh layout on or off.
     */
    public void isShowLayoutRadius(boolean isShow) {
        mDwRefreshLayout.setClipToOutline(isShow);
    }

    /**
     * Same light/dark mapping as the scroll listener, driven by the caller's white-text flag. The
     * two mixed combinations of dark flag and night theme change nothing.
     */
    public void updateStatusBar(boolean isStatusBarTextColorWhite) {
        if (IsStatusBarDark && AssistHolderController.getInstance().isNightTheme(mContext)) {
            if (isStatusBarTextColorWhite) {
                StatusBarUtil.setStatusBarLight(AssistantApplication.getInstance(mContext).getActivity().getWindow());
            } else {
                StatusBarUtil.setStatusBarDark(AssistantApplication.getInstance(mContext).getActivity().getWindow());
            }
        }
        if (!IsStatusBarDark && !AssistHolderController.getInstance().isNightTheme(mContext)) {
            if (isStatusBarTextColorWhite) {
                StatusBarUtil.setStatusBarDark(AssistantApplication.getInstance(mContext).getActivity().getWindow());
            } else {
                StatusBarUtil.setStatusBarLight(AssistantApplication.getInstance(mContext).getActivity().getWindow());
            }
        }
    }

    /**
     * fraction goes from 0 (collapsed) to 1 (expanded), and the margins and key padding fall
     * linearly to 0. With a banner the top margin also moves up by the banner height. Example: top
     * margin 300, banner 200, margin 20 and fraction 0.5 give 150, then 150 + (110 - 220) = 40.
     * Side margins centre the target width; for example 1080 and 1000 give 40 on each side.
     */
    public void onLayoutExpand(float fraction, int targetHeight, int targetWidth) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mQuickStartContainerView.getLayoutParams();
        params.height = targetHeight;
        params.width = targetWidth;
        params.topMargin = (int) ((float) childViewMarginTop * (1f - fraction));
        mQuickStartContainerView.setLayoutParams(params);
        int virtualKeyHeight = AssistHolderController.getInstance().getVirtualKeyHeight();
        int addKeyHeight = (int) ((float) virtualKeyHeight * (1f - fraction));
        int scrollViewMarginTopTemp = (int) ((float) scrollViewMarginTop * (1f - fraction));
        if (mBannerContainerView.showBannerContainer()) {
            int addBannerHeight = (int) ((float) (bannerViewHeight + childViewMarginTop) * (1f - fraction));
            scrollViewMarginTopTemp += (addBannerHeight - (bannerViewHeight + childViewMarginTop));
            mBannerContainerView.setAlpha((1f - fraction));
        }
        int leftMargin = (widthPx - targetWidth) / 2;
        Log.d(TAG, "onLayoutExpand: widthPx=" + widthPx + "---targetWidth=" + targetWidth + "---leftMargin=" + leftMargin);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mDwRefreshLayout.getLayoutParams();
        params1.topMargin = scrollViewMarginTopTemp;
        params1.leftMargin = leftMargin;
        params1.rightMargin = leftMargin;
        params1.height = heightPx - scrollViewMarginTopTemp - addKeyHeight + mAddPaddingBottom;
        mDwRefreshLayout.setLayoutParams(params1);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mNavigationContainerView.getLayoutParams();
        if (mBannerContainerView.showBannerContainer()) {
            // Moves the navigation bar up in step with the content above it. At fraction 1 it has
            // risen by the full top margin plus the banner block.
            params2.topMargin = (int) ((float) navigationViewMarginTop - (float) (scrollViewMarginTop + bannerViewHeight + childViewMarginTop) * fraction);
        } else {
            params2.topMargin = (int) ((float) navigationViewMarginTop - (float) scrollViewMarginTop * fraction);
        }
        mNavigationContainerView.setLayoutParams(params2);
        mNavigationContainerView.setAlpha((1 - fraction));
        if (virtualKeyHeight != 0) {
            mRootView.setPadding(0, 0, 0, addKeyHeight);
        }
    }

    /**
     * Starts the expand gesture only with consent, at the top of the scroll view, with loading
     * hidden, and for a touch inside a box of plus or minus four times the indicator size around
     * the indicator's corner. Example: a 50x20 indicator at (500,1000) gives a box from (300,920)
     * to (700,1080).
     */
    @Override
    protected boolean isInterceptTouchEvent() {
        View quickStartExpandView = mQuickStartContainerView.getExpandIndicator();
        if (mAssistListView == null || quickStartExpandView == null) {
            Log.w(TAG, "isInterceptTouchEvent AssistListView is null!");
            return false;
        }
        if (!AssistHolderController.getInstance().isAgreeProtocolAndPolicy) {
            Log.w(TAG, "isInterceptTouchEvent isAgreeProtocolAndPolicy is false!");
            return false;
        }
        int indicatorWidth = quickStartExpandView.getWidth();
        int indicatorHeight = quickStartExpandView.getHeight();
        int[] location = new int[2];
        quickStartExpandView.getLocationInWindow(location);
        Rect rect = new Rect(location[0] - indicatorWidth * 4, location[1] - indicatorHeight * 4,
                location[0] + indicatorWidth * 4, location[1] + indicatorHeight * 4);
        return rect.contains((int) mCurShrinkDownX, (int) mCurShrinkDownY)
                && mScrollView.getScrollY() == 0 && mLoadingView.getVisibility() == View.GONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Outside the minus screen nothing is intercepted. While loading, the parent may intercept
        // again and the base class decides. A side slip the detector claims is taken here, and
        // later event flow is skipped.
        if (!AssistHolderController.getInstance().isInMinusScreen()) {
            PALog.i("AssistHolderView.Content", "onInterceptTouchEvent is not in miuns!");
            return false;
        }

        if (isShowLoadingView()){
            getParent().requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(event);
        }

        if (mSideSlipDetector.onInterceptTouchEvent(event)) {
            setSkipEventFlow(true);
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Fades the bottom indicator in by fraction while shown. Visibility changes only when it
     * differs, and hiding makes it GONE straight away.
     */
    @Override
    protected void onShrinkIndicatorChange(boolean show, float fraction) {

        if(mExpandShortCutsBottomIndicator == null){
            return ;
        }
        if (show) {
            if (mExpandShortCutsBottomIndicator.getVisibility() != View.VISIBLE) {
                mExpandShortCutsBottomIndicator.setVisibility(View.VISIBLE);
            }
            mExpandShortCutsBottomIndicator.setAlpha(fraction);
        } else {
            if (mExpandShortCutsBottomIndicator.getVisibility() != View.GONE) {
                mExpandShortCutsBottomIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On leaving, loading is hidden, the cards are told, and an expanded grid shrinks in 50 ms so
     * the screen comes back collapsed.
     */
    public void onLeaveMinus() {
        hideLoadingView("onLeaveMinus");
        if (mAssistListView != null) {
            mAssistListView.onLeaveMinus();
        }
        if (isExpanded()) {
            startShrinkWithDuration(mMaxScrollY, 50, ShrinkSource.HOME);
        }
    }
}
