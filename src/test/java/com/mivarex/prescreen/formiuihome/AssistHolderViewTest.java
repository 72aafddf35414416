/*
 * Hosts AssistHolderView in a plain Robolectric activity and drives it with the launcher's
 * MINUS_SCREEN_UPDATE broadcast. setUp starts the news and update servers, resets quick-start data
 * and records protocol agreement. It also clears receivers and the AssistantApplication left by an
 * earlier test before building the host and page. Tests call enter, which broadcasts the entry and
 * waits for the loading view to hide, then check the controller's state, the views or started
 * intents. tearDown waits for the controller's init task before destroying the host and stopping
 * both servers.
 */
package com.mivarex.prescreen.formiuihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.assistantapi.NewsServer;
import com.miui.weather2.WeatherProvider;
import com.mivarex.analyticssdk.BsEventAgent;
import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport;
import com.mivarex.prescreen.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The page as MIUI home hosts it: inflated in the launcher's window, entered and left by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AssistHolderViewTest {
    /**
     * The same action both enters and leaves the page; a leavePersonalAssistant extra set to true
     * marks leaving.
     */
    static final String MINUS_SCREEN_UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE";
    private Application app;
    private ActivityController<Activity> host;
    private AssistHolderView page;
    private UpdateServer updateServer;
    private NewsServer newsServer;

    @Before
    public void setUp() throws Exception {
        // The page's news and update check go to the servers' stand-ins.
        newsServer = new NewsServer().start();
        updateServer = UpdateServer.start();
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, updateServer.baseUrl());
        app = RuntimeEnvironment.getApplication();
        QuickStartTestSupport.reset();
        PreferenceUtils.agreeProtocolAndPolicy(app);
        // A page an earlier test left attached would still hold the receivers.
        AssistHolderController.getInstance().unregisterReceiver();
        // The previous AssistantApplication is torn down first, then getInstance is called with
        // this test's host activity.
        AssistantApplication.onDestroy();
        host = Robolectric.buildActivity(Activity.class).setup();
        AssistantApplication.getInstance(host.get());
        // The page is built with a null attribute set and becomes the activity's whole content.
        page = new AssistHolderView(host.get(), null);
        host.get().setContentView(page);
    }

    @After
    public void tearDown() throws Exception {
        // The page's init task ends on the page it was started for, not on the next test's.
        AsyncTask<?, ?, ?> init = ReflectionHelpers.getField(AssistHolderController.getInstance(), "mInitTask");
        if (init != null) {
            waitFor(() -> init.getStatus() == AsyncTask.Status.FINISHED || init.isCancelled());
        }
        host.pause().stop().destroy();
        updateServer.stop();
        newsServer.stop();
    }

    /**
     * Tries at most 300 times, sleeping 10 ms and idling the main looper between tries. Unlike
     * waitFor in the update test, it returns quietly on timeout and leaves the following assertion
     * to fail.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void enter() throws Exception {
        // The entry broadcast carries no leave extra. Idling delivers it, and the wait then lasts
        // until load_content is GONE, which marks the page as loaded.
        app.sendBroadcast(new Intent(MINUS_SCREEN_UPDATE).putExtra("hasLightBgForStatusBar", false));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> page.findViewById(R.id.load_content).getVisibility() == View.GONE);
    }

    @Test
    public void enteringRecordsTheVisitAndLeavingReportsIt() throws Exception {
        enter();
        assertTrue(AssistHolderController.getInstance().isInMinusScreen());
        // Entering stores a positive prescreen_enter time. The 5 ms sleep keeps the visit's
        // duration above zero, and leaving adds one event with id 1470000 right after the events
        // counted before.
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
        // The quick-start card follows the bs_is_opened_shortcut switch only when
        // updateQuickStartView is called again with the controller's data.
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
        // A back key down followed directly by a back key up starts an intent in the home
        // category.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void headerShowsTheWeatherProviderRow() throws Exception {
        // Before any row exists, the header shows the weather_default string. After a row is
        // inserted and refreshViews runs, description and temperature are joined with a space, so
        // "Sunny" and "25°" give "Sunny 25°". The city goes to its own view.
        WeatherProvider weather = Robolectric.setupContentProvider(WeatherProvider.class, WeatherProvider.AUTHORITY);
        enter();
        assertEquals(app.getString(R.string.weather_default), ((TextView) page.findViewById(R.id.tv_weather)).getText().toString());
        ContentValues row = new ContentValues();
        row.put("city_name", "Beijing");
        row.put("description", "Sunny");
        row.put("temperature", "25°");
        weather.insert(Uri.parse("content://weather/weather"), row);
        page.refreshViews();
        assertEquals("Sunny 25°", ((TextView) page.findViewById(R.id.tv_weather)).getText().toString());
        assertEquals("Beijing", ((TextView) page.findViewById(R.id.tv_weather_addres)).getText().toString());
    }

    @Test
    public void cardListHoldsTheOpenCardsInTheSavedOrder() throws Exception {
        // The saved sort list names cards by prefKey. The adapter is filled later, so the test
        // waits for items before reading their keys.
        PreferenceUtils.saveSortList(app, "[{\"prefKey\":\"recent_games\"},{\"prefKey\":\"game_benefits\"}]");
        enter();
        ListView list = page.findViewById(R.id.assist_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keys.add(((CardSource) list.getAdapter().getItem(i)).getPrefKey());
        }
        assertEquals(Arrays.asList("recent_games", "game_benefits"), keys.subList(0, 2));
        // Closed unless switched on.
        assertFalse(keys.contains("games_statistics"));
    }

    @Test
    public void aRecreatedPageHearsEachCardSwitchChangeOnce() throws Exception {
        enter();
        // The first host is destroyed and a second page is built. Finding exactly one receiver for
        // the single-card switch action shows that the first page's registration was dropped and
        // the new one was made only once.
        host.pause().stop().destroy();
        host = Robolectric.buildActivity(Activity.class).setup();
        AssistantApplication.getInstance(host.get());
        page = new AssistHolderView(host.get(), null);
        host.get().setContentView(page);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.settings.updateSingleReceiver")).size());
    }

    @Test
    public void theSettingsIconOpensTheCardSettings() throws Exception {
        enter();
        page.findViewById(R.id.iv_settings).performClick();
        assertEquals("com.mivarex.prescreen.action.SettingsActivity", shadowOf(host.get()).getNextStartedActivity().getAction());
    }
}
