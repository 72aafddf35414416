/*
 * A ScrollView that, during nested scrolling, takes upward drags (dy > 0) for itself first: it
 * scrolls itself until it reaches its bottom and reports the amount used, so the nested child
 * receives only what is left. For dy of zero or less it consumes nothing in the pre-scroll step.
 * The other nested-scroll and intercept overrides simply pass through to ScrollView.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class BSVerticalScrollView extends ScrollView {
    public static final String TAG = "TestScrollView";

    public BSVerticalScrollView(Context context) {
        this(context,null);
    }

    public BSVerticalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BSVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BSVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Offset is the current scroll position, range is the full content height, and extent is
        // the visible height.
        int scrollOffset = computeVerticalScrollOffset();

        int scrollViewContentHeight = computeVerticalScrollRange();
        int scrollViewHeight = computeVerticalScrollExtent();
        int scrollRange = scrollViewContentHeight - scrollViewHeight; //ScrollView 可滚动区域

        // When the content is exactly the height of the view there is nothing to scroll, so the
        // whole dy is left to the child.
        if (scrollViewContentHeight == scrollViewHeight) {
            //内容未超出一个屏幕高度，不做拦截
            return;
        }

        if (dy>0) {
            // Being within one pixel of the bottom counts as being at the bottom, so the child
            // gets the whole dy.
            if (scrollOffset<scrollRange-1) {

                int scrollValue = 0;
                //ScrolView可滚动的区域
                int remainingScroll = scrollRange - scrollOffset;
                // Example: range 2000, extent 1200, so scrollRange is 800. At offset 700 the area is
                // 100. A dy of 150 scrolls 100 and reports 100 consumed, leaving 50 for the child.
                if (dy <= remainingScroll) {
                    scrollValue = dy;
                }else {
                    scrollValue = remainingScroll;
                }
                scrollBy(0,scrollValue);
                // Index 1 of consumed is the y axis, and that is what tells the nested-scroll
                // parent how much the child should not get.
                consumed[1] = scrollValue;
            }
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

}
