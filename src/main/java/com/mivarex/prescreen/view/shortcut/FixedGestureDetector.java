/*
 * Extends GestureDetector so a gesture's end always reaches the listener. When the base detector
 * does not report an ACTION_UP or ACTION_CANCEL as handled, such as a release that produced
 * neither fling nor single tap, onUp receives it and its result is returned.
 */
package com.mivarex.prescreen.view.shortcut;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FixedGestureDetector extends GestureDetector {
    private static final String TAG = "FixedGestureDetector";
    private OnFixedGestureListener mOnGestureListener;

    public FixedGestureDetector(Context context, OnFixedGestureListener listener) {
        super(context, listener);
        mOnGestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onTouchEvent pointerCount = " + ev.getPointerCount() + "---action = " + ev.getActionMasked());
        final int action = ev.getActionMasked();
        final boolean finalAction = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        boolean result = super.onTouchEvent(ev);
        if (!result && finalAction) {
            return mOnGestureListener.onUp(ev);
        }
        return result;
    }

    /**
     * Adds onUp to the standard callbacks; it receives only the final events the base detector
     * left unhandled.
     */
    public interface OnFixedGestureListener extends GestureDetector.OnGestureListener {
        boolean onUp(MotionEvent ev);
    }
}
