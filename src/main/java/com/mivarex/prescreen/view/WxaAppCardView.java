/*
 * Shows a card listing recently used and collected wxa entries fetched from a content provider, or
 * one of several error panels with an action button. Loads run through GetWxaAppListTask: its
 * constructor resets both lists, doInBackground checks that the package is installed and the
 * network is up before calling the provider method get_wxa_list_info, and onPostExecute switches
 * on the returned code to pick one content method. Each content method (the show methods other
 * than showLoadingView) records the state in mCurrentStatus, toggles the same shared child views
 * and resizes the card through updateContentHeight. Error panels attach OnErrorMsgClickListener
 * instances whose codes decide whether a tap opens another app, the store, Wi-Fi settings or a
 * reload. The show methods use views looked up in onFinishInflate, so inflation must finish before
 * any load result arrives.
 */
package com.mivarex.prescreen.view;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.mivarex.prescreen.adapter.WxaAppInfoAdapter;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.util.FormatCardStatusUtils;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.TencentReportUtils;
import com.mivarex.prescreen.util.TransmissionProvider;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.drwrefresh.IPullDownRefreshResetHeaderCallBackListener;
import com.mivarex.prescreen.wxa.entity.WxaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * TencentCode: 1 表示成功 <br/>
 * -1 表示数据为空 <br/>
 * -2 表示腾讯的壳未安装 <br/>
 * -3 表示未联网 <br/>
 * 4301 :没有权限<br/>
 * 4302 :获取数据失败<br/>
 * 3 表示未登录 <br/>
 * 12 表示接口Level不够 <br/>
 * 13 表示当前用户的小程序信息未拉取成功 <br/>
 *
 * 通过提供的服务获取近期用过的微信应用和收藏的微信应用
 * 然后分别展示在两个列表中，最多展示五条，最后一条为加载更多
 */
public class WxaAppCardView extends BaseView implements View.OnClickListener {
    private static final String TAG = "WxaAppCardView";
    /**
     * Result codes from a load. CODE_NO_INSTALL_WECHAT and CODE_NO_CONNECTED_NETWORK are produced
     * locally by doInBackground before the provider is queried. Only CODE_HAVE_WXA_APP leads to
     * the list display, and only when the recent list is non-empty.
     */
    public static final int CODE_HAVE_WXA_APP = 1;
    public static final int CODE_NO_WXA_APP = -1;
    public static final int CODE_NO_INSTALL_WECHAT = -2;
    public static final int CODE_NO_CONNECTED_NETWORK = -3;
    /**
     * The codes -4 to -7 are never returned by a load. They only tag OnErrorMsgClickListener
     * instances so that the check-network and reload buttons of the network and failure panels run
     * different actions.
     */
    public static final int CODE_NO_CONNECTED_NETWORK_CHECK = -4;
    public static final int CODE_NO_CONNECTED_NETWORK_RELOAD = -5;
    public static final int CODE_GET_WXA_INFO_FAILED_CHECK_NETWORK = -6;
    public static final int CODE_GET_WXA_INFO_FAILED_RELOAD = -7;
    /**
     * Initial value of mCurrentStatus, meaning no load has finished yet. GetWxaAppListTask shows
     * the loading view only while the status still holds this value, so later refreshes keep the
     * current content on screen until the new result arrives.
     */
    public static final int DEFAULT_REQUEST_CODE = -100;
    /**
     * Package and activity class names used for the install check, the store jump and the explicit
     * launch intents.
     */
    private static final String PACKAGENAME_TENCENT = "com.tencent.mm";
    private static final String TENCENT_MAIN_CLASS = "com.tencent.mm.ui.LauncherUI";
    private static final String TENCENT_SEARCH_CLASS = "com.tencent.mm.plugin.appbrand.ui.AppBrandLauncherUI";
    /**
     * Lists longer than this are cut to this many items plus one load-more entry, so at most five
     * cells fill the five-column grid.
     */
    private static final int SHOW_WXA_APP_MAX_COUNT = 4;

