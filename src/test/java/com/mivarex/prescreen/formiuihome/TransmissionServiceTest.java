/*
 * Drives TransmissionService through its binder the way a launcher would. setUp binds it with the
 * provider action and wraps the returned binder as ITransmissionService. Each test passes a
 * shortcut intent, serialized with toUri, to invokeService. started() then polls the application's
 * queue of started activities, because the launch happens on a pool thread. A PendingIntent shadow
 * stands in for the cross-user call: it starts the activity as the caller and records which
 * UserHandle was asked for, so the other-user test can check both the component and the target
 * user.
 */
package com.mivarex.prescreen.formiuihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;

import com.mivarex.prescreen.formiuihome.services.TransmissionService;
import com.mivarex.prescreen.quickstart.QuickStartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

import mivarex.assistant.provider.ITransmissionService;

/** The launcher hands TransmissionService a shortcut's intent; the service starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransmissionServiceTest.ShadowPendingIntentAsUser.class)
public class TransmissionServiceTest {
    /** Robolectric has no cross-user PendingIntent: this one starts as the caller and notes the user. */
    @Implements(PendingIntent.class)
    public static class ShadowPendingIntentAsUser extends ShadowPendingIntent {
        /**
         * Static so the test thread can read what the service's thread passed in;
         * startsTheShortcutForAnotherUser compares it with the user it sent.
         */
        static UserHandle user;

        @Implementation
        protected static PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent,
                                                         int flags, Bundle options, UserHandle user) {
            // The user is recorded before delegating, because the delegated PendingIntent is
            // created for the calling user and no longer carries the requested one.
            ShadowPendingIntentAsUser.user = user;
            return PendingIntent.getActivity(context, requestCode, intent, flags, options);
        }
    }

    private Application app;
    private ITransmissionService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // onBind receives this intent. Stub.asInterface then returns the local service object,
        // since the binder lives in the same process.
        Intent bind = new Intent("com.mivarex.prescreen.TRANSMISSION_PROVIDER").setPackage(app.getPackageName());
        service = ITransmissionService.Stub.asInterface(
                Robolectric.setupService(TransmissionService.class).onBind(bind));
    }

    /** The service works on a pool thread: wait for the activity it starts. */
    private Intent started() throws InterruptedException {
        // 200 tries of 10 ms give the pool thread about two seconds. Each call to
        // getNextStartedActivity consumes the intent it returns. A null after the wait is what
        // ownPrivateScreensAreNotStarted relies on to show that nothing was launched.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void startsTheShortcutForTheCurrentUser() throws Exception {
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.app", "com.example.app.Main"));
        // The shortcut travels as a URI string from toUri(0), so the service has to parse it back
        // into an intent before starting it.
        service.invokeService("10", new Bundle(), Process.myUserHandle(), shortcut.toUri(0));
        Intent started = started();
        assertEquals("com.example.app.Main", started.getComponent().getClassName());
        // With a default of true, this passes only if the service explicitly puts the extra as
        // false for the caller's own user; a missing extra fails the test.
        assertFalse(started.getBooleanExtra("android.intent.extra.auth_to_call_xspace", true));
    }

    @Test
    public void startsTheShortcutForAnotherUser() throws Exception {
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.app", "com.example.app.Main"));
        // UID 99900000 divided by the per-user range of 100000 gives user 999, which differs from
        // the test process's own user.
        UserHandle other = UserHandle.getUserHandleForUid(999 * 100000);
        service.invokeService("10", new Bundle(), other, shortcut.toUri(0));
        Intent started = started();
        assertEquals("com.example.app.Main", started.getComponent().getClassName());
        // With a default of false, this passes only if the extra is present and true for a
        // different user.
        assertTrue(started.getBooleanExtra("android.intent.extra.auth_to_call_xspace", false));
        assertEquals(other, ShadowPendingIntentAsUser.user);
    }

    @Test
    public void notesShortcutOpensANewNote() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("package_name", "com.miui.notes");
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.miui.notes", "com.miui.notes.Main"));
        service.invokeService("20", extra, Process.myUserHandle(), shortcut.toUri(0));
        // The notes shortcut arrives as ACTION_MAIN. With package_name naming the notes package in
        // the extras, the service is expected to start an INSERT_OR_EDIT intent instead.
        assertEquals("android.intent.action.INSERT_OR_EDIT", started().getAction());
    }

    @Test
    public void ownPrivateScreensAreNotStarted() throws Exception {
        Intent own = new Intent().setComponent(new ComponentName(app, QuickStartActivity.class));
        // URI_INTENT_SCHEME is used here instead of 0, so the intent: form of the URI is parsed as
        // well. The target is this app's own QuickStartActivity, and a null from started() after
        // its wait shows nothing was launched.
        service.invokeService("10", new Bundle(), Process.myUserHandle(), own.toUri(Intent.URI_INTENT_SCHEME));
        assertNull(started());
    }
}
