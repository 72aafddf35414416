/*
 * Tests the search-engine picker. The test class itself subscribes to EventBus and counts each
 * BSMessage posted. Clicking row 2 must save 3 to "bs_search_engine_selected", leave only row 2
 * checked and post one message; clicking the same row again must post nothing.
 */
package com.mivarex.prescreen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.model.BSMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the search-engine picker. */
@RunWith(RobolectricTestRunner.class)
public class BSSearchActivityTest {
    private int messages;

    @Subscribe
    public void onMessage(BSMessage message) {
        messages++;
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide, so a subscriber left registered would count posts
        // from later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void choosingAnEngineMarksSavesAndAnnouncesIt() {
        EventBus.getDefault().register(this);
        BSSearchActivity activity = Robolectric.buildActivity(BSSearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.bs_settings_search_list_view);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // A measure and layout pass rebinds the visible rows, so the checked states read below
        // reflect the adapter after the click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Position 2 is saved as 3; the default of 1 applies only when nothing was saved.
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("com.mivarex.prescreen",
                Context.MODE_PRIVATE).getInt("bs_search_engine_selected", 1));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(i == 2, ((CompoundButton) list.getChildAt(i)
                    .findViewById(R.id.bs_setting_search_engine_name_iv)).isChecked());
        }
        assertEquals(1, messages);
        // The chosen engine again: nothing changes, nothing is announced.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(1, messages);
        // The action bar must carry a non-empty title.
        assertTrue(activity.getActionBar().getTitle().length() > 0);
    }
}
