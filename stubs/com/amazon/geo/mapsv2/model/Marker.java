// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

/** A marker kept by its map; it wraps the Google stand-in's, and remove() takes that out of the map. */
public final class Marker {
    /** Not in the real API (nor the constructor from it): the Google stand-in's marker this one wraps. */
    public final com.google.android.gms.maps.model.Marker google;

    public Marker(com.google.android.gms.maps.model.Marker google) {
        this.google = google;
    }

    public String getId() {
        return google.getId();
    }

    public void remove() {
        google.remove();
    }

    public LatLng getPosition() {
        return new LatLng(google.getPosition());
    }

    public String getTitle() {
        return google.getTitle();
    }

    public void setAnchor(float u, float v) {
        google.setAnchor(u, v);
    }

    public void setVisible(boolean visible) {
        google.setVisible(visible);
    }
}
