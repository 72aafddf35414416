/*
 * Robolectric tests of the upgrade library's rules. Before each test, setup initialises BsUpgrade
 * and empties the APK save folder so that no file left by one test can satisfy another. The tests
 * cover how often the dialog may show, showing it outside the app per the setting, clearing the
 * stored settings, and BreakPointDownload's failure, retry, resume and reuse cases. They also
 * cover deletion of a package that fails its check, and the install-complete event. Work that
 * finishes on other threads is awaited through AppUpdateTest.waitFor, which polls a supplier until
 * it returns something non-null.
 */
package com.mivarex.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mivarex.appupdate.data.model.ResponseApkUpgradeModel;
import com.mivarex.appupdate.data.model.ResponseApkUpgradePackageModel;
import com.mivarex.appupdate.data.model.ResponseApkUpgradeStrategyModel;
import com.mivarex.appupdate.enums.UpgradeErrorTypes;
import com.mivarex.appupdate.feature.strategy.UpgradeDialogStrategy;
import com.mivarex.appupdate.feature.strategy.VersionUpgradeStrategy;
import com.mivarex.appupdate.main.BsUpgrade;
import com.mivarex.appupdate.server.UpdateServer;
import com.mivarex.appupdate.utils.ApkCheckUtils;
import com.mivarex.appupdate.utils.DefineUtils;
import com.mivarex.appupdate.utils.SharedPrefUtils;
import com.mivarex.appupdate.utils.downloadandinstall.BreakPointDownload;
import com.mivarex.appupdate.utils.downloadandinstall.DownloadStateListener;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The rules the update job rests on: show limits, settings, download failures and checks. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateRulesTest {
    Application app;
    /**
     * A one-slot array so the anonymous listener can write to it; each callback overwrites it with
     * its last outcome, and waitFor polls it.
     */
    final String[] outcome = new String[1];

    @Before
    public void setUp() throws Exception {
        AppUpdateTest.prepareLibrary();
        app = RuntimeEnvironment.getApplication();
        BsUpgrade.INSTANCE.init(app, "YOUR_UPGRADE_APP_ID", "");
        File dir = new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH());
        // The folder may not exist yet on the first run, so a missing folder gives an empty array;
        // only files are deleted, not subfolders.
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
    }

    /**
     * The limits are nullable Integers so a test can pass null for a missing count; the package
     * URL points at port 1, where nothing listens, so no test downloads it by accident.
     */
    static ResponseApkUpgradeModel model(Integer popTimes, Integer popInterval) {
        return new ResponseApkUpgradeModel(new ResponseApkUpgradeStrategyModel(popTimes, popInterval),
                new ResponseApkUpgradePackageModel("2.0.0", "notes", "http://127.0.0.1:1/a.apk", 10L, "00"));
    }

    @Test
    public void dialogShowsWithinTheServersLimits() {
        UpgradeDialogStrategy strategy = new UpgradeDialogStrategy();
        // With a limit of 3 shows and an interval of 1, the first call is allowed.
        assertTrue(strategy.showDialogOrNot(model(3, 1)));
        // Shown once today: the next show waits a day.
        assertFalse(strategy.showDialogOrNot(model(3, 1)));
        // No limit given: always shown, and no crash on the missing count.
        assertTrue(strategy.showDialogOrNot(model(null, null)));
        // A second show with no limits is still allowed, so no stored count blocks it.
        assertTrue(strategy.showDialogOrNot(model(null, null)));
    }

    @Test
    public void dialogOutsideTheAppFollowsTheSetting() {
        // Under Robolectric no task is on top, so the app counts as in the background.
        BsUpgrade.INSTANCE.init(app, "YOUR_UPGRADE_APP_ID", "").showDialogOutside(false);
        // The setting is given at init and read when the strategy starts; with it off, no dialog
        // activity is started while the app is in the background.
        new VersionUpgradeStrategy().initStrategy(model(0, 0), true).startUpgradeStrategy();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Re-initialising with the setting on makes the same model start an activity.
        BsUpgrade.INSTANCE.init(app, "YOUR_UPGRADE_APP_ID", "").showDialogOutside(true);
        new VersionUpgradeStrategy().initStrategy(model(0, 0), true).startUpgradeStrategy();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cleanSpForgetsTheStoredValues() {
        SharedPrefUtils sp = SharedPrefUtils.Companion.getInstance(app);
        sp.put("app_id", "old");
        sp.cleanSp();
        // A fresh instance is fetched after cleanSp; the old app_id must be gone both through the
        // helper and straight from the bs_upgrade preferences file. This shows that the stored
        // file is cleared and that writing a new key does not bring the old values back.
        sp = SharedPrefUtils.Companion.getInstance(app);
        sp.put("release_channel", "new");
        assertEquals("", sp.getString("app_id"));
        assertEquals("", app.getSharedPreferences("bs_upgrade", 0).getString("app_id", ""));
    }

    DownloadStateListener listener() {
        return new DownloadStateListener() {
            public void onProgress(int progress) {}
            public void onSuccess() { outcome[0] = "success"; }
            public void onFailed(int type) { outcome[0] = "failed " + type; }
            public void onPaused() { outcome[0] = "paused"; }
            public void onCanceled() { outcome[0] = "canceled"; }
        };
    }

    @Test
    public void downloadFailsWhenItsFolderCannotBeMade() throws Exception {
        // The save folder's parent is removed and a plain file is put in its place, so the library
        // cannot create the folder.
        File parent = new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH()).getParentFile();
        for (File f : parent.listFiles()) f.delete();
        parent.delete();
        try {
            assertTrue(parent.createNewFile());
            new BreakPointDownload().startDownload("http://127.0.0.1:1/a.apk", "a.apk", listener(),
                    false, "", 0, false, false, "");
            assertEquals("failed " + UpgradeErrorTypes.CREATE_FOLDER_FAILED.getType(),
                    AppUpdateTest.waitFor(() -> outcome[0]));
        } finally {
            // Whatever the outcome, a real directory is restored so later tests can save packages.
            parent.delete();
            parent.mkdirs();
        }
    }

    @Test
    public void downloadRetriedAfterAnErrorReportsItsResult() throws Exception {
        // The responses are served one per request in the order queued: 100 bytes, a dropped
        // connection, then two more 100-byte bodies. Whatever requests the download makes, it must
        // end in success with a file of exactly 100 bytes, so bytes from a broken attempt must not
        // be kept in the result.
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100])));
        web.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        web.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100])));
        web.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100])));
        web.start();
        try {
            new BreakPointDownload().startDownload(web.url("/a.apk").toString(), "a.apk", listener(),
                    false, "", 0, false, false, "");
            assertEquals("success", AppUpdateTest.waitFor(() -> outcome[0]));
            assertEquals(100, new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH(), "a.apk").length());
        } finally {
            web.shutdown();
        }
    }

    @Test
    public void resumeAnsweredWithTheWholeFileFailsAndStartsOver() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100])));
        // The server ignores the Range header and sends the whole file again with 200.
        web.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100])));
        web.start();
        File dir = new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH());
        dir.mkdirs();
        // A 40-byte partial file with the .apkbd suffix beside a.apk gives the downloader
        // something to resume.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.apkbd"))) {
            out.write(new byte[40]);
        }
        try {
            new BreakPointDownload().startDownload(web.url("/a.apk").toString(), "a.apk", listener(),
                    false, "", 0, false, false, "");
            assertEquals("failed " + UpgradeErrorTypes.DOWNLOAD_RESOURCE_IS_NULL.getType(),
                    AppUpdateTest.waitFor(() -> outcome[0]));
            // Neither the finished name nor the partial file may be left, so the next attempt
            // downloads from the first byte.
            assertFalse(new File(dir, "a.apk").exists());
            assertFalse(new File(dir, "a.apkbd").exists());
        } finally {
            web.shutdown();
        }
    }

    @Test
    public void finishedPackageFromAnEarlierRunIsInstalledWithoutDownloading() throws Exception {
        File apk = new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH(), "a.apk");
        apk.getParentFile().mkdirs();
        // This writes 100 zero bytes, and the call then passes true, their MD5 and a length of
        // 100. The call must succeed from the saved file alone, and it must start an ACTION_VIEW
        // activity for the install.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[100]);
        }
        // Nothing listens on port 1, so only the saved file can make this succeed.
        new BreakPointDownload().startDownload("http://127.0.0.1:1/a.apk", "a.apk", listener(),
                true, DigestUtils.md5Hex(new byte[100]), 100, false, false, "");
        assertEquals("success", AppUpdateTest.waitFor(() -> outcome[0]));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(100, apk.length());
    }

    @Test
    public void packageFailingItsCheckIsDeletedAndReported() throws Exception {
        UpdateServer server = UpdateServer.start();
        // The library's event reports go to the local UpdateServer given by this property.
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, server.baseUrl());
        try {
            File apk = new File(DefineUtils.INSTANCE.getAPK_SAVE_PATH(), "b.apk");
            apk.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(new byte[10]);
            }
            // The check fails for this 10-byte file, and it must delete the file and report an
            // event whose EventType is 4.
            assertFalse(ApkCheckUtils.INSTANCE.checkNewApk(apk.getPath(), "0123456789abcdef0123456789abcdef", 10));
            assertFalse(apk.exists());
            assertEquals(4, AppUpdateTest.waitFor(() -> server.events().isEmpty() ? null
                    : server.events().get(0)).get("EventType").getAsInt());
        } finally {
            server.stop();
        }
    }

    @Test
    public void installCompleteEventGoesFromTheStoredToTheInstalledVersion() throws Exception {
        UpdateServer server = UpdateServer.start();
        System.setProperty(UpdateServer.BASE_URL_PROPERTY, server.baseUrl());
        try {
            // The build stored by the last start is older than the installed one.
            SharedPrefUtils.Companion.getInstance(app).put("version_code", 2040000000);
            BsUpgrade.INSTANCE.init(app, "YOUR_UPGRADE_APP_ID", "");
            JsonObject event = AppUpdateTest.waitFor(() -> server.events().isEmpty() ? null : server.events().get(0));
            assertEquals(2040000000, event.get("VersionCode").getAsInt());
            assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
                    event.get("NewVersionCode").getAsInt());
        } finally {
            server.stop();
        }
    }
}
