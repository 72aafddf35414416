package com.mivarex.prescreen.view.shortcut;

import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.drain;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.names;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickStartExpandViewTest {
    private Activity launcher;
    private RecyclerView shown;
    private RecyclerView hidden;

    @Before
    public void setUp() throws Exception {
        QuickStartTestSupport.reset();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        AssistantApplication.getInstance(launcher);
        // What the card does as it starts expanding: the editor reloads the lists.
        QuickStartExpandView editor = (QuickStartExpandView) LayoutInflater.from(launcher)
                .inflate(R.layout.quick_start_expand, null);
        launcher.setContentView(editor);
        editor.refreshQuickStartDatas();
        ShadowLooper.idleMainLooper();
        shown = editor.findViewById(R.id.quick_start_show_rv);
        hidden = editor.findViewById(R.id.quick_start_rv);
    }

    private int updates() {
        int count = 0;
        for (android.content.Intent intent : shadowOf(App.getInstance()).getBroadcastIntents()) {
            count += "jui.intent.action.SHORTCUT_UPDATE".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void addingAndRemovingPersistAndTellTheCard() throws Exception {
        hidden.getChildAt(0).performClick();
        shown.getChildAt(0).performClick();
        drain();
        assertEquals(1, row("new_contacts").show);
        assertEquals(0, row("tencent_mm_timeline").show);
        assertEquals(Arrays.asList("new_note", "flashlight", "lock_screen", "clear_ram", "screen_recorder",
                "mode_switch", "new_contacts"), names(QuickStartRepository.getDefault().getQuickStarts(1)));
        assertEquals("Moments", ((android.widget.TextView) hidden.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(2, updates());
    }

    @Test
    public void draggingAnItemStoresTheNewOrder() throws Exception {
        View.OnDragListener listener = dragListener(launcher.getWindow().getDecorView());
        View first = shown.getChildAt(0);
        View third = shown.getChildAt(2);
        int[] at = new int[2];
        third.getLocationInWindow(at);
        listener.onDrag(null, drag(DragEvent.ACTION_DRAG_STARTED, 0, 0, first));
        listener.onDrag(null, drag(DragEvent.ACTION_DRAG_LOCATION, at[0] + 5, at[1] + 5, null));
        listener.onDrag(null, drag(DragEvent.ACTION_DRAG_ENDED, 0, 0, null));
        drain();
        assertEquals(Arrays.asList("new_note", "flashlight", "tencent_mm_timeline"),
                names(QuickStartRepository.getDefault().getQuickStarts(1)).subList(0, 3));
        assertEquals(1, updates());
    }

    @Test
    public void theLastShortcutCannotBeRemoved() throws Exception {
        for (int i = 0; i < 7; i++) {
            shown.getChildAt(0).performClick();
        }
        drain();
        assertEquals(Arrays.asList("mode_switch"), names(QuickStartRepository.getDefault().getQuickStarts(1)));
        assertEquals("At least one shortcut must stay", ShadowToast.getTextOfLatestToast());
    }

    static DragEvent drag(int action, float x, float y, Object localState) {
        return DragEvent.obtain(action, x, y, 0, 0, 0, localState, null, null, null, null, false);
    }

    static View.OnDragListener dragListener(View view) throws Exception {
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        Field drag = listeners.getClass().getDeclaredField("mOnDragListener");
        drag.setAccessible(true);
        return (View.OnDragListener) drag.get(listeners);
    }
}
