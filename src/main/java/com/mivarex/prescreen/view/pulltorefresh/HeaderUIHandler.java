/*
 * Drives a pull-to-refresh header through its stages: an arrow that flips while pulling, a
 * progress indicator while refreshing, and a title line for each stage. The host layout calls the
 * OnHeaderUIListener methods. isRefreshing turns the pull callbacks into no-ops from refreshing
 * until refreshComplete. Titles come from mTitle slots 0 to 3 (pull, release, refreshing,
 * complete) when set, and otherwise from string resources.
 */
package com.mivarex.prescreen.view.pulltorefresh;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;

public class HeaderUIHandler extends FrameLayout implements PullToRefreshLayout.OnHeaderUIListener {

    public static final String TAG = "xh";
    private View mRotateView;
    private TextView mTitleTextView;
    private View mProgressBar;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    /**
     * Duration in milliseconds for both arrow flips. It is read only in buildAnimation, so
     * changing it afterwards does not affect the built animations.
     */
    private int mRotateAniTime = 150;

    boolean isRefreshing;

    /**
     * When non-null it needs at least four entries, since indices up to 3 are read. A null slot
     * falls back to the default text.
     */
    private String[] mTitle;

    public HeaderUIHandler(Context context) {
        super(context);
        initView();
        // initView runs resetView before any titles can be set, so the first title shown is always
        // the resource default.
        buildAnimation();
    }

    public void setHeaderTitle(String[] title) {
        mTitle = title;
    }

    private void initView() {
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.default_refresh_header_layout,
                this,
                true);
        mRotateView = headView.findViewById(R.id.header_rotate_view);
        mTitleTextView = headView.findViewById(R.id.header_title);
        mProgressBar = headView.findViewById(R.id.header_rotate_view_progressbar);
        resetView();
    }

    private void buildAnimation() {
        // Rotates about the view's center. Fill-after keeps the arrow at -180 degrees once the
        // flip ends, which is the pose the reverse flip starts from.
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(mRotateAniTime);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(mRotateAniTime);
        mReverseFlipAnimation.setFillAfter(true);
    }

    private void resetView() {
        // Clearing the animation drops the fill-after rotation, so the arrow shows upright again.
        mRotateView.clearAnimation();
        mRotateView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        if (mTitle != null && mTitle[0] != null) {
            mTitleTextView.setText(mTitle[0]);
        } else {
            mTitleTextView.setText(R.string.pull_down_to_refresh);
        }
    }

    @Override
    public void startPull() {
              Log.d(TAG, "startPull");
        // Ignored during a refresh so a new drag does not bring the arrow back over the progress
        // indicator.
        if (isRefreshing) {
            return;
        }
        resetView();
    }

    @Override
    public void pullNormalToRefresh() {
              Log.d(TAG, "pullNormalToRefresh");
        if (isRefreshing) {
            return;
        }
        // Clearing first cancels a flip still running when the drag crosses the threshold back and
        // forth.
        mRotateView.clearAnimation();
        mRotateView.startAnimation(mFlipAnimation);

        if (mTitle != null && mTitle[1] != null) {
            mTitleTextView.setText(mTitle[1]);
        } else {
            mTitleTextView.setText(R.string.release_to_refresh);
        }
    }

    @Override
    public void pullRefreshToNormal() {
              Log.d(TAG, "pullRefreshToNormal");
        if (isRefreshing) {
            return;
        }
        mRotateView.clearAnimation();
        mRotateView.startAnimation(mReverseFlipAnimation);
        if (mTitle != null && mTitle[0] != null) {
            mTitleTextView.setText(mTitle[0]);
        } else {
            mTitleTextView.setText(R.string.pull_down_to_refresh);
        }
    }

    @Override
    public void refreshing() {
        // Set first so that every pull callback arriving afterwards is ignored until
        // refreshComplete.
        isRefreshing = true;
        mRotateView.clearAnimation();
        mProgressBar.setVisibility(View.VISIBLE);
        mRotateView.setVisibility(View.INVISIBLE);
        if (mTitle != null && mTitle[2] != null) {
            mTitleTextView.setText(mTitle[2]);
        } else {
            mTitleTextView.setText(R.string.pull_to_refresh_refreshing);
        }
    }

    @Override
    public void refreshComplete() {

              Log.d(TAG, "refreshComplete");
        mRotateView.clearAnimation();
        isRefreshing = false;
        mProgressBar.setVisibility(View.INVISIBLE);
        // Both indicators stay hidden, leaving only the completion text, until startPull calls
        // resetView.
        mRotateView.setVisibility(View.INVISIBLE);
        if (mTitle != null && mTitle[3] != null) {
            mTitleTextView.setText(mTitle[3]);
        } else {
            mTitleTextView.setText(R.string.refresh_complete);
        }
    }

    @Override
    public void reset() {
              Log.d(TAG, "reset");
    }
}
