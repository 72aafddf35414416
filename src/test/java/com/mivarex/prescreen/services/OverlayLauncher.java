/*
 * Plays the launcher's side of the overlay binder protocol in Robolectric tests. The constructor
 * clears ViewManager's static INSTANCE, creates LauncherOverlayService and wraps its onBind result
 * as ILauncherOverlay. attach() then hands over window params with this object as callback,
 * settle() drains the main looper, and page() searches every window root for the page. The
 * callbacks store the attached flag and each status. Calls go in order: construct, attach, then
 * scrollTo or unbind; page() returns null until some window holds R.id.bound_view.
 */
package com.mivarex.prescreen.services;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.mivarex.launcherlibrary.ILauncherOverlay;
import com.mivarex.launcherlibrary.ILauncherOverlayCallback;
import com.mivarex.prescreen.ContainerLayout;
import com.mivarex.prescreen.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Plays the launcher in the overlay tests: binds LauncherOverlayService and hears its callbacks. */
class OverlayLauncher extends ILauncherOverlayCallback.Stub {
    final Intent intent = new Intent().setClassName("com.mivarex.joy", LauncherOverlayService.class.getName());
    final List<Integer> statuses = new ArrayList<>();
    /**
     * Boxed so that null still means no overlayAttached call has arrived.
     */
    Boolean attached;
    ServiceController<LauncherOverlayService> service;
    ILauncherOverlay overlay;

    OverlayLauncher() throws Exception {
        // ViewManager is a process-wide singleton: each test starts with a fresh one.
        Field instance = ViewManager.class.getDeclaredField("INSTANCE");
        // Lets the reflective write below pass Java's access checks on the field.
        instance.setAccessible(true);
        instance.set(null, null);
        service = Robolectric.buildService(LauncherOverlayService.class, intent).create();
        // onBind is called straight on the service, and asInterface over a local Stub returns that
        // same object, so overlay calls run in-process on the calling thread.
        overlay = ILauncherOverlay.Stub.asInterface(service.get().onBind(intent));
    }

    /** Hands the overlay a window and returns its page root. */
    ContainerLayout attach() throws RemoteException {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A new Binder on each call gives every attach its own window token.
        params.token = new Binder();
        overlay.windowAttached(params, this, 0);
        // The looper is drained before the search, so work the overlay posts to the main thread
        // during attach has run by then.
        settle();
        return page();
    }

    void scrollTo(float progress) throws RemoteException {
        // Start, one progress value, then end, as a launcher swipe reports it; the tests pass 1f
        // to open the overlay fully.
        overlay.startScroll();
        overlay.onScroll(progress);
        overlay.endScroll(1);
        settle();
    }

    void unbind() {
        // onUnbind comes before destroy, and settle() then runs any teardown work the service
        // posted.
        service.get().onUnbind(intent);
        service.destroy();
        settle();
    }

    /**
     * Returns the parent of the first R.id.bound_view found among all window roots; the cast
     * throws if that parent is not a ContainerLayout.
     */
    static ContainerLayout page() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View bound = window.findViewById(R.id.bound_view);
            if (bound != null) {
                return (ContainerLayout) bound.getParent();
            }
        }
        return null;
    }

    static int windowFlags() {
        // Reads the flags from the page window's root layout params; throws NullPointerException
        // when no page window exists.
        return ((WindowManager.LayoutParams) page().getRootView().getLayoutParams()).flags;
    }

    static void settle() {
        // The first call runs what is due now; the second also advances the main looper's clock by
        // one second, so tasks posted with short delays run too.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Override
    public void overlayAttached(boolean attached) {
        this.attached = attached;
    }

    @Override
    public void overlayScrollChanged(float progress) {
    }

    @Override
    public void overlayStatusChanged(int status) {
        // Kept in arrival order, repeats included.
        statuses.add(status);
    }
}
