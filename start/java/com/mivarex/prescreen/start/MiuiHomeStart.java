package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.example.assistantapi.NewsServer;
import com.miui.weather2.WeatherProvider;
import com.mivarex.analyticssdk.BsEventAgent;
import com.mivarex.appusage.AppUsageProvider;
import com.mivarex.appupdate.main.BsuApplication;
import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.appupdate.utils.SharedPrefUtils;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.AssistHolderView;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.services.TransmissionService;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.quickstart.QuickStartTestSupport;
import com.mivarex.prescreen.ui.GuidingManager;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.wxa.MMOpenApiHelperTest;
import com.tencent.mia.reportservice.ReportProvider;
import com.tencent.mm.WeChatProvider;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.southpole.appstore.service.SDKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import example.gameapi.GameBenefitsServer;
import shark.sdk.AdService;

/**
 * MIUI home hosting the minus-one page (jobs 7, 8, 21, 23): the launcher inflates AssistHolderView
 * in its own window, sends miui.intent.action.MINUS_SCREEN_UPDATE when the user swipes to it and
 * away, passes on back and home. The device has a weather app (its provider), games, WeChat; the
 * news, update, game-benefits and ad servers are the local stand-ins. This class plays the product
 * where Utils.isForTencent() is false; MiuiHomeTencentStart the one a system property makes Tencent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MiuiHomeStart {
    static final String MINUS_SCREEN_UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE";

    @Test
    public void miuiHome() throws Exception {
        play("miuihome");
    }

    static void play(String name) throws Exception {
        Start.OUT.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        int firstEvent = BsEventAgent.getInstance(app).events().size();
        StringBuilder log = new StringBuilder("product: " + (Utils.isForTencent() ? "tencent" : "standard") + "\n");

        // The device: network, ids for the update check, the weather app, games and WeChat.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        WeatherProvider weather = Robolectric.setupContentProvider(WeatherProvider.class, WeatherProvider.AUTHORITY);
        ContentValues today = new ContentValues();
        today.put("city_name", "Hangzhou");
        today.put("description", "Cloudy");
        today.put("temperature", "21°");
        weather.insert(Uri.parse("content://weather/weather"), today);
        GamesDevice.hosts(app);
        String[][] games = {{"com.example.kartrush", "Kart Rush"}, {"com.example.dragonsiege", "Dragon Siege"},
                {"com.example.puzzleland", "Puzzle Land"}, {"com.example.starminer", "Star Miner"}};
        long now = System.currentTimeMillis();
        for (int i = 0; i < games.length; i++) {
            GamesDevice.install(app, games[i][0], games[i][1], 10101 + i, true);
            AppUsageProvider.addUse(games[i][0], now - (i + 1) * 3600000L, (40 - 8 * i) * 60000L);
        }
        SDKService.answer(0, "[{\"game\":{\"packagename\":\"com.example.kartrush\",\"name\":\"Kart Rush\",\"gid\":71,\"source\":2},\"gifts\":[{},{},{}]}]");
        WeChatProvider weChat = MMOpenApiHelperTest.installWeChat(Build.SDK_INT);
        weChat.addRecent("bike", "Bike share", "");
        weChat.addRecent("food", "Food order", "");
        weChat.addCollected("car-code", app.getString(R.string.tencent_mm_car_code_title), "");
        Robolectric.setupContentProvider(ReportProvider.class, ReportProvider.AUTHORITY);

        // The servers.
        NewsServer news = new NewsServer().start();
        news.addPage("100", articles(news, "100", "Markets close higher", "City marathon this weekend", "Museum opens new wing"));
        news.addPage("169476544", articles(news, "169476544", "Spring update patch notes", "Tournament finals set for June"));
        UpdateServer updates = UpdateServer.start();
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, updates.baseUrl());
        updates.publish(420, "4.2.0", "Faster cards", new byte[4096], 3, 1);
        GameBenefitsServer benefits = GameBenefitsServer.start();
        benefits.setGames("[{\"PkgName\":\"com.example.newworld\",\"AppName\":\"New World\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":4},"
                + "{\"PkgName\":\"com.example.skyraid\",\"AppName\":\"Sky Raid\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":1}]");
        AdService.serve("10003", "10003131410", ad(app, "Game week", Color.rgb(0xF5, 0x9E, 0x0B)));
        AdService.serve("YOUR_AD_APP_ID", "YOUR_AD_PLACE_ID", ad(app, "Kart Rush 2 is out", Color.rgb(0x6D, 0x28, 0xD9)));

        try {
            // MIUI home: its activity's window holds the page; the page knows the launcher's Activity.
            ActivityController<Activity> launcher = Robolectric.buildActivity(Activity.class).setup();
            Activity home = launcher.get();
            if (home.getActionBar() != null) {
                home.getActionBar().hide();
            }
            AssistantApplication.onDestroy();
            AssistantApplication.getInstance(home);
            AssistHolderView page = new AssistHolderView(home, null);
            home.setContentView(page);
            settle();
            View window = home.getWindow().getDecorView();

            // The user swipes to the minus-one screen: first visit, the consent panel.
            app.sendBroadcast(new Intent(MINUS_SCREEN_UPDATE).putExtra("hasLightBgForStatusBar", true)
                    .putExtra("hasLightBgForClock", true));
            settle();
            Start.screen(window, name + "_consent");
            page.findViewById(R.id.bs_protocol_policy_view_agree_btn).performClick();
            // First visit after agreeing: the guide masks the page around the quick-start card.
            log.append("guide shown after agreeing: ").append(GuidingManager.getInstance().isGuiding()).append('\n');
            window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
            window.layout(0, 0, window.getWidth(), window.getHeight());
            Start.screen(window, name + "_guide");
            settle();
            Start.screen(window, name + "_page");
            log.append("cards: ").append(cards(page)).append('\n');
            // Agreeing asked the provider to check for updates: the library offers the newer version.
            Intent offer = null;
            for (int i = 0; i < 60 && offer == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(50);
                offer = shadowOf(app).getNextStartedActivity();
            }
            log.append("after agreeing: ").append(offer == null ? "no activity started" : "started " + offer).append('\n');

            // Pull to refresh: the news reloads and the new-game card is told to refresh.
            int newsRequests = news.requests();
            pull(page.findViewById(R.id.dwRefreshLayout));
            settle();
            boolean gameExpressRefresh = false;
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                gameExpressRefresh |= sent.getBooleanExtra("new_game_express_refresh_data", false);
            }
            log.append("pull to refresh: news requests ").append(news.requests() - newsRequests)
                    .append(", new-game refresh broadcast ").append(gameExpressRefresh).append('\n');

            // A tap on the first shortcut (WeChat Moments): the app's TransmissionService starts it.
            Intent bind = new Intent("com.mivarex.prescreen.TRANSMISSION_PROVIDER").setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, TransmissionService.class),
                    Robolectric.setupService(TransmissionService.class).onBind(bind));
            RecyclerView shortcuts = page.findViewById(R.id.quick_start_recycler_view);
            shortcuts.getChildAt(0).performClick();
            Intent launched = null;
            for (int i = 0; i < 100 && launched == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                launched = shadowOf(app).getNextStartedActivity();
            }
            // WeChat's shortcut opens WeChat, then 100 ms later the Moments link in it.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            log.append("first shortcut: ").append(launched == null ? "no activity started" : "started " + launched)
                    .append(launched == null ? "" : "; then " + started(app)).append('\n');

            // Scrolled down to the news: the header turns into the news tabs.
            ScrollView scroll = page.findViewById(R.id.scroll_view);
            scroll.scrollTo(0, page.getNewsViewScrollY());
            settle();
            Start.screen(window, name + "_scrolled");

            // Back as the launcher passes it on: with the news tabs showing it scrolls the news to the
            // top (the Tencent product has no news and goes home).
            back(page);
            log.append("back after scrolling down: ").append(started(app)).append('\n');
            scroll.scrollTo(0, 0);
            settle();
            back(page);
            log.append("back at the top: ").append(started(app)).append('\n');

            // Home: the system closes its dialogs, the launcher leaves the minus-one screen.
            Thread.sleep(3100);
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            app.sendBroadcast(new Intent(MINUS_SCREEN_UPDATE).putExtra("leavePersonalAssistant", true));
            settle();
            log.append("in minus screen after home: ").append(AssistHolderController.getInstance().isInMinusScreen()).append('\n');
            Start.screen(window, name + "_left");

            log.append("analytics events:\n");
            for (BsEventAgent.Event event : BsEventAgent.getInstance(app).events().subList(firstEvent,
                    BsEventAgent.getInstance(app).events().size())) {
                log.append("  ").append(event).append('\n');
            }
            log.append("Tencent report rows:\n");
            try (Cursor rows = app.getContentResolver().query(
                    Uri.parse("content://" + ReportProvider.AUTHORITY + "/sysuseraction"), null, null, null, null)) {
                while (rows.moveToNext()) {
                    log.append("  ").append(rows.getString(1)).append(' ').append(rows.getString(4)).append('\n');
                }
            }
            Start.log(name + "_run", log.toString());
            launcher.pause().stop().destroy();
        } finally {
            news.stop();
            updates.stop();
            benefits.stop();
        }
    }

    /**
     * Start classes share one process image: drop what earlier hosts left in the process-wide
     * singletons (the page's controller and receivers, the update library's Application, the
     * quick-start table), as a freshly started launcher process has none of it.
     */
    private static void freshProcess() throws Exception {
        AssistHolderController.getInstance().unregisterReceiver();
        AssistantApplication.onDestroy();
        for (String field : new String[]{"bsuApplication", "mContext", "mApplication"}) {
            ReflectionHelpers.setStaticField(BsuApplication.class, field, null);
        }
        for (String field : new String[]{"sharedPrefUtils", "sp"}) {
            ReflectionHelpers.setStaticField(SharedPrefUtils.class, field, null);
        }
        QuickStartTestSupport.reset();
    }

    private static String articles(NewsServer server, String channel, String... titles) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < titles.length; i++) {
            String id = channel + "-" + i;
            b.append(i > 0 ? "," : "").append("{\"id\":\"").append(id).append("\",\"title\":\"").append(titles[i])
                    .append("\",\"url\":\"").append(server.url()).append("/article/").append(id)
                    .append("\",\"source_name\":\"Example News\",\"cmt_cnt\":").append(i * 3)
                    .append(",\"item_type\":0,\"style_type\":1,\"publish_time\":")
                    .append(System.currentTimeMillis() - (i + 1) * 20 * 60000L)
                    .append(",\"thumbnails\":[{\"url\":\"").append(server.url()).append("/img?id=").append(id).append("\"}]}");
        }
        return b.append("]").toString();
    }

    /** A one-image native ad; its image is a file where Glide reads it. */
    private static String ad(Context context, String title, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), "miuihome_ad" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "{\"templeteId\":\"t1\",\"ads\":[{\"adsInfoId\":\"a1\",\"adsStrategyId\":\"s1\",\"resources\":[{\"id\":\"r1\",\"type\":1,"
                + "\"link\":\"https://ads.example/landing\",\"materialGroup\":{\"images\":[\"" + file.getAbsolutePath() + "\"],"
                + "\"texts\":[\"" + title + "\",\"\"]}}]}]}";
    }

    /** Runs the main thread and lets the background loads (provider, servers, ads) land. */
    private static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger pulls the page down by 1000 px and lets go. */
    private static void pull(View refreshLayout) {
        long down = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 540, 300, 0));
        for (int i = 1; i <= 25; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, 540, 300 + i * 40, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + 450, MotionEvent.ACTION_UP, 540, 1300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(View page) {
        long now = SystemClock.uptimeMillis();
        page.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        page.dispatchKeyEvent(new KeyEvent(now, now + 80, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started since the last look. */
    private static String started(Application app) {
        StringBuilder started = new StringBuilder();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.append(started.length() > 0 ? ", " : "started ").append(intent);
        }
        return started.length() == 0 ? "no activity started" : started.toString();
    }

    private static String cards(AssistHolderView page) {
        ListView list = page.findViewById(R.id.assist_listview);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keys.append(i > 0 ? ", " : "").append(((CardSource) list.getAdapter().getItem(i)).getPrefKey());
        }
        return keys.toString();
    }
}
