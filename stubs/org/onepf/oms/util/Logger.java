// Stand-in for OpenIAB (org.onepf.oms.util): the billing library's switchable log.
package org.onepf.oms.util;

import android.util.Log;

/**
 * Logs only at debug level, while OpenIAB's Logger also logs other levels.
 */
public final class Logger {
    private static final String TAG = "OpenIAB";
    private static volatile boolean loggable;

    private Logger() {
    }

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }

    public static void d(Object... message) {
        if (loggable) {
            StringBuilder text = new StringBuilder();
            for (Object part : message) {
                text.append(part);
            }
            Log.d(TAG, text.toString());
        }
    }
}
