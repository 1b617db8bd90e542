// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    /** Not in the real API (nor the constructor from it): the Google stand-in's camera this one wraps. */
    public final com.google.android.gms.maps.model.CameraPosition google;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this(new com.google.android.gms.maps.model.CameraPosition(target.google, zoom, tilt, bearing));
    }

    public CameraPosition(com.google.android.gms.maps.model.CameraPosition google) {
        this.google = google;
        target = new LatLng(google.target);
        zoom = google.zoom;
    }
}
