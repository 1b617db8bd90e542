// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;
    private final com.google.android.gms.maps.model.LatLngBounds google;

    /** Not in the real API: wraps the Google stand-in's bounds. */
    public LatLngBounds(com.google.android.gms.maps.model.LatLngBounds google) {
        this.google = google;
        southwest = new LatLng(google.southwest);
        northeast = new LatLng(google.northeast);
    }

    public boolean contains(LatLng point) {
        return google.contains(point.google);
    }
}
