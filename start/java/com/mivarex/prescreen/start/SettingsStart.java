package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.prescreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The card settings screen (job 10), opened by its action as Android would, as the app starts it,
 * with the update library checking the update server's stand-in (first the app's own version there,
 * then a newer one): a switch, sorting, the feedback row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", instrumentedPackages = "com.mivarex.prescreen.start.settings")
public class SettingsStart {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settings() throws Exception {
        Start.OUT.mkdirs();
        Start.network(true);
        UpdateServer updates = UpdateServer.start();
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, updates.baseUrl());
        // The update server has only the app's own version: the update row says it is the latest.
        updates.publish(2040010000, "4.1.0", "Faster cards", new byte[4096], 3, 1);
        Activity latest = Start.launch(new Intent("com.mivarex.prescreen.action.SettingsActivity"));
        updateRow(latest, updates, 1);
        Start.screen(latest.getWindow().getDecorView(), "settings_latest");
        latest.finish();

        // A newer version on the server: the row offers it once the library has checked (at most 3 s).
        updates.publish(2040020000, "4.2.0", "Faster cards", new byte[4096], 3, 1);
        Activity settings = Start.launch(new Intent("com.mivarex.prescreen.action.SettingsActivity"));
        RecyclerView others = updateRow(settings, updates, 2);
        Start.screen(settings.getWindow().getDecorView(), "settings_cards");
        Start.log("settings_update_checks", "version codes sent: " + updates.checks().stream()
                .map(check -> check.get("VersionCode").getAsString()).collect(java.util.stream.Collectors.joining(", ")));

        RecyclerView cards = settings.findViewById(R.id.bs_prescreen_settings_sort_view);
        SharedPreferences prefs = app.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        row(cards, 1).performClick();
        idle();
        Start.log("settings_switch", "tapped '" + text(row(cards, 1), R.id.bs_setting_content_tv)
                + "': bs_is_opened_recent_game=" + prefs.getBoolean("bs_is_opened_recent_game", true)
                + ", broadcasts=" + broadcasts());

        settings.findViewById(R.id.tv_sort).performClick();
        idle();
        drag(cards, 0, 2);
        Start.screen(settings.getWindow().getDecorView(), "settings_sorting");
        settings.findViewById(R.id.tv_sort).performClick();
        String saved = Start.waitFor(() -> prefs.getString("card_sort_list", null));
        Start.log("settings_sorted", "card_sort_list=" + saved + "\nbroadcasts=" + broadcasts());

        row(others, 2).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        Start.log("settings_feedback", "feedback row started: " + feedback);
        settings.finish();
        updates.stop();
    }

    /** Waits for the library's check (at most 3 s after the screen opens) to reach the server and its answer the row. */
    private RecyclerView updateRow(Activity settings, UpdateServer updates, int checks) throws InterruptedException {
        for (int i = 0; i < 200 && updates.checks().size() < checks; i++) {
            idle();
            Thread.sleep(20);
        }
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        return settings.findViewById(R.id.bs_prescreen_settings_recycler_view);
    }

    /** A finger on row from's drag handle, moved down to row to, then lifted. */
    private void drag(RecyclerView list, int from, int to) {
        View handle = row(list, from).findViewById(R.id.bs_setting_darg);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        float step = row(list, from).getHeight() / 4f;
        View root = list.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4 * (to - from) + 2; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
            idle();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y + step * (4 * (to - from) + 2), 0));
        idle();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String broadcasts() {
        StringBuilder sb = new StringBuilder();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sb.append(i.getAction()).append(i.getExtras() != null ? " " + i.getExtras().keySet() : "").append("; ");
        }
        return sb.toString();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
