/*
 * Plays a launcher hosting the prescreen overlay under Robolectric, from binding
 * LauncherOverlayService to unbinding it. The test method puts four games with recent use on the
 * device, starts a news server and an OTA server, runs the scenario, and stops both servers
 * afterwards. run drives the page through the overlay's binder interface, clicks and key events,
 * writes a screenshot at each step through Start.screen, and writes its log through Start.log at
 * the end. settle and waitFor pump the main looper between steps. runServices feeds queued service
 * starts into the single DownloadService controller kept in the download field, which otaUpdate
 * reads.
 */
package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.assistantapi.NewsServer;
import com.mivarex.appusage.AppUsageProvider;
import com.mivarex.launcherlibrary.ILauncherOverlay;
import com.mivarex.launcherlibrary.ILauncherOverlayCallback;
import com.mivarex.launcherlibrary.IRemoteViewManager;
import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.games.GamesDevice;
import com.mivarex.prescreen.services.DownloadService;
import com.mivarex.prescreen.services.LauncherOverlayService;
import com.mivarex.prescreen.services.RemoteViewManagerService;
import com.mivarex.prescreen.upgrade.InstallSessionShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import example.appcfg.OtaServer;

/**
 * Plays a launcher that hosts the overlay (jobs 1-6, 11, 14): binds LauncherOverlayService, hands
 * it a window, scrolls the page open, resumes; the user, by touch, taps a recent game (the device
 * has games with their use), agrees on the news card while the device is offline, then reloads it
 * online; opens the settings panel from the search bar, switches Game time on and two cards off,
 * picks Bing in the search-engine screen the panel opens, checks for an update (the OTA server's
 * stand-in has one) and takes it: download, pause, resume from the notification, install;
 * searches from the search bar, and another app puts a RemoteViews on the page through
 * RemoteViewManagerService; Back closes the page, then the launcher pauses, closes the overlay and
 * unbinds. Writes the page and each screen at each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = InstallSessionShadow.class,
        instrumentedPackages = "com.mivarex.prescreen.start.overlay")
public class OverlayLauncherStart {
    /**
     * Null until runServices delivers the first start; runServices replaces it with a new
     * controller once the service has stopped itself, so a start after a self-stop reaches a fresh
     * instance, as on a device.
     */
    private ServiceController<DownloadService> download;

    @Test
    public void launcherScrollsTheOverlay() throws Exception {
        // Creates the output folder before any screen or log is written into it.
        Start.OUT.mkdirs();
        Context context = App.getInstance();
        GamesDevice.hosts(App.getInstance());
        String[] games = {"com.example.kartrush", "Kart Rush", "com.example.dragonsiege", "Dragon Siege",
                "com.example.puzzleland", "Puzzle Land", "com.example.starminer", "Star Miner"};
        // The array holds package and label pairs, hence the step of two. Traced: i=0 is numbered
        // 10101, used 1 hour ago for 40 minutes; i=2 is 10102, 3 hours ago, 32 minutes; i=4 is
        // 10103, 5 hours ago, 24 minutes; i=6 is 10104, 7 hours ago, 16 minutes.
        for (int i = 0; i < games.length; i += 2) {
            GamesDevice.install(App.getInstance(), games[i], games[i + 1], 10101 + i / 2, true);
            AppUsageProvider.addUse(games[i], System.currentTimeMillis() - (i + 1) * 3600000L, (40 - 4 * i) * 60000L);
        }
        NewsServer server = new NewsServer().start();
        // The server offers version 4.10.0 and serves target/resources.ap_, which otaUpdate later
        // compares byte for byte with the downloaded file.
        OtaServer ota = new OtaServer("APP_ID_PLACEHOLDER", "4.10.0", "Cards load faster; new game statistics.",
                new File("target/resources.ap_"));
        ota.start();
        // Slows the serving, so a download percent above 0% can be read and Pause clicked before
        // the file is complete.
        ota.setChunkDelay(15);
        // The servers are stopped even when a step throws or waitFor times out.
        try {
            run(context, server);
        } finally {
            server.stop();
            ota.stop();
        }
    }

    private void run(Context context, NewsServer server) throws Exception {
        String[] titles = {"Patch notes for the spring update", "Indie puzzle game tops charts",
                "Tournament finals set for June", "Retro console returns", "Speedrun record broken"};
        // Builds a JSON array of five articles. For i=1: id "g1", comment count 4, published one
        // hour ago, the article at /article/g1 and the thumbnail at /img?id=g1 on the local
        // server.
        StringBuilder page0 = new StringBuilder("[");
        for (int i = 0; i < titles.length; i++) {
            page0.append(i > 0 ? "," : "").append("{\"id\":\"g").append(i).append("\",\"title\":\"").append(titles[i])
                    .append("\",\"url\":\"").append(server.url()).append("/article/g").append(i)
                    .append("\",\"source_name\":\"Game News\",\"cmt_cnt\":").append(i * 4)
                    .append(",\"item_type\":0,\"style_type\":1,\"publish_time\":")
                    .append(System.currentTimeMillis() - i * 3600000L).append(",\"thumbnails\":[{\"url\":\"")
                    .append(server.url()).append("/img?id=g").append(i).append("\"}]}");
        }
        // "__all__" is the first channel of the page's built-in channel list.
        server.addPage("__all__", page0.append(']').toString());
        // Collects one line per checkpoint; it is written as "overlay-launcher" at the end of run.
        StringBuilder log = new StringBuilder();
        Intent intent = new Intent("com.android.launcher3.WINDOW_OVERLAY")
                .setClassName("com.mivarex.joy", LauncherOverlayService.class.getName());
        ServiceController<LauncherOverlayService> service =
                Robolectric.buildService(LauncherOverlayService.class, intent).create();
        // Stub.asInterface gets the service's own binder in this process, so each overlay call
        // below runs directly on the service object.
        ILauncherOverlay overlay = ILauncherOverlay.Stub.asInterface(service.get().onBind(intent));

        // Stands in for the launcher side of the binding: it records attach and status reports and
        // ignores scroll progress.
        ILauncherOverlayCallback.Stub launcher = new ILauncherOverlayCallback.Stub() {
            @Override
            public void overlayAttached(boolean attached) {
                log.append("launcher told: attached ").append(attached).append('\n');
            }

            @Override
            public void overlayScrollChanged(float progress) {
            }

            @Override
            public void overlayStatusChanged(int status) {
                // Status 1 is logged as open; any other value as closed.
                log.append("launcher told: status ").append(status == 1 ? "open" : "closed").append('\n');
            }
        };
        // The user works the page by touch.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A fresh Binder serves as the window token for the overlay's window.
        params.token = new Binder();
        overlay.windowAttached(params, launcher, 0);
        settle();
        // Must follow settle: page() searches the added windows and throws if the overlay window
        // is not there yet.
        ViewGroup page = page();
        log.append("attached, visible=").append(overlay.isPrescreenVisible()).append('\n');
        Start.screen(page, "overlay-1-attached");

        // The overlay is captured at progress 0.4, then taken to 0.7 and ended with endScroll(1)
        // before the launcher resumes it.
        overlay.startScroll();
        overlay.onScroll(0.4f);
        settle();
        Start.screen(page, "overlay-2-scrolling");
        overlay.onScroll(0.7f);
        overlay.endScroll(1);
        settle();
        overlay.onResume();
        settle();
        log.append("scrolled open, visible=").append(overlay.isPrescreenVisible()).append('\n');
        // The recent-games card ranks the week's games on the device; a tap launches one.
        View recent = page.findViewById(R.id.recent_games_view);
        // The card counts as loaded once its loading layout is no longer visible.
        waitFor(() -> recent.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        Start.screen(page, "overlay-3-open");
        RecyclerView played = recent.findViewById(R.id.recent_games_recyclerview);
        // Clicks the second row; the next started activity is the intent that click launched, and
        // its package is logged.
        played.getChildAt(1).performClick();
        log.append("recent games: ").append(played.getChildCount()).append(", a tap on the second started ")
                .append(shadowOf(App.getInstance()).getNextStartedActivity().getPackage()).append('\n');

        // The user agrees on the news card while the device is offline: the card asks to reload.
        // Online, Reload brings the feed of the page's first channel from the local news server.
        // Scrolled down to the news the page turns opaque (the first scroll only resets the news).
        Start.network(false);
        page.findViewById(R.id.bs_news_agree_btn).performClick();
        settle();
        Start.screen(page, "overlay-4-offline");
        Start.network(true);
        page.findViewById(R.id.bs_news_agree_btn).performClick();
        ListView news = page.findViewById(R.id.news_list_view);
        // Waits for more than three adapter items; the log counts one item fewer as news rows.
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 3);
        ScrollView scroll = page.findViewById(R.id.scroll_view);
        scroll.scrollTo(0, 10);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        log.append("news rows on the page: ").append(news.getAdapter().getCount() - 1)
                .append(", from ").append(server.requests()).append(" feed requests\n");
        Start.screen(page, "overlay-5-news");
        // Back at the top, so the settings steps start from the page as it first opened.
        scroll.scrollTo(0, 0);
        settle();

        // The search bar's menu button opens the settings panel; "Game time", off on a fresh
        // install, is switched on there, "Recent games" and "Quick start" (which the scroll gave
        // the focus) off, and Back closes the panel, which shows and hides the cards.
        log.append("quick-start card focused: ").append(page.findViewById(R.id.quick_start_view).hasFocus()).append('\n');
        page.findViewById(R.id.search_icon).performClick();
        settle();
        ListView switches = page.findViewById(R.id.bs_prescreen_settings_list_view);
        // Row 3 is the Game time row, read before it is clicked.
        log.append("Game time switch on a fresh install: ")
                .append(((CompoundButton) switches.getChildAt(3).findViewById(R.id.bs_setting_sw)).isChecked()).append('\n');
        // Row 3 (Game time) is clicked first, then rows 2 and 0, the two cards switched off;
        // position and id are passed as the same number.
        for (int row : new int[] {3, 2, 0}) {
            switches.performItemClick(switches.getChildAt(row), row, row);
        }
        settle();
        Start.screen(page, "overlay-6-settings");
        // The panel's search-engine row opens the picker: Bing.
        ListView rows = page.findViewById(R.id.bs_prescreen_settings_sub_list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Start.launch turns the intent the row click started into a running activity.
        Activity engines = Start.launch(shadowOf(App.getInstance()).getNextStartedActivity());
        ListView list = engines.findViewById(R.id.bs_settings_search_list_view);
        // Picks the fifth row of the engine list.
        list.performItemClick(list.getChildAt(4), 4, 4);
        // Half a second lets the check change finish; jumping the drawables removes any transition
        // left, so the screenshot shows the final state.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        list.jumpDrawablesToCurrentState();
        Start.screen(engines.getWindow().getDecorView(), "search_engine");
        log.append("search engine marked: ").append(marked(list)).append('\n');
        // Closes the picker and returns to the settings panel.
        engines.onBackPressed();
        // The update row asks the OTA server; the panel, opened again, offers what it found.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Each pass closes the panel with Back and reopens it, so the update row's text is read as
        // built after reopening; contentEquals compares the CharSequence from getText with the
        // string resource.
        waitFor(() -> {
            back(page);
            page.findViewById(R.id.search_icon).performClick();
            settle();
            return context.getString(R.string.found_new_version).contentEquals(((TextView) rows.getChildAt(1)
                    .findViewById(R.id.bs_setting_sub_content_tv)).getText());
        });
        // The row now offers the found version; this click opens the update screen that otaUpdate
        // drives.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        otaUpdate(context, Start.launch(shadowOf(App.getInstance()).getNextStartedActivity()));
        back(page);
        log.append("settings panel closed by Back, cards shown: game statistics ").append(shown(page, R.id.game_statistics_view))
                .append(", recent games ").append(shown(page, R.id.recent_games_view))
                .append(", quick start ").append(shown(page, R.id.quick_start_view)).append('\n');

        // A search app is installed: the search hint starts a search with the engine chosen.
        ComponentName search = new ComponentName("com.example.search", "com.example.search.SearchActivity");
        // A search activity is registered with an ACTION_SEARCH filter, so the hint's search
        // intent resolves to an app.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(search);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(search, new IntentFilter(Intent.ACTION_SEARCH));
        page.findViewById(R.id.search_hint).performClick();
        // If the intent has no engine extra, 0 is logged.
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        log.append("search hint started ").append(started.getAction()).append(' ').append(started.getDataString())
                .append(" engine ").append(started.getIntExtra("search_engine_type", 0)).append('\n');

        Intent remoteIntent = new Intent().setClassName("com.mivarex.joy", RemoteViewManagerService.class.getName());
        ServiceController<RemoteViewManagerService> remote =
                Robolectric.buildService(RemoteViewManagerService.class, remoteIntent).create();
        // As with the overlay, the stub's own binder is used in process, so these calls reach the
        // service directly.
        IRemoteViewManager remoteViews = IRemoteViewManager.Stub.asInterface(remote.get().onBind(remoteIntent));
        RemoteViews card = new RemoteViews("com.mivarex.joy", R.layout.bs_settings_sub_title_content_item);
        card.setTextViewText(R.id.bs_setting_sub_content_tv, "Step counter");
        card.setTextViewText(R.id.bs_settings_sub_info_tv, "1,200 steps");
        remoteViews.addRemoteView(card);
        settle();
        // The same RemoteViews object is changed from 1,200 to 4,800 steps and sent through
        // updateView; the text read from the page shows whether that update reached it.
        card.setTextViewText(R.id.bs_settings_sub_info_tv, "4,800 steps");
        remoteViews.updateView(card);
        settle();
        log.append("remote view on the page: ").append(((TextView) page.findViewById(R.id.remote_views)
                .findViewById(R.id.bs_settings_sub_info_tv)).getText()).append('\n');
        Start.screen(page, "overlay-7-remote-view");

        back(page);
        log.append("Back on the page, visible=").append(overlay.isPrescreenVisible()).append('\n');
        // The launcher pauses the overlay before closing it, then closeOverlay is called with 1.
        overlay.onPause();
        overlay.closeOverlay(1);
        settle();
        log.append("closed, visible=").append(overlay.isPrescreenVisible()).append('\n');
        Start.screen(page, "overlay-8-closed");

        overlay.windowDetached(false);
        service.get().onUnbind(intent);
        service.destroy();
        settle();
        int left = 0;
        // Counts the windows that still contain the overlay's bound view; 0 means the service has
        // removed its window.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            left += window.findViewById(R.id.bound_view) != null ? 1 : 0;
        }
        log.append("unbound, overlay windows left: ").append(left);
        Start.log("overlay-launcher", log.toString());
    }

    /** Job 6 from the update screen: download, pause, resume, install. */
    private void otaUpdate(Context app, Activity update) throws Exception {
        // The steps run in this order: start, wait for progress, pause, set up the package
        // manager, resume, install, failure; each waits for the step before it.
        Start.screen(update.getWindow().getDecorView(), "update_found");
        update.findViewById(R.id.upgrade_now).performClick();
        // The click only queues a service start; runServices is what delivers it.
        runServices(app);
        TextView percent = update.findViewById(R.id.download_percent);
        // Waits until the percent text is shown and has moved past 0%.
        waitFor(() -> percent.getText().length() > 0 && !"0%".contentEquals(percent.getText()));
        Start.screen(update.getWindow().getDecorView(), "update_downloading");

        update.findViewById(R.id.downloading_pause).performClick();
        runServices(app);
        settle();
        Start.screen(update.getWindow().getDecorView(), "update_paused");
        // Shows whether pausing made the service stop itself and leave the foreground.
        Start.log("update_service_after_pause", "stopped itself: " + shadowOf(download.get()).isStoppedBySelf()
                + ", foreground stopped: " + shadowOf(download.get()).isForegroundStopped());

        // The host's package manager: the downloaded file carries the installed app's signature.
        File apk = new File("target/resources.ap_");
        // The path where DownloadService writes the file, taken from the same path the server
        // serves.
        String path = DownloadService.getDestFilePath(app, apk.getPath());
        PackageManager pm = app.getPackageManager();
        // The installed package gets a signature set, and the archive reuses that same array, so
        // both report the same package, the same application and equal signatures, with version
        // 4.10.0.
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[] {new Signature("3082a1")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.applicationInfo = installed.applicationInfo;
        archive.versionName = "4.10.0";
        archive.signatures = installed.signatures;
        shadowOf(pm).setPackageArchiveInfo(path, archive);
        // The user resumes from the notification's Resume action.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fires the first action of notification 1, the Resume action. Its intent queues a start;
        // since the service stopped itself on Pause, runServices builds a new controller for it.
        shadowOf(nm).getNotification(1).actions[0].actionIntent.send();
        runServices(app);
        // InstallSessionShadow reports when the install session has been committed.
        waitFor(InstallSessionShadow::committed);
        Start.screen(update.getWindow().getDecorView(), "update_installing");
        PackageInstaller.SessionInfo session = pm.getPackageInstaller().getAllSessions().get(0);
        // Logs the session's package and whether the downloaded file has the same length and bytes
        // as the served file.
        Start.log("update_install_session", "session " + session.getSessionId() + " for "
                + session.getAppPackageName() + ", file " + path + " (" + new File(path).length()
                + " of " + apk.length() + " bytes, same as served: "
                + Arrays.equals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(apk.toPath())) + ")");

        // The system installer refuses the package (this app may not install packages silently).
        InstallSessionShadow.finish(PackageInstaller.STATUS_FAILURE_BLOCKED);
        // After the session reports the failure, the log shows whether the file is kept and how
        // many notifications remain.
        settle();
        Start.screen(update.getWindow().getDecorView(), "update_install_failed");
        Start.log("update_install_result", "file kept: " + new File(path).exists()
                + ", notifications: " + shadowOf(nm).size());
        update.onBackPressed();
    }

    /** Delivers the service starts the app asked for, as Android would. */
    private void runServices(Context app) {
        Intent intent;
        // Drains every queued start; each is delivered with flags 0 and start id 1.
        while ((intent = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            if (download == null || shadowOf(download.get()).isStoppedBySelf()) {
                download = Robolectric.buildService(DownloadService.class, intent).create();
            }
            download.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both give false.
     */
    private static boolean shown(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Joins the names of the checked rows among the list's current children; it returns an empty
     * string when none is checked, and several names run together.
     */
    private static String marked(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CompoundButton) list.getChildAt(i).findViewById(R.id.bs_setting_search_engine_name_iv)).isChecked()) {
                sb.append(((TextView) list.getChildAt(i).findViewById(R.id.bs_setting_search_engine_name_tv)).getText());
            }
        }
        return sb.toString();
    }

    private static void back(View page) {
        // Sends a full key press, down then up, since Back handlers usually act on the up event
        // only after seeing its down.
        page.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static ViewGroup page() {
        // Returns the parent of the bound view in the first window that has one.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View bound = window.findViewById(R.id.bound_view);
            if (bound != null) {
                return (ViewGroup) bound.getParent();
            }
        }
        throw new IllegalStateException("no overlay window");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 20 seconds of wall time. Each pass advances the main looper by 20 ms and
        // also sleeps 20 ms, so work on real threads such as the servers and downloads can
        // progress; on timeout it throws AssertionError, and on success it settles once more.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        settle();
    }

    private static void settle() {
        // Runs the tasks already due, then advances the clock by one second so tasks posted with a
        // delay run too.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
