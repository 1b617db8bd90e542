package com.dorlavex.core.f.map;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.amazon.geo.mapsv2.AmazonMap;
import com.dorlavex.core.AppTest;
import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Checks the Near Me map under both map providers, the one used being picked by the installer
 * package. Each test finds the map fragment in the main container, waits for the map and its
 * markers, and compares marker positions with NEAR. Panning east in two camera moves must add
 * exactly two new stops. Tapping the transit centre marker must open a dialog of arrivals whose
 * Open button starts that stop's detail. On the Google map, zooming below 15 also clears the
 * markers, and pausing stores the camera.
 */
public class NearmeMapTest extends AppTest {

    /** Stops 1000, 1103, 1115, 2104, 2114, 6106, 6111; 1104 and 1114 lie just east of the region. */
    private static final String NEAR = "[34.106,-117.2872, 34.1062,-117.287, 34.1072,-117.292, 34.1084,-117.2897, "
            + "34.1086,-117.2895, 34.11,-117.2898, 34.1102,-117.2902]";
    /** A pan east that brings in 1104 and 1114, as the camera changes it makes. */
    private static final double[] PAN_EAST = {-117.2875, -117.2870};

    @Test
    public void defaultInstallerShowsTheStopsInTheVisibleRegionOnTheGoogleMap() throws Exception {
        ActivityController<MainActivity> controller = openMapFromDrawer();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) mapFragment(controller.get())).getMapAsync(m -> map[0] = m);
        // At least seven markers means the first visible region has loaded. The exact set is
        // compared next.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() >= 7);
        Set<String> positions = new TreeSet<>();
        Marker transitCenter = null;
        for (Marker marker : map[0].getMarkers()) {
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
            // The transit centre marker is kept so that, after the pan, it can be tapped to check
            // it still leads to its stop.
            transitCenter = "4th St Transit Center".equals(marker.getTitle()) ? marker : transitCenter;
        }
        assertEquals(NEAR, positions.toString());

        // Panning east, in two camera changes, after the label tasks ended and memory was collected
        // adds 1104 and 1114 only, once each; every marker is still known by its stop.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        System.gc();
        for (double lon : PAN_EAST) {
            // Two quick moves start two loads that overlap, so any marker added by both loads
            // would push the count above nine.
            map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.1083, lon), 15f));
        }
        Thread.sleep(1000); // both loads end before the main thread adds what they found
        waitFor(() -> map[0].getMarkers().size() >= 9);
        waitFor(() -> true);
        // The seven stops from the start plus 1104 and 1114 make nine markers.
        assertEquals(9, map[0].getMarkers().size());
        map[0].performMarkerClick(transitCenter);
        assertDialogOpensTransitCenter(controller.get());

        // Below zoom 15 no stops; the camera is kept on pause.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.1086, -117.254), 14f));
        // At zoom 14 all stop markers are removed.
        waitFor(() -> map[0].getMarkers().isEmpty());
        controller.pause();
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(context());
        // Pausing writes the zoom as a float and the longitude as decimal text to the default
        // preferences, so -117.254 is read back as the string "-117.254".
        assertEquals(14f, saved.getFloat("last_camera_pos_zoom", -1f), 0f);
        assertEquals("-117.254", saved.getString("last_camera_pos_longitude", null));
    }

    @Test
    public void amazonInstallerShowsTheStopsInTheVisibleRegionOnTheAmazonMap() throws Exception {
        // Setting this installer package makes the app use the Amazon map fragment, which the cast
        // below relies on.
        context().getPackageManager().setInstallerPackageName(context().getPackageName(), "com.amazon.venezia");
        ActivityController<MainActivity> controller = openMapFromDrawer();
        final AmazonMap[] map = new AmazonMap[1];
        ((com.amazon.geo.mapsv2.MapFragment) mapFragment(controller.get())).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() >= 7);
        Set<String> positions = new TreeSet<>();
        com.amazon.geo.mapsv2.model.Marker transitCenter = null;
        for (com.amazon.geo.mapsv2.model.Marker marker : map[0].getMarkers()) {
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
            transitCenter = "4th St Transit Center".equals(marker.getTitle()) ? marker : transitCenter;
        }
        assertEquals(NEAR, positions.toString());

        // The same pan adds 1104 and 1114 once each, and the stop is still known by its marker.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        System.gc();
        for (double lon : PAN_EAST) {
            map[0].moveCamera(com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLngZoom(
                    new com.amazon.geo.mapsv2.model.LatLng(34.1083, lon), 15f));
        }
        Thread.sleep(1000);
        waitFor(() -> map[0].getMarkers().size() >= 9);
        assertEquals(9, map[0].getMarkers().size());
        map[0].performMarkerClick(transitCenter);
        assertDialogOpensTransitCenter(controller.get());
    }

    /**
     * Marks the policy as seen, builds MainActivity and switches to the map through the drawer. It
     * then waits until a map fragment of either kind is in the container and has a view.
     */
    private static ActivityController<MainActivity> openMapFromDrawer() throws Exception {
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(controller.get(), R.id.item_map);
        waitFor(() -> mapFragment(controller.get()) != null && mapFragment(controller.get()).getView() != null);
        return controller;
    }

    private static Fragment mapFragment(MainActivity main) {
        Fragment fragment = main.getFragmentManager().findFragmentById(R.id.main_container);
        // Any other fragment gives null, so the wait keeps polling while the previous section is
        // still shown.
        return fragment instanceof MapFragment || fragment instanceof com.amazon.geo.mapsv2.MapFragment ? fragment : null;
    }

    /** The tapped stop's dialog lists its arrivals; Open starts its stop detail. */
    private static void assertDialogOpensTransitCenter(MainActivity main) throws Exception {
        // The dialog counts as ready once its arrivals progress bar is no longer shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().findViewById(R.id.pbNearmeMarkerPredictions).isShown());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView()).toString();
        // The dialog text starts with the stop name, followed by an arrival for route 1, 2 or 61.
        assertTrue(shown, shown.matches("\\[4th St Transit Center, (1|2|61):.*"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), next.getComponent().getClassName());
        // The positive button starts stop detail with the tapped stop's tag, here 1000.
        assertEquals("1000", next.getStringExtra("stop tag"));
    }
}
