/*
 * Thin wrappers over android.util.Log. The tagged methods pass String.valueOf(msg), so a null
 * message is logged as the text "null". log writes at debug level, the same as debug.
 */
package com.telretix.browser.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Browser";

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Errors go under the fixed TAG with an empty message, so the stack trace is the whole entry.
     * logException and logError do the same.
     */
    public static void error(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "", e);
    }
}
