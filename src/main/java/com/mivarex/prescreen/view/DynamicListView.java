/*
 * A ListView whose rows the user drags to reorder. dispatchTouchEvent records the newest touch y,
 * and startDragging, called while a gesture is under way, takes that y as its reference. It
 * snapshots the row into a bitmap and hides the real row. While dragging, dispatchDraw paints the
 * snapshot at the row's old top shifted by the finger's travel, and layoutChildren keeps the row
 * with the dragged id hidden. Each move may swap with a neighbour through the listener. Up or
 * cancel ends the drag with a synthetic cancel to the list, and an up whose hover centre lies
 * outside the list reports the row as removed.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * ListView whose rows are dragged to reorder. startDragging(position) lifts a row; as it passes a
 * neighbour's middle the two swap (RearrangeListener.onOrderChanged, then the adapter is
 * notified). A row released outside the list is reported to the OnItemRemoveListener. Rows are
 * followed by the adapter's stable item ids.
 */
public class DynamicListView extends ListView {
    /**
     * The adapter must not give a real row the id -1, or dragging it would look like no drag at
     * all.
     */
    private static final long INVALID_ID = -1;

    public interface RearrangeListener {
        void onOrderChanged(int first, int second);

        void onDragStart();

        void onDragEnd();
    }

    public interface OnItemRemoveListener {
        void onItemRemove(List<Long> removeList);
    }

    private RearrangeListener mRearrangeListener;
    private OnItemRemoveListener mOnItemRemoveListener;

    private long mDragId = INVALID_ID;
    private float mDownY;
    private float mLastY;
    private int mHoverLeft;
    private int mHoverTop;
    private Bitmap mHoverBitmap;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRearrangeListener(RearrangeListener listener) {
        mRearrangeListener = listener;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        mOnItemRemoveListener = listener;
    }

    /**
     * Lifts the row at position; the touch that is going on moves it.
     */
    public void startDragging(int position) {
        // Child indexes count from the first visible row; a position that is off screen gives null
        // and nothing is lifted.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || getAdapter() == null) {
            return;
        }
        mDragId = getAdapter().getItemId(position);
        // The hover's offset is always the touch's current y minus this value, so the snapshot
        // starts exactly over the row.
        mDownY = mLastY;
        mHoverLeft = row.getLeft();
        mHoverTop = row.getTop();
        // createBitmap throws for a zero width or height, so a row that hasn't been laid out still
        // gets a 1x1 bitmap.
        mHoverBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
                Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mHoverBitmap));
        row.setVisibility(INVISIBLE);
        if (getParent() != null) {
            // This keeps a scrolling parent from taking the gesture over once the row is lifted.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mRearrangeListener != null) {
            mRearrangeListener.onDragStart();
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before dispatching, so startDragging and dispatchDraw, which both read mLastY,
        // see this event's position.
        mLastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drag, the touch scrolls and clicks as a plain list.
        if (mDragId == INVALID_ID) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swapWithNeighbour(hoverCenter(ev.getY()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both the centre and the id are read before endDrag clears the bitmap that
                // hoverCenter measures and resets mDragId.
                float center = hoverCenter(ev.getY());
                long id = mDragId;
                endDrag(ev);
                // Only a real lift removes a row; a cancel never does. In a list 800 pixels high,
                // with a top of 700, a height of 100 and a travel of +60, the centre is 810, so
                // the row is reported.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && (center < 0 || center > getHeight())
                        && mOnItemRemoveListener != null) {
                    mOnItemRemoveListener.onItemRemove(Collections.singletonList(id));
                }
                if (mRearrangeListener != null) {
                    mRearrangeListener.onDragEnd();
                }
                return true;
            default:
                // Every other action is consumed so the list doesn't scroll under the dragged row.
                return true;
        }
    }

    private float hoverCenter(float y) {
        // For a row at top 200 and height 100, a touch going from 250 to 320 gives 200 + 70 + 50 =
        // 320.
        return mHoverTop + (y - mDownY) + mHoverBitmap.getHeight() / 2f;
    }

    /** Swaps the dragged row with the neighbour whose middle the hover has passed. */
    private void swapWithNeighbour(float center) {
        // The position is looked up by id on every move because earlier swaps change it; an id the
        // adapter no longer has stops any swap.
        int position = positionOf(mDragId);
        if (position < 0) {
            return;
        }
        int target = INVALID_POSITION;
        View above = getChildAt(position - 1 - getFirstVisiblePosition());
        View below = getChildAt(position + 1 - getFirstVisiblePosition());
        // The row above is checked first, and at most one swap happens per move. With the row
        // above at top 100 and height 80, its middle is 140, so a centre of 139 swaps with it.
        if (position > 0 && above != null && center < above.getTop() + above.getHeight() / 2f) {
            target = position - 1;
        } else if (position + 1 < getCount() && below != null && center > below.getTop() + below.getHeight() / 2f) {
            target = position + 1;
        }
        // The view moves no data: the listener must swap its items before the adapter, which has
        // to be a BaseAdapter for the cast, is notified; otherwise the old order is simply
        // redrawn.
        if (target != INVALID_POSITION) {
            if (mRearrangeListener != null) {
                mRearrangeListener.onOrderChanged(position, target);
            }
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * A linear scan over getCount(), so header and footer positions are asked for ids too.
     */
    private int positionOf(long id) {
        for (int i = 0; i < getCount(); i++) {
            if (getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    private void endDrag(MotionEvent ev) {
        mDragId = INVALID_ID;
        mHoverBitmap = null;
        // The list's own touch handling was skipped during the drag, so this copied cancel resets
        // its pressed and scroll state; the copy is recycled afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        // With the bitmap cleared, this redraw removes the hover image.
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are recycled: only the dragged one stays hidden under its hover image.
        for (int i = 0; i < getChildCount(); i++) {
            // Every visible child's visibility is set on each layout, so a recycled view that once
            // held the dragged row is shown again when it holds another row.
            long id = getAdapter().getItemId(getFirstVisiblePosition() + i);
            getChildAt(i).setVisibility(mDragId != INVALID_ID && id == mDragId ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverBitmap != null) {
            // It is drawn after the children so it sits on top; only the vertical travel moves it,
            // and the left edge stays where the row was.
            canvas.drawBitmap(mHoverBitmap, mHoverLeft, mHoverTop + (mLastY - mDownY), null);
        }
    }
}
