/*
 * Drives the news card inside a real Robolectric activity against a local NewsServer that is
 * started before each test and stopped after it. Setup inflates the card, gives it a listener
 * whose agreement calls go to PreferenceUtils, and maps channel positions 0 and 1 to ids "100" and
 * "200". Each test queues pages on the server per channel id and starts loads through the card's
 * public methods. It then polls with waitFor until the list holds the expected titles, or checks
 * the tips panel and the server's request count.
 */
package com.mivarex.prescreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.example.assistantapi.NewsServer;
import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.ui.NewsListView;
import com.mivarex.prescreen.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The news card against the local news server, driven as the pages drive it. */
@RunWith(RobolectricTestRunner.class)
public class NewsContainerViewTest {
    private NewsServer server;
    private Activity activity;
    private NewsContainerView news;
    private NewsListView list;

    @Before
    public void setUp() throws Exception {
        server = new NewsServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        news = (NewsContainerView) LayoutInflater.from(activity).inflate(R.layout.news_container_view, null);
        activity.setContentView(news);
        // The agreement methods delegate to PreferenceUtils, so a test that agrees through
        // PreferenceUtils directly is seen by the card. The switch state is always on and isMIUI
        // returns true.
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
        // Position 0 of setCheckPosition selects channel "100" and position 1 selects "200", as
        // channelSwitchShowsTheOtherChannel relies on.
        news.setCannelIds(false, "100", "200");
        list = news.findViewById(R.id.news_list_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A page of 7 articles titled prefix1..prefix7, published 5 minutes ago. */
    private String page(String prefix) {
        // Builds a JSON array of seven items: page("A") gives ids and titles A1..A7, URLs
        // server/a/A1..A7 and thumbnails server/img?id=1..7. The publish time is five minutes in
        // the past, which is what the some_minutes_ago check expects.
        StringBuilder b = new StringBuilder("[");
        for (int i = 1; i <= 7; i++) {
            b.append(i > 1 ? "," : "").append("{\"id\":\"").append(prefix).append(i)
                    .append("\",\"title\":\"").append(prefix).append(i)
                    .append("\",\"url\":\"").append(server.url()).append("/a/").append(prefix).append(i)
                    .append("\",\"source_name\":\"Daily\",\"item_type\":0,\"style_type\":1,\"publish_time\":")
                    .append(System.currentTimeMillis() - 5 * 60000)
                    .append(",\"thumbnails\":[{\"url\":\"").append(server.url()).append("/img?id=").append(i).append("\"}]}");
        }
        return b.append("]").toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 15 seconds. Each round idles the main looper so replies posted back from
        // the HTTP thread are applied, then sleeps 20 ms so that thread can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void layout() {
        // Exact 1080x4000 specs make the list create child rows, which getChildAt and
        // performItemClick need.
        news.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        news.layout(0, 0, 1080, 4000);
    }

    /** The list shows exactly these titles, in order. */
    private Callable<Boolean> shows(String prefix, int count) {
        return () -> {
            // The adapter must report one entry beyond the articles. A second page repeats the
            // same titles, so i % 7 + 1 maps, for example, index 9 to "A3".
            if (list.getAdapter().getCount() != count + 1) return false;
            for (int i = 0; i < count; i++) {
                String title = ((com.mivarex.prescreen.model.ucnews.UcArticleInfo) list.getItemAtPosition(i)).getTitle();
                if (!title.equals(prefix + (i % 7 + 1))) return false;
            }
            // The titles alone are not enough: the list itself must also be visible.
            return list.getVisibility() == View.VISIBLE;
        };
    }

    private void agreeAndLoad() throws Exception {
        PreferenceUtils.agreeProtocolAndPolicy(activity);
        news.getNewsDataFromHttp(false);
        waitFor(shows("A", 7));
        layout();
    }

    @Test
    public void feedShowsTheServersItemsWithSourceAndTime() throws Exception {
        server.addPage("100", page("A"));
        agreeAndLoad();
        View row = list.getChildAt(0);
        assertEquals("A1", ((TextView) row.findViewById(R.id.bs_right_title_tv)).getText().toString());
        assertEquals("Daily", ((TextView) row.findViewById(R.id.news_source_tv)).getText().toString());
        assertEquals(activity.getString(R.string.some_minutes_ago, 5),
                ((TextView) row.findViewById(R.id.news_source_push_time_tv)).getText().toString());
    }

    @Test
    public void channelSwitchShowsTheOtherChannel() throws Exception {
        server.addPage("100", page("A"));
        server.addPage("200", page("B"));
        agreeAndLoad();
        news.setCheckPosition(1);
        waitFor(shows("B", 7));
        news.setCheckPosition(0);
        waitFor(shows("A", 7));
    }

    @Test
    public void replyAfterAChannelSwitchStaysWithItsChannel() throws Exception {
        server.addPage("100", page("A"));
        // Two channel-100 pages are queued: the first answers the load cut off by the switch, and
        // the second is for the switch back to position 0.
        server.addPage("100", page("A"));
        server.addPage("200", page("B"));
        PreferenceUtils.agreeProtocolAndPolicy(activity);
        news.getNewsDataFromHttp(false);
        news.setCheckPosition(1);
        while (server.requests() < 2) Thread.sleep(20);
        Thread.sleep(300);
        waitFor(shows("B", 7));
        news.setCheckPosition(0);
        waitFor(shows("A", 7));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        server.addPage("100", page("A"));
        server.addPage("100", page("A"));
        agreeAndLoad();
        // Selecting row 7 puts the end of the seven-row list on screen. The idle scroll state then
        // asks for the next page, and the footer spinner must stay visible until 14 rows are
        // shown.
        list.setSelection(7);
        layout();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, list.footer.findViewById(R.id.news_list_footer_loading).getVisibility());
        waitFor(shows("A", 14));
        assertEquals(View.GONE, list.footer.findViewById(R.id.news_list_footer_loading).getVisibility());
    }

    @Test
    public void pullToRefreshReplacesTheList() throws Exception {
        server.addPage("100", page("A"));
        server.addPage("100", page("R"));
        agreeAndLoad();
        // The second page queued for channel 100 is the one the refresh must receive, and R1..R7
        // must replace A1..A7 rather than be appended.
        news.setPullRefresh();
        waitFor(shows("R", 7));
    }

    @Test
    public void tapOpensTheArticleUrl() throws Exception {
        server.addPage("100", page("A"));
        agreeAndLoad();
        // Row 1 is the second article, so the view intent must carry A2's URL.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.url() + "/a/A2", intent.getDataString());
    }

    @Test
    public void notAgreedPanelShowsUntilAgreed() throws Exception {
        server.addPage("100", page("A"));
        // Without agreement, the load must show the tips panel with the agree button and send no
        // request. Clicking agree must store the agreement and then load the feed.
        news.getNewsDataFromHttp(false);
        TextView agree = news.findViewById(R.id.bs_news_agree_btn);
        assertEquals(View.VISIBLE, news.findViewById(R.id.bs_news_no_network_tips_ly).getVisibility());
        assertEquals(activity.getString(R.string.bs_news_agree), agree.getText().toString());
        assertEquals(0, server.requests());
        agree.performClick();
        assertTrue(PreferenceUtils.isAgreeProtocolAndPolicy(activity));
        waitFor(shows("A", 7));
    }

    @Test
    public void noNetworkPanelShowsWhenOffline() throws Exception {
        PreferenceUtils.agreeProtocolAndPolicy(activity);
        // A null active network makes the card report offline, which must show the no-network text
        // before any request is made.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        news.getNewsDataFromHttp(false);
        assertEquals(View.VISIBLE, news.findViewById(R.id.bs_news_no_network_tips_ly).getVisibility());
        assertEquals(activity.getString(R.string.bs_news_no_net_work_tips),
                ((TextView) news.findViewById(R.id.bs_news_protocol_and_network_tips)).getText().toString());
        assertEquals(0, server.requests());
    }

    @Test
    public void errorCodeEndsTheLoadWithTheErrorPanel() throws Exception {
        server.setErrorCode(500);
        PreferenceUtils.agreeProtocolAndPolicy(activity);
        news.getNewsDataFromHttp(false);
        waitFor(() -> news.findViewById(R.id.bs_news_no_network_tips_ly).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, news.findViewById(R.id.bs_loading_tips_ly).getVisibility());
        assertEquals(activity.getString(R.string.bs_news_net_work_exception),
                ((TextView) news.findViewById(R.id.bs_news_protocol_and_network_tips)).getText().toString());
        // With every response an error, the load ends only after four requests have reached the
        // server, and it shows the network exception text with the loading tips hidden.
        assertEquals(4, server.requests());
    }
}
