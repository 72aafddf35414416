/*
 * Tests QuickStartManager's listener notification and the start paths that go out through the
 * transmission service. Transmission.bind stands in for the bound service, and each start call is
 * read back from its queue as a {method, intent-URI} pair. The cases are the game agent, whose
 * version decides between a direct launch and an update offer, and an app installed for two users,
 * which produces a copy picker. setUp resets state, re-creates AssistantApplication and binds the
 * fake service before any start call.
 */
package com.mivarex.prescreen.quickstart;

import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport.Transmission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickStartManagerTest {
    /**
     * Receives what the manager sends to the service; next() waits for each call in turn.
     */
    private Transmission transmission;

    @Before
    public void setUp() throws Exception {
        QuickStartTestSupport.reset();
        AssistantApplication.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        transmission = Transmission.bind();
    }

    /**
     * Installs com.mivarex.bsamagent and then overwrites its versionCode, which is the value
     * start() compares against the version threshold.
     */
    private static void installAgent(int versionCode) {
        QuickStartTestSupport.installApp("com.mivarex.bsamagent");
        PackageInfo info = shadowOf(App.getInstance().getPackageManager()).getInternalMutablePackageInfo("com.mivarex.bsamagent");
        info.versionCode = versionCode;
    }

    @Test
    public void aListenerLeavingInOnUpdateDoesNotCostTheNextOneItsUpdate() throws Exception {
        final List<String> heard = new ArrayList<>();
        // This listener removes itself inside onUpdate; the second listener must still be told, so
        // removal during notification must not skip the next entry.
        QuickStartManager.getDefault().addListener(new QuickStartManager.UpdateListener() {
            @Override
            public void onUpdate(List<QuickStart> showList) {
                QuickStartManager.getDefault().removeListener(this);
            }
        });
        QuickStartManager.getDefault().addListener(new QuickStartManager.UpdateListener() {
            @Override
            public void onUpdate(List<QuickStart> showList) {
                heard.add("second");
            }
        });
        // The refresh is delivered asynchronously, so drain() is needed before the list of heard
        // listeners is read.
        QuickStartManager.getDefault().refresh();
        QuickStartTestSupport.drain();
        assertEquals(Arrays.asList("second"), heard);
    }

    @Test
    public void listenersHearARefreshOnTheMainThread() throws Exception {
        final List<Boolean> heardOnMain = new ArrayList<>();
        QuickStartManager.getDefault().addListener(new QuickStartManager.UpdateListener() {
            @Override
            public void onUpdate(List<QuickStart> showList) {
                // Records whether onUpdate ran on the main looper; the single true entry also
                // shows that exactly one notification arrived.
                heardOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        QuickStartManager.getDefault().refresh();
        QuickStartTestSupport.drain();
        assertEquals(Arrays.asList(true), heardOnMain);
    }

    @Test
    public void gameAgentStartsFromVersion10050() throws Exception {
        // 10050 is the lowest version that launches directly: the intent URI sent to the service
        // names AppMainActivity.
        installAgent(10050);
        QuickStartManager.getDefault().start(row("bsamagent"));
        assertEquals("com.mivarex.bsamagent.AppMainActivity",
                Intent.parseUri(transmission.next()[1], 0).getComponent().getClassName());
    }

    @Test
    public void anOlderGameAgentIsOfferedAnUpdate() throws Exception {
        // 10049 is one below the threshold, so start() shows a dialog instead of launching.
        installAgent(10049);
        QuickStartManager.getDefault().start(row("bsamagent"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect is posted to the main thread, so the looper is idled before the
        // service call is read.
        ShadowLooper.idleMainLooper();
        assertEquals("bsgc://view_game_act?p=com.mivarex.bsamagent&from=gamerassistant&subFrom=quick&autoinstall=true",
                Intent.parseUri(transmission.next()[1], 0).getDataString());
    }

    @Test
    public void anAppInTheSecondSpaceOffersBothCopies() throws Exception {
        QuickStartTestSupport.installApp("com.tencent.mm");
        // User id 999 is added as a second profile, so the launcher service reports WeChat for two
        // users.
        UserHandle second = UserHandle.of(999);
        shadowOf(App.getInstance().getSystemService(UserManager.class)).addUserProfile(second);
        // Registers the same launcher activity for the current user and for the second user,
        // giving two copies to choose between.
        for (UserHandle user : new UserHandle[]{android.os.Process.myUserHandle(), second}) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = "com.tencent.mm";
            activity.name = "com.tencent.mm.ui.LauncherUI";
            activity.nonLocalizedLabel = "WeChat";
            activity.applicationInfo = App.getInstance().getPackageManager().getApplicationInfo("com.tencent.mm", 0);
            // LauncherActivityInfo is built through its internal constructor by reflection, since
            // the shadow needs a ready instance.
            shadowOf(App.getInstance().getSystemService(LauncherApps.class)).addActivity(user,
                    ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                            ClassParameter.from(Context.class, App.getInstance()),
                            ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(activity, null, user))));
        }
        QuickStartManager.getDefault().start(row("tencent_mm_timeline"));
        ListView copies = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // Row 1 is the copy for the second space; its title carries that suffix.
        TextView duplicate = copies.getAdapter().getView(1, null, copies).findViewById(R.id.bs_dual_app_choose_title);
        assertTrue(duplicate.getText().toString().endsWith(" (second space)"));
        copies.performItemClick(null, 1, 1);
        // The picked copy is started through the service under the shortcut's own name,
        // tencent_mm_timeline, as the method.
        assertEquals("tencent_mm_timeline", transmission.next()[0]);
    }
}
