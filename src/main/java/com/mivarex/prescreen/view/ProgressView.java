/*
 * Draws a horizontal capsule-shaped bar: a full-width rounded background, then one coloured
 * rounded segment per progress value, stacked from the right edge leftwards. Callers pass
 * fractions of the width through one of the setProgress overloads, which store the array and post
 * a redraw while the view is shown. onDraw reads that array, the optional per-segment colours and
 * the optional single override colour on every pass.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.mivarex.prescreen.R;

public class ProgressView extends View {

    //进度的颜色
    public static final int[] COLORS = new int[]{0xFFFFAD00, 0xFFFF7100, 0xFF0074FF, 0xFF404040};

    //进度,相对于控件宽度的百分比
    private float[] mProgress;

    /**
     * Per-segment colours; used only when at least as long as mProgress, otherwise COLORS applies.
     */
    private int[] mColors;

    private Paint mPaint;

    /**
     * Half the view height, recomputed on every draw so the ends are full semicircles.
     */
    public float radius;
    /**
     * Zero means no override; any other value paints every segment this colour.
     */
    private int mColor;
    private Context mContext;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = getHeight();
        radius = bottom/2;
        //draw bg
        mPaint.setColor(mContext.getColor(R.color.game_statistics_progress_total_time_color));
        canvas.drawRoundRect(0, 0, getRight(), bottom, radius, radius, mPaint);
        //draw progress
        int drawWidth = getWidth();
        if (drawWidth <= 0 || mProgress == null || mProgress.length <= 0) {
            return;
        }
        int size = mProgress.length;
        int[] colors = mColors == null || mColors.length < size ? COLORS : mColors;
        float end = drawWidth;
        int lastLevel = size - 1;
        // Segments are drawn from the last index to index 0, so each earlier segment is painted on
        // top of the one to its right. Each segment reaches radius past its shared edges so the
        // rounded ends are overlapped by the neighbour drawn next. Example: width 200, progress
        // {0.25, 0.5}: index 1 covers 100-radius to 200, then index 0 covers 50 to 100+radius.
        for (int i = lastLevel; i >= 0; i--) {
            // Zero, negative and NaN entries take no space and draw nothing.
            if (!(mProgress[i] > 0)) {
                continue;
            }
            if (mColor != 0) {
                mPaint.setColor(mColor);
            } else {
                mPaint.setColor(colors[Math.min(i, 3)]);
            }
            final float start = end - drawWidth * mProgress[i];
            if (i == lastLevel) {
                float left = size <= 1 ? start : start - radius;
                canvas.drawRoundRect(left, 0, end, bottom, radius, radius, mPaint);
            } else if (i == 0) {
                canvas.drawRoundRect(start, 0, end + radius, bottom, radius, radius, mPaint);
            } else {
                canvas.drawRoundRect(start - radius, 0, end + radius, bottom, radius, radius, mPaint);
            }
            end = start;
        }
    }

    public void setProgress(float progress) {
        setProgress(new float[]{progress});
    }

    public void setProgress(float[] progress) {
        this.mProgress = progress;
        // Off-screen views only store the values; the next draw uses them.
        if (isShown()) {
            postInvalidate();
        }
    }

    public void setProgress(float[] progress, int[] colors) {
        // Inputs with a null array or mismatched lengths are ignored, leaving the previous state.
        if (progress == null || colors == null || progress.length != colors.length) {
            return;
        }
        this.mProgress = progress;
        this.mColors = colors;
        if (isShown()) {
            postInvalidate();
        }
    }

    /**
     * Triggers no redraw; takes effect on the next onDraw.
     */
    public void setProgressColor(@ColorInt int color) {
        this.mColor = color;
    }
}
