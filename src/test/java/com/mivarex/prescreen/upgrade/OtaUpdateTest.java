/*
 * Runs the whole OTA flow against a local OtaServer that serves a 640 KiB random APK: the version
 * check, BSCheckUpdateActivity, the DownloadService download with pause and resume, the signer
 * check, and the install session recorded by InstallSessionShadow along with its result. Before
 * each test the OTAManager singleton is reset, a connected Wi-Fi network is faked and a fresh APK
 * is written. Robolectric does not start services by itself, so runServices delivers each queued
 * start intent to a DownloadService controller. The work finishes asynchronously, so every step
 * waits in waitFor, which runs the main looper while it polls.
 */
package com.mivarex.prescreen.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.services.DownloadService;
import com.mivarex.prescreen.settings.BSCheckUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import example.appcfg.OtaServer;

/** Job 6: OTA check, the update screen, download with pause and resume, install and its result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallSessionShadow.class)
public class OtaUpdateTest {
    private Application app;
    private OtaServer server;
    private File apk;
    /**
     * Controller of the current DownloadService; runServices replaces it once that instance has
     * stopped itself.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resetting the singleton keeps listeners and cached results from carrying over from an
        // earlier test.
        Field instance = OTAManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Code that asks the ConnectivityManager for the active network sees a connected Wi-Fi
        // link.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        apk = new File(Files.createTempDirectory("ota").toFile(), "joy-4.10.0.apk");
        // The fixed seed 7 makes the content the same on every run, and 640 KiB is large enough
        // for a slowed download to be paused partway through.
        byte[] bytes = new byte[640 * 1024];
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        // server stays null when a test fails before serve runs.
        if (server != null) server.stop();
    }

    private void serve(String version) throws Exception {
        // The server offers the given version, with "Faster cards" as its description and the temp
        // APK as its file.
        server = new OtaServer("APP_ID_PLACEHOLDER", version, "Faster cards", apk);
        server.start();
    }

    private BSCheckUpdateActivity checkAndOpen() throws Exception {
        // The true argument marks a manual check. The helper waits until a newer version has been
        // stored, because the activity reads the stored version when it is created.
        OTAManager.getInstance().checkAppVersion(app, true);
        waitFor(() -> OTAManager.getLatestVersionName(app));
        return Robolectric.buildActivity(BSCheckUpdateActivity.class).setup().get();
    }

    @Test
    public void manualCheckShowsTheVersionTheServerOffers() throws Exception {
        serve("4.10.0");
        BSCheckUpdateActivity activity = checkAndOpen();
        assertEquals("New version: 4.10.0", text(activity, R.id.new_version));
        // The installed app is 4.1.0, which is why the earlier 4.10.0 offer counts as newer.
        assertEquals("Current version: 4.1.0", text(activity, R.id.current_version));
        assertEquals("Faster cards", text(activity, R.id.upgrade_desc));
    }

    @Test
    public void manualCheckWithNothingNewerReportsNoVersion() throws Exception {
        // The offer equals the installed version, so it is not newer and the listener is expected
        // to get onVersionNotFound.
        serve("4.1.0");
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read.
        final boolean[] notFound = new boolean[1];
        OTAManager.getInstance().setCheckVersionListener(new OTAManager.CheckVersionListener() {
            public void onFoundNewVersion(Version version) {
            }

            public void onVersionNotFound() {
                notFound[0] = true;
            }
        });
        OTAManager.getInstance().checkAppVersion(app, true);
        waitFor(() -> notFound[0]);
        assertNull(OTAManager.getLatestVersionName(app));
    }

    @Test
    public void downloadPausesResumesAndEndsInAnInstallSessionWhoseFailureRemovesTheFile() throws Exception {
        serve("4.10.0");
        // A 20 ms delay per chunk slows the transfer enough for the pause click to land before the
        // file is complete.
        server.setChunkDelay(20);
        BSCheckUpdateActivity activity = checkAndOpen();
        // The download target depends only on the file URL of the stored version, so the test can
        // find the file before it exists.
        String path = DownloadService.getDestFilePath(app, OTAManager.getLatestVersion(app).fileUrl);
        // Matching certificate strings let the install go ahead once the download ends.
        sameSigner(path, "3082a1", "3082a1");
        activity.findViewById(R.id.upgrade_now).performClick();
        runServices();
        // A non-empty percent text shows that bytes have started arriving.
        waitFor(() -> text(activity, R.id.download_percent).length() > 0);
        activity.findViewById(R.id.downloading_pause).performClick();
        runServices();
        waitFor(() -> app.getString(R.string.downloading_resume).equals(text(activity, R.id.downloading_pause)));
        // Pausing makes the service leave the foreground and stop itself, and it leaves a partial
        // file shorter than the APK.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(new File(path).length() < apk.length());

        // Resume runs at full speed; clicking the same button again now resumes.
        server.setChunkDelay(0);
        activity.findViewById(R.id.downloading_pause).performClick();
        runServices();
        waitFor(InstallSessionShadow::committed);
        // The finished file must match the served APK byte for byte, including the part written
        // before the pause.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals(app.getString(R.string.installing), text(activity, R.id.upgrade_now));
        // The last progress value reported to the install session is 1, meaning complete.
        assertEquals(1f, InstallSessionShadow.lastProgress, 0f);

        // A failed install deletes the APK and sets the button to download again. The main looper
        // is idled so the result is handled first.
        InstallSessionShadow.finish(PackageInstaller.STATUS_FAILURE);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(path).exists());
        assertEquals(app.getString(R.string.download_again), text(activity, R.id.upgrade_now));
    }

    @Test
    public void downloadResumedFromTheNotificationEndsInTheInstallSession() throws Exception {
        serve("4.10.0");
        server.setChunkDelay(20);
        BSCheckUpdateActivity activity = checkAndOpen();
        sameSigner(DownloadService.getDestFilePath(app, OTAManager.getLatestVersion(app).fileUrl), "3082a1", "3082a1");
        activity.findViewById(R.id.upgrade_now).performClick();
        runServices();
        waitFor(() -> text(activity, R.id.download_percent).length() > 0);
        activity.findViewById(R.id.downloading_pause).performClick();
        runServices();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        server.setChunkDelay(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first action of notification id 1 resumes the download, this time without any click
        // on the activity.
        shadowOf(nm).getNotification(1).actions[0].actionIntent.send();
        runServices();
        waitFor(InstallSessionShadow::committed);
        assertEquals(app.getString(R.string.installing), text(activity, R.id.upgrade_now));
        // Ending the session with success leaves the shadow in a finished state.
        InstallSessionShadow.finish(PackageInstaller.STATUS_SUCCESS);
    }

    @Test
    public void apkOfAnotherSignerIsRemovedInsteadOfInstalled() throws Exception {
        serve("4.10.0");
        BSCheckUpdateActivity activity = checkAndOpen();
        String path = DownloadService.getDestFilePath(app, OTAManager.getLatestVersion(app).fileUrl);
        // The certificate strings differ, so the download must end with the file deleted and no
        // install session committed.
        sameSigner(path, "3082a1", "3082b2");
        activity.findViewById(R.id.upgrade_now).performClick();
        runServices();
        waitFor(() -> app.getString(R.string.download_again).equals(text(activity, R.id.upgrade_now)));
        assertFalse(new File(path).exists());
        assertFalse(InstallSessionShadow.committed());
    }

    @Test
    public void missingFileEndsTheDownloadWithAnErrorAndStopsTheService() throws Exception {
        serve("4.10.0");
        BSCheckUpdateActivity activity = checkAndOpen();
        // Deleting the served file means the server has nothing to send, so the download ends in
        // an error.
        assertTrue(apk.delete());
        activity.findViewById(R.id.upgrade_now).performClick();
        runServices();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_now).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloading_layout).getVisibility());
    }

    /** The device's package manager: the installed app's and the downloaded archive's signers. */
    private void sameSigner(String archivePath, String installedCert, String archiveCert) {
        PackageManager pm = app.getPackageManager();
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[] {new Signature(installedCert)};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        // The archive info reuses the installed app's ApplicationInfo and changes only its
        // signatures.
        archive.applicationInfo = installed.applicationInfo;
        archive.signatures = new Signature[] {new Signature(archiveCert)};
        // getPackageArchiveInfo for this path now returns the prepared archive info.
        shadowOf(pm).setPackageArchiveInfo(archivePath, archive);
    }

    /** Delivers the app's service starts as Android would. */
    private void runServices() {
        Intent intent;
        // Drains every service start the app has queued, including ones issued while earlier
        // starts were being handled.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A fresh service instance is created when none exists or the last one stopped itself,
            // as Android would do for a later start.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Throws a ClassCastException if the view with the given id is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 500 times, sleeping 20 ms between tries, roughly 10 s in all. It returns the
     * first result that is neither null nor Boolean.FALSE and fails with an AssertionError on
     * timeout. Each round idles the main looper first so callbacks posted from worker threads get
     * to run.
     */
    static <T> T waitFor(Callable<T> what) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T value = what.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
