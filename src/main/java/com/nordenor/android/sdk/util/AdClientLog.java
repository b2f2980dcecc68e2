package com.nordenor.android.sdk.util;

import android.util.Log;

/**
 * Log of the mediation SDK, written to the Android log.
 */
public final class AdClientLog {

    private AdClientLog() {
    }

    /**
     * Logs a debug message.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs a warning with its cause.
     */
    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    /**
     * Logs an error with its cause.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
