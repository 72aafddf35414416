/*
 * Holds the app's shared executors in one lazily created instance. getDefault uses double-checked
 * locking on a volatile field, so threads that race on first use still get a single instance. Disk
 * tasks run one at a time in the order they were handed over; network tasks share three threads;
 * main-thread work is posted to the main looper.
 */
package com.mivarex.prescreen.core;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's executors: one thread for the database and files (callers cast it to
 * ExecutorService to submit tasks), a pool for the network and the main thread.
 */
public class TaskManager {
    private static volatile TaskManager sInstance;

    private final ExecutorService mDiskIO;
    private final ExecutorService mNetworkIO;
    private final Executor mMainThread;

    private TaskManager() {
        mDiskIO = Executors.newSingleThreadExecutor();
        // At most three network tasks run at once; further ones wait in the pool's queue.
        mNetworkIO = Executors.newFixedThreadPool(3);
        mMainThread = new MainThreadExecutor();
    }

    public static TaskManager getDefault() {
        if (sInstance == null) {
            synchronized (TaskManager.class) {
                if (sInstance == null) {
                    sInstance = new TaskManager();
                }
            }
        }
        return sInstance;
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public Executor networkIO() {
        return mNetworkIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // post always runs the command later, even when execute is called on the main thread
            // itself.
            mHandler.post(command);
        }
    }
}
