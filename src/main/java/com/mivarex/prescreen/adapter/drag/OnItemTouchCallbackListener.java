package com.mivarex.prescreen.adapter.drag;

import android.support.v7.widget.RecyclerView;

/**
 * Receives item touch events for reordering and swiping. onMove's return value reports whether the
 * move was accepted.
 */
public interface OnItemTouchCallbackListener {
    /**
     * when item moved call back
     */
    boolean onMove(int oldPosition, int newPosition);

    /**
     * when item is swiped
     */
    void onSwiped(int position);

    /**
     * when selected status changed
     */
    void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState);

    /**
     * when clear the ViewHolder's View
     */
    void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder);
}
