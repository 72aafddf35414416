/*
 * Draws a filled, anti-aliased circle with a 63-pixel radius, centred in the view and colored from
 * a color resource, and then lets the image view draw its own drawable on top of it. Each
 * constructor path ends up storing the context, which onDraw needs in order to look up that color.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.mivarex.prescreen.R;

public class BSNewsPlayerView extends AppCompatImageView {

    private Context mContext;

    public BSNewsPlayerView(Context context) {
        this(context, null);
    }

    public BSNewsPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * This constructor and the three-argument one both set mContext. The one-argument constructor reaches it
     * through this(context, null), and onDraw reads mContext.
     */
    public BSNewsPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A new Paint is built on every draw, so the color resource is read again each time the
        // view draws.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mContext.getColor(R.color.bs_prescreen_news_player_icon_bg));
        mPaint.setStyle(Paint.Style.FILL);
        // getWidth()/2 and getHeight()/2 use integer division, so a 101-pixel-wide view puts the
        // centre at x = 50.
        canvas.drawCircle(getWidth()/2,getHeight()/2, (float) 63,mPaint);
        // The parent draws after the circle so that the image lies over it rather than under it.
        super.onDraw(canvas);
    }
}
