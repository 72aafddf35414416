package com.mivarex.prescreen.upgrade;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * The system installer's side of a session, for runs: it takes the staging progress that
 * Utils.installApkSilent reports, and on commit it waits for the run to give the outcome
 * ({@link #finish}), which it sends with EXTRA_STATUS as Android does (Robolectric's own session
 * reports a success without a status). Use with {@code @Config(shadows = InstallSessionShadow.class)}.
 */
@Implements(PackageInstaller.Session.class)
public class InstallSessionShadow extends ShadowPackageInstaller.ShadowSession {
    public static float lastProgress;
    private static IntentSender lastStatusReceiver;

    @Implementation
    protected void setStagingProgress(float progress) {
        lastProgress = progress;
    }

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        lastStatusReceiver = statusReceiver;
    }

    /** Whether a session was committed and waits for its outcome. */
    public static boolean committed() {
        return lastStatusReceiver != null;
    }

    /** Ends the committed session with a PackageInstaller.STATUS_* outcome. */
    public static void finish(int status) throws IntentSender.SendIntentException {
        IntentSender receiver = lastStatusReceiver;
        lastStatusReceiver = null;
        receiver.sendIntent(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status), null, null);
    }
}
