package com.dorlavex.core.f._base;

/**
 * Lets a fragment set the title of its activity's action bar.
 */
public interface ActionBarCallback {
    void setActionBarTitle(String title);
}
