// Stand-in for MIUI Weather's content provider (content://weather/weather), which the minus-one
// page reads for its header. It holds the rows that the run inserts and serves them back.
package com.miui.weather2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class WeatherProvider extends ContentProvider {
    public static final String AUTHORITY = "weather";
    private static final String[] COLUMNS = {"city_name", "description", "temperature"};

    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // Every stored row comes back with all three columns, in insertion order; the uri,
        // projection, selection and sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : mRows) {
            cursor.addRow(new Object[]{row.getAsString(COLUMNS[0]), row.getAsString(COLUMNS[1]),
                    row.getAsString(COLUMNS[2])});
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        mRows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mRows.size();
        // The selection is ignored: each delete clears every row and returns how many there were.
        mRows.clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
