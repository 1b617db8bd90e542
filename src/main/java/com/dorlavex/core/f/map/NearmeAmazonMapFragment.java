/*
 * Shows a map of nearby stops. The camera starts from the position saved in preferences, or else
 * at the last fix or a default city. Whenever the camera changes at zoom 15 or more, stops inside
 * the visible bounds are fetched on a background loader. Their markers and route labels are then
 * added through handler. The markers and labels maps are keyed by stop tag and must be cleared or
 * pruned in step with map.clear and Marker.remove. Clicking a tracked marker flashes a grayscale
 * copy and opens a NearmeMarkerDialogFragment for that tag. onPause writes the last camera back to
 * preferences.
 */
package com.dorlavex.core.f.map;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.OnMapReadyCallback;
import com.amazon.geo.mapsv2.UiSettings;
import com.amazon.geo.mapsv2.model.BitmapDescriptor;
import com.amazon.geo.mapsv2.model.BitmapDescriptorFactory;
import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.GroundOverlay;
import com.amazon.geo.mapsv2.model.GroundOverlayOptions;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.OnStopsLoadListener;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.helpers.BitmapHelper;
import com.dorlavex.core.utils.helpers.ConnectivityHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The map fragment
 */
public class NearmeAmazonMapFragment extends MapFragment {

    private static final String TAG = NearmeMapFragment.class.getName();

    /**
     * Item ids for the two entries added in onCreateOptionsMenu; onOptionsItemSelected matches
     * them against the clicked item.
     */
    private static final int MAP_TOGGLE_TRAFFIC = 15642;
    private static final int MAP_TOGGLE_MAP_TYPE = 95541;

    private static final int CONNECTION_ERROR_DIALOG_REQUEST = 14;

    private Context mContext;

    /**
     * Maps a stop tag to its marker. It decides whether a stop still needs a marker and which tag
     * a clicked marker belongs to. The stop loaders' threads read it too.
     */
    private final Map<String, Marker> markers = new ConcurrentHashMap<>();

    /**
     * Maps a stop tag to its route label, which goes with the stop's marker.
     */
    private final Map<String, GroundOverlay> labels = new HashMap<>();

    /**
     * Set by the camera change listener. While it is still null, onPause writes nothing and the
     * previously saved camera stays.
     */
    private CameraPosition mCameraPosition;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Marker work posted from loader and timer threads runs there.
     */
    private Handler handler = new Handler();

    /**
     * Written only by listener. getSavedCameraPosition uses it when no zoom has been saved.
     */
    private Location mLastLocation;

    public static NearmeAmazonMapFragment newInstance() {

        NearmeAmazonMapFragment fragment = new NearmeAmazonMapFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    public NearmeAmazonMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getActivity is non-null in onCreate. The application context taken here serves toasts,
        // preferences and resources in later callbacks.
        mContext = getActivity().getApplicationContext();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only a warning: the map view is still created without a connection.
        if (!ConnectivityHelper.hasConnection(getActivity())) {
            Toast.makeText(getActivity(), R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_LONG).show();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {

        // SharedPreferences has no double type, so latitude and longitude are stored as strings
        // and zoom as a float. getSavedCameraPosition parses them back with Double.valueOf.
        if (mCameraPosition != null) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sp.edit();

            double mapLatitude = mCameraPosition.target.latitude;
            double mapLongitude = mCameraPosition.target.longitude;
            float mapZoom = mCameraPosition.zoom;

            editor.putString("last_camera_pos_latitude", String.valueOf(mapLatitude));
            editor.putString("last_camera_pos_longitude", String.valueOf(mapLongitude));
            editor.putFloat("last_camera_pos_zoom", mapZoom);

            editor.apply();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // setUpMap registers the listeners and moves the camera. The second getMapAsync also loads
        // markers for whatever view the map has when it is ready.
        setHasOptionsMenu(true);
        CameraPosition cameraPosition = getSavedCameraPosition();
        setUpMap(cameraPosition);

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(AmazonMap map) {
                loadStopsMarkers(map);
            }
        });

        ((MyApplication)(getActivity().getApplication())).setScreenName(getClass().getSimpleName());
    }

