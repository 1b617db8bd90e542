/*
 * Shows one route on a map: its path lines, its stop markers, and vehicle positions that reload
 * every 15 seconds while the screen is resumed. onCreate takes the route tag from saved state or
 * the intent and loads the Route. Each onResume runs setupMap; the first run also requests the
 * map, and a later run reloads the vehicles. When the map is ready, it builds the vehicle loader,
 * sets the controls, installs a camera-idle listener that loads the stops and adds or resizes
 * their markers, draws the paths, and moves the camera. Tapping a stop marker's info window opens
 * that stop's details, and onPause ends the reload chain.
 */
package com.dorlavex.core.f.shared;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.R;
import com.dorlavex.core.f._base.BaseActivity;
import com.dorlavex.core.f.map.LocationPermissionRequestHelper;
import com.dorlavex.core.f.shared.asynctasks.LoadVehicleLocationsHelper;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.helpers.BitmapHelper;
import com.dorlavex.core.utils.helpers.ConnectivityHelper;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutePathMapActivity extends BaseActivity {
    /**
     * Request code sent with the permission request in onCreate and matched in
     * onRequestPermissionsResult.
     */
    private static final int LOC_REQUEST = 21;

    public final String TAG = RoutePathMapActivity.class.getName();

    // Fragment tag
    private static final String MAP_FRAGMENT_TAG = RoutePathMapActivity.class.getSimpleName() + "mMapFragment";

    // UI
    private MapFragment mMapFragment;
    /**
     * Stop marker icons, built once per activity instance; the large one is used above zoom 17.
     */
    private BitmapDescriptor iconSmall, iconLarge;

    // Data
    private Context mContext;
    /**
     * Key of the route shown, also written to saved state so a recreated activity keeps the same
     * route.
     */
    private String routeTag;
    /**
     * Set by the info-window listener to the tag of the tapped stop, or null when the tap is on no
     * stop marker.
     */
    private String selectedStopTag;
    /**
     * Created in onMapReady and null before it, so setupMap checks it before reloading.
     */
    private LoadVehicleLocationsHelper loadVehicleLocationHelper;
    /**
     * Stays null until the first setupMap, which also makes it the marker of a first resume.
     */
    private Handler mHandler;
    /** Whether the map fragment came back with the activity's recreation, with the user's camera. */
    private boolean mapRestored;
    /**
     * Posted 15 s after each load completes; the load it starts completes in turn and posts it
     * again, forming the reload chain.
     */
    private final Runnable reloadVehicles = new Runnable() {
        @Override
        public void run() {
            loadVehicleLocationHelper.runnow();
        }
    };
    /**
     * Stop markers keyed by stop tag, so later camera-idle rounds change the icon of an existing
     * marker instead of adding a duplicate.
     */
    private final Map<String, Marker> markers = new HashMap<>();
    private Route mRoute;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_route_path_map);
        this.setTitle(getString(R.string.settings_default_agency_value_readable));

        // Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setTitle(getString(R.string.route_path));
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        ViewGroup adViewContainer = findViewById(R.id.llAdViewContainer);
        super.initAdView(adViewContainer);

        // A saved tag takes precedence over the intent extra, so recreation restores the tag
        // written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("routeTag") != null) {
            routeTag = savedInstanceState.getString("routeTag");
        } else {
            Intent intent = getIntent();
            routeTag = intent.getStringExtra("routeTag");
        }

        mContext = this;


        // The Route supplies the title, tag, color and bounding box that the map uses later.
        mRoute = MyContentHelper.newInstance(mContext).getRouteObjectForTag(routeTag);
        tvTitle.setText(mRoute.title);

        // The answer arrives in onRequestPermissionsResult, which turns on the my-location layer
        // when every permission was granted.
        if (!LocationPermissionRequestHelper.hasLocationPermission(this)) {
            LocationPermissionRequestHelper.requestLocationPermissionsIfNecessary(this, LOC_REQUEST);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("routeTag", routeTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; an existing fragment is found by tag and reused, and its vehicles
        // load again.
        setupMap();
        if (!ConnectivityHelper.hasConnection(this)) {
            Toast.makeText(this, R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        // Cancels the next reload, which ends the 15-second reload chain until the next resume.
        mHandler.removeCallbacks(reloadVehicles);
        super.onPause();
    }



    /**
     * The first resume of this activity gives the fragment, new or found by tag after recreation,
     * mapReadyCallback and a new Handler; a later resume re-attaches it as it is and loads the
     * vehicles again.
     */
    private void setupMap() {
        FragmentManager fragmentManager = getFragmentManager();
        // The fixed tag finds a fragment that survived recreation, so its map state and the user's
        // camera are kept.
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG);

        if (mapFragment != null) {
            mMapFragment = mapFragment;
        } else {
            mMapFragment = MapFragment.newInstance();
        }
        // This branch runs only on the first resume of this instance: it creates the handler and
        // asks for the map once.
        if (mHandler == null) {
            mHandler = new Handler();
            // A fragment found by tag means the activity was recreated, so onMapReady keeps the
            // current camera instead of fitting the route.
            mapRestored = mapFragment != null;
            mMapFragment.getMapAsync(mapReadyCallback);
        } else if (loadVehicleLocationHelper != null) {
            // On later resumes the map is already set up, and a fresh load restarts the 15-second
            // chain that onPause cancelled.
            loadVehicleLocationHelper.runnow();
        }
        // The replace happens on every resume and reuses the same instance and tag.
        fragmentManager.beginTransaction()
                .replace(R.id.vehicle_map_fragment_container, mMapFragment, MAP_FRAGMENT_TAG)
                .commit();
    }

    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {

        @Override
        public void onMapReady(final GoogleMap map) {
            final String agencyTag = getString(R.string.settings_default_agency_value);

            // The loader tracks only this route's vehicles, passed as a one-element tag array.
            loadVehicleLocationHelper = new LoadVehicleLocationsHelper(
                    RoutePathMapActivity.this,
                    map,
                    agencyTag,
                    new String[]{ mRoute.tag });

            loadVehicleLocationHelper.setListener(new LoadVehicleLocationsHelper.OnLoadVehicleLocationHelperListener() {
                        @Override
                        public void onComplete() {
                            // Schedule next load after 15 seconds, only while resumed; one schedule
                            // at a time, also when a resume's load and an earlier one both complete.
                            mHandler.removeCallbacks(reloadVehicles);
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                mHandler.postDelayed(reloadVehicles, 15 * 1000);
                            }
                        }
                    }
            );
            // First vehicle load; its completion schedules the reloads.
            loadVehicleLocationHelper.runnow();
            // Padding is left, top, right, bottom in pixels: 120, 10, 10, 120. It insets the map
            // controls and camera fitting.
            map.setPadding(120, 10, 10, 120);
            // UI Settings
            if (LocationPermissionRequestHelper.hasLocationPermission(RoutePathMapActivity.this)) {
                map.getUiSettings().setMyLocationButtonEnabled(true);
                // my-location is enabled if either the fine or the coarse location permission is
                // granted, and disabled only when both are denied.
                if (ActivityCompat.checkSelfPermission(RoutePathMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                        RoutePathMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(false);
                } else {
                    map.setMyLocationEnabled(true);
                }
            }

            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.getUiSettings().setScrollGesturesEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setOnInfoWindowClickListener(onInfoWindowClickListener);



            LatLng latLngMax = new LatLng(mRoute.latMax, mRoute.lonMax);
            LatLng latLngMin = new LatLng(mRoute.latMin, mRoute.lonMin);
            // Box spanned by the route's stored min and max corners; when the route is fitted, the
            // map fits it to the full display width and height with 0 extra padding, inside the
            // map padding.
            final LatLngBounds bounds = LatLngBounds.builder().include(latLngMin).include(latLngMax).build();

            // The icons are built only once, because the null check skips this block on later
            // map-ready callbacks.
            if (iconSmall == null || iconLarge == null) {
                Bitmap bmLarge = BitmapHelper.fromVectorDrawableCompat(VectorDrawableCompat.create(getResources(), R.drawable.ic_directions_bus_black_24dp, null));

                // Large
                iconLarge = BitmapDescriptorFactory.fromBitmap(bmLarge);
                // Small
                Bitmap bmSmall = BitmapHelper.resizeBitmap(bmLarge, 0.5f);
                iconSmall = BitmapDescriptorFactory.fromBitmap(bmSmall);
            }



            // Runs each time the camera comes to rest, so the stops load after the first move and
            // their icons follow later zoom changes.
            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

                @Override
                public void onCameraIdle() {
                    // Strictly greater than 17: zoom 17.5 gives the large icon, and exactly 17
                    // gives the small one.
                    final BitmapDescriptor icon = (map.getCameraPosition().zoom > 17)? iconLarge : iconSmall;
                    // Stops load on a background thread, and each stop's marker work is posted to
                    // mHandler on the main looper.
                    MyContentHelper.newInstance(mContext).getStopsForRouteInBackgroundThread(routeTag, new OnStopsLoadListener() {
                        @Override
                        public void onFinish(List<Stop> stops) {
                            for (final Stop stop : stops) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String description = mContext.getString(R.string.tap_here_for_schedules);

                                        // A stop marked in an earlier round only has its icon
                                        // changed to match the current zoom.
                                        Marker marker = markers.get(stop.tag);

                                        if (marker == null) {
                                            marker = map.addMarker(
                                                    new MarkerOptions()
                                                            .title(stop.title)
                                                            .snippet(description)
                                                            .icon(icon)
                                                            .position(new LatLng(stop.lat, stop.lon)));
                                        } else {
                                            marker.setIcon(icon);
                                        }
                                        // The stop tag stored on the marker lets the info-window
                                        // listener map a tapped marker back to its stop.
                                        marker.setTag(stop.tag);
                                        synchronized (markers) {
                                            markers.put(stop.tag, marker);
                                        }

                                    }
                                });
                            }
                        }
                    });
                }
            });

            // A new helper is made for each map-ready call; its remembered tag starts null, so the
            // paths are always drawn.
            new MyMapHelper().addRoutePathsToMap(mContext, mRoute, map);
            // Move camera, which loads the stops when it comes to rest; a restored map stays
            // where the user left it
            map.moveCamera(mapRestored ? CameraUpdateFactory.newCameraPosition(map.getCameraPosition())
                    : CameraUpdateFactory.newLatLngBounds(bounds, mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels, 0));
        }
    };


    private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Linear search for the tapped marker; if no entry matches (a vehicle), no stop opens.
            selectedStopTag = null;
            // If more than one entry matched, the last match would win; each stop tag maps to a
            // single marker.
            for (Map.Entry<String, Marker> entry :  markers.entrySet()) {
                Marker m = entry.getValue();
                if (m != null && m.equals(marker)) {
                    selectedStopTag = (String) m.getTag();
                }
            }
            if (selectedStopTag != null) {
                // The stop is looked up again by tag and its tag is passed on to the detail
                // screen.
                Stop s = MyContentHelper.newInstance(RoutePathMapActivity.this).getStopObjectForStopTag(selectedStopTag);
                IntentHelper.startStopDetailActivity(mContext, s.tag);
            }
        }
    };



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true keeps the menu shown with whatever the base class added.
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home (close) button behaves like the back key.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty result array means the request ended without an answer, so nothing changes.
        if (grantResults.length == 0) {
            return;
        }
        // Any single denial leaves the my-location layer off.
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        switch (requestCode) {
            case LOC_REQUEST:
                // The map is requested again because the grant can come before or after
                // onMapReady.
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        googleMap.setMyLocationEnabled(true);
                    }
                });
                break;
        }

    }
}
