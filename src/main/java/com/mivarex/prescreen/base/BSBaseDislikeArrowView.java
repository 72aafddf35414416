/*
 * Abstract base for a small fixed-size view: the constructor reads a fill color, width and height
 * from the DislikeArrowView styled attributes, and onMeasure always reports that size. Subclasses
 * draw with color and mPaint.
 */
package com.mivarex.prescreen.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.mivarex.prescreen.R;

public abstract class BSBaseDislikeArrowView extends View {
    public int width = 46;
    public int height = 21;
    public Paint mPaint = new Paint();
    public int color;

    public BSBaseDislikeArrowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Index 0 gives the color, index 2 the width and index 1 the height. Each falls back to
        // the color resource or to the 46 and 21 defaults.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DislikeArrowView, 0, 0);
        color = array.getColor(0, context.getColor(R.color.bs_prescreen_news_dislike_item_bg));
        // getDimension returns a float in pixels, and the cast drops the fraction. The 46 and 21
        // defaults are therefore raw pixels and are not scaled for screen density.
        width = (int) array.getDimension(2, width);
        height = (int) array.getDimension(1, height);
        array.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever size the parent's measure specs produced.
        setMeasuredDimension(width, height);
    }
}
