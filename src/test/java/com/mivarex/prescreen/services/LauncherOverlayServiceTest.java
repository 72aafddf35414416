/*
 * Runs the launcher overlay end to end through the test's OverlayLauncher, which attaches a
 * ContainerLayout page, scrolls it to a fraction and collects the status changes it reports.
 * Between steps the tests check overlay visibility, the window's FLAG_NOT_TOUCHABLE bit and the
 * translation of the bound view. They also check that closing after a pause, the stored exit time
 * and a failed attach behave as expected. settle() is called after each close so the result can be
 * read.
 */
package com.mivarex.prescreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.ContainerLayout;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.util.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherOverlayServiceTest {

    @Test
    public void launcherScrollsTheOverlayOpenAndClosesIt() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        ContainerLayout page = launcher.attach();
        View bound = page.findViewById(R.id.bound_view);
        assertFalse(launcher.overlay.isPrescreenVisible());
        // While closed, the window ignores touches and the bound view sits one page width to the
        // left.
        assertTrue((OverlayLauncher.windowFlags() & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(-page.getWidth(), bound.getTranslationX(), 0.5f);

        // 0.7 is past half of the page, so the scroll completes the opening: the view moves to 0
        // and the window accepts touches.
        launcher.scrollTo(0.7f);
        assertTrue(launcher.overlay.isPrescreenVisible());
        assertEquals(0f, bound.getTranslationX(), 0.5f);
        assertEquals(0, OverlayLauncher.windowFlags() & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        launcher.overlay.closeOverlay(0);
        OverlayLauncher.settle();
        assertFalse(launcher.overlay.isPrescreenVisible());
        assertTrue((OverlayLauncher.windowFlags() & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // Each completed transition is reported exactly once, first open and then closed.
        assertEquals(Arrays.asList(ContainerLayout.STATUS_OPENED, ContainerLayout.STATUS_CLOSED), launcher.statuses);

        // The settings-mode object inside the prescreen view is private; it is read by reflection
        // to confirm it subscribes to EventBus while the overlay is attached.
        Object settings = ReflectionHelpers.getField(ReflectionHelpers.getField(ViewManager.getInstance(), "mPrescreenView"), "mSettingsMode");
        assertTrue(EventBus.getDefault().isRegistered(settings));
        launcher.overlay.windowDetached(false);
        launcher.unbind();
        // Detaching and unbinding must remove every window view and unregister the subscriber.
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().isEmpty());
        assertFalse(EventBus.getDefault().isRegistered(settings));
    }

    @Test
    public void scrollShortOfHalfSnapsBackClosed() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        ContainerLayout page = launcher.attach();
        // 0.3 is short of half, so the page snaps back: it stays hidden and reports only CLOSED.
        launcher.scrollTo(0.3f);
        assertFalse(launcher.overlay.isPrescreenVisible());
        assertEquals(-page.getWidth(), page.findViewById(R.id.bound_view).getTranslationX(), 0.5f);
        assertEquals(Arrays.asList(ContainerLayout.STATUS_CLOSED), launcher.statuses);
    }

    @Test
    public void animatedCloseActsOnlyRightAfterPause() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        launcher.attach();
        launcher.scrollTo(1f);
        // An animated close (argument 1) is ignored here because no pause came right before it.
        launcher.overlay.closeOverlay(1);
        OverlayLauncher.settle();
        assertTrue(launcher.overlay.isPrescreenVisible());

        launcher.overlay.onPause();
        launcher.overlay.closeOverlay(1);
        OverlayLauncher.settle();
        assertFalse(launcher.overlay.isPrescreenVisible());
    }

    @Test
    public void closingTheOpenPageStoresTheExitTime() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        launcher.attach();
        // No exit time has been stored yet, so a news refresh would be forced.
        assertTrue(PreferenceUtils.isRefreshNewsByExitTime(App.getInstance()));
        launcher.scrollTo(1f);
        launcher.overlay.closeOverlay(0);
        OverlayLauncher.settle();
        // closed within ten minutes: the next open does not force a news refresh
        assertFalse(PreferenceUtils.isRefreshNewsByExitTime(App.getInstance()));
    }

    @Test
    public void attachWithoutWindowParamsTellsTheLauncherItFailed() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        // Null window params make the attach fail: the launcher is told false and no page is
        // created.
        launcher.overlay.windowAttached(null, launcher, 0);
        OverlayLauncher.settle();
        assertEquals(Boolean.FALSE, launcher.attached);
        assertNull(OverlayLauncher.page());
    }
}
