// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

import android.os.Bundle;

import com.amazon.geo.mapsv2.model.CameraPosition;

/** Kept in a Bundle so MapFragment can carry it in its arguments; unset values keep the map defaults. */
public final class AmazonMapOptions {
    private static final String CAMERA = "camera";
    private static final String MAP_TYPE = "mapType";
    final Bundle values;

    public AmazonMapOptions() {
        this(new Bundle());
    }

    AmazonMapOptions(Bundle values) {
        this.values = values;
    }

    public AmazonMapOptions camera(CameraPosition camera) {
        MapMath.putCamera(values, CAMERA, camera);
        return this;
    }

    public AmazonMapOptions mapType(int mapType) {
        values.putInt(MAP_TYPE, mapType);
        return this;
    }

    public AmazonMapOptions zoomControlsEnabled(boolean enabled) {
        values.putBoolean("zoomControls", enabled);
        return this;
    }

    public AmazonMapOptions compassEnabled(boolean enabled) {
        values.putBoolean("compass", enabled);
        return this;
    }

    public AmazonMapOptions scrollGesturesEnabled(boolean enabled) {
        values.putBoolean("scrollGestures", enabled);
        return this;
    }

    public AmazonMapOptions zoomGesturesEnabled(boolean enabled) {
        values.putBoolean("zoomGestures", enabled);
        return this;
    }

    public AmazonMapOptions tiltGesturesEnabled(boolean enabled) {
        values.putBoolean("tiltGestures", enabled);
        return this;
    }

    public AmazonMapOptions rotateGesturesEnabled(boolean enabled) {
        values.putBoolean("rotateGestures", enabled);
        return this;
    }

    public CameraPosition getCamera() {
        return MapMath.getCamera(values, CAMERA);
    }

    void applyTo(AmazonMap map) {
        UiSettings ui = map.getUiSettings();
        ui.setZoomControlsEnabled(values.getBoolean("zoomControls", ui.isZoomControlsEnabled()));
        ui.setCompassEnabled(values.getBoolean("compass", ui.isCompassEnabled()));
        ui.setScrollGesturesEnabled(values.getBoolean("scrollGestures", ui.isScrollGesturesEnabled()));
        ui.setZoomGesturesEnabled(values.getBoolean("zoomGestures", ui.isZoomGesturesEnabled()));
        ui.setTiltGesturesEnabled(values.getBoolean("tiltGestures", ui.isTiltGesturesEnabled()));
        ui.setRotateGesturesEnabled(values.getBoolean("rotateGestures", ui.isRotateGesturesEnabled()));
        map.setMapType(values.getInt(MAP_TYPE, map.getMapType()));
        CameraPosition camera = getCamera();
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
        }
    }
}
