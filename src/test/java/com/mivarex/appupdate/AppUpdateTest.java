/*
 * Runs the app-update library against an UpdateServer that is started fresh for each test, and
 * passes its base URL to the library through a system property. setUp fills the shared APK bytes
 * and then calls prepareLibrary, which nulls the library's cached statics, sets ANDROID_ID and
 * makes a connected Wi-Fi network active, so every test starts from the current Application and
 * new preferences. Tests drive a check either directly through initAndCheck or through the
 * provider's check_update call. They then poll the main looper with waitFor until a callback
 * result, a started activity or a server record appears.
 */
package com.mivarex.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivarex.appupdate.feature.upgrade.VersionCheckListener;
import com.mivarex.appupdate.feature.upgrade.VersionUpgradeActivity;
import com.mivarex.appupdate.main.BsUpgrade;
import com.mivarex.appupdate.main.BsuApplication;
import com.mivarex.appupdate.main.BsuSpace;
import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.appupdate.utils.DefineUtils;
import com.mivarex.appupdate.utils.SharedPrefUtils;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/** Job 22: the app-update library against the update server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Shared 50,000-byte payload that the server publishes and that the downloaded file is
     * compared against; setUp refills it before each test.
     */
    static final byte[] APK = new byte[50_000];
    static File external;
    UpdateServer server;
    /**
     * A one-slot array lets the anonymous listener in initAndCheck hand its result out. It stays
     * null until the check completes, and that is the condition waitFor polls for.
     */
    final String[] result = new String[1];

    @Before
    public void setUp() throws Exception {
        server = UpdateServer.start();
        // Points the library at this test's server, and is set before any check runs so that every
        // request goes there.
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, server.baseUrl());
        // The pattern repeats and is mostly non-zero: byte i is i*31 truncated, so byte 5 is 155,
        // read as -101. A download resumed at the wrong offset would therefore fail the byte
        // comparison.
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31);
        prepareLibrary();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The library keeps its Application and preferences in statics: start each test afresh. */
    public static void prepareLibrary() throws Exception {
        // The temporary directory is created once per JVM and then reused as external storage for
        // every test.
        if (external == null) external = Files.createTempDirectory("appupdate-ext").toFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // Nulling these statics makes BsuApplication and SharedPrefUtils rebuild from the current
        // test's Application rather than one left by an earlier test.
        for (String name : new String[] {"bsuApplication", "mContext", "mApplication"}) setStatic(BsuApplication.class, name);
        for (String name : new String[] {"sharedPrefUtils", "sp"}) setStatic(SharedPrefUtils.class, name);
        Application app = RuntimeEnvironment.getApplication();
        // The library reads ANDROID_ID through Settings.System, which a device forwards to Secure.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Every test starts on a connected Wi-Fi network.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Clears a static field by name through reflection; getDeclaredField throws
     * NoSuchFieldException if the class has no such field.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager type.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The provider's "check_update" steps (PreScreenProvider.call). */
    void initAndCheck(boolean byHand, boolean doTask) {
        // Follows the provider's order: init with the app id and a 2000 ms delay, allow the
        // dialog, then check. The listener stores "state msg", for example "true 4.2.0".
        BsUpgrade.INSTANCE.init(RuntimeEnvironment.getApplication(), "YOUR_UPGRADE_APP_ID", "")
                .setDelay(2000L).showDialogOutside(true);
        BsuSpace.INSTANCE.allowShowDialogOrNot(RuntimeEnvironment.getApplication(), true);
        BsuSpace.INSTANCE.checkUpgradeWithCallBack(byHand, doTask, new VersionCheckListener() {
            @Override
            public void onCheckComplete(boolean state, String msg) {
                result[0] = state + " " + msg;
            }
        });
    }

    /**
     * Polls at most 500 times, idling the main looper before each call and sleeping 20 ms after
     * it, so it gives up after roughly 10 seconds with an AssertionError. Both null and
     * Boolean.FALSE count as not yet, which lets it wait on a boolean method such as isFinishing.
     */
    public static <T> T waitFor(Callable<T> what) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T value = what.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    VersionUpgradeActivity openDialog() throws Exception {
        // Publishes a version code higher than the one the same-version test publishes, so the
        // check opens the upgrade activity.
        server.publish(2040020000, "4.2.0", "Faster cards", APK, 3, 1);
        // MIUI home entering the minus screen with the protocol agreed.
        Bundle extras = new Bundle();
        extras.putBoolean("is_check_update", true);
        PreScreenProviderUtils.call(RuntimeEnvironment.getApplication(), "check_update", null, extras);
        // The library starts the dialog as an activity; the captured intent is then built into a
        // real activity so that its views can be read.
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(VersionUpgradeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VersionUpgradeActivity.class, intent).setup().get();
    }

    static String text(VersionUpgradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void initAndCheckFindTheNewerVersionOnTheServer() throws Exception {
        server.publish(2040020000, "4.2.0", "Faster cards", APK, 3, 1);
        initAndCheck(false, false);
        assertEquals("true 4.2.0", waitFor(() -> result[0]));
    }

    @Test
    public void newerVersionOpensTheDialogWithVersionAndNotes() throws Exception {
        VersionUpgradeActivity dialog = openDialog();
        assertEquals("Version 4.2.0", text(dialog, R.id.bsu_upgrade_version));
        assertEquals("Faster cards", text(dialog, R.id.bsu_upgrade_notes));
        assertEquals("Upgrade now", text(dialog, R.id.bsu_upgrade_confirm));
    }

    @Test
    public void confirmResumesTheDownloadChecksItAndHandsItToTheInstaller() throws Exception {
        VersionUpgradeActivity dialog = openDialog();
        File dir = new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH());
        // The partial file is the APK path plus "bd" and holds the first 20,000 bytes. The server
        // log must then show a range request from byte 20000, and the finished file must match all
        // 50,000 bytes.
        File apk = new File(dir, "com.mivarex.joy_4.2.0.apk");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk.getPath() + "bd")) {
            out.write(Arrays.copyOf(APK, 20_000));
        }
        dialog.findViewById(R.id.bsu_upgrade_confirm).performClick();
        Intent install = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(server.log().contains("GET /apk/4.2.0.apk bytes=20000-"));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The dialog finishes itself once the installer intent has been sent.
        assertTrue(waitFor(dialog::isFinishing));
    }

    @Test
    public void sameVersionManualCheckSaysLatest() throws Exception {
        server.publish(2040010000, "4.1.0", "", APK, 3, 1);
        initAndCheck(true, false);
        assertEquals("false No upgrade package", waitFor(() -> result[0]));
        // The client reports the same version code the server publishes, so the server answers
        // with no package and no activity is started.
        assertEquals(2040010000, server.checks().get(0).get("VersionCode").getAsInt());
        assertEquals("已是最新版本", waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void installedUpgradeIsReportedToTheServer() throws Exception {
        // The first init stores this build's version code; overwriting it with 0 and initialising
        // again leads the library to post an install event to the server.
        initAndCheck(false, false);
        // A different stored version means this build was just installed over it.
        SharedPrefUtils.Companion.getInstance(RuntimeEnvironment.getApplication()).put("version_code", 0);
        BsUpgrade.INSTANCE.init(RuntimeEnvironment.getApplication(), "YOUR_UPGRADE_APP_ID", "");
        // Waits until the server holds at least one event and takes the first; AndroidId must be
        // the value prepareLibrary stored.
        JsonObject event = waitFor(() -> server.events().isEmpty() ? null : server.events().get(0));
        assertEquals(2, event.get("EventType").getAsInt());
        assertEquals("a1b2c3d4", event.get("AndroidId").getAsString());
        assertEquals(1, event.get("Network").getAsInt());
    }
}
