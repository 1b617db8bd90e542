/*
 * Wraps Firebase Analytics event logging and user properties. Each call fetches the instance for
 * the given context, and any exception is handed to L.printStackTrace and not rethrown, so
 * analytics failures never reach the caller.
 */
package com.dorlavex.core.utils.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavex.core.utils.L;

public class FirebaseAnalyticsHelper {
    public static void logEvent(Context context, String eventName, Bundle bundle) {
        try {
            // The instance is looked up on every call instead of being kept in a field.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
        catch (Exception e) {
            L.printStackTrace(e);
        }
    }

    public static void setUserProperty(Context context, String propertyName, String propertyValue) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setUserProperty(propertyName, propertyValue);
        }
        catch (Exception e) {
            L.printStackTrace(e);
        }
    }
}
