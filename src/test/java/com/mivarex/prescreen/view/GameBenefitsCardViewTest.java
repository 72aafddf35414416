/*
 * Hosts GameBenefitsCardView in a CardHost and feeds it from a local GameBenefitsServer. Setup
 * clears the GameBenefitsManager singleton and installs only the puzzle game. load() waits for
 * loading to end, then lays out the host so the RecyclerView creates its rows. The tests cover the
 * rows, a click's deep link, the empty state and the server-failure state.
 */
package com.mivarex.prescreen.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.games.CardHost;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.net.GameBenefitsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import example.gameapi.GameBenefitsServer;

@RunWith(RobolectricTestRunner.class)
public class GameBenefitsCardViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameBenefitsServer server;
    private CardHost host;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton keeps a manager from an earlier test, and anything it cached, out
        // of this test.
        ReflectionHelpers.setStaticField(GameBenefitsManager.class, "sGameBenefitsManager", null);
        server = GameBenefitsServer.start();
        GamesDevice.install(app, "com.example.puzzle", "Puzzle", 10103, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one game entry. AppName is the package without "com.example.", so
     * "com.example.puzzle" gives "puzzle"; Limit is 5 and Count is the gift count.
     */
    private static String game(String pkg, int count) {
        return "{\"PkgName\":\"" + pkg + "\",\"AppName\":\"" + pkg.substring(12) + "\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":" + count + "}";
    }

    private GameBenefitsCardView load() throws Exception {
        host = new CardHost(new CardSource(6, R.layout.game_benefits_card_view, GameBenefitsCardView.class, "game_benefits", true));
        final GameBenefitsCardView card = (GameBenefitsCardView) host.card;
        // The load layout going hidden marks the end of loading. The explicit layout pass is
        // needed so the list has child views to inspect.
        CardHost.until(() -> card.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        host.layout();
        return card;
    }

    @Test
    public void listsTheServedGamesAndOpensTheGameCenter() throws Exception {
        server.setGames("[" + game("com.example.a", 1) + "," + game("com.example.puzzle", 3) + "]");
        GameBenefitsCardView card = load();
        RecyclerView list = card.findViewById(R.id.game_benefits_recycler_view);
        // Both served entries are listed, but the row for the installed puzzle comes first
        // although it was served second.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("puzzle", ((TextView) first.findViewById(R.id.tv_app_name)).getText().toString());
        // Count 3 is shown as "3 gifts".
        assertEquals("3 gifts", ((TextView) first.findViewById(R.id.tv_benefits_count)).getText().toString());

        first.performClick();
        // Clicking a row opens the game center page for that package through this deep link.
        assertEquals("bsgc://view_game_act?p=com.example.puzzle&from=gamerassistant&subFrom=benefits&tab=detail_gift",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmptyListShowsTheEmptyStateAndAFailedServerTheReload() throws Exception {
        server.setGames("[]");
        assertEquals(View.VISIBLE, load().findViewById(R.id.no_game_benefits_content).getVisibility());

        // A null games value makes the server fail, so a fresh load shows the reload link and the
        // load-failure message.
        server.setGames(null);
        GameBenefitsCardView card = load();
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_reload).getVisibility());
        assertEquals(app.getString(R.string.game_benefits_load_faili),
                ((TextView) card.findViewById(R.id.tv_error_msg)).getText().toString());
    }
}