    private Context mContext;
    private LinearLayout mLoadingView;
    private LinearLayout mContentView;
    private ImageView mCardArrow;
    private RecyclerView mRecentWxaAppRecyclerView;
    private WxaAppInfoAdapter mRecentWxaAppAdapter;
    private TextView mTvCollectWxaApp;
    private RecyclerView mCollectWxaAppRecyclerView;

    private WxaAppInfoAdapter mCollectWxaAppAdapter;
    private LinearLayout mWxaAppContent;
    private RelativeLayout mErrorMsgContent;
    private TextView mTvErrorMsg;
    private TextView mTvGoto;
    private LinearLayout mNoNetworkContent;
    private TextView mTvCheckNetwork;
    private TextView mTvReload;
    private ObjectAnimator mRotationAnimator;
    /**
     * Pixel heights from dimension resources. updateContentHeight adds mCardTitleHeight to either
     * the folded height (mContentHeight) or the unfolded height (mMaxContentHeight).
     */
    private int mMaxContentHeight;
    private int mContentHeight;
    private int mCardTitleHeight;
    private ContentResolver mContentResolver;
    /**
     * Each GetWxaAppListTask constructor replaces both fields with new lists, and doInBackground
     * replaces them again. The adapters therefore see fresh data only when a content method passes
     * the list through setWxaInfoList.
     */
    private List<WxaInfo> mRecentWxaInfoList = new ArrayList<>();
    private List<WxaInfo> mCollectWxaInfoList = new ArrayList<>();
    /**
     * Last displayed state, set by each content method. Besides gating the first-load spinner, it
     * decides whether a repeated failure shows a toast, and it is the value onPostExecute saves as
     * the card status.
     */
    private int mCurrentStatus = DEFAULT_REQUEST_CODE;
    private GetWxaAppListTask mGetWxaAppListTask;
    private IPullDownRefreshResetHeaderCallBackListener mIPullDownRefreshResetHeaderCallBackListener;
    private WxaAppHeightChanngListner mWxaAppHeightChanngListner;
    /**
     * Set by each refreshWxaAppData call. showGetWxaInfoFailedContent shows its toast only when
     * this is true and the previous state was already the failure state.
     */
    private boolean isShowToast;

