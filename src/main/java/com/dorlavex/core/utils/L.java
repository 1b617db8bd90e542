/*
 * Writes debug log lines only when BuildConfig.DEBUG is set. Each line is prefixed with the
 * calling class and method, read from the current stack.
 */
package com.dorlavex.core.utils;

import android.util.Log;

import com.dorlavex.main.BuildConfig;

/**
 * Debug logging, tagged with the calling class and method. Only debug builds log.
 */
public class L {

    private static final String TAG = "L";

    public static void log() {
        log("");
    }

    public static void log(String message) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, caller() + " " + message);
        }
    }

    public static void printStackTrace(Throwable throwable) {
        if (BuildConfig.DEBUG) {
            Log.e(TAG, caller(), throwable);
        }
    }

    private static String caller() {
        // Index 0 is caller() itself and index 1 the L method that called it, so index 2 is the
        // frame that called into L.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName();
    }
}
