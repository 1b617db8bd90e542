// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.GroundOverlay;
import com.amazon.geo.mapsv2.model.GroundOverlayOptions;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Google stand-in's map, which keeps the markers, camera and listeners;
 * values are converted at the boundary. Camera moves take effect at once and then call the
 * camera-change listener.
 */
public final class AmazonMap {
    public static final int MAP_TYPE_NORMAL = GoogleMap.MAP_TYPE_NORMAL;
    public static final int MAP_TYPE_HYBRID = GoogleMap.MAP_TYPE_HYBRID;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final GoogleMap map;

    AmazonMap(GoogleMap map) {
        this.map = map;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(map.getCameraPosition());
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update.google);
    }

    public Projection getProjection() {
        return new Projection(map.getProjection().getVisibleRegion());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        map.setPadding(left, top, right, bottom);
    }

    public UiSettings getUiSettings() {
        return new UiSettings(map.getUiSettings());
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(map.addMarker(options.google));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay(map.addGroundOverlay(options.google));
    }

    /** Removes every marker. */
    public void clear() {
        map.clear();
    }

    public int getMapType() {
        return map.getMapType();
    }

    public void setMapType(int type) {
        map.setMapType(type);
    }

    public boolean isTrafficEnabled() {
        return map.isTrafficEnabled();
    }

    public void setTrafficEnabled(boolean enabled) {
        map.setTrafficEnabled(enabled);
    }

    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                return listener.onMarkerClick(new Marker(marker));
            }
        });
    }

    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(com.google.android.gms.maps.model.CameraPosition position) {
                listener.onCameraChange(new CameraPosition(position));
            }
        });
    }

    public void setOnMyLocationButtonClickListener(final OnMyLocationButtonClickListener listener) {
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                return listener.onMyLocationButtonClick();
            }
        });
    }

    // Not in the real API: what the map holds, and the tap a user would make.

    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
            markers.add(new Marker(marker));
        }
        return markers;
    }

    /** Unless the listener consumes the tap, the map shows the info window and centres on the marker. */
    public void performMarkerClick(Marker marker) {
        map.performMarkerClick(marker.google);
    }
}
