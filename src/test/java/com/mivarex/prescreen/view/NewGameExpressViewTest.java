/*
 * Tests the new-game ad card against the static fake AdService. Each test queues an ad, sets the
 * policy agreement flag and builds the card through CardHost. It then waits for a condition and
 * checks the ad views, the default image, the load reports or the activity the default image
 * starts.
 */
package com.mivarex.prescreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.games.CardHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import shark.sdk.AdService;

@RunWith(RobolectricTestRunner.class)
public class NewGameExpressViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CardHost host;

    @Before
    public void setUp() {
        // AdService is driven through static calls, so the served ads and reports from one test
        // would leak into the next without this reset.
        AdService.clear();
        BannerContainerView.sdkInit();
        NewGameExpressView.sdkInit();
    }

    /** Inflates the card and runs the main looper until done holds (its ad loads off the main thread). */
    private View load(boolean agreed, Callable<Boolean> done) throws Exception {
        // The agreement flag lives on the controller singleton and must be set before CardHost
        // builds the card, because the card decides during loading whether to request an ad.
        AssistHolderController.getInstance().isAgreeProtocolAndPolicy = agreed;
        host = new CardHost(new CardSource(0, R.layout.new_game_express_views, NewGameExpressView.class, "news_game_express", true));
        CardHost.until(done);
        return host.card;
    }

    private static String ad(String... texts) {
        // Builds one ad whose resource has a single image and the given texts in order. The tests
        // treat the first text as the title and the second as the subtitle: ad("Kart 2", "40 new
        // tracks") yields "texts":["Kart 2","40 new tracks"], while ad("Kart 2") has no subtitle.
        return "{\"templeteId\":\"t2\",\"ads\":[{\"adsInfoId\":\"a9\",\"adsStrategyId\":\"s9\",\"resources\":[{\"id\":\"r9\",\"type\":1,"
                + "\"materialGroup\":{\"images\":[\"file:///nonexistent/new.png\"],\"texts\":[\"" + String.join("\",\"", texts) + "\"]}}]}]}";
    }

    @Test
    public void showsTheServedAdWithItsTitleAndSubTitle() throws Exception {
        AdService.serve("YOUR_AD_APP_ID", "YOUR_AD_PLACE_ID", ad("Kart 2", "40 new tracks"));
        View card = load(true, () -> host.card.findViewById(R.id.rl_new_game_express).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_new_game_express).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.img_game_express_default).getVisibility());
        assertEquals("Kart 2", ((TextView) card.findViewById(R.id.new_game_express_title)).getText().toString());
        assertEquals("40 new tracks", ((TextView) card.findViewById(R.id.new_game_express_sub_title)).getText().toString());
    }

    @Test
    public void anAdWithoutASubTitleIsRetriedOnceThenTheDefaultShowsAndOpensTheGameCenter() throws Exception {
        AdService.serve("YOUR_AD_APP_ID", "YOUR_AD_PLACE_ID", ad("Kart 2"));
        // Waits for two load reports rather than for a view, because the subtitle-less ad is
        // loaded twice before the default image is shown.
        View card = load(true, () -> AdService.reports().size() == 2);
        assertEquals(2, AdService.reports().size()); // one load report per show, two loads
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_game_express_default).getVisibility());
        card.findViewById(R.id.img_game_express_default).performClick();
        // The default image's click must start this deep link on the host activity.
        assertEquals("migamecenter://newgames?title=新游&splash=false&channel=bsprescreen",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingTheDefaultWithNoGameCenterInstalledStartsNothingAndDoesNotCrash() throws Exception {
        // The condition is true from the start, so the card is inspected right after hosting.
        View card = load(false, () -> true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that resolves to nothing. The click below must absorb that and start no activity.
        shadowOf(app).checkActivities(true); // nothing resolves migamecenter:// off MIUI
        card.findViewById(R.id.img_game_express_default).performClick();
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void loadsNoAdBeforeThePolicyIsAgreed() throws Exception {
        AdService.serve("YOUR_AD_APP_ID", "YOUR_AD_PLACE_ID", ad("Kart 2", "40 new tracks"));
        View card = load(false, () -> true);
        // Even with an ad queued, no load report may be made while agreement is false, and the
        // default image stays visible.
        assertEquals(0, AdService.reports().size());
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_game_express_default).getVisibility());
    }
}
