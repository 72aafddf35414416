// Stand-in for MPAndroidChart (not served): the shared settings of a chart component.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    protected float mTextSize = 10f;
    protected float mXOffset = 5f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** In dp. */
    public void setTextSize(float size) {
        // Stored as given, whereas MPAndroidChart clamps the size to 6–24 and converts it to
        // pixels.
        mTextSize = size;
    }

    /** In dp. */
    public void setXOffset(float offset) {
        mXOffset = offset;
    }

    public int getTextColorValue() {
        return mTextColor;
    }

    public float getTextSizeValue() {
        return mTextSize;
    }

    public float getXOffsetValue() {
        return mXOffset;
    }
}
