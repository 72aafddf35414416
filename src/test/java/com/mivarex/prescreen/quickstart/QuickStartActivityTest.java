/*
 * Covers QuickStartActivity, which presents shown and hidden shortcuts in two RecyclerViews. The
 * tests add a contact through the contacts app's pick result, toggle items between the lists, and
 * feed the window's drag listener directly. Outcomes are checked in the repository, in
 * QuickStartManager's show list and in the rendered rows, always after the disk thread has been
 * drained.
 */
package com.mivarex.prescreen.quickstart;

import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.drain;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.names;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuickStartActivityTest {
    private QuickStartActivity activity;

    @Before
    public void setUp() throws Exception {
        QuickStartTestSupport.reset();
        activity = Robolectric.buildActivity(QuickStartActivity.class).setup().get();
    }

    @Test
    public void aContactPickedFromTheContactsAppIsAdded() throws Exception {
        QuickStartTestSupport.Contacts.setUp(5, "Ann Lee", "555-0100");
        // The add-contacts button must start a pick for a single contact item, addressed to the
        // contacts app package.
        activity.findViewById(R.id.add_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("vnd.android.cursor.item/contact", pick.intent.getType());
        assertEquals("com.android.contacts", pick.intent.getPackage());

        // The returned data URI ends in 5, the id the support provider was seeded with, so the
        // contact query resolves to "Ann Lee".
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
        // Drained twice so that disk work queued by what the first drain ran on the main thread
        // also finishes before the asserts.
        drain();
        drain();
        assertEquals("contacts", row("contacts5").type);
        // The new contact is eighth in the stored show list, after the seven seeded shown entries,
        // and the title in row 7 comes from the provider's display name.
        assertEquals("contacts5", names(QuickStartRepository.getDefault().getQuickStarts(1)).get(7));
        RecyclerView shown = activity.findViewById(R.id.quick_start_show_rv);
        assertEquals("Ann Lee", ((TextView) shown.getChildAt(7).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anItemAddedAfterARemovalGetsAnOrderOfItsOwn() throws Exception {
        RecyclerView shown = activity.findViewById(R.id.quick_start_show_rv);
        RecyclerView hidden = activity.findViewById(R.id.quick_start_rv);
        // Clicking shown row 2 moves that item out of the shown list, and clicking hidden row 0
        // brings an item in; the test expects that item to be new_contacts, stored last.
        shown.getChildAt(2).performClick();
        hidden.getChildAt(0).performClick();
        drain();
        List<QuickStart> stored = QuickStartRepository.getDefault().getQuickStarts(1);
        Set<Integer> orders = new HashSet<>();
        for (QuickStart quickStart : stored) {
            orders.add(quickStart.order);
        }
        // The set's size matches the list's only when no two stored items share an order value.
        assertEquals(stored.size(), orders.size());
        assertEquals("new_contacts", names(stored).get(stored.size() - 1));
    }

    @Test
    public void dragAtTheWindowOriginLeavesTheListAlone() throws Exception {
        RecyclerView shown = activity.findViewById(R.id.quick_start_show_rv);
        // The decor view's drag listener is private, so it is fetched by reflection from View's
        // listener info.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(activity.getWindow().getDecorView());
        Field drag = listeners.getClass().getDeclaredField("mOnDragListener");
        drag.setAccessible(true);
        View.OnDragListener listener = (View.OnDragListener) drag.get(listeners);
        // A drag that starts at window coordinates 0,0, carrying shown row 0 as local state, and
        // then reports location 0,0 must not reorder anything, so tencent_mm_timeline stays first.
        listener.onDrag(null, DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, shown.getChildAt(0),
                null, null, null, null, false));
        listener.onDrag(null, DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, 0, 0, 0, 0, 0, null,
                null, null, null, null, false));
        assertEquals("tencent_mm_timeline", names(QuickStartManager.getDefault().getShowList()).get(0));
    }
}
