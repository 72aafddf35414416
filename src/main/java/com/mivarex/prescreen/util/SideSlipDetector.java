/*
 * Decides once per gesture whether a drag is horizontal enough to hand over to the host view's
 * parent. On down it stops the parent from intercepting. On the first move that leaves the touch
 * slop, it either releases the parent and reports a side slip or keeps the block in place.
 * mDistance doubles as a decided flag: it is set to -1 after the decision, so later moves return
 * false at once.
 */
package com.mivarex.prescreen.util;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 探测侧滑并判断是否允许父View拦截的工具类。
 */
public class SideSlipDetector {

    private static final String TAG = "SideSlipDetector";

    /**
     * A move counts as a side slip when its vertical travel is less than half its horizontal
     * travel.
     */
    private static final float RATE_SIDESLIP = 0.5f;
    private int mTouchSlop;

    private float mLastMotionX;
    private float mLastMotionY;
    private float mDistance;

    private View mHostView;

    public SideSlipDetector(Context context, View hostView) {
        mHostView = hostView;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (mHostView != null) {
            if (mHostView.getParent() != null) {
                mHostView.getParent().requestDisallowInterceptTouchEvent(
                        disallowIntercept);
            }
        }
    }

    /**
     * 判断是否侧滑：侧滑时允许父View拦截并返回true。
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                mDistance = 0;
                requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (mDistance == -1) {
                    return false;
                }
                // Both deltas are measured from the down point, because the last-motion fields are
                // set only on ACTION_DOWN.
                float dx = Math.abs(event.getX() - mLastMotionX);
                float dy = Math.abs(event.getY() - mLastMotionY);
                mDistance = (float) Math.sqrt(dx * dx + dy * dy);
                Log.d(TAG, "onInterceptTouchEvent: distance=" + mDistance + "---mTouchSlop=" + mTouchSlop +
                        "--- dx=" + dx + "---dy=" + dy);
                if (mDistance < mTouchSlop) {
                    // 小于mTouchSlop，继续判断
                    return false;
                }
                mDistance = -1;
                // With dx = 20 and dy = 8, 8 < 10, so it is a side slip; with dy = 12 the parent
                // stays blocked for the rest of the gesture.
                if (dy < dx * RATE_SIDESLIP) {
                    // 侧滑
                    requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }
}
