/*
 * Exercises WxaAppCardView against WeChatProvider. setUp registers com.tencent.mm at the current
 * SDK level and reports a connected Wi-Fi network. card() inflates the card, calls
 * refreshWxaAppData, waits until the loading layout leaves VISIBLE and lays the card out 1080 px
 * wide. Tests set the provider's lists or state before calling card(), then check the rows, error
 * texts and what a tap starts or launches. The last test skips the view and goes through
 * PreScreenProviderUtils.call with "get_wxa_list_info" and then "open_car".
 */
package com.mivarex.prescreen.wxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.view.WxaAppCardView;
import com.tencent.mm.WeChatProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/** Job 19: the WeChat mini-programs card, through the provider, against WeChat's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WxaAppCardTest {
    Application app;
    WeChatProvider weChat;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        weChat = MMOpenApiHelperTest.installWeChat(com.tencent.mm.opensdk.constants.Build.SDK_INT);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // Marks the active network as connected Wi-Fi before any card refresh runs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The card as MIUI home's list holds it, after a refresh has come back. */
    WxaAppCardView card() throws Exception {
        // Inflated with no parent, so its layout params are set by hand as a ListView row's would
        // be.
        WxaAppCardView card = (WxaAppCardView) LayoutInflater.from(app).inflate(R.layout.wxa_app_card_view, null);
        card.setLayoutParams(new AbsListView.LayoutParams(1080, 400));
        card.refreshWxaAppData();
        // The loading layout leaves VISIBLE both when data arrives and when an error message is
        // shown, so every test below waits the same way.
        waitFor(() -> card.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        // Exact width and unspecified height, then a layout at the measured height, so the
        // RecyclerViews create the children the tests read with getChildAt.
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        return card;
    }

    /**
     * Up to 300 rounds of idling the main looper and calling what, with 20 ms sleeps in between
     * (about 6 s), then AssertionError. A Boolean callable waits for true; any other waits for a
     * non-null value, which is returned.
     */
    static <T> T waitFor(Callable<T> what) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            T value = what.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static String text(View card, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent.
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsFourRecentAndMoreAndTheCollectedBehindTheArrow() throws Exception {
        // Six recent entries give 5 adapter items: four entries and a fifth "More" row at index 4.
        // The collected list stays GONE until the arrow is clicked.
        for (int i = 0; i < 6; i++) weChat.addRecent("r" + i, "Recent " + i, "http://127.0.0.1:1/r.png");
        weChat.addCollected("c0", "Saved 0", "http://127.0.0.1:1/c.png");
        WxaAppCardView card = card();
        RecyclerView recent = card.findViewById(R.id.recent_wxa_app_list);
        assertEquals(5, recent.getAdapter().getItemCount());
        assertEquals("More", text(recent.getChildAt(4), R.id.tv_wxa_app_name));
        RecyclerView collected = card.findViewById(R.id.collect_wxa_app_list);
        assertEquals(View.GONE, collected.getVisibility());
        card.findViewById(R.id.card_edit_view).performClick();
        assertEquals(View.VISIBLE, collected.getVisibility());
        assertEquals(1, collected.getAdapter().getItemCount());
    }

    @Test
    public void tappingAMiniProgramLaunchesItInWeChat() throws Exception {
        weChat.addRecent("r0", "Recent 0", "http://127.0.0.1:1/r.png");
        RecyclerView recent = card().findViewById(R.id.recent_wxa_app_list);
        recent.getChildAt(0).performClick();
        // waitFor gets null while nothing is launched, so it polls until the provider records the
        // launch.
        assertEquals("[r0]", waitFor(() -> weChat.launches().isEmpty() ? null : weChat.launches().toString()));
    }

    @Test
    public void withoutWeChatTheCardOffersTheMarket() throws Exception {
        // Removed before card() runs, so the refresh finds no package and shows the not-installed
        // message.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        WxaAppCardView card = card();
        assertEquals(app.getString(R.string.wxa_app_no_install_msg), text(card, R.id.tv_error_msg));
        card.findViewById(R.id.card_togo_title).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertTrue(market.getDataString(), market.getDataString().contains("com.tencent.mm"));
    }

    @Test
    public void notLoggedInOffersToOpenWeChat() throws Exception {
        weChat.setState(WeChatProvider.NOT_LOGGED_IN);
        WxaAppCardView card = card();
        assertEquals(app.getString(R.string.wxa_app_no_login_msg), text(card, R.id.tv_error_msg));
        assertEquals(app.getString(R.string.wxa_app_no_login_operat), text(card, R.id.card_togo_title));
    }

    @Test
    public void notAuthorisedAsksForAuthorisation() throws Exception {
        weChat.setState(WeChatProvider.NOT_AUTHORIZED);
        WxaAppCardView card = card();
        assertEquals(app.getString(R.string.wxa_app_no_authorization_msg), text(card, R.id.tv_error_msg));
        card.findViewById(R.id.card_togo_title).performClick();
        // The first activity started after the tap must carry the auth scope.
        Intent intent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("snsapi_wxaapp_info", intent.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void carCodeIsRememberedAndOpenCarLaunchesIt() throws Exception {
        weChat.addRecent("r0", "Recent 0", "http://127.0.0.1:1/r.png");
        // The collected entry titled with the car-code string is the one open_car later launches.
        // get_wxa_list_info has to run first for that entry to be known, and a ret_code of 1 is
        // what this setup returns.
        weChat.addCollected("car", app.getString(R.string.tencent_mm_car_code_title), "http://127.0.0.1:1/c.png");
        Bundle list = PreScreenProviderUtils.call(app, "get_wxa_list_info", null, null);
        assertEquals(1, list.getInt("ret_code"));
        PreScreenProviderUtils.call(app, "open_car", null, null);
        assertEquals("[car]", weChat.launches().toString());
    }
}
