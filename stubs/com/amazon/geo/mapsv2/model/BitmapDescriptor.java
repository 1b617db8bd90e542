// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

/** An icon image; it wraps the Google stand-in's. */
public final class BitmapDescriptor {
    final com.google.android.gms.maps.model.BitmapDescriptor google;

    BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptor google) {
        this.google = google;
    }
}
