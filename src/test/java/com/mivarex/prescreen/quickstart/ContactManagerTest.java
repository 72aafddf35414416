/*
 * Exercises ContactManager through QuickStartManager.start on a contacts shortcut whose intent
 * holds the contact id. The support Contacts provider serves the contact's name and numbers. Each
 * result is read either from the next activity started on the application or from the repository
 * once the disk thread is drained. One number gives a direct ACTION_CALL and two give a picker
 * dialog; a provider that throws leaves the row in place, while a contact with no numbers loses
 * it.
 */
package com.mivarex.prescreen.quickstart;

import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.drain;
import static com.mivarex.prescreen.quickstart.QuickStartTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.formiuihome.AssistantApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    @Before
    public void setUp() throws Exception {
        // Runs first so each test starts from a freshly seeded table and cleared singletons.
        QuickStartTestSupport.reset();
        // reset() ended AssistantApplication with onDestroy, so it is handed a set-up Activity
        // again before start() is called.
        AssistantApplication.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // ACTION_CALL needs CALL_PHONE; without the grant no call intent would be started.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /**
     * Builds and stores a shown contacts shortcut: packageName "contacts"+id is the key that row()
     * looks up, and intent carries the id that the provider is queried with, e.g. id 3 gives
     * "contacts3" and intent "3".
     */
    private static QuickStart contact(long id) {
        QuickStart quickStart = new QuickStart();
        quickStart.packageName = "contacts" + id;
        quickStart.type = "contacts";
        quickStart.intent = String.valueOf(id);
        quickStart.show = 1;
        QuickStartRepository.getDefault().insertOrUpdate(quickStart);
        return quickStart;
    }

    /**
     * Fails the test unless the next activity started on the application is a call carrying
     * FLAG_ACTIVITY_NEW_TASK, the flag Android requires for starts from a non-Activity context.
     */
    private static Intent nextCall() {
        Intent call = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Masking keeps only that bit, so other flags set on the intent do not break the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return call;
    }

    @Test
    public void aContactWithOneNumberIsCalled() {
        QuickStartTestSupport.Contacts.setUp(3, "Bo", "555-0101");
        QuickStartManager.getDefault().start(contact(3));
        // With exactly one number no dialog is shown; the call goes straight to the tel: URI of
        // that number.
        assertEquals("tel:555-0101", nextCall().getDataString());
    }

    @Test
    public void aContactWithSeveralNumbersOffersAChoice() {
        QuickStartTestSupport.Contacts.setUp(4, "Cy", "555-0102", "555-0103");
        QuickStartManager.getDefault().start(contact(4));
        // The picker dialog's view is a ListView with one entry per number.
        ListView numbers = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(2, numbers.getAdapter().getCount());
        // Position 1 is the second number, 555-0103, so the call must use that number and not the
        // first.
        numbers.performItemClick(null, 1, 1);
        assertEquals("tel:555-0103", nextCall().getDataString());
    }

    /** Plays a contacts provider that refuses the read, as when READ_CONTACTS is revoked. */
    public static class DeniedContacts extends QuickStartTestSupport.Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            throw new SecurityException("Permission Denial: reading contacts");
        }
    }

    @Test
    public void aFailedContactsReadKeepsTheShortcut() throws Exception {
        // Replaces the provider for the contacts authority, so every query throws
        // SecurityException.
        Robolectric.setupContentProvider(DeniedContacts.class, ContactsContract.AUTHORITY);
        QuickStartManager.getDefault().start(contact(7));
        // Lets any disk-thread removal finish before the row is checked, so the assertion cannot
        // pass merely because the removal has not happened yet.
        drain();
        assertNotNull(row("contacts7"));
    }

    @Test
    public void aContactWithoutNumbersLosesItsShortcut() throws Exception {
        // No numbers: a phones query on this id returns no rows and HAS_PHONE_NUMBER reads 0.
        QuickStartTestSupport.Contacts.setUp(6, "Di");
        QuickStartManager.getDefault().start(contact(6));
        drain();
        assertNull(row("contacts6"));
    }
}
