package com.dorlavex.core.f.shared;

import android.content.Intent;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.R;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoutePathMapActivityTest extends AppTest {

    @Test
    public void showsTheRouteStopsItsPathAndVehiclesAndOpensAStop() throws Exception {
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
        IntentHelper.startRoutePathMapActivity(context(), "61", "MainActivity");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RoutePathMapActivity activity = Robolectric.buildActivity(RoutePathMapActivity.class, intent).setup().get();
        final GoogleMap map = map(activity);
        // Route 61 (around the clock): 13 stops, at least one vehicle, one path per direction.
        waitFor(() -> map.getMarkers().size() > 13 && map.getPolylines().size() == 2);

        Set<String> stops = new TreeSet<>();
        Set<String> vehicleRoutes = new TreeSet<>();
        Marker stop6106 = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() != null) {
                stops.add((String) marker.getTag());
                stop6106 = "6106".equals(marker.getTag()) ? marker : stop6106;
            } else {
                vehicleRoutes.add(marker.getTitle().replaceAll(", vehicle .*", ""));
            }
        }
        assertEquals("[1000, 6101, 6102, 6103, 6104, 6105, 6106, 6111, 6112, 6113, 6114, 6115, 6116]",
                stops.toString());
        assertEquals("[Route 61]", vehicleRoutes.toString());
        assertTrue(map.getPolylines().get(0).getPoints().size() > 1);

        map.performInfoWindowClick(stop6106);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6106", next.getStringExtra("stop tag"));
    }

    static GoogleMap map(android.app.Activity activity) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.vehicle_map_fragment_container) != null);
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.vehicle_map_fragment_container))
                .getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }
}
