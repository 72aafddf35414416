/*
 * Draws a translucent mask over the whole view with a rounded-rectangle hole cut out, then plays a
 * guide animation. startGuiding builds the hole path and the circle's vertical travel range from
 * one rectangle, requests layout so onLayout can record the view bounds, and starts an
 * AnimatorSet. The set runs a circle animation (fade in, slide down, fade out) twice and then
 * fades the mask out. Each update listener writes shared fields and posts an invalidate, and
 * onDraw reads those fields.
 */
package com.mivarex.prescreen.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.mivarex.prescreen.R;

/**
 * 引导层, 在遮罩上留出由holePath定义的圆角矩形区域
 */

public class GuidingLayer extends View {
    private final static String TAG = "GuidingLayer";

    private Context mContext;

    /**
     * Plays circleAnim and then maskAnim; it is built once in the constructor and restarted by
     * each startGuiding.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * The whole view in local coordinates, set only on the first layout.
     */
    private RectF mLayerBoundary;
    /**
     * Null until startGuiding; onDraw draws nothing while it or mLayerBoundary is null.
     */
    private Path mHolePath;
    private Paint mMaskPaint;

    private int mMaskAlpha;

    private Drawable mCircleDrawable;
    /**
     * Circle travel range along Y, fixed by initCircleMovingRange; mCurCircleCenterY is the
     * current center written by the circle animation.
     */
    private float mStartCircleCenterY;
    private float mEndCircleCenterY;
    private float mCurCircleCenterY;
    private int mCircleAlpha;
    /**
     * Set by the circle animation and cleared by the mask animation, so the circle is hidden while
     * the mask fades.
     */
    private boolean mDrawCircle;

    public GuidingLayer(Context context) {
        this(context, null);
    }

    public GuidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mMaskAlpha = 255;
        init();
    }

    private void init() {
        mMaskPaint = new Paint();
        mCircleDrawable = getResources().getDrawable(R.drawable.pic_guide_bar, mContext.getTheme());

        initAnim();
    }

    private void initAnim() {
        mAnimatorSet = new AnimatorSet();

        // Replaces the 255 set in the constructor with 204 (255 * 0.8), the same value the mask
        // animation starts from, so the mask does not jump when it begins.
        mMaskAlpha = (int) (255 * 0.8);

        // The value runs 0 to 2 in three phases: 0–0.5 fades alpha in at the start Y, 0.5–1.5
        // moves the center linearly from start to end, and 1.5–2 fades alpha out. With repeat
        // count 1 the cycle plays twice, 5000 ms in all.
        ValueAnimator circleAnim = ValueAnimator.ofFloat(0, 2);
        circleAnim.setDuration(2500l);
        circleAnim.setRepeatMode(ValueAnimator.RESTART);
        circleAnim.setRepeatCount(1);
        circleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        circleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!mDrawCircle) {
                    mDrawCircle = true;
                }

                float fraction = (float) animation.getAnimatedValue();
                if (fraction <= 0.5f) {
                    // For example, 0.25 gives alpha 127 and 0.5 gives 255, which the middle phase
                    // leaves unchanged.
                    mCircleAlpha = (int) (fraction * 255 * 2);
                    mCurCircleCenterY = mStartCircleCenterY;
                } else if (fraction <= 1.5f) {
                    // For example, 1.0 puts the center halfway: start + (end - start) * 0.5.
                    mCurCircleCenterY = mStartCircleCenterY +
                            (mEndCircleCenterY - mStartCircleCenterY) * (fraction - 0.5f);
                } else {
                    // For example, 1.75 gives 0.25 * 510 = 127, and 2 gives 0.
                    mCircleAlpha = (int) ((2 - fraction) * 255 * 2);
                }
                postInvalidate();
            }
        });


        // Runs after both circle passes and fades the mask from 204 to 0 over 2000 ms.
        ValueAnimator maskAnim = ValueAnimator.ofInt((int) (255 * 0.8), 0);
        maskAnim.setDuration(2000);
        maskAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mDrawCircle) {
                    mDrawCircle = false;
                }

                mMaskAlpha = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        mAnimatorSet.playSequentially(circleAnim, maskAnim);
    }

    private void initCircleMovingRange(int bottom) {
        // The circle starts just above the hole's bottom edge and ends two drawable heights below
        // it; a height of 120 gives bottom - 20 to bottom + 240.
        mStartCircleCenterY = (float) (bottom - mCircleDrawable.getIntrinsicHeight() / 6.0);
        mEndCircleCenterY = bottom + 2 * mCircleDrawable.getIntrinsicHeight();
    }

    private void setHoleBoundary(int left, int top, int right, int bottom) {
        RectF rectF = new RectF(left, top, right, bottom);
        // Rounds the hole corners with the card_corners dimension.
        int cardCorner = getResources().getDimensionPixelSize(R.dimen.card_corners);
        mHolePath = new Path();
        mHolePath.addRoundRect(rectF, cardCorner, cardCorner, Path.Direction.CW);
    }

    public void endGuiding() {
        if (mAnimatorSet != null) {
            // Stops the sequence where it is; the mask alpha and the circle flag keep their last
            // values.
            mAnimatorSet.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHolePath == null || mLayerBoundary == null) {
            Log.d(TAG, "onDraw: return, holePath=" + mHolePath + "---layoutBoundary=" + mLayerBoundary);
            return;
        }

        mMaskPaint.setAlpha(mMaskAlpha);
        // The clip is saved and restored so that only the mask is clipped; the circle drawn
        // afterwards can cover the hole.
        int count = canvas.save();
        canvas.clipOutPath(mHolePath);
        // Paint's default color is black, so the mask is black at mMaskAlpha.
        canvas.drawRect(mLayerBoundary, mMaskPaint);
        canvas.restoreToCount(count);

        if (mDrawCircle) {
            // These are half the intrinsic size, so the bounds below give the full intrinsic size
            // centered on the view's center X and mCurCircleCenterY; for example, 120 x 120 in a
            // 1080-wide view spans X 480 to 600.
            int circleWidth = mCircleDrawable.getIntrinsicWidth() / 2;
            int circleHeight = mCircleDrawable.getIntrinsicHeight() / 2;

            int centerX = getWidth() / 2;

            mCircleDrawable.setBounds(centerX - circleWidth,
                    (int) (mCurCircleCenterY - circleHeight),
                    centerX + circleWidth,
                    (int) (mCurCircleCenterY + circleHeight));
            mCircleDrawable.setAlpha(mCircleAlpha);
            mCircleDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Set only once, so later layouts at another size keep the first bounds.
        if (mLayerBoundary == null) {
            mLayerBoundary = new RectF();
            mLayerBoundary.left = 0;
            mLayerBoundary.top = 0;
            mLayerBoundary.right = right - left;
            mLayerBoundary.bottom = bottom - top;
        }
    }

    /**
     * The hole and the range must be set before start, because the animation frames read them.
     * Always returns true.
     */
    public boolean startGuiding(int left, int top, int right, int bottom) {
        setHoleBoundary(left, top, right, bottom);
        initCircleMovingRange(bottom);

        // Schedules a layout so onLayout can create mLayerBoundary if it does not exist yet.
        requestLayout();

        mAnimatorSet.start();
        return true;
    }
}
