package com.mivarex.prescreen.adapter.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper's callback for the settings sort list: rows move up and down, and each move,
 * swipe, selection and release goes to the listener. The drag and swipe switches only decide
 * whether a long press or a swipe gesture starts them; {@link ItemTouchHelper#startDrag} works
 * either way.
 */
public class TouchCallback extends ItemTouchHelper.Callback {
    private final OnItemTouchCallbackListener mListener;
    private boolean mEnableDrag = true;
    private boolean mEnableSwipe = true;

    public TouchCallback(OnItemTouchCallbackListener listener) {
        mListener = listener;
    }

    public void setEnableDrag(boolean enableDrag) {
        mEnableDrag = enableDrag;
    }

    public void setEnableSwipe(boolean enableSwipe) {
        mEnableSwipe = enableSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = mEnableSwipe ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mEnableDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mEnableSwipe;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return mListener != null && mListener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mListener != null) {
            mListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (mListener != null) {
            mListener.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (mListener != null) {
            mListener.clearView(recyclerView, viewHolder);
        }
    }
}
