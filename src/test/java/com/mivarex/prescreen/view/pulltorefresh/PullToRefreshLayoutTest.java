/*
 * Builds a PullToRefreshLayout by hand with a plain content view, a 200 px header and a listener
 * that allows only pulling down. It starts a refresh programmatically and then sends a tap. After
 * a second of main looper time, the content must still be translated by the header height, so a
 * tap during a refresh does not collapse the header.
 */
package com.mivarex.prescreen.view.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    @Test
    public void aTapDuringARefreshLeavesTheHeaderAtTheRefreshPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshLayout layout = new PullToRefreshLayout(activity);
        View content = new View(activity);
        layout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setContentView(content);
        View header = new View(activity);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        // The header's 200 px height is the refresh position the content must keep at the end.
        layout.setHeaderView(header);
        layout.setOnPullToRefreshListener(new PullToRefreshLayout.OnPullToRefreshListener() {
            @Override public boolean canPull() { return true; }
            @Override public boolean canUp() { return false; }
            @Override public boolean canLeftDrag() { return false; }
            @Override public boolean canRightDrag() { return false; }
            @Override public void onRefresh() { }
        });
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();

        layout.startRefresh();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap with no movement, so no pull
        // distance should be applied.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 600, 0));
        // Advancing the looper by a second lets any animation started by the tap finish before the
        // position is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // 0.5 px of tolerance allows for float rounding in the translation.
        assertEquals(200f, content.getTranslationY(), 0.5f);
    }
}
