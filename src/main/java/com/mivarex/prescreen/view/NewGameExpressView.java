/*
 * Card that fills itself with one native ad from the Shark SDK, or shows a default image that
 * opens a game center page. refreshAd is called from onResume, refreshView and the receiver's
 * refresh hook, and does nothing unless the protocol was agreed. It creates the scene, listener
 * and adapter the first time and then calls load. onLoaded shows the scene, and the adapter's
 * onRender stores the view data, resource, URL, title and subtitle, then calls loadImages.
 * Failures retry once through requestReTry and then fall back to loadImages, which shows the
 * stored data or the default image.
 */
package com.mivarex.prescreen.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.receiver.NewGameExpressReceiver;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import shark.sdk.SharkSdk;
import shark.sdk.listener.SharkSdkListener;
import shark.sdk.scenes.NativeSceneContext;
import shark.sdk.scenes.NativeSdkScene;
import shark.sdk.scenes.NativeSdkSceneAdapter;

/**
 * SDK广告提供的新游快报卡片
 */
public class NewGameExpressView extends BaseView implements SharkSdkListener, View.OnClickListener, NewGameExpressReceiver.IRefreshLisener {

    private static final String TAG = "NewGameExpressView";

    private final static boolean DEBUG = true;
    private static final String AD_APP_ID = "YOUR_AD_APP_ID";
    private static final String AD_PLACE_ID = "YOUR_AD_PLACE_ID";
    private final static int CODE_NO_INTERNET = 8001;
    private static final int CODE_NO_DATA = 1201;
    private static final int CODE_LOAD_NATIVE_ADS_ERROR = 9001;
    private RoundedImageView mDefaultView;//默认图片
    private RelativeLayout mRLNewGameExpress;
    private RoundedImageView mGameImage;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private RelativeLayout mCardTitleView;


    private static final String INTENT_GAME_CENTER = "migamecenter://newgames?title=新游&splash=false&channel=bsprescreen";
    /**
     * Retries used in the current load cycle; at most one is used before falling back, and
     * loadImages resets it.
     */
    private int mRetryCount = 0;

    private NativeSdkScene mNativeSdkScene;
    private ImageNativeSdkSceneAdapter mNativeSdkSceneAdapter;
    private NativeSdkSceneAdapter.ViewData mViewData;
    private NativeSdkSceneAdapter.Res mRes;
    private String mUrl;
    private String mTitle;
    private String mSubTitle;
    public final int cardTitleHeight;
    public final int newGameExpressHeight;
    /**
     * True when the last rendered URL matched the stored one, which lets loadImages skip a new
     * image request.
     */
    private boolean isImageSame;


    public NewGameExpressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cardTitleHeight = context.getResources().getDimensionPixelSize(R.dimen.card_title_height);
        newGameExpressHeight = context.getResources().getDimensionPixelSize(
                R.dimen.new_game_express_view_height);
        // Registers this card for the receiver's onRefresh and onClearData callbacks.
        NewGameExpressReceiver.getInstance(context).setRefreshListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDefaultView = findViewById(R.id.img_game_express_default);
        mDefaultView.setOnClickListener(this);
        mRLNewGameExpress = findViewById(R.id.rl_new_game_express);
        mRLNewGameExpress.setOnClickListener(this);
        mGameImage = findViewById(R.id.img_game_express);
        mTvTitle = findViewById(R.id.new_game_express_title);
        mTvSubTitle = findViewById(R.id.new_game_express_sub_title);
        mCardTitleView = findViewById(R.id.card_title_layout);

