/*
 * Looks up contact data for quick-start shortcuts and places phone calls from them. One lazily
 * created instance keeps a context and its ContentResolver. getContactInfo and getContactNumber
 * each run a Phone query on the disk-IO executor, and the calling thread waits for the result
 * through FutureTask.get. showCallDialog uses the number list to pick what to do: delete the
 * shortcut record when there are no numbers, call the only number directly, or offer a choice
 * dialog when there are several. A call starts only when CALL_PHONE is granted; otherwise it is
 * just logged.
 */
package com.mivarex.prescreen.quickstart;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.formiuihome.AssistantApplication;
import com.mivarex.prescreen.util.BitmapUtils;
import com.mivarex.prescreen.util.LogUtils;
import com.mivarex.prescreen.view.WindowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class ContactManager {
    private static final String TAG = "ContactManager";

    private Context mContext;
    private ContentResolver mCr;

    /**
     * Volatile so that a thread reading it outside the lock in getDefault sees a fully constructed
     * instance.
     */
    private static volatile ContactManager sInstance;

    private ContactManager(Context context) {
        mContext = AssistantApplication.getInstance(context).getAppContext();
        mCr = mContext.getContentResolver();
    }

    /**
     * Only the first caller's context is used to build the instance; contexts passed on later
     * calls are ignored.
     */
    public static ContactManager getDefault(Context context) {
        if (sInstance == null) {
            synchronized (ContactManager.class) {
                // Checked again under the lock so two threads that both saw null create only one
                // instance.
                if (sInstance == null) {
                    sInstance = new ContactManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * quickStart.intent holds the contact id as a decimal string. The result has default fields
     * (number null, drawable null) when no Phone row matches, is partly filled if reading a row
     * fails, and is null if the wait is interrupted or the task fails.
     */
    public ContactInfo getContactInfo(QuickStart quickStart) {
        try {
            // diskIO() is cast to ExecutorService so that submit can be used.
            ExecutorService executor = (ExecutorService) TaskManager.getDefault().diskIO();
            Callable<ContactInfo> callable = new Callable<ContactInfo>() {
                @Override
                public ContactInfo call() throws Exception {
                    ContactInfo contacts = new ContactInfo();
                    Cursor cp = null;
                    List<String> numberList = new ArrayList<>();
                    try {
                        // Phone rows are selected by CONTACT_ID, one row for each phone number of
                        // the contact. Only the first row is read below, so number holds at most
                        // one entry.
                        cp = mCr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{quickStart.intent},
                                null);
                        // getCount is checked before moveToFirst so an empty result leaves
                        // contacts untouched.
                        if (cp != null && cp.getCount() > 0 && cp.moveToFirst()) {
                            // For intent "42" this stores 42. A non-numeric intent throws here,
                            // and the catch below returns contacts with every field unset.
                            contacts.contactId = Integer.parseInt(quickStart.intent);
                            contacts.displayName = cp.getString(
                                    cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            contacts.hasPhone = cp.getInt(
                                    cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                            // The number column is read only when the row reports a phone number,
                            // so the list can end up empty.
                            if (contacts.hasPhone > 0) {
                                String number = cp.getString(
                                        cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                numberList.add(number);
                            }
                            String imageUri = cp.getString(
                                    cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                            // With no thumbnail, drawable stays null.
                            if (imageUri != null) {
                                Uri uri = Uri.parse(imageUri);
                                Bitmap bitmap = BitmapUtils.getBitmapFromUri(mContext, uri);
                                contacts.drawable = BitmapUtils.bitmap2Drawable(mContext, bitmap);
                            }
                            // Set only inside this branch, so number stays null when no row
                            // matched.
                            contacts.number = numberList;
                        }
                    } catch (Exception e) {
                        // Errors are printed and swallowed, so the task still completes with
                        // whatever was filled in.
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed on success, on an empty result and on error.
                        if (cp != null) {
                            cp.close();
                        }
                    }
                    return contacts;
                }
            };
            FutureTask<ContactInfo> task = new FutureTask<ContactInfo>(callable);
            executor.submit(task);
            // Blocks the caller until the query finishes on the executor.
            return task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every number of the contact in cursor order. An empty list means the contact has no
     * Phone rows; null means the query failed or the wait was interrupted. showCallDialog treats
     * these two cases differently.
     */
    public List<String> getContactNumber(int contactId) {
        try {
            ExecutorService executor = (ExecutorService) TaskManager.getDefault().diskIO();
            Callable<List<String>> callable = new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    List<String> numberList = new ArrayList<>();
                    Cursor cp = null;
                    try {
                        cp = mCr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{String.valueOf(contactId)},
                                null);
                        if (cp != null && cp.getCount() > 0 && cp.moveToFirst()) {
                            // do-while because moveToFirst has already placed the cursor on the
                            // first row.
                            do {
                                String number = cp.getString(
                                        cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                numberList.add(number);
                            } while (cp.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrown so that a failed query reaches task.get as an
                        // ExecutionException and yields null, not an empty list that would make
                        // showCallDialog delete the shortcut.
                        throw e;
                    } finally {
                        if (cp != null) {
                            cp.close();
                        }
                    }
                    return numberList;
                }
            };
            FutureTask<List<String>> task = new FutureTask<List<String>>(callable);
            executor.submit(task);
            return task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * id is the contact id as a decimal string; a non-numeric id throws NumberFormatException
     * here, and nothing catches it.
     */
    public void showCallDialog(String id) {
        List<String> list = getContactNumber(Integer.parseInt(id));
        // null means the lookup failed, so nothing is called and nothing is deleted.
        if (list == null) {
            return;
        }
        // A contact with no numbers loses its shortcut. For id "42" the record whose packageName
        // is "contacts42" is deleted on the disk-IO thread, and this method returns without
        // waiting for it.
        if (list.size() == 0) {
            TaskManager.getDefault().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    QuickStart quickStart = new QuickStart();
                    quickStart.packageName = "contacts" + id;
                    QuickStartRepository.getDefault().delete(quickStart);
                }
            });
            return;
        }

        if (list.size() < 2) {
            call(mContext, list.get(0));
        } else {
            // The array keeps the list order, so the dialog's which index maps straight back to a
            // number.
            final String[] items = list.toArray(new String[list.size()]);
            // Index -1 leaves no item preselected. The dialog is attached to the activity held by
            // AssistantApplication, if any.
            new WindowDialog(QuickStartManager.dialogContext(mContext))
                    .setTitle(mContext.getString(R.string.call_title))
                    .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the tapped number, then closes the dialog.
                            call(mContext, items[which]);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Builds a tel: URI from the number as given; for "123" the intent data is "tel:123".
     */
    private static void call(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // mContext is the application context, which starts activities only in a new task.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Permission is checked at every call; without it the attempt is only logged, and the user
        // sees no message.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.w(TAG, "Don't has permission call phone...");
            return;
        }
        context.startActivity(callIntent);
    }

    /**
     * Plain holder filled by getContactInfo; hasPhone is the raw HAS_PHONE_NUMBER value and number
     * holds at most one entry.
     */
    public static class ContactInfo {
        public int contactId;
        public String displayName;
        public Drawable drawable;
        public int hasPhone;
        public List<String> number;
    }
}
