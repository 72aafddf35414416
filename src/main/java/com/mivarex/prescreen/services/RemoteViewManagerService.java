/*
 * Receives RemoteViews from bound clients through an IRemoteViewManager binder and hands them to
 * the ViewManager singleton on the main thread. Binder calls post each view with code 1 for add or
 * 2 for update, and the main-looper Handler skips null views and calls the matching ViewManager
 * method.
 */
package com.mivarex.prescreen.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.mivarex.launcherlibrary.IRemoteViewManager;

public class RemoteViewManagerService extends Service {

    private IRemoteViewManager.Stub mRemoteViewManager;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives ViewManager this service as context before any binder call can arrive.
        ViewManager.setContext(this);
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        RemoteViews rv = (RemoteViews) msg.obj;
                        if (rv != null) {
                            ViewManager.getInstance().addRemoteView(rv);
                        }
                        break;
                    }
                    case 2: {
                        RemoteViews rv = (RemoteViews) msg.obj;
                        if (rv != null) {
                            ViewManager.getInstance().updateRemoteView(rv);
                        }
                        break;
                    }
                }
                switch (msg.what) {

                }
            }
        };

        mRemoteViewManager = new IRemoteViewManager.Stub() {

            @Override
            public void addRemoteView(RemoteViews view) throws RemoteException {
                // Posted rather than applied here because binder calls run on binder threads.
                Message msg = Message.obtain(mHandler, 1, view);
                msg.sendToTarget();
            }

            @Override
            public void updateView(RemoteViews view) throws RemoteException {
                Message msg = Message.obtain(mHandler, 2, view);
                msg.sendToTarget();
            }
        };
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub created in onCreate.
        return mRemoteViewManager;
    }
}
