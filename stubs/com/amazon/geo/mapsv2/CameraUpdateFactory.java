// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition camera) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AmazonMap map) {
                return camera;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AmazonMap map) {
                CameraPosition now = map.getCameraPosition();
                return new CameraPosition(latLng, now.zoom, now.tilt, now.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AmazonMap map) {
                CameraPosition now = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, now.tilt, now.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AmazonMap map) {
                CameraPosition now = map.getCameraPosition();
                return new CameraPosition(now.target, zoom, now.tilt, now.bearing);
            }
        };
    }

    /** Fits the bounds into the map view (inside the map's padding) less padding px on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AmazonMap map) {
                int[] p = map.padding;
                return MapMath.cameraForBounds(bounds, map.viewWidth() - p[0] - p[2],
                        map.viewHeight() - p[1] - p[3], padding, map.density());
            }
        };
    }

    /** Fits the bounds into a width x height px box less padding px on each side, centred on the map. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AmazonMap map) {
                return MapMath.cameraForBounds(bounds, width, height, padding, map.density());
            }
        };
    }
}
