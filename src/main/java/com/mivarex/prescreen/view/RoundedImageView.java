/*
 * Image view that clips its drawing to a rounded rectangle, either on all four corners or only the
 * bottom two, optionally inset by a border width. All of it happens in onDraw. A border width
 * above 0 sets a background and equal padding on every side. A radius above 0 then rebuilds mPath
 * over the view bounds and clips the canvas to it before the image is drawn inside the clip.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.mivarex.prescreen.R;

public class RoundedImageView extends AppCompatImageView {

    private float mRadius;
    private int mBorderWidth;
    private Path mPath;
    private boolean isBottomRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
        // Styleable index 1 is read as the radius and index 0 as the border width. Both default to
        // 0, so there is no clipping or border unless they are set.
        mRadius = typedArray.getDimensionPixelSize(1, 0);
        mBorderWidth = typedArray.getDimensionPixelSize(0, 0);
        isBottomRadius = false;
        typedArray.recycle();
        mPath = new Path();
    }

    /**
     * Radius and the bottom flag are read only in onDraw, so new values show on the next draw.
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setBottomRadius(boolean bottomRadius) {
        isBottomRadius = bottomRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBorderWidth > 0) {
            setBackgroundResource(R.drawable.bs_news_image_bg);
            setPadding(mBorderWidth, mBorderWidth, mBorderWidth, mBorderWidth);
        }
        if (mRadius > 0) {
            // The path is reused across draws and reset so that shapes do not pile up.
            mPath.reset();
            if (isBottomRadius) {
                // Only the two bottom corners are rounded
                float[] radius = { 0, 0, 0, 0, mRadius, mRadius, mRadius, mRadius };

                // With a border the clip is inset on every side. On a 100x100 view with a 4px
                // border the clip spans 4 to 96, so the background shows as a frame.
                if (mBorderWidth > 0) {
                    mPath.addRoundRect(mBorderWidth, mBorderWidth,
                            getWidth() - mBorderWidth, getHeight() - mBorderWidth,
                            radius, Path.Direction.CW);
                } else {
                    mPath.addRoundRect(0, 0, getWidth(), getHeight(), radius, Path.Direction.CW);
                }

            } else {
                if (mBorderWidth > 0) {
                    mPath.addRoundRect(mBorderWidth, mBorderWidth,
                            getWidth() - mBorderWidth, getHeight() - mBorderWidth,
                            mRadius, mRadius, Path.Direction.CW);
                } else {
                    mPath.addRoundRect(0, 0, getWidth(), getHeight(), mRadius, mRadius, Path.Direction.CW);
                }
            }
            canvas.clipPath(mPath);
        }
        super.onDraw(canvas);
    }
}
