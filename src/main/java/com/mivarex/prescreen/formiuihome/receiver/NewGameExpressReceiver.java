/*
 * Holds one process-wide broadcast receiver for the new-game-express refresh action and turns each
 * matching broadcast into calls on a single weakly held listener. getInstance builds the singleton
 * around the application context. registerReceiver and unregisterReceiver attach and detach
 * mAppReceiver on that context. setRefreshListener swaps the listener that onReceive reads on each
 * broadcast, and two boolean extras decide which listener callbacks run.
 */
package com.mivarex.prescreen.formiuihome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.ref.WeakReference;

public class NewGameExpressReceiver {
    private static final String TAG = "QuickStartViewReceiver";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NewGameExpressReceiver sInstance;
    private Context mContext;
    /**
     * Held weakly so this singleton never keeps a view alive; the caller must keep its own strong
     * reference, or callbacks stop once the listener is collected.
     */
    private WeakReference<IRefreshLisener> mIRefreshLisener;

    public interface IRefreshLisener {
        void onRefresh();
        void onClearData();
    }

    private NewGameExpressReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes mContext; later calls return the same object and ignore
     * their argument.
     */
    public static NewGameExpressReceiver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NewGameExpressReceiver.class) {
                if (sInstance == null) {
                    sInstance = new NewGameExpressReceiver(context);
                }
            }
        }
        return sInstance;
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jui.intent.action.ACTION_NEW_GAME_EXPRESS_REFRESH");
        mContext.registerReceiver(mAppReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        if (mAppReceiver != null) {
            mContext.unregisterReceiver(mAppReceiver);
        }
    }

    public void setRefreshListener(IRefreshLisener iRefreshLisener) {
        mIRefreshLisener = new WeakReference<>(iRefreshLisener);
    }

    private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "NewGameExpressReceiver -> onReceive: action=" + action);
            if ("jui.intent.action.ACTION_NEW_GAME_EXPRESS_REFRESH".equals(action)) {
                // Copied to a local so that a concurrent setRefreshListener cannot swap the
                // reference between the null check and get.
                WeakReference<IRefreshLisener> ref = mIRefreshLisener;
                IRefreshLisener listener = ref != null ? ref.get() : null;
                if (listener != null) {
                    // Missing extras read as false, so a broadcast with neither extra does
                    // nothing; with both set, onRefresh runs before onClearData.
                    if (intent.getBooleanExtra("new_game_express_refresh_data", false)) {
                        listener.onRefresh();
                    }
                    if (intent.getBooleanExtra("new_game_express_clear_data", false)) {
                        listener.onClearData();
                    }
                }
            }
        }
    };
}
