/*
 * Turns a vertical drag on a shrunk layout into a proportional expansion toward full screen, then
 * animates it to fully expanded or fully shrunk. onInterceptTouchEvent decides whether to take the
 * touch stream, and onTouchEvent feeds it to a FixedGestureDetector. The detector's onScroll,
 * onFling and onUp callbacks then drive expandLayout, startExpand and startShrink. State is shared
 * through mMode, the mExpanding flag and geometry captured on each ACTION_DOWN while shrunk; that
 * capture must happen before the scroll callbacks compute ratios from mMaxScrollY. An
 * OnExpandLayoutListener supplies the shrunk geometry and applies the sizes.
 */
package com.mivarex.prescreen.view.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.util.Device;

/**
 * Acts as its own gesture listener, so the detector callbacks below run on this instance's state.
 */
public abstract class ExpandDetectorLayout extends FrameLayout implements FixedGestureDetector.OnFixedGestureListener {
    private static final String TAG = "ExpandDetectorLayout";
    /**
     * Records what triggered a shrink; the value in effect when a shrink finishes is passed to the
     * listener's onShrinkEnd.
     */
    public enum ShrinkSource {
        BACK, HOME,GESTURE,CLICK
    }

    public static final int TYPE_SHRINK = 0;
    public static final int TYPE_EXPAND = 1;

    /**
     * Settled state, TYPE_SHRINK or TYPE_EXPAND; it changes when an expand or shrink ends or
     * snaps, while mExpanding marks the transition in between.
     */
    protected int mMode;
    /**
     * Last ratio applied by expandLayout; it drops repeated ratios during a transition and decides
     * expand or shrink when a transition starts.
     */
    private float mLastExpandRatio;
    private static final long ANIMATION_DURATION = 350L;

    protected int scrollViewMarginTop;
    protected int navigationViewMarginTop;

    private int mShrinkWidth;
    protected int mShrinkHeight;
    protected float mCurShrinkDownY;
    protected float mCurShrinkDownX;
    protected float mCurrentShrinkTop;

    protected float mCurMoveY;
    private int mTargetExpandHeight;
    private int mTargetExpandWidth;

    private boolean mExpanding;
    private FixedGestureDetector mGestureDetector;

    protected int mMaxScrollY;
    private boolean mSkipEventFlow;

    private OnExpandLayoutListener mExpandLayoutListener;
    private SineEaseOutInterpolator mSineEaseOutInterpolator;

    private ValueAnimator mExpandAnimator;
    private ValueAnimator mShrinkAnimator;

    /**
     * Doubles as a flag: it is -1 once the current gesture has passed the touch slop, and
     * otherwise holds the latest distance from the down point.
     */
    private float mDistance;
    private float mTouchSlop;
    protected Context mContext;

    private ShrinkSource mShrinkSource = ShrinkSource.GESTURE;

    //记录是否拦截事件的down事件
    protected boolean mInterceptDown;
    /**
     * Called from expandLayout: shown with alpha rising from 0 to 1 over the last 5 percent of
     * expansion, and hidden otherwise.
     */
    protected abstract void onShrinkIndicatorChange(boolean show,float alpha);

