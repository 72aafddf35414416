/*
 * Shows one banner image from an ad SDK scene inside a rounded image view, and hides itself when
 * there is nothing to show. refreshAd(true) creates the scene on its first call, registers this
 * view as the SDK listener along with an adapter, and then loads; later calls only load again.
 * onLoaded shows the scene when it has data. The adapter's onRender takes the first image of the
 * first resource, loads it with Glide, and wires up exposure and click reporting. An empty result,
 * an empty URL or error code 1201 hides the banner and tells the OnBannerListener with false.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivarex.prescreen.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import shark.sdk.SharkSdk;
import shark.sdk.listener.SharkSdkListener;
import shark.sdk.scenes.NativeSceneContext;
import shark.sdk.scenes.NativeSdkScene;
import shark.sdk.scenes.NativeSdkSceneAdapter;

public class BannerContainerView extends FrameLayout implements SharkSdkListener {
    private static final boolean DEBUG = false;
    private static final String BROWSER_PACKAGE = "com.xp.browser";
    private static final String BROWSER_CLASS = "com.xp.browser.BrowserActivity";
    private static final String TAG = "BannerView";
    private static final String AD_PLACE_ID = "10003131410";
    private static final String AD_APP_ID = "10003";
    /**
     * This is the only error code that hides the banner; any other code is just logged.
     */
    private static final int CODE_NO_DATA = 1201;
    private NativeSdkScene mNativeSdkScene;
    private RoundedImageView mImageView;
    /**
     * The corner radius is in pixels and is read once from a dimension resource.
     */
    private int mCornerRadius;
    private OnBannerListener mOnBannerListener;


    public interface OnBannerListener {
        void onShowingChanged(boolean show);
    }

    public BannerContainerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerContainerView(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerContainerView(@NonNull Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BannerContainerView(@NonNull Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mCornerRadius = getResources().getDimensionPixelSize(R.dimen.card_corners);
    }

    /**
     * Returns whether the container is currently VISIBLE.
     */
    public boolean showBannerContainer() {
        return getVisibility() == VISIBLE;
    }
    public static void sdkInit() {
        SharkSdk.getInstance().setAppid(AD_APP_ID);
        // Debug mode is turned on every time the SDK is set up.
        SharkSdk.getInstance().setDebug(true);
    }

    public void refreshAd(boolean expand) {
        // refreshAd(false) does nothing.
        if(expand){
            // The scene is created only once and reused, so the listener and adapter are attached
            // only on the first call.
            if(mNativeSdkScene == null){
                final Context ctx = getContext();
                NativeSceneContext context = new NativeSceneContext(AD_PLACE_ID);
                // The app id is set before the scene is created.
                sdkInit();
                mNativeSdkScene = SharkSdk.getInstance().createSence(ctx, context);
                mNativeSdkScene.setListener(this);
                mNativeSdkScene.setAdapter(new NativeSdkSceneAdapter() {
                    @Override
                    public void onRender(final ViewData viewData) {
                        List<Res> resList = viewData.getResources();
                        // In this case, and in the empty-URL case further down, the view is set to
                        // GONE only when a listener is registered, because setVisibility sits
                        // inside the null check.
                        if(resList == null || resList.isEmpty()){
                            if (mOnBannerListener != null) {
                                mOnBannerListener.onShowingChanged(false);
                                setVisibility(GONE);
                            }
                            return;
                        }
                        final Res res = resList.get(0);
                        res.getType();
                        // Only the first image of the first resource is used.
                        String url = res.getMaterialGroup().getImage(0);
                        if (!TextUtils.isEmpty(url)) {
                            if (mOnBannerListener != null) {
                                mOnBannerListener.onShowingChanged(true);
                            }
                            // Unlike the hiding paths, the banner becomes VISIBLE whether or not a
                            // listener is set.
                            setVisibility(VISIBLE);
                            // The image view is created on the first successful render and reused
                            // after that.
                            initImageView();
                            // A rounded-corner placeholder is shown until Glide finishes loading
                            // the URL.
                            Glide.with(getContext()).load(url).apply(RequestOptions.placeholderOf(R.drawable.default_loading_with_corners)).into(mImageView);
                            exposure(viewData,res);
                            // The click listener is replaced on every render, so a tap always
                            // passes the latest viewData and res to click.
                            mImageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    click(viewData,res);

                                }
                            });
                            return;
                        }
                        if (mOnBannerListener != null) {
                            mOnBannerListener.onShowingChanged(false);
                            setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onStateChanged(ViewData viewData, Res res, String state) {

                    }
                });
            }
            mNativeSdkScene.load();
        }
    }

    public void initImageView() {
        if (mImageView == null) {
            mImageView = new RoundedImageView(getContext());
            mImageView.setRadius(mCornerRadius);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image fills the whole container.
            addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onLoaded() {
        if (mNativeSdkScene != null) {
            // The scene is shown only when it reports data.
            if (mNativeSdkScene.hasData()) {
                mNativeSdkScene.show(getContext());
            }
        }
    }

    @Override
    public void onError(int code, String error) {
        Log.e(TAG, "SharkSdkListener, onError," + code + " error:" + error);
        if (CODE_NO_DATA == code) {
            if (mOnBannerListener != null) {
                mOnBannerListener.onShowingChanged(false);
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void onShowed() {
    }

    @Override
    public void onClicked() {

    }

    @Override
    public void onClosed() {

    }

    public void setOnBannerListener(OnBannerListener listener) {
        mOnBannerListener = listener;
    }
}
