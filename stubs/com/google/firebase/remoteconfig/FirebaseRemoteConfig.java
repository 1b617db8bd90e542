// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): answers the static defaults.
package com.google.firebase.remoteconfig;

/**
 * No server is reached and the app sets no in-app defaults, so every key is unknown and gets the static default
 * of its type, as the real client answers before anything is fetched.
 */
public final class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }
}
