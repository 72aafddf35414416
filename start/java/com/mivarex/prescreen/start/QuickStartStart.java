/*
 * Drives the quick-start card on the home page from first load to its editor screens, saving a
 * screenshot and log at each stage through Start's screen and log helpers. A plain activity hosts
 * the page, then a broadcast is sent and the test waits until loading is done. It then accepts the
 * agreement, captures the card and reads the scan button's dialog. Next it expands the card into
 * the editor, adds a shortcut and reads the provider to see what the card lists, then shrinks the
 * card back. Each step finds views in the state the previous one left, so the order matters, and
 * the main looper is idled between steps because queued work only runs when it is idled.
 */
package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistHolderView;
import com.mivarex.prescreen.quickstart.QuickStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The quick-start card on the MIUI-home page, with the shortcuts App seeded from the assets; the
 * scan button's choice; a tap on the card's indicator opens the editor, where a shortcut is added,
 * and the card follows once the editor shrinks; then the two editor screens that Android starts
 * (FrequentlyShortcutEditActivity by its action, QuickStartActivity by its class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp", instrumentedPackages = "com.mivarex.prescreen.start.quickstart")
public class QuickStartStart {

    /**
     * Moves the main looper's clock forward by millis and runs every message that falls due, so
     * posted delays and animations up to that length complete.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** A finger's tap, through the launcher's window. */
    private static void tap(Activity launcher, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View window = launcher.getWindow().getDecorView();
        // Sends the down and up events 5 px inside the target's top-left corner, in window
        // coordinates, through the decor view so parents see the touch as they would a real one.
        // The up is stamped 50 ms after the down, and the 500 ms idle that follows lets the click
        // handler and any work it posts run.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        idle(500);
    }

    /** The shortcuts MIUI home reads from the app's provider for the card. */
    private static String shown() {
        StringBuilder names = new StringBuilder();
        // try-with-resources closes the cursor. If the provider returns null, moveToNext throws a
        // NullPointerException.
        try (Cursor rows = App.getInstance().getContentResolver().query(
                Uri.parse("content://shark_prescreen/quick_start"), null, null, null, null)) {
            while (rows.moveToNext()) {
                // Appends each row's packageName followed by a space, so two rows give "a b " with
                // a trailing space.
                names.append(rows.getString(rows.getColumnIndex("packageName"))).append(' ');
            }
        }
        return names.toString();
    }

    @Test
    public void quickStart() throws Exception {
        Start.OUT.mkdirs();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        AssistHolderView page = new AssistHolderView(launcher, null);
        launcher.setContentView(page);
        App.getInstance().sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_UPDATE")
                .putExtra("hasLightBgForStatusBar", false));
        // Polls at most 300 times until the loading view is gone. The sleep gives background
        // threads real time, and the idle runs what they post. At the limit the loop simply ends,
        // and the later steps run on whatever state the page reached.
        for (int i = 0; i < 300 && page.findViewById(R.id.load_content).getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            idle(10);
        }
        // performClick skips touch dispatch. The 1 s idle lets the page settle before the card is
        // looked up.
        page.findViewById(R.id.bs_protocol_policy_view_agree_btn).performClick();
        idle(1000);
        View card = page.findViewById(R.id.quick_start_view);
        Start.screen(card, "quickstart_card");

        ((ViewGroup) card.findViewById(R.id.shortcut_recycler_view)).getChildAt(0).performClick();
        // getLatestDialog returns the most recently shown dialog. The cast fails if the click
        // opened something other than an AlertDialog.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView scans = (ListView) shadowOf(chooser).getView();
        // Logs each adapter item's toString, for example "scan button offers: A; B;".
        StringBuilder choices = new StringBuilder("scan button offers:");
        for (int i = 0; i < scans.getAdapter().getCount(); i++) {
            choices.append(' ').append(scans.getAdapter().getItem(i)).append(';');
        }
        Start.log("quickstart_scan_choice", choices.toString());
        chooser.dismiss();

        // A dispatched tap rather than performClick. The 2 s idle lets the expansion finish before
        // the editor is found and drawn.
        tap(launcher, card.findViewById(R.id.expand_indicator));
        idle(2000);
        View editor = card.findViewById(R.id.expand_content);
        Start.screen(editor, "quickstart_editor");

        RecyclerView more = editor.findViewById(R.id.quick_start_rv);
        more.getChildAt(0).performClick();
        // A fixed round of about 0.5 s of sleeps and idles lets the added shortcut reach the
        // provider before shown() reads it.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle(10);
        }
        Start.log("quickstart_editor_added", "shown after adding 'New contact': " + shown());

        page.findViewById(R.id.shrink_indicator).performClick();
        idle(2000);
        Start.screen(card, "quickstart_card_after");

        // The intent has no component, so Start.launch resolves the action through the package
        // manager. The position and type extras go to the started activity.
        Intent edit = new Intent("com.mivarex.prescreen.action.FrequentlyShortcutEditActivity")
                .putExtra("position", 1).putExtra("type", "quick_pay");
        Activity frequently = Start.launch(edit);
        idle(100);
        Start.screen(frequently.getWindow().getDecorView(), "quickstart_frequently_edit");

        // The class is named explicitly, so Start.launch starts it without resolving an action.
        Activity quickStart = Start.launch(new Intent(App.getInstance(), QuickStartActivity.class));
        idle(100);
        Start.screen(quickStart.getWindow().getDecorView(), "quickstart_activity");
    }
}
