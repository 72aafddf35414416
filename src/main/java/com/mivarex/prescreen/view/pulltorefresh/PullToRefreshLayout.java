/*
 * Lets the user drag the content child past its scroll edge, then shows a refresh header above it
 * or a bottom view below it, or shifts it sideways. When a pull listener is set and no animation
 * is running, dispatchTouchEvent routes each touch to the handle methods. They track one pointer,
 * damp the finger offset with getContentTransY and place content, header and bottom view through
 * moveTo and updatePos, while updateState drives the header UI callbacks. On release the content
 * animates back to rest, or to the refresh position where onRefresh fires, and refreshComplete
 * later animates it home. Children get a synthetic cancel when a drag starts and a synthetic down
 * when the drag returns to zero.
 */
package com.mivarex.prescreen.view.pulltorefresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.mivarex.prescreen.R;

public class PullToRefreshLayout extends RelativeLayout{
    public static final String TAG = "PullToRefreshLayout";
    /**
     * Read once when the class loads, so changing the log level later has no effect on the debug
     * output.
     */
    public static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    private View mContentView;
    /**
     * A pointer index, not a pointer id, so it must be shifted whenever a lower-indexed finger
     * lifts (see handlePointerUpEvent).
     */
    private int mCurrentPointIndex = 0;
    /**
     * Content translation when the current drag began; the damped finger offset is added to it, so
     * a second drag continues from where the content sits.
     */
    private float mLastTransX = 0;
    private float mLastTransY;
    /**
     * Down coordinates; handleMoveEvent treats a Y of 0 as "no down recorded" and re-seeds them
     * from the move itself.
     */
    private float mLastDownX = 0;
    private float mLastDownY;
    /**
     * When true and the content is pulled open to at least the header height, touches above that
     * height go straight to the children so the header can be tapped.
     */
    private boolean isDispatchEvent = false;
    private boolean isDragging = false;
    private boolean isHeaderDefaultShow = false;
    /**
     * Finger Y at which the current vertical drag started; vertical offsets are measured from it,
     * and 0 means no drag origin.
     */
    private float mDragY;
    private static final short STATE_NORMAL = 0;
    private static final short STATE_READY_TO_REFRESH = 1;
    private static final short STATE_REFRESHING = 2;
    /**
     * One state per edge, indexed by DOWN (header) and UP (bottom view).
     */
    private short mCurrentState[] = new short[2];

    /**
     * Also used as indexes into mCurrentState and as the direction passed to toRefreshingAnimator.
     */
    private static final int UP = 1;
    private static final int DOWN = 0;
    public static final long ANIMATOR_TIME = 200;

    private boolean mIsRefreshing;
    private boolean mIsAnimation;
    /**
     * Set when a touch arrives during a refresh; while set, moveTo skips state changes, startPull
     * is not sent, and a release only animates back.
     */
    private boolean mIsUnderTouch;
    /**
     * Axis chosen by the last move; handleUpEvent uses it to pick the Y or X restore animation.
     */
    private boolean isDragUpDown = false;
    private int mDirect = DOWN;
    /**
     * Offset past which a release starts a refresh, from the resource dimension unless
     * setRefreshHeight overrides it.
     */
    private float mRefreshHeight;

    private int mSlop;

    private View mHeaderView;
    private int mHeaderHeight;
    private View mButtomView;
    private int mButtomHeight;

