/*
 * Tests the recent games card on a fake device with four games, one more app installed with the
 * game flag false, and two system apps. Each test records usage relative to the current time,
 * loads the card through CardHost, and reads the grid rows once loading ends. It checks the
 * ranking and that tapping a row starts that package, or starts nothing once the app's launcher
 * entry has gone.
 */
package com.mivarex.prescreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivarex.appusage.AppUsageProvider;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.games.CardHost;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.util.AppManagerUtils;
import com.mivarex.prescreen.util.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentGamesViewTest {
    private static final long MIN = 60000;
    private final Application app = RuntimeEnvironment.getApplication();
    private CardHost host;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        GamesDevice.hosts(app);
        GamesDevice.install(app, "com.example.kart", "Kart", 10101, true);
        GamesDevice.install(app, "com.example.dragon", "Dragon", 10102, true);
        GamesDevice.install(app, "com.example.puzzle", "Puzzle", 10103, true);
        GamesDevice.install(app, "com.example.miner", "Miner", 10104, true);
        GamesDevice.install(app, "com.example.chess", "Chess", 10105, false);
        GamesDevice.install(app, "com.android.camera", "Camera", 10106, false);
        GamesDevice.install(app, "com.miui.video", "Video", 10107, false);
    }

    private RecyclerView load() throws Exception {
        // The static desktop filter is filled from the current user's launcher packages before the
        // card loads, since the card reads it while building its list.
        ConstantUtils.DESKTOP_APP_FILTER = AppManagerUtils.getDesktopPkgListByCurrentUser(app);
        host = new CardHost(new CardSource(1, R.layout.recent_games_view, RecentGamesView.class, "recent_games", true));
        final View card = host.card;
        CardHost.until(() -> card.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        host.layout();
        return card.findViewById(R.id.recent_games_recyclerview);
    }

    private static String title(RecyclerView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void showsTheWeeksAppsRankedAndLaunchesATappedOne() throws Exception {
        // Kart gets one use within the hour. Dragon gets three uses of 10 minutes between 26 and
        // 50 hours ago. Puzzle and miner get one use each, within the last seven days.
        AppUsageProvider.addUse("com.example.kart", now - 60 * MIN, 30 * MIN);
        AppUsageProvider.addUse("com.example.dragon", now - 26 * 60 * MIN, 10 * MIN);
        AppUsageProvider.addUse("com.example.dragon", now - 30 * 60 * MIN, 10 * MIN);
        AppUsageProvider.addUse("com.example.dragon", now - 50 * 60 * MIN, 10 * MIN);
        AppUsageProvider.addUse("com.example.puzzle", now - 70 * 60 * MIN, 5 * MIN);
        AppUsageProvider.addUse("com.example.miner", now - 80 * 60 * MIN, 2 * MIN);
        // Chess is installed with the game flag false, and its use is 20 days old, so it must not
        // appear.
        AppUsageProvider.addUse("com.example.chess", now - 20 * 24 * 60 * MIN, 90 * MIN); // not this week
        RecyclerView grid = load();
        // time shares 30/67, 30/67, 5/67, 2/67 plus use shares 1/6, 3/6, 1/6, 1/6
        assertEquals(4, grid.getAdapter().getItemCount());
        // Summed, Dragon 30/67 + 3/6 ≈ 0.95 beats Kart 30/67 + 1/6 ≈ 0.61. Puzzle 5/67 + 1/6 ≈
        // 0.24 beats Miner 2/67 + 1/6 ≈ 0.20.
        assertEquals("Dragon", title(grid, 0));
        assertEquals("Kart", title(grid, 1));
        assertEquals("Puzzle", title(grid, 2));
        assertEquals("Miner", title(grid, 3));

        // Row 1 is Kart, so the started activity must belong to com.example.kart.
        grid.getChildAt(1).performClick();
        assertEquals("com.example.kart", shadowOf(host.activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tappingAGameThatLostItsLauncherActivitySinceTheGridLoadedStartsNothing() throws Exception {
        AppUsageProvider.addUse("com.example.kart", now - 60 * MIN, 30 * MIN);
        AppUsageProvider.addUse("com.example.dragon", now - 26 * 60 * MIN, 10 * MIN);
        AppUsageProvider.addUse("com.example.puzzle", now - 70 * 60 * MIN, 5 * MIN);
        AppUsageProvider.addUse("com.example.miner", now - 80 * 60 * MIN, 2 * MIN);
        RecyclerView grid = load();
        assertEquals("Kart", title(grid, 0));
        // Removing the launcher filter of kart's Main activity after the grid is built means the
        // tap must resolve the launch intent again, and start nothing, rather than reuse what was
        // found at load time.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.kart", "com.example.kart.Main"));

        grid.getChildAt(0).performClick();
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }
}
