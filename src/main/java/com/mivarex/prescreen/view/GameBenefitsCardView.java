/*
 * A home-screen card view that fetches a list of game benefits over the network and shows one of
 * five states: loading, the list, empty, load failure or no network. onResume and refreshView both
 * call refreshGameBenefitsData, which checks connectivity, registers a listener once with the
 * GameBenefitsManager singleton and asks it for the list; that listener's callbacks then pick the
 * state to show. mCurrentRequestCode remembers the last state shown, and each state sets the card
 * height through updateContentHeight. The arrow switches between a collapsed minimum height and a
 * height sized to the list, and its rotation (0 or 90) is what records whether the card is
 * expanded.
 */
package com.mivarex.prescreen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mivarex.prescreen.adapter.GameBenefitsAdapter;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.model.BsGameBenefitsInfo;
import com.mivarex.prescreen.net.GameBenefitsManager;
import com.mivarex.prescreen.util.FormatCardStatusUtils;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameBenefitsCardView extends BaseView {
    private static final String TAG = "GameBenefitsCardView";

    /**
     * Values stored in mCurrentRequestCode to record which state the card last showed.
     */
    public static final int REQUEST_CODE_SUCCESS = 0;
    public static final int REQUEST_CODE_NO_NETWORK = -1;
    public static final int REQUEST_CODE_EMPTY = -2;
    public static final int REQUEST_CODE_LOAD_FAIL = -3;

    /**
     * Means no result has been shown yet; only in this state does a refresh bring up the loading
     * view.
     */
    public static final int DEFAULT_REQUEST_CODE = -100;

    /**
     * Passed to OnGameBenefitsClickListener to choose which action a click runs.
     */
    public static final int ERROR_CODE_ARROW                = -13;
    public static final int ERROR_CODE_LOAD_FAIL_RELOAD     = -12;
    public static final int ERROR_CODE_NO_NETWORK_RELOAD    = -11;
    public static final int ERROR_CODE_NO_NETWORK_CHECK_NETWORK = -10;

    private GetGameBenefitsListListener mGetGameBenefitsListListener;
    private GameBenefitsAdapter mGameBenefitsAdapter;

    private Context mContext;

    private LinearLayout mLoadingView;
    private LinearLayout mContentView;
    private RecyclerView mGameBenefitsRecyclerView;

    //No Data
    private RelativeLayout mErrorMsgContent;
    private LinearLayout mNoGameBenefitsContent;

    //Std error
    private TextView mTvErrorMsg;
    private TextView mTvCheckNetwork;
    private TextView mTvReload;
    private LinearLayout mNoNetworkContent;

    private ImageView mCardArrow;

    /**
     * Read again from the arrow's rotation before each use, so the rotation, not this field, is
     * the real expanded state.
     */
    private boolean isExpand;
    /**
     * Set on every refresh; a reload click sets it true, which makes a repeated load failure show
     * a toast instead of rebuilding the error views.
     */
    private boolean isShowToast;

    private ObjectAnimator mRotationAnimator;

    private int mCurrentRequestCode = DEFAULT_REQUEST_CODE;
    private int mCardViewMinHeight;
    private int mCardViewItemHeight;
    private int mCardViewHeightByTwoItemsHeight;

    /**
     * Starts empty and is handed to the adapter at inflate time; showGameBenefitsContent replaces
     * it with the list from the callback.
     */
    private List<BsGameBenefitsInfo.DataBean> mGameBenefitsList = new ArrayList<>();

    /**
     * Heights are read as pixel sizes from dimension resources and later fed to
     * getContentHeightByListSize and updateContentHeight.
     */
    public GameBenefitsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "GameBenefitsCardView: ");
        mContext = context;
        mCardViewMinHeight = getResources().getDimensionPixelSize(R.dimen.game_benefits_view_min_heihgt);
        mCardViewItemHeight = getResources().getDimensionPixelSize(R.dimen.game_benefits_item_height);
        mCardViewHeightByTwoItemsHeight = getResources().getDimensionPixelSize(R.dimen.game_benefits_view_two_items_height);
    }

    @Override
    public Object queryItemData() {
        Log.d(TAG, "queryItemData: ");
        return super.queryItemData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Fetches again each time the card resumes.
        refreshGameBenefitsData();
    }

    @Override
    public void updateCard(CardSource cardSource, int animDirection) {
        super.updateCard(cardSource, animDirection);
    }

    @Override
    public void refreshView(Object data) {
        super.refreshView(data);
        Log.d(TAG, "GameBenefitsCardView -> refreshView: ");
        refreshGameBenefitsData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView title = findViewById(R.id.card_title);
        title.setText(R.string.game_benefits);

        mCardArrow = findViewById(R.id.card_edit_view);
        mCardArrow.setOnClickListener(new OnGameBenefitsClickListener(ERROR_CODE_ARROW));

        mLoadingView = findViewById(R.id.load_layout);
        mContentView = findViewById(R.id.content_layout);

        mNoGameBenefitsContent = findViewById(R.id.no_game_benefits_content);
        mErrorMsgContent       = findViewById(R.id.error_msg_parent);

        //Std error
        mNoNetworkContent = findViewById(R.id.no_network_parent);
        mTvReload = findViewById(R.id.tv_reload);
        mTvErrorMsg = findViewById(R.id.tv_error_msg);
        mTvCheckNetwork = findViewById(R.id.tv_check_network);

        mGameBenefitsRecyclerView = findViewById(R.id.game_benefits_recycler_view);

        // Vertical scrolling is turned off, so rows never scroll inside the card; the card height
        // is sized to fit the rows instead.
        mGameBenefitsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mGameBenefitsAdapter = new GameBenefitsAdapter(mContext, mGameBenefitsList);
        mGameBenefitsRecyclerView.setAdapter(mGameBenefitsAdapter);
    }

    /**
     * Swaps only when the loading view is hidden, so repeated calls do nothing; the loading and
     * content layouts are never visible together.
     */
    private void showLoadingView() {
        if (mLoadingView.getVisibility() == View.GONE) {
            Log.d(TAG, "GameBenefitsCardView -> showLoadingView: ");
            mLoadingView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingView() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "GameBenefitsCardView -> hideLoadingView: ");
            mLoadingView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshGameBenefitsData() {
        refreshGameBenefitsData(false);
    }

    public void refreshGameBenefitsData(boolean showToast) {
        Log.d(TAG, "refreshGameBenefitsData: ");
        isShowToast = showToast;
        // Only before the first result; later refreshes leave the current content on screen while
        // the request runs.
        if (mCurrentRequestCode == DEFAULT_REQUEST_CODE) {
            showLoadingView();
        }
        // When offline, the no-network state is shown and the card status is saved with code -2
        // without calling the manager.
        if (!Utils.isNetworkConnected(mContext)) {
            showNoNetworkContent();
            JunkLogUtil.saveGmaeGiftsCardStatus(mContext, FormatCardStatusUtils.formatGameGiftsCardStatus(-2));
            return;
        }

        // The listener is created and registered with the singleton manager only once; later
        // refreshes reuse it.
        if (mGetGameBenefitsListListener == null) {
            mGetGameBenefitsListListener = new GetGameBenefitsListListener();
            GameBenefitsManager.getInstance().setIGetGameBenefitsListListener(mGetGameBenefitsListListener);
        }

        // The result comes back through GetGameBenefitsListListener, not as a return value.
        GameBenefitsManager.getInstance().getGameBenefitsList(mContext);
    }

    private void showGameBenefitsContent(List<BsGameBenefitsInfo.DataBean> gameBenefitsList) {
        mCurrentRequestCode = REQUEST_CODE_SUCCESS;
        mGameBenefitsList   = gameBenefitsList;
        // Every error and empty view is hidden so that only the list remains.
        mErrorMsgContent.setVisibility(View.GONE);
        mNoGameBenefitsContent.setVisibility(View.GONE);
        mTvErrorMsg.setVisibility(View.GONE);
        mTvCheckNetwork.setVisibility(View.GONE);
        mTvReload.setVisibility(View.GONE);
        mNoNetworkContent.setVisibility(View.GONE);

        mGameBenefitsRecyclerView.setVisibility(View.VISIBLE);

        mGameBenefitsAdapter.updateGameBenefitsBeanList(mGameBenefitsList);

        // The arrow appears only with two or more items, and its icon is reset to the down arrow
        // while its rotation is kept.
        if (mGameBenefitsList.size() > 1) {
            mCardArrow.setVisibility(View.VISIBLE);
            mCardArrow.setImageResource(R.drawable.zs_svg_arrow_down);
        } else {
            mCardArrow.setVisibility(View.GONE);
        }

        // A card that was expanded before the refresh stays expanded and is resized for the new
        // list; for example, rotation 90 with 3 items gives the two-items height plus one item
        // height.
        isExpand = mCardArrow.getRotation() == 90;
        int cardViewHeight = mCardViewMinHeight;
        if (isExpand) {
            cardViewHeight = getContentHeightByListSize();
        }
        Log.d(TAG, "showGameBenefitsContent: height=" + cardViewHeight);

        // isNeedChange is true on the list and arrow paths and false on the empty and error paths.
        updateContentHeight(cardViewHeight, true);
    }

    private void showNoGameBenefitsContent() {
        Log.d(TAG, "showNoGameBenefitsContent: ");
        mCurrentRequestCode = REQUEST_CODE_EMPTY;
        mErrorMsgContent.setVisibility(View.VISIBLE);
        mNoGameBenefitsContent.setVisibility(View.VISIBLE);

        mCardArrow.setVisibility(View.GONE);

        mTvErrorMsg.setVisibility(View.GONE);
        mTvCheckNetwork.setVisibility(View.GONE);
        mTvReload.setVisibility(View.GONE);
        mNoNetworkContent.setVisibility(View.GONE);

        mGameBenefitsRecyclerView.setVisibility(View.GONE);

        updateContentHeight(mCardViewMinHeight, false);
    }

    private void showLoadFailContent() {
        Log.d(TAG, "showLoadFailContent: ");
        // A second failure after a reload click, while the failure views are already shown, only
        // shows a toast and resets the height.
        if(mCurrentRequestCode == REQUEST_CODE_LOAD_FAIL && isShowToast) {
            Toast.makeText(mContext, R.string.game_benefits_load_faili, Toast.LENGTH_SHORT).show();
            updateContentHeight(mCardViewMinHeight, false);
            return;
        }

        mCurrentRequestCode = REQUEST_CODE_LOAD_FAIL;
        mErrorMsgContent.setVisibility(View.VISIBLE);
        mTvErrorMsg.setVisibility(View.VISIBLE);
        mTvReload.setVisibility(View.VISIBLE);
        mNoNetworkContent.setVisibility(View.VISIBLE);

        mCardArrow.setVisibility(View.GONE);

        mTvCheckNetwork.setVisibility(View.GONE);
        mNoGameBenefitsContent.setVisibility(View.GONE);
        mGameBenefitsRecyclerView.setVisibility(View.GONE);

        // A new reload listener is attached each time this state is built.
        mTvReload.setOnClickListener(new OnGameBenefitsClickListener(ERROR_CODE_LOAD_FAIL_RELOAD));
        mTvErrorMsg.setText(R.string.game_benefits_load_faili);

        updateContentHeight(mCardViewMinHeight, false);
    }

    private void showNoNetworkContent() {
        Log.d(TAG, "showNoNetworkContent: ");
        mCurrentRequestCode = REQUEST_CODE_NO_NETWORK;
        // Needed here because the offline path returns before any callback could hide the loading
        // view.
        hideLoadingView();
        mErrorMsgContent.setVisibility(View.VISIBLE);
        mTvErrorMsg.setVisibility(View.VISIBLE);
        mTvCheckNetwork.setVisibility(View.VISIBLE);
        mTvReload.setVisibility(View.VISIBLE);
        mNoNetworkContent.setVisibility(View.VISIBLE);

        mCardArrow.setVisibility(View.GONE);

        mNoGameBenefitsContent.setVisibility(View.GONE);
        mGameBenefitsRecyclerView.setVisibility(View.GONE);

        mTvCheckNetwork.setOnClickListener(new OnGameBenefitsClickListener(ERROR_CODE_NO_NETWORK_CHECK_NETWORK));
        mTvReload.setOnClickListener(new OnGameBenefitsClickListener(ERROR_CODE_NO_NETWORK_RELOAD));
        // The no-network state reuses the error text view with a different string from the
        // load-fail state.
        mTvErrorMsg.setText(R.string.game_gifts_load_fail);

        updateContentHeight(mCardViewMinHeight, false);
    }

    /**
     * The cast requires the view's current layout params to be AbsListView.LayoutParams, so the
     * card must sit in an AbsListView parent.
     */
    private void updateContentHeight(int newHeight, boolean isNeedChange) {
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
        layoutParams.height = newHeight;
        setLayoutParams(layoutParams);

        // Passes the card key and new height on to the base class together with the isNeedChange
        // flag.
        updateItemHeight("game_benefits", newHeight, isNeedChange);
    }

    /**
     * Zero or one item gives the minimum height, two items give the two-items height, and five
     * items give the two-items height plus 3 item heights.
     */
    private int getContentHeightByListSize() {
        int cardViewHeight = mCardViewMinHeight;
        int itemSize = mGameBenefitsList.size();
        if (itemSize == 2) {
            cardViewHeight = mCardViewHeightByTwoItemsHeight;
        } else if (itemSize > 2) {
            cardViewHeight = mCardViewHeightByTwoItemsHeight + (itemSize - 2) * mCardViewItemHeight;
        }

        return cardViewHeight;
    }

    @Override
    public int getCardIcon() {
        return R.drawable.ic_card_icon_game_benefits;
    }

    /**
     * One instance per button; the error code fixed at construction chooses the branch in onClick.
     */
    private class OnGameBenefitsClickListener implements OnClickListener {

        private int errorCode;

        public OnGameBenefitsClickListener(int errorCode) {
            this.errorCode = errorCode;
        }
        @Override
        public void onClick(View v) {
            switch (errorCode) {
                case ERROR_CODE_LOAD_FAIL_RELOAD:

                    // The loading view is shown here because refreshGameBenefitsData only shows it
                    // while the code is still DEFAULT_REQUEST_CODE.
                    showLoadingView();
                    refreshGameBenefitsData(true);

                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "game_benefits_load_fail_reload");
                    break;

                case ERROR_CODE_NO_NETWORK_CHECK_NETWORK:
                    // Opens the system Wi-Fi settings; FLAG_ACTIVITY_NEW_TASK is needed when
                    // mContext is not an Activity context.
                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "network_error_check");
                    break;

                case ERROR_CODE_NO_NETWORK_RELOAD:
                    // Connectivity is checked again; while still offline, only a toast appears and
                    // the state does not change.
                    if (!Utils.isNetworkConnected(mContext)) {
                        Toast.makeText(mContext, R.string.game_gifts_load_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        showLoadingView();
                        refreshGameBenefitsData(true);
                    }
                    JunkLogUtil.cardClick(mContext, "game_gifts", "", "network_error_relaod");
                    break;

                case ERROR_CODE_ARROW:
                    // Clicks that arrive during a running rotation are dropped.
                    if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
                        break;
                    }
                    // True when the arrow sits at 90, meaning the card is expanded before this
                    // click, so the click collapses it.
                    isExpand = !(v.getRotation() != 90);
                    // No new rotation starts while one is still running. A click during a running
                    // rotation is ignored, so the height stays in step with the arrow.
                    if (mRotationAnimator == null || !mRotationAnimator.isRunning()) {
                        // Rotates from the current angle to 0 if it is above 0, otherwise to 90,
                        // over 200 ms.
                        mRotationAnimator = ObjectAnimator.ofFloat(v, View.ROTATION
                                , v.getRotation(), v.getRotation() > 0 ? 0 : 90);
                        mRotationAnimator.setDuration(200);
                        mRotationAnimator.start();
                    }

                    // The height changes at once rather than waiting for the animation: rotation 0
                    // expands to the list height, and rotation 90 collapses to the minimum.
                    int cardViewHeight = mCardViewMinHeight;
                    if (!isExpand) {
                        JunkLogUtil.cardClick(mContext, "game_gifts", "", "game_benefits_expand");
                        cardViewHeight = getContentHeightByListSize();
                    }
                    Log.d(TAG, "showGameBenefitsContent: height=" + cardViewHeight);

                    updateContentHeight(cardViewHeight, true);
                    break;
            }
        }
    }

    /**
     * Callbacks invoked by GameBenefitsManager; each one hides the loading view before choosing a
     * state.
     */
    class GetGameBenefitsListListener implements GameBenefitsManager.IGetGameBenefitsListListener {
        @Override
        public void getGameBenefitsSuccess(BsGameBenefitsInfo gameBenefitsBean) {
            hideLoadingView();
            Log.d(TAG, "getGameBenefitsSuccess: " + gameBenefitsBean.getData().size());
            // getData() must not be null; an empty list shows the empty state and saves status
            // code -8.
            if (gameBenefitsBean.getData().isEmpty()) {
                showNoGameBenefitsContent();
                JunkLogUtil.saveGmaeGiftsCardStatus(mContext, FormatCardStatusUtils.formatGameGiftsCardStatus(-8));
            } else {
                showGameBenefitsContent(gameBenefitsBean.getData());
                // The status is saved as plain text with the count, for example "3 benefits".
                JunkLogUtil.saveGmaeGiftsCardStatus(mContext, gameBenefitsBean.getData().size() + " benefits");
            }
        }

        @Override
        public void getGameBenefitsFial() {
            Log.d(TAG, "getGameBenefitsFial: ");
            hideLoadingView();
            showLoadFailContent();
            JunkLogUtil.saveGmaeGiftsCardStatus(mContext, FormatCardStatusUtils.formatGameGiftsCardStatus(-4));
        }
    }
}