    public ExpandDetectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mGestureDetector = new FixedGestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(true);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMode = TYPE_SHRINK;
        mSineEaseOutInterpolator = new SineEaseOutInterpolator();
        scrollViewMarginTop = context.getResources().getDimensionPixelSize(R.dimen.scroll_view_margin_top);
        navigationViewMarginTop = context.getResources().getDimensionPixelSize(R.dimen.navigation_view_margin_top);
    }


    private boolean checkValidityOfExpandLayoutListener() {
        return mExpandLayoutListener != null;
    }

    private float getCurrentDistanceY(MotionEvent e) {
        return e.getRawY() - mCurShrinkDownY;
    }

    /**
     * Subclass hook deciding whether the shrunk layout may claim a gesture; it gates interception,
     * onDown and onTouchEvent.
     */
    protected abstract boolean isInterceptTouchEvent();

    /**
     * Never intercepts the down itself. While shrunk it resets per-gesture state and snapshots the
     * geometry that later ratios depend on; otherwise it marks the gesture to be ignored by the
     * detector callbacks.
     */
    private boolean processInterceptDown(MotionEvent ev) {
        Log.d(TAG, "ExpandDetectorLayout -> processInterceptDown: getRawY = " + ev.getRawY() +
                "---mExpanding = " + mExpanding + "---mMode = " + mMode);
        boolean intercept = false;
        if (!checkValidityOfExpandLayoutListener()) {
            return intercept; // 回调起来不合法时，不拦截
        }
        if (isShrinked()) {
            mLastExpandRatio = 0.f;
            mSkipEventFlow = false;
            mDistance = 0;
            mInterceptDown = false;

            mCurShrinkDownX = ev.getRawX();
            mCurShrinkDownY = ev.getRawY();
            mCurrentShrinkTop = mExpandLayoutListener.getShrinkLayoutTop();
            mShrinkHeight = mExpandLayoutListener.getShrinkLayoutHeight();
            mShrinkWidth = mExpandLayoutListener.getShrinkLayoutWidth();
            mTargetExpandHeight = Device.getRealDisplayHeightWithoutNav(mContext);
            mTargetExpandWidth = Device.getDisplayWidth(mContext);
            // A full expansion takes a drag of a quarter of the target height, e.g. 2000 px gives
            // mMaxScrollY 500.
            mMaxScrollY = mTargetExpandHeight / 4;
        } else {
            mSkipEventFlow = true;
        }
        Log.d(TAG, "ExpandDetectorLayout -> processInterceptDown: mSkipEventFlow = " + mSkipEventFlow
                + "---mCurShrinkDownY = " + mCurShrinkDownY + "--- mMaxScrollY = " + mMaxScrollY);
        return intercept;
    }

    /**
     * Measures the straight-line distance from the down point. Below touch slop nothing is
     * decided, and the first move past it makes the interception decision for this gesture.
     */
    private boolean processInterceptMove(MotionEvent ev) {
        Log.d(TAG, "ExpandDetectorLayout -> processInterceptMove: getRawY = " + ev.getRawY() +
                "---mDistance = " + mDistance + "---mExpanding = " + mExpanding + "---isExpanded = " + isExpanded() +
                "---mTouchSlop=" + mTouchSlop);
        boolean intercept = false;
        // After the slop decision, keep claiming the stream only while a transition is running or
        // the layout is already expanded.
        if (mDistance == -1) {
            return mExpanding || isExpanded();
        }
        float distanceY = ev.getRawY() - mCurShrinkDownY;
        float distanceX = Math.abs(ev.getRawX() - mCurShrinkDownX);
        float absDistanceY = Math.abs(ev.getRawY() - mCurShrinkDownY);
        mCurMoveY = ev.getRawY();
        mDistance = (float) Math.sqrt(distanceX * distanceX + absDistanceY * absDistanceY);
        if (mDistance < mTouchSlop) {
            return intercept;
        } else {
            mDistance = -1;
        }
        Log.d(TAG, "ExpandDetectorLayout -> processInterceptMove: " +
                "mMode = " + mMode + "---dy = " + distanceY + "---absDx = " + absDistanceY +"---isInterceptTouchEvent="+isInterceptTouchEvent());
        // Parsed as (shrunk and not moving down) or subclass refuses, so an upward drag on the
        // shrunk layout is left to children.
        if (mMode == TYPE_SHRINK && distanceY <= 0 || !isInterceptTouchEvent()) {
            return intercept;
        }
        intercept = isShrinked();
        return intercept;
    }


    /**
     * Maps ratio 0..1 to a size between the shrunk size and the display size and forwards it to
     * the listener; dy is only logged. For example, shrunk height 800, target 2000 and ratio 0.5
     * give maxHeight 1400.
     */
    public void expandLayout(float ratio, float dy) {
        Log.d(TAG, "ExpandDetectorLayout -> expandLayout: mLastExpandRatio = " + mLastExpandRatio +
                "---ratio = " + ratio + "---dy = " + dy + "---mExpanding = " + mExpanding);
        // Any zero here means geometry has not yet been captured on a shrunk down, so nothing is
        // sized.
        final boolean invalidParam = (mShrinkHeight == 0) || (mShrinkWidth == 0)
                || (mTargetExpandHeight == 0) || (mTargetExpandWidth == 0);

        if (((mExpanding) && (mLastExpandRatio == ratio))
                || (!checkValidityOfExpandLayoutListener())
                || invalidParam) {
            return;
        }
        // 确保进入滑动状态，开始展开
        if (!mExpanding) {
            // The first call of a transition picks its direction by comparing with the previous
            // ratio, and the start callback sets mExpanding.
            if (ratio > mLastExpandRatio) {
                onExpandStart();
            } else {
                onShrinkStart();
            }
        }

        final float shrinkAlpha = 1.f - ratio;
        final int maxHeight = Math.round(mShrinkHeight + (mTargetExpandHeight - mShrinkHeight) * ratio);
        final int maxWidth = Math.round(mShrinkWidth + (mTargetExpandWidth - mShrinkWidth) * ratio);
        mExpandLayoutListener.onLayoutExpand(ratio, maxHeight, maxWidth);

        if (ratio >= 0.95) {
            // 1 - (1 - ratio) * 20 maps ratio 0.95 to alpha 0 and 1.0 to alpha 1; ratio 0.975
            // gives 0.5.
            onShrinkIndicatorChange(true,1.f - shrinkAlpha * 20.f);
        } else {
            onShrinkIndicatorChange(false,0.f);
        }
        mLastExpandRatio = ratio;
    }

    public int getMaxScrollY() {
        return mMaxScrollY;
    }

    /**
     * Distance a fling with non-positive vertical velocity must exceed to still expand, e.g. 400
     * for mMaxScrollY 500.
     */
    public float getThresholdYOnFling() {
        return 0.8f * mMaxScrollY;
    }

    /**
     * Integer division happens before widening: mMaxScrollY 500 gives 166, not 166.67.
     */
    public float getThresholdYOnUp() {
        return mMaxScrollY / 3;
    }

    public boolean isExpandAnimating() {
        return mExpandAnimator != null && (mExpandAnimator.isStarted() || mExpandAnimator.isRunning());
    }

    /**
     * Both settled checks are false while mExpanding is true, so during a transition the layout is
     * neither shrunk nor expanded.
     */
    public boolean isExpanded() {
        return mMode == TYPE_EXPAND && !mExpanding;
    }

    public boolean isExpanding() {
        return mExpanding;
    }

    public boolean isShrinkAnimating() {
        return mShrinkAnimator != null && (mShrinkAnimator.isStarted() || mShrinkAnimator.isRunning());
    }

    public boolean isShrinked() {
        return mMode == TYPE_SHRINK && !mExpanding;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG, "ExpandDetectorLayout -> onDown: curDownY = " + e.getRawY() +
                "---mExpanding = " + mExpanding + "---mMode = " + mMode);
        if (isInterceptTouchEvent()) {
            mInterceptDown = true;
        }
        return true;
    }

    protected void onExpandEnd() {
        Log.d(TAG, "onExpandEnd");
        mExpanding = false;
        mMode = TYPE_EXPAND;
        if (checkValidityOfExpandLayoutListener()) {
            mExpandLayoutListener.onExpandEnd();
        }
    }

    protected void onExpandStart() {
        Log.d(TAG, "onExpandStart");
        mExpanding = true;
        if (checkValidityOfExpandLayoutListener()) {
            mExpandLayoutListener.onExpandStart();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "ExpandDetectorLayout -> onFling: mSkipEventFlow = " + mSkipEventFlow + "---velocityY = " + velocityY +
                "---curRawY = " + e2.getRawY() + "---downY = " + mCurShrinkDownY);
        // Gestures marked skipped, or starting above the scroll view's top margin, are left
        // unhandled.
        if (mSkipEventFlow || mCurShrinkDownY < scrollViewMarginTop) {
            return false;
        }
        // 竖向速度大于0时展开，否则按滑动距离决定展开还是缩小
        final float distanceY = getCurrentDistanceY(e2);
        if ((velocityY > 0)) {
            startExpand(distanceY);
        } else if (distanceY > getThresholdYOnFling()) {
            startExpand(distanceY);
        } else {
            startShrink(distanceY, ShrinkSource.GESTURE);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once settled expanded, FrameLayout's default interception applies and children receive
        // the events.
        if (isExpanded()) {
            return super.onInterceptTouchEvent(ev);
        }
        //拦截缩小状态下空闲区域的滑动事件，让自己处理.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return processInterceptDown(ev);
            case MotionEvent.ACTION_MOVE:
                return processInterceptMove(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "ExpandDetectorLayout -> onLongPress: ");
    }



    @Override
    public boolean onScroll(MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
        Log.d(TAG, "ExpandDetectorLayout -> onScroll: mSkipEventFlow = " + mSkipEventFlow + "---distanceY = " + distanceY +
                "---curRawY = " + e2.getRawY() + "---mCurShrinkDownY = " + mCurShrinkDownY);
        if (mSkipEventFlow || mCurShrinkDownY < scrollViewMarginTop) {
            return false;
        }
        final float curDistanceY = getCurrentDistanceY(e2);
        if (curDistanceY > 0) {
            final float ratio = curDistanceY / mMaxScrollY;
            final float safeRatio = ratio > 1.f ? 1.f : ratio;
            expandLayout(safeRatio, curDistanceY);
        } else {
            expandLayout(0.f, 0.f);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d(TAG, "ExpandDetectorLayout -> onShowPress: ");
    }

    protected void onShrinkEnd() {
        Log.d(TAG, "ExpandDetectorLayout -> onShrinkEnd: ");
        mExpanding = false;
        mMode = TYPE_SHRINK;
        if (checkValidityOfExpandLayoutListener()) {
            mExpandLayoutListener.onShrinkEnd(mShrinkSource);
        }
    }

    protected void onShrinkStart() {
        Log.d(TAG, "onShrinkStart");
        mExpanding = true;
        if (checkValidityOfExpandLayoutListener()) {
            mExpandLayoutListener.onShrinkStart();
        }
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "ExpandDetectorLayout -> onSingleTapUp: ");
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "ExpandDetectorLayout -> onTouchEvent: getAction = " + event.getAction() +
                "---getRawY = " + event.getRawY() + "---mCurShrinkDownY=" + mCurShrinkDownY + "---getPointerCount = " + event.getPointerCount());

        // 先处理拦截的情况
        if (mInterceptDown && event.getAction() == MotionEvent.ACTION_MOVE) {
            // On the first move after a down that onDown flagged, an upward start on the shrunk
            // layout disables the detector callbacks for the rest of the gesture. This move goes
            // to FrameLayout rather than the detector.
            final float distanceY = event.getRawY() - mCurShrinkDownY;
            if(distanceY <= 0 && isShrinked()){
                mSkipEventFlow = true;
            }
            mInterceptDown = false;
            return super.onTouchEvent(event);
        }

        // 缩小状态且不拦截时，跳过手势处理，交给父类
        if ((isShrinked()) && !isInterceptTouchEvent() ) {
            // Marking the gesture skipped keeps any later up or fling callback from animating.
            mSkipEventFlow = true;
            return super.onTouchEvent(event);
        }

        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onUp(MotionEvent e) {
        Log.d(TAG, "ExpandDetectorLayout -> onUp: mSkipEventFlow = " + mSkipEventFlow + "---curRawY = " + e.getRawY() +
                "---downY = " + mCurShrinkDownY);
        if (mSkipEventFlow || mCurShrinkDownY < scrollViewMarginTop) {
            return false;
        }

        final float distanceY = getCurrentDistanceY(e);
        // 恢复到正常界面,还是展开界面
        if (distanceY > getThresholdYOnUp()) {
            startExpand(distanceY);
        } else {
            startShrink(distanceY, ShrinkSource.GESTURE);
        }

        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        Log.d(TAG, "ExpandDetectorLayout -> requestDisallowInterceptTouchEvent: disallowIntercept = " + disallowIntercept);
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }


    public void setExpandLayoutListener(OnExpandLayoutListener listener) {
        mExpandLayoutListener = listener;
    }


    /**
     * Lets subclasses turn off the detector-driven transitions for the current gesture.
     */
    protected void setSkipEventFlow(boolean skip) {
        Log.d(TAG, "ExpandDetectorLayout -> setSkipEventFlow: " + skip);
        mSkipEventFlow = skip;
    }

    /**
     * Positions at or beyond either end snap immediately. Between them, it animates the ratio from
     * dy / mMaxScrollY to 1 and ends with onExpandEnd.
     */
    public void startExpand(float dy) {
        Log.d(TAG, "ExpandDetectorLayout -> startExpand: dy = " + dy);
        // 越过上界,直接退到非展开态
        if (dy <= 0.f) {
            expandLayout(0.f, 0.f);
            // mMode is set directly so the state is right even if no transition was running; the
            // end callback fires only for a running one.
            mMode = TYPE_SHRINK;
            if (mExpanding) {
                onShrinkEnd();
            }
            return;
        }
        // 越过下界,直接展开到全展开状态
        if (dy >= mMaxScrollY) {
            expandLayout(1.f, mMaxScrollY);
            mMode = TYPE_EXPAND;
            if (mExpanding) {
                onExpandEnd();
            }
            return;
        }

        // A second request while an expand animation runs is ignored rather than restarted.
        if (isExpandAnimating()) {
            return;
        }
        final float ratio = dy / mMaxScrollY;
        mExpandAnimator = ValueAnimator.ofFloat(ratio, 1.f);
        mExpandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame re-enters expandLayout, which drops repeated values while mExpanding
                // is set.
                final float viewHeight = (float) animation.getAnimatedValue();
                expandLayout(viewHeight, viewHeight * mMaxScrollY);
            }
        });
        mExpandAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onExpandEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        mExpandAnimator.setInterpolator(mSineEaseOutInterpolator);
        // Duration scales with the remaining distance: dy 250 of 500 gives ratio 0.5 and 175 ms.
        mExpandAnimator.setDuration((long) ((1 - ratio) * ANIMATION_DURATION));
        mExpandAnimator.start();
    }


    /**
     * Shrinks with the default 350 ms, scaled by the current ratio.
     */
    public void startShrink(float dy, ShrinkSource source) {
        startShrinkWithDuration(dy, ANIMATION_DURATION, source);
    }

    /**
     * A dy at or below 0 snaps to shrunk. Otherwise dy is capped at mMaxScrollY and the ratio
     * animates down to 0, finishing with onShrinkEnd, which reports source.
     */
    public void startShrinkWithDuration(float dy, long duration, ShrinkSource source) {
        Log.d(TAG, "ExpandDetectorLayout -> startShrinkWithDuration: dy = " + dy + "---source = " + source);
        // 越过上界,直接退到非展开态
        if (dy <= 0.f) {
            mShrinkSource = source;
            expandLayout(0.f, 0.f);
            mMode = TYPE_SHRINK;
            if (mExpanding) {
                onShrinkEnd();
            }
            return;
        }

        // The source is recorded only after this check, so an ignored request does not replace the
        // source of the running shrink.
        if (isShrinkAnimating()) {
            return;
        }
        mShrinkSource = source;
        final float scrollY = dy > mMaxScrollY ? mMaxScrollY : dy;
        final float ratio = scrollY / mMaxScrollY;

        mShrinkAnimator = ValueAnimator.ofFloat(ratio, 0.f);
        mShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float realAnimValue = (float) animation.getAnimatedValue();
                expandLayout(realAnimValue, realAnimValue * mMaxScrollY);
            }
        });
        mShrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onShrinkEnd();
            }
            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        mShrinkAnimator.setInterpolator(mSineEaseOutInterpolator);
        // E.g. dy 400 of 500 gives ratio 0.8 and, with 350, a 280 ms animation; a dy beyond the
        // maximum uses the full duration.
        mShrinkAnimator.setDuration((long) (ratio * duration));
        mShrinkAnimator.start();
    }


    /**
     * Supplies the shrunk geometry on each shrunk down and receives start, per-frame size and end
     * notifications.
     */
    public interface OnExpandLayoutListener {

        int getShrinkLayoutHeight();

        int getShrinkLayoutTop();

        int getShrinkLayoutWidth();

        void onExpandEnd();

        void onExpandStart();

        void onLayoutExpand(float ratio, int maxHeight, int maxWidth);

        void onShrinkEnd(ShrinkSource source);

        void onShrinkStart();
    }

}
