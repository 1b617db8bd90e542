/*
 * Holds the property names passed as propertyName to FirebaseAnalyticsHelper.setUserProperty.
 * Extending FirebaseAnalytics.UserProperty keeps the library's predefined names reachable here.
 */
package com.dorlavex.core.utils.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyUserProperty extends FirebaseAnalytics.UserProperty {
    public static String DEFAULT_DRAWER_ITEM = "default_drawer";
    /**
     * Values mix upper and lower case, e.g. "PACKAGE_NAME" and "agency", and are recorded exactly
     * as written.
     */
    public static final String PACKAGE_NAME = "PACKAGE_NAME";

    public static final String AGENCY = "agency";
    public static final String INSTALL_NON_MARKET_APPS = "INSTALL_NON_MKT_APPS";
    public static final String GOOGLE_PLAY_VERSION = "GOOGLE_PLAY_VERSION";

    /**
     * Nothing in this class links LOCATION_MODE to the four LOC_MODE_ strings after it; callers
     * decide which string is passed as name and which as value.
     */
    public static final String LOCATION_MODE = "LOC_MODE";
    public static final String LOCATION_MODE_OFF = "LOC_MODE_OFF";
    public static final String LOCATION_MODE_BATTERY_SAVING = "LOC_MODE_BATT_SA";
    public static final String LOCATION_MODE_SENSORS_ONLY = "LOC_MODE_SENSORS_ONLY";
    public static final String LOCATION_MODE_HIGH_ACCURACY = "LOC_MODE_HIGH_ACCUR";

    public static final String ACCESSIBILITY_ENABLED = "ACCESSIBILITY_ENABLED";
    public static final String ACCESSIBILITY_SPEAK_PASSWORD = "ACESIBLTY_SPEAK_PASSWORD";
    public static final String TOUCH_EXPLORATION_ENABLED = "TOUCH_EXP_ENABLE";
    public static final String ENABLED_ACCESSIBILITY_SERVICES = "ENABLED_ACESIBLTY_SRVCES";
}
