// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which no registry serves.
package com.google.android.gms.maps.model;

/** A ground overlay added to a map. Nothing is drawn, so it only checks that the options are complete. */
public final class GroundOverlay {
    public GroundOverlay(GroundOverlayOptions options) {
        if (options.getImage() == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.getLocation() == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
    }

    /** The map keeps no overlays, so there is nothing to take out. */
    public void remove() {
    }
}
