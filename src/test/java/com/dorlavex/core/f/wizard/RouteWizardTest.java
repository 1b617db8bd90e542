/*
 * Robolectric tests that walk the main route list, the route wizard's direction and stop steps and
 * the route detail screen through their views, then check predictions, map markers, the favourite
 * toggle and the route filter. Each test reaches a screen either by clicking rows from startMain
 * or by building RouteDetailActivity directly from detailIntent. The screens fill asynchronously,
 * so every check waits on view state with waitFor before reading it. row and marker look up a list
 * row or map marker by text, and feedMinutes queries the predictions feed directly so the screen
 * can be compared with what the feed currently says.
 */
package com.dorlavex.core.f.wizard;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RouteWizardTest extends AppTest {

    @Test
    public void routeDirectionStopShowsFeedPredictionsAndVehicles() throws Exception {
        // startMain returns only once all three routes are on screen, so the row lookup below can
        // find its target.
        final MainActivity main = startMain().get();
        RecyclerView routes = main.findViewById(R.id.routesRecyclerView);
        // row only searches attached children, so this row must already be laid out.
        row(routes, "61 Foothill / Fontana").performClick();

        // follow(main) yields the WizardActivity that the row click started.
        final WizardActivity wizard = follow(main);
        assertTrue(wizard.getFragmentManager().findFragmentByTag(WizardActivity.FTAG_WIZARD_DIRECTIONS_FRAGMENT) instanceof DirectionsFragment);
        // Route 61 has two directions, so two rows mark the direction list as loaded.
        waitFor(() -> ((RecyclerView) wizard.findViewById(R.id.directionsRecyclerView)).getChildCount() == 2);
        row((RecyclerView) wizard.findViewById(R.id.directionsRecyclerView), "East to Court St").performClick();
        waitFor(() -> wizard.findViewById(R.id.stopsRecyclerView) != null);
        final RecyclerView stops = wizard.findViewById(R.id.stopsRecyclerView);
        ((EditText) wizard.findViewById(R.id.editTextFilterStops)).setText("4th");
        waitFor(() -> stops.getChildCount() == 1);
        row(stops, "4th St Transit Center").performClick();

        final RouteDetailActivity detail = follow(wizard);
        // The label joins the route tag with the chosen stop's title.
        assertEquals("61 at 4th St Transit Center", ((TextView) detail.findViewById(R.id.labelRoute)).getText().toString());
        final ListView list = detail.findViewById(R.id.predictionsListView);
        // The footer is used as the sign that the prediction rows are in place.
        waitFor(() -> list.getFooterViewsCount() == 1);
        // Rows between the header and the footer: at most three, soonest first, as the feed says.
        ListAdapter rows = list.getAdapter();
        List<Integer> shown = new ArrayList<>();
        // Position 0 is the header and the last position is the footer, so only positions 1 to
        // count-2 are predictions.
        for (int i = 1; i < rows.getCount() - 1; i++) {
            String minutes = texts(rows.getView(i, null, list)).get(0);
            // The first text of a row is its time: "due" counts as 0 and "7 min" parses to 7.
            shown.add(minutes.equals("due") ? 0 : Integer.parseInt(minutes.replace(" min", "")));
        }
        // Stop 1000 is 4th St Transit Center; the list comes back sorted ascending, so index i
        // pairs with the screen's i-th soonest row.
        List<Integer> feed = feedMinutes("61", "1000");
        assertEquals(3, shown.size());
        for (int i = 0; i < 3; i++) {
            // A one-minute tolerance lets a minute boundary pass between the two requests, for
            // example 6 shown against 7 in the feed.
            assertTrue(shown + " vs feed " + feed, Math.abs(shown.get(i) - feed.get(i)) <= 1);
        }

        // The map shows the stop and the route's vehicles; tapping a row centres that row's vehicle.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) detail.getFragmentManager().findFragmentByTag("MyMapFragment")).getMapAsync(m -> map[0] = m);
        // More than one marker means the stop marker plus at least one vehicle.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() > 1);
        Marker vehicle = null;
        int row = 0;
        // The pre-increment starts at row 1 and stops before the footer. When a marker titled with
        // "vehicle " and the row's item id is found, row is left on that same position for the
        // click below.
        while (vehicle == null && ++row < rows.getCount() - 1) {
            vehicle = marker(map[0], "vehicle " + rows.getItemId(row));
        }
        assertNotNull(vehicle);
        // Clicking the row whose vehicle was found must centre the camera exactly on that marker.
        list.performItemClick(rows.getView(row, null, list), row, rows.getItemId(row));
        assertEquals(vehicle.getPosition(), map[0].getCameraPosition().target);

        // A stop the feed does not know shows the feed's error text instead of the list.
        final RouteDetailActivity unknown = Robolectric.buildActivity(RouteDetailActivity.class, detailIntent("61", "61_east", "9999")).setup().get();
        final TextView error = unknown.findViewById(R.id.errorMessage);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString(), error.getText().toString().contains("is on none of the directions for r=61"));
        // The prediction list's container is hidden while the error text shows.
        assertEquals(View.GONE, unknown.findViewById(R.id.swipe_container).getVisibility());
    }

    @Test
    public void favouriteTogglePersists() throws Exception {
        // detailMenu builds a fresh activity each time, so a checked state can only come from what
        // was saved.
        Menu menu = detailMenu();
        assertFalse(menu.findItem(R.id.menu_item_favorite).isChecked());
        menu.performIdentifierAction(R.id.menu_item_favorite, 0);
        List<SavedItem> saved = SharedPreferenceHelper.getSavedItems(context());
        assertEquals(1, saved.size());
        // The saved item records the stop tag from detailIntent's "1000".
        assertEquals("1000", saved.get(0).stopTag);

        // A new activity must read the saved favourite back as checked, and a second toggle must
        // delete it.
        menu = detailMenu();
        assertTrue(menu.findItem(R.id.menu_item_favorite).isChecked());
        menu.performIdentifierAction(R.id.menu_item_favorite, 0);
        assertTrue(SharedPreferenceHelper.getSavedItems(context()).isEmpty());
        assertFalse(detailMenu().findItem(R.id.menu_item_favorite).isChecked());
    }

    @Test
    public void routesFilterClearsAndSurvivesReturn() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        final RecyclerView routes = controller.get().findViewById(R.id.routesRecyclerView);
        EditText filter = controller.get().findViewById(R.id.editTextFilterRoutesListView);
        filter.setText("6");
        // "6" appears only in "61 Foothill / Fontana" among the three route titles.
        waitFor(() -> routes.getAdapter().getItemCount() == 1);
        // Clearing the filter brings every route back.
        filter.setText("");
        waitFor(() -> routes.getAdapter().getItemCount() == 3);

        // Coming back from the wizard keeps the filtered routes readable.
        filter.setText("Foot");
        waitFor(() -> routes.getAdapter().getItemCount() == 1);
        row(routes, "61 Foothill / Fontana").performClick();
        // Running the activity through pause, stop, restart, start and resume repeats what happens
        // when the user comes back from the wizard.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> routes.getChildCount() == 1);
        // The filter "Foot" must still be applied after the return, leaving only route 61.
        assertEquals("[61 Foothill / Fontana]", texts(routes).toString());
    }

    private static ActivityController<MainActivity> startMain() throws Exception {
        // The privacy policy is marked as seen before the activity is built.
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView routes = controller.get().findViewById(R.id.routesRecyclerView);
        // Waits for the adapter and all three routes of the data to appear.
        waitFor(() -> routes.getAdapter() != null && routes.getChildCount() == 3);
        return controller;
    }

    private static Intent detailIntent(String route, String direction, String stop) {
        return new Intent(context(), RouteDetailActivity.class)
                .putExtra("routeTag", route).putExtra("directionTag", direction).putExtra("stop tag", stop);
    }

    private static Menu detailMenu() throws Exception {
        // Route 1, direction 1_east, stop 1000 is the favourite that favouriteTogglePersists
        // toggles.
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, detailIntent("1", "1_east", "1000")).setup().get();
        final Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        // The favourite item may be added to the toolbar menu only after setup, so the lookup
        // waits for it.
        waitFor(() -> menu.findItem(R.id.menu_item_favorite) != null);
        return menu;
    }

    /**
     * Returns the first attached child whose texts contain the given text; otherwise fails with
     * every visible text in the message.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Returns the first marker whose title contains titlePart, skipping untitled markers, or null
     * when none matches.
     */
    private static Marker marker(GoogleMap map, String titlePart) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().contains(titlePart)) {
                return marker;
            }
        }
        return null;
    }

    /** The minutes of the stand-in's predictions for the route at the stop, soonest first. */
    private static List<Integer> feedMinutes(String route, String stop) throws Exception {
        // Asks the predictions command for agency omnitrans at the given route and stop tag.
        String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=omnitrans&r=" + route + "&s=" + stop;
        List<Integer> minutes = new ArrayList<>();
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter reads the whole body as one token, and the pattern collects every
            // minutes attribute from all directions, so two directions with 12, 27 and 3, 18 give
            // [3, 12, 18, 27] after sorting.
            Matcher m = Pattern.compile(" minutes=\"(\\d+)\"").matcher(scanner.useDelimiter("\\A").next());
            while (m.find()) {
                minutes.add(Integer.parseInt(m.group(1)));
            }
        }
        Collections.sort(minutes);
        return minutes;
    }
}