    /**
     * Chooses the start camera. A stored zoom of -1, the default, means nothing was saved. Then
     * the last fix is used at zoom 15, else the default city from resources at zoom 15, else null.
     * With a saved zoom, a missing coordinate string falls back to 0. For example, zoom 16 with
     * only latitude 45.5 stored gives a camera at (45.5, 0) and zoom 16.
     */
    @Nullable
    private CameraPosition getSavedCameraPosition() {

        CameraPosition cameraPosition = null;

        // The toast is shown on every call with a connection, whatever zoom is chosen.
        if (ConnectivityHelper.hasConnection(getActivity())) {
            Toast.makeText(mContext, "Zoom in to see the Stops", Toast.LENGTH_SHORT).show();
        }

        float mapZoom = PreferenceManager.getDefaultSharedPreferences(mContext).getFloat("last_camera_pos_zoom", -1.f);

        // Any negative value counts as unsaved. onPause only writes zoom values taken from a real
        // camera.
        if (mapZoom < 0) {

            // we don't have any valid camera predefined, so near me
            if (mLastLocation != null) {
                LatLng nearmeLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                cameraPosition = new CameraPosition(nearmeLatLng, 15f, 0.f, 0.f);
            } else {

                // no location yet, so zoom to default city location
                final String lat = mContext.getResources().getString(R.string.default_city_lat_n);
                final String lon = mContext.getResources().getString(R.string.default_city_lon_w);

                // A malformed resource makes Double.valueOf throw. The method then returns null,
                // and setUpMap leaves the map's camera where it is.
                try {
                    final LatLng defaultCityPosition = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                    cameraPosition = new CameraPosition(defaultCityPosition, 15f, 0.f, 0.f);
                } catch (Exception e) {
                    // invalid city coordinates, no camera position
                }

            }

        } else {

            // restore last camera position
            try {
                String strLatitude = PreferenceManager.getDefaultSharedPreferences(mContext).getString("last_camera_pos_latitude", null);
                String strLongitude = PreferenceManager.getDefaultSharedPreferences(mContext).getString("last_camera_pos_longitude", null);

                double mapCenterLat = 0;
                double mapCenterLon = 0;

                if (strLatitude != null) {
                    mapCenterLat = Double.valueOf(strLatitude);
                }

                if (strLongitude != null) {
                    mapCenterLon = Double.valueOf(strLongitude);
                }

                LatLng mapCenter = new LatLng(mapCenterLat, mapCenterLon);
                cameraPosition = new CameraPosition(mapCenter, mapZoom, 0.f, 0.f);
            } catch (NumberFormatException e) {
                // stored coordinates could not be parsed, no camera position
            }
        }

        return cameraPosition;
    }

    /**
     * Draws the original onto a new ARGB_8888 bitmap of the same size through a saturation-0 color
     * matrix. The matrix turns each pixel's colour into a gray level and keeps its alpha. The
     * original bitmap is not modified.
     */
    private Bitmap toGrayscale(Bitmap original) {

        final int imageHeight = original.getHeight();
        final int imageWidth = original.getWidth();

        Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(colorFilter);

        canvas.drawBitmap(original, 0, 0, paint);

        return newBitmap;
    }

