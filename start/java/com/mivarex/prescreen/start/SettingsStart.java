package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.appupdate.main.BsUpgrade;
import com.mivarex.appupdate.main.BsuSpace;
import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.services.DownloadService;
import com.mivarex.prescreen.upgrade.OTAManager;
import com.mivarex.prescreen.upgrade.InstallSessionShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import example.appcfg.OtaServer;

/**
 * Settings screens (jobs 5, 6, 10), opened by their actions as Android would: the card settings
 * screen, the search-engine picker and the OTA update screen with its download and install.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = InstallSessionShadow.class)
public class SettingsStart {
    private Application app;
    private ServiceController<DownloadService> download;

    @Test
    public void settings() throws Exception {
        Start.OUT.mkdirs();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        cardSettings();
        searchEngine();
        otaUpdate();
    }

    /** Job 10: SettingsActivity, with the update library checking the update server's stand-in. */
    private void cardSettings() throws Exception {
        UpdateServer updates = UpdateServer.start();
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, updates.baseUrl());
        updates.publish(420, "4.2.0", "Faster cards", new byte[4096], 3, 1);
        // The library reads ANDROID_ID through Settings.System, which a device forwards to Secure.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // MIUI home's "check_update" call has initialised the library (PreScreenProvider.call).
        BsUpgrade.INSTANCE.init(app, "YOUR_UPGRADE_APP_ID", "").setDelay(2000L).showDialogOutside(true);
        BsuSpace.INSTANCE.allowShowDialogOrNot(app, false);

        Activity settings = open("com.mivarex.prescreen.action.SettingsActivity");
        RecyclerView others = settings.findViewById(R.id.bs_prescreen_settings_recycler_view);
        waitFor(() -> text(row(others, 1), R.id.bs_setting_sub_content_tv)
                .equals(app.getString(R.string.found_new_version)));
        Start.screen(settings.getWindow().getDecorView(), "settings_cards");

        RecyclerView cards = settings.findViewById(R.id.bs_prescreen_settings_sort_view);
        SharedPreferences prefs = app.getSharedPreferences("com.mivarex.prescreen", Context.MODE_PRIVATE);
        row(cards, 1).performClick();
        idle();
        Start.log("settings_switch", "tapped '" + text(row(cards, 1), R.id.bs_setting_content_tv)
                + "': bs_is_opened_recent_game=" + prefs.getBoolean("bs_is_opened_recent_game", true)
                + ", broadcasts=" + broadcasts());

        settings.findViewById(R.id.tv_sort).performClick();
        idle();
        drag(cards, 0, 2);
        Start.screen(settings.getWindow().getDecorView(), "settings_sorting");
        settings.findViewById(R.id.tv_sort).performClick();
        String saved = waitFor(() -> prefs.getString("card_sort_list", null));
        Start.log("settings_sorted", "card_sort_list=" + saved + "\nbroadcasts=" + broadcasts());

        row(others, 2).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        Start.log("settings_feedback", "feedback row started: " + feedback);
        settings.finish();
        updates.stop();
    }

    /** Job 5: the search-engine picker. */
    private void searchEngine() throws Exception {
        Activity search = open("com.mivarex.prescreen.action.SEARCH_ENGINE");
        ListView list = search.findViewById(R.id.bs_settings_search_list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        list.jumpDrawablesToCurrentState();
        Start.screen(search.getWindow().getDecorView(), "search_engine");
        Start.log("search_engine_saved", "bs_search_engine_selected=" + app.getSharedPreferences(
                "com.mivarex.prescreen", Context.MODE_PRIVATE).getInt("bs_search_engine_selected", 1)
                + ", marked: " + marked(list));
        search.finish();
    }

    /** Job 6: manual check against the OTA server's stand-in, download, pause, resume, install. */
    private void otaUpdate() throws Exception {
        File apk = new File("target/resources.ap_");
        OtaServer server = new OtaServer("APP_ID_PLACEHOLDER", "4.10.0",
                "Cards load faster; new game statistics.", apk);
        OTAManager.OTA_BASE_URL = server.start();
        server.setChunkDelay(15);
        OTAManager.getInstance().checkAppVersion(app, true);
        waitFor(() -> OTAManager.getLatestVersionName(app));

        Activity update = open("com.mivarex.prescreen.action.DETAILS");
        Start.screen(update.getWindow().getDecorView(), "update_found");
        update.findViewById(R.id.upgrade_now).performClick();
        runServices();
        TextView percent = update.findViewById(R.id.download_percent);
        waitFor(() -> percent.getText().length() > 0 && !"0%".contentEquals(percent.getText()));
        Start.screen(update.getWindow().getDecorView(), "update_downloading");

        update.findViewById(R.id.downloading_pause).performClick();
        runServices();
        idle();
        Start.screen(update.getWindow().getDecorView(), "update_paused");
        Start.log("update_service_after_pause", "stopped itself: " + shadowOf(download.get()).isStoppedBySelf()
                + ", foreground stopped: " + shadowOf(download.get()).isForegroundStopped());

        // The host's package manager: the downloaded file carries the installed app's signature.
        String path = DownloadService.getDestFilePath(app, apk.getPath());
        sign(path, "3082a1");
        update.findViewById(R.id.downloading_pause).performClick();
        runServices();
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        waitFor(InstallSessionShadow::committed);
        Start.screen(update.getWindow().getDecorView(), "update_installing");
        PackageInstaller.SessionInfo session = installer.getAllSessions().get(0);
        Start.log("update_install_session", "session " + session.getSessionId() + " for "
                + session.getAppPackageName() + ", file " + path + " (" + new File(path).length()
                + " of " + apk.length() + " bytes, same as served: "
                + Arrays.equals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(apk.toPath())) + ")");

        // The system installer refuses the package (this app may not install packages silently).
        InstallSessionShadow.finish(PackageInstaller.STATUS_FAILURE_BLOCKED);
        idle();
        Start.screen(update.getWindow().getDecorView(), "update_install_failed");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Start.log("update_install_result", "file kept: " + new File(path).exists()
                + ", notifications: " + shadowOf(nm).size());
        server.stop();
    }

    /** Android's side of a signed package: the installed app's and the archive's certificates. */
    private void sign(String archivePath, String certificate) throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[] {new Signature(certificate)};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.applicationInfo = installed.applicationInfo;
        archive.versionName = "4.10.0";
        archive.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(pm).setPackageArchiveInfo(archivePath, archive);
    }

    /** Resolves the action to its activity as Android does and starts it. */
    private Activity open(String action) throws Exception {
        Intent intent = new Intent(action);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Delivers the service starts the app asked for, as Android would. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (download == null || shadowOf(download.get()).isStoppedBySelf()) {
                download = Robolectric.buildService(DownloadService.class, intent).create();
            }
            download.withIntent(intent).startCommand(0, 1);
        }
    }

    /** A finger on row from's drag handle, moved down to row to, then lifted. */
    private void drag(RecyclerView list, int from, int to) {
        View handle = row(list, from).findViewById(R.id.bs_setting_darg);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        float step = row(list, from).getHeight() / 4f;
        View root = list.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4 * (to - from) + 2; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
            idle();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y + step * (4 * (to - from) + 2), 0));
        idle();
    }

    private static String marked(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CompoundButton) list.getChildAt(i).findViewById(R.id.bs_setting_search_engine_name_iv)).isChecked()) {
                sb.append(text(list.getChildAt(i), R.id.bs_setting_search_engine_name_tv));
            }
        }
        return sb.toString();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String broadcasts() {
        StringBuilder sb = new StringBuilder();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sb.append(i.getAction()).append(i.getExtras() != null ? " " + i.getExtras().keySet() : "").append("; ");
        }
        return sb.toString();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static <T> T waitFor(Callable<T> what) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            T value = what.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
