package com.mivarex.launcherlibrary;

import android.widget.RemoteViews;

/** Lets another app put RemoteViews on the overlay page. */
interface IRemoteViewManager {
    void addRemoteView(in RemoteViews view);
    void updateView(in RemoteViews view);
}
