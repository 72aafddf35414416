package com.mivarex.prescreen.quickstart;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.ContactsContract;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.util.Singleton;
import com.mivarex.prescreen.util.TransmissionProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mivarex.assistant.provider.ITransmissionService;

/** Shared set-up for the quick-start tests: a fresh seeded table, installed apps, contacts, the transmission service. */
public class QuickStartTestSupport {

    /** The process-wide singletons outlive Robolectric's per-test Application: drop them and seed again through App. */
    public static void reset() throws Exception {
        // Finishes disk work left by the previous test, so nothing lands after the state is
        // cleared.
        drain();
        // Each manager's static context and cached instance is dropped, so the next getDefault()
        // builds a new one against the current Application.
        QuickStartRepository.sContext = null;
        clearSingleton(QuickStartRepository.class, "gDefault");
        setStatic(QuickStartManager.class, "sContext", null);
        clearSingleton(QuickStartManager.class, "gDefault");
        setStatic(QuickStartExpandManager.class, "mContext", null);
        QuickStartExpandManager.clear();
        setStatic(ContactManager.class, "sInstance", null);
        setStatic(TransmissionProvider.class, "sInstance", null);
        AssistantApplication.onDestroy();
        setStatic(AssistHolderController.class, "sInstance", null);
        setStatic(AssistHolderController.class, "sInitBroadcast", false);
        // CONTACTS is static and would otherwise carry entries from one test into the next.
        Contacts.CONTACTS.clear();
        // Re-creating the app seeds the quick-start table again; the drain that follows waits for
        // that seeding.
        App.getInstance().onCreate();
        drain();
    }

    /** Waits for the disk thread and runs what it posted to the main thread. */
    public static void drain() throws Exception {
        ((ExecutorService) TaskManager.getDefault().diskIO()).submit(new Runnable() {
            // get() returns only after the disk executor has run this empty task, that is once it
            // has moved past the tasks queued before it; after 5 s get() throws TimeoutException
            // instead of hanging.
            @Override
            public void run() {
            }
        }).get(5, TimeUnit.SECONDS);
        // Runs what the finished disk tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a minimal enabled package at versionCode 1; callers may overwrite the version
     * afterwards.
     */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    /**
     * Linear search over every stored row, hidden ones included; returns the first packageName
     * match, or null when there is none.
     */
    public static QuickStart row(String packageName) {
        for (QuickStart quickStart : QuickStartRepository.getDefault().getAllQuickStarts()) {
            if (quickStart.packageName.equals(packageName)) {
                return quickStart;
            }
        }
        return null;
    }

    /**
     * Reduces rows to package names in list order, for comparisons against expected orderings.
     */
    public static List<String> names(List<QuickStart> list) {
        List<String> names = new ArrayList<>();
        for (QuickStart quickStart : list) {
            names.add(quickStart.packageName);
        }
        return names;
    }

    /** Plays the app's TransmissionService: records each call the client sends. */
    public static class Transmission extends ITransmissionService.Stub {
        /**
         * A blocking queue, so next() can poll with a timeout while calls are added from the
         * binder side.
         */
        public final LinkedBlockingQueue<String[]> calls = new LinkedBlockingQueue<>();

        public static Transmission bind() {
            Transmission service = new Transmission();
            // bindService with this action and package resolves to the given component and this
            // stub.
            Intent intent = new Intent("com.mivarex.prescreen.TRANSMISSION_PROVIDER").setPackage("com.mivarex.joy");
            shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName("com.mivarex.joy", "com.mivarex.prescreen.formiuihome.services.TransmissionService"), service);
            return service;
        }

        @Override
        public void invokeService(String method, Bundle bundle, UserHandle userHandle, String intent) {
            // Only the method name and the intent string are recorded; the bundle and the user are
            // dropped.
            calls.add(new String[]{method, intent});
        }

        /** The next call's {method, intent}, once the client has connected and sent it. */
        public String[] next() throws InterruptedException {
            // Up to 50 rounds, each idling the main looper and then waiting 20 ms, about 1 s in
            // total, before giving up with null.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                String[] call = calls.poll(20, TimeUnit.MILLISECONDS);
                if (call != null) {
                    return call;
                }
            }
            return null;
        }
    }

    /** Plays the contacts app's provider: contacts by id, each with a name and its numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * Maps a contact id to {name, number...}; the insertion order of entries is kept.
         */
        public static final Map<Long, String[]> CONTACTS = new LinkedHashMap<>();

        /**
         * Entry example: setUp(4, "Cy", "555-0102", "555-0103") stores
         * {"Cy","555-0102","555-0103"}; each call registers this provider again for the contacts
         * authority.
         */
        public static void setUp(long id, String name, String... numbers) {
            String[] entry = new String[numbers.length + 1];
            entry[0] = name;
            System.arraycopy(numbers, 0, entry, 1, numbers.length);
            CONTACTS.put(id, entry);
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Phone queries pass the contact id in the first selection argument; other queries
            // carry it as the last path segment of the URI.
            boolean phones = uri.getPath().startsWith("/data/phones");
            long only = phones ? Long.parseLong(args[0]) : Long.parseLong(uri.getLastPathSegment());
            String[] contact = CONTACTS.get(only);
            // A phones query yields one row per number (Cy gives two rows, a contact with no
            // numbers gives none), any other query yields a single row, and an unknown id yields
            // an empty cursor.
            for (int i = 1; contact != null && i < (phones ? contact.length : 2); i++) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // Columns are filled by name: _ID is the id, LOOKUP_KEY is "key"+id,
                    // HAS_PHONE_NUMBER is 1 when any number exists, and any column not listed is
                    // null.
                    values[c] = column.equals(ContactsContract.Contacts._ID) ? only
                            : column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? contact[0]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[i]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER) ? (contact.length > 1 ? 1 : 0)
                            : column.equals(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY) ? "key" + only : null;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The field must hold a Singleton; clear() drops its cached instance.
     */
    private static void clearSingleton(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        ((Singleton<?>) f.get(null)).clear();
    }

    /**
     * Overwrites a private static field by reflection; the field name must match exactly or
     * getDeclaredField throws.
     */
    private static void setStatic(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
