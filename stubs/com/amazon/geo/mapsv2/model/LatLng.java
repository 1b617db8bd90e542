// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;
    /** Not in the real API (nor the constructor from it): the Google stand-in's point this one wraps. */
    public final com.google.android.gms.maps.model.LatLng google;

    /** Latitude is clamped to [-90, 90], longitude wrapped into [-180, 180). */
    public LatLng(double latitude, double longitude) {
        this(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
    }

    public LatLng(com.google.android.gms.maps.model.LatLng google) {
        this.google = google;
        latitude = google.latitude;
        longitude = google.longitude;
    }
}
