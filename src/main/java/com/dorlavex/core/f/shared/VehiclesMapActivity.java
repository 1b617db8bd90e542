/*
 * Shows live vehicle positions for the route tags passed in the intent and can also mark and zoom
 * to one stop. onCreate reads the extras and builds the map fragment. When the map is ready, it
 * enables my-location or asks for permission, marks the stop, and starts a vehicle load. Each
 * completed load sets a one-shot alarm 15 s later that broadcasts a private action. The receiver,
 * registered only from onResume to onPause, reloads on that broadcast, so the chain runs only
 * while resumed. onResume also starts a load of its own.
 */
package com.dorlavex.core.f.shared;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.R;
import com.dorlavex.core.f._base.BaseActivity;
import com.dorlavex.core.f.map.LocationPermissionRequestHelper;
import com.dorlavex.core.f.shared.asynctasks.LoadVehicleLocationsHelper;
import com.dorlavex.core.utils.helpers.BitmapHelper;
import com.dorlavex.core.utils.helpers.ConnectivityHelper;
import com.dorlavex.core.utils.helpers.ContentUriHelper;

import java.util.Arrays;

public class VehiclesMapActivity extends BaseActivity {
    /**
     * Request code passed in the permission request and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST = 24;

    /**
     * The same action string is set on the alarm's intent and filtered by the receiver, which
     * links the schedule to the reload.
     */
    private final static String BROADCAST_INTENT_ACTION = "com.thuptencho.vehiclesmapactivity.action";

    private MapFragment mMapFragment;
    /**
     * Bus icon for the stop marker, created once on first use in updateCameraOnStop.
     */
    BitmapDescriptor bitmapDescriptorBus;


    private String mStopTag;
    private String[] mRouteTags;
    private String agencyTag;


    /**
     * Created by the first update with that call's map and reused afterwards; the listener is set
     * again on each update.
     */
    private LoadVehicleLocationsHelper loadVehicleLocations;

    public final String TAG = VehiclesMapActivity.class.getSimpleName();


