// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

public interface OnMapReadyCallback {
    void onMapReady(AmazonMap amazonMap);
}
