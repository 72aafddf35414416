/*
 * Exercises GameBenefitsManager against a local GameBenefitsServer, with the test itself as the
 * listener. Success stores the parsed info, failure stores "failed", and fetch() or awaitAnswers
 * pump the main looper until enough answers arrive. setUp clears the singleton by reflection so
 * each test gets a new manager. It also installs one game, com.example.puzzle, so the ordering
 * test can see installed games moved ahead. The tests cover ordering with a cap of five, three
 * attempts against a failing server, and two overlapping requests.
 */
package com.mivarex.prescreen.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.model.BsGameBenefitsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.gameapi.GameBenefitsServer;

@RunWith(RobolectricTestRunner.class)
public class GameBenefitsManagerTest implements GameBenefitsManager.IGetGameBenefitsListListener {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();
    private GameBenefitsServer server;

    @Before
    public void setUp() throws Exception {
        // Nulling the static singleton field makes getInstance build a new manager, so listener
        // and state from an earlier test cannot carry over.
        ReflectionHelpers.setStaticField(GameBenefitsManager.class, "sGameBenefitsManager", null);
        server = GameBenefitsServer.start();
        GameBenefitsManager.getInstance().setIGetGameBenefitsListListener(this);
        // Installed as a game with UID 10103. "puzzle" is third in the server's list but is
        // expected first in the answer.
        GamesDevice.install(app, "com.example.puzzle", "Puzzle", 10103, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Override
    public void getGameBenefitsSuccess(BsGameBenefitsInfo gamesInfo) {
        answers.add(gamesInfo);
    }

    @Override
    public void getGameBenefitsFial() {
        answers.add("failed");
    }

    private Object fetch() throws Exception {
        GameBenefitsManager.getInstance().getGameBenefitsList(app);
        awaitAnswers(1);
        // remove(0) takes the answer out so the next fetch waits for a new one. If none arrived
        // within 10 s, remove throws IndexOutOfBoundsException.
        return answers.remove(0);
    }

    /** Runs the main looper until n answers arrived, at most 10 s. */
    private void awaitAnswers(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Unlike fetch, this loop simply ends on timeout and leaves the failure to the assertions
        // that follow.
        while (answers.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String game(String pkg) {
        // AppIcon is empty and Limit and Count are fixed, so entries differ only in names;
        // game("a") gives PkgName com.example.a and AppName a.
        return "{\"PkgName\":\"com.example." + pkg + "\",\"AppName\":\"" + pkg + "\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":2}";
    }

    @Test
    public void theEncryptedReplyListsInstalledGamesFirstAndAtMostFive() throws Exception {
        server.setGames("[" + game("a") + "," + game("b") + "," + game("puzzle") + "," + game("c") + "," + game("d") + "," + game("e") + "]");
        BsGameBenefitsInfo info = (BsGameBenefitsInfo) fetch();
        List<String> names = new ArrayList<>();
        for (BsGameBenefitsInfo.DataBean game : info.getData()) {
            names.add(game.getAppName());
        }
        // Six games go in. The installed puzzle moves to the front, a to d keep their order, and e
        // falls beyond the limit of five, all from a single request.
        assertEquals("[puzzle, a, b, c, d]", names.toString());
        assertEquals(1, server.requests());
    }

    @Test
    public void aFailingServerIsTriedThreeTimesThenReportedAndTheNextFetchStartsAfresh() throws Exception {
        // With no games set, every attempt is expected to fail. Three requests before the single
        // "failed" answer mean the manager tried three times before reporting.
        server.setGames(null);
        assertEquals("failed", fetch());
        assertEquals(3, server.requests());
        server.setGames("[" + game("a") + "]");
        // The next fetch succeeds against a working server, so the earlier failures do not leave
        // the manager stuck failing.
        assertEquals(1, ((BsGameBenefitsInfo) fetch()).getData().size());
    }

    @Test
    public void twoFetchesInFlightBothSucceedWithOneRequestEach() throws Exception {
        server.setGames("[" + game("a") + "]");
        GameBenefitsManager.getInstance().getGameBenefitsList(app);
        // Both calls are made before any answer is processed, so the two requests are in flight
        // together. Two one-item answers and two server requests show neither call was dropped or
        // merged.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the second request gets its own timestamp
        GameBenefitsManager.getInstance().getGameBenefitsList(app);
        awaitAnswers(2);
        assertEquals(1, ((BsGameBenefitsInfo) answers.get(0)).getData().size());
        assertEquals(1, ((BsGameBenefitsInfo) answers.get(1)).getData().size());
        assertEquals(2, server.requests());
    }
}
