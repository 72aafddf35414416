/*
 * Tests SettingsActivity's two lists: the card switches (bs_prescreen_settings_sort_view) and the
 * other rows (bs_prescreen_settings_recycler_view). setUp starts an UpdateServer and points the
 * app at it through a system property; tearDown stops it. open() builds a fully set-up activity,
 * row() fetches a row by adapter position, and keys() gives the card preference keys in CARD_LIST
 * order, which the tests use to find positions. Results saved or broadcast off the main thread are
 * polled for.
 */
package com.mivarex.prescreen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.mivarex.appupdate.AppUpdateTest;
import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.module.BsSettingItem;
import com.mivarex.prescreen.formiuihome.util.BsSettingCardManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Job 10: the card settings screen (MIUI-home variant). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SettingsActivityTest {
    private Application app;
    private SharedPreferences prefs;
    private UpdateServer updates;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The preferences file the app writes card switches and sort order to.
        prefs = app.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        // The update row asks the update server's stand-in, which offers nothing until published.
        updates = UpdateServer.start();
        // Set before any activity opens, so every update lookup in these tests goes to this
        // server.
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, updates.baseUrl());
    }

    @After
    public void tearDown() {
        updates.stop();
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for a position that has not been bound, so this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void switchTurnedOffIsSavedAndBroadcast() {
        SettingsActivity activity = open();
        RecyclerView cards = activity.findViewById(R.id.bs_prescreen_settings_sort_view);
        int recent = keys().indexOf("recent_games");
        // Clicking the row toggles its switch; the default of true below means only a saved false
        // passes.
        row(cards, recent).performClick();

        assertFalse(prefs.getBoolean("bs_is_opened_recent_game", true));
        assertFalse(((CompoundButton) row(cards, recent).findViewById(R.id.bs_setting_sw)).isChecked());
        // The first broadcast sent in this test, and a receiver must be registered for it.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.settings.updateSingleReceiver", sent.getAction());
        assertTrue(shadowOf(app).hasReceiverForIntent(sent));
    }

    @Test
    public void sortModeDragSavesTheOrderAndTellsTheHome() throws Exception {
        SettingsActivity activity = open();
        List<String> before = keys();
        RecyclerView cards = activity.findViewById(R.id.bs_prescreen_settings_sort_view);
        // The first click enters sort mode and the second leaves it, which saves the order.
        activity.findViewById(R.id.tv_sort).performClick();
        dragDown(cards, 0);
        activity.findViewById(R.id.tv_sort).performClick();

        String saved = null;
        // Polls up to 200 times, 10 ms apart (about 2 s), stopping as soon as a value is saved.
        for (int i = 0; i < 200 && saved == null; i++, Thread.sleep(10)) {
            saved = prefs.getString("card_sort_list", null);
        }
        JSONArray order = new JSONArray(saved);
        // The order is saved as a JSON array of objects with a prefKey; dragging row 0 down one
        // swaps the first two.
        assertEquals(before.get(1), order.getJSONObject(0).getString("prefKey"));
        assertEquals(before.get(0), order.getJSONObject(1).getString("prefKey"));
        Intent update = null;
        // The same polling for the broadcast; within a pass the last matching intent wins.
        for (int i = 0; i < 200 && update == null; i++, Thread.sleep(10)) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("miui.intent.action.MINUS_SCREEN_UPDATE".equals(sent.getAction())) update = sent;
            }
        }
        assertTrue(update.getBooleanExtra("isFromSetting", false));
        // A new screen lists the cards in the saved order.
        RecyclerView again = open().findViewById(R.id.bs_prescreen_settings_sort_view);
        // A new activity shows first the title of the card that was second before the drag.
        assertEquals(app.getString(BsSettingCardManager.getSettingItemByKey(before.get(1)).getResTitleId()),
                ((android.widget.TextView) row(again, 0).findViewById(R.id.bs_setting_content_tv)).getText().toString());
    }

    @Test
    public void lastCardStaysLastOutsideTencentBuilds() {
        SettingsActivity activity = open();
        int last = keys().size() - 1;
        // onMove refuses any move into or out of the last position and allows moves among the
        // earlier ones.
        assertFalse(activity.onMove(last - 1, last));
        assertFalse(activity.onMove(last, 0));
        assertTrue(activity.onMove(0, last - 1));
    }

    @Test
    public void feedbackRowOpensTheFeedbackAppOrItsDownloadPage() {
        RecyclerView others = open().findViewById(R.id.bs_prescreen_settings_recycler_view);
        // Row 2 is feedback; with no feedback app installed it opens that app's download page.
        row(others, 2).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://romapp.vendor.example/download/index.html?app=aftersaleservice", page.getDataString());

        PackageInfo feedback = new PackageInfo();
        feedback.packageName = "com.mivarex.aftersaleservice";
        feedback.applicationInfo = new ApplicationInfo();
        feedback.applicationInfo.packageName = feedback.packageName;
        feedback.applicationInfo.enabled = true;
        // With an enabled package installed, the same click opens its feedback activity instead.
        shadowOf(app.getPackageManager()).installPackage(feedback);
        row(others, 2).performClick();
        assertEquals("com.mivarex.aftersaleservice.ui.feedback.FeedBackActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateRowShowsTheCurrentVersionWithoutAnUpdate() {
        RecyclerView others = open().findViewById(R.id.bs_prescreen_settings_recycler_view);
        // Runs the posted update check, so row 1 holds its result before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.bs_settings_sub_check_update),
                ((android.widget.TextView) row(others, 1).findViewById(R.id.bs_setting_sub_content_tv)).getText().toString());
        // With nothing published, the row shows the version label followed by "4.1.0".
        assertEquals(app.getString(R.string.bs_settings_version_app) + "4.1.0",
                ((android.widget.TextView) row(others, 1).findViewById(R.id.bs_settings_sub_info_tv)).getText().toString());
    }

    @Test
    public void updateRowInAFreshProcessShowsTheNewerVersionTheServerOffers() throws Exception {
        // Published before the app starts, so the first check finds version 4.2.0.
        updates.publish(2040020000, "4.2.0", "Faster cards", new byte[4096], 3, 1);
        // A fresh process: the update library holds nothing until the app starts.
        AppUpdateTest.prepareLibrary();
        App.getInstance().onCreate();
        RecyclerView others = open().findViewById(R.id.bs_prescreen_settings_recycler_view);
        // Waits until row 1 reports that a new version was found.
        AppUpdateTest.waitFor(() -> app.getString(R.string.found_new_version).equals(subText(others, R.id.bs_setting_sub_content_tv)));
        assertEquals(app.getString(R.string.bs_settings_version_app) + "4.2.0", subText(others, R.id.bs_settings_sub_info_tv));
    }

    private static String subText(RecyclerView others, int id) {
        return ((android.widget.TextView) row(others, 1).findViewById(id)).getText().toString();
    }

    private static List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (BsSettingItem item : BsSettingCardManager.CARD_LIST) keys.add(item.getPrefKey());
        return keys;
    }

    /** A finger on the row's drag handle, moved one row down and lifted. */
    private static void dragDown(RecyclerView list, int position) {
        // Rows must be laid out before the handle's location is read.
        ShadowLooper.idleMainLooper();
        View handle = row(list, position).findViewById(R.id.bs_setting_darg);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The finger lands on the handle's center, in window coordinates.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        // Six moves of a quarter row each carry the finger 1.5 row heights below where it started.
        float step = row(list, position).getHeight() / 4f;
        View root = list.getRootView();
        long t = SystemClock.uptimeMillis();
        // All events share the down time t; the moves come 16 ms apart and the lift at t + 200.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
            // Idling after each move lets the drag handling act on it before the next one.
            ShadowLooper.idleMainLooper();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + step * 6, 0));
        ShadowLooper.idleMainLooper();
    }
}