    /**
     * On each alarm broadcast, it gets the map and reloads, and that reload's completion schedules
     * the next alarm.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROADCAST_INTENT_ACTION.equals(intent.getAction())) {
                if (mMapFragment != null) {
                    mMapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            updateVehicleLocationsThenScheduleOnce(googleMap);
                        }
                    });
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_vehicles_map);

        // Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.vehicle_locations));
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        ViewGroup adViewContainer = findViewById(R.id.llAdViewContainer);

        super.initAdView(adViewContainer);

        Bundle extras = getIntent().getExtras();
        // Both values come from intent extras; the route tags go to the loader, and the stop tag
        // is optional.
        mRouteTags = extras.getStringArray("routes tag string array for vehicle map activity");
        mStopTag = extras.getString("stop tag");


        if (!ConnectivityHelper.hasConnection(this)) {
            Toast.makeText(this, R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_SHORT).show();
        }

        this.agencyTag =getResources().getString(R.string.settings_default_agency_value);

        // Example: routes {"5","7"} and stop "12" give "Routes:[5, 7]" and "Stop:12" on two lines.
        tvTitle.setText("Routes:" + Arrays.toString(mRouteTags) + "\nStop:" + mStopTag);

        // The fragment is built once per onCreate, not on each resume.
        setupMap();
    }

    @Override
    protected void onPause() {
        // Once unregistered, an alarm that fires while paused reloads nothing, so the 15-second
        // chain stops until onResume.
        unregisterReceiver(receiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(BROADCAST_INTENT_ACTION);
        // Registration is paired with the unregister in onPause.
        registerReceiver(receiver, intentFilter);

        // A resume reloads the vehicles at once, and that load's completion sets the next alarm.
        if (mMapFragment != null) {
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    updateVehicleLocationsThenScheduleOnce(googleMap);
                }
            });
        }
    }

    private void setupMap() {
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.rotateGesturesEnabled(false);
        mapOptions.zoomControlsEnabled(true);
        mapOptions.tiltGesturesEnabled(false);


        // A new fragment is created for each activity creation and replaces whatever the container
        // held.
        mMapFragment = MapFragment.newInstance(mapOptions);

        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {

                // Without permission it asks, and the grant handler enables my-location later.
                if (LocationPermissionRequestHelper.hasLocationPermission(VehiclesMapActivity.this)) {
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.setMyLocationEnabled(true);
                } else {
                    LocationPermissionRequestHelper.requestLocationPermissionsIfNecessary(VehiclesMapActivity.this, LOCATION_REQUEST);
                }


                // Padding is left, top, right, bottom in pixels: 10, 10, 10 and 120 at the bottom.
                map.setPadding(10, 10, 10, 120);

                // The stop marker and the zoom are applied only when a stop tag was passed.
                if (VehiclesMapActivity.this.mStopTag != null) {
                    updateCameraOnStop(VehiclesMapActivity.this.mStopTag);
                }

                updateVehicleLocationsThenScheduleOnce(map);
            }
        });

        getFragmentManager().beginTransaction()
                .replace(R.id.vehicle_map_fragment_container, mMapFragment, "mapFragment")
                .commit();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (grantResults.length == 0) {
            return;
        }
        // Any denied permission leaves the map unchanged.
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        switch (requestCode) {
            case LOCATION_REQUEST:
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                });
                break;

            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }



    private void updateVehicleLocationsThenScheduleOnce(@NonNull final GoogleMap map) {
        // Lazy creation binds the loader to the map from the first call.
        if (loadVehicleLocations == null) {
            loadVehicleLocations = new LoadVehicleLocationsHelper(this, map, agencyTag, mRouteTags);
        }
        loadVehicleLocations.setListener(new LoadVehicleLocationsHelper.OnLoadVehicleLocationHelperListener() {
            @Override
            public void onComplete() {
                scheduleOnceForUpdateVehicleLocations();
            }
        });
        loadVehicleLocations.runnow();
    }

    private void scheduleOnceForUpdateVehicleLocations() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 15 000 ms is 15 s, counted from when a load completes.
        long duration = 15000;
        Intent intent=new Intent();
        intent.setAction(BROADCAST_INTENT_ACTION);

        // FLAG_ONE_SHOT makes the PendingIntent usable for a single send, so each completed load
        // arms a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 254154, intent, PendingIntent.FLAG_ONE_SHOT);
        // ELAPSED_REALTIME counts time since boot and does not wake the device; on newer platforms
        // set is inexact, so delivery can come later than 15 s.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, pendingIntent);
    }


    private void updateCameraOnStop(@NonNull String stopTag) {
        // Queries the stop's content URI for title, lat and lon, which are read back by index 0, 1
        // and 2.
        Uri stopUri = ContentUriHelper.getStopUri(getApplicationContext(), stopTag);
        Cursor c = getContentResolver().query(
                stopUri,
                new String[]{"title", "lat", "lon"},
                null,
                null,
                null);

        // A null or empty cursor is closed if present, and the method returns without a marker or
        // camera move.
        if (!(c != null && c.getCount() > 0)) {
            if (c != null) {
                c.close();
            }
            return;
        }
        // Only the first row is used.
        c.moveToFirst();

        final String title = c.getString(0);
        final double lat = c.getDouble(1);
        final double lon = c.getDouble(2);

        final LatLng latLng = new LatLng(lat, lon);

        if (bitmapDescriptorBus == null) {
            bitmapDescriptorBus = BitmapDescriptorFactory.fromBitmap(BitmapHelper.fromVectorDrawableCompat(VectorDrawableCompat.create(getResources(), R.drawable.ic_directions_bus_black_24dp, null)));
        }

        final MarkerOptions markerOptions = new MarkerOptions()
                .title(title)
                .icon(bitmapDescriptorBus)
                .position(latLng);

        // The marker and a zoom-14 camera move are applied when the map is ready; they use values
        // already copied out of the cursor.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap
                        .addMarker(markerOptions)
                        .setVisible(true);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            }
        });


        // Closing here is safe for the pending callback because it captures only the copied
        // values.
        c.close();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds nothing to the base class menu.
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home (close) button acts like the back key.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
