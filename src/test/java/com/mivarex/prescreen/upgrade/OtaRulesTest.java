/*
 * Robolectric tests of two OTA rules. Version names compare part by part as numbers, and a stored
 * latest version is returned only while it is newer than the installed app. The install result
 * receiver keeps the downloaded file on success and deletes it on failure, and it must do so with
 * no OTAManager instance.
 */
package com.mivarex.prescreen.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OtaRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void versionNamesCompareNumberByNumber() {
        // The parts compare as numbers, so 10 beats 9; a plain string comparison would rank
        // "4.10.0" below "4.9.0".
        assertTrue(OTAManager.compareVersionName("4.10.0", "4.9.0") > 0);
        assertTrue(OTAManager.compareVersionName("4.1", "4.1.1") < 0);
        // A missing part counts as zero, so "4.1" equals "4.1.0" but is still lower than "4.1.1".
        assertEquals(0, OTAManager.compareVersionName("4.1.0", "4.1"));

        SharedPreferences prefs = app.getSharedPreferences("upgrade_version", Context.MODE_PRIVATE);
        prefs.edit().putString("latest_version", "10.0.0").commit();
        assertEquals("10.0.0", OTAManager.getLatestVersionName(app));
        // 4.0.9 is older than the running app. getLatestVersionName therefore returns null and
        // also clears the stored value to the empty string.
        prefs.edit().putString("latest_version", "4.0.9").commit();
        assertNull(OTAManager.getLatestVersionName(app));
        assertEquals("", prefs.getString("latest_version", null));
    }

    @Test
    public void installResultKeepsTheFileOnSuccessAndRemovesItOnFailureEvenInANewProcess() throws Exception {
        Field instance = OTAManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Clearing the singleton makes the receiver handle the result without any manager state,
        // as it would in a process that never ran a check.
        instance.set(null, null);
        File apk = new File(app.getFilesDir(), "joy.apk");
        assertTrue(apk.createNewFile());
        Intent result = new Intent().putExtra("file_path", apk.getPath());

        new InstallResultReceiver().onReceive(app, result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        assertTrue(apk.exists());
        // The same intent is sent again; putExtra replaces the status with a failure code while
        // the file path stays the same.
        new InstallResultReceiver().onReceive(app, result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE));
        assertFalse(apk.exists());
    }
}
