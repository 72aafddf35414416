/*
 * Keeps one process-wide receiver for the shortcut-update broadcast and forwards each one to a
 * weakly held listener's update. getInstance lazily creates the singleton around the application
 * context, and registerReceiver and unregisterReceiver are paired on that context.
 * setUpdateListener may be called at any time, because onReceive reads the current listener on
 * every broadcast.
 */
package com.mivarex.prescreen.formiuihome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.ref.WeakReference;

public class QuickStartViewReceiver {
    private static final String TAG = "QuickStartViewReceiver";
    private static volatile QuickStartViewReceiver sInstance;
    private Context mContext;
    /**
     * Held weakly; once the listener is garbage-collected or set to null, broadcasts are logged
     * and dropped.
     */
    private WeakReference<IUpdateLisener> mIUpdateLisener;

    public interface IUpdateLisener {
        void update();
    }

    private QuickStartViewReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance; only the first
     * context passed in is used.
     */
    public static QuickStartViewReceiver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (QuickStartViewReceiver.class) {
                if (sInstance == null) {
                    sInstance = new QuickStartViewReceiver(context);
                }
            }
        }
        return sInstance;
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jui.intent.action.SHORTCUT_UPDATE");
        mContext.registerReceiver(mAppReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        if (mAppReceiver != null) {
            mContext.unregisterReceiver(mAppReceiver);
        }
    }

    public void setUpdateListener(IUpdateLisener iUpdateLisener) {
        // Replaces any earlier listener, so only one listener is notified at a time.
        mIUpdateLisener = new WeakReference<>(iUpdateLisener);
    }

    private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "QuickStartViewReceiver -> onReceive: action=" + action);
            if ("jui.intent.action.SHORTCUT_UPDATE".equals(action)) {
                // Reading the field once means the null check and get act on the same reference.
                WeakReference<IUpdateLisener> ref = mIUpdateLisener;
                IUpdateLisener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    listener.update();
                }
            }
        }
    };
}
