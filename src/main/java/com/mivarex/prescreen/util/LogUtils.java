/*
 * Wraps android.util.Log so that messages are dropped unless DEBUG is set, caller tags get a
 * PreScreen prefix, and messages go through String.format only when arguments are given. DEBUG is
 * fixed once when the class loads, from the build type and from whether the PreScreen tag is
 * loggable at debug level.
 */
package com.mivarex.prescreen.util;

import android.os.Build;
import android.util.Log;

public class LogUtils {
    /**
     * True only on eng or userdebug builds, so those builds log even without the tag property set.
     */
    public static final boolean BUILD_TYPE = "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);

    /**
     * Being a static final, it is evaluated once per process, so a later change to the tag's log
     * level takes effect only after a restart.
     */
    public static final boolean DEBUG = Log.isLoggable("PreScreen", Log.DEBUG)
            || BUILD_TYPE;
    public static final String TAG = "PreScreen";

    /**
     * Formatting is skipped when no arguments are passed, so a message containing a literal
     * percent sign logs unchanged instead of making String.format throw.
     */
    public static void v(String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.v(TAG, msg);
        }
    }

    public static void v(String tag, String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.v(replaceTag(tag), msg);
        }
    }
    public static void d(String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.d(replaceTag(tag), msg);
        }
    }

    /**
     * A single-string call resolves to this overload rather than the varargs one, because Java
     * prefers the non-varargs match.
     */
    public static void d( String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.i(replaceTag(tag), msg);
        }
    }

    public static void w(String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.w(TAG, msg);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.w(replaceTag(tag), msg);
        }
    }

    public static void e(String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.e(replaceTag(tag), msg);
        }
    }

    /**
     * Passing the exception to Log appends its stack trace to the message.
     */
    public static void e(String msg, Exception e) {
        if (DEBUG) {
            Log.e(TAG, msg, e);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (DEBUG) {
            Log.e(replaceTag(tag), msg, e);
        }
    }

    public static void wtf(String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.wtf(TAG, msg);
        }
    }

    public static void wtf(String tag, String msg, Object... args) {
        if (DEBUG) {
            if (args != null && args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.wtf(replaceTag(tag), msg);
        }
    }

    /**
     * The parameter TAG shadows the class constant; the new Throwable captures the current call
     * stack, which is appended after a dashed separator and logged at info level.
     */
    public static void trace(String TAG, String msg) {
        if (DEBUG) {
            msg = msg + "----------" + "\n" + Log.getStackTraceString(new Throwable());
            Log.i(replaceTag(TAG), msg);
        }

    }
    /**
     * Example: PreScreenNet becomes PreScreen-Net, Net becomes PreScreen-Net, and PreScreen alone
     * becomes PreScreen-.
     */
    private static String replaceTag(String tag) {
        if (tag == null) {
            // A null tag is passed on to Log unchanged instead of gaining the prefix.
            return null;
        }
        if (tag.startsWith(LogUtils.TAG)) {
            return TAG + "-" + tag.substring(TAG.length(), tag.length());
        } else {
            return TAG + "-" + tag;
        }
    }
}
