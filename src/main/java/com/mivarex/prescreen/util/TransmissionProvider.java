/*
 * Forwards method calls to a remote ITransmissionService in another package through a single
 * shared instance. Each call is queued under mBinderLock and a bind is requested; once connected,
 * a message is posted to a private HandlerThread that drains the queue oldest first into the
 * binder. When the queue is empty an unbind is scheduled 30 seconds later, and any new call
 * cancels it. Unbinding quits the thread and clears the binder, so the next call rebinds and
 * starts a new thread.
 */
package com.mivarex.prescreen.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.UserHandle;

import mivarex.assistant.provider.ITransmissionService;

import com.mivarex.prescreen.formiuihome.PALog;

import java.util.ArrayList;
import java.util.List;

public class TransmissionProvider {

    private static final String TAG = "TransmissionProvider";
    private static final String SERVICE_PACKAGENAME = "com.mivarex.joy";
    private static final String SERVICE_ACTION = "com.mivarex.prescreen.TRANSMISSION_PROVIDER";
    private Context mContext;
    private static volatile TransmissionProvider sInstance;
    private ITransmissionService mService;
    private boolean isBinded;
    /**
     * Idle time in milliseconds after the queue empties before the connection and worker thread
     * are torn down.
     */
    private static final long UNBIND_WAITING_TIME = 30000;
    private static final int MSG_UNBIND_SERVICE = 1;
    private static final int MSG_INVOKE_SERVICE = 2;
    /**
     * Calls waiting for a connected service, in arrival order; read and written only while holding
     * mBinderLock.
     */
    private List<TransParam> mParamList = new ArrayList<>();
    /**
     * Arguments of one queued invokeService call, handed to the remote service unchanged.
     */
    private class TransParam {
        String method;
        Bundle bundle;
        UserHandle userHandle;
        String intent;

        public TransParam(String method, Bundle bundle, UserHandle userHandle, String intent) {
            this.method = method;
            this.bundle = bundle;
            this.userHandle = userHandle;
            this.intent = intent;
        }
    }
    private HandlerThread mThread;
    private Handler mHandler;

    private Object mBinderLock = new Object();
    private ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection is handled like the idle timeout: binder and thread are cleared so
            // the next call binds again.
            unbindService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ITransmissionService.Stub.asInterface(service);
            isBinded = true;
            // Calls queued before the connection came up are dispatched now.
            sendMsg();
        }
    };

    private TransmissionProvider(Context context) {
        // Keeps the application context, because the singleton outlives any activity or service
        // that first asks for it.
        mContext = context.getApplicationContext();
    }

    public static TransmissionProvider getInstance(Context context) {
        // Double-checked locking; the volatile sInstance makes the built object visible to threads
        // that skip the lock.
        if (sInstance == null) {
            synchronized (TransmissionProvider.class) {
                if (sInstance == null) {
                    sInstance = new TransmissionProvider(context);
                }
            }
        }
        return sInstance;
    }

    public void invokeService(String method, Bundle bundle, UserHandle userHandle, String intent) {
        // Returns at once; the call is queued and runs later on the worker thread.
        bindService(method, bundle, userHandle, intent);
    }

    private void sendMsg() {
        synchronized (mBinderLock) {
            checkTread();
            // A pending unbind is cancelled so the connection stays while work is queued, and at
            // most one invoke message is posted because one pass drains the whole list.
            mHandler.removeMessages(MSG_UNBIND_SERVICE);
            if (!mHandler.hasMessages(MSG_INVOKE_SERVICE)) {
                Message message = Message.obtain();
                message.what = MSG_INVOKE_SERVICE;
                mHandler.sendMessage(message);
            }
        }
    }

    private synchronized void checkTread() {
        // The thread is built on first use and again after unbindService has quit and cleared it.
        if (mThread == null || !mThread.isAlive()) {
            PALog.i(TAG, " new HandlerThread ");
            mThread =  new HandlerThread(TAG);
            mThread.start();
            mHandler = new Handler(mThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    PALog.d(TAG, "handleMessage msg " + msg.what);
                    switch (msg.what) {
                        case MSG_UNBIND_SERVICE:
                            unbindService();
                            break;
                        case MSG_INVOKE_SERVICE:
                            try {
                                synchronized (mBinderLock) {
                                    // Sends queued calls oldest first while a binder is present;
                                    // an exception ends this pass, and items not yet sent stay
                                    // queued for the next invoke message.
                                    while (!mParamList.isEmpty() && mService != null) {
                                        TransParam transParam = mParamList.remove(0);
                                        mService.invokeService(transParam.method, transParam.bundle, transParam.userHandle, transParam.intent);
                                    }
                                    // Once the queue is empty the 30-second unbind timer starts,
                                    // unless one is already pending.
                                    if (mParamList.isEmpty() && !mHandler.hasMessages(MSG_UNBIND_SERVICE)) {
                                        sendEmptyMessageDelayed(MSG_UNBIND_SERVICE, UNBIND_WAITING_TIME);
                                    }
                                }
                            } catch (Exception e) {

                            }
                            break;
                    }
                }
            };
        }
    }

    private void bindService(String method, Bundle bundle, UserHandle userHandle, String intent) {
        PALog.d(TAG, "invoke method: %s", method);
        synchronized (mBinderLock) {
            mParamList.add(new TransParam(method, bundle, userHandle, intent));
        }
        // A bind is requested on every call; if a connection is already up the queued call is sent
        // now, otherwise onServiceConnected sends it.
        boolean isService = bindIntentService(mContext);
        if (isBinded && isService && mService != null)
            sendMsg();
        if (isService) {
            isBinded = true;
        } else {
            isBinded = false;
            // When the bind request is refused, one more attempt is made; the call stays queued
            // either way.
            bindIntentService(mContext);
        }
    }

    private boolean bindIntentService(Context context) {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGENAME);
        return context.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        synchronized (mBinderLock) {
            try {
                PALog.i(TAG, "unbindService & quitSafely");
                if (mServiceConn != null) {
                    mContext.unbindService(mServiceConn);
                }
                if (mThread != null) {
                    // quitSafely lets messages already due finish but drops delayed ones, such as
                    // a pending unbind.
                    mThread.quitSafely();
                }
            } catch (Exception e)  {

            } finally {
                // Reset in finally so the next invoke binds anew and builds a fresh thread even if
                // unbinding threw.
                isBinded = false;
                mService = null;
                mHandler = null;
                mThread = null;
            }
        }
    }
}
