/*
 * Runs the launcher's overlay page as a single shared object: it builds a window on the launcher's
 * window token, fills it with a ContainerLayout and a PrescreenView, and passes the launcher's
 * scroll start, progress and end to the container, which decides whether the page stays open.
 * setContext must run before getInstance, and a setWindowAttached overload must run before the
 * scroll and visibility calls, because setVisible dereferences mContainer. onResume and onPause
 * keep a resumed flag and a short pause marker message on the main-looper handler; updateKeyword
 * and closeOverlay read these. A content observer is registered on attach and unregistered on
 * detach or unbind, and RemoteViews added to the page are tracked so later updates reach the same
 * inflated view.
 */
package com.mivarex.prescreen.services;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.mivarex.launcherlibrary.ILauncherOverlayCallback;
import com.mivarex.prescreen.ContainerLayout;
import com.mivarex.prescreen.PrescreenView;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.db.LauncherOverlayProvider;
import com.mivarex.prescreen.quickstart.QuickStartManager;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.imp.IPreScreenViewRemoveListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the overlay's window, layout params and views; clear() drops the window references while
 * the static context stays set.
 */
public class ViewManager {
    public static final boolean DEBUG = false;
    private static final String TAG = "OverlayViewManager";
    /**
     * Set through setContext; getInstance throws while it is null, and the constructor creates the
     * handler only when it is already set.
     */
    private static Context mContext;
    private static ViewManager INSTANCE;
    private static final Object lockObj = new Object();

    /**
     * Main-looper handler that delivers observer callbacks, runs posted keyword updates and
     * carries the WHAT_PAUSE marker.
     */
    private Handler mHandler;
    /**
     * The launcher's params, edited in place for size and flags; setVisible flips touch and focus
     * flags on this same object and pushes it with updateViewLayout.
     */
    private WindowManager.LayoutParams mWMLayoutParams;
    private Window mWindow;
    private View mDecorView;
    private WindowManager mWindowManager;

    public boolean mVisible;
    /**
     * The message carries no work: it stays pending for 50 ms after onPause, and closeOverlay
     * reads its presence as "just paused".
     */
    private static final int WHAT_PAUSE = 1;
    /**
     * While false, waitUntilResume queues runnables instead of letting them be posted.
     */
    private boolean mResume;

    private PrescreenView mPrescreenView;
    private ContainerLayout mContainer;

    private OverlayContentObserver mOverlayContentObserver;
    private boolean mRegistered;

    /**
     * Runnables held back while paused, run in insertion order on the next onResume and then
     * cleared.
     */
    private ArrayList<Runnable> mBindOnResumeCallbacks = new ArrayList<>();
    private UpdateKeywordRunnable mUpdateKeywordRunnable;
    /**
     * Maps each applied RemoteViews to the view it inflated, so updateRemoteView can find that
     * view again.
     */
    private HashMap<RemoteViews, View> mRemoteViewsMap = new HashMap<>();
    private IPreScreenViewRemoveListener removeViewListener;

