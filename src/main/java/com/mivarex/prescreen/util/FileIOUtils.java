/*
 * Reads an asset fully into memory and decodes it as UTF-8, and saves the news list's JSON as
 * article_list.json in the app's internal files folder. Both methods log failures instead of
 * throwing them; the reader signals them by returning null.
 */
package com.mivarex.prescreen.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads an asset as text, and keeps the last news list in the app's files.
 */
public class FileIOUtils {
    private static final String TAG = "FileIOUtils";
    private static final String ARTICLE_LIST_FILE = "article_list.json";

    /** The asset's text (UTF-8), or null when it can't be read. */
    public static String readFileFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding only after every chunk is gathered keeps a multi-byte character that is
            // split across two 4096-byte reads intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readFileFromAsset " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    public static void writeArticleListToFile(Context context, String json) {
        File file = new File(context.getFilesDir(), ARTICLE_LIST_FILE);
        // FileOutputStream truncates the file, so each call replaces the previous list. json must
        // be non-null, since getBytes on null throws NullPointerException, which this catch does
        // not handle.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "writeArticleListToFile: " + e.getMessage());
        }
    }
}
