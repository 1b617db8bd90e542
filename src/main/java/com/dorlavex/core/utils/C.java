/*
 * Holds string constants shared across the app, grouped in nested classes.
 */
package com.dorlavex.core.utils;

/**
 * Shared constants.
 */
public class C {

    /**
     * Firebase Remote Config keys.
     */
    public static class RemoteConfig {
        /**
         * Key names looked up in Remote Config; a key that differs from the server's name is
         * simply not found.
         */
        public static final String SHOW_NATIVE_AD = "show_native_ad";
        public static final String STOP_ID_FOR_PREDICTION_ENABLED_BOOLEAN = "stop_id_for_prediction_enabled";
    }
}
