/*
 * Extends ItemTouchHelper and keeps its TouchCallback so drag and swipe can be switched on or off
 * after construction. The setEnableDrag and setEnableSwipe toggles only forward to that callback,
 * and startDrag defers entirely to the base class.
 */
package com.mivarex.prescreen.adapter.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SettingsSortTouchHelper extends ItemTouchHelper {
    private TouchCallback callback;

    public SettingsSortTouchHelper(TouchCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        super.startDrag(viewHolder);
    }

    public void setEnableDrag(boolean enableDrag) {
        callback.setEnableDrag(enableDrag);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        callback.setEnableSwipe(enableSwipe);
    }
}
