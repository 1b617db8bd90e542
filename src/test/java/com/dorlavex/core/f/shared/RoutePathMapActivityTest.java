/*
 * Robolectric test of the route path map for route 61, opened through IntentHelper's start intent.
 * It reads the GoogleMap from the activity's MapFragment and splits the markers by tag: stop
 * markers carry their stop tag, and untagged markers are taken as vehicles. The test then follows
 * the screen through a pause and resume, a recreate, and a zoom that retags the stops. It checks
 * that vehicles reload on a 15-second period while stops, paths and camera stay, and that a stop's
 * info window opens StopDetailActivity. The map helper is shared with VehiclesMapActivityTest.
 */
package com.dorlavex.core.f.shared;

import android.content.Intent;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.R;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RoutePathMapActivityTest extends AppTest {

    @Test
    public void showsTheRouteStopsItsPathAndVehiclesAndOpensAStop() throws Exception {
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
        IntentHelper.startRoutePathMapActivity(context(), "61", "MainActivity");
        // The activity is built from the intent IntentHelper actually started, so its extras are
        // the ones the app passes.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<RoutePathMapActivity> controller = Robolectric.buildActivity(RoutePathMapActivity.class, intent).setup();
        final GoogleMap map = map(controller.get());
        // Route 61 (around the clock): 13 stops, at least one vehicle, one path per direction.
        waitFor(() -> map.getMarkers().size() > 13 && map.getPolylines().size() == 2);

        // A tagged marker counts as a stop and an untagged one as a vehicle. The TreeSets sort the
        // stop tags as strings into a fixed order.
        Set<String> stops = new TreeSet<>();
        Set<String> vehicleRoutes = new TreeSet<>();
        Marker stop6106 = null, vehicle = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() != null) {
                stops.add((String) marker.getTag());
                stop6106 = "6106".equals(marker.getTag()) ? marker : stop6106;
            } else {
                // Stripping ", vehicle ..." from a title such as "Route 61, vehicle 7" leaves
                // "Route 61", so a single entry means every vehicle belongs to the route.
                vehicleRoutes.add(marker.getTitle().replaceAll(", vehicle .*", ""));
                vehicle = marker;
            }
        }
        assertEquals("[1000, 6101, 6102, 6103, 6104, 6105, 6106, 6111, 6112, 6113, 6114, 6115, 6116]",
                stops.toString());
        assertEquals("[Route 61]", vehicleRoutes.toString());
        assertTrue(map.getPolylines().get(0).getPoints().size() > 1);

        // Clicking the stop's info window must start StopDetailActivity with that stop's tag.
        map.performInfoWindowClick(stop6106);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6106", next.getStringExtra("stop tag"));
        // a vehicle's info window opens nothing, also after a stop's
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        map.performInfoWindowClick(vehicle);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Back from the stop: the vehicles load at once and again 15 s later (the feed's vehicles report every
        // 15 s); the stops, the paths and the camera the user moved stay as they were.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.1, -117.3), 16));
        controller.pause().resume();
        Thread.sleep(15000);
        ShadowLooper.idleMainLooper();
        final List<LatLng> positions = vehiclePositions(map);
        // Advancing the main looper's clock by 15 seconds triggers the periodic reload, after
        // which the vehicle positions must differ from the snapshot.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        waitFor(() -> !vehiclePositions(map).equals(positions));
        // The markers minus the vehicles must still be exactly the 13 stops, so the reload
        // replaced vehicles without adding stops twice.
        assertEquals(13, map.getMarkers().size() - vehiclePositions(map).size());
        assertEquals(2, map.getPolylines().size());
        assertEquals(16f, map.getCameraPosition().zoom, 0f);

        // Turned: the new screen's map shows the stops, the paths and the vehicles again, at the same camera.
        final GoogleMap turned = map(controller.recreate().get());
        waitFor(() -> turned.getMarkers().size() > 13 && turned.getPolylines().size() == 2);
        // The recreated map's camera position must equal the old one.
        assertEquals(map.getCameraPosition(), turned.getCameraPosition());

        // Zoomed in (the reload tags each stop's marker anew), then memory collected: a stop's
        // marker still opens it.
        Marker turned6106 = null;
        for (Marker marker : turned.getMarkers()) {
            turned6106 = "6106".equals(marker.getTag()) ? marker : turned6106;
        }
        final Marker stop = turned6106;
        // identityHashCode tells whether the zoom's reload replaced the tag with a new object,
        // even when the new tag has the same text.
        final int tagBefore = System.identityHashCode(stop.getTag());
        turned.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.1, -117.3), 17));
        waitFor(() -> System.identityHashCode(stop.getTag()) != tagBefore);
        // After the collection, the marker's current tag must still lead to stop 6106.
        System.gc();
        turned.performInfoWindowClick(stop);
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null next activity is turned into a null string, so the assertion fails with a message
        // instead of a NullPointerException.
        assertEquals("6106", next == null ? null : next.getStringExtra("stop tag"));
    }

    /**
     * Returns the positions of untagged markers in the map's order. List.equals compares them in
     * that order.
     */
    private static List<LatLng> vehiclePositions(GoogleMap map) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() == null) {
                positions.add(marker.getPosition());
            }
        }
        return positions;
    }

    /**
     * Waits until the map fragment is attached, then asks it for the map asynchronously and waits
     * until the callback has stored it. A one-element array is used because the lambda can write
     * into it but cannot assign a local variable.
     */
    static GoogleMap map(android.app.Activity activity) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.vehicle_map_fragment_container) != null);
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.vehicle_map_fragment_container))
                .getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }
}
