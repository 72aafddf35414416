package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.mivarex.appupdate.feature.upgrade.VersionCheckListener;
import com.mivarex.appupdate.feature.upgrade.VersionUpgradeActivity;
import com.mivarex.appupdate.main.BsuApplication;
import com.mivarex.appupdate.main.BsuSpace;
import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.appupdate.utils.DefineUtils;
import com.mivarex.appupdate.utils.SharedPrefUtils;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Job 22, the app-update library: MIUI home enters the minus screen with the protocol agreed, which
 * has the app initialise the library and check the version (the provider's "check_update" steps)
 * against the update server's stand-in holding a newer package; the dialog shows, the user
 * confirms, a partial download is resumed, checked and handed to the installer; then a manual
 * check (the settings screen's button) with the same version says it is the latest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUpdateStart {
    final String[] result = new String[1];

    @Test
    public void start() throws Exception {
        Start.OUT.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // The library keeps its Application in statics: forget another start's.
        for (String name : new String[] {"bsuApplication", "mContext", "mApplication"}) clear(BsuApplication.class, name);
        for (String name : new String[] {"sharedPrefUtils", "sp"}) clear(SharedPrefUtils.class, name);
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("ext"));
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        byte[] apk = new byte[300_000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 7);
        UpdateServer server = UpdateServer.start();
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, server.baseUrl());
        server.publish(2, "2.0.0", "Faster cards and a new weather header.", apk, 3, 1);
        try {
            // MIUI home enters the minus screen with the protocol agreed.
            Bundle extras = new Bundle();
            extras.putBoolean("is_check_update", true);
            PreScreenProviderUtils.call(app, "check_update", null, extras);
            Start.log("appupdate_check", "provider check_update against " + server.baseUrl());

            Intent dialogIntent = waitFor(() -> shadowOf(app).getNextStartedActivity());
            VersionUpgradeActivity dialog = Robolectric.buildActivity(VersionUpgradeActivity.class, dialogIntent)
                    .setup().get();
            Start.screen(dialog.getWindow().getDecorView(), "appupdate_dialog");

            File saved = new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH(), "com.mivarex.joy_2.0.0.apk");
            saved.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(saved.getPath() + "bd")) {
                out.write(Arrays.copyOf(apk, 120_000));
            }
            dialog.findViewById(com.mivarex.appupdate.R.id.bsu_upgrade_confirm).performClick();
            Start.screen(dialog.getWindow().getDecorView(), "appupdate_downloading");
            Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
            waitFor(dialog::isFinishing);
            Start.log("appupdate_install", "installer: " + install.getAction() + " " + install.getType()
                    + " " + install.getData() + "\nsaved " + saved.length() + " bytes, md5 "
                    + DigestUtils.md5Hex(Files.readAllBytes(saved.toPath())) + " (server " + DigestUtils.md5Hex(apk)
                    + ")\nrequests: " + server.log());
            waitFor(() -> !server.events().isEmpty());
            Start.log("appupdate_events", "event reports received: " + server.events());

            // A manual check (as the settings screen's update row makes), same version on the server.
            server.publish(1, "1.0.0", "", apk, 3, 1);
            result[0] = null;
            BsuSpace.INSTANCE.allowShowDialogOrNot(app, true);
            BsuSpace.INSTANCE.checkUpgradeWithCallBack(true, false, listener());
            Start.log("appupdate_latest", waitFor(() -> result[0]) + "; toast: "
                    + waitFor(ShadowToast::getTextOfLatestToast));
        } finally {
            server.stop();
        }
    }

    private VersionCheckListener listener() {
        return new VersionCheckListener() {
            @Override
            public void onCheckComplete(boolean state, String msg) {
                result[0] = "onCheckComplete(" + state + ", " + msg + ")";
            }
        };
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static <T> T waitFor(Callable<T> what) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T value = what.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
