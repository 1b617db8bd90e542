package com.dorlavex.core.f.shared.asynctasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.R;
import com.dorlavex.core.models.Vehicle;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.nextbus.webservice.NBRestClient;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.helpers.BitmapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the live vehicles of some routes on a map: one marker per vehicle, keyed by vehicle id,
 * pointing along the vehicle's heading. Each runnow() loads every route's vehicles on a background
 * thread, then places or moves the markers on the main thread and calls the listener.
 */
public class LoadVehicleLocationsHelper {

    public interface OnLoadVehicleLocationHelperListener {
        /**
         * Runs on the main thread after each load, also when the load failed.
         */
        void onComplete();
    }

    /**
     * The feed answers a request without a time with the reports of the last 15 minutes; a vehicle
     * whose newest report is older than that is taken as gone and its marker is removed.
     */
    private static final long REPORT_WINDOW_MILLIS = 15 * 60 * 1000;

    private final Context context;
    private final GoogleMap map;
    private final String agency;
    private final String[] routeTags;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The feed's lastTime of the previous response per route. The next request asks only for
     * reports after it, so a vehicle without a new report is missing from that response and keeps
     * its marker.
     */
    private final Map<String, String> lastTimes = new ConcurrentHashMap<>();

    /** Used on the main thread only. */
    private final Map<String, Marker> markers = new HashMap<>();
    private final Map<String, Long> reportTimes = new HashMap<>();
    private BitmapDescriptor vehicleIcon;

    private OnLoadVehicleLocationHelperListener listener;

    public LoadVehicleLocationsHelper(Context context, GoogleMap map, String agency, String[] routeTags) {
        this.context = context;
        this.map = map;
        this.agency = agency;
        this.routeTags = routeTags;
    }

    public void setListener(OnLoadVehicleLocationHelperListener listener) {
        this.listener = listener;
    }

    /**
     * May be called from any thread. A route whose request fails is skipped for this round.
     */
    public void runnow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Vehicle> vehicles = new ArrayList<>();
                final Map<String, Long> newReportTimes = new HashMap<>();
                long newestFeedTime = 0;
                for (String routeTag : routeTags) {
                    String lastTime = lastTimes.get(routeTag);
                    try {
                        CommandVehicleLocations response = NBRestClient.getCommandVehicleLocations(
                                agency, routeTag, lastTime != null ? lastTime : "0");
                        long feedTime = Long.parseLong(response.getLastTime());
                        newestFeedTime = Math.max(newestFeedTime, feedTime);
                        for (CommandVehicleLocations.VehicleResponse vehicleResponse : response.getVehicles()) {
                            Vehicle vehicle = Vehicle.fromVehicleResponse(vehicleResponse);
                            vehicles.add(vehicle);
                            newReportTimes.put(vehicle._id, feedTime - vehicle.secsSinceReport * 1000L);
                        }
                        lastTimes.put(routeTag, response.getLastTime());
                    } catch (Exception e) {
                        L.printStackTrace(e);
                    }
                }
                final long feedNow = newestFeedTime;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showVehicles(vehicles, newReportTimes, feedNow);
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        }).start();
    }

    private void showVehicles(List<Vehicle> vehicles, Map<String, Long> newReportTimes, long feedNow) {
        if (vehicleIcon == null) {
            vehicleIcon = BitmapDescriptorFactory.fromBitmap(BitmapHelper.fromVectorDrawableCompat(
                    VectorDrawableCompat.create(context.getResources(), R.drawable.ic_wizard_vehicle_marker, null)));
        }
        for (Vehicle vehicle : vehicles) {
            LatLng position = new LatLng(vehicle.lat, vehicle.lon);
            Marker marker = markers.get(vehicle._id);
            if (marker == null) {
                marker = map.addMarker(new MarkerOptions()
                        .position(position)
                        .title(context.getString(R.string.vehicle_marker_title, vehicle.routeTag, vehicle._id))
                        .icon(vehicleIcon)
                        .rotation(vehicle.heading)
                        .anchor(0.5f, 0.5f)
                        .flat(true));
                markers.put(vehicle._id, marker);
            } else {
                marker.setPosition(position);
                marker.setRotation(vehicle.heading);
            }
        }
        reportTimes.putAll(newReportTimes);

        // Without any answer from the feed this round, there is no feed time to age reports by.
        if (feedNow == 0) {
            return;
        }
        Iterator<Map.Entry<String, Marker>> iterator = markers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Marker> entry = iterator.next();
            Long reportTime = reportTimes.get(entry.getKey());
            if (reportTime == null || feedNow - reportTime > REPORT_WINDOW_MILLIS) {
                entry.getValue().remove();
                reportTimes.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    /**
     * Centres the map on the marker of the vehicle with this id; does nothing while that vehicle
     * has no marker.
     */
    public void animateCameraToMarker(String vehicleId) {
        Marker marker = markers.get(vehicleId);
        if (marker != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }
}
