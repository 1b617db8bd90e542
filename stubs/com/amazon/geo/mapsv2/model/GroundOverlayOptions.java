// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2.model;

public final class GroundOverlayOptions {
    /** Not in the real API: the Google stand-in's options these fill. */
    public final com.google.android.gms.maps.model.GroundOverlayOptions google = new com.google.android.gms.maps.model.GroundOverlayOptions();

    public GroundOverlayOptions image(BitmapDescriptor image) {
        google.image(image.google);
        return this;
    }

    /** Width in metres; the height follows the image's aspect ratio. */
    public GroundOverlayOptions position(LatLng location, float width) {
        google.position(location.google, width);
        return this;
    }
}
