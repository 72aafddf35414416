package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mivarex.appusage.AppUsageProvider;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.receiver.NewGameExpressReceiver;
import com.mivarex.prescreen.games.CardHost;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.util.AppManagerUtils;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.TimeUtils;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.BannerContainerView;
import com.mivarex.prescreen.view.GameBenefitsCardView;
import com.mivarex.prescreen.view.GameGiftsCardView;
import com.mivarex.prescreen.view.GameStatisticsView;
import com.mivarex.prescreen.view.NewGameExpressView;
import com.mivarex.prescreen.view.RecentGamesView;
import com.tencent.southpole.appstore.service.SDKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import example.gameapi.GameBenefitsServer;
import shark.sdk.AdService;

/**
 * The game cards and the ad banner, for each product kind (Utils.isForTencent): Tencent builds
 * show gifts, recent games, statistics and the banner; the others benefits, recent games,
 * new-game express, statistics and the banner. It plays the device (installed games, the ROM's
 * usage data and app kinds), the Tencent store, the game-benefits server and the ad server with
 * the data below, hosts each card the way MIUI home's card list does, and taps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class GameCardsStart {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Start.OUT.mkdirs();
        GamesDevice.hosts(app);
        GamesDevice.install(app, "com.example.kartrush", "Kart Rush", 10101, true);
        GamesDevice.install(app, "com.example.dragonsiege", "Dragon Siege", 10102, true);
        GamesDevice.install(app, "com.example.puzzleland", "Puzzle Land", 10103, true);
        GamesDevice.install(app, "com.example.starminer", "Star Miner", 10104, true);
        GamesDevice.install(app, "com.android.camera", "Camera", 10105, false);
        GamesDevice.install(app, "com.miui.video", "Video", 10106, false);
        GamesDevice.traffic(10101, 820000000, 64000000);
        GamesDevice.traffic(10102, 310000000, 22000000);
        GamesDevice.traffic(10106, 2400000000L, 5000000);
        long midnight = TimeUtils.getStartTimeOfDay(System.currentTimeMillis());
        long min = 60000;
        // today: one use per 6-hour period and game (end time, run time)
        AppUsageProvider.addUse("com.example.kartrush", midnight + 2 * 60 * min, 35 * min);
        AppUsageProvider.addUse("com.example.kartrush", midnight + 13 * 60 * min, 50 * min);
        AppUsageProvider.addUse("com.example.dragonsiege", midnight + 9 * 60 * min, 40 * min);
        AppUsageProvider.addUse("com.example.dragonsiege", midnight + 20 * 60 * min, 25 * min);
        AppUsageProvider.addUse("com.example.puzzleland", midnight + 19 * 60 * min, 30 * min);
        AppUsageProvider.addUse("com.example.starminer", midnight + 8 * 60 * min, 12 * min);
        // earlier this week
        AppUsageProvider.addUse("com.android.camera", midnight - 26 * 60 * min, 5 * min);
        AppUsageProvider.addUse("com.android.camera", midnight - 50 * 60 * min, 4 * min);
        AppUsageProvider.addUse("com.miui.video", midnight - 30 * 60 * min, 45 * min);
        AppUsageProvider.addUse("com.example.starminer", midnight - 72 * 60 * min, 90 * min);
        // MIUI home fills the desktop filter from the launcher's apps (AssistHolderController)
        ConstantUtils.DESKTOP_APP_FILTER = AppManagerUtils.getDesktopPkgListByCurrentUser(app);
        AssistHolderController.getInstance().isAgreeProtocolAndPolicy = true;

        SDKService.answer(0, "["
                + "{\"game\":{\"packagename\":\"com.example.kartrush\",\"name\":\"Kart Rush\",\"gid\":71,\"source\":2},\"gifts\":[{},{},{}]},"
                + "{\"game\":{\"packagename\":\"com.example.notinstalled\",\"name\":\"Not Installed\",\"gid\":72,\"source\":2},\"gifts\":[{}]},"
                + "{\"game\":{\"packagename\":\"com.example.dragonsiege\",\"name\":\"Dragon Siege\",\"gid\":73,\"source\":2},\"gifts\":[{},{}]}]");
        GameBenefitsServer benefits = GameBenefitsServer.start();
        benefits.setGames("["
                + "{\"PkgName\":\"com.example.newworld\",\"AppName\":\"New World\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":4},"
                + "{\"PkgName\":\"com.example.puzzleland\",\"AppName\":\"Puzzle Land\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":2},"
                + "{\"PkgName\":\"com.example.skyraid\",\"AppName\":\"Sky Raid\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":1}]");
        try {
            productKind("tencent");
            show("tencent", new CardSource(3, R.layout.game_gifts_card_view, GameGiftsCardView.class, "game_gifts", true));
            show("tencent", new CardSource(1, R.layout.recent_games_view, RecentGamesView.class, "recent_games", true));
            show("tencent", new CardSource(2, R.layout.game_statistics_view, GameStatisticsView.class, "games_statistics", true));
            banner("tencent");
            productKind("");
            show("others", new CardSource(6, R.layout.game_benefits_card_view, GameBenefitsCardView.class, "game_benefits", true));
            show("others", new CardSource(1, R.layout.recent_games_view, RecentGamesView.class, "recent_games", true));
            show("others", new CardSource(0, R.layout.new_game_express_views, NewGameExpressView.class, "news_game_express", true));
            show("others", new CardSource(2, R.layout.game_statistics_view, GameStatisticsView.class, "games_statistics", true));
            banner("others");
        } finally {
            benefits.stop();
        }
    }

    private static void productKind(String product) {
        ShadowSystemProperties.override("ro.vendor.jui.custom.product", product);
        ReflectionHelpers.setStaticField(Utils.class, "forTencent", null);
    }

    private void show(String kind, CardSource source) throws Exception {
        final CardHost host = new CardHost(source);
        final View card = host.card;
        String name = "games_" + kind + "_" + source.getPrefKey();
        CardHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View loading = card.findViewById(R.id.load_layout);
                return loading == null || loading.getVisibility() != View.VISIBLE;
            }
        });
        if (card instanceof NewGameExpressView) {
            AdService.serve("YOUR_AD_APP_ID", "YOUR_AD_PLACE_ID", null);
            ((NewGameExpressView) card).onResume();
            settle(host);
            Start.screen(host.list, name + "_default");
            AdService.serve("YOUR_AD_APP_ID", "YOUR_AD_PLACE_ID", ad("Kart Rush 2 is out", "Race your friends on 40 new tracks", Color.rgb(0x6D, 0x28, 0xD9)));
            NewGameExpressReceiver.getInstance(app).registerReceiver();
            app.sendBroadcast(new Intent("jui.intent.action.ACTION_NEW_GAME_EXPRESS_REFRESH")
                    .putExtra("new_game_express_refresh_data", true));
        }
        settle(host);
        Start.screen(host.list, name);
        tap(host, name);
    }

    /** Taps the expand arrow (then screens the card again) and the first row or the ad. */
    private void tap(CardHost host, String name) throws Exception {
        View card = host.card;
        View arrow = card.findViewById(R.id.card_edit_view);
        if (arrow != null && arrow.getVisibility() == View.VISIBLE) {
            arrow.performClick();
            settle(host);
            Start.screen(host.list, name + "_expanded");
        }
        View target = card instanceof NewGameExpressView ? card.findViewById(R.id.rl_new_game_express) : firstRow(card);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return;
        }
        target.performClick();
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        Start.log(name + "_tap", started != null ? "started " + started : "nothing started");
    }

    private static View firstRow(View card) {
        int[] lists = {R.id.recent_games_recyclerview, R.id.game_gifts_recycler_view, R.id.game_benefits_recycler_view};
        for (int id : lists) {
            android.support.v7.widget.RecyclerView list = card.findViewById(id);
            if (list != null && list.getChildCount() > 0) {
                return list.getChildAt(0);
            }
        }
        return null;
    }

    private void banner(String kind) throws Exception {
        FrameLayout page = new FrameLayout(app);
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(page);
        BannerContainerView banner = new BannerContainerView(app);
        page.addView(banner, new FrameLayout.LayoutParams(1080, app.getResources().getDimensionPixelSize(R.dimen.banner_view_height)));
        final StringBuilder showing = new StringBuilder();
        banner.setOnBannerListener(new BannerContainerView.OnBannerListener() {
            @Override
            public void onShowingChanged(boolean show) {
                showing.append(show ? "banner shown\n" : "banner hidden (no ad)\n");
            }
        });
        // the hosts configure the SDK for both ad cards (AssistHolderView, PrescreenView)
        BannerContainerView.sdkInit();
        NewGameExpressView.sdkInit();
        AdService.serve("10003", "10003131410", null);
        banner.refreshAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        AdService.serve("10003", "10003131410", ad("Game week", "", Color.rgb(0xF5, 0x9E, 0x0B)));
        banner.refreshAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Start.log("games_" + kind + "_banner_events", showing.toString());
        Start.screen(page, "games_" + kind + "_banner");
    }

    private void settle(CardHost host) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        host.layout();
    }

    /** A one-image native ad, its image written where Glide reads files. */
    private String ad(String title, String subTitle, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), "ad" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "{\"templeteId\":\"t1\",\"ads\":[{\"adsInfoId\":\"a1\",\"adsStrategyId\":\"s1\",\"resources\":[{\"id\":\"r1\",\"type\":1,"
                + "\"link\":\"https://ads.example/landing\",\"materialGroup\":{\"images\":[\"" + file.getAbsolutePath() + "\"],"
                + "\"texts\":[\"" + title + "\",\"" + subTitle + "\"]}}]}]}";
    }
}
