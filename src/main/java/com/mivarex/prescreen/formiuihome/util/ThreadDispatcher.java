/*
 * Hands Runnables either to a Handler bound to the main looper, so they run on the UI thread
 * whichever thread posts them, or to AssistTaskManager for background work, through a lazily
 * created process-wide instance.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadDispatcher {

    private static ThreadDispatcher sInstance;

    protected Handler mHandler;
    private ThreadDispatcher() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The method is synchronized so that two first callers cannot each build an instance.
     */
    public static synchronized ThreadDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadDispatcher();
        }
        return sInstance;
    }

    public void postToMainThread(Runnable runnable) {
        if (mHandler != null)
            mHandler.post(runnable);
    }

    public void runInBackgroud(Runnable runnable) {
        AssistTaskManager.getInstance().execute(runnable);
    }

    public int submitRunable(Runnable runnable) {
        return AssistTaskManager.getInstance().submit(runnable);
    }
}
