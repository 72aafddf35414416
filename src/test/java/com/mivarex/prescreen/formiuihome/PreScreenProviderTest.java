/*
 * Calls the launcher-facing provider methods through PreScreenProviderUtils.call, passing a method
 * name, an optional argument and extras, and reads results from the returned Bundle. Several
 * methods share process-wide state with AssistHolderController and the preferences, so tests that
 * change switches set them back. The cases cover card switches, protocol agreement, a one-time
 * clear flag, news categories, card order, the news token and the settings activity. They also
 * cover analytics events, the wxa list opened off the main thread, day and night switching, and
 * quick-start rows read back both as Bundles and through a cursor.
 */
package com.mivarex.prescreen.formiuihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.mivarex.analyticssdk.BsEventAgent;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.formiuihome.provider.PreScreenProvider;
import com.mivarex.prescreen.formiuihome.util.BsSettingCardManager;
import com.mivarex.prescreen.formiuihome.util.CardViewUtils;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport;
import com.mivarex.prescreen.settings.SettingsActivity;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.wxa.MMOpenApiHelperTest;
import com.tencent.mm.WeChatProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The launcher-facing provider content://shark_prescreen, reached as the page reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PreScreenProviderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Uses the same entry point as the page. It returns the provider's Bundle, which can be null,
     * as the token test shows.
     */
    private Bundle call(String method, String arg, Bundle extras) {
        return PreScreenProviderUtils.call(app, method, arg, extras);
    }

    /**
     * The ex_card_switch_state list holds the switch keys that are currently on, plus flags such
     * as is_clear_new_game_express_data while they are still set.
     */
    private List<String> cardState() {
        return call("query_card_state", null, null).getStringArrayList("ex_card_switch_state");
    }

    @Test
    public void cardStateListFollowsTheSavedSwitches() {
        // A fresh install has recent games on and game statistics off, and each saveSwitchState
        // shows up in the next query.
        assertTrue(cardState().contains("bs_is_opened_recent_game"));
        AssistHolderController.getInstance().saveSwitchState(app, "bs_is_opened_recent_game", false);
        assertFalse(cardState().contains("bs_is_opened_recent_game"));
        assertFalse(cardState().contains("bs_is_opened_game_statistics"));
        AssistHolderController.getInstance().saveSwitchState(app, "bs_is_opened_game_statistics", true);
        assertTrue(cardState().contains("bs_is_opened_game_statistics"));
        // The controller is process-wide: leave its switches as a fresh install has them.
        AssistHolderController.getInstance().saveSwitchState(app, "bs_is_opened_recent_game", true);
        AssistHolderController.getInstance().saveSwitchState(app, "bs_is_opened_game_statistics", false);
    }

    @Test
    public void agreeingIsSeenInTheCardState() {
        assertFalse(call("query_card_state", null, null).getBoolean("ex_agree_protocol_and_policy"));
        call("agree_protocol_and_policy", null, null);
        assertTrue(call("query_card_state", null, null).getBoolean("ex_agree_protocol_and_policy"));
    }

    @Test
    public void newGameExpressIsClearedOnceOnly() {
        // The clear flag is listed until update_clear_new_game_express_data_status is called once,
        // and after that it stays off.
        assertTrue(cardState().contains("is_clear_new_game_express_data"));
        call("update_clear_new_game_express_data_status", null, null);
        assertFalse(cardState().contains("is_clear_new_game_express_data"));
    }

    @Test
    public void newsCategoriesDefaultToRecommendedAndGamesThenKeepWhatIsSaved() {
        // With nothing saved, the provider returns a default JSON channel list containing __all__
        // and news_game. After a save, the exact saved string comes back, even an empty channel
        // list.
        String channels = call("query_news_category", null, null).getString("ex_news_category");
        assertTrue(channels.contains("\"__all__\"") && channels.contains("\"news_game\""));
        Bundle extras = new Bundle();
        extras.putString("channels", "{\"Data\":{\"Channel\":[]}}");
        // The argument and the extras key are both "channels".
        call("save_news_category", "channels", extras);
        assertEquals("{\"Data\":{\"Channel\":[]}}", call("query_news_category", null, null).getString("ex_news_category"));
    }

    @Test
    public void cardOrderComesBackAsSaved() throws Exception {
        // Unsaved: the settings' default list.
        assertEquals(BsSettingCardManager.CARD_LIST.get(0).getPrefKey(), CardViewUtils.getCardOrder(app).get(0));
        // The saved order replaces the default entirely, so only the two saved keys come back.
        PreferenceUtils.saveSortList(app, "[{\"prefKey\":\"wxa_app\"},{\"prefKey\":\"recent_games\"}]");
        assertEquals(Arrays.asList("wxa_app", "recent_games"), CardViewUtils.getCardOrder(app));
    }

    @Test
    public void tokenIsGivenOnlyOnceStored() {
        // Without a stored token the call returns no Bundle at all. Once the key and expiry are
        // saved, both come back, with the expiry as a long.
        assertNull(call("query_token_info", null, null));
        PreferenceUtils.saveTokenKey(app, "tok");
        PreferenceUtils.saveTokenDueTimeStamp(app, 42L);
        Bundle token = call("query_token_info", null, null);
        assertEquals("tok", token.getString("news_token"));
        assertEquals(42L, token.getLong("news_token_expiration_time"));
    }

    @Test
    public void startSettingActivityOpensTheCardSettings() {
        call("start_setting_activity", null, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from the application context rather than from an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void visitReportReachesTheAnalyticsStandIn() throws Exception {
        // Events are counted first so that the check ignores any recorded by earlier tests. The 5
        // ms sleep makes the duration positive, and homeExit adds exactly one event whose JSON
        // content carries the shortcut count 3 and channel "100".
        int before = BsEventAgent.getInstance(app).events().size();
        JunkLogUtil.homeEnter(app);
        Thread.sleep(5);
        JunkLogUtil.homeExit(app, 3, "100");
        List<BsEventAgent.Event> events = BsEventAgent.getInstance(app).events();
        assertEquals(before + 1, events.size());
        BsEventAgent.Event visit = events.get(before);
        assertEquals(1470000L, visit.id);
        JSONObject content = new JSONObject(visit.content);
        assertEquals(3, content.getInt("shortcuts_list_length"));
        assertEquals("100", content.getString("channel"));
        assertTrue(content.getLong("duration") > 0);
    }

    @Test
    public void uploadWithoutBothExtrasIsDropped() {
        int before = BsEventAgent.getInstance(app).events().size();
        Bundle extras = new Bundle();
        // Only upload_data_event_id is given, so nothing reaches the event agent.
        extras.putLong("upload_data_event_id", 1L);
        call("upload_data", null, extras);
        assertEquals(before, BsEventAgent.getInstance(app).events().size());
    }

    @Test
    public void openingTheWxaListFromABinderThreadWhileLoggedOutToastsOnTheMainThread() throws Exception {
        // The helper installs the com.tencent.mm package in the NOT_LOGGED_IN state. The provider
        // is then called from a plain thread, as a binder call would be.
        MMOpenApiHelperTest.installWeChat(com.tencent.mm.opensdk.constants.Build.SDK_INT)
                .setState(WeChatProvider.NOT_LOGGED_IN);
        final Bundle extras = new Bundle();
        extras.putInt("wxa_list_type", 1);
        // Anything the call throws on that thread is kept here, because a throw on another thread
        // would not fail the test by itself.
        final AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread binder = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    app.getContentResolver().call(PreScreenProvider.PRESCREEN_URI, "open_wxa_list", null, extras);
                } catch (Throwable t) {
                    thrown.set(t);
                }
            }
        });
        binder.start();
        binder.join();
        assertNull(thrown.get());
        // The toast appears only once the main looper runs, which shows the call posted it to the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchModeAsksForNightFromDay() {
        // Under the default day configuration the switch requests night mode; the night-qualified
        // test below expects the reverse.
        call("switch_mode", null, null);
        UiModeManager uiModeManager = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiModeManager.getNightMode());
    }

    @Test
    @Config(qualifiers = "night")
    public void switchModeAsksForDayFromNight() {
        call("switch_mode", null, null);
        UiModeManager uiModeManager = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(UiModeManager.MODE_NIGHT_NO, uiModeManager.getNightMode());
    }

    @Test
    public void quickStartsAreSeededAndInsertsPersist() throws Exception {
        // The reset seeds the table, so the shown list is non-empty; the new row borrows the first
        // shown row's icon and title.
        QuickStartTestSupport.reset();
        ArrayList<QuickStart> shown = call("query_all_show_quick_start", null, null)
                .getParcelableArrayList("key_quick_start_list");
        assertFalse(shown.isEmpty());

        QuickStart added = new QuickStart();
        added.packageName = "com.example.notes";
        added.type = "qs";
        added.show = 1;
        added.icon = shown.get(0).icon;
        added.title = shown.get(0).title;
        Bundle extras = new Bundle();
        extras.putParcelable("key_quick_start", added);
        call("insert_or_update_quick_start", null, extras);

        // The type query takes the type and show flag as extras. The new row must appear there,
        // and also in a plain cursor query of QUICK_START_URI, read through its packageName
        // column.
        Bundle byType = new Bundle();
        byType.putString("quick_start_type", "qs");
        byType.putInt("quick_start_show", 1);
        ArrayList<QuickStart> qs = call("query_quick_start_by_type", null, byType)
                .getParcelableArrayList("key_quick_start_list");
        boolean found = false;
        for (QuickStart q : qs) found |= "com.example.notes".equals(q.packageName);
        assertTrue(found);

        boolean inCursor = false;
        try (Cursor cursor = app.getContentResolver().query(PreScreenProvider.QUICK_START_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                inCursor |= "com.example.notes".equals(cursor.getString(cursor.getColumnIndex("packageName")));
            }
        }
        assertTrue(inCursor);
    }
}