    /**
     * Padding is in pixels (left, top, right, bottom), so map controls sit 100 px above the bottom
     * edge. The camera moves only for a non-null position with zoom 0 or more.
     */
    private void setUpMap(final CameraPosition cameraPosition) {

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(AmazonMap map) {
                if (map != null) {
                    map.setPadding(10, 10, 10, 100);
                    // A new click listener is created on each call, that is, on each resume, so
                    // its cached grayscale bitmap is rebuilt after a resume.
                    map.setOnMarkerClickListener(new OnMyMapMarkerClickListener(map));

                    map.setMyLocationEnabled(true);

                    final UiSettings uiSettings =  map.getUiSettings();
                    uiSettings.setAllGesturesEnabled(true);
                    uiSettings.setCompassEnabled(true);
                    uiSettings.setMyLocationButtonEnabled(true);
                    uiSettings.setZoomControlsEnabled(true);
                    uiSettings.setZoomGesturesEnabled(true);
                    uiSettings.setTiltGesturesEnabled(true);
                    uiSettings.setScrollGesturesEnabled(true);

                    if (cameraPosition != null && cameraPosition.zoom >= 0.f) {
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }

                    // Each change is stored for onPause and triggers a marker reload for the new
                    // bounds.
                    map.setOnCameraChangeListener(new AmazonMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition position) {

                            mCameraPosition = position;
                            loadStopsMarkers(map);
                        }
                    });

                    // enable location button click listener
                    map.setOnMyLocationButtonClickListener(new AmazonMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            // Returning false lets the default my-location behaviour run. The
                            // GPS/Wi-Fi dialog appears only when location is off.
                            if (!ConnectivityHelper.isLocationOn(mContext)) {
                                ConnectivityHelper.showGpsWifiDialog(getActivity());
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Zoom 14.9 gives false and 15 gives true. A null map gives true, but loadStopsMarkers returns
     * before calling this with null.
     */
    private boolean shouldShowMarkers(AmazonMap map) {
        if (map != null) {
            CameraPosition cameraPosition = map.getCameraPosition();
            if (cameraPosition.zoom < 15.f) {
                return false;
            }
        }
        return true;
    }

    private void loadStopsMarkers(final AmazonMap map) {

        if (map == null) {
            return;
        }

        // clear() removes every marker and ground overlay, so the tag maps are emptied to stay in
        // step.
        if (!shouldShowMarkers(map)) {
            map.clear();
            markers.clear();
            labels.clear();
            return;
        }

        // The bounds are read once here and used both for pruning and for the loader query, so
        // both work on the same region.
        final LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;

        // cleanup old markers no longer in the visible region
        final Iterator<Map.Entry<String, Marker>> markerIterator = markers.entrySet().iterator();
        while (markerIterator.hasNext()) {
            final Map.Entry<String, Marker> markerEntry = markerIterator.next();
            final Marker stopMarker = markerEntry.getValue();
            // A tracked marker goes together with its route label.
            if (stopMarker != null && !latLngBounds.contains(stopMarker.getPosition())) {
                stopMarker.remove();
                markerIterator.remove();
                final GroundOverlay label = labels.remove(markerEntry.getKey());
                if (label != null) {
                    label.remove();
                }
            }
        }

        final MyContentHelper mh = MyContentHelper.newInstance(mContext);
        // In onFinish, the stop list and icon are prepared on the callback's thread, while every
        // map call is posted through handler.
        mh.getStopsInAreaInBackgroundThread(latLngBounds, new OnStopsLoadListener() {

            @Override
            public void onFinish(final List<Stop> stops) {
                for (final Stop stop : stops) {
                    // This check skips stops already drawn. The second check inside the runnable
                    // catches a marker added after this read.
                    final Marker existingMarker = markers.get(stop.tag);

                    if (existingMarker == null) {

                        LatLng stopPosition = new LatLng(stop.lat, stop.lon);

                        final MarkerOptions markerOptions = new MarkerOptions().position(stopPosition);

                        // A fresh icon bitmap is built for each new stop.
                        final Bitmap bitmap = BitmapHelper.fromVectorDrawableCompat(VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_directions_bus_black_24dp, null));
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);

                        markerOptions.title(stop.title).icon(icon);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Another load that finished at the same time may have added it.
                                if (markers.containsKey(stop.tag)) {
                                    return;
                                }

                                final Marker newMarker = map.addMarker(markerOptions);
                                // Anchor (0.5, 0.5) centres the icon on the stop's coordinates.
                                newMarker.setAnchor(.5f, .5f);
                                newMarker.setVisible(true);

                                markers.put(stop.tag, newMarker);

                                // Renders the route list as red text at size 20. The overlay sits
                                // 0.00005 degrees of latitude south of the stop. Its width in
                                // metres is the text length times 1.3, so "1,5,22" (6 chars) gives
                                // 7.8 m.
                                BitmapHelper.getBitmapFromText(stop.routesCsv, 20f, Color.RED, new BitmapHelper.OnBitmapResultCallback() {
                                    @Override
                                    public void onComplete(Bitmap result) {

                                        final GroundOverlayOptions labelOptions = new GroundOverlayOptions();
                                        labelOptions.image(BitmapDescriptorFactory.fromBitmap(result));
                                        labelOptions.position(new LatLng(stop.lat + -0.00005, stop.lon), stop.routesCsv.length() * 1.3f);

                                        labels.put(stop.tag, map.addGroundOverlay(labelOptions));
                                    }
                                });


                            }
                        });
                    }

                }
            }

        });

    }

    @Nullable
    private Marker isStopAlreadyInMarkerArray(Stop stop) {
        String key = stop.tag;

        Marker selectedMarker = null;

        for (Map.Entry<String, Marker> markerEntry : markers.entrySet()) {
            String currentKey = markerEntry.getKey();
            if (key.equals(currentKey)) {
                selectedMarker = markerEntry.getValue();
                break;
            }
        }

        return selectedMarker;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Traffic gets order 0 and map type order 1; the check-box menu is inflated after them.
        super.onCreateOptionsMenu(menu, inflater);

        menu.add(0, MAP_TOGGLE_TRAFFIC, 0, R.string.menu_title_show_traffic);

        menu.add(0, MAP_TOGGLE_MAP_TYPE, 1, R.string.menu_title_toggle_maptype);

        inflater.inflate(R.menu.track_me_check_box, menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == MAP_TOGGLE_TRAFFIC) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(AmazonMap map) {
                    if (map != null) {
                        if (map.isTrafficEnabled()) {
                            // The title names the next action: once traffic is on, the item reads
                            // hide traffic.
                            item.setTitle(R.string.menu_title_show_traffic);
                            map.setTrafficEnabled(false);
                        } else {
                            item.setTitle(R.string.menu_title_hide_traffic);
                            map.setTrafficEnabled(true);
                        }
                    }
                }
            });


        } else if (itemId == MAP_TOGGLE_MAP_TYPE) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(AmazonMap map) {
                    if (map != null) {
                        // toggle the map type
                        if (map.getMapType() == AmazonMap.MAP_TYPE_HYBRID) {
                            map.setMapType(AmazonMap.MAP_TYPE_NORMAL);
                        } else {
                            map.setMapType(AmazonMap.MAP_TYPE_HYBRID);
                        }
                    }
                }
            });
        } else if (itemId == R.id.checkbox_showposition && item.isCheckable()) {
            // Only the check state flips here; nothing else in this method reads it.
            item.setChecked(!item.isChecked());
        }

        // Returning false for every item leaves the event unconsumed, so other handlers still
        // receive it.
        return false;
    }

    private void showErrorDialog(int errorCode) {

        GooglePlayServicesUtil.showErrorDialogFragment(errorCode, getActivity(), null, CONNECTION_ERROR_DIALOG_REQUEST, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Handles clicks for one map. grayscale is built lazily on the first click and reused for
     * later ones.
     */
    class OnMyMapMarkerClickListener implements AmazonMap.OnMarkerClickListener {

        private AmazonMap map;

        public OnMyMapMarkerClickListener(AmazonMap map) {
            this.map = map;
        }

        Bitmap grayscale;

        @Override
        public boolean onMarkerClick(Marker marker) {

            animateMarker(map, marker);

            String stopTag = null;

            // Linear search by marker id; the last match wins. A marker not in the map, such as
            // the temporary grayscale copy, leaves stopTag null. The click is then consumed
            // without opening a dialog.
            Iterator<Map.Entry<String, Marker>> it = markers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Marker> pairs = it.next();
                Marker value = pairs.getValue();

                if (value.getId().equals(marker.getId())) {
                    stopTag = pairs.getKey();
                }
            }

            if (stopTag == null) {
                return true;
            }

            NearmeMarkerDialogFragment nearmeMarkerDialogFragment;
            // A dialog already shown under the same tag is removed first, so only one is attached.
            // The transaction is committed only when something is removed.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag(NearmeMarkerDialogFragment.TAG);
            if (prev != null) {
                ft.remove(prev);
                ft.commit();
            }

            nearmeMarkerDialogFragment = NearmeMarkerDialogFragment.newInstance(stopTag);
            nearmeMarkerDialogFragment.show(getActivity().getFragmentManager(), NearmeMarkerDialogFragment.TAG);

            return true;
        }

        /**
         * Puts a grayscale copy over the clicked marker for about 200 ms. Anchor 0.55 places the
         * copy slightly up and left of the original, whose anchor is 0.5.
         */
        private void animateMarker(AmazonMap map, Marker marker) {
            if (grayscale == null) {

                // create a grayscale bitmap for the marker
                Bitmap bitmap = BitmapHelper.fromVectorDrawableCompat(VectorDrawableCompat.create(getResources(), R.drawable.ic_directions_bus_black_24dp, null));
                grayscale = toGrayscale(bitmap);
            }

            // briefly show a grayscale marker on top of the clicked one
            MarkerOptions animatedOptions = new MarkerOptions().position(marker.getPosition());
            animatedOptions.icon(BitmapDescriptorFactory.fromBitmap(grayscale));
            final Marker newMarker = map.addMarker(animatedOptions);
            newMarker.setAnchor(.55f, .55f);

            // Timer fires on its own thread, so removal after 200 ms is posted back to the
            // handler; then the timer ends its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            newMarker.setVisible(false);
                            newMarker.remove();
                        }
                    });
                }
            }, 200L);

            // Runs on handler's thread after the work already queued there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    newMarker.setVisible(true);
                }
            });
        }
    }

    /**
     * On each fix, stores the location and moves the camera there at zoom 15. Zoom 15 is the
     * lowest zoom at which shouldShowMarkers allows markers. The other three callbacks ignore
     * provider changes.
     */
    LocationListener listener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            mLastLocation = location;

            final LatLng nearmeLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(AmazonMap map) {
                    if (map != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(nearmeLatLng, 15f));
                    }
                }
            });
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };
}
