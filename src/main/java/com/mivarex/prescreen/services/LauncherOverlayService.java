/*
 * Exposes an ILauncherOverlay binder to a bound launcher and forwards its calls to the ViewManager
 * singleton on the main thread. Most binder methods wrap their arguments in a Message for a
 * main-looper Handler, whose OverlayCallback switches on the what code and calls the matching
 * ViewManager method. isPrescreenVisible instead answers directly on the calling binder thread,
 * and openOverlay does nothing. ViewManager gets its context in onCreate and is told when the
 * launcher unbinds.
 */
package com.mivarex.prescreen.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.WindowManager;

import com.mivarex.launcherlibrary.ILauncherOverlay;
import com.mivarex.launcherlibrary.ILauncherOverlayCallback;
import com.mivarex.prescreen.App;

public class LauncherOverlayService extends Service {
    private static final String TAG = "OverlayService";

    public static final int OPTION_NO_ANIMATION = 0;
    public static final int OPTION_ANIMATION = 1;

    private Handler mHandler;
    private ILauncherOverlay.Stub mLauncherOverlayStub;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the binder exists, so every forwarded call finds ViewManager already given
        // the app context.
        ViewManager.setContext(App.getInstance().getContext());
        // Binder calls arrive on binder threads; posting through this main-looper Handler keeps
        // the forwarded ViewManager work on the main thread and in arrival order.
        mHandler = new Handler(Looper.getMainLooper(), new OverlayCallback());

        mLauncherOverlayStub = new ILauncherOverlay.Stub() {
            @Override
            public void openOverlay(int animation) throws RemoteException {
            }

            @Override
            public void closeOverlay(int commandOptions) throws RemoteException {
                // The int is boxed into msg.obj and unboxed by the callback; onScroll and
                // endScroll pass their values the same way.
                Message msg = Message.obtain(mHandler, OverlayCallback.CLOSE_OVERLY, commandOptions);
                msg.sendToTarget();
            }

            @Override
            public void endScroll(int animation) throws RemoteException {
                Message msg = Message.obtain(mHandler, OverlayCallback.END_SCROLL, animation);
                msg.sendToTarget();
            }

            @Override
            public void onPause() throws RemoteException {
                Message msg = Message.obtain(mHandler, OverlayCallback.ON_PAUSE);
                msg.sendToTarget();
            }

            @Override
            public void onResume() throws RemoteException {
                Message msg = Message.obtain(mHandler, OverlayCallback.ON_RESUME);
                msg.sendToTarget();
            }

            @Override
            public void onScroll(float progress) throws RemoteException {
                Message msg = Message.obtain(mHandler, OverlayCallback.UPDATE_SCROLL, progress);
                msg.sendToTarget();
            }

            @Override
            public void startScroll() throws RemoteException {
                Message msg = Message.obtain(mHandler, OverlayCallback.START_SCROLL);
                msg.sendToTarget();
            }

            @Override
            public boolean isPrescreenVisible() throws RemoteException {
                // Answered synchronously on the binder thread, not through the Handler.
                return ViewManager.getInstance().isVisible();
            }

            @Override
            public void windowAttached(WindowManager.LayoutParams layoutParams, ILauncherOverlayCallback callbacks, int clientOptions) throws RemoteException {
                // Layout params and client options travel in a Bundle paired with the callback,
                // since a Message carries only one obj.
                Bundle b = new Bundle();
                b.putParcelable("layout_params", layoutParams);
                b.putInt("client_options", clientOptions);
                Message msg = Message.obtain(mHandler, OverlayCallback.WINDOW_ATTACHED, Pair.create(b, callbacks));
                msg.sendToTarget();
            }

            @Override
            public void windowDetached(boolean isOpaque) throws RemoteException {
                Message msg = Message.obtain(mHandler, OverlayCallback.WINDOW_DETACHCHED, isOpaque);
                msg.sendToTarget();
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind:" + intent.toString());
        return mLauncherOverlayStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind:" + intent.toString());
        // ViewManager is told the launcher has gone.
        ViewManager.getInstance().launcherOverlayUnbind();
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }

    /**
     * Maps each what code to one ViewManager call; unknown codes are ignored.
     */
    public static class OverlayCallback implements Handler.Callback {
        public static final int START_SCROLL = 1;
        public static final int UPDATE_SCROLL = 2;
        public static final int END_SCROLL = 3;
        public static final int WINDOW_ATTACHED = 4;
        public static final int WINDOW_DETACHCHED = 5;
        public static final int CLOSE_OVERLY = 6;
        public static final int OPEN_OVERLY = 7;
        public static final int ON_RESUME = 8;
        public static final int ON_PAUSE = 9;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case START_SCROLL:
                    ViewManager.getInstance().startScroll();
                    break;
                case UPDATE_SCROLL:
                    float progress = (float) msg.obj;
                    ViewManager.getInstance().updateScroll(progress);
                    break;
                case END_SCROLL:
                    int option = (int) msg.obj;
                    ViewManager.getInstance().endScroll(option);
                    break;
                case WINDOW_ATTACHED:
                    // The instanceof check drops a message whose obj is not the Pair built by
                    // windowAttached.
                    if (msg.obj instanceof Pair) {
                        Pair<Bundle, ILauncherOverlayCallback> value = (Pair<Bundle, ILauncherOverlayCallback>) msg.obj;
                        ILauncherOverlayCallback callback = value.second;
                        WindowManager.LayoutParams layoutParams = value.first.getParcelable("layout_params");
                        int options = value.first.getInt("client_options");
                        ViewManager.getInstance().setWindowAttached(layoutParams, callback);
                    }
                    break;
                case WINDOW_DETACHCHED:
                    ViewManager.getInstance().windowDetached();
                    break;

                case CLOSE_OVERLY:
                    int animation = (int) msg.obj;
                    ViewManager.getInstance().closeOverlay(false, animation);
                    break;
                case ON_RESUME:
                    ViewManager.getInstance().onResume();
                    break;
                case ON_PAUSE:
                    ViewManager.getInstance().onPause();
                    break;
                default: break;
            }
            // Returning false lets the Handler's own handleMessage run too; that Handler does not
            // override it, so nothing more happens.
            return false;
        }
    }
}
