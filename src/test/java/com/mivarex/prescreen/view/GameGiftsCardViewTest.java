/*
 * Tests GameGiftsCardView fed by a fake SDKService, where answer(code, json) sets the reply and
 * requests() counts the calls. Kart, dragon and puzzle are installed. The tests check that only
 * installed games are listed, at most two of them, and that the status codes match. They also
 * check that service errors are retried and network errors are not, and check the reload link and
 * the final toast.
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
import com.tencent.southpole.appstore.service.SDKService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameGiftsCardViewTest {
    /**
     * Four games in served order: kart with 3 gifts, absent (not installed) with 1, dragon with 2
     * and puzzle with 1. The gift count is the length of each gifts array.
     */
    private static final String GIFTS = "["
            + "{\"game\":{\"packagename\":\"com.example.kart\",\"name\":\"Kart\",\"gid\":71,\"source\":2},\"gifts\":[{},{},{}]},"
            + "{\"game\":{\"packagename\":\"com.example.absent\",\"name\":\"Absent\",\"gid\":72,\"source\":2},\"gifts\":[{}]},"
            + "{\"game\":{\"packagename\":\"com.example.dragon\",\"name\":\"Dragon\",\"gid\":73,\"source\":2},\"gifts\":[{},{}]},"
            + "{\"game\":{\"packagename\":\"com.example.puzzle\",\"name\":\"Puzzle\",\"gid\":74,\"source\":2},\"gifts\":[{}]}]";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GamesDevice.hosts(app);
        GamesDevice.install(app, "com.example.kart", "Kart", 10101, true);
        GamesDevice.install(app, "com.example.dragon", "Dragon", 10102, true);
        GamesDevice.install(app, "com.example.puzzle", "Puzzle", 10103, true);
    }

    private CardHost host;

    private GameGiftsCardView load() throws Exception {
        // A new host and card for every load, so each call starts a fresh request.
        host = new CardHost(new CardSource(3, R.layout.game_gifts_card_view, GameGiftsCardView.class, "game_gifts", true));
        final GameGiftsCardView card = (GameGiftsCardView) host.card;
        // The load layout going hidden marks the end of the request and any retries.
        CardHost.until(() -> card.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        host.layout();
        return card;
    }

    @Test
    public void listsTheFirstTwoInstalledGamesWithTheirGiftCountsAndOpensTheStorePage() throws Exception {
        // Code 0 is a successful reply carrying the GIFTS list.
        SDKService.answer(0, GIFTS);
        GameGiftsCardView card = load();
        RecyclerView list = card.findViewById(R.id.game_gifts_recycler_view);
        // Absent is skipped because it is not installed, and the list stops at two, so puzzle is
        // dropped: Kart (3 gifts), then Dragon (2 gifts).
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(GameGiftsCardView.REQUEST_SUCCUESS_TWO_GIFTS, card.getCurrentStatus());
        View first = list.getChildAt(0);
        assertEquals("Kart", ((TextView) first.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("3 gifts", ((TextView) first.findViewById(R.id.tv_gift_count)).getText().toString());
        assertEquals("2 gifts", ((TextView) list.getChildAt(1).findViewById(R.id.tv_gift_count)).getText().toString());

        first.performClick();
        // The store page link carries the package, gid 71 and source 2 from the served entry.
        assertEquals("sppage://welfare_app_home?package=com.example.kart&gid=71&source=2&calling_source=10",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void oneInstalledGameCountsAsOneGiftAndNoneAsNoGifts() throws Exception {
        // A single installed game with gifts gives REQUEST_SUCCUESS_ONE_GIFT.
        SDKService.answer(0, "[{\"game\":{\"packagename\":\"com.example.kart\",\"name\":\"Kart\",\"gid\":1,\"source\":2},\"gifts\":[{}]}]");
        assertEquals(GameGiftsCardView.REQUEST_SUCCUESS_ONE_GIFT, load().getCurrentStatus());

        // The only served game is not installed, so the status is ERROR_CODE_TENCENT_GAME_NO_GIFTS
        // and the no-gifts text is shown.
        SDKService.answer(0, "[{\"game\":{\"packagename\":\"com.example.absent\",\"name\":\"A\",\"gid\":1,\"source\":2},\"gifts\":[{}]}]");
        GameGiftsCardView card = load();
        assertEquals(GameGiftsCardView.ERROR_CODE_TENCENT_GAME_NO_GIFTS, card.getCurrentStatus());
        assertEquals(app.getString(R.string.game_gifts_no_game_gifts),
                ((TextView) card.findViewById(R.id.tv_no_internet_permission)).getText().toString());
    }

    @Test
    public void retriesAServiceErrorThreeTimesThenOffersReload() throws Exception {
        SDKService.answer(GameGiftsCardView.SERVICE_ERROR, null);
        GameGiftsCardView card = load();
        // Four requests: the first plus three retries of the service error, after which the card
        // offers reload.
        assertEquals(4, SDKService.requests());
        assertEquals(GameGiftsCardView.UNKONW_ERROR, card.getCurrentStatus());
        TextView reload = card.findViewById(R.id.tv_goto);
        assertEquals(app.getString(R.string.game_gifts_reload), reload.getText().toString());

        SDKService.answer(0, GIFTS);
        reload.performClick();
        // After a successful answer is set, the reload must show the list and read one request.
        CardHost.until(() -> SDKService.requests() == 1 && card.findViewById(R.id.game_gifts_recycler_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReloadThatFailsAgainAfterItsRetriesShowsTheToast() throws Exception {
        SDKService.answer(GameGiftsCardView.SERVICE_ERROR, null);
        GameGiftsCardView card = load();
        SDKService.answer(GameGiftsCardView.SERVICE_ERROR, null);
        card.findViewById(R.id.tv_goto).performClick();
        // The reload fails again after four requests, then ends loading and shows the
        // load-exception toast.
        CardHost.until(() -> SDKService.requests() == 4 && card.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        assertEquals(app.getString(R.string.game_gifts_load_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkErrorShowsTheNoNetworkContentWithoutRetrying() throws Exception {
        SDKService.answer(GameGiftsCardView.NETWORK_ERROR, null);
        GameGiftsCardView card = load();
        // A network error is not retried: one request, then the no-network content.
        assertEquals(1, SDKService.requests());
        assertEquals(View.VISIBLE, card.findViewById(R.id.no_network_parent).getVisibility());
    }
}
