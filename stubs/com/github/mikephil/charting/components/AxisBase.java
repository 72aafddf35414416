// Stand-in for MPAndroidChart (not served): an axis: its range, grid, labels and formatter.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 1f;
    protected float mGranularity = 1f;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected int mGridColor = Color.GRAY;
    protected float[] mGridDash;
    protected boolean mCenterAxisLabels;
    protected IAxisValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) {
        // Only stores the value, whereas MPAndroidChart also marks the minimum as custom and
        // recomputes the axis range.
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setDrawAxisLine(boolean draw) {
        mDrawAxisLine = draw;
    }

    public void setDrawGridLines(boolean draw) {
        mDrawGridLines = draw;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setCenterAxisLabels(boolean center) {
        mCenterAxisLabels = center;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The label of value: the formatter's text, or the value itself. */
    public String getFormattedLabel(float value) {
        // With no formatter this stub truncates to an int (2.7 gives "2"), whereas MPAndroidChart
        // substitutes a default formatter.
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this)
                : String.valueOf((int) value);
    }

    public float getGranularityValue() {
        return mGranularity;
    }

    public boolean isDrawGridLines() {
        return mDrawGridLines;
    }

    public int getGridColorValue() {
        return mGridColor;
    }

    public float[] getGridDash() {
        return mGridDash;
    }

    public boolean isCenterAxisLabels() {
        return mCenterAxisLabels;
    }
}