    /**
     * Resolves the three height dimensions once. The child views are looked up later, in
     * onFinishInflate.
     */
    public WxaAppCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        mContentResolver = context.getContentResolver();
        mCardTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.card_title_height);
        mContentHeight = mContext.getResources().getDimensionPixelSize(R.dimen.game_gifts_min_content_height);
        mMaxContentHeight = mContext.getResources().getDimensionPixelSize(R.dimen.wxa_app_max_content_height);
    }

    /**
     * The listener is called at the end of every load that completes, whatever the result, so a
     * pull-down refresh header can be reset.
     */
    public void setIPullDownRefreshResetHeaderCallBackListener(IPullDownRefreshResetHeaderCallBackListener iPullDownRefreshResetHeaderCallBackListener) {
        mIPullDownRefreshResetHeaderCallBackListener = iPullDownRefreshResetHeaderCallBackListener;
    }

    public void setWxaAppHeightChanngListner(WxaAppHeightChanngListner wxaAppHeightChanngListner) {
        mWxaAppHeightChanngListner = wxaAppHeightChanngListner;
    }

    /**
     * Each resume starts a fresh load and cancels any load still running.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshWxaAppData();
    }

    /**
     * cancel(true) also keeps AsyncTask from running onPostExecute for that task. Clearing the
     * field means the next refresh has nothing left to cancel.
     */
    @Override
    public void onLeaveMinus() {
        super.onLeaveMinus();
        //当页面不可见时，停止加载数据
        if (mGetWxaAppListTask != null) {
            mGetWxaAppListTask.cancel(true);
            mGetWxaAppListTask = null;
        }
    }

    @Override
    public Object queryItemData() {
        return super.queryItemData();
    }

    @Override
    public void refreshView(Object data) {
        super.refreshView(data);
        Log.d(TAG, "WxaAppCardView -> refreshView: ");
        refreshWxaAppData();
    }

    @Override
    public void updateCard(CardSource dropData, int dropCard) {
        super.updateCard(dropData, dropCard);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getCardIcon() {
        return R.drawable.ic_card_icon_wxa_app;
    }

    public boolean isShow(){
        return getVisibility()== View.VISIBLE;
    }

    /**
     * Binds every child view that the show methods later toggle. The arrow's rotation doubles as
     * the fold state: 0 means folded and any value above 0 means unfolded.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView titleView = findViewById(R.id.card_title);
        titleView.setText(R.string.wxa_app_title);
        mLoadingView = findViewById(R.id.load_layout);
        mContentView = findViewById(R.id.content_layout);
        mCardArrow = findViewById(R.id.card_edit_view);
        mCardArrow.setImageResource(R.drawable.zs_svg_arrow_down);
        mCardArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the new animation starts, so a tap during a running animation counts
                // any partial rotation as unfolded. Example: a folded arrow at 0 gives unfold
                // false, so the card grows to max height, the arrow rotates to 90 and the
                // collected list appears.
                boolean unfold = v.getRotation() > 0;
                //按展开/收起状态切换卡片高度
                updateContentHeight(!unfold, true);
                // A running rotation is cancelled before a new one starts, so repeated taps do not
                // stack animators and the arrow always ends at the state just chosen. The height
                // and list visibility still toggle on every tap.
                if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
                    mRotationAnimator.cancel();
                }
                // Animates from the current angle instead of from 0 or 90, so a cancelled
                // animation continues from where it stopped.
                mRotationAnimator = ObjectAnimator.ofFloat(v, View.ROTATION, v.getRotation(), unfold ? 0 : 90);
                mRotationAnimator.setDuration(200);
                mRotationAnimator.start();
                // Folding hides the collected section. Unfolding shows it and sends the unfold
                // click report.
                if (unfold) {
                    mCollectWxaAppRecyclerView.setVisibility(GONE);
                    mTvCollectWxaApp.setVisibility(GONE);
                } else {
                    mCollectWxaAppRecyclerView.setVisibility(VISIBLE);
                    mTvCollectWxaApp.setVisibility(VISIBLE);
                    TencentReportUtils.clickMiniUnfold(mContext);
                }
            }
        });
        mTvCollectWxaApp = findViewById(R.id.tv_collect_wxa_app);
        mWxaAppContent = findViewById(R.id.wxa_app_content);
        mErrorMsgContent = findViewById(R.id.error_msg_parent);
        mTvErrorMsg = findViewById(R.id.tv_error_msg);
        mTvGoto = findViewById(R.id.card_togo_title);
        mTvReload = findViewById(R.id.tv_reload);
        mNoNetworkContent = findViewById(R.id.no_network_parent);
        mTvCheckNetwork = findViewById(R.id.tv_check_network);
        mRecentWxaAppRecyclerView = this.findViewById(R.id.recent_wxa_app_list);
        // Five columns hold four entries plus the load-more cell. Vertical scrolling is disabled
        // so the card's fixed height, not the list, decides what is visible.
        mRecentWxaAppRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mCollectWxaAppRecyclerView = this.findViewById(R.id.collect_wxa_app_list);
        mCollectWxaAppRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Each adapter starts on the current list instance. Later data reaches it through
        // setWxaInfoList, because the task replaces the list fields.
        mRecentWxaAppAdapter = new WxaAppInfoAdapter(mContext, mRecentWxaInfoList, 1);
        mCollectWxaAppAdapter = new WxaAppInfoAdapter(mContext, mCollectWxaInfoList, 2);
        mRecentWxaAppRecyclerView.setAdapter(mRecentWxaAppAdapter);
        mCollectWxaAppRecyclerView.setAdapter(mCollectWxaAppAdapter);
    }

    public void refreshWxaAppData() {
        refreshWxaAppData(false);
    }

    /**
     * Cancelling the previous task leaves only the newest load able to post a result. The new
     * task's constructor runs here on the calling thread, which resets both lists and shows the
     * spinner on the first load.
     */
    public void refreshWxaAppData(boolean isShowToast) {
        this.isShowToast = isShowToast;
        if (mGetWxaAppListTask != null) {
            mGetWxaAppListTask.cancel(true);
        }
        mGetWxaAppListTask = new GetWxaAppListTask();
        mGetWxaAppListTask.execute();
    }

    /**
     * Switches only when the spinner is hidden, so repeated calls do nothing. The content layout
     * is hidden while the spinner shows.
     */
    private void showLoadingView(){
        Log.d(TAG, "WxaAppCardView -> showLoadingView: ");
        if (mLoadingView.getVisibility() == GONE){
            mLoadingView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(GONE);
        }
    }

    /**
     * Called at the start of every onPostExecute. The visibility check makes it do nothing when
     * the spinner was never shown.
     */
    private void hideLoadingView(){
        if(mLoadingView.getVisibility() == View.VISIBLE){
            Log.d(TAG, "WxaAppCardView -> hideLoadingView: ");
            mLoadingView.setVisibility(GONE);
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when there are recent entries but no collected ones. The arrow is hidden since there is
     * nothing to unfold, and the card stays at the folded height.
     */
    private void onlyShowRecentWxaAppListContent(){
        mCurrentStatus = CODE_HAVE_WXA_APP;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.VISIBLE);
        mRecentWxaAppRecyclerView.setVisibility(VISIBLE);
        mErrorMsgContent.setVisibility(GONE);
        mTvCollectWxaApp.setVisibility(GONE);
        mCollectWxaAppRecyclerView.setVisibility(GONE);
        mTvGoto.setVisibility(GONE);
        mRecentWxaAppAdapter.setWxaInfoList(mRecentWxaInfoList);
        updateContentHeight(false,false);
    }

    /**
     * Keeps the fold state the user chose across reloads by reading it from the arrow rotation,
     * then sizes the card to match without animation.
     */
    private void showWxaAppListContent(){
        mCurrentStatus = CODE_HAVE_WXA_APP;
        mErrorMsgContent.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.VISIBLE);
        mRecentWxaAppRecyclerView.setVisibility(VISIBLE);
        mCardArrow.setVisibility(VISIBLE);
        mTvGoto.setVisibility(GONE);
        boolean unfold = mCardArrow.getRotation() > 0;
        if(unfold){
            mCollectWxaAppRecyclerView.setVisibility(VISIBLE);
            mTvCollectWxaApp.setVisibility(VISIBLE);
        }else {
            mCollectWxaAppRecyclerView.setVisibility(GONE);
            mTvCollectWxaApp.setVisibility(GONE);
        }
        updateContentHeight(unfold,false);
        mRecentWxaAppAdapter.setWxaInfoList(mRecentWxaInfoList);
        mCollectWxaAppAdapter.setWxaInfoList(mCollectWxaInfoList);
    }

    /**
     * Error panels share one layout: the message text and the goto button's label and listener are
     * swapped per state, and the network row is hidden. Here the button opens the activity named
     * by TENCENT_SEARCH_CLASS.
     */
    private void showNoWxaAppListContent(){
        mCurrentStatus = CODE_NO_WXA_APP;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.GONE);
        mErrorMsgContent.setVisibility(VISIBLE);
        mNoNetworkContent.setVisibility(GONE);
        mTvGoto.setVisibility(VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.wxa_app_no_data_msg));
        mTvGoto.setText(mContext.getString(R.string.wxa_app_no_data_operat));
        mTvGoto.setOnClickListener(new OnErrorMsgClickListener(CODE_NO_WXA_APP));
        updateContentHeight(false,false);
    }

    /**
     * Panel for code 4301. Its button asks the provider to run authorize_get_wxa_info.
     */
    private void showNoAuthorizationContent(){
        mCurrentStatus = 4301;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.GONE);
        mErrorMsgContent.setVisibility(VISIBLE);
        mNoNetworkContent.setVisibility(GONE);
        mTvGoto.setVisibility(VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.wxa_app_no_authorization_msg));
        mTvGoto.setText(mContext.getString(R.string.wxa_app_no_authorization_operat));
        mTvGoto.setOnClickListener(new OnErrorMsgClickListener(4301));
        updateContentHeight(false,false);

    }

    /**
     * Panel for code 3. Its button launches the main activity of the package.
     */
    private void showNoLoginContent(){
        mCurrentStatus = 3;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.GONE);
        mErrorMsgContent.setVisibility(VISIBLE);
        mNoNetworkContent.setVisibility(GONE);
        mTvGoto.setVisibility(VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.wxa_app_no_login_msg));
        mTvGoto.setText(mContext.getString(R.string.wxa_app_no_login_operat));
        mTvGoto.setOnClickListener(new OnErrorMsgClickListener(3));
        updateContentHeight(false,false);
    }

    /**
     * Panel for code 12. Its button opens the store page for the package, as the not-installed
     * panel does.
     */
    private void showWxaInfoApiSupportLevelContent(){
        mCurrentStatus = 12;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.GONE);
        mErrorMsgContent.setVisibility(VISIBLE);
        mNoNetworkContent.setVisibility(GONE);
        mTvGoto.setVisibility(VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.wxa_app_api_level_msg));
        mTvGoto.setText(mContext.getString(R.string.wxa_app_api_level_operat));
        mTvGoto.setOnClickListener(new OnErrorMsgClickListener(12));
        updateContentHeight(false,false);
    }

    /**
     * Panel for code 13. Its button launches the main activity, like the code 3 panel.
     */
    private void showNoAppInfoContent(){
        mCurrentStatus = 13;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.GONE);
        mErrorMsgContent.setVisibility(VISIBLE);
        mNoNetworkContent.setVisibility(GONE);
        mTvGoto.setVisibility(VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.wxa_app_no_appinfo_msg));
        mTvGoto.setText(mContext.getString(R.string.wxa_app_no_appinfo_operat));
        mTvGoto.setOnClickListener(new OnErrorMsgClickListener(13));
        updateContentHeight(false,false);
    }

    /**
     * Shown when doInBackground finds the package missing. The button opens the store page.
     */
    private void showNoInstallContent(){
        mCurrentStatus = CODE_NO_INSTALL_WECHAT;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.GONE);
        mErrorMsgContent.setVisibility(VISIBLE);
        mNoNetworkContent.setVisibility(GONE);
        mTvGoto.setVisibility(VISIBLE);
        mTvErrorMsg.setText(mContext.getString(R.string.wxa_app_no_install_msg));
        mTvGoto.setText(mContext.getString(R.string.wxa_app_no_install_operat));
        mTvGoto.setOnClickListener(new OnErrorMsgClickListener(CODE_NO_INSTALL_WECHAT));
        updateContentHeight(false,false);
    }
    /**
     * Uses the two-button network row instead of the goto button, with click codes -4 and -5. The
     * reload button rechecks connectivity before loading.
     */
    private void showNoConnectedNetWorkContent(){
        mCurrentStatus = CODE_NO_CONNECTED_NETWORK;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.GONE);
        mErrorMsgContent.setVisibility(VISIBLE);
        mNoNetworkContent.setVisibility(VISIBLE);
        mTvGoto.setVisibility(GONE);
        mTvErrorMsg.setText(mContext.getString(R.string.wxa_app_no_connected_network_msg));
        mTvCheckNetwork.setOnClickListener(new OnErrorMsgClickListener(CODE_NO_CONNECTED_NETWORK_CHECK));
        mTvReload.setOnClickListener(new OnErrorMsgClickListener(CODE_NO_CONNECTED_NETWORK_RELOAD));
        updateContentHeight(false,false);
    }

    /**
     * Reached for code 4302 and for any unlisted code, including 0 when the provider returned no
     * bundle. Example: after one failure the user taps reload, which calls
     * refreshWxaAppData(true); if that load fails too, the old status is still 4302 and the toast
     * appears. A first failure or an automatic refresh shows no toast.
     */
    private void showGetWxaInfoFailedContent(){
        if (mCurrentStatus == 4302 && isShowToast){
            Toast.makeText(mContext,R.string.wxa_app_get_info_fail_msg,Toast.LENGTH_SHORT).show();
        }
        // The status is written only after the toast check, because the check depends on the
        // previous value.
        mCurrentStatus = 4302;
        mCardArrow.setVisibility(GONE);
        mWxaAppContent.setVisibility(View.GONE);
        mErrorMsgContent.setVisibility(VISIBLE);
        mNoNetworkContent.setVisibility(VISIBLE);
        mTvGoto.setVisibility(GONE);
        mTvErrorMsg.setText(mContext.getString(R.string.wxa_app_get_info_fail_msg));
        mTvCheckNetwork.setOnClickListener(new OnErrorMsgClickListener(CODE_GET_WXA_INFO_FAILED_CHECK_NETWORK));
        mTvReload.setOnClickListener(new OnErrorMsgClickListener(CODE_GET_WXA_INFO_FAILED_RELOAD));
        updateContentHeight(false,false);
    }

    /**
     * Requires the card to sit in an AbsListView, since the layout params are cast to its
     * LayoutParams. Example: with a 40 px title and a 200 px folded content height, the card is
     * set to 240 px. The height is then passed to updateItemHeight under the key wxa_app; within
     * this class, only arrow taps ask for animation.
     */
    public void updateContentHeight(boolean isMaxHeight, boolean isAnimation){
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)getLayoutParams();
        if (isMaxHeight){
            layoutParams.height = mMaxContentHeight + mCardTitleHeight;
        }else {
            layoutParams.height = mContentHeight + mCardTitleHeight;
        }
        setLayoutParams(layoutParams);
        updateItemHeight("wxa_app",layoutParams.height, isAnimation);
    }
    /**
     * Turns a missing provider list into an empty one so the size checks in onPostExecute can run.
     */
    private List<WxaInfo> initWxaList(List<WxaInfo> wxaInfoList){
        if (wxaInfoList == null){
            return new ArrayList<>();
        }
        return wxaInfoList;
    }

    /**
     * Example: 7 entries become the first 4 plus a load-more WxaInfo, 5 in all. Lists of 4 or
     * fewer are returned unchanged, and null passes through. subList returns a view, so the add
     * also inserts the entry into the backing list at index 4.
     */
    private List<WxaInfo> formatWxaAppList(List<WxaInfo> wxaInfoList){
        List<WxaInfo> infoList = wxaInfoList;
        if(wxaInfoList != null && wxaInfoList.size() > SHOW_WXA_APP_MAX_COUNT){
            infoList = wxaInfoList.subList(0,SHOW_WXA_APP_MAX_COUNT);
            infoList.add(new WxaInfo("",mContext.getString(R.string.wxa_app_load_more),"",true));
        }
        return infoList;
    }

    /**
     * 跳转到应用商店
     */
    private void jumpAppStore(){
        Utils.startMarket(mContext, PACKAGENAME_TENCENT,14);
    }
    /**
     * 跳转到微信主页面
     */
    private void startWechat() {
        Intent weChatMainIntent = new Intent();
        weChatMainIntent.setClassName(PACKAGENAME_TENCENT, TENCENT_MAIN_CLASS);
        weChatMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Instead of calling startActivity, the explicit intent is serialized with toUri(0) and
        // handed to TransmissionProvider together with the current user handle.
        TransmissionProvider.getInstance(mContext).invokeService(PACKAGENAME_TENCENT, null, Process.myUserHandle(), weChatMainIntent.toUri(0));
    }
    /**
     * 跳转到网络配置页面
     */
    private void startCheckNetWork() {
        Intent networkPage = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK is required because mContext need not be an Activity when the
        // settings screen is started from it.
        networkPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(networkPage);
    }

    /**
     * 跳转到微信的小程序列表
     */
    private void startWechatSearch() {
        Intent weChatWxaAppListUIIntent = new Intent();
        weChatWxaAppListUIIntent.setClassName(PACKAGENAME_TENCENT, TENCENT_SEARCH_CLASS);
        weChatWxaAppListUIIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same delegated launch as the main-activity jump, targeting TENCENT_SEARCH_CLASS.
        TransmissionProvider.getInstance(mContext).invokeService(PACKAGENAME_TENCENT,
                null, Process.myUserHandle(), weChatWxaAppListUIIntent.toUri(0));
    }

    /**
     * 异步任务： 通过提供商查询小程序列表
     */
    private class GetWxaAppListTask extends AsyncTask<Void,Integer,Integer> {

        /**
         * Runs on the thread that calls refreshWxaAppData. Resetting both lists here keeps data
         * from an earlier load out of this one.
         */
        public GetWxaAppListTask() {
            mRecentWxaInfoList = new ArrayList<>();
            mCollectWxaInfoList = new ArrayList<>();
            if (mCurrentStatus == DEFAULT_REQUEST_CODE){
                showLoadingView();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The install and connectivity checks return local codes, so the provider is queried
            // only when both pass.
            if(!Utils.isPackageExisted(mContext,PACKAGENAME_TENCENT)){
                return CODE_NO_INSTALL_WECHAT;
            }

            if (!Utils.isNetworkConnected(mContext)) {
                return CODE_NO_CONNECTED_NETWORK;
            }
            Bundle bundle = PreScreenProviderUtils
                    .call(mContext, "get_wxa_list_info", null, null);
            // Stays 0 when the provider returns no bundle. onPostExecute routes 0 to the failure
            // panel through its default case.
            int code = 0;
            if (bundle != null) {
                // The class loader must be set before the parcelable lists are read, so that
                // WxaInfo objects can be unmarshalled from the bundle.
                bundle.setClassLoader(WxaInfo.class.getClassLoader());
                code = bundle.getInt("ret_code");
                // Either list can come back null when its key is absent. initWxaList handles that,
                // but only for the success code.
                mRecentWxaInfoList = bundle.getParcelableArrayList("recent_wxa");
                mCollectWxaInfoList = bundle.getParcelableArrayList("collect_wxa");
            }

            return code;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            hideLoadingView();
            Log.d(TAG, "GetWxaAppListTask -> onPostExecute: retCode=" + integer);
            switch (integer){
                case CODE_HAVE_WXA_APP:
                    mRecentWxaInfoList = initWxaList(mRecentWxaInfoList);
                    mCollectWxaInfoList = initWxaList(mCollectWxaInfoList);
                    // The recent list decides whether anything is shown: with no recent entries
                    // the empty panel appears even if collected entries exist. The three branches
                    // cover every combination of sizes, so exactly one content method runs.
                    if(mRecentWxaInfoList.isEmpty()){
                        showNoWxaAppListContent();
                    }else if(mRecentWxaInfoList.size() > 0 && mCollectWxaInfoList.isEmpty()){
                        mRecentWxaInfoList = formatWxaAppList(mRecentWxaInfoList);
                        onlyShowRecentWxaAppListContent();
                    }else if(mRecentWxaInfoList.size() > 0 && mCollectWxaInfoList.size() > 0){
                        mRecentWxaInfoList = formatWxaAppList(mRecentWxaInfoList);
                        mCollectWxaInfoList = formatWxaAppList(mCollectWxaInfoList);
                        showWxaAppListContent();
                    }
                    break;
                case CODE_NO_INSTALL_WECHAT:
                    showNoInstallContent();
                    break;
                case CODE_NO_CONNECTED_NETWORK:
                    showNoConnectedNetWorkContent();
                    break;
                case 4302:
                    showGetWxaInfoFailedContent();
                    break;
                case 4301:
                    showNoAuthorizationContent();
                    break;
                case 13:
                    showNoAppInfoContent();
                    break;
                case 3:
                    showNoLoginContent();
                    break;
                case 12:
                    showWxaInfoApiSupportLevelContent();
                    break;
                default:
                    showGetWxaInfoFailedContent();
                    break;
            }
            // Called for every result, so a pending pull-down refresh ends whatever the outcome.
            if (mIPullDownRefreshResetHeaderCallBackListener != null){
                mIPullDownRefreshResetHeaderCallBackListener.resetHeaderViewCallback();
            }

            //记录卡片状态
            JunkLogUtil.saveWxaAppCardStatus(mContext, FormatCardStatusUtils.formatWxaAppCardStatus(mCurrentStatus));
        }
    }
    /**
     * Each instance carries the state code of the panel it was attached to. A tap runs the
     * matching action and logs a card click with a label for that state.
     */
    class OnErrorMsgClickListener implements View.OnClickListener {
        private int code;

        OnErrorMsgClickListener(int code){
            this.code = code;
        }

        @Override
        public void onClick(View v) {
            switch (code){
                case CODE_NO_WXA_APP:
                    startWechatSearch();
                    JunkLogUtil.cardClick(mContext, "wxa_app", "", "no_wxa_app");
                    break;
                case CODE_NO_INSTALL_WECHAT:
                    jumpAppStore();
                    JunkLogUtil.cardClick(mContext, "wxa_app", "", "not_install");
                    break;
                case 4301:
                    // The provider's result is ignored, and no reload starts here.
                    PreScreenProviderUtils.call(mContext,
                            "authorize_get_wxa_info", null, null);
                    JunkLogUtil.cardClick(mContext, "wxa_app", "", "no_user_permission");
                    break;
                case 13:
                    startWechat();
                    JunkLogUtil.cardClick(mContext, "wxa_app", "", "not_start");
                    break;
                case 3:
                    startWechat();
                    JunkLogUtil.cardClick(mContext, "wxa_app", "", "not_login");
                    break;
                case 12:
                    jumpAppStore();
                    JunkLogUtil.cardClick(mContext, "wxa_app", "", "api_support_level");
                    break;
                case CODE_GET_WXA_INFO_FAILED_CHECK_NETWORK:
                    startCheckNetWork();
                    JunkLogUtil.cardClick(mContext, "wxa_app", "",
                            "get_wxa_info_failed_check_network");
                    break;
                case CODE_GET_WXA_INFO_FAILED_RELOAD:
                    // showLoadingView changes visibility only if the spinner is hidden. Passing
                    // true lets a second failure in a row show a toast.
                    showLoadingView();
                    refreshWxaAppData(true);
                    JunkLogUtil.cardClick(mContext, "wxa_app", "",
                            "get_wxa_info_failed_reload_data");
                    break;
                case CODE_NO_CONNECTED_NETWORK_CHECK:
                    startCheckNetWork();
                    JunkLogUtil.cardClick(mContext, "wxa_app", "", "wxa_app_check_network");
                    break;
                case CODE_NO_CONNECTED_NETWORK_RELOAD:
                    // Connectivity is rechecked on the tap, so an offline reload gives a toast
                    // instead of another load. The click is logged either way.
                    if(Utils.isNetworkConnected(mContext)){
                        showLoadingView();
                        refreshWxaAppData();
                    }else {
                        Toast.makeText(mContext,R.string.wxa_app_no_connected_network_msg,Toast.LENGTH_SHORT).show();
                    }
                    JunkLogUtil.cardClick(mContext, "wxa_app", "", "wxa_app_reload_data");
                    break;
            }

        }
    }

    public interface WxaAppHeightChanngListner{
        void updateContentHeight(int height);
    }
}
