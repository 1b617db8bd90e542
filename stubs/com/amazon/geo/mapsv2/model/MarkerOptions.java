// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions {
    /** Not in the real API: the Google stand-in's options these fill. */
    public final com.google.android.gms.maps.model.MarkerOptions google = new com.google.android.gms.maps.model.MarkerOptions();

    public MarkerOptions position(LatLng position) {
        google.position(position.google);
        return this;
    }

    public MarkerOptions title(String title) {
        google.title(title);
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        google.icon(icon.google);
        return this;
    }
}
