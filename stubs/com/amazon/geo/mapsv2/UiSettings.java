// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

/** Wraps the Google stand-in map's UI settings. */
public final class UiSettings {
    private final com.google.android.gms.maps.UiSettings google;

    UiSettings(com.google.android.gms.maps.UiSettings google) {
        this.google = google;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        google.setAllGesturesEnabled(enabled);
    }

    public void setZoomControlsEnabled(boolean enabled) {
        google.setZoomControlsEnabled(enabled);
    }

    public void setCompassEnabled(boolean enabled) {
        google.setCompassEnabled(enabled);
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        google.setMyLocationButtonEnabled(enabled);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        google.setScrollGesturesEnabled(enabled);
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        google.setZoomGesturesEnabled(enabled);
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        google.setTiltGesturesEnabled(enabled);
    }
}
