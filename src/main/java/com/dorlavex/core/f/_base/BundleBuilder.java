/*
 * Wraps a single Bundle so that puts can be chained, with each put returning the same builder.
 */
package com.dorlavex.core.f._base;

import android.os.Bundle;

/**
 * Builds a Bundle with chained puts.
 */
public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    /**
     * Hands back the builder's own Bundle, so later puts still change it.
     */
    public Bundle create() {
        return bundle;
    }
}
