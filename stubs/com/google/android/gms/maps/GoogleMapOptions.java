// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which no registry serves.
package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;

/** Kept in a Bundle so MapFragment can carry it in its arguments; unset values keep the map defaults. */
public final class GoogleMapOptions {
    private static final String CAMERA = "camera";
    /**
     * The options live in a plain Bundle here, while the real GoogleMapOptions is itself
     * Parcelable.
     */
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

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        values.putBoolean("zoomControls", enabled);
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

    void applyTo(GoogleMap map) {
        UiSettings ui = map.getUiSettings();
        ui.setZoomControlsEnabled(values.getBoolean("zoomControls", ui.isZoomControlsEnabled()));
        ui.setTiltGesturesEnabled(values.getBoolean("tiltGestures", ui.isTiltGesturesEnabled()));
        ui.setRotateGesturesEnabled(values.getBoolean("rotateGestures", ui.isRotateGesturesEnabled()));
        CameraPosition camera = MapMath.getCamera(values, CAMERA);
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
        }
    }
}
