/*
 * Drives FrequentlyShortcutEditActivity for the quick_scan type with real touch events and clicks
 * on its shown and hidden ListViews. It then checks what the repository stores and what a second
 * opening of the screen displays. In the seeded table the shown list holds tencent_mm_scan
 * ("WeChat scan") followed by alipay_scan ("Alipay scan"). Every test reads the shown list
 * captured in setUp, and drain() is called before the repository is queried so that writes on the
 * disk thread have landed.
 */
package com.mivarex.prescreen.quickstart;

import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.drain;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.names;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrequentlyShortcutEditActivityTest {
    /**
     * The shown list of the activity opened in setUp; the drag and click helpers act on its child
     * views.
     */
    private ListView shown;

    @Before
    public void setUp() throws Exception {
        QuickStartTestSupport.reset();
        shown = open().findViewById(R.id.frequently_show_rv);
    }

    /**
     * Opens the editor for position 0 of type quick_scan, the extras the activity reads to choose
     * its list.
     */
    private static FrequentlyShortcutEditActivity open() {
        Intent intent = new Intent("com.mivarex.prescreen.action.FrequentlyShortcutEditActivity")
                .putExtra("position", 0).putExtra("type", "quick_scan");
        FrequentlyShortcutEditActivity activity = Robolectric.buildActivity(FrequentlyShortcutEditActivity.class, intent)
                .setup().get();
        // Runs whatever setup posted to the main thread, so the lists have their rows before
        // getChildAt is called.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Presses the drag handle of row, moves the finger by dy and lifts it. */
    private void drag(int row, int dy) {
        // Touch points are computed from the handle's place inside its row plus the row's top,
        // which gives coordinates relative to the ListView that dispatchTouchEvent receives.
        View handle = shown.getChildAt(row).findViewById(R.id.iv_drag);
        float x = handle.getLeft() + 5;
        float y = shown.getChildAt(row).getTop() + handle.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time and advance by 10 ms each, forming a single
        // gesture the list's drag handling can follow.
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets the list apply the drop and any re-layout it posts before the caller inspects rows.
        ShadowLooper.idleMainLooper();
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void reorderAndHideStayWhenTheScreenOpensAgain() throws Exception {
        // Moving row 1 up by the height of row 0 plus 5 px places it above row 0, which turns
        // tencent, alipay into alipay, tencent.
        drag(1, -shown.getChildAt(0).getHeight() - 5);
        drain();
        assertEquals(Arrays.asList("alipay_scan", "tencent_mm_scan"),
                names(QuickStartRepository.getDefault().getQuickStartsByType("quick_scan", 1)));
        // After the swap row 1 is tencent_mm_scan, so its edit button hides WeChat scan.
        shown.getChildAt(1).findViewById(R.id.iv_edit).performClick();
        drain();

        FrequentlyShortcutEditActivity again = open();
        ListView shownAgain = again.findViewById(R.id.frequently_show_rv);
        ListView hiddenAgain = again.findViewById(R.id.frequently_hide_rv);
        assertEquals(1, shownAgain.getChildCount());
        assertEquals("Alipay scan", title(shownAgain, 0));
        assertEquals("WeChat scan", title(hiddenAgain, 0));
        // The action bar title comes from the quick_scan type of the reopened screen.
        assertEquals("Scan", again.getActionBar().getTitle().toString());
    }

    @Test
    public void theLastShownItemCannotBeHidden() throws Exception {
        // The first click hides tencent_mm_scan; alipay_scan then moves up to row 0 as the only
        // shown item.
        shown.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        // Hiding the last shown item is refused with a toast and leaves the stored show list
        // unchanged.
        shown.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        drain();
        assertEquals("At least one shortcut must stay", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("alipay_scan"), names(QuickStartRepository.getDefault().getQuickStartsByType("quick_scan", 1)));
    }

    @Test
    public void aHiddenItemShownAgainComesLast() throws Exception {
        ListView hidden = shown.getRootView().findViewById(R.id.frequently_hide_rv);
        shown.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        // The hidden list must lay out the newly hidden item before its row 0 can be clicked.
        ShadowLooper.idleMainLooper();
        hidden.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        // Shown again, tencent_mm_scan is placed after alipay_scan instead of going back to its
        // former first place.
        drain();
        assertEquals(Arrays.asList("alipay_scan", "tencent_mm_scan"),
                names(QuickStartRepository.getDefault().getQuickStartsByType("quick_scan", 1)));
    }

    @Test
    public void anItemDraggedOutOfTheListIsStoredHidden() throws Exception {
        // A move of twice the list height drops the finger well below the shown list; the item is
        // stored with show 0.
        drag(0, shown.getHeight() * 2);
        drain();
        assertEquals(0, row("tencent_mm_scan").show);
        assertEquals(Arrays.asList("alipay_scan"), names(QuickStartRepository.getDefault().getQuickStartsByType("quick_scan", 1)));
    }
}
