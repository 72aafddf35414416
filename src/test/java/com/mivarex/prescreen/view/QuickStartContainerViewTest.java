/*
 * Tests the quick start card built from QuickStartManager's default show list. The grid has seven
 * entries and the strip holds code shortcuts. Transmission.bind captures each start routed through
 * the transmission service as a key and an intent URI string, which transmission.next returns in
 * order. QuickStartTestSupport.reset and installApp control which target apps look installed. The
 * last test runs the card from the App context with no activity to check that dialogs and the
 * editor still open.
 */
package com.mivarex.prescreen.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.quickstart.QuickStartActivity;
import com.mivarex.prescreen.quickstart.QuickStartManager;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport.Transmission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class QuickStartContainerViewTest {
    private RecyclerView grid;
    private RecyclerView strip;
    private Transmission transmission;

    @Before
    public void setUp() throws Exception {
        QuickStartTestSupport.reset();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Binds the assistant to this activity, which dialogs are shown over. The last test undoes
        // it with onDestroy to run the card without an activity.
        AssistantApplication.getInstance(launcher);
        QuickStartContainerView card = (QuickStartContainerView) LayoutInflater.from(launcher)
                .inflate(R.layout.quick_start_container, null);
        launcher.setContentView(card);
        card.setQuickStartList(QuickStartManager.getDefault().getShowList());
        // Idling the main looper lets the adapters bind their rows before the grid and strip are
        // looked up.
        ShadowLooper.idleMainLooper();
        grid = card.findViewById(R.id.quick_start_recycler_view);
        strip = card.findViewById(R.id.shortcut_recycler_view);
        transmission = Transmission.bind();
    }

    private void tap(int position) {
        grid.getChildAt(position).performClick();
    }

    @Test
    public void cardShowsTheSeededShortcuts() {
        assertEquals(7, grid.getChildCount());
        assertEquals("Moments", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Switch mode", ((TextView) grid.getChildAt(6).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tapStartsTheEntryThroughTheTransmissionService() throws Exception {
        QuickStartTestSupport.installApp("com.tencent.mm");
        tap(0);
        // The first entry's launch comes in two calls. The first carries the key and the app's
        // LauncherUI component. After 100 ms of main looper time, a second call carries the
        // moments deep link, which must have FLAG_ACTIVITY_NEW_TASK among its flags.
        String[] launcher = transmission.next();
        assertEquals("tencent_mm_timeline", launcher[0]);
        assertEquals("com.tencent.mm.ui.LauncherUI", Intent.parseUri(launcher[1], 0).getComponent().getClassName());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent moments = Intent.parseUri(transmission.next()[1], 0);
        assertEquals("weixin://dl/moments", moments.getDataString());
        // Masking the flags checks that NEW_TASK is set while allowing other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, moments.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void missingAppOffersTheMarket() {
        // Entry 1's app is not installed after reset, so the tap must offer the store. The
        // positive button must start the market link from the App instance rather than the
        // activity.
        tap(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notes is not installed. Get it from the app store?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("mimarket://details?back=true&id=com.miui.notes&ref=assistant", market.getDataString());
    }

    @Test
    public void flashlightIsToggledByBroadcast() {
        tap(2);
        Intent toggle = shadowOf(App.getInstance()).getBroadcastIntents().get(0);
        // Entry 2 must send a broadcast with the toggle action and toggle id 11. The default of 0
        // makes a missing extra fail the comparison.
        assertArrayEquals(new Object[]{QuickStartContainerView.ACTION_TRIGGER_TOGGLE, 11},
                new Object[]{toggle.getAction(), toggle.getIntExtra(QuickStartContainerView.KEY_EXTRA_TOGGLE_ID, 0)});
    }

    @Test
    public void stripStartsTheOneRideCodeShown() throws Exception {
        QuickStartTestSupport.installApp("com.eg.android.AlipayGphone");
        // Strip item 2 shows a single ride code, so it starts at once with no chooser.
        strip.getChildAt(2).performClick();
        String[] call = transmission.next();
        assertEquals("alipay_car_code", call[0]);
        assertEquals("com.alipay.android.phone.wallet.aptrip.ui.ApTripActivity",
                Intent.parseUri(call[1], 0).getComponent().getClassName());
    }

    @Test
    public void stripOffersAChoiceWhenSeveralScansAreShown() throws Exception {
        QuickStartTestSupport.installApp("com.eg.android.AlipayGphone");
        // Strip item 0 stands for two scans, so a chooser with two rows opens. Picking row 1 must
        // send the second scan's key and URI.
        strip.getChildAt(0).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) shadowOf(chooser).getView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("WeChat scan", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 1, 1);
        assertArrayEquals(new String[]{"alipay_scan", "alipays://platformapi/startapp?saId=10000007"}, transmission.next());
    }

    @Test
    public void inTheOverlayWindowWithoutActivityDialogsAndTheEditorStillOpen() {
        AssistantApplication.onDestroy();
        QuickStartContainerView card = (QuickStartContainerView) LayoutInflater.from(App.getInstance())
                .inflate(R.layout.quick_start_container, null);
        card.setQuickStartList(QuickStartManager.getDefault().getShowList());
        // A height spec of 0 is UNSPECIFIED, so the card measures to its full content height at a
        // fixed 1000 px width before layout creates the grid rows.
        card.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        card.layout(0, 0, 1000, card.getMeasuredHeight());
        ((RecyclerView) card.findViewById(R.id.quick_start_recycler_view)).getChildAt(1).performClick();
        assertEquals("Notes is not installed. Get it from the app store?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The expand indicator must start QuickStartActivity through the App even with no activity
        // to start it from.
        card.findViewById(R.id.expand_indicator).performClick();
        assertEquals(QuickStartActivity.class.getName(),
                shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
}
