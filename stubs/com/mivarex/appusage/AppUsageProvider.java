// Stand-in for the ROM's app-usage provider (content://com.mivarex.AppUsageProvider, not served):
// answers from the uses the run gives (addUse: package, end time, run time).
//   appUsage/appUsageTime        rows (packageName, totalTime): per package, most time first
//   appUsage/appUsageTimeDetail  rows (packageName, endTime, runTime): one per use
// The selection names the period ("day": since today's midnight, "week": since midnight six days
// ago); selection arguments, when given, are the packages to answer for.
// Tests and the start register it with Robolectric.setupContentProvider(AppUsageProvider.class, AUTHORITY).
package com.mivarex.appusage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppUsageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.mivarex.AppUsageProvider";
    private static final List<long[]> TIMES = new ArrayList<>();
    private static final List<String> PACKAGES = new ArrayList<>();

    /** One use of packageName that ended at endTime (ms) after running runTime (ms). */
    public static synchronized void addUse(String packageName, long endTime, long runTime) {
        PACKAGES.add(packageName);
        TIMES.add(new long[]{endTime, runTime});
    }

    public static synchronized void clear() {
        PACKAGES.clear();
        TIMES.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A selection other than "day" or "week", null included, makes periodStart throw
        // IllegalArgumentException instead of answering.
        long since = periodStart(selection, System.currentTimeMillis());
        List<String> only = selectionArgs != null ? Arrays.asList(selectionArgs) : null;
        // The projection and sort order are ignored, and a path other than the two usage paths
        // gives null.
        String path = uri.getPath();
        synchronized (AppUsageProvider.class) {
            if ("/appUsage/appUsageTimeDetail".equals(path)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"packageName", "endTime", "runTime"});
                for (int i = 0; i < PACKAGES.size(); i++) {
                    if (TIMES.get(i)[0] >= since && (only == null || only.contains(PACKAGES.get(i)))) {
                        cursor.addRow(new Object[]{PACKAGES.get(i), TIMES.get(i)[0], TIMES.get(i)[1]});
                    }
                }
                return cursor;
            }
            if ("/appUsage/appUsageTime".equals(path)) {
                final Map<String, Long> totals = new LinkedHashMap<>();
                for (int i = 0; i < PACKAGES.size(); i++) {
                    String pkg = PACKAGES.get(i);
                    if (TIMES.get(i)[0] >= since && (only == null || only.contains(pkg))) {
                        Long total = totals.get(pkg);
                        totals.put(pkg, (total == null ? 0 : total) + TIMES.get(i)[1]);
                    }
                }
                List<String> order = new ArrayList<>(totals.keySet());
                Collections.sort(order, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return Long.compare(totals.get(b), totals.get(a));
                    }
                });
                MatrixCursor cursor = new MatrixCursor(new String[]{"packageName", "totalTime"});
                for (String pkg : order) {
                    cursor.addRow(new Object[]{pkg, totals.get(pkg)});
                }
                return cursor;
            }
        }
        return null;
    }

    private static long periodStart(String period, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        if ("week".equals(period)) {
            calendar.add(Calendar.DAY_OF_YEAR, -6);
        } else if (!"day".equals(period)) {
            throw new IllegalArgumentException("unknown period " + period);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused: insert, delete and update each throw, so rows come only from addUse.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
