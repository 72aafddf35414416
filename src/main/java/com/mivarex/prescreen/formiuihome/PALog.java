/*
 * Thin static wrapper over android.util.Log. Verbose, info, warning and error calls always pass
 * through. Debug calls only write when a marker file existed at the moment the class was
 * initialized.
 */
package com.mivarex.prescreen.formiuihome;

import android.util.Log;

import java.io.File;

public class PALog {
    /**
     * Checked once, at class initialization; creating or deleting the file later has no effect
     * until the process restarts.
     */
    private static boolean DEBUG_INTERNAL = new File("/data/system/pa_internal").exists();

    public static boolean isDebug() {
        return DEBUG_INTERNAL;
    }

    public static int v(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }



    /**
     * Returns 0 whether or not anything was logged, instead of passing on Log.d's result.
     */
    public static int d(String tag, String msg) {
        if (DEBUG_INTERNAL)
            Log.d(tag, msg);
        return 0;

    }

    /**
     * The message is formatted on every call; a format string that does not match its args throws
     * IllegalFormatException.
     */
    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        // Formatting happens only inside this check, so with debug off the args are never
        // formatted and a bad format string goes unnoticed.
        if(DEBUG_INTERNAL)
        Log.d(tag, String.format(format, args));
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (DEBUG_INTERNAL)
            Log.d(tag, msg, tr);
        return 0;
    }

}
