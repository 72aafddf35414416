/*
 * Tests GameDataManager's ranking of recently used apps and its daily game statistics. The data
 * comes from fake installed packages (GamesDevice) and fake usage records (AppUsageProvider).
 * Setup installs four example apps with uids 10101 to 10104, plus camera and video with the last
 * flag set to false. It then rebuilds the desktop app filter so that filter includes the new
 * packages.
 */
package com.mivarex.prescreen.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mivarex.appusage.AppUsageProvider;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.model.GameDataInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameDataManagerTest {
    /**
     * Milliseconds in one minute; the times and durations below are built from it.
     */
    private static final long MIN = 60000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance, so every usage time in a test shares one reference point.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        GamesDevice.hosts(app);
        String[] apps = {"com.example.kart", "com.example.dragon", "com.example.puzzle", "com.example.miner"};
        for (int i = 0; i < apps.length; i++) {
            // substring(12) drops "com.example." and gives labels such as "kart"; uids are 10101 +
            // i.
            GamesDevice.install(app, apps[i], apps[i].substring(12), 10101 + i, true);
        }
        GamesDevice.install(app, "com.android.camera", "Camera", 10106, false);
        GamesDevice.install(app, "com.miui.video", "Video", 10107, false);
        // Computed after the installs so the filter reflects the packages just added.
        ConstantUtils.DESKTOP_APP_FILTER = AppManagerUtils.getDesktopPkgListByCurrentUser(app);
    }

    private static List<String> packages(List<GameDataInfo> infos) {
        List<String> names = new ArrayList<>();
        for (GameDataInfo info : infos) {
            // Keeps the part after the last dot, so "com.example.dragon" becomes "dragon".
            names.add(info.getPackageName().substring(info.getPackageName().lastIndexOf('.') + 1));
        }
        return names;
    }

    @Test
    public void recentAppsAreRankedByTheirShareOfTheWeeksTimePlusTheirShareOfUses() throws Exception {
        // Expected scores are the time share plus the use share. Dragon gets 30/67 + 3/6 ≈ 0.95,
        // kart 30/67 + 1/6 ≈ 0.61, puzzle 5/67 + 1/6 ≈ 0.24 and miner 2/67 + 1/6 ≈ 0.20.
        AppUsageProvider.addUse("com.example.kart", now - 60 * MIN, 30 * MIN);
        AppUsageProvider.addUse("com.example.dragon", now - 26 * 60 * MIN, 10 * MIN);
        AppUsageProvider.addUse("com.example.dragon", now - 30 * 60 * MIN, 10 * MIN);
        AppUsageProvider.addUse("com.example.dragon", now - 50 * 60 * MIN, 10 * MIN);
        AppUsageProvider.addUse("com.example.dragon", now - 51 * 60 * MIN, 1000); // not a use: 1 s or less
        AppUsageProvider.addUse("com.example.puzzle", now - 70 * 60 * MIN, 5 * MIN);
        AppUsageProvider.addUse("com.example.miner", now - 80 * 60 * MIN, 2 * MIN);
        AppUsageProvider.addUse("com.example.miner", now - 20 * 24 * 60 * MIN, 900 * MIN); // not this week
        // time shares 30, 30, 5, 2 of 67 plus use shares 1, 3, 1, 1 of 6
        assertEquals("[dragon, kart, puzzle, miner]",
                packages(GameDataManager.getInstance().getRecentPackageInfoList(app, 0, now)).toString());
    }

    @Test
    public void fewerThanFourRecentAppsGiveTheDefaultAppsOnTheDesktop() throws Exception {
        // Only one app has recent use, fewer than four, so the list falls back to the desktop's
        // default apps, camera and video.
        AppUsageProvider.addUse("com.example.kart", now - 60 * MIN, 30 * MIN);
        assertEquals("[camera, video]", packages(GameDataManager.getInstance().getRecentPackageInfoList(app, 0, now)).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void todaysGamesAreTotalledAndSplitIntoSixHourPeriodsTopThreeAndTheOthers() throws Exception {
        // Today's games give 172 minutes in all: kart 35 + 50, dragon 40, puzzle 30 and miner 12 +
        // 5. They also give six uses. The camera use and yesterday's kart use count toward neither
        // figure.
        long midnight = TimeUtils.getStartTimeOfDay(now);
        AppUsageProvider.addUse("com.example.kart", midnight + 2 * 60 * MIN, 35 * MIN);
        AppUsageProvider.addUse("com.example.kart", midnight + 13 * 60 * MIN, 50 * MIN);
        AppUsageProvider.addUse("com.example.dragon", midnight + 9 * 60 * MIN, 40 * MIN);
        AppUsageProvider.addUse("com.example.puzzle", midnight + 19 * 60 * MIN, 30 * MIN);
        AppUsageProvider.addUse("com.example.miner", midnight + 20 * 60 * MIN, 12 * MIN);
        AppUsageProvider.addUse("com.example.miner", midnight + 6 * 60 * MIN, 5 * MIN); // on a period's edge
        AppUsageProvider.addUse("com.android.camera", midnight + 3 * 60 * MIN, 60 * MIN); // no game
        AppUsageProvider.addUse("com.example.kart", midnight - 60 * MIN, 60 * MIN); // yesterday
        // Kart's uid 10101 counts 1000 + 500 = 1500 bytes. Camera's 7000 bytes on uid 10106 are
        // left out because camera is not a game.
        GamesDevice.traffic(10101, 1000, 500);
        GamesDevice.traffic(10106, 7000, 0);

        Map<String, Object> day = GameDataManager.getInstance().getGameStatisticsList(app, midnight, now);
        assertEquals(172 * MIN, (long) (Long) day.get(GameDataManager.KEY_TOTAL_TIME));
        assertEquals(6, (int) (Integer) day.get(GameDataManager.KEY_TOTAL_COUNT));
        assertEquals(1500L, (long) (Long) day.get(GameDataManager.KEY_TOTAL_DATA_FLOW));
        assertEquals("[kart, dragon, puzzle, miner]", packages((List<GameDataInfo>) day.get(GameDataManager.KEY_GAME_DATA_LIST)).toString());
        Map<String, Map<Integer, Long>> periods = (Map<String, Map<Integer, Long>>) day.get(GameDataManager.KEY_GAME_DETAIL_DATA_LIST);
        // The periods are 1 = 00:00–06:00 through 4 = 18:00–24:00. Kart (Top1) has 35 min =
        // 2100000 ms at 02:00 and 50 min = 3000000 ms at 13:00. Dragon has 40 min at 09:00 and
        // puzzle 30 min at 19:00. The others, which is only miner, have 12 min = 720000 ms at
        // 20:00; miner's 5 minutes at 06:00 appear in no period sum.
        assertEquals("{Top1={1=2100000, 2=0, 3=3000000, 4=0}, Top2={1=0, 2=2400000, 3=0, 4=0}, "
                + "Top3={1=0, 2=0, 3=0, 4=1800000}, other={1=0, 2=0, 3=0, 4=720000}}", periods.toString());
    }
}
