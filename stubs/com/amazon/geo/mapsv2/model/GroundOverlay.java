// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

/** A ground overlay added to a map; it wraps the Google stand-in's. */
public final class GroundOverlay {
    private final com.google.android.gms.maps.model.GroundOverlay google;

    /** Not in the real API: wraps the Google stand-in's overlay. */
    public GroundOverlay(com.google.android.gms.maps.model.GroundOverlay google) {
        this.google = google;
    }

    public void remove() {
        google.remove();
    }
}
