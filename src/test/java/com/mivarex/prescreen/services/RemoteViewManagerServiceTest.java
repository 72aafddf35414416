/*
 * Checks that RemoteViews sent through RemoteViewManagerService's binder show up in the overlay
 * page's remote_views slot, and that updateView changes the shown view in place. The page is
 * attached first so the slot exists; the service is then created and its onBind result wrapped
 * with IRemoteViewManager.Stub.asInterface. Each call is followed by settle() so posted work has
 * reached the page.
 */
package com.mivarex.prescreen.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mivarex.launcherlibrary.IRemoteViewManager;
import com.mivarex.prescreen.ContainerLayout;
import com.mivarex.prescreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteViewManagerServiceTest {

    @Test
    public void remoteViewsReachThePageAndFollowUpdates() throws Exception {
        ContainerLayout page = new OverlayLauncher().attach();
        Intent intent = new Intent().setClassName("com.mivarex.joy", RemoteViewManagerService.class.getName());
        IRemoteViewManager manager = IRemoteViewManager.Stub.asInterface(
                Robolectric.buildService(RemoteViewManagerService.class, intent).create().get().onBind(intent));

        // An app layout with a TextView of known id serves as the remote content.
        RemoteViews steps = new RemoteViews("com.mivarex.joy", R.layout.bs_settings_sub_title_content_item);
        steps.setTextViewText(R.id.bs_settings_sub_info_tv, "1,200 steps");
        manager.addRemoteView(steps);
        OverlayLauncher.settle();
        ViewGroup slot = page.findViewById(R.id.remote_views);
        assertEquals(1, slot.getChildCount());
        TextView info = slot.getChildAt(0).findViewById(R.id.bs_settings_sub_info_tv);
        assertEquals("1,200 steps", info.getText().toString());

        RemoteViews update = new RemoteViews("com.mivarex.joy", R.layout.bs_settings_sub_title_content_item);
        update.setTextViewText(R.id.bs_settings_sub_info_tv, "4,800 steps");
        manager.updateView(update);
        OverlayLauncher.settle();
        // Still one child, and the TextView found before the update shows the new text, so the
        // update was applied to the existing view and not added as a new one.
        assertEquals(1, slot.getChildCount());
        assertEquals("4,800 steps", info.getText().toString());
    }
}
