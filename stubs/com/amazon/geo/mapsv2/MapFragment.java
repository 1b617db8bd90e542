// Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves.
package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain light view. The map is made with the first view and kept for the fragment's life;
 * getMapAsync posts the callback on the main looper once the fragment has a view.
 */
public class MapFragment extends Fragment {
    private static final String OPTIONS = "MapOptions";
    private static final String CAMERA = "MapCamera";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private AmazonMap map;
    private boolean hasView;
    private CameraPosition savedCamera;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public static MapFragment newInstance(AmazonMapOptions options) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putBundle(OPTIONS, options.values);
        fragment.setArguments(args);
        return fragment;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (hasView) {
            post(callback);
        } else {
            waiting.add(callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedCamera = MapMath.getCamera(savedInstanceState, CAMERA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFEEEBE4);
        if (map == null) {
            map = new AmazonMap(view);
            Bundle options = getArguments() != null ? getArguments().getBundle(OPTIONS) : null;
            if (options != null) {
                new AmazonMapOptions(options).applyTo(map);
            }
            if (savedCamera != null) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(savedCamera));
            }
        }
        map.view = view;
        hasView = true;
        for (OnMapReadyCallback callback : waiting) {
            post(callback);
        }
        waiting.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        hasView = false;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) {
            MapMath.putCamera(outState, CAMERA, map.getCameraPosition());
        }
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
