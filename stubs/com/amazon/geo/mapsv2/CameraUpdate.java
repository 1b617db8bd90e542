// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;

/** A camera move made by CameraUpdateFactory; it computes the new camera from the map's current state. */
public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(AmazonMap map);
}
