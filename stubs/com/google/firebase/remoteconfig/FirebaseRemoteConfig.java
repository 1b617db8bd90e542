// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): answers the static defaults.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * No server is reached, so a key answers its in-app default (setDefaults), else the static default of its
 * type, as the real client answers before anything is fetched.
 */
public final class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setDefaults(Map<String, Object> newDefaults) {
        defaults.clear();
        defaults.putAll(newDefaults);
    }

    public boolean getBoolean(String key) {
        Object value = defaults.get(key);
        return value == null ? DEFAULT_VALUE_FOR_BOOLEAN : Boolean.parseBoolean(String.valueOf(value));
    }
}
