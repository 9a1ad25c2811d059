/*
 * Writes debug-level log lines, under the fixed tag or a given one.
 */
package com.velritia.collage.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "collage";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logFormat(String format, Object... args) {
        // The string is formatted even when debug output is filtered out.
        Log.d(TAG, String.format(format, args));
    }
}
