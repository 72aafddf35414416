/*
 * Checks the game statistics card against a fake device that has four games, one non-game, network
 * traffic and usage records for today and yesterday. The card is hosted through CardHost, which
 * waits until its loading layout is hidden and then lays it out. The test then reads the total
 * time, the total data, the top list and the four bar data sets. Finally it expands the card.
 */
package com.mivarex.prescreen.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.mivarex.appusage.AppUsageProvider;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.games.CardHost;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStatisticsViewTest {
    private static final long MIN = 60000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTodaysTimeTheTopGamesAndTheirBarsPerSixHours() throws Exception {
        GamesDevice.hosts(app);
        String[] games = {"com.example.kart", "com.example.dragon", "com.example.puzzle", "com.example.miner"};
        for (int i = 0; i < games.length; i++) {
            // substring(12) drops the 12-character "com.example." prefix, so the labels are
            // "kart", "dragon", "puzzle" and "miner", and the uids run from 10101 to 10104.
            GamesDevice.install(app, games[i], games[i].substring(12), 10101 + i, true);
        }
        // Notes is installed with false where the games get true, and both its usage and its
        // 900000000 of traffic must stay out of the totals.
        GamesDevice.install(app, "com.example.notes", "Notes", 10110, false);
        // Only kart's uid carries counted traffic: 1200000000 + 300000000 = 1500000000 bytes,
        // which the card must show as "1.50GB".
        GamesDevice.traffic(10101, 1200000000, 300000000);
        GamesDevice.traffic(10110, 900000000, 0);
        // Each use below starts a whole number of hours after today's midnight, which fixes the
        // six-hour period its minutes fall into.
        long midnight = TimeUtils.getStartTimeOfDay(System.currentTimeMillis());
        AppUsageProvider.addUse("com.example.kart", midnight + 2 * 60 * MIN, 35 * MIN);
        AppUsageProvider.addUse("com.example.kart", midnight + 13 * 60 * MIN, 50 * MIN);
        AppUsageProvider.addUse("com.example.dragon", midnight + 9 * 60 * MIN, 40 * MIN);
        AppUsageProvider.addUse("com.example.puzzle", midnight + 19 * 60 * MIN, 30 * MIN);
        AppUsageProvider.addUse("com.example.miner", midnight + 20 * 60 * MIN, 12 * MIN);
        // The 1000 ms use, the Notes hour and yesterday's kart hour must all be excluded: 35 + 50
        // + 40 + 30 + 12 = 167 minutes, which is the expected "2 h 47 min".
        AppUsageProvider.addUse("com.example.miner", midnight + 21 * 60 * MIN, 1000); // too short to count
        AppUsageProvider.addUse("com.example.notes", midnight + 3 * 60 * MIN, 60 * MIN); // no game
        AppUsageProvider.addUse("com.example.kart", midnight - 60 * MIN, 60 * MIN); // yesterday

        CardHost host = new CardHost(new CardSource(2, R.layout.game_statistics_view, GameStatisticsView.class, "games_statistics", true));
        final View card = host.card;
        // Loading ends when load_layout stops being visible, and only then are the text and chart
        // values final.
        CardHost.until(() -> card.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        // Laying out the card gives the RecyclerView attached child rows for getChildAt to read.
        host.layout();

        assertEquals("2 h 47 min", ((TextView) card.findViewById(R.id.txt_total_time)).getText().toString());
        assertEquals("1.50GB", ((TextView) card.findViewById(R.id.txt_total_data_flow)).getText().toString());
        RecyclerView top = card.findViewById(R.id.top_recycler_view);
        // Four games have usage but the list holds three, headed by kart with 35 + 50 = 85
        // minutes, which is "1 h 25 min".
        assertEquals(3, top.getAdapter().getItemCount());
        assertEquals("kart", ((TextView) top.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("1 h 25 min", ((TextView) top.getChildAt(0).findViewById(R.id.use_time)).getText().toString());
        assertEquals("dragon", ((TextView) top.getChildAt(1).findViewById(R.id.app_name)).getText().toString());

        BarChart chart = card.findViewById(R.id.game_statistics_detail);
        BarData data = chart.getData();
        assertEquals("Top1", data.getDataSets().get(0).getLabel());
        // Rows are the top games and columns are the periods 0-6, 6-12, 12-18 and 18-24 h. Kart's
        // uses at 2 h and 13 h land in columns 0 and 2, and dragon's use at 9 h lands in column 1.
        // Puzzle at 19 h and miner at 20 h both land in column 3.
        float[][] minutes = {{35, 0, 50, 0}, {0, 40, 0, 0}, {0, 0, 0, 30}, {0, 0, 0, 12}};
        for (int set = 0; set < 4; set++) {
            for (int period = 0; period < 4; period++) {
                assertEquals(minutes[set][period], data.getDataSets().get(set).getEntryForIndex(period).getY(), 0f);
            }
        }
        // The right axis must top out at 60 while the largest bar is 50.
        assertEquals(60f, chart.getAxisRight().getAxisMaximum(), 0f);

        assertEquals(View.GONE, chart.getVisibility());
        // The chart stays GONE until the edit view is clicked. The click must show it and set the
        // card height to game_statistics_max_height.
        card.findViewById(R.id.card_edit_view).performClick();
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.game_statistics_max_height), card.getLayoutParams().height);
    }
}
