// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

/** A camera move made by CameraUpdateFactory; it wraps the Google stand-in's move. */
public final class CameraUpdate {
    final com.google.android.gms.maps.CameraUpdate google;

    CameraUpdate(com.google.android.gms.maps.CameraUpdate google) {
        this.google = google;
    }
}
