package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.assistantapi.NewsServer;
import com.miui.weather2.WeatherProvider;
import com.mivarex.analyticssdk.BsEventAgent;
import com.mivarex.appusage.AppUsageProvider;
import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.appupdate.utils.DefineUtils;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.AssistHolderView;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.services.TransmissionService;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.ui.GuidingManager;
import com.mivarex.prescreen.util.TimeUtils;
import com.mivarex.prescreen.view.WxaAppCardView;
import com.mivarex.prescreen.wxa.MMOpenApiHelperTest;
import com.tencent.mia.reportservice.ReportProvider;
import com.tencent.mm.WeChatProvider;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.southpole.appstore.service.SDKService;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import example.gameapi.GameBenefitsServer;
import shark.sdk.AdService;

/**
 * MIUI home hosting the minus-one page (jobs 7-12, 14-19, 21-23): the launcher inflates
 * AssistHolderView in its own window, sends miui.intent.action.MINUS_SCREEN_UPDATE when the user
 * swipes to it and away, passes on back and home. The device has a weather app (its provider),
 * games with their use and traffic, the app store, WeChat with mini programs; the news, update,
 * game-benefits and ad servers are the local stand-ins. The user agrees, takes the update the
 * library offers, switches "Game time" on in the card settings, taps each card, a shortcut, the
 * news, and comes back. This class plays the product where Utils.isForTencent() is false;
 * MiuiHomeTencentStart the one a system property makes Tencent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", instrumentedPackages = "com.mivarex.prescreen.start.miuihome")
public class MiuiHomeStart {
    static final String MINUS_SCREEN_UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE";
    private static final String[][] NEWS = {
            {"100", "Top story", "Markets close higher", "New phone unveiled", "City marathon this weekend",
                    "Rain expected on Friday", "Museum opens new wing", "Local team wins final", "Bridge repairs finish early"},
            {"169476544", "Patch notes for the spring update", "Indie puzzle game tops charts",
                    "Tournament finals set for June", "Retro console returns", "Speedrun record broken",
                    "Studio announces sequel", "Mobile RPG reaches 10M players"}};

    @Test
    public void miuiHome() throws Exception {
        play("miuihome");
    }

    static void play(String name) throws Exception {
        Start.OUT.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder log = new StringBuilder();
        WeChatProvider weChat = device(app);
        NewsServer news = new NewsServer().start();
        for (String[] channel : NEWS) {
            for (int page = 0; page < 3; page++) news.addPage(channel[0], articles(news, channel, page));
        }
        byte[] apk = new byte[300_000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 7);
        UpdateServer updates = UpdateServer.start();
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, updates.baseUrl());
        updates.publish(2040020000, "4.2.0", "Faster cards and a new weather header.", apk, 3, 1);
        GameBenefitsServer benefits = GameBenefitsServer.start();
        benefits.setGames("["
                + "{\"PkgName\":\"com.example.newworld\",\"AppName\":\"New World\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":4},"
                + "{\"PkgName\":\"com.example.puzzleland\",\"AppName\":\"Puzzle Land\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":2},"
                + "{\"PkgName\":\"com.example.skyraid\",\"AppName\":\"Sky Raid\",\"AppIcon\":\"\",\"Limit\":5,\"Count\":1}]");
        // The ad server has no ads yet: no banner, the new-game card shows its default.
        try {
            // MIUI home: its activity's window holds the page; the page knows the launcher's Activity.
            ActivityController<Activity> launcher = Robolectric.buildActivity(Activity.class).setup();
            Activity home = launcher.get();
            if (home.getActionBar() != null) {
                home.getActionBar().hide();
            }
            AssistHolderView page = new AssistHolderView(home, null);
            home.setContentView(page);
            settle();
            View window = home.getWindow().getDecorView();

            // The user swipes to the minus-one screen: first visit, the consent panel.
            enter(app);
            Start.screen(window, name + "_consent");
            page.findViewById(R.id.bs_protocol_policy_view_agree_btn).performClick();
            // First visit after agreeing: the guide masks the page around the quick-start card.
            log.append("guide shown after agreeing: ").append(GuidingManager.getInstance().isGuiding()).append('\n');
            layout(window);
            Start.screen(window, name + "_guide");
            settle();
            Start.screen(window, name + "_page");
            log.append("cards: ").append(cards(page)).append(", banner ").append(shown(page, R.id.banner_view)).append('\n');
            update(app, updates, apk, name, log);

            // The header's settings button opens the card settings. The server has no newer version
            // now: the update row, tapped, says this is the latest. "Game time" switched on, then back.
            updates.publish(1, "1.0.0", "", apk, 3, 1);
            page.findViewById(R.id.iv_settings).performClick();
            Activity settings = Start.launch(shadowOf(app).getNextStartedActivity());
            ShadowToast.reset();
            ((RecyclerView) settings.findViewById(R.id.bs_prescreen_settings_recycler_view)).getChildAt(1).performClick();
            log.append("update row tapped: toast ").append(Start.waitFor(ShadowToast::getTextOfLatestToast)).append('\n');
            RecyclerView switches = settings.findViewById(R.id.bs_prescreen_settings_sort_view);
            for (int i = 0; i < switches.getChildCount(); i++) {
                View row = switches.getChildAt(i);
                if (app.getString(R.string.game_statistics).contentEquals(
                        ((TextView) row.findViewById(R.id.bs_setting_content_tv)).getText())) {
                    row.performClick();
                }
            }
            settings.onBackPressed();
            settle();
            log.append("cards after switching Game time on: ").append(cards(page)).append('\n');

            // The ad server has ads now. Pull to refresh: the news reloads, the new-game card refreshes.
            AdService.serve("10003", "10003131410", ad(app, "Game week", "", Color.rgb(0xF5, 0x9E, 0x0B)));
            AdService.serve("YOUR_AD_APP_ID", "YOUR_AD_PLACE_ID", ad(app, "Kart Rush 2 is out", "Race your friends on 40 new tracks", Color.rgb(0x6D, 0x28, 0xD9)));
            int newsRequests = news.requests();
            pull(page);
            log.append("pull to refresh: news requests ").append(news.requests() - newsRequests).append('\n');
            layout(window);
            Start.screen(window, name + "_refreshed");

            // Each card: its arrow unfolds it, its first row (or ad) is tapped.
            ListView list = page.findViewById(R.id.assist_listview);
            WxaAppCardView wxa = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                String key = name + "_" + ((CardSource) list.getItemAtPosition(i)).getPrefKey();
                wxa = card instanceof WxaAppCardView ? (WxaAppCardView) card : wxa;
                Start.screen(card, key);
                View arrow = card.findViewById(R.id.card_edit_view);
                if (arrow != null && arrow.isShown()) {
                    arrow.performClick();
                    settle();
                    layout(window);
                    Start.screen(card, key + "_expanded");
                }
                for (int id : new int[]{R.id.rl_new_game_express, R.id.recent_games_recyclerview, R.id.game_gifts_recycler_view,
                        R.id.game_benefits_recycler_view, R.id.recent_wxa_app_list}) {
                    View row = card.findViewById(id);
                    row = row instanceof RecyclerView ? ((RecyclerView) row).getChildAt(0) : row;
                    if (row != null && row.isShown()) {
                        row.performClick();
                        settle();
                        log.append(key).append(" tapped: ").append(Start.started()).append('\n');
                    }
                }
            }

            // A tap on the first shortcut (WeChat Moments): the app's TransmissionService starts it.
            Intent bind = new Intent("com.mivarex.prescreen.TRANSMISSION_PROVIDER").setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, TransmissionService.class),
                    Robolectric.setupService(TransmissionService.class).onBind(bind));
            RecyclerView shortcuts = page.findViewById(R.id.quick_start_recycler_view);
            shortcuts.getChildAt(0).performClick();
            Intent launched = Start.waitFor(() -> shadowOf(app).getNextStartedActivity());
            // WeChat's shortcut opens WeChat, then 100 ms later the Moments link in it.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            log.append("first shortcut: started ").append(launched).append("; then ").append(Start.started()).append('\n');

            if (wxa != null) {
                // The strip's car code: the chooser offers WeChat's and Alipay's, the user picks WeChat's.
                ((RecyclerView) page.findViewById(R.id.shortcut_recycler_view)).getChildAt(2).performClick();
                ListView choices = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
                choices.performItemClick(null, 0, 0);
                log.append("WeChat launched: ").append(weChat.launches()).append('\n');
                // WeChat logged out, then WeChat uninstalled: the card after a pull to refresh.
                weChat.setState(WeChatProvider.NOT_LOGGED_IN);
                pull(page);
                Start.screen(wxa, name + "_wxa_app_not_logged_in");
                shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
                pull(page);
                Start.screen(wxa, name + "_wxa_app_no_wechat");
            }

            // Scrolled down to the news: the header turns into the news tabs (the Tencent product has
            // no news); the Games tab, the list flung to its end (the next page), an article opened.
            ScrollView scroll = page.findViewById(R.id.scroll_view);
            scroll.scrollTo(0, page.getNewsViewScrollY());
            settle();
            Start.screen(window, name + "_scrolled");
            ListView articles = page.findViewById(R.id.news_list_view);
            if (articles.isShown()) {
                ((ViewGroup) page.findViewById(R.id.bs_tab_title_ly)).getChildAt(1).performClick();
                Start.waitFor(() -> articles.getCount() > 7);
                settle();
                Start.screen(window, name + "_news_games");
                int rows = articles.getCount();
                swipe(articles, 0.9f, 0.1f);
                swipe(articles, 0.9f, 0.1f);
                Start.waitFor(() -> articles.getCount() > rows);
                log.append("news list flung to its end: rows ").append(rows - 1).append(" then ").append(articles.getCount() - 1).append('\n');
                articles.performItemClick(articles.getChildAt(0), articles.getFirstVisiblePosition(), 0);
                log.append("article tapped: ").append(Start.started()).append('\n');
            }

            // Back as the launcher passes it on: with the news tabs showing it scrolls the news to the
            // top (the Tencent product has no news and goes home).
            back(page);
            log.append("back after scrolling down: ").append(Start.started()).append('\n');
            scroll.scrollTo(0, 0);
            settle();
            back(page);
            log.append("back at the top: ").append(Start.started()).append('\n');

            // Home: the system closes its dialogs, the launcher leaves the minus-one screen.
            Thread.sleep(3100);
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            app.sendBroadcast(new Intent(MINUS_SCREEN_UPDATE).putExtra("leavePersonalAssistant", true));
            settle();
            log.append("in minus screen after home: ").append(AssistHolderController.getInstance().isInMinusScreen()).append('\n');
            Start.screen(window, name + "_left");
            // The next visit: the banner now has its ad.
            enter(app);
            log.append("next visit: banner ").append(shown(page, R.id.banner_view)).append('\n');
            Start.screen(window, name + "_again");

            log.append("analytics events:\n");
            for (BsEventAgent.Event event : BsEventAgent.getInstance(app).events()) {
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

    /** The device: network, ids, the weather app, games with their use and traffic, the store, WeChat. */
    private static WeChatProvider device(Application app) throws Exception {
        Start.network(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("ext"));
        WeatherProvider weather = Robolectric.setupContentProvider(WeatherProvider.class, WeatherProvider.AUTHORITY);
        ContentValues today = new ContentValues();
        today.put("city_name", "Hangzhou");
        today.put("description", "Cloudy");
        today.put("temperature", "21°");
        weather.insert(Uri.parse("content://weather/weather"), today);
        GamesDevice.hosts(app);
        String[] apps = {"com.example.kartrush", "Kart Rush", "com.example.dragonsiege", "Dragon Siege",
                "com.example.puzzleland", "Puzzle Land", "com.example.starminer", "Star Miner",
                "com.android.camera", "Camera", "com.miui.video", "Video"};
        for (int i = 0; i < apps.length; i += 2) {
            GamesDevice.install(app, apps[i], apps[i + 1], 10101 + i / 2, i < 8);
        }
        GamesDevice.traffic(10101, 820000000, 64000000);
        GamesDevice.traffic(10102, 310000000, 22000000);
        GamesDevice.traffic(10106, 2400000000L, 5000000);
        long midnight = TimeUtils.getStartTimeOfDay(System.currentTimeMillis());
        long min = 60000;
        // today: one use per 6-hour period and game (end time, run time); then earlier this week
        AppUsageProvider.addUse("com.example.kartrush", midnight + 2 * 60 * min, 35 * min);
        AppUsageProvider.addUse("com.example.kartrush", midnight + 13 * 60 * min, 50 * min);
        AppUsageProvider.addUse("com.example.dragonsiege", midnight + 9 * 60 * min, 40 * min);
        AppUsageProvider.addUse("com.example.dragonsiege", midnight + 20 * 60 * min, 25 * min);
        AppUsageProvider.addUse("com.example.puzzleland", midnight + 19 * 60 * min, 30 * min);
        AppUsageProvider.addUse("com.example.starminer", midnight + 8 * 60 * min, 12 * min);
        AppUsageProvider.addUse("com.android.camera", midnight - 26 * 60 * min, 5 * min);
        AppUsageProvider.addUse("com.android.camera", midnight - 50 * 60 * min, 4 * min);
        AppUsageProvider.addUse("com.miui.video", midnight - 30 * 60 * min, 45 * min);
        AppUsageProvider.addUse("com.example.starminer", midnight - 72 * 60 * min, 90 * min);
        SDKService.answer(0, "["
                + "{\"game\":{\"packagename\":\"com.example.kartrush\",\"name\":\"Kart Rush\",\"gid\":71,\"source\":2},\"gifts\":[{},{},{}]},"
                + "{\"game\":{\"packagename\":\"com.example.notinstalled\",\"name\":\"Not Installed\",\"gid\":72,\"source\":2},\"gifts\":[{}]},"
                + "{\"game\":{\"packagename\":\"com.example.dragonsiege\",\"name\":\"Dragon Siege\",\"gid\":73,\"source\":2},\"gifts\":[{},{}]}]");
        WeChatProvider weChat = MMOpenApiHelperTest.installWeChat(Build.SDK_INT);
        String[] recent = {"Bike share", "Food order", "Weather", "Train tickets", "Cinema", "Library"};
        for (int i = 0; i < recent.length; i++) weChat.addRecent("recent-" + i, recent[i], "http://127.0.0.1:1/" + i + ".png");
        weChat.addCollected("car-code", app.getString(R.string.tencent_mm_car_code_title), "http://127.0.0.1:1/car.png");
        weChat.addCollected("parcel", "Parcel tracking", "http://127.0.0.1:1/parcel.png");
        Robolectric.setupContentProvider(ReportProvider.class, ReportProvider.AUTHORITY);
        return weChat;
    }

    /**
     * Agreeing had the app ask the update library to check: it offers the newer version. The user
     * confirms; the server cuts the first transfer off, the library resumes it, checks it and hands
     * it to the installer.
     */
    private static void update(Application app, UpdateServer updates, byte[] apk, String name, StringBuilder log) throws Exception {
        Intent offer = null;
        for (int i = 0; i < 60 && offer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            offer = shadowOf(app).getNextStartedActivity();
        }
        log.append("after agreeing: ").append(offer == null ? "no activity started" : "started " + offer).append('\n');
        Activity dialog = Start.launch(offer);
        Start.screen(dialog.getWindow().getDecorView(), name + "_update_offer");
        File saved = new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH(), "com.mivarex.joy_4.2.0.apk");
        updates.cutOnce(120_000);
        dialog.findViewById(com.mivarex.appupdate.R.id.bsu_upgrade_confirm).performClick();
        Start.screen(dialog.getWindow().getDecorView(), name + "_update_downloading");
        Intent install = Start.waitFor(() -> shadowOf(app).getNextStartedActivity());
        Start.waitFor(dialog::isFinishing);
        Start.waitFor(() -> !updates.events().isEmpty());
        log.append("update installer: ").append(install.getAction()).append(' ').append(install.getType()).append(' ')
                .append(install.getData()).append("\nsaved ").append(saved.length()).append(" bytes, md5 ")
                .append(DigestUtils.md5Hex(Files.readAllBytes(saved.toPath()))).append(" (server ")
                .append(DigestUtils.md5Hex(apk)).append(")\nrequests: ").append(updates.log())
                .append("\nevent reports received: ").append(updates.events()).append('\n');
    }

    /** The launcher's broadcast as the user swipes to the minus-one screen. */
    private static void enter(Application app) throws Exception {
        app.sendBroadcast(new Intent(MINUS_SCREEN_UPDATE).putExtra("hasLightBgForStatusBar", true)
                .putExtra("hasLightBgForClock", true));
        settle();
    }

    private static String articles(NewsServer server, String[] channel, int page) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 1; i < channel.length; i++) {
            String id = channel[0] + "-" + page + "-" + i;
            b.append(i > 1 ? "," : "").append("{\"id\":\"").append(id).append("\",\"title\":\"")
                    .append(page == 0 ? "" : "(page " + (page + 1) + ") ").append(channel[i])
                    .append("\",\"url\":\"").append(server.url()).append("/article/").append(id)
                    .append("\",\"source_name\":\"Example News\",\"cmt_cnt\":").append(i * 3)
                    .append(",\"item_type\":0,\"style_type\":").append(i == 1 ? 3 : i == 4 ? 5 : i == 6 ? 27 : 1)
                    .append(i == 6 ? ",\"videos\":[{\"length\":95000}]" : "")
                    .append(",\"publish_time\":").append(System.currentTimeMillis() - i * 17 * 60000L)
                    .append(",\"thumbnails\":[{\"url\":\"").append(server.url()).append("/img?id=").append(id)
                    .append("\"},{\"url\":\"").append(server.url()).append("/img?id=").append(id)
                    .append("b\"},{\"url\":\"").append(server.url()).append("/img?id=").append(id).append("c\"}]}");
        }
        return b.append("]").toString();
    }

    /** A one-image native ad; its image is a file where Glide reads it. */
    private static String ad(Context context, String title, String subTitle, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), "miuihome_ad" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "{\"templeteId\":\"t1\",\"ads\":[{\"adsInfoId\":\"a1\",\"adsStrategyId\":\"s1\",\"resources\":[{\"id\":\"r1\",\"type\":1,"
                + "\"link\":\"https://ads.example/landing\",\"materialGroup\":{\"images\":[\"" + file.getAbsolutePath() + "\"],"
                + "\"texts\":[\"" + title + "\",\"" + subTitle + "\"]}}]}]}";
    }

    /** Runs the main thread and lets the background loads (provider, servers, ads) land. */
    private static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lays the window out again at its size (after the page's heights changed). */
    private static void layout(View window) {
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
    }

    /** A finger pulls the page down by 1000 px and lets go. */
    private static void pull(View page) throws Exception {
        swipe(page.findViewById(R.id.dwRefreshLayout), 0.15f, 0.6f);
        settle();
    }

    /** A finger moves over the view from one share of its height to another in 400 ms and lets go. */
    private static void swipe(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() * from, dy = view.getHeight() * (to - from) / 25;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 25; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 416, MotionEvent.ACTION_UP, x, y + 25 * dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(View page) {
        long now = SystemClock.uptimeMillis();
        page.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        page.dispatchKeyEvent(new KeyEvent(now, now + 80, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(View page, int id) {
        return page.findViewById(id).isShown() && page.findViewById(id).getHeight() > 0;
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