        TextView title = findViewById(R.id.card_title);
        title.setText(R.string.new_game_express);

    }

    public boolean showNewGameExpress() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Called each time a scene is created, which refreshAd does only once per view.
     */
    public static void sdkInit() {
        SharkSdk.getInstance().setAppid(AD_APP_ID); //设置appid
        SharkSdk.getInstance().setDebug(DEBUG);  //打开debug模式
    }


    public void refreshAd(boolean isAgree) {
        if (isAgree) {
            // The scene and adapter are created once and reused; later calls only load again.
            if (null == mNativeSdkScene) {
                Context context = getContext();
                NativeSceneContext sceneContext = new NativeSceneContext(AD_PLACE_ID);
                sdkInit();
                mNativeSdkScene = SharkSdk.getInstance().createSence(context, sceneContext);
                mNativeSdkScene.setListener(this);

                // 创建广告适配器
                mNativeSdkSceneAdapter = new ImageNativeSdkSceneAdapter();
                // 设置广告视图渲染的适配器
                mNativeSdkScene.setAdapter(mNativeSdkSceneAdapter);
            }

            // Results come back through this listener's onLoaded or onError, and then through the
            // adapter's onRender.
            mNativeSdkScene.load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAd(AssistHolderController.getInstance().isAgreeProtocolAndPolicy);
    }

    @Override
    public Object queryItemData() {
        return super.queryItemData();
    }

    @Override
    public void refreshView(Object data) {
        super.refreshView(data);

        refreshAd(AssistHolderController.getInstance().isAgreeProtocolAndPolicy);
    }

    @Override
    public void updateCard(CardSource card, int action) {
        super.updateCard(card, action);
    }

    @Override
    public void onRefresh() {
        refreshAd(AssistHolderController.getInstance().isAgreeProtocolAndPolicy);
    }

    @Override
    public void onClearData() {
        clearData();
    }

    @Override
    public void onLoaded() {
        Log.v(TAG, "SharkSdkListener, onLoaded");
        // The scene is shown only when it reports that it has data.
        if (mNativeSdkScene != null && mNativeSdkScene.hasData()) {
            mNativeSdkScene.show(getContext());
        }
    }

    @Override
    public void onShowed() {
        Log.v(TAG, "SharkSdkListener, onShowed");
    }

    @Override
    public void onClicked() {
        Log.v(TAG, "SharkSdkListener, onClicked");
    }

    @Override
    public void onClosed() {
        Log.v(TAG, "SharkSdkListener, onClosed");
    }

    @Override
    public void onError(int code, String msg) {
        Log.e(TAG, "SharkSdkListener, onError," + code + " error:" + msg);
        // Only these two codes get a retry; any other code, CODE_NO_INTERNET included, goes
        // straight to loadImages.
        if (CODE_NO_DATA == code || CODE_LOAD_NATIVE_ADS_ERROR == code) {
            requestReTry();
        } else {
            loadImages();
        }
    }

    private void requestReTry() {
        // On the first failure the count goes from 0 to 1 and the ad loads again. A second failure
        // finds 1 and falls back to loadImages, which resets the count to 0.
        if (mRetryCount < 1) {
            mRetryCount++;
            refreshAd(AssistHolderController.getInstance().isAgreeProtocolAndPolicy);
        } else {
            loadImages();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_game_express_default:
                Intent intent = new Intent();
                // The default image opens the game center page by URI; a missing handler is only
                // logged.
                intent.setData(Uri.parse(INTENT_GAME_CENTER));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "game center not available", e);
                }
                JunkLogUtil.clickLog(getContext(), "/home/game_express");
                break;
            case R.id.rl_new_game_express:
                // Forwards the click to the SDK with the stored data; the container is visible
                // only after loadImages has found full data.
                mNativeSdkSceneAdapter.click(mViewData, mRes);
                JunkLogUtil.clickLog(getContext(), "/home/game_express");
                break;
        }
    }

    private void loadImages() {
        mRetryCount = 0;
        // With ad data, the title, subtitle and image are shown; otherwise the default image
        // stands alone and the card title is hidden.
        if (hasImageData()) {
            mDefaultView.setVisibility(GONE);
            mCardTitleView.setVisibility(VISIBLE);
            mRLNewGameExpress.setVisibility(VISIBLE);
            // Skips the Glide request when the URL did not change, so the same picture is not
            // requested again behind its placeholder.
            if (!isImageSame) {
                Glide.with(getContext())
                        .load(mUrl)
                        .apply(RequestOptions.placeholderOf(R.drawable.default_loading_with_corners))
                        .into(mGameImage);
            }
            mTvTitle.setText(mTitle);
            mTvSubTitle.setText(mSubTitle);
        } else {
            mDefaultView.setVisibility(VISIBLE);
            mCardTitleView.setVisibility(GONE);
            mRLNewGameExpress.setVisibility(GONE);
            mDefaultView.setImageResource(R.drawable.ic_game_express_default);
        }
        // The same fixed height and key are used on both branches, so the reported card height
        // does not depend on which content is shown.
        updateItemHeight("news_game_express", newGameExpressHeight, false);
    }

    private boolean hasImageData() {
        // All five must be set; onRender stores them together and clearData resets them together.
        return mViewData != null && mRes != null && mUrl != null
                && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mSubTitle);
    }

    /**
     * Also called through the receiver's onClearData. It leaves isImageSame alone, but the next
     * onRender compares against the now-null URL and sets it false.
     */
    public void clearData() {
        mViewData = null;
        mRes = null;
        mUrl = null;
        mTitle = null;
        mSubTitle = null;
        mDefaultView.setVisibility(VISIBLE);
        mCardTitleView.setVisibility(GONE);
        mRLNewGameExpress.setVisibility(GONE);
    }

    @Override
    public int getCardIcon() {
        return R.drawable.ic_card_icon_game_express;
    }

    /**
     * Takes render data from the scene and turns its first resource into the card's URL, title and
     * subtitle.
     */
    class ImageNativeSdkSceneAdapter extends NativeSdkSceneAdapter {
        @Override
        public void onRender(ViewData viewData) {
            Log.v(TAG, "NativeSdkSceneAdapter, onRender");
            List<Res> resources = viewData.getResources();
            // Missing or empty resources count as a failure and use the single retry.
            if (null == resources || resources.isEmpty()) {
                requestReTry();
                return;
            }
            Res res = resources.get(0);
            int resType = res.getType(); //组件类型
            MaterialGroup materielGroup = res.getMaterialGroup(); //物料组
            // Image 0 is the URL that is checked and stored, and text 0 is only logged; the title
            // and subtitle come from the text list below.
            String url = materielGroup.getImage(0); //图片url
            String title = materielGroup.getText(0);
            List<String> textList = materielGroup.getTextList();
            for (int index=0; index<textList.size(); index++) {
                Log.v(TAG, "text=" + textList.get(index));
            }
            Log.v(TAG, "type:" + resType + " url:" + url + "----text=" + title);
            // 需要图片url和至少两条文本(标题、副标题)
            if (TextUtils.isEmpty(url) || !(textList.size() >= 2)) {
                requestReTry();
                return;
            }

            // Compared before mUrl is overwritten, so the first render after a clear always
            // compares with null.
            if (url.equals(mUrl)) {
                isImageSame = true;
            } else {
                isImageSame = false;
            }
            // Stored only after all checks pass, so a rejected render leaves the previous ad data
            // in place.
            mViewData = viewData;
            mRes = res;
            mUrl = url;
            // For example, the texts [A, B, C] give title A and subtitle B; any further entries
            // are ignored.
            mTitle = textList.get(0);
            mSubTitle = textList.get(1);
            // 获取到资源后, 在此进行自渲染
            loadImages();
            // 上报曝光
            exposure(viewData, res);
        }

        @Override
        public void onStateChanged(ViewData viewData, Res res, String s) {
        }
    }
}
