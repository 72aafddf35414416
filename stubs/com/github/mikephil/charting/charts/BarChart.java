// Stand-in for MPAndroidChart (not served): a plain bar-chart renderer. It keeps the data and
// settings handed to it and draws the bars in the viewport, the right axis's labels and grid, and
// the x labels; description and legend are kept, not drawn.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Extends View, whereas MPAndroidChart's BarChart is a ViewGroup built on the library's chart base
 * classes.
 */
public class BarChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private BarData mData;
    private final float[] mOffsets = new float[4];
    private float mExtraBottomOffset;
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private boolean mDrawGridBackground;
    private boolean mDrawBarShadow;
    private boolean mDrawBorders;
    private boolean mTouchEnabled = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the data and redraws. The library also recomputes the axis ranges from the data,
     * while this stub draws against whatever minimum and maximum the axes hold.
     */
    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * Kept but never drawn, unlike the library, which draws the description. The legend is
     * likewise never drawn here.
     */
    public void setDescription(Description description) {
        mDescription = description;
    }

    /**
     * These flags are stored but onDraw never reads them. The library paints the grid background,
     * bar shadows and borders when they are set.
     */
    public void setDrawGridBackground(boolean draw) {
        mDrawGridBackground = draw;
    }

    public void setDrawBarShadow(boolean draw) {
        mDrawBarShadow = draw;
    }

    public void setDrawBorders(boolean draw) {
        mDrawBorders = draw;
    }

    /**
     * Empty in this stub. The library keeps these settings and its touch handling obeys them,
     * while this View has no chart touch handling at all.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Fixed offsets (px) of the plot area from the view's edges. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsets[0] = left;
        mOffsets[1] = top;
        mOffsets[2] = right;
        mOffsets[3] = bottom;
    }

    /** In dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        animate(durationMillis, easing, true);
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animate(durationMillis, easing, false);
    }

    private void animate(int durationMillis, Easing.EasingFunction easing, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    mPhaseX = (float) animation.getAnimatedValue();
                } else {
                    mPhaseY = (float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mOffsets[0];
        float top = mOffsets[1];
        float right = getWidth() - mOffsets[2];
        float bottom = getHeight() - mOffsets[3] - dp(mExtraBottomOffset);
        if (right <= left || bottom <= top) {
            return;
        }
        // Labels and grid come from one axis only, the right one when enabled. The library can
        // draw both axes.
        YAxis axis = mAxisRight.isEnabled() ? mAxisRight : mAxisLeft;
        float yMin = axis.getAxisMinimum();
        float yRange = Math.max(axis.getAxisMaximum() - yMin, 1e-6f);
        float xMin = mXAxis.getAxisMinimum();
        float xRange = Math.max(mXAxis.getAxisMaximum() - xMin, 1e-6f);
        float xScale = (right - left) / xRange;

        // right axis: horizontal grid lines with their labels
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        int labels = Math.max(axis.getLabelCount(), 2);
        for (int i = 0; i < labels; i++) {
            float value = yMin + yRange * i / (labels - 1);
            float y = bottom - (value - yMin) / yRange * (bottom - top);
            mPaint.setColor(axis.getGridColorValue());
            mPaint.setStrokeWidth(1f);
            canvas.drawLine(left, y, right, y, mPaint);
            if (axis.isEnabled()) {
                mPaint.setColor(axis.getTextColorValue());
                mPaint.setTextSize(dp(axis.getTextSizeValue()));
                canvas.drawText(axis.getFormattedLabel(value), right + dp(axis.getXOffsetValue()), y + mPaint.getTextSize() / 3f, mPaint);
            }
        }
        // x axis: dashed vertical grid lines and labels, centred between lines when asked
        float step = Math.max(mXAxis.getGranularityValue(), 1e-3f);
        mPaint.setTextSize(dp(mXAxis.getTextSizeValue()));
        for (float value = xMin; value <= mXAxis.getAxisMaximum() + 1e-4f; value += step) {
            float x = left + (value - xMin) * xScale;
            if (mXAxis.isDrawGridLines()) {
                mPaint.setColor(mXAxis.getGridColorValue());
                mPaint.setPathEffect(mXAxis.getGridDash() != null
                        ? new DashPathEffect(new float[]{mXAxis.getGridDash()[0], mXAxis.getGridDash()[1]}, mXAxis.getGridDash()[2]) : null);
                canvas.drawLine(x, top, x, bottom, mPaint);
                mPaint.setPathEffect(null);
            }
            float labelValue = mXAxis.isCenterAxisLabels() ? value + step / 2f : value;
            if (labelValue < mXAxis.getAxisMaximum()) {
                String label = mXAxis.getFormattedLabel(labelValue);
                float labelX = left + (labelValue - xMin) * xScale - mPaint.measureText(label) / 2f;
                mPaint.setColor(mXAxis.getTextColorValue());
                canvas.drawText(label, labelX, bottom + mPaint.getTextSize() * 1.5f, mPaint);
            }
        }
        if (mData == null) {
            return;
        }
        // bars
        float halfBar = mData.getBarWidth() / 2f * xScale;
        for (IBarDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            int shown = (int) Math.ceil(set.getEntryCount() * mPhaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float cx = left + (entry.getX() - xMin) * xScale;
                float height = (entry.getY() - yMin) / yRange * (bottom - top) * mPhaseY;
                if (height > 0) {
                    canvas.drawRect(cx - halfBar, bottom - height, cx + halfBar, bottom, mPaint);
                }
            }
        }
    }
}
