// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): answers the static defaults.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * No server is reached and the app sets no in-app defaults, so a key answers the static default of its type, as
 * the real client answers before anything is fetched.
 */
public final class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    private static FirebaseRemoteConfig instance;
    /** In-app defaults: none, as the app sets none. */
    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        Object value = defaults.get(key);
        return value == null ? DEFAULT_VALUE_FOR_BOOLEAN : Boolean.parseBoolean(String.valueOf(value));
    }
}
