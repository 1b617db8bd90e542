// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

/**
 * Passes its lifecycle on to a Google stand-in MapFragment that is never attached: that one shows
 * the view, makes the map with the first view, keeps the camera in the saved state and posts the
 * getMapAsync callbacks on the main looper once there is a view. The map is wrapped once.
 */
public class MapFragment extends Fragment {
    private final com.google.android.gms.maps.MapFragment google = new com.google.android.gms.maps.MapFragment();
    private AmazonMap map;

    public void getMapAsync(final OnMapReadyCallback callback) {
        google.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (map == null) {
                    map = new AmazonMap(googleMap);
                }
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        google.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return google.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        google.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        google.onSaveInstanceState(outState);
    }
}
