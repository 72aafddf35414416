/*
 * Drives the quick-start shortcut editor the way the MIUI-home page opens it, on a Robolectric
 * activity that hosts AssistHolderView. setUp clears the shared quick-start state, agrees to the
 * policy, broadcasts the minus-screen update and settles until load_content is gone. It then taps
 * the expand indicator, so the editor's two lists exist and can be stored in the fields. Each test
 * clicks or drags rows in those lists and checks the rows QuickStartRepository stores for id 1.
 * Through cardTitle it also checks that the card behind the editor re-reads the list.
 */
package com.mivarex.prescreen.view.shortcut;

import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.drain;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.names;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.formiuihome.AssistHolderView;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport;
import com.mivarex.prescreen.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The editor as the MIUI-home page opens it: a tap on the card's expand indicator. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public class QuickStartExpandViewTest {
    private Activity launcher;
    /**
     * The card's own list; it keeps its positions while the editor covers it, and cardTitle lays
     * it out by hand to read them.
     */
    private RecyclerView card;
    /**
     * Editor list of shortcuts on the card: a click on a row removes it, down to the last one.
     */
    private RecyclerView shown;
    /**
     * Editor list of shortcuts not on the card: a click on a row appends it to the end of the
     * card's list.
     */
    private RecyclerView hidden;

    @Before
    public void setUp() throws Exception {
        // Runs before the page is built, so the seven entries asserted in the tests come from a
        // fresh start.
        QuickStartTestSupport.reset();
        PreferenceUtils.agreeProtocolAndPolicy(App.getInstance());
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        AssistantApplication.getInstance(launcher);
        AssistHolderView page = new AssistHolderView(launcher, null);
        launcher.setContentView(page);
        App.getInstance().sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_UPDATE")
                .putExtra("hasLightBgForStatusBar", false));
        // At most 300 settle rounds, each sleeping at least 10 ms. If load_content never hides,
        // the loop just ends and the lookups below run anyway.
        for (int i = 0; i < 300 && page.findViewById(R.id.load_content).getVisibility() != View.GONE; i++) {
            settle();
        }
        card = page.findViewById(R.id.quick_start_recycler_view);
        // A real DOWN/UP through the decor view, not performClick, so the window's hit testing has
        // to reach the indicator.
        tap(launcher.getWindow().getDecorView(), page.findViewById(R.id.expand_indicator));
        // Lets two seconds of posted main-looper work run before the editor's lists are looked up.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shown = page.findViewById(R.id.quick_start_show_rv);
        hidden = page.findViewById(R.id.quick_start_rv);
    }

    /** Lets the page load, the provider answer and the card take the new list. */
    static void settle() throws Exception {
        // The real sleep gives background work time; the second idle runs what the drained work
        // posted to the main thread.
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
        drain();
        ShadowLooper.idleMainLooper();
    }

    /** The card's title at position once the page has re-read the list after SHORTCUT_UPDATE (the card is hidden behind the editor). */
    private String cardTitle(int position) throws Exception {
        // Polls up to 100 settle rounds, stopping once the title differs from cardTitleBefore at
        // that position. If it never changes, the old title is returned and the caller's assertion
        // fails with it, for example "Switch mode" at position 6 where "New contact" is expected.
        String title = null;
        for (int i = 0; i < 100; i++) {
            settle();
            // A MeasureSpec of 0 is UNSPECIFIED with size 0; the explicit layout at 1000x1000 is
            // what creates the children.
            card.measure(0, 0);
            card.layout(0, 0, 1000, 1000);
            title = ((TextView) card.getChildAt(position).findViewById(R.id.title)).getText().toString();
            if (!title.equals(cardTitleBefore[position])) {
                break;
            }
        }
        return title;
    }

    /**
     * The default card order; cardTitle compares against it to see whether the card has taken the
     * new list.
     */
    private final String[] cardTitleBefore = {"Moments", "New note", "Flashlight", "Lock screen", "Clean up",
            "Screen recorder", "Switch mode"};

    /**
     * DOWN and UP 50 ms apart at 5 px inside the target's top-left corner, in window coordinates,
     * which dispatchTouchEvent on the window expects.
     */
    static void tap(View window, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
    }

    @Test
    public void addingAndRemovingPersistAndTheCardFollows() throws Exception {
        assertEquals(7, card.getAdapter().getItemCount());
        // Adds the first hidden entry (new_contacts) to the end, then removes the first shown one
        // (Moments, tencent_mm_timeline). The removed entry then leads the hidden list, as the
        // next asserts show.
        hidden.getChildAt(0).performClick();
        shown.getChildAt(0).performClick();
        settle();
        assertEquals(1, row("new_contacts").show);
        assertEquals(0, row("tencent_mm_timeline").show);
        assertEquals("Moments", ((TextView) hidden.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("new_note", "flashlight", "lock_screen", "clear_ram", "screen_recorder",
                "mode_switch", "new_contacts"), names(QuickStartRepository.getDefault().getQuickStarts(1)));
        // Seven entries minus one plus one leaves seven, so the appended entry lands in the last
        // slot, position 6.
        assertEquals("New contact", cardTitle(6));
    }

    @Test
    public void draggingAnItemStoresTheNewOrder() throws Exception {
        // The editor's drag handling is the listener set on the decor view, read out by
        // reflection.
        View.OnDragListener listener = dragListener(launcher.getWindow().getDecorView());
        int[] at = new int[2];
        shown.getChildAt(2).getLocationInWindow(at);
        // Starts dragging shown row 0, moves over row 2 and ends the drag. Moments goes from
        // position 0 to 2, and new_note and flashlight each move up one.
        listener.onDrag(null, drag(DragEvent.ACTION_DRAG_STARTED, 0, 0, shown.getChildAt(0)));
        listener.onDrag(null, drag(DragEvent.ACTION_DRAG_LOCATION, at[0] + 5, at[1] + 5, null));
        listener.onDrag(null, drag(DragEvent.ACTION_DRAG_ENDED, 0, 0, null));
        settle();
        assertEquals(Arrays.asList("new_note", "flashlight", "tencent_mm_timeline"),
                names(QuickStartRepository.getDefault().getQuickStarts(1)).subList(0, 3));
        assertEquals("Moments", cardTitle(2));
    }

    @Test
    public void theLastShortcutCannotBeRemoved() throws Exception {
        // Seven clicks on the first row for seven shortcuts: six removals go through and the
        // seventh is refused with the toast. The last entry, mode_switch, stays.
        for (int i = 0; i < 7; i++) {
            shown.getChildAt(0).performClick();
        }
        drain();
        assertEquals(Arrays.asList("mode_switch"), names(QuickStartRepository.getDefault().getQuickStarts(1)));
        assertEquals("At least one shortcut must stay", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only action, coordinates and local state matter to the listener; every other field is zero,
     * null or false.
     */
    static DragEvent drag(int action, float x, float y, Object localState) {
        return DragEvent.obtain(action, x, y, 0, 0, 0, localState, null, null, null, null, false);
    }

    /**
     * Reads View.mListenerInfo and then its mOnDragListener. If the view never got a listener, the
     * info is null and getClass throws NullPointerException.
     */
    static View.OnDragListener dragListener(View view) throws Exception {
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        Field drag = listeners.getClass().getDeclaredField("mOnDragListener");
        drag.setAccessible(true);
        return (View.OnDragListener) drag.get(listeners);
    }
}
