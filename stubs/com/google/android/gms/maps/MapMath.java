// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which no registry serves.
package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web-mercator maths: at zoom z the world is 256 dp * 2^z wide. x and y are fractions of the world
 * (0..1), y growing southwards. Tilt is not rendered, so it does not change the visible region.
 */
final class MapMath {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE_DP = 256.0;

    private MapMath() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double worldSize(float zoom, float density) {
        return TILE_DP * density * Math.pow(2.0, zoom);
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        y = Math.max(0.0, Math.min(1.0, y));
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2.0 * Math.PI)) / Math.PI;
    }

    /** The region inside the padding of a width x height px view, centred on the camera target. */
    static VisibleRegion visibleRegion(CameraPosition camera, int width, int height, int[] padding, float density) {
        double world = worldSize(camera.zoom, density);
        double cx = x(camera.target.longitude) * world;
        double cy = y(camera.target.latitude) * world;
        double halfW = Math.max(1, width - padding[0] - padding[2]) / 2.0;
        double halfH = Math.max(1, height - padding[1] - padding[3]) / 2.0;
        double cos = Math.cos(Math.toRadians(camera.bearing));
        double sin = Math.sin(Math.toRadians(camera.bearing));
        // nearLeft, nearRight, farLeft, farRight as screen offsets from the centre (y down)
        double[][] corners = {{-halfW, halfH}, {halfW, halfH}, {-halfW, -halfH}, {halfW, -halfH}};
        LatLng[] points = new LatLng[4];
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            double wx = corners[i][0] * cos - corners[i][1] * sin;
            double wy = corners[i][0] * sin + corners[i][1] * cos;
            points[i] = new LatLng(latitude((cy + wy) / world), longitude((cx + wx) / world));
            minX = Math.min(minX, wx);
            maxX = Math.max(maxX, wx);
            minY = Math.min(minY, wy);
            maxY = Math.max(maxY, wy);
        }
        double west = -180.0;
        double east = Math.nextDown(180.0);
        if (maxX - minX < world) {
            west = longitude((cx + minX) / world);
            east = longitude((cx + maxX) / world);
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(latitude((cy + maxY) / world), west),
                new LatLng(latitude((cy + minY) / world), east));
        return new VisibleRegion(points[0], points[1], points[2], points[3], bounds);
    }

    /** The camera (bearing and tilt 0) with the largest zoom that shows the bounds in width x height px less padding. */
    static CameraPosition cameraForBounds(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = bounds.southwest.longitude;
        double spanX = bounds.northeast.longitude - west;
        if (spanX < 0) {
            spanX += 360.0;
        }
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double unit = TILE_DP * density;
        double zoom = MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(Math.max(1, width - 2 * padding) / (spanX / 360.0 * unit)));
        }
        if (south > north) {
            zoom = Math.min(zoom, log2(Math.max(1, height - 2 * padding) / ((south - north) * unit)));
        }
        float z = (float) zoom;
        if (z > zoom) {
            z = Math.nextDown(z);
        }
        LatLng target = new LatLng(latitude((north + south) / 2.0), west + spanX / 2.0);
        return new CameraPosition(target, clampZoom(z), 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    static void putCamera(Bundle bundle, String key, CameraPosition camera) {
        bundle.putDoubleArray(key, new double[]{camera.target.latitude, camera.target.longitude,
                camera.zoom, camera.tilt, camera.bearing});
    }

    static CameraPosition getCamera(Bundle bundle, String key) {
        double[] c = bundle.getDoubleArray(key);
        return c == null ? null : new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
    }
}
