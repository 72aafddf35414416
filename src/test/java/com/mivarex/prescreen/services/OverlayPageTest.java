/*
 * Robolectric tests of the overlay page on a 360 by 780 dp screen, driven through OverlayLauncher.
 * Each test first sets preferences, static state or local servers, then attaches the page, most
 * often also scrolling it fully open. It then works views as a user would: clicks, list item
 * clicks, scrolls and back presses from back(). Assertions read view visibility, saved preferences
 * and the intents Robolectric's shadow application captured. The helpers find the settings panel
 * among the page's children and read rows by child index, so the tests rely on the row order the
 * adapters produce.
 */
package com.mivarex.prescreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.assistantapi.NewsServer;
import com.mivarex.appusage.AppUsageProvider;
import com.mivarex.prescreen.App;
import com.mivarex.prescreen.ContainerLayout;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BSSettingsTitleAdapter;
import com.mivarex.prescreen.games.CardHost;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.settings.BSCheckUpdateActivity;
import com.mivarex.prescreen.settings.BSSearchActivity;
import com.mivarex.prescreen.upgrade.OTAManager;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.view.BSSettingsView;

import miui.widget.SlidingButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import example.appcfg.OtaServer;

/** The overlay page: its cards and switches, the settings panel, the search bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class OverlayPageTest {
    /**
     * Every preference read and write in these tests goes through the App instance.
     */
    private final Context context = App.getInstance();

    @Test
    public void cardsShowAsTheirSwitchesSay() throws Exception {
        // Saved before attach() so the cards are built from these values; the new-game switch is
        // saved on to show the page turns it off anyway.
        PreferenceUtils.saveSettingsContentManager(context, "bs_is_opened_recent_game", false);
        PreferenceUtils.saveSettingsContentManager(context, "bs_is_opened_New Game Express", true);
        // No scroll is needed here, since card visibility is already set once the page is built.
        ContainerLayout page = new OverlayLauncher().attach();

        assertEquals(View.GONE, page.findViewById(R.id.recent_games_view).getVisibility());
        // game time is off until it is switched on; quick start and news are on
        assertEquals(View.GONE, page.findViewById(R.id.game_statistics_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.quick_start_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.news_view).getVisibility());
        // new games need the protocol agreed first: the card stays hidden and its switch is turned off
        assertEquals(View.GONE, page.findViewById(R.id.new_game_express_view).getVisibility());
        assertFalse(PreferenceUtils.getContentManagerNewGameExpress(context));
    }

    @Test
    public void scrollingDownToTheNewsMakesThePageOpaque() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        ContainerLayout page = launcher.attach();
        // Opens the overlay fully before the page is scrolled.
        launcher.scrollTo(1f);
        ScrollView scroll = page.findViewById(R.id.scroll_view);
        View bound = page.findViewById(R.id.bound_view);
        scroll.scrollTo(0, 10);
        // the first scroll after the page is made only sends the news back to its top
        assertNull(bound.getBackground());

        // Asking for the content's full height goes past the end; ScrollView clamps it to the
        // largest scroll, so the page reaches its bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertEquals(context.getColor(R.color.prescreen_opaque_background), ((ColorDrawable) bound.getBackground()).getColor());
        // The page also switches the status bar to its light style while opaque.
        assertTrue((page.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        scroll.scrollTo(0, 0);
        // Back at the top the background is a ColorDrawable of color 0, no longer null as it was
        // before the first real scroll.
        assertEquals(0, ((ColorDrawable) bound.getBackground()).getColor());
        assertEquals(0, page.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void settingsPanelTurnsACardOffAndBackClosesPanelThenOverlay() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        ContainerLayout page = launcher.attach();
        launcher.scrollTo(1f);
        // The search icon opens the settings panel, as the next assert shows.
        page.findViewById(R.id.search_icon).performClick();
        BSSettingsView panel = panel(page);
        assertTrue(panel.isShow());

        ListView switches = panel.findViewById(R.id.bs_prescreen_settings_list_view);
        // Row order used across these tests: 0 quick start, 1 new games, 2 recent games, 3 game
        // time.
        assertEquals(5, switches.getCount());
        // The preference is written at once, while the card's visibility changes only when the
        // panel closes, as the next asserts show.
        switches.performItemClick(switches.getChildAt(2), 2, 2);
        assertFalse(PreferenceUtils.getContentManagerRecentGame(context));
        assertEquals(View.VISIBLE, page.findViewById(R.id.recent_games_view).getVisibility());

        // The first back closes the panel and applies the switch; the second hides the overlay.
        back(page);
        assertFalse(panel.isShow());
        assertEquals(View.GONE, page.findViewById(R.id.recent_games_view).getVisibility());
        assertTrue(launcher.overlay.isPrescreenVisible());
        back(page);
        assertFalse(launcher.overlay.isPrescreenVisible());
    }

    @Test
    public void recentGamesCardListsTheWeeksGamesAndLaunchesATappedOne() throws Exception {
        // a fresh process: nothing has filled the desktop filter yet
        ConstantUtils.DESKTOP_APP_FILTER = new ArrayList<>();
        GamesDevice.hosts(App.getInstance());
        String[] games = {"com.example.kart", "com.example.dragon", "com.example.puzzle", "com.example.miner"};
        for (int i = 0; i < games.length; i++) {
            // substring(12) drops "com.example." (12 characters), so the labels are "kart",
            // "dragon", "puzzle" and "miner"; the uids run 10101 to 10104.
            GamesDevice.install(App.getInstance(), games[i], games[i].substring(12), 10101 + i, true);
            // Each game was used an hour ago for 40, 30, 20 and 10 minutes (i = 0 gives 40 × 60000
            // = 2,400,000 ms), so kart is first and miner last, in falling use time.
            AppUsageProvider.addUse(games[i], System.currentTimeMillis() - 3600000, (40 - 10 * i) * 60000);
        }
        OverlayLauncher launcher = new OverlayLauncher();
        ContainerLayout page = launcher.attach();
        launcher.scrollTo(1f);
        // The card loads its games after onResume; the test waits until its loading layout is no
        // longer shown.
        launcher.overlay.onResume();
        View card = page.findViewById(R.id.recent_games_view);
        CardHost.until(() -> card.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        // Runs the posted UI updates so the RecyclerView has its rows laid out before they are
        // counted.
        OverlayLauncher.settle();
        RecyclerView grid = card.findViewById(R.id.recent_games_recyclerview);
        assertEquals(4, grid.getChildCount());
        assertEquals("kart", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("miner", ((TextView) grid.getChildAt(3).findViewById(R.id.title)).getText().toString());

        grid.getChildAt(1).performClick();
        // Row 1 is dragon, so the started intent names that package.
        assertEquals("com.example.dragon", shadowOf(App.getInstance()).getNextStartedActivity().getPackage());
    }

    @Test
    public void backReachesThePageAfterTheFocusedQuickStartCardIsHidden() throws Exception {
        NewsServer server = new NewsServer().start();
        try {
            // A single-item news page whose article and thumbnail URLs point back at the same
            // server.
            server.addPage("__all__", "[{\"id\":\"g1\",\"title\":\"Patch notes\",\"url\":\"" + server.url()
                    + "/article/g1\",\"item_type\":0,\"style_type\":1,\"thumbnails\":[{\"url\":\"" + server.url() + "/img\"}]}]");
            // the user works the page by touch
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            OverlayLauncher launcher = new OverlayLauncher();
            ContainerLayout page = launcher.attach();
            launcher.scrollTo(1f);
            // Agreeing lets the news load; the test waits until the list holds more than one row.
            page.findViewById(R.id.bs_news_agree_btn).performClick();
            ListView news = page.findViewById(R.id.news_list_view);
            CardHost.until(() -> news.getCount() > 1);
            // the page's first scroll sends it back to its top, and the focus into the quick-start card
            ((ScrollView) page.findViewById(R.id.scroll_view)).scrollTo(0, 10);
            OverlayLauncher.settle();
            assertTrue(page.findViewById(R.id.quick_start_view).hasFocus());

            page.findViewById(R.id.search_icon).performClick();
            ListView switches = panel(page).findViewById(R.id.bs_prescreen_settings_list_view);
            // Row 0 is quick start, switched off while its card holds the focus.
            switches.performItemClick(switches.getChildAt(0), 0, 0);
            back(page);
            // Once the panel closes the focused card is hidden, and the next back must still reach
            // the page and close the overlay.
            assertEquals(View.GONE, page.findViewById(R.id.quick_start_view).getVisibility());
            back(page);
            assertFalse(launcher.overlay.isPrescreenVisible());
        } finally {
            server.stop();
        }
    }

    @Test
    public void gameTimeSwitchShowsItsCardOffOnAFreshInstallAndOneTapTurnsItOn() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        ContainerLayout page = launcher.attach();
        launcher.scrollTo(1f);
        page.findViewById(R.id.search_icon).performClick();
        ListView switches = panel(page).findViewById(R.id.bs_prescreen_settings_list_view);
        // Row 3 is the game-time switch; it is read before the click to show it starts off.
        SlidingButton gameTime = switches.getChildAt(3).findViewById(R.id.bs_setting_sw);
        assertFalse(gameTime.isChecked());

        switches.performItemClick(switches.getChildAt(3), 3, 3);
        back(page);
        // The same switch object reads checked after the click, and the card shows once the panel
        // closes.
        assertTrue(gameTime.isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.game_statistics_view).getVisibility());
    }

    @Test
    public void aSwitchRowReboundForAnotherRowShowsAndAnswersForThatRow() throws Exception {
        // Saved on before attach; row 0's switch then reads checked.
        PreferenceUtils.saveSettingsContentManager(context, "bs_is_opened_shortcut", true);
        ContainerLayout page = new OverlayLauncher().attach();
        // The panel is found without opening it, so it is already a child of the page once
        // attached.
        ListView switches = panel(page).findViewById(R.id.bs_prescreen_settings_list_view);
        BSSettingsTitleAdapter adapter = (BSSettingsTitleAdapter) switches.getAdapter();
        View quickStartRow = switches.getChildAt(0);
        assertTrue(((SlidingButton) quickStartRow.findViewById(R.id.bs_setting_sw)).isChecked());

        // the list hands the quick-start row back for new games, off until the protocol is agreed
        SlidingButton newGames = adapter.getView(1, quickStartRow, switches).findViewById(R.id.bs_setting_sw);
        assertFalse(newGames.isChecked());
        // getSwitch(1) returns the switch of the view last bound for position 1, which here is the
        // reused quick-start row.
        assertSame(newGames, adapter.getSwitch(1));
    }

    @Test
    public void settingsRowsOpenTheEnginePickerAndAKnownUpdate() throws Exception {
        // commit() writes at once, so the panel reads the version when it is opened.
        context.getSharedPreferences("upgrade_version", Context.MODE_PRIVATE).edit()
                .putString("latest_version", "4.2.0").commit();
        ListView rows = openSettingsSubRows();
        // Row 1 of the second list shows "Version " followed by the saved string.
        assertEquals("Version 4.2.0", subInfo(rows, 1));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent picker = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(BSSearchActivity.class.getName(), picker.getComponent().getClassName());
        // The framework requires this flag to start an activity from a non-activity context such
        // as the overlay service.
        assertTrue((picker.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent update = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(BSCheckUpdateActivity.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void engineChosenInThePickerStaysInItsRowWhenTheUpdateCheckFindsAVersion() throws Exception {
        // a fresh process: no version check is under way
        Field ota = OTAManager.class.getDeclaredField("INSTANCE");
        ota.setAccessible(true);
        ota.set(null, null);
        // Serves version 4.2.0 with release notes and an apk file to the update check.
        OtaServer server = new OtaServer("APP_ID_PLACEHOLDER", "4.2.0", "Faster cards", new File("joy-4.2.0.apk"));
        server.start();
        try {
            ListView rows = openSettingsSubRows();
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            Intent picker = shadowOf(App.getInstance()).getNextStartedActivity();
            // The picker is built from the captured intent, and the engine at position 2 is
            // chosen.
            ListView engines = Robolectric.buildActivity(BSSearchActivity.class, picker).setup().get()
                    .findViewById(R.id.bs_settings_search_list_view);
            engines.performItemClick(engines.getChildAt(2), 2, 2);

            // back on the open panel, the update check finds a version and redraws the rows
            rows.performItemClick(rows.getChildAt(1), 1, 1);
            CardHost.until(() -> "Version 4.2.0".equals(subInfo(rows, 1)));
            // Row 0 must still show the name of the engine picked at position 2 after the rows are
            // redrawn.
            assertEquals("Shenma", subInfo(rows, 0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void searchHintStartsASearchWithTheChosenEngine() throws Exception {
        ContainerLayout page = new OverlayLauncher().attach();
        page.findViewById(R.id.search_hint).performClick();
        // nothing on the device answers a search yet
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());

        ComponentName search = new ComponentName("com.example.search", "com.example.search.SearchActivity");
        // Registers an activity that answers ACTION_SEARCH, so the second click has something to
        // start.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(search);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(search, new IntentFilter(Intent.ACTION_SEARCH));
        // Engine 5 is saved; the intent carries it both as an extra and in the query string of its
        // data.
        PreferenceUtils.saveSearchEngineSelected(context, 5);
        page.findViewById(R.id.search_hint).performClick();
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals(5, intent.getIntExtra("search_engine_type", 0));
        assertEquals("qsb://query?ref=prescreen&search_engine_type=5", intent.getDataString());
    }

    /**
     * Returns the first direct child of the page that is a BSSettingsView; throws AssertionError
     * so a missing panel fails the test plainly.
     */
    private static BSSettingsView panel(ContainerLayout page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof BSSettingsView) {
                return (BSSettingsView) page.getChildAt(i);
            }
        }
        throw new AssertionError("no settings panel");
    }

    /** Opens the page and its settings panel, as a user does, and returns the panel's second list. */
    private static ListView openSettingsSubRows() throws Exception {
        OverlayLauncher launcher = new OverlayLauncher();
        ContainerLayout page = launcher.attach();
        launcher.scrollTo(1f);
        page.findViewById(R.id.search_icon).performClick();
        // Drains the looper so the panel's rows are laid out before the list is returned.
        OverlayLauncher.settle();
        return panel(page).findViewById(R.id.bs_prescreen_settings_sub_list_view);
    }

    /**
     * getChildAt counts visible children, so a row index matches an adapter position only while
     * the list is unscrolled.
     */
    private static String subInfo(ListView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.bs_settings_sub_info_tv)).getText().toString();
    }

    private static void back(ContainerLayout page) {
        // A full press, down then up, is sent to the window's root so the key travels the view
        // hierarchy as a real press does.
        page.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        OverlayLauncher.settle();
    }
}
