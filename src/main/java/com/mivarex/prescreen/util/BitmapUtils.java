package com.mivarex.prescreen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture (such as a contact's thumbnail) from a content URI.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /** The picture at the URI, or null when it can't be opened or decoded. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "getBitmapFromUri " + uri + ": " + e.getMessage());
            return null;
        }
    }

    /** The bitmap as a drawable at the context's density; null for a null bitmap. */
    public static Drawable bitmap2Drawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
