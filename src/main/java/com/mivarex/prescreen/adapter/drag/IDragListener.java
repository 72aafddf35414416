/*
 * Lets a caller ask for a drag to start on a given row.
 */
package com.mivarex.prescreen.adapter.drag;

import android.support.v7.widget.RecyclerView;

public interface IDragListener {
    void startDrag(RecyclerView.ViewHolder holder);
}
