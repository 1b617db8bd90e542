/*
 * Declares a callback that hands a list of stops to its implementer.
 */
package com.dorlavex.core.f.shared;

import com.dorlavex.core.models.Stop;

import java.util.List;

public interface OnStopsLoadListener {
    void onFinish(List<Stop> stops);
}
