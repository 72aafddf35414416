/*
 * Asks a system UI service to clean background tasks by binding to it, sending one Messenger
 * request and unbinding. bindService stores the context and callback; when the connection arrives,
 * onServiceConnected marks the binding and sends the request at once unless the callback reports
 * the launch animation unfinished. cleanMemory sends the request, with a reply Messenger when
 * asked, then unbinds; the reply handler passes the result's arg1 to the callback.
 */
package com.mivarex.prescreen.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class CleanMemoryManager {
    private static final String TAG = "CleanMemory";
    private static final boolean DEBUG = true;

    /**
     * Message codes: 7 is sent as the clean request and 8 is the only reply this class acts on.
     */
    private static final int FLAG_CLEAN_TASK = 7;
    private static final int FLAG_MEMORY_CLEANUP = 8;

    private static CleanMemoryManager INSTANCE;
    private static final Object lockObj = new Object();

    private Context mContext;

    /**
     * Set only in onServiceConnected, so until the connection is reported cleanMemory and
     * unbindService do nothing; the guard there also stops a reconnect while still bound from
     * sending a second request.
     */
    private boolean mBindService;

    private Messenger mServiceMessenger;

    private OnCleanMemoryCallback mOnCleanMemoryCallback;

    private CleanMemoryManager() {
    }

    public static CleanMemoryManager getInstance() {
        if (INSTANCE == null) {
            synchronized (lockObj) {
                if (INSTANCE == null) {
                    INSTANCE = new CleanMemoryManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Binding is asynchronous, so the request goes out later from onServiceConnected; mContext is
     * kept so the later unbind uses the same context as this bind.
     */
    public void bindService(Context context, OnCleanMemoryCallback callback) {
        mContext = context;
        mOnCleanMemoryCallback = callback;
        final ComponentName component = new ComponentName("com.android.systemui", "com.android.systemui.SystemUiProxyService");
        Intent intent = new Intent();
        intent.setComponent(component);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        if (mBindService) {
            context.unbindService(mServiceConnection);
            mBindService = false;
            mServiceMessenger = null;
        }
    }

    /**
     * Sends request 7 only while bound; after a successful send, or when the service messenger has
     * gone, it unbinds straight away, so each bind serves one request and a new bindService is
     * needed for the next.
     */
    public void cleanMemory(boolean needCallback, String pkg) {
        if (mBindService) {
            Message msg = Message.obtain();
            msg.what = FLAG_CLEAN_TASK;
            msg.arg1 = 0;
            if (!TextUtils.isEmpty(pkg) && msg.arg1 == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("pkg", pkg);
                msg.setData(bundle);
            }
            // mReplyMessenger reaches the service only through replyTo, so without it the callback
            // hears no result for this request.
            if (needCallback) {
                msg.replyTo = mReplyMessenger;
            }
            try {
                if (null == mServiceMessenger) {
                    Log.d(TAG, "bind notification service error!!!");
                    unbindService(mContext);
                    return;
                }
                if (DEBUG)
                    Log.d(TAG, "send clean background task msg, what:" + msg.what + " arg1:" + msg.arg1);
                mServiceMessenger.send(msg);
                unbindService(mContext);
            } catch (RemoteException e) {
                e.printStackTrace();
                unbindService(mContext);
            }
        }
    }

    /**
     * Runs on the main looper; for reply 8 it forwards arg1 to the callback and unbinds, which
     * does nothing when cleanMemory has already unbound after sending.
     */
    private Messenger mReplyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "onDisturbResult, gamelauncher, service callback, what:" + msg.what + " msg.arg1:" + msg.arg1);
            if (msg.what == FLAG_MEMORY_CLEANUP) {
                if (mOnCleanMemoryCallback != null) {
                    mOnCleanMemoryCallback.cleanMemory(msg.arg1);
                }
                unbindService(mContext);
            }
        }
    });

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceMessenger = new Messenger(service);
            if (DEBUG)
                Log.v(TAG, "onServiceConnected, mBindService:" + mBindService + " mOnCleanMemoryCallback:" + mOnCleanMemoryCallback);
            if (!mBindService) {
                mBindService = true;
                if (mOnCleanMemoryCallback == null || mOnCleanMemoryCallback.launchAnimFinished()) {
                    Log.d(TAG, "onServiceConnected: aaa");
                    cleanMemory(true, "");
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceMessenger = null;
        }
    };

    /**
     * launchAnimFinished gates the automatic request on connection, and cleanMemory(int) receives
     * the arg1 of reply 8.
     */
    public interface OnCleanMemoryCallback {
        void cleanMemory(int state);

        boolean launchAnimFinished();
    }
}
