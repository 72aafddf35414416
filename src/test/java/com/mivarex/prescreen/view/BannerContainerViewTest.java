/*
 * Tests BannerContainerView against a fake AdService that serves ad JSON for an app id and channel
 * and records every report. One test checks that a served ad is shown, sends request, exposure and
 * click reports in that order, and opens its landing link. The other checks that with no ad or
 * unreadable JSON the banner stays hidden and the listener is not called again.
 */
package com.mivarex.prescreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shark.sdk.AdService;

@RunWith(RobolectricTestRunner.class)
public class BannerContainerViewTest {
    /**
     * One template t7 holds one ad (a1, strategy s1) with a single type-2 resource. Its image path
     * does not exist, yet the test still expects one child view.
     */
    static final String AD = "{\"templeteId\":\"t7\",\"ads\":[{\"adsInfoId\":\"a1\",\"adsStrategyId\":\"s1\","
            + "\"resources\":[{\"id\":\"r1\",\"type\":2,\"link\":\"https://ads.example/landing\","
            + "\"materialGroup\":{\"images\":[\"file:///nonexistent/banner.png\"],\"texts\":[\"Play\",\"Now\"]}}]}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records every onShowingChanged value in call order.
     */
    private final List<Boolean> shown = new ArrayList<>();
    private BannerContainerView banner;

    @Before
    public void setUp() {
        // Drops ads served and reports recorded by earlier tests.
        AdService.clear();
        // the hosts configure the SDK for both ad cards, banner first (AssistHolderView, PrescreenView)
        BannerContainerView.sdkInit();
        NewGameExpressView.sdkInit();
        banner = new BannerContainerView(app);
        banner.setOnBannerListener(new BannerContainerView.OnBannerListener() {
            @Override
            public void onShowingChanged(boolean show) {
                shown.add(show);
            }
        });
    }

    @Test
    public void showsTheServedAdUnderItsOwnAppIdAndReportsIt() {
        // The ad is served only under app id 10003 and channel 10003131410, so the banner shows it
        // only if it requests that pair.
        AdService.serve("10003", "10003131410", AD);
        banner.refreshAd(true);
        // Runs the main-looper tasks that deliver the ad to the view.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shown.size());
        assertTrue(shown.get(0));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        // The first report maps adsInfoId to busiId, templeteId to adapter1 and adsStrategyId to
        // adapter2.
        Map<String, Object> request = AdService.reports().get(0);
        assertEquals("AdDowBeg", request.get("logId"));
        assertEquals("10003131410", request.get("appChannel"));
        assertEquals("a1", request.get("busiId"));
        assertEquals("t7", request.get("adapter1"));
        assertEquals("s1", request.get("adapter2"));
        assertEquals("AdExposure", AdService.reports().get(1).get("logId"));

        // Clicking the single child opens the resource link as an activity's data URI and sends a
        // third report, AdClick.
        banner.getChildAt(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://ads.example/landing", opened.getDataString());
        assertEquals("AdClick", AdService.reports().get(2).get("logId"));
    }

    @Test
    public void hidesWhenThereIsNoAdAndDoesNotShowOneAdTwice() {
        // With nothing served, the listener gets one false and the banner becomes GONE.
        banner.refreshAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        assertFalse(shown.get(0));
        assertEquals(View.GONE, banner.getVisibility());

        // Unreadable JSON causes no further callback and no report while the banner is already
        // hidden.
        AdService.serve("10003", "10003131410", "{not json");
        banner.refreshAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        assertTrue(AdService.reports().isEmpty());
    }
}
