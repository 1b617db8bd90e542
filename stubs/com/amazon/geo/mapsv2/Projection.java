// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.amazon.geo.mapsv2.model.VisibleRegion;

/** A snapshot of what the camera showed when getProjection() was called. */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(com.google.android.gms.maps.model.VisibleRegion visibleRegion) {
        this.visibleRegion = new VisibleRegion(new LatLngBounds(visibleRegion.latLngBounds));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
