package com.mivarex.prescreen.formiuihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.mivarex.analyticssdk.BsEventAgent;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The page as MIUI home hosts it: inflated in the launcher's window, entered and left by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AssistHolderViewTest {
    static final String MINUS_SCREEN_UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE";
    private Application app;
    private ActivityController<Activity> host;
    private AssistHolderView page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.agreeProtocolAndPolicy(app);
        host = Robolectric.buildActivity(Activity.class).setup();
        AssistantApplication.getInstance(host.get());
        page = new AssistHolderView(host.get(), null);
        host.get().setContentView(page);
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void enter() throws Exception {
        app.sendBroadcast(new Intent(MINUS_SCREEN_UPDATE).putExtra("hasLightBgForStatusBar", false));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> page.findViewById(R.id.load_content).getVisibility() == View.GONE);
    }

    @Test
    public void enteringRecordsTheVisitAndLeavingReportsIt() throws Exception {
        enter();
        assertTrue(AssistHolderController.getInstance().isInMinusScreen());
        assertTrue(app.getSharedPreferences("junk_prescreen", 0).getLong("prescreen_enter", 0) > 0);
        int before = BsEventAgent.getInstance(app).events().size();
        Thread.sleep(5);
        app.sendBroadcast(new Intent(MINUS_SCREEN_UPDATE).putExtra("leavePersonalAssistant", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AssistHolderController.getInstance().isInMinusScreen());
        assertEquals(1470000L, BsEventAgent.getInstance(app).events().get(before).id);
    }

    @Test
    public void quickStartCardComesBackWhenItsSwitchIsOn() throws Exception {
        enter();
        View quickStart = page.findViewById(R.id.quick_start_view);
        assertEquals(View.VISIBLE, quickStart.getVisibility());
        AssistHolderController.getInstance().saveSwitchState(app, "bs_is_opened_shortcut", false);
        page.updateQuickStartView(AssistHolderController.getInstance().getQuickStart());
        assertEquals(View.GONE, quickStart.getVisibility());
        AssistHolderController.getInstance().saveSwitchState(app, "bs_is_opened_shortcut", true);
        page.updateQuickStartView(AssistHolderController.getInstance().getQuickStart());
        assertEquals(View.VISIBLE, quickStart.getVisibility());
    }

    @Test
    public void aShortBackTapGoesHome() throws Exception {
        enter();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
