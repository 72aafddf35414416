package com.mivarex.prescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivarex.launcherlibrary.ILauncherOverlayCallback;

/**
 * Root of the overlay window (layout frame_container). It moves the page (R.id.bound_view) with the
 * launcher's scroll: progress 0 is closed, the page one width off to the left; 1 is open. Moves
 * it makes itself (snapping, closing, a drag on the page) are told to the launcher through
 * overlayScrollChanged, and where each move ends through overlayStatusChanged.
 */
public class ContainerLayout extends FrameLayout {
    private static final String TAG = "ContainerLayout";
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_OPENED = 1;
    private static final int SNAP_DURATION = 300;

    private View mBoundView;
    private int mWidth;
    private float mProgress;
    private ValueAnimator mAnimator;
    private ILauncherOverlayCallback mLauncherOverlayCallback;
    private OnScrollListener mOnScrollListener;
    private OnChildListener mOnChildListener;
    private OnBackPressListener mOnBackPressListener;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public ContainerLayout(Context context) {
        this(context, null);
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBoundView = findViewById(R.id.bound_view);
    }

    /** The page's width and where it stands now, e.g. (1080, -1080) for closed. */
    public void setWidthAndTranslateX(int width, int translateX) {
        mWidth = width;
        setProgress(width > 0 ? 1f + (float) translateX / width : 0f);
    }

    public void setLauncherOverlayCallback(ILauncherOverlayCallback callback) {
        mLauncherOverlayCallback = callback;
    }

    public void startScrollFromLauncher() {
        cancelAnimation();
    }

    /** The launcher's scroll: 0 closed .. 1 open. */
    public void onScroll(float progress) {
        cancelAnimation();
        setProgress(progress);
    }

    /**
     * The launcher let go: the page snaps to the nearer end, animated unless animation is 0.
     * Returns whether it ends open.
     */
    public boolean endScroll(int animation) {
        boolean open = mProgress >= 0.5f;
        if (animation == 0) {
            moveTo(open ? 1f : 0f);
            endMove(open);
        } else {
            snapWithVelocity(0, open);
        }
        return open;
    }

    /** Whether there is something to close: the page is open or on its way. */
    public boolean canCloseOverlay() {
        return mProgress > 0f;
    }

    public void closeWithoutAnimation() {
        cancelAnimation();
        moveTo(0f);
        endMove(false);
    }

    /** Animates the page open or closed; a higher velocity (px/s) makes it faster. */
    public void snapWithVelocity(int velocity, final boolean open) {
        cancelAnimation();
        final float target = open ? 1f : 0f;
        float distance = Math.abs(target - mProgress) * mWidth;
        int duration = (int) (SNAP_DURATION * Math.abs(target - mProgress));
        if (velocity > 0) {
            duration = Math.min(duration, (int) (1000 * distance / velocity));
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(Math.max(duration, 0));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!mCanceled) {
                    moveTo(target);
                    endMove(open);
                }
            }
        });
        mAnimator.start();
    }

    public void windowDetached() {
        closeWithoutAnimation();
    }

    /** Shows the launcher's keyword in the search bar. */
    public void updateKeyword(String keyword) {
        TextView hint = findViewById(R.id.search_hint);
        if (hint != null) {
            hint.setHint(keyword);
        }
    }

    /** Dark status bar icons while the opaque page (the news list) is at the top. */
    public void updateStatusBar(boolean opaque) {
        int flags = getSystemUiVisibility();
        if (opaque) {
            flags |= SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        setSystemUiVisibility(flags);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnChildListener(OnChildListener listener) {
        mOnChildListener = listener;
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mOnBackPressListener != null
                && mOnBackPressListener.isShowing()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mOnBackPressListener.onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A focused child that goes (a card hidden by its switch) leaves the window with no focus;
     * the page takes it back, so that keys (Back) still reach it.
     */
    @Override
    public void clearChildFocus(View child) {
        super.clearChildFocus(child);
        requestFocus();
    }

    /** A leftward drag on the open page closes it, unless a child handles the touches. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnChildListener != null && mOnChildListener.isChildHandle()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (-dx > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    cancelAnimation();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mWidth > 0) {
                    moveTo(Math.max(0f, Math.min(1f, 1f + (ev.getX() - mDownX) / mWidth)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                boolean open = velocity < -mMinFlingVelocity ? false
                        : velocity > mMinFlingVelocity || mProgress >= 0.5f;
                snapWithVelocity((int) Math.abs(velocity), open);
                break;
        }
        return true;
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void setProgress(float progress) {
        mProgress = progress;
        if (mBoundView != null) {
            mBoundView.setTranslationX(-(1f - progress) * mWidth);
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.windowRatio(progress);
        }
    }

    /** A move of the overlay's own: the page follows and the launcher is told. */
    private void moveTo(float progress) {
        setProgress(progress);
        if (mLauncherOverlayCallback != null) {
            try {
                mLauncherOverlayCallback.overlayScrollChanged(progress);
            } catch (RemoteException e) {
                Log.w(TAG, "overlayScrollChanged", e);
            }
        }
    }

    private void endMove(boolean open) {
        if (mLauncherOverlayCallback != null) {
            try {
                mLauncherOverlayCallback.overlayStatusChanged(open ? STATUS_OPENED : STATUS_CLOSED);
            } catch (RemoteException e) {
                Log.w(TAG, "overlayStatusChanged", e);
            }
        }
        if (open && !hasFocus()) {
            // Keys (Back) reach the open page through the focus.
            requestFocus();
        }
        if (!open && mOnScrollListener != null) {
            mOnScrollListener.endMoving();
        }
    }

    public interface OnScrollListener {
        /** A move ended with the page closed. */
        void endMoving();

        /** How far open the page is, 0..1. */
        void windowRatio(float ratio);
    }

    public interface OnChildListener {
        boolean isChildHandle();
    }

    public interface OnBackPressListener {
        boolean isShowing();

        void onBackPressed();
    }
}
