package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.assistantapi.NewsServer;
import com.mivarex.launcherlibrary.ILauncherOverlay;
import com.mivarex.launcherlibrary.ILauncherOverlayCallback;
import com.mivarex.launcherlibrary.IRemoteViewManager;
import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.services.LauncherOverlayService;
import com.mivarex.prescreen.services.RemoteViewManagerService;
import com.mivarex.prescreen.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Plays a launcher that hosts the overlay: binds LauncherOverlayService, hands it a window,
 * scrolls the page open, resumes; on the page it opens the settings panel from the search bar and
 * switches a card off, searches from the search bar, and another app puts a RemoteViews on the
 * page through RemoteViewManagerService; then the launcher pauses, closes the overlay and unbinds.
 * Writes the page at each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class OverlayLauncherStart {

    @Test
    public void launcherScrollsTheOverlay() throws Exception {
        Start.OUT.mkdirs();
        Context context = App.getInstance();
        NewsServer server = new NewsServer().start();
        try {
            run(context, server);
        } finally {
            server.stop();
        }
    }

    private void run(Context context, NewsServer server) throws Exception {
        String[] titles = {"Patch notes for the spring update", "Indie puzzle game tops charts",
                "Tournament finals set for June", "Retro console returns", "Speedrun record broken"};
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
        StringBuilder log = new StringBuilder();
        Intent intent = new Intent("com.android.launcher3.WINDOW_OVERLAY")
                .setClassName("com.mivarex.joy", LauncherOverlayService.class.getName());
        ServiceController<LauncherOverlayService> service =
                Robolectric.buildService(LauncherOverlayService.class, intent).create();
        ILauncherOverlay overlay = ILauncherOverlay.Stub.asInterface(service.get().onBind(intent));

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
                log.append("launcher told: status ").append(status == 1 ? "open" : "closed").append('\n');
            }
        };
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.token = new Binder();
        overlay.windowAttached(params, launcher, 0);
        settle();
        ViewGroup page = page();
        log.append("attached, visible=").append(overlay.isPrescreenVisible()).append('\n');
        Start.screen(page, "overlay-1-attached");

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
        Start.screen(page, "overlay-3-open");

        // The user agrees on the news card; the feed of the page's first channel comes from the
        // local news server. Scrolled down to the news the page turns opaque (the first scroll
        // only resets the news).
        page.findViewById(R.id.bs_news_agree_btn).performClick();
        ListView news = page.findViewById(R.id.news_list_view);
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 3);
        ScrollView scroll = page.findViewById(R.id.scroll_view);
        scroll.scrollTo(0, 10);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        log.append("news rows on the page: ").append(news.getAdapter().getCount() - 1)
                .append(", from ").append(server.requests()).append(" feed requests\n");
        Start.screen(page, "overlay-4-news");
        scroll.scrollTo(0, 0);
        settle();

        // The search bar's menu button opens the settings panel; "Recent games" is switched off
        // there, and Back closes the panel, which hides the card.
        page.findViewById(R.id.search_icon).performClick();
        settle();
        ListView switches = page.findViewById(R.id.bs_prescreen_settings_list_view);
        switches.performItemClick(switches.getChildAt(2), 2, 2);
        settle();
        Start.screen(page, "overlay-5-settings");
        page.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        log.append("settings panel closed, recent games card ")
                .append(page.findViewById(R.id.recent_games_view).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                .append('\n');

        // A search app is installed and Bing (engine 5) chosen: the search hint starts a search.
        ComponentName search = new ComponentName("com.example.search", "com.example.search.SearchActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(search);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(search, new IntentFilter(Intent.ACTION_SEARCH));
        PreferenceUtils.saveSearchEngineSelected(context, 5);
        page.findViewById(R.id.search_hint).performClick();
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        log.append("search hint started ").append(started.getAction()).append(' ').append(started.getDataString())
                .append(" engine ").append(started.getIntExtra("search_engine_type", 0)).append('\n');

        Intent remoteIntent = new Intent().setClassName("com.mivarex.joy", RemoteViewManagerService.class.getName());
        ServiceController<RemoteViewManagerService> remote =
                Robolectric.buildService(RemoteViewManagerService.class, remoteIntent).create();
        IRemoteViewManager remoteViews = IRemoteViewManager.Stub.asInterface(remote.get().onBind(remoteIntent));
        RemoteViews card = new RemoteViews("com.mivarex.joy", R.layout.bs_settings_sub_title_content_item);
        card.setTextViewText(R.id.bs_setting_sub_content_tv, "Step counter");
        card.setTextViewText(R.id.bs_settings_sub_info_tv, "1,200 steps");
        remoteViews.addRemoteView(card);
        settle();
        card.setTextViewText(R.id.bs_settings_sub_info_tv, "4,800 steps");
        remoteViews.updateView(card);
        settle();
        log.append("remote view on the page: ").append(((TextView) page.findViewById(R.id.remote_views)
                .findViewById(R.id.bs_settings_sub_info_tv)).getText()).append('\n');
        Start.screen(page, "overlay-6-remote-view");

        overlay.onPause();
        overlay.closeOverlay(1);
        settle();
        log.append("closed, visible=").append(overlay.isPrescreenVisible()).append('\n');
        Start.screen(page, "overlay-7-closed");

        overlay.windowDetached(false);
        service.get().onUnbind(intent);
        service.destroy();
        settle();
        log.append("unbound, windows left: ").append(WindowManagerGlobal.getInstance().getWindowViews().size());
        Start.log("overlay-launcher", log.toString());
    }

    private static ViewGroup page() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View bound = window.findViewById(R.id.bound_view);
            if (bound != null) {
                return (ViewGroup) bound.getParent();
            }
        }
        throw new IllegalStateException("no overlay window");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
