/*
 * Passes the system close-dialogs broadcast on to one optional listener. The receiver registers
 * itself on construction, and start and stop check a flag so repeated calls neither register twice
 * nor unregister a receiver that is not registered.
 */
package com.mivarex.prescreen.quickstart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SystemCloseDialogsReceiver extends BroadcastReceiver {

    private Context context;
    private boolean isRegister = false;
    private OnSystemCloseDialogsListener mListener;

    public SystemCloseDialogsReceiver(Context context) {
        this.context = context;
        start();
    }

    public void start() {
        if (!isRegister && context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            context.registerReceiver(this, filter);
            isRegister = true;
        }
    }

    public void stop() {
        if (isRegister && context != null) {
            context.unregisterReceiver(this);
            isRegister = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When no listener is set, the broadcast is dropped.
        if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
            if (mListener != null) {
                mListener.onSystemCloseDialogs();
            }
        }
    }

    public void setOnSystemCloseDialogsListener(OnSystemCloseDialogsListener listener) {
        mListener = listener;
    }

    public interface OnSystemCloseDialogsListener {
        public void onSystemCloseDialogs();
    }
}
