// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which no registry serves.
package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;

/** Kept in a Bundle so MapFragment can carry it in its arguments; unset values keep the map defaults. */
public final class GoogleMapOptions {
    private static final String CAMERA = "camera";
    private static final String MAP_TYPE = "mapType";
    final Bundle values;

    public GoogleMapOptions() {
        this(new Bundle());
    }

    GoogleMapOptions(Bundle values) {
        this.values = values;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        MapMath.putCamera(values, CAMERA, camera);
        return this;
    }

    public GoogleMapOptions mapType(int mapType) {
        values.putInt(MAP_TYPE, mapType);
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        values.putBoolean("zoomControls", enabled);
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        values.putBoolean("compass", enabled);
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        values.putBoolean("mapToolbar", enabled);
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        values.putBoolean("scrollGestures", enabled);
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        values.putBoolean("zoomGestures", enabled);
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        values.putBoolean("tiltGestures", enabled);
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        values.putBoolean("rotateGestures", enabled);
        return this;
    }

    public CameraPosition getCamera() {
        return MapMath.getCamera(values, CAMERA);
    }

    void applyTo(GoogleMap map) {
        UiSettings ui = map.getUiSettings();
        ui.setZoomControlsEnabled(values.getBoolean("zoomControls", ui.isZoomControlsEnabled()));
        ui.setCompassEnabled(values.getBoolean("compass", ui.isCompassEnabled()));
        ui.setMapToolbarEnabled(values.getBoolean("mapToolbar", ui.isMapToolbarEnabled()));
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