    private OnPullToRefreshListener mOnPullToRefreshListener;
    private OnHeaderUIListener mOnHeaderUIListener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mCurrentState[DOWN] = STATE_NORMAL;
        mCurrentState[UP] = STATE_NORMAL;
        mRefreshHeight = getResources().getDimension(R.dimen.zs_refresh_height);
    }

    private boolean canScrollVerticallyDownUp(int direction){
        return ViewCompat.canScrollVertically(mContentView, direction);
    }

    private boolean canScrollHorizontallyDrag(int direction){
        return ViewCompat.canScrollHorizontally(mContentView, direction);
    }

    public void setRefreshHeight(float height){
        mRefreshHeight = height;
    }

    /**
     * Replaces any previous header; a view without layout params gets full width and wrap-content
     * height.
     */
    public void setHeaderView(@NonNull View view){
        if(mHeaderView != null && mHeaderView != view){
            removeView(mHeaderView);
        }
        if(view.getLayoutParams() == null){
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = view;
        // Index 0 puts the header first in drawing order, beneath the content. mContentView was
        // taken from child 0 in onFinishInflate, so adding the header afterwards does not change
        // it.
        addView(mHeaderView, 0);
    }

    public void setButtomView(@NonNull View view){
        if(mButtomView != null && mButtomView != view){
            removeView(mButtomView);
        }
        if(view.getLayoutParams() == null){
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mButtomView = view;
        // Appended last, so the bottom view draws above the other children.
        addView(mButtomView, getChildCount());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the first inflated child; setContentView can replace it.
        mContentView = getChildAt(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(mHeaderView != null && !isDragging){
            // Parks the header just above the top edge by its measured height, unless a drag is
            // moving it.
            mHeaderHeight = mHeaderView.getMeasuredHeight();
            mHeaderView.setTranslationY(-mHeaderHeight);
        }
        if(mButtomView != null && !isDragging){
            // Brings the content back to 0 and, through updatePos, re-places the bottom view once
            // its height is known.
            restoreAnimatorY();
        }
    }

    public void setHeaderViewDefaultShow(boolean defaultShow){
        this.isHeaderDefaultShow = defaultShow;
    }

    public void startRefresh(){
        // Needs a header height, which onSizeChanged or onWindowFocusChanged sets. The content
        // jumps to the header height without animation, and updateState fires refreshing() if a
        // header UI listener is set.
        if(mHeaderView != null && mHeaderHeight > 0){
            mIsRefreshing = true;
            updateState(STATE_REFRESHING, DOWN);
            updatePos(mHeaderHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (DEBUG) {
            Log.d(TAG, "dispatchTouchEvent, event.getActionMasked() = " + event.getActionMasked()
                    + "; mOnPullToRefreshListener == null : " +
                    (mOnPullToRefreshListener == null) +
                    " mIsRefreshing:" + mIsRefreshing + " mIsUnderTouch:" + mIsUnderTouch);
        }
        // Without a pull listener, or while an animation runs, the view behaves like a plain
        // RelativeLayout.
        if(mOnPullToRefreshListener == null || mIsAnimation || mCurrentState == null){
            return super.dispatchTouchEvent(event);
        }
        if (DEBUG) {
            Log.d(TAG, "dispatchTouchEvent, isDispatchEvent = " + isDispatchEvent
                    + "; canPull = " + mOnPullToRefreshListener.canPull() + ";mLastTransY = " +
                    mLastTransY + "; event.getY() = " + event.getY()
                    + "; mHeaderHeight = " + mHeaderHeight);
        }
        // Header tap path: content open to the header height and touch within the header band.
        if(isDispatchEvent && mOnPullToRefreshListener.canPull() &&
                mLastTransY>= mHeaderHeight &&
                event.getY() < mHeaderHeight){
            if (DEBUG) {
                Log.d(TAG, "dispatchTouchEvent has dispatch to child");
            }
            return super.dispatchTouchEvent(event);
        }
        boolean handled = false;
        // A touch that starts during a refresh is marked so it cannot start a second one.
        if(mIsRefreshing){
            mIsUnderTouch = true;
        }
        switch(event.getActionMasked()){
            // A down the handler does not claim is still given to the children, but true is always
            // returned so this view receives the rest of the gesture.
            case MotionEvent.ACTION_DOWN:
                handled = handleDownEvent(event);
                if(!handled){
                    super.dispatchTouchEvent(event);
                }
                handled = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handled = handlePointerDownEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handled = handlePointerUpEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = handleMoveEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                handled = handleUpEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                handled = handleCancelEvent(event);
                break;
            default:
                break;
        }
        if(!handled){
            // Unclaimed events go to the children; an exception thrown from them is logged and the
            // event counted as handled.
            try{
                handled = super.dispatchTouchEvent(event);
            }catch (Exception e){
                e.printStackTrace();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on every focus change: the bottom view is measured from its laid-out height and
        // parked at the bottom edge, just out of sight.
        if(mButtomView != null){
            mButtomHeight = mButtomView.getHeight();
            mButtomView.setTranslationY(getHeight());
        }
        // A header shown by default opens fully once and starts in the dragging state, so the
        // first move can release it.
        if(mHeaderView != null && isHeaderDefaultShow){
            mHeaderHeight = mHeaderView.getHeight();
            isDragging = true;
            moveTo(mHeaderHeight);
            isHeaderDefaultShow = false;
        }
    }

    public void setDispatchEventToHeader(boolean isDispatch){
        this.isDispatchEvent = isDispatch;
    }

    private boolean handlePointerDownEvent(@NonNull MotionEvent event){
        boolean handled = false;
        // A new finger becomes the tracked pointer and its down origin, and while dragging it
        // restarts the drag origins so the offset carries over.
        mCurrentPointIndex = event.getActionIndex();
        mLastDownX = event.getX(mCurrentPointIndex);
        mLastDownY = event.getY(mCurrentPointIndex);
        if(isDragging){
            mLastTransX = mContentView.getTranslationX();
            mLastTransY = mContentView.getTranslationY();
            mDragY = mLastDownY;

            handled = true;
        }
        return handled;
    }

    /**
     * Records translation and finger origins for a new gesture. Returns true only when the content
     * already sits open at the header or bottom height, which keeps the down away from the
     * children.
     */
    private boolean handleDownEvent(@NonNull MotionEvent event){
        boolean handled = false;
        mLastTransX = mContentView.getTranslationX();
        mLastTransY = mContentView.getTranslationY();
        mLastDownX = event.getX();
        mLastDownY = event.getY();
        if (DEBUG) {
            Log.d(TAG, "handleDownEvent, mLastDownX : " + mLastDownX + "; mLastDownY = " + mLastDownY);
        }
        // Keeps the drag origin at the finger when a drag is already open (a default-shown header
        // or one left at the refresh position), so the offset continues from the current
        // translation.
        if(isDragging){
            mDragY = mLastDownY;
        }else{
            mDragY = 0;
        }
        if((mHeaderHeight > 0 && mLastTransY >= mHeaderHeight)
            || (mButtomHeight>0 && -mLastTransY >= mButtomHeight)){
            handled = true;
        }
        return handled;
    }

    private boolean handleMoveEvent(@NonNull MotionEvent event){
        boolean handled = false;

        float currDownX;
        float currDownY;
        try {
            // getX/getY throw when the tracked index is not in this event; the move is then
            // ignored.
            currDownX = event.getX(mCurrentPointIndex);
            currDownY = event.getY(mCurrentPointIndex);
        }catch(IllegalArgumentException e){
            Log.w(TAG, "handleMoveEvent IllegalArgumentException mCurrentPointIndex = " +
                    mCurrentPointIndex);
            return handled;
        }
        // After reset() or the refresh animation zeroed the origins mid-gesture, this move becomes
        // the new origin (pointer 0 coordinates).
        if(mLastDownY == 0){
            handleDownEvent(event);
        }
        float diffY = (currDownY - mLastDownY);
        float diffX = currDownX - mLastDownX;
        boolean canUp = false, canPull = false;
        boolean canLeft = false, canRight = false;
        boolean canVertical = false, canHorizontal = false;
        // Direction -1 asks whether the content can still scroll toward its top; a pull is allowed
        // only once it cannot and the listener agrees. canUp checks the bottom edge the same way.
        canPull = !canScrollVerticallyDownUp(-1) && mOnPullToRefreshListener.canPull();
        canUp = !canScrollVerticallyDownUp(1) && mOnPullToRefreshListener.canUp();
        canLeft = !canScrollHorizontallyDrag(1) && mOnPullToRefreshListener.canLeftDrag();
        canRight = !canScrollHorizontallyDrag(-1) && mOnPullToRefreshListener.canRightDrag();
        if (DEBUG) {
            Log.d(TAG, "handleMoveEvent canScrollHorizontallyDrag(1):" +
                    canScrollHorizontallyDrag(1)
                    + "; canScrollHorizontallyDrag(-1):" + canScrollHorizontallyDrag(-1)
                    + "; !canScrollVerticallyDownUp(-1):" + canScrollVerticallyDownUp(-1)
                    + "; canScrollVerticallyDownUp(1)" + canScrollVerticallyDownUp(1)
                    + "; canLeft = "
                    +
                    canLeft + "; canRight = " + canRight + "; canPull = " + canPull + "; canUp = "
                    + canUp);
        }

        float contentTransY;
        // The axis with the larger movement wins if its directions are allowed; on a tie, or when
        // neither is allowed, both stay false.
        if(Math.abs(diffY)>Math.abs(diffX) && (canPull || canUp)){
            canVertical = true;
            isDragUpDown = true;
        }else if(Math.abs(diffY)<Math.abs(diffX) && (canLeft || canRight)){
            canHorizontal = true;
            isDragUpDown = false;
        }

        //先处理isDragUpDown和非拖动状态不一致而引起的位移还原问题。这种情况发生在移动默认高度的HeaderView初始化就是
        // 处理dragging状态，不进分支条件或者拖动UP（Buttom）布局先向下拉再向上拖动返回原点过程中继续向上拖动
        if(isDragging){
            contentTransY = getContentTransY(currDownY - mDragY) + mLastTransY;
            // Stops the drag when the new offset would cross zero against the current side.
            // Example: content at -30 (bottom open) and the finger moves so the offset computes to
            // +5; the content snaps to 0 and the children get a fresh down.
            if((contentTransY >= 0 && mContentView.getTranslationY()<0)
                    || (contentTransY <=0 && mContentView.getTranslationY()> 0)){
                mContentView.setTranslationY(0);
                restoreAnimatorY();
                isDragging = false;
                mDragY = 0;
                sendDownEvent(event, 0);
                return handled;
            }
        }
        if (!isDragging) {
            if (canVertical) {
                // A drag starts only toward an allowed edge and beyond the touch slop.
                if ((((canPull && mLastDownY < currDownY)
                    || (canUp && mLastDownY > currDownY)) && Math.abs(diffY) > mSlop)) {
                    // Starting from the current finger makes the first offset 0, so the content
                    // does not jump by the slop distance.
                    mDragY = currDownY;
                    isDragging = true;
                    handled = true;
                    if(!mIsUnderTouch && mOnHeaderUIListener != null){
                        mOnHeaderUIListener.startPull();
                    }
                    // Cancels the gesture the children were tracking now that this view owns it.
                    sendCancelEvent(event);
                }
            }else if(canHorizontal){
                if ((((canLeft && mLastDownX > currDownX)
                        || (canRight && mLastDownX < currDownX)) && Math.abs(diffX) > mSlop)) {
                    // Horizontal drags apply the damped offset from the down X at once and do not
                    // use mDragY.
                    mContentView.setTranslationX(getContentTransY(diffX));
                    isDragging = true;
                    handled = true;
                    sendCancelEvent(event);
                }
            }
        } else {
            // Every move beyond the slop sends another cancel to the children while the drag
            // continues.
            if (Math.abs(diffY) > mSlop) {
                sendCancelEvent(event);
            }
            // Vertical moves are ignored while the content is shifted sideways.
            if (mContentView.getTranslationX() == 0 && (canVertical || canPull || canUp)) {
                contentTransY = getContentTransY(currDownY - mDragY) + mLastTransY;
                if (DEBUG) {
                    Log.d(TAG,
                            "handleMoveEvent, contentTransY:" + contentTransY + " canPull:"
                                + canPull
                                + "; canUp = " + canUp);
                }
                // Dragging back past zero during a refresh ends the refresh and pins the offset at
                // 0.
                if (mIsRefreshing && contentTransY < 0 && canPull && diffY < 0) {
                    refreshComplete();
                    contentTransY = 0;
                } else if (mIsRefreshing && contentTransY > 0 && canUp && diffY > 0) {
                    refreshComplete();
                    contentTransY = 0;
                }
                // Offsets toward an allowed edge go through moveTo, which also updates
                // header/bottom state; any other offset only moves the content.
                if(canPull && contentTransY > 0){
                    moveTo(contentTransY);
                }else if(canUp && contentTransY < 0){
                    moveTo(contentTransY);
                }else{
                    mContentView.setTranslationY(contentTransY);
                }

                // Back at rest the drag ends and the children get a new down so they can take over
                // the gesture.
                if(contentTransY == 0){
                    sendDownEvent(event, 0);
                    isDragging = false;
                    mDragY = 0;
                    return handled;
                }
            }else if(canHorizontal){
                // Shares the damping curve with vertical drags, measured from the down X.
                float contentTransX = getContentTransY(diffX) + mLastTransX;
                if (DEBUG) {
                    Log.d(TAG, "handleMoveEvent, contentTransX:" + contentTransX + " canLeft:"
                            + canLeft
                            + "; canRight = " + canRight);
                }
                mContentView.setTranslationX(contentTransX);
                if(contentTransX == 0){
                    sendDownEvent(event, 0);
                    isDragging = false;
                    return handled;
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Damps a finger distance d as (40000 - 7|d| - 7) * d / 80000, keeping its sign. Example: d =
     * 100 gives 49.1 and d = 1000 gives 412.4. The result peaks near 714 at d of about 2857 and
     * shrinks beyond that.
     */
    private float getContentTransY(float currDownY) {
        return (40000 - 7 * Math.abs(currDownY) - 7)*currDownY/80000;
    }

    private void moveTo(float y){
        // Header state is decided only while a header of known height exists and no touch began
        // during a refresh.
        if(mHeaderView != null && mHeaderHeight > 0 && !mIsUnderTouch){
            if (y >= mRefreshHeight) {
                updateState(STATE_READY_TO_REFRESH, DOWN);
            } else {
                updateState(STATE_NORMAL, DOWN);
            }
        }
        if(mButtomView != null && mButtomHeight>0 && !mIsUnderTouch){
            // The bottom view counts as ready only when the content moves up by at least the
            // refresh height.
            if (y < 0 && Math.abs(y) >= mRefreshHeight) {
                updateState(STATE_READY_TO_REFRESH, UP);
            } else {
                updateState(STATE_NORMAL, UP);
            }
        }
        updatePos(y);
    }

    private void updatePos(float y){
        if (mHeaderView != null && mHeaderHeight > 0) {
            // The header slides down with the content and stops once fully shown. Example: header
            // 150, y = 60 gives -90; y = 200 clamps to 0.
            float headerTranslationY = y- mHeaderHeight;
            if(headerTranslationY > 0){
                headerTranslationY = 0;
            }
            mHeaderView.setTranslationY(headerTranslationY);
        }
        if (mButtomView != null && mButtomHeight > 0) {
            // The bottom view rises with the content until fully shown. Example: view height 1000,
            // bottom 120, y = -50 gives 950; y = -300 gives 700, raised to 880.
            float buttomTranslationY = getHeight() + y;
            if(buttomTranslationY < getHeight()-mButtomHeight){
                buttomTranslationY = getHeight()-mButtomHeight;
            }
            mButtomView.setTranslationY(buttomTranslationY);
        }
        mContentView.setTranslationY(y);
    }

    private void updateState(short state, int direct){
        // Repeating the current state fires no callback.
        if(state == mCurrentState[direct]){
            return;
        }
        // Returns before recording the new state, so the recorded state only advances while a
        // header UI listener is attached.
        if (mOnHeaderUIListener == null) {
            return;
        }
        // Only the header edge gets UI callbacks; the bottom edge's state is recorded silently.
        if(direct == DOWN){
            switch(state){
                case STATE_NORMAL:
                    if (mCurrentState[direct] == STATE_READY_TO_REFRESH) {
                        mOnHeaderUIListener.pullRefreshToNormal();
                    }else if(mCurrentState[direct] == STATE_REFRESHING){
                        mOnHeaderUIListener.reset();
                    }
                    break;
                case STATE_READY_TO_REFRESH:
                    if(mCurrentState[direct] == STATE_NORMAL){
                        mOnHeaderUIListener.pullNormalToRefresh();
                    }
                    break;
                case STATE_REFRESHING:
                    if(mCurrentState[direct] == STATE_READY_TO_REFRESH){
                        mOnHeaderUIListener.refreshing();
                    }else if(mCurrentState[direct] == STATE_NORMAL){
                        mOnHeaderUIListener.refreshing();
                    }
                    break;
                default:
                    break;
            }
        }
        mCurrentState[direct] = state;
    }

    private boolean handlePointerUpEvent(MotionEvent event){
        boolean handled = false;
        boolean currIndex = false;
        int index = event.getActionIndex();
        if(DEBUG){
            Log.d(TAG, "handlePointerUpEvent, index:"+index+" mCurrentPointIndex:"+
                    mCurrentPointIndex);
        }
        if(index == mCurrentPointIndex){
            currIndex = true;
        }
        // When a finger at or below the tracked index lifts, later indexes shift down by one.
        // Example: fingers 0, 1, 2 tracking 2, finger 1 lifts, tracking becomes 1.
        if(index <= mCurrentPointIndex && mCurrentPointIndex > 0){
            mCurrentPointIndex -= 1;
        }
        // Falls back to the first pointer if the index runs past the pointer count.
        if(mCurrentPointIndex >= event.getPointerCount()){
            mCurrentPointIndex = 0;
        }

        if(isDragging){
            if(currIndex){
                mLastTransY = mContentView.getTranslationY();
                // This event still contains the lifting finger, so indexes at or above it are read
                // one higher. Example: two fingers, tracked 0 lifts, Y is read from index 1.
                // Re-basing translation and origin keeps the content from jumping.
                mLastDownY = event.getY(mCurrentPointIndex >= index ? mCurrentPointIndex + 1
                        : mCurrentPointIndex);
                mDragY = mLastDownY;
            }
            handled = true;
        }
        return handled;
    }

    private boolean handleUpEvent(@NonNull MotionEvent event){
        boolean handled = true;
        float currY = event.getY();
        float diffY = (currY - mLastDownY);
        // Direction comes from net Y travel since the down; zero travel counts as UP.
        if(diffY > 0){
            mDirect = DOWN;
        }else{
            mDirect = UP;
        }
        int direct = mDirect;
        if(isDragging){
            // -1 marks a release with no travel, or one moving back toward rest;
            // toRefreshingAnimator then animates to 0.
            if(diffY == 0 || (diffY>0 && mContentView.getTranslationY()<0)
                    || (diffY<0 && mContentView.getTranslationY()>0)){
                direct = -1;
            }
            // During a refresh, a release toward rest ends the drag and is left unhandled for the
            // children. Otherwise the content settles back at the refresh position.
            if(mIsRefreshing){
                if(direct == -1){
                    handled = false;
                    isDragging = false;
                }
                toRefreshingAnimator(direct);
            }else if(mIsUnderTouch){
                isDragging = false;
                restoreAnimatorY();
            }else{
                // The switch reads the state of the release edge, so a header that was ready does
                // not refresh on a release whose net travel is upward. isDragging stays set here:
                // the restore animation's end clears it, and after the refresh animation it stays
                // set so the next touch continues from the open position.
                switch(mCurrentState[mDirect]){
                    case STATE_NORMAL:
                        if(isDragUpDown){
                            restoreAnimatorY();
                        }else{
                            restoreAnimatorX();
                        }
                        break;
                    case STATE_READY_TO_REFRESH:
                        // Animate to the open position first, then record REFRESHING (firing
                        // refreshing() for the header) before the listener starts its work.
                        toRefreshingAnimator(mDirect);
                        updateState(STATE_REFRESHING, mDirect);
                        mIsRefreshing = true;
                        mOnPullToRefreshListener.onRefresh();
                        break;
                    default:
                        break;
                }
            }
        }else{
            /* 未拖动时，若内容仍有位移则恢复到原点；刷新中则停在刷新位置，由refreshComplete()恢复 */
            if(mContentView.getTranslationY() != 0){
                if(!mIsRefreshing){
                    restoreAnimatorY();
                }
            }else {
                reset();
            }
            handled = false;
        }
        // Every release clears the drag origin and the during-refresh touch mark.
        mDragY = 0;
        mIsUnderTouch = false;
        return handled;
    }

    public int getDirect(){
        return mDirect;
    }

    private void restoreAnimatorX(){
        // Animates the horizontal shift back to 0; its end resets the tracking state without
        // header callbacks.
        ValueAnimator animatorX = ValueAnimator.ofFloat(mContentView.getTranslationX(), 0);
        AnimatorXListener animatorXListener = new AnimatorXListener();
        animatorX.setDuration(ANIMATOR_TIME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatorX.setInterpolator(getRestoreInterpolator());
        } else {
            animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animatorX.addUpdateListener(animatorXListener);
        animatorX.addListener(animatorXListener);
        animatorX.start();
    }

    /**
     * Animates through updatePos so header and bottom view follow the content home; its end resets
     * tracking and the header UI.
     */
    private void restoreAnimatorY(){
        ValueAnimator animatorY = ValueAnimator.ofFloat(mContentView.getTranslationY(), 0);
        RestoreAnimatorListener restoreAnimatorListener = new RestoreAnimatorListener();
        animatorY.setDuration(ANIMATOR_TIME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatorY.setInterpolator(getRestoreInterpolator());
        } else {
            animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animatorY.addUpdateListener(restoreAnimatorListener);
        animatorY.addListener(restoreAnimatorListener);
        animatorY.start();
    }

    private void toRefreshingAnimator(int direct){
        // DOWN opens to the header height and UP to minus the bottom height; any other direction,
        // such as -1, animates to 0.
        int toY = 0;
        if(direct == DOWN){
            toY = mHeaderHeight;
        }else if(direct == UP){
            toY = -mButtomHeight;
        }
        ValueAnimator animatorY = ValueAnimator.ofFloat(mContentView.getTranslationY(), toY);
        RefreshAnimatorListener animatorListener = new RefreshAnimatorListener();
        animatorY.setDuration(ANIMATOR_TIME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatorY.setInterpolator(getRestoreInterpolator());
        } else {
            animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animatorY.addUpdateListener(animatorListener);
        animatorY.addListener(animatorListener);
        animatorY.start();
    }

    public void refreshComplete() {
        mIsRefreshing = false;
        // The UI refreshComplete callback is sent only while a gesture is in progress; otherwise
        // the restore animation's end sends reset instead.
        if(isDragging || mIsUnderTouch){
            if (mOnHeaderUIListener != null) {
                mOnHeaderUIListener.refreshComplete();
            }
        }
        // While a touch is down the content stays put; handleUpEvent restores it on release.
        if(!mIsUnderTouch){
            restoreAnimatorY();
        }
    }

    private boolean handleCancelEvent(@NonNull MotionEvent event){
        // A cancel is handled like a release, and false lets it also reach the children.
        handleUpEvent(event);
        return false;
    }

    private void sendCancelEvent(@NonNull MotionEvent event) {
        // Built from the first pointer's coordinates, with its event time moved forward by the
        // long-press timeout. Sent through super so it reaches the children without re-entering
        // this class's handling.
        MotionEvent e = MotionEvent.obtain(event.getDownTime(),
                event.getEventTime()
                    + ViewConfiguration.getLongPressTimeout(),
                MotionEvent.ACTION_CANCEL, event.getX(), event.getY(),
                event.getMetaState());
        super.dispatchTouchEvent(e);
    }

    private void sendMoveEvent(@NonNull MotionEvent event) {
        MotionEvent e = MotionEvent.obtain(event);
        e.setAction(MotionEvent.ACTION_MOVE);
        super.dispatchTouchEvent(e);
    }

    private void sendDownEvent(@NonNull MotionEvent event, float y){
        MotionEvent e;
        // Callers pass 0, which copies the current event as a down at its own coordinates.
        if(y != 0){
            e = MotionEvent.obtain(event.getDownTime(),
                    event.getEventTime(),
                    MotionEvent.ACTION_DOWN, event.getX(), y,
                    event.getMetaState());
        }else{
            e = MotionEvent.obtain(event);

        }
        e.setAction(MotionEvent.ACTION_DOWN);
        super.dispatchTouchEvent(e);
    }

    /**
     * Returns tracking and both edge states to idle without firing any UI callbacks.
     */
    private void reset(){
        isDragging = false;
        mLastDownX = 0;
        mLastDownY = 0;
        mLastTransX = 0;
        mLastTransY = 0;
        mCurrentPointIndex = 0;
        mCurrentState[DOWN] = STATE_NORMAL;
        mCurrentState[UP] = STATE_NORMAL;
        mDragY = 0;
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener onPullToRefreshListener) {
        mOnPullToRefreshListener = onPullToRefreshListener;
    }

    public void setOnHeaderUIListener(OnHeaderUIListener onHeaderUIListener) {
        mOnHeaderUIListener = onHeaderUIListener;
    }

    /**
     * Replaces the child captured at inflate as the view that is dragged and checked for
     * scrolling.
     */
    public void setContentView(View view){
        mContentView = view;
    }

    /**
     * Drives the horizontal restore; mIsAnimation is set for its run so dispatchTouchEvent lets
     * touches pass through untouched.
     */
    private class AnimatorXListener implements ValueAnimator.AnimatorUpdateListener, Animator
            .AnimatorListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            mContentView.setTranslationX(value);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            mIsAnimation = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            reset();
            mIsAnimation = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Cubic curve with control points (0.13, 0) and (0.3, 1). PathInterpolator needs Lollipop or
     * later, hence the version checks at each call.
     */
    private PathInterpolator getRestoreInterpolator(){
        return new PathInterpolator(0.13f, 0, 0.3f, 1f);
    }

    /**
     * Drives the vertical return to rest through updatePos, blocking touch handling while it runs.
     */
    private class RestoreAnimatorListener implements ValueAnimator.AnimatorUpdateListener, Animator
            .AnimatorListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            updatePos(value);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            mIsAnimation = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Ends at rest, so all tracking returns to idle and the header UI is told to reset.
            reset();
            if(mOnHeaderUIListener != null){
                mOnHeaderUIListener.reset();
            }
            mIsAnimation = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Drives the move to the refresh position, or to 0 for direction -1, blocking touch handling
     * while it runs.
     */
    private class RefreshAnimatorListener implements ValueAnimator.AnimatorUpdateListener,
            Animator.AnimatorListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            updatePos(value);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            mIsAnimation = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Zeroed down coordinates make the next move re-seed its origin, and the final
            // translation becomes the base for the next drag.
            mLastDownX = 0;
            mLastDownY = 0;
            mLastTransX = mContentView.getTranslationX();
            mLastTransY = mContentView.getTranslationY();
            mCurrentPointIndex = 0;
            mIsAnimation = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Header UI hooks: startPull when a vertical drag begins, the pull and refreshing changes from
     * updateState, refreshComplete during a touch, and reset when the restore animation ends.
     */
    public interface OnHeaderUIListener {
        void startPull();
        void pullNormalToRefresh();
        void pullRefreshToNormal();
        void refreshing();
        void refreshComplete();
        void reset();
    }

    /**
     * Gates for each drag direction, checked on every move together with the content's scroll
     * edges, and onRefresh, called once when a ready edge is released. Touch handling is active
     * only while this listener is set.
     */
    public interface OnPullToRefreshListener {
        boolean canPull();

        boolean canUp();

        boolean canLeftDrag();

        boolean canRightDrag();

        void onRefresh();
    }
}
