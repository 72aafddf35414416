package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.example.assistantapi.NewsServer;
import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.ui.NewsListView;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.view.NewsContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import java.util.concurrent.Callable;

/**
 * The news card (job 11) in a page that hosts it, fed by the local news server: the not-agreed
 * panel, agreeing, the feed, a channel switch, load more, pull-to-refresh, opening an article and
 * the no-network panel. Writes news_*.png/.txt to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class NewsStart {
    private static final String[][] CHANNELS = {
            {"100", "Top story", "Markets close higher", "New phone unveiled", "City marathon this weekend",
                    "Rain expected on Friday", "Museum opens new wing", "Local team wins final", "Bridge repairs finish early"},
            {"169476544", "Patch notes for the spring update", "Indie puzzle game tops charts",
                    "Tournament finals set for June", "Retro console returns", "Speedrun record broken",
                    "Studio announces sequel", "Mobile RPG reaches 10M players"},
    };

    @Test
    public void news() throws Exception {
        Start.OUT.mkdirs();
        NewsServer server = new NewsServer().start();
        long now = System.currentTimeMillis();
        for (String[] channel : CHANNELS) {
            for (int page = 0; page < 3; page++) {
                StringBuilder b = new StringBuilder("[");
                for (int i = 1; i < channel.length; i++) {
                    String id = channel[0] + "-" + page + "-" + i;
                    b.append(i > 1 ? "," : "").append("{\"id\":\"").append(id).append("\",\"title\":\"")
                            .append(page == 0 ? "" : "(page " + (page + 1) + ") ").append(channel[i])
                            .append("\",\"url\":\"").append(server.url()).append("/article/").append(id)
                            .append("\",\"source_name\":\"Example News\",\"cmt_cnt\":").append(i * 3)
                            .append(",\"item_type\":0,\"style_type\":").append(i == 1 ? 3 : i == 4 ? 5 : i == 6 ? 27 : 1)
                            .append(i == 6 ? ",\"videos\":[{\"length\":95000}]" : "")
                            .append(",\"publish_time\":").append(now - i * 17 * 60000L)
                            .append(",\"thumbnails\":[{\"url\":\"").append(server.url()).append("/img?id=").append(id)
                            .append("\"},{\"url\":\"").append(server.url()).append("/img?id=").append(id)
                            .append("b\"},{\"url\":\"").append(server.url()).append("/img?id=").append(id).append("c\"}]}");
                }
                server.addPage(channel[0], b.append("]").toString());
            }
        }
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    private void run(NewsServer server) throws Exception {
        // The page hosting the card (the MIUI home's or the overlay's), with its consent kept in
        // the app's preferences as both pages keep it.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(page);
        page.setContentView(root);
        NewsContainerView news = (NewsContainerView) LayoutInflater.from(page).inflate(R.layout.news_container_view, root, false);
        root.addView(news);
        news.setPreScreenHelperListener(new PreScreenHelperListener() {
            public void agreeProtocolAndPolicy(Context c) { PreferenceUtils.agreeProtocolAndPolicy(c); }
            public boolean isAgreeProtocolAndPolicy(Context c) { return PreferenceUtils.isAgreeProtocolAndPolicy(c); }
            public void saveSwitchState(Context c, String k, boolean s) { }
            public boolean getSwitchState(Context c, String k) { return true; }
            public int getSearchEngineSelected(Context c) { return 0; }
            public void saveSearchEngineSelected(Context c, int id) { }
            public int getVirtualKeyHeight() { return 0; }
            public boolean isMIUI() { return true; }
        });
        news.setCannelIds(false, CHANNELS[0][0], CHANNELS[1][0]);
        NewsListView list = news.findViewById(R.id.news_list_view);

        news.getNewsDataFromHttp(false);
        waitFor(() -> true);
        Start.screen(news, "news_not_agreed");

        news.findViewById(R.id.bs_news_agree_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() > 7);
        Start.screen(news, "news_feed");

        news.setCheckPosition(1);
        waitFor(() -> list.getAdapter().getCount() > 7 && list.getItemAtPosition(0).toString() != null
                && list.getVisibility() == View.VISIBLE);
        Start.screen(news, "news_channel_games");

        int before = list.getAdapter().getCount();
        list.setSelection(before - 1);
        waitFor(() -> true);
        Start.screen(news, "news_scrolled");
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() > before);
        Start.log("news_load_more", "rows before " + (before - 1) + ", after " + (list.getAdapter().getCount() - 1));

        news.setPullRefresh();
        waitFor(() -> list.getAdapter().getCount() == 8);
        list.setSelection(0);
        waitFor(() -> true);
        Start.screen(news, "news_refreshed");

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(page).getNextStartedActivity();
        Start.log("news_open", opened.getAction() + " " + opened.getDataString());

        news.setCheckPosition(0);
        news.clearNewsData();
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        news.getNewsDataFromHttp(false);
        waitFor(() -> true);
        Start.screen(news, "news_no_network");
        Start.log("news_server", server.requests() + " feed requests served by " + server.url());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
