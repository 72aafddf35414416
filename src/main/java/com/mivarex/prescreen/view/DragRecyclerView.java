/*
 * A RecyclerView that records the x and y of every touch event it dispatches, before passing the
 * event on, so that other code can ask where the most recent touch was.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DragRecyclerView extends RecyclerView {

    /**
     * Index 0 holds x and index 1 holds y, both from MotionEvent getX and getY for the latest
     * dispatched event.
     */
    private float[] mLastTouch = new float[2];

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DragRecyclerView(Context context) {
        this(context,null,0);
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mLastTouch[0] = ev.getX();
        mLastTouch[1] = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    public float[] getLastTouchPosition() {
        // The same array is returned every time and updated in place, so a caller holding it will
        // see later touches.
        return mLastTouch;
    }
}
