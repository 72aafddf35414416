/*
 * Shows a home-screen card of game gifts fetched through the app-store SDK, and switches it
 * between loading, gift-list, no-gifts and several error layouts. refreshGameGiftsData sends the
 * request and retries some failures inside the callback. It then passes the final code and JSON to
 * a main-looper Handler, which calls loadComplete on the UI thread. loadComplete parses the JSON
 * with Gson, keeps at most two gifts whose game package is installed, and picks one show method;
 * each of these sets the visible views, click actions, card height and, in most cases,
 * mCurrentRequestCode. That field is the shared state: it decides whether the spinner appears,
 * whether a repeated unknown error only toasts, and which status is logged.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.GameGiftsAdapter;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.model.GameGiftInfo;
import com.mivarex.prescreen.util.FormatCardStatusUtils;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.TencentReportUtils;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.drwrefresh.IPullDownRefreshResetHeaderCallBackListener;
import com.google.gson.Gson;
import com.tencent.southpole.appstore.sdk.SDKCommonCallback;
import com.tencent.southpole.appstore.sdk.TXAppStoreSDK;

import java.util.ArrayList;
import java.util.List;

public class GameGiftsCardView extends BaseView {
    private static final String TAG = "GameGiftsCardView";
    /**
     * Extra attempts allowed after a SERVICE_ERROR or UNKONW_ERROR before the failure is shown;
     * with 3, one refresh can call the SDK up to four times.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Message.what that carries an SDK result from the callback to mHandler.
     */
    private static final int WHAT_LOAD_COMPLETE = 100;
    /**
     * Request code passed to TXAppStoreSDK.sdkCommonRequest for every gifts query.
     */
    private static final int REQUESAT_CODE = 10001;
    /**
     * Cap on the gifts shown; a list of exactly this size also switches the card to its taller
     * height.
     */
    private static final int LIST_MAX_COUNT = 2;
    private Context mContext;
    /**
     * Pixel sizes read once in the constructor; the card height is always the title height plus
     * either mContentHeight or mMaxContentHeight.
     */
    private int mCardTitleHeight;
    private int mContentHeight;
    private int mMaxContentHeight;

    private LinearLayout mLoadingView;
    private LinearLayout mContentView;
    private RelativeLayout mErrorMsgContent;
    private LinearLayout mNoNetworkContent;

    private TextView mTvCardTitleTogo;
    private ImageView mIvErrorIcon;
    private TextView mTvNoInternetPermission;

    private TextView mTvGoTo;
    private TextView mTvReload;
    private TextView mTvErrorMsg;

    private TextView mTvCheckNetwork;

    private RecyclerView mGameGiftsRecyclerView;
    private GameGiftsAdapter mGameGiftsAdapter;
    /**
     * Backing list for the adapter; loadSuccess replaces it with a new filtered list and passes
     * that list to the adapter.
     */
    private List<GameGiftInfo.GameGiftsBean> mGameGiftsList = new ArrayList<>();

    private IPullDownRefreshResetHeaderCallBackListener mIPullDownRefreshResetHeaderCallBackListener;
    private GameGiftsHeightChanngListner mGameGiftsHeightChanngListner;
    /**
     * Current card state: DEFAULT_REQUEST_CODE until the first handled result, then one of the
     * status codes below. Read by refreshGameGiftsData, showUnknowErrorContent and
     * getCurrentStatus.
     */
    private int mCurrentRequestCode = DEFAULT_REQUEST_CODE;
    /**
     * Retries used by the current refresh; it is a single field, so overlapping refreshes count
     * against the same limit.
     */
    private int mReTryCount = 0;

    /**
     * Deep links opened with ACTION_VIEW from the card's buttons, each handled by whatever
     * installed app resolves the sppage scheme.
     */
    public static final Uri SPPAGE_WELFARE_URI = Uri.parse("sppage://welfare?calling_source=12");
    public static final Uri SPPAGE_WELFARE_ALL_LIST_URI = Uri.parse("sppage://welfare_app_list?calling_source=11");
    public static final Uri SPPAGE_HOMEPAGE_MAIN_URI = Uri.parse("sppage://homepage?tab=main&calling_source=11");

    /**
     * DEFAULT_REQUEST_CODE means no result has been shown yet. REQUEST_SUCCUESS is set on success,
     * and getCurrentStatus turns it into the gift count. Codes -1 to -4 arrive as SDK result
     * codes; -5 to -9 name click actions, and -8 is also stored as a card state.
     */
    public static final int DEFAULT_REQUEST_CODE = -100;
    public static final int REQUEST_SUCCUESS_ONE_GIFT = 1;
    public static final int REQUEST_SUCCUESS_TWO_GIFTS = 2;
    public static final int REQUEST_SUCCUESS = 0;
    public static final int SERVICE_ERROR = -1;
    public static final int NETWORK_ERROR = -2;
    public static final int NO_INTERNET_PERMISSION = -3;
    public static final int UNKONW_ERROR = -4;
    public static final int ERROR_CODE_CHECK_NETWORK = -5;
    public static final int ERROR_CODE_RELOAD = -6;
    public static final int ERROR_CODE_NO_TENCENT_GAMES = -7;
    public static final int ERROR_CODE_TENCENT_GAME_NO_GIFTS = -8;
    public static final int ERROR_CODE_GET_MORE_GIFTS = -9;

    public static final int CODE_FORMART_CLICK_TO_GET = 10;
    /**
     * Set on every refresh; within this class it is true only for the reload button of the
     * unknown-error layout, so that a repeated failure then just toasts.
     */
    private boolean isShowToast;
    private Handler mHandler;

    public void setIPullDownRefreshResetHeaderCallBackListener(IPullDownRefreshResetHeaderCallBackListener listener) {
        this.mIPullDownRefreshResetHeaderCallBackListener = listener;
    }

    public void setGameGiftsHeightChanngListner(GameGiftsHeightChanngListner listner) {
        this.mGameGiftsHeightChanngListner = listner;
    }

    public interface GameGiftsHeightChanngListner {
        public void updateContentHeight(int height);
    }

    public GameGiftsCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        this.mContext = context;
        // Dimensions are read here rather than on each layout change, because updateContentHeight
        // reuses them on every result.
        mCardTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.card_title_height);
        mContentHeight = mContext.getResources().getDimensionPixelSize(R.dimen.game_gifts_min_content_height);
        mMaxContentHeight = mContext.getResources().getDimensionPixelSize(R.dimen.wxa_app_max_content_height);
        // Bound to the main looper, so loadComplete and every view change it makes run on the UI
        // thread, whichever thread the SDK callback uses.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_LOAD_COMPLETE:
                        int retCode = msg.arg1;
                        String result = (String) msg.obj;
                        loadComplete(retCode, result);
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the card resumes; the spinner appears only if no result has been shown
        // yet.
        refreshGameGiftsData();
    }

    @Override
    public Object queryItemData() {
        return super.queryItemData();
    }

    @Override
    public void refreshView(Object obj) {
        super.refreshView(obj);
        Log.d(TAG, "GameGiftsCardView -> refreshView: ");
        refreshGameGiftsData();
    }

    @Override
    public void updateCard(CardSource card, int position) {
        super.updateCard(card, position);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Settings.System.putInt(mContext.getContentResolver(), "gifts", -200);
        ((TextView) findViewById(R.id.card_title)).setText(R.string.game_gifts);

        mLoadingView = findViewById(R.id.load_layout);
        mContentView = findViewById(R.id.content_layout);
        mErrorMsgContent = findViewById(R.id.error_msg_parent);

        mNoNetworkContent = findViewById(R.id.no_network_parent);

        mTvNoInternetPermission = findViewById(R.id.tv_no_internet_permission);
        // Lets clickable spans in this text respond to taps.
        mTvNoInternetPermission.setMovementMethod(LinkMovementMethod.getInstance());
        mTvCardTitleTogo = findViewById(R.id.card_togo_title);
        mIvErrorIcon = findViewById(R.id.iv_eroor_icon);

        mTvGoTo = findViewById(R.id.tv_goto);
        mTvReload = findViewById(R.id.tv_reload);
        mTvErrorMsg = findViewById(R.id.tv_error_msg);

        mTvCheckNetwork = findViewById(R.id.tv_check_network);

        mGameGiftsRecyclerView = findViewById(R.id.game_gifts_recycler_view);
        // Vertical scrolling is disabled so the list never scrolls inside the card; the card's own
        // height is set by updateContentHeight instead.
        mGameGiftsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

        });
        // The adapter starts with the empty list; later data arrives through setGameGiftsBeanList.
        mGameGiftsAdapter = new GameGiftsAdapter(mContext, mGameGiftsList);
        mGameGiftsRecyclerView.setAdapter(mGameGiftsAdapter);
    }

    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }

    public void refreshGameGiftsData() {
        refreshGameGiftsData(false);
    }

    public void refreshGameGiftsData(final boolean isShowToast) {
        this.isShowToast = isShowToast;
        // Only the first load shows the spinner, so later refreshes keep the current content
        // visible until the result arrives. For the same reason, the reload click handlers call
        // showLoadingView themselves.
        if (mCurrentRequestCode == DEFAULT_REQUEST_CODE) {
            showLoadingView();
        }

        // The callback touches no views and only posts the result to mHandler, so it can run on
        // any thread.
        TXAppStoreSDK.sdkCommonRequest(mContext, new SDKCommonCallback() {
            @Override
            public void onResult(int retCode, final String result) {
                Log.d(TAG, "GameGiftsCardView -> refreshGameGiftsData onResult: retCode=" + retCode + "---response=" + result);
                // Only SERVICE_ERROR and UNKONW_ERROR are retried, up to MAX_RETRY_COUNT (3) extra
                // requests. The counter is reset only when a result is finally delivered. The
                // retry passes isShowToast on, so it is kept for the retried
                // request.
                if ((retCode == SERVICE_ERROR || retCode == UNKONW_ERROR) && mReTryCount < MAX_RETRY_COUNT) {
                    mReTryCount++;
                    refreshGameGiftsData(isShowToast);
                    return;
                } else {
                    mReTryCount = 0;
                    // Message.obtain reuses a pooled message; arg1 carries the code and obj
                    // carries the raw JSON.
                    Message msg = Message.obtain();
                    msg.what = WHAT_LOAD_COMPLETE;
                    msg.arg1 = retCode;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }
        }, REQUESAT_CODE, "");
    }

    private void loadComplete(int retCode, String result) {
        // The spinner is hidden before any layout is chosen, so the content container is visible
        // again before a show method fills it.
        hideLoadingView();
        if (retCode == 0) {
            Gson gson = new Gson();
            // Gson returns null for a null response, and that case falls through to
            // loadFail(UNKONW_ERROR).
            GameGiftInfo mGameGiftInfo = gson.fromJson(result, GameGiftInfo.class);
            // giftsStatus 0 with at least one installed game shows the list. Status 0 with none
            // installed, or status 1, shows the no-gifts layout, and any other status counts as an
            // unknown error. Example: three gifts, none of whose packages is installed, give an
            // empty formatDatas result and the no-gifts layout.
            if (mGameGiftInfo != null && mGameGiftInfo.getGiftsStatus() == 0) {
                if (mGameGiftInfo.getGameGifts() == null || formatDatas(mGameGiftInfo.getGameGifts()).size() <= 0) {
                    showTencentGameNoGiftsContent();
                } else {
                    loadSuccess(mGameGiftInfo);
                }
            } else if (mGameGiftInfo != null && mGameGiftInfo.getGiftsStatus() == 1) {
                showTencentGameNoGiftsContent();
            } else {
                loadFail(UNKONW_ERROR);
            }
        } else {
            // Non-zero SDK codes reach this point only after the retries in the callback are used
            // up or were never allowed.
            loadFail(retCode);
        }

        // Runs after success and failure alike, so the pull-to-refresh header is reset on both
        // paths.
        if (mIPullDownRefreshResetHeaderCallBackListener != null) {
            mIPullDownRefreshResetHeaderCallBackListener.resetHeaderViewCallback();
        }

        // getCurrentStatus must run after the layout is chosen: it reads the state just set and,
        // on success, rewrites it to the gift count before logging.
        JunkLogUtil.saveGmaeGiftsCardStatus(mContext,
                FormatCardStatusUtils.formatGameGiftsCardStatus(getCurrentStatus()));
    }

    public void loadSuccess(GameGiftInfo mGameGiftInfo) {
        mCurrentRequestCode = REQUEST_SUCCUESS;
        mErrorMsgContent.setVisibility(View.GONE);
        mGameGiftsRecyclerView.setVisibility(View.VISIBLE);
        mTvCardTitleTogo.setVisibility(View.VISIBLE);
        mTvCardTitleTogo.setText(R.string.game_gifts_get_more_games);
        // The title link opens the welfare page and also sends an extra report; see
        // ERROR_CODE_GET_MORE_GIFTS.
        mTvCardTitleTogo.setOnClickListener(new OnErrorMsgClickListener(ERROR_CODE_GET_MORE_GIFTS));
        // 格式化数据 最多展示两条 是否有腾讯应用
        mGameGiftsList = formatDatas(mGameGiftInfo.getGameGifts());
        mGameGiftsAdapter.setGameGiftsBeanList(mGameGiftsList);

        // Two gifts use the maximum height and one gift uses the minimum. Example: if five
        // installed games come back, formatDatas keeps two, so isMaxHeight is true.
        updateContentHeight(mGameGiftsList.size() == LIST_MAX_COUNT, false);
    }

    public void loadFail(int retCode) {
        // Only codes -1 to -4 have a layout; any other code leaves the card unchanged, including
        // mCurrentRequestCode.
        switch (retCode) {
            case UNKONW_ERROR:
            case SERVICE_ERROR:
                showUnknowErrorContent(retCode);
                break;
            case NETWORK_ERROR:
                showNetworkErrorContent();
                break;
            case NO_INTERNET_PERMISSION:
                showNoInternetPermissionContent();
                break;
        }
    }

    @Override
    public int getCardIcon() {
        return R.drawable.ic_card_icon_game_gifts;
    }

    public void updateContentHeight(boolean isMaxHeight, boolean isDelay) {
        // The cast assumes the card sits inside an AbsListView; layout params from any other
        // parent would throw ClassCastException.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
        if (isMaxHeight) {
            layoutParams.height = mMaxContentHeight + mCardTitleHeight;
        } else {
            layoutParams.height = mContentHeight + mCardTitleHeight;
        }
        setLayoutParams(layoutParams);
        // Reports the new height to the base class under the key "game_gifts"; isDelay is passed
        // through unchanged, and every call in this class passes false.
        updateItemHeight("game_gifts", layoutParams.height, isDelay);
    }

    private void showLoadingView() {
        Log.d(TAG, "GameGiftsCardView -> showLoadingView: ");
        // The loading and content containers are swapped as a pair, and only when the spinner is
        // hidden, so repeated calls change nothing.
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingView() {
        // Mirror of showLoadingView; calling it while content is already visible changes nothing.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "GameGiftsCardView -> hideLoadingView: ");
            mLoadingView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    private void showNoTencentGamesContent() {
        mCurrentRequestCode = ERROR_CODE_NO_TENCENT_GAMES;
        mErrorMsgContent.setVisibility(View.VISIBLE);
        mErrorMsgContent.setOnClickListener(null);
        mTvNoInternetPermission.setVisibility(View.GONE);
        mGameGiftsRecyclerView.setVisibility(View.GONE);
        mNoNetworkContent.setVisibility(View.GONE);
        mTvGoTo.setVisibility(View.VISIBLE);
        mTvGoTo.setText(mContext.getString(R.string.game_gifts_go_download));
        mTvGoTo.setOnClickListener(new OnErrorMsgClickListener(ERROR_CODE_NO_TENCENT_GAMES));

        mTvErrorMsg.setVisibility(View.VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.game_gifts_no_tencent_games));
    }

    private void showTencentGameNoGiftsContent() {
        mCurrentRequestCode = ERROR_CODE_TENCENT_GAME_NO_GIFTS;
        mErrorMsgContent.setVisibility(View.VISIBLE);
        mErrorMsgContent.setOnClickListener(null);
        mTvGoTo.setVisibility(View.GONE);
        mGameGiftsRecyclerView.setVisibility(View.GONE);
        mNoNetworkContent.setVisibility(View.GONE);
        mTvErrorMsg.setVisibility(View.GONE);
        mTvCardTitleTogo.setVisibility(View.VISIBLE);
        mIvErrorIcon.setVisibility(View.VISIBLE);
        mTvNoInternetPermission.setVisibility(View.VISIBLE);
        // The title link opens the full welfare list, and the permission TextView is reused to
        // hold the no-gifts message.
        mTvCardTitleTogo.setOnClickListener(new OnErrorMsgClickListener(ERROR_CODE_TENCENT_GAME_NO_GIFTS));

        mTvNoInternetPermission.setText(mContext.getString(R.string.game_gifts_no_game_gifts));
        mTvCardTitleTogo.setText(R.string.game_gifts_get_more_games);
        mIvErrorIcon.setImageResource(R.drawable.ic_game_gifts_no_permission);
        updateContentHeight(false, false);
    }

    private void showUnknowErrorContent(int reTryCode) {
        // After a user reload, a repeat unknown error only toasts and resets the height, leaving
        // the existing error layout in place. SERVICE_ERROR is stored as UNKONW_ERROR, so it also
        // takes this path.
        if (mCurrentRequestCode == UNKONW_ERROR && isShowToast) {
            Toast.makeText(mContext, R.string.game_gifts_load_exception, Toast.LENGTH_SHORT).show();
            updateContentHeight(false, false);
            return;
        }
        mCurrentRequestCode = UNKONW_ERROR;
        mErrorMsgContent.setVisibility(View.VISIBLE);
        mErrorMsgContent.setOnClickListener(null);
        mTvNoInternetPermission.setVisibility(View.GONE);
        mGameGiftsRecyclerView.setVisibility(View.GONE);
        mNoNetworkContent.setVisibility(View.GONE);

        mTvCardTitleTogo.setVisibility(View.GONE);
        mIvErrorIcon.setVisibility(View.GONE);
        mTvGoTo.setVisibility(View.VISIBLE);
        mTvGoTo.setText(mContext.getString(R.string.game_gifts_reload));
        // The reload button keeps the original code, SERVICE_ERROR or UNKONW_ERROR;
        // OnErrorMsgClickListener handles both with the same reload.
        mTvGoTo.setOnClickListener(new OnErrorMsgClickListener(reTryCode));

        mTvErrorMsg.setVisibility(View.VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.game_gifts_load_exception));
        updateContentHeight(false, false);
    }

    private void showNetworkErrorContent() {

        mCurrentRequestCode = NETWORK_ERROR;
        mErrorMsgContent.setVisibility(View.VISIBLE);
        mErrorMsgContent.setOnClickListener(null);
        mTvNoInternetPermission.setVisibility(View.GONE);
        mGameGiftsRecyclerView.setVisibility(View.GONE);

        mTvGoTo.setVisibility(View.GONE);
        mTvCardTitleTogo.setVisibility(View.GONE);
        mIvErrorIcon.setVisibility(View.GONE);

        // The check-network and reload buttons live in mNoNetworkContent, which is shown only for
        // this error.
        mNoNetworkContent.setVisibility(View.VISIBLE);
        mTvErrorMsg.setVisibility(View.VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.game_gifts_load_fail));
        mTvCheckNetwork.setOnClickListener(new OnErrorMsgClickListener(ERROR_CODE_CHECK_NETWORK));
        mTvReload.setOnClickListener(new OnErrorMsgClickListener(ERROR_CODE_RELOAD));
        updateContentHeight(false, false);
    }

    private void showNoInternetPermissionContent() {
        mCurrentRequestCode = NO_INTERNET_PERMISSION;
        // Unlike the other error layouts, this one leaves mErrorMsgContent's click listener as it
        // is.
        mErrorMsgContent.setVisibility(View.VISIBLE);
        mTvNoInternetPermission.setVisibility(View.VISIBLE);
        mTvCardTitleTogo.setVisibility(View.VISIBLE);
        mIvErrorIcon.setVisibility(View.VISIBLE);

        mTvNoInternetPermission.setText(R.string.game_gifts_no_internet_permission_msg);
        mTvCardTitleTogo.setText(R.string.game_gifts_click_to_get);
        // Uses the shared listener field rather than an OnErrorMsgClickListener; it opens the
        // welfare page.
        mTvCardTitleTogo.setOnClickListener(mClickToGetClickListener);
        mIvErrorIcon.setImageResource(R.drawable.ic_game_gifts_no_permission);

        mGameGiftsRecyclerView.setVisibility(View.GONE);
        mNoNetworkContent.setVisibility(View.GONE);

        mTvErrorMsg.setVisibility(View.GONE);

        mTvGoTo.setVisibility(View.GONE);

        updateContentHeight(false, false);
    }

    /**
     * Although it is declared below its first use, this field is set when the instance is created,
     * before any show method can run.
     */
    private View.OnClickListener mClickToGetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startTencentActivity(SPPAGE_WELFARE_URI);
            JunkLogUtil.cardClick(mContext, "game_gifts", "", "no_internet_permission");
        }
    };

    /**
     * Returns the status code used for logging. Negative values are error or no-gifts states, and
     * DEFAULT_REQUEST_CODE means nothing has been shown yet.
     */
    public int getCurrentStatus() {
        if (mCurrentRequestCode == REQUEST_SUCCUESS) {
            // This overwrites the field, not just the return value: the adapter count (1 or 2)
            // becomes REQUEST_SUCCUESS_ONE_GIFT or REQUEST_SUCCUESS_TWO_GIFTS. It runs after every
            // load through loadComplete.
            mCurrentRequestCode = mGameGiftsAdapter.getItemCount();
        }
        return mCurrentRequestCode;
    }

    /**
     * Maps one action code, fixed at construction, to what a button does and which click event is
     * logged; codes not in the switch do nothing.
     */
    class OnErrorMsgClickListener implements View.OnClickListener {
        private int code = 0;

        public OnErrorMsgClickListener(int errorCode) {
            code = errorCode;
        }

        @Override
        public void onClick(View v) {
            switch (code) {
                case ERROR_CODE_CHECK_NETWORK:
                    Log.d(TAG, "OnErrorMsgClickListener -> onClick: ERROR_CODE_CHECK_NETWORK");
                    // open network settings UI;
                    Intent intentWIFI = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // NEW_TASK is needed because mContext is not guaranteed to be an Activity.
                    intentWIFI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intentWIFI);

                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "network_error_check");
                    break;
                case ERROR_CODE_RELOAD:
                    Log.d(TAG, "OnErrorMsgClickListener -> onClick: ERROR_CODE_RELOAD");
                    // When offline, only a toast is shown and no request is sent; the click is
                    // logged either way.
                    if (!Utils.isNetworkConnected(mContext)) {
                        Toast.makeText(mContext, R.string.game_gifts_load_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        // Called here because refreshGameGiftsData shows the spinner only before
                        // the first result.
                        showLoadingView();
                        refreshGameGiftsData();
                    }
                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "network_error_relaod");
                    break;
                case ERROR_CODE_NO_TENCENT_GAMES:
                    Log.d(TAG, "OnErrorMsgClickListener -> onClick: ERROR_CODE_NO_TENCENT_GAMES");
                    // start SPPAGE_HOMEPAGE_MAIN_URI;
                    startTencentActivity(SPPAGE_HOMEPAGE_MAIN_URI);
                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "no_tencent_games");
                    break;
                case ERROR_CODE_TENCENT_GAME_NO_GIFTS:
                    Log.d(TAG, "OnErrorMsgClickListener -> onClick: ERROR_CODE_TENCENT_GAME_NO_GIFTS");
                    // start SPPAGE_WELFARE_ALL_LIST_URI;
                    startTencentActivity(SPPAGE_WELFARE_ALL_LIST_URI);
                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "no_game_gifts");
                    break;
                case ERROR_CODE_GET_MORE_GIFTS:
                    Log.d(TAG, "OnErrorMsgClickListener -> onClick: ERROR_CODE_GET_MORE_GIFTS");
                    // Same launch as startTencentActivity(SPPAGE_WELFARE_URI), plus an extra click
                    // report.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(SPPAGE_WELFARE_URI);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "go_to_welfare_center");
                    TencentReportUtils.clickWelfareMore(mContext);
                    break;
                case UNKONW_ERROR:
                case SERVICE_ERROR:
                    // Passing true means a further unknown error toasts instead of rebuilding the
                    // layout.
                    showLoadingView();
                    refreshGameGiftsData(true);
                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "unknow_fail");
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Keeps, in input order, the gifts whose game package is installed, then trims the result to
     * LIST_MAX_COUNT. Example: if five gifts have installed packages at positions 1, 3 and 4, the
     * gifts at 1 and 3 are returned. The result is a new list or a subList of one, so it never
     * aliases the input. The caller must pass a non-null list.
     */
    private List<GameGiftInfo.GameGiftsBean> formatDatas(List<GameGiftInfo.GameGiftsBean> gameGiftInfo) {
        List<GameGiftInfo.GameGiftsBean> hasTencentGames = new ArrayList<>();
        for (int i = 0; i < gameGiftInfo.size(); i++) {
            if (Utils.isPackageExisted(mContext, gameGiftInfo.get(i).getGame().getPackagename())) {
                hasTencentGames.add(gameGiftInfo.get(i));
            }
        }
        if (hasTencentGames.size() > LIST_MAX_COUNT) {
            hasTencentGames = hasTencentGames.subList(0, LIST_MAX_COUNT);
        }
        return hasTencentGames;
    }

    private void startTencentActivity(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(data);
        // CLEAR_TASK together with NEW_TASK clears the target's task first, so the linked page
        // opens as the task's only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