    private ViewManager() {
        if (mContext != null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
        }
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static ViewManager getInstance() {
        if (mContext == null) {
            throw new RuntimeException("context is null");
        }
        if (INSTANCE == null) {
            synchronized (lockObj) {
                INSTANCE = new ViewManager();
            }
        }
        return INSTANCE;
    }

    public void startScroll() {
        if (mContainer != null) {
            mContainer.startScrollFromLauncher();
        }
    }

    /**
     * The container turns endValue into open or closed; that result drives setVisible, and an open
     * page also tells PrescreenView it has focus. Without a container only mVisible is cleared.
     */
    public void endScroll(int endValue) {
        boolean show = mContainer != null ? mContainer.endScroll(endValue) : false;
        if (mContainer != null) {
            setVisible(show);
        } else {
            mVisible = false;
        }
        if (show) {
            mPrescreenView.windowFocused();
        }
    }

    /**
     * Forwards the launcher's scroll progress unchanged to the container.
     */
    public void updateScroll(float progree) {
        if (mContainer != null) {
            mContainer.onScroll(progree);
        }
    }

    public void onResume() {
        mResume = true;

        // Deferred callbacks run before the data refresh below, so a keyword update queued while
        // paused is applied first.
        if (mBindOnResumeCallbacks.size() > 0) {
            for (Runnable callback : mBindOnResumeCallbacks) {
                callback.run();
            }
            mBindOnResumeCallbacks.clear();
        }


        //onResume的时候如果prescreen展示了就需要去获取数据
        if (isVisible()) {
            JunkLogUtil.homeEnter(mContext, QuickStartManager.getDefault().getShowList().size(),
                    mPrescreenView.getChannel());
            mPrescreenView.refreshGameData();
        } else {//如果prescreen没有展示，则需要判断是否需要更新数据
            // The channel list is refreshed only when all three checks pass: the exit-time rule,
            // protocol agreement and a network connection.
            if (PreferenceUtils.isRefreshChannelListByExitTime(mContext)
                    && PreferenceUtils.isAgreeProtocolAndPolicy(mContext) && Utils.isNetworkConnected(mContext)) {
                mPrescreenView.udpateChannelList();
            }
        }
    }

    public void onPause() {
        mResume = false;

        // Removing a pending marker before sending a new one restarts the 50 ms window from the
        // latest pause.
        if (mHandler.hasMessages(WHAT_PAUSE)) {
            mHandler.removeMessages(WHAT_PAUSE);
        }

        mHandler.sendEmptyMessageDelayed(WHAT_PAUSE, 50);
    }

    public void setWindowAttached(WindowManager.LayoutParams layoutParams, ILauncherOverlayCallback overlayCallback) {
        // Null params report failure to the launcher through overlayAttached(false) and return
        // before any window is built or the observer is registered.
        if (layoutParams == null) {
            try {
                overlayCallback.overlayAttached(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        mWMLayoutParams = layoutParams;
        // The Dialog is used to obtain a Window, whose window manager is then bound to the
        // launcher's token.
        Dialog dialog = new Dialog(mContext, R.style.TestTheme);
        mWindow = dialog.getWindow();
        // Removes the decor view from an earlier attach so a repeat attach does not leave two
        // overlay windows.
        if (mWindowManager != null && mDecorView != null) {
            mWindowManager.removeViewImmediate(mDecorView);
        }
        if (mWindow != null) {
            mWindow.setWindowManager(null, mWMLayoutParams.token, "launcher_overlay", true);
            mWindowManager = mWindow.getWindowManager();
            Display defaultDisplay = mWindowManager.getDefaultDisplay();
            Point sSize = new Point();
            defaultDisplay.getRealSize(sSize);
            // Taking min and max makes the window's width the short side in either orientation: a
            // real size of 2400x1080 gives minSize 1080 and maxSize 2400, so the window is 1080
            // wide and 2400 tall.
            int minSize = Math.min(sSize.x, sSize.y);
            int maxSize = Math.max(sSize.x, sSize.y);
            DisplayMetrics sMetrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(sMetrics);
            sSize.set(Math.min(minSize, maxSize), Math.max(minSize, maxSize));

            mContainer = (ContainerLayout) View.inflate(mContext, R.layout.frame_container,
                    null);
            View windowView = mContainer.findViewById(R.id.bound_view);
            mPrescreenView = new PrescreenView(mContext, mContainer, sSize);
            mPrescreenView.setWindowAttached();
            // Both the bound view and the container start one full width to the left, off screen,
            // until scrolling brings them in.
            windowView.setTranslationX(-minSize);
            mContainer.setWidthAndTranslateX(minSize, -minSize);
            mContainer.setLauncherOverlayCallback(overlayCallback);
            mContainer.setOnScrollListener(mOnScrollListener);
            mWMLayoutParams.width = minSize;
            mWMLayoutParams.height = maxSize;
            // These flags let the window lay out over the whole screen and past its bounds.
            mWMLayoutParams.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mWMLayoutParams.gravity = Gravity.START;
            mWMLayoutParams.type = WindowManager.LayoutParams.TYPE_DRAWN_APPLICATION;
            mWMLayoutParams.softInputMode =  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            mWindow.setAttributes(mWMLayoutParams);

            setWindowBlur(mWMLayoutParams, 0, false);

            mWindow.setContentView(mContainer);

            mDecorView = mWindow.getDecorView();
            mWindowManager.addView(mDecorView, mWindow.getAttributes());
            // The window is added hidden, so it does not take touch or focus from the launcher
            // until a scroll opens it.
            setVisible(false);
            // Resets this system setting to 0 on each attach.
            Settings.System.putInt(mContext.getContentResolver(),"prescreen_get_article_is_null", 0);
        }

        registerContentProvider(mContext);
    }

    /**
     * Uses a caller-supplied window manager and container; no layout params or decor view are
     * stored, so a later setVisible only clears mVisible. Focus goes to PrescreenView at once and
     * no observer is registered here.
     */
    public void setWindowAttached(WindowManager wm, ContainerLayout container) {
        mWindowManager = wm;
        mContainer = container;
        Display defaultDisplay = wm.getDefaultDisplay();
        Point sSize = new Point();
        defaultDisplay.getRealSize(sSize);
        int minSize = Math.min(sSize.x, sSize.y);
        int maxSize = Math.max(sSize.x, sSize.y);
        DisplayMetrics sMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(sMetrics);
        sSize.set(Math.min(minSize, maxSize), Math.max(minSize, maxSize));
        mPrescreenView = new PrescreenView(mContext, mContainer, sSize);
        mPrescreenView.windowFocused();
        Settings.System.putInt(mContext.getContentResolver(),"prescreen_get_article_is_null", 0);
    }

    public void setVisible(boolean visible) {
        // Runs before the guard, so the container is enabled even when the window is not attached.
        mContainer.setEnabled(true);
        Log.d(TAG, "setVisible: ");
        if (mWMLayoutParams == null || mDecorView == null) {
            mVisible = false;
            return;
        }

        Log.v(TAG, "setVisible:" + visible + " oldVisible:" + mVisible);
        // The open window takes touch and focus; the closed one lets them through to the launcher.
        if (visible) {
            mWMLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mWMLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            mWMLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mWMLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // The listener is told only when hiding, and gets the previous visible value so it can
        // tell a real close from a repeated hide.
        if (removeViewListener != null && !visible) {
            removeViewListener.viewDismiss(false, mVisible);
        }
        mWindowManager.updateViewLayout(mDecorView, mWMLayoutParams);
        // Set after the listener call and layout update, so the listener still sees the old value.
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Height taken by system navigation: real display height minus usable height, e.g. 2400 - 2280
     * = 120. Needs an attached window manager.
     */
    public int getVirtualKeyHeight() {
        Display display =  mWindowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        return realSize.y - metrics.heightPixels;
    }

    public AssetManager getAssets() {
        return mContext != null ? mContext.getResources().getAssets() : null;
    }

    /**
     * Keeps the window and views; only the container is detached, the resumed flag cleared and the
     * observer unregistered.
     */
    public void windowDetached() {
        if (mContainer != null) {
            mContainer.windowDetached();
        }
        mResume = false;
        unregisterContentProvider(mContext);
    }

    /**
     * Drops references without removing anything from the window manager; mPrescreenView and
     * mWMLayoutParams are kept.
     */
    public void clear() {
        mWindowManager = null;
        mDecorView = null;
        mContainer = null;
    }

    public void closeOverlay() {
        closeOverlay(true, 1);
    }

    /**
     * Acts only while visible, and only when immediate is true, a pause marker is pending or
     * animated is 0. Animated 0 closes without animation, any other value snaps with zero
     * velocity, and PrescreenView is told to close even when the container refuses.
     */
    public void closeOverlay(boolean immediate, int animated) {
        if (immediate || mHandler.hasMessages(WHAT_PAUSE) || animated == 0)
            if (mVisible) {
                if (mContainer != null && mContainer.canCloseOverlay()) {
                    if (animated == 0) {
                        mContainer.closeWithoutAnimation();
                    } else {
                        mContainer.snapWithVelocity(0, false);
                    }
                }
                if (mPrescreenView != null)
                    mPrescreenView.closeOverlay();

            }
    }

    /**
     * Order matters: the launcher callback is detached first, the decor view removed while the
     * references still exist, the observer unregistered, and only then are references cleared.
     */
    public void launcherOverlayUnbind() {
        if (mContainer != null) {
            mContainer.setLauncherOverlayCallback(null);
        }
        if (mWindowManager != null && mDecorView != null) {
            mWindowManager.removeViewImmediate(mDecorView);
        }
        unregisterContentProvider(mContext);
        clear();
    }

    public void updateKeyword(String pkg, String keyword) {
        // One runnable is reused, so a later call overwrites the values and only the latest
        // keyword is applied; it is queued while paused, otherwise posted to the main handler.
        if (mUpdateKeywordRunnable == null) {
            mUpdateKeywordRunnable = new UpdateKeywordRunnable(pkg, keyword);
        } else {
            mUpdateKeywordRunnable.pkg = pkg;
            mUpdateKeywordRunnable.keyword = keyword;
        }
        if (!waitUntilResume(mUpdateKeywordRunnable, true)) {
            mHandler.post(mUpdateKeywordRunnable);
        }
    }

    /**
     * With recreate true, every earlier copy is removed before the add, so the runnable sits once
     * at the end of the queue; returns true when it was queued.
     */
    private boolean waitUntilResume(Runnable runnable, boolean recreate) {
        boolean ret = false;
        if (!mResume) {
            if (recreate) {
                while (mBindOnResumeCallbacks.remove(runnable)) ;
            }
            mBindOnResumeCallbacks.add(runnable);
            ret = true;
        }
        return ret;
    }

    private void registerContentProvider(Context context) {
        // The flag keeps registration to one at a time; the observer is created once and reused
        // across attaches.
        if (!mRegistered) {
            if (mOverlayContentObserver == null) {

                mOverlayContentObserver = new OverlayContentObserver(mHandler);
            }
            context.getContentResolver().registerContentObserver(LauncherOverlayProvider.Notification.CONTENT_URI, false, mOverlayContentObserver);
            mRegistered = true;
        }
    }

    private void unregisterContentProvider(Context context) {
        if (mRegistered) {
            context.getContentResolver().unregisterContentObserver(mOverlayContentObserver);
            mRegistered = false;
        }
    }

    /**
     * Ending a move hides the window; ratio updates go to setWindowBlur with the live params.
     */
    private ContainerLayout.OnScrollListener mOnScrollListener = new ContainerLayout.OnScrollListener() {
        @Override
        public void endMoving() {
            setVisible(false);
        }

        @Override
        public void windowRatio(float ratio) {
            setWindowBlur(mWMLayoutParams, ratio, true);
        }
    };

    private void setWindowBlur(WindowManager.LayoutParams params, float ratio, boolean needMethod) {
    }

    private class UpdateKeywordRunnable implements Runnable {
        private String pkg;
        private String keyword;

        public UpdateKeywordRunnable(String pkg, String keyword) {
            this.pkg = pkg;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Does nothing once clear() has dropped the container.
            if (mContainer != null) {
                mContainer.updateKeyword(keyword);
            }
        }
    }

    /**
     * Logs each change to the overlay notification URI; its callbacks come through the handler
     * passed in, here the main-looper one.
     */
    private static class OverlayContentObserver extends ContentObserver {

        public OverlayContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.d(TAG, "OverlayContentObserver, onChange " + uri);
        }
    }

    /** Puts the RemoteViews on the page, in the remote_views slot above the cards. */
    public void addRemoteView(RemoteViews remoteViews) {
        // Returns without adding when there is no container or no remote_views slot.
        ViewGroup parent = mContainer != null ? (ViewGroup) mContainer.findViewById(R.id.remote_views) : null;
        if (parent == null) {
            return;
        }
        // apply inflates a new view in this process, using parent for its layout params; the map
        // is keyed by this RemoteViews object.
        View view = remoteViews.apply(mContext, parent);
        parent.addView(view);
        mRemoteViewsMap.put(remoteViews, view);
    }

    /** Applies the update to the view added earlier from the same package and layout. */
    public void updateRemoteView(RemoteViews remoteViews) {
        // Matches by layout id and package, not by object; the first match is replaced and an
        // update with no match is dropped. Returning right after the remove and put keeps the loop
        // from going on over a changed map.
        for (RemoteViews added : mRemoteViewsMap.keySet()) {
            if (added.getLayoutId() == remoteViews.getLayoutId()
                    && added.getPackage().equals(remoteViews.getPackage())) {
                View view = mRemoteViewsMap.remove(added);
                remoteViews.reapply(mContext, view);
                mRemoteViewsMap.put(remoteViews, view);
                return;
            }
        }
    }


    /**
     * The listener receives the hide events sent from setVisible.
     */
    public void setCallBackListener(IPreScreenViewRemoveListener preScreenViewRemoveListener){
        removeViewListener = preScreenViewRemoveListener;
    }
}
