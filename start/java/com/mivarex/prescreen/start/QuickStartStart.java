package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.quickstart.FrequentlyShortcutEditActivity;
import com.mivarex.prescreen.quickstart.QuickStartActivity;
import com.mivarex.prescreen.quickstart.QuickStartManager;
import com.mivarex.prescreen.view.QuickStartContainerView;
import com.mivarex.prescreen.view.shortcut.QuickStartExpandView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The quick-start card as a launcher hosts it, with the shortcuts App seeded from the assets; the
 * editor the card expands to; the scan button's choice; and the two editor screens that Android
 * starts (FrequentlyShortcutEditActivity by its action, QuickStartActivity by its class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickStartStart {

    @Test
    public void quickStart() throws Exception {
        Start.OUT.mkdirs();
        // App.onCreate seeds the table on the disk thread.
        ((ExecutorService) TaskManager.getDefault().diskIO()).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        AssistantApplication.onDestroy();
        AssistantApplication.getInstance(launcher);
        QuickStartContainerView card = (QuickStartContainerView) LayoutInflater.from(launcher)
                .inflate(R.layout.quick_start_container, null);
        launcher.setContentView(card);
        card.setQuickStartList(QuickStartManager.getDefault().getShowList());
        shadowOf(Looper.getMainLooper()).idle();
        Start.screen(card, "quickstart_card");

        ((android.view.ViewGroup) card.findViewById(R.id.shortcut_recycler_view)).getChildAt(0).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView scans = (ListView) shadowOf(chooser).getView();
        StringBuilder choices = new StringBuilder("scan button offers:");
        for (int i = 0; scans != null && i < scans.getAdapter().getCount(); i++) {
            choices.append(' ').append(scans.getAdapter().getItem(i)).append(';');
        }
        Start.log("quickstart_scan_choice", choices.toString());
        chooser.dismiss();

        // The editor the card expands to, as it reloads its lists when the expansion starts.
        QuickStartExpandView editor = (QuickStartExpandView) LayoutInflater.from(launcher)
                .inflate(R.layout.quick_start_expand, null);
        launcher.setContentView(editor);
        editor.refreshQuickStartDatas();
        shadowOf(Looper.getMainLooper()).idle();
        Start.screen(editor, "quickstart_editor");

        Intent edit = new Intent("com.mivarex.prescreen.action.FrequentlyShortcutEditActivity")
                .putExtra("position", 1).putExtra("type", "quick_pay");
        Activity frequently = Robolectric.buildActivity(FrequentlyShortcutEditActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Start.screen(frequently.getWindow().getDecorView(), "quickstart_frequently_edit");

        Activity quickStart = Robolectric.buildActivity(QuickStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Start.screen(quickStart.getWindow().getDecorView(), "quickstart_activity");
    }
}
