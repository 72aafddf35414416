/*
 * Works as a side panel that opens and closes by scrolling its own content horizontally with a
 * Scroller, together with a mask view that dims the host container and closes the panel when
 * tapped. setMenuView must run before show or dismiss, because it creates the mask that
 * switchMaskView uses and adds this panel into the content container. show scrolls from mMenuWidth
 * back to 0, and dismiss scrolls from the current offset forward by mMenuWidth. computeScroll
 * advances each animation frame and keeps mIsMoving up to date, while mShow records whether the
 * panel is meant to be open.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.util.Utils;

public class BSSettingsView extends LinearLayout {
    private static final String TAG = "VIEW";
    private View mMenuView = null;
    private Scroller mScroller = null;
    private int mMenuWidth = 0;
    private int mScreenWidth = 0;
    private boolean mIsMoving = false;
    private boolean mShow = false;
    /**
     * The duration is in milliseconds and is used for both the slide and the mask fade-in.
     */
    private int mDuration = 400;
    private Context mContext;
    private View mMaskView;//在主内容之上盖一层View,点击它时隐藏菜单
    public OnDismissListener mOnDismissListener;

    public BSSettingsView(Context context) {
        this(context, null);// 调用下面的构造函数
    }

    public BSSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);// 调用下面的构造函数
    }

    public BSSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(mContext);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public static BSSettingsView create(Context context) {
        return new BSSettingsView(context);
    }

    private void init(Context context) {
        mContext = context;
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        // 用于实现滑动效果
        mScroller = new Scroller(context);
        // Element 0 of the returned array is taken as the screen width.
        mScreenWidth = (Utils.getScreenWidthAndHeight(mContext))[0];
        // The panel takes seven ninths of the screen width; on a 1080-pixel screen that is 1080 *
        // 7 / 9 = 840.
        mMenuWidth = mScreenWidth * 7 / 9;
        Log.v(TAG, "init, mScreenWidth:" + mScreenWidth + " mMenuWidth:" + mMenuWidth);
    }

    private void addMaskBackgroundView(Context context, View contentView) {
        ViewGroup viewParent = (ViewGroup) contentView;
        mMaskView = new View(context);
        mMaskView.setBackgroundColor(mContext.getResources().getColor(R.color.bs_prescreen_settings_shadow));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The container is given a match-parent FrameLayout params object, and the mask is then
        // added with those same params so it covers the whole container.
        viewParent.setLayoutParams(layoutParams);
        viewParent.addView(mMaskView, viewParent.getLayoutParams());

        // The mask starts hidden, so it appears only after show calls switchMaskView(true).
        mMaskView.setVisibility(View.GONE);
        mMaskView.setClickable(true);
        mMaskView.setOnClickListener(new OnClickListener() {// 点击MaskView，关闭菜单
            @Override
            public void onClick(View v) {
                if (isShow()) {
                    dismiss();
                }
            }
        });

    }

    public void setMenuWidth(int width) {
        // This needs the panel to already have layout params, so call it after setMenuView has
        // added the panel to its container.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        mMenuWidth = width;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
        // A closed panel stands scrolled out by its width, where show() starts from.
        if (!mShow) {
            scrollTo(width, 0);
        }
        Log.v(TAG, "setMenuWidth, width:" + width + " mMenuWidth:" + mMenuWidth);
    }

    public void setMenuView(Context context, View menuView, ViewGroup contentView) {
        addMaskBackgroundView(context, contentView);
        mMenuView = menuView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The menu fills the whole panel.
        addView(mMenuView, layoutParams);
        // The panel is added after the mask, so it sits above the mask in the container.
        contentView.addView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the panel is open it claims ACTION_DOWN, so touches that land on it do not fall
        // through to the views beneath.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isShow()) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void show() {
        // Runs when the panel is closed, and also while an animation is still running even if it
        // is already marked open, which restarts the slide from mMenuWidth.
        if (!isShow() || mIsMoving) {
            // With mMenuWidth = 840 this scrolls scrollX from 840 by -840 down to 0, bringing the
            // panel into view.
            startScroll(mMenuWidth, -mMenuWidth, mDuration);
        } else {
            return;
        }
        switchMaskView(true);

        mShow = true;
    }

    private void switchMaskView(boolean isShow) {
        // Showing fades the mask in over mDuration, while hiding it takes effect at once with no
        // animation.
        if (isShow) {
            mMaskView.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(mDuration);
            mMaskView.startAnimation(alphaAnimation);
        } else {
            mMaskView.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        if (isShow() || mIsMoving) {
            // The slide starts from the current scroll position; from a fully open scrollX of 0 it
            // ends at 840.
            startScroll(getScrollX(), mMenuWidth, mDuration);
        } else {
            return;
        }
        switchMaskView(false);
        mShow = false;

        // The listener is told at the start of the closing slide, not when the slide ends.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    // 菜单显示与否
    public boolean isShow() {
        return mShow;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the slide is running, and postInvalidate asks for
        // another frame, which calls computeScroll again; once the slide ends, mIsMoving drops to
        // false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            mIsMoving = true;
        } else {
            mIsMoving = false;
        }

        super.computeScroll();
    }

    public void startScroll(int startX, int dx, int duration) {
        Log.d(TAG, "startScroll()");
        // mIsMoving is set right away, so a show or dismiss made before the first frame still sees
        // the panel as moving.
        mIsMoving = true;
        mScroller.startScroll(startX, 0, dx, 0, duration);
        invalidate();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }
}
