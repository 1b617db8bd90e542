/*
 * Robolectric test of the stop detail screen for stop 1000, started through IntentHelper. It waits
 * for the prediction list and checks that each prediction is for this stop, that the routes are 1,
 * 2 and 61, and that the visit became the newest recent item. It then drives the rate button in
 * the list's last view, the favourite toggle across a recreate, and the vehicles-map menu item,
 * whose intent must carry the stop and those routes.
 */
package com.dorlavex.core.f.stops;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.VehiclesMapActivity;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StopDetailActivityTest extends AppTest {

    @Test
    public void showsPredictionsOfEveryRouteAtTheStopAndKeepsTheFavourite() throws Exception {
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
        IntentHelper.startStopDetailActivity(context(), "1000");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<StopDetailActivity> controller = Robolectric.buildActivity(StopDetailActivity.class, intent).setup();
        final StopDetailActivity activity = controller.get();
        assertEquals("4th St Transit Center", activity.getSupportActionBar().getTitle());

        final ListView list = activity.findViewById(R.id.predictionsListView);
        // More than two items means predictions have arrived. The adapter also holds items that
        // are not Prediction objects, so the loop filters by type.
        waitFor(() -> list.getAdapter().getCount() > 2);
        Set<String> routes = new TreeSet<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Prediction) {
                Prediction prediction = (Prediction) adapter.getItem(i);
                assertEquals("1000", prediction.stopTag);
                routes.add(prediction.routeTag);
            }
        }
        assertEquals("[1, 2, 61]", routes.toString());
        // Opening the stop recorded it as the newest recent item.
        assertEquals("1000", SharedPreferenceHelper.getRecentItems(context()).get(0).mSavedItem.stopTag);

        // Rate on a device without a store app: no crash, and the app is not marked as rated.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The rate button sits in the view built for the adapter's last item.
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.btn_rate_app).performClick();
        assertFalse(SharedPreferenceHelper.hasRatedApp(context()));

        // Favourite on: stored as a stop item, still shown after the screen is rebuilt; then off.
        menu(activity).performIdentifierAction(R.id.menu_item_favorite, 0);
        List<SavedItem> favourites = SharedPreferenceHelper.getSavedItems(context());
        assertEquals(1, favourites.size());
        assertEquals("1000", favourites.get(0).stopTag);
        assertEquals("stop", favourites.get(0).itemType);
        // After recreate, the new activity's menu must still show the favourite checked, and
        // toggling it again must remove it.
        controller.recreate();
        assertTrue(menu(controller.get()).findItem(R.id.menu_item_favorite).isChecked());
        menu(controller.get()).performIdentifierAction(R.id.menu_item_favorite, 0);
        assertTrue(SharedPreferenceHelper.getSavedItems(context()).isEmpty());
        assertFalse(menu(controller.get()).findItem(R.id.menu_item_favorite).isChecked());

        // The vehicles map of the stop's routes.
        menu(controller.get()).performIdentifierAction(R.id.menu_item_vehicles_map, 0);
        Intent vehicles = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VehiclesMapActivity.class.getName(), vehicles.getComponent().getClassName());
        assertEquals("1000", vehicles.getStringExtra("stop tag"));
        assertArrayEquals(new String[]{"1", "2", "61"},
                vehicles.getStringArrayExtra("routes tag string array for vehicle map activity"));
    }

    /**
     * Reads the menu from the activity's toolbar, which keeps working on the new activity after
     * recreate.
     */
    private static Menu menu(StopDetailActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }
}
