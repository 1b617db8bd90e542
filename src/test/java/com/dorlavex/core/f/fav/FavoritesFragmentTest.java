package com.dorlavex.core.f.fav;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.f.wizard.RouteDetailActivity;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Exercises the favourites section of MainActivity. Items can be saved by tapping the favourite
 * menu item on the route and stop detail screens, or written directly through
 * SharedPreferenceHelper. They appear as cards that show arrivals, open their detail screen, keep
 * a chosen colour and can be deleted until the empty view shows. Each test marks the policy as
 * seen, opens favourites through the navigation drawer, and polls with waitFor until rows and
 * their texts are in place.
 */
public class FavoritesFragmentTest extends AppTest {

    /**
     * An arrival in a row reads either as a count of minutes, such as "4 min", or as "due". find
     * accepts it anywhere in the row's text.
     */
    private static final Pattern ARRIVAL = Pattern.compile("\\d+ min|due");

    @Before
    public void skipPolicy() {
        // With the policy already seen, the screens under test are built directly, without the
        // first-run policy step.
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
    }

    @Test
    public void markedRouteAndStopAreListedWithArrivalsAndOpen() throws Exception {
        Intent route = new Intent(context(), RouteDetailActivity.class)
                .putExtra("routeTag", "61").putExtra("directionTag", "61_east").putExtra("stop tag", "1000");
        // Tapping favourite on a route detail screen built with these extras saves that route,
        // direction and stop.
        tapMenu(Robolectric.buildActivity(RouteDetailActivity.class, route).setup().get(), R.id.menu_item_favorite);
        Intent stop = new Intent(context(), StopDetailActivity.class).putExtra("stop tag", "6111");
        tapMenu(Robolectric.buildActivity(StopDetailActivity.class, stop).setup().get(), R.id.menu_item_favorite);

        MainActivity main = openFavorites();
        final RecyclerView list = main.findViewById(R.id.favorites_recycler_view);
        // Both rows must exist and each must show an arrival before the checks run. The route row
        // is expected first and the stop row second.
        waitFor(() -> list.getChildCount() == 2
                && ARRIVAL.matcher(texts(list.getChildAt(0)).toString()).find()
                && ARRIVAL.matcher(texts(list.getChildAt(1)).toString()).find());
        assertEquals("Favorites", main.getSupportActionBar().getTitle());
        // The route row's first text only has to contain the stop name, while the stop row's first
        // text must equal it exactly.
        assertTrue(texts(list.getChildAt(0)).get(0).contains("4th St Transit Center"));
        assertEquals("Court St / Arrowhead Ave", texts(list.getChildAt(1)).get(0));
        // The stop row's second text begins with the route tag and a line break, e.g. "61\n"
        // followed by more. The whole row text is the failure message.
        assertTrue(texts(list.getChildAt(1)).toString(), texts(list.getChildAt(1)).get(1).startsWith("61\n"));

        // The open button starts the detail screen with the same extras the favourite was saved
        // with.
        list.getChildAt(0).findViewById(R.id.fav_btn_open).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("61", next.getStringExtra("routeTag"));
        assertEquals("61_east", next.getStringExtra("directionTag"));
        assertEquals("1000", next.getStringExtra("stop tag"));

        list.getChildAt(1).findViewById(R.id.fav_btn_open).performClick();
        next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6111", next.getStringExtra("stop tag"));
    }

    @Test
    public void recolourIsKeptAfterOpeningAndDeleteEmptiesTheList() throws Exception {
        SavedItem route = new SavedItem();
        route.setAsRouteItem("61", "61_east", "1000", "Route 61", -1);
        // An explicit id of 7 lets the test confirm later that opening the route keeps the same
        // stored record.
        route._id = 7;
        // The route is stored before the stop, so it is expected at index 0 of getSavedItems and
        // as the first row.
        SharedPreferenceHelper.putFavorites(context(), route);
        SavedItem stop = new SavedItem();
        stop.setAsStopItem("6111", "Court St", -1);
        SharedPreferenceHelper.putFavorites(context(), stop);

        MainActivity main = openFavorites();
        final RecyclerView list = main.findViewById(R.id.favorites_recycler_view);
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.fav_btn_color).performClick();
        // The colour button shows a PopupWindow, and Robolectric records the latest one on the
        // application.
        PopupWindow popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.option_color_2).performClick();
        // Picking a colour closes the popup and stores the colour on the saved item at once,
        // before the card is redrawn.
        assertFalse(popup.isShowing());
        final int chosen = context().getResources().getColor(R.color.favorite_color_2);
        assertEquals(chosen, SharedPreferenceHelper.getSavedItems(context()).get(0).backgroundColor);
        // The card repaints later, so the test waits until its background matches the stored
        // colour.
        waitFor(() -> ((CardView) list.getChildAt(0)).getCardBackgroundColor().getDefaultColor() == chosen);

        // Opening the recoloured route shows it as a favourite and leaves it as it was.
        list.getChildAt(0).findViewById(R.id.fav_btn_open).performClick();
        // The detail screen started by the open button is built here, so its toolbar menu can be
        // checked.
        RouteDetailActivity detail = follow(main);
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_item_favorite) != null);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_item_favorite).isChecked());
        List<SavedItem> saved = SharedPreferenceHelper.getSavedItems(context());
        // After the route is opened, the stored item still equals the original and keeps its
        // colour and id 7. Showing it as a favourite therefore neither replaces nor re-adds it.
        assertEquals(route, saved.get(0));
        assertEquals(chosen, saved.get(0).backgroundColor);
        assertEquals(7, saved.get(0)._id);

        // Deleting the stop row first leaves one row, so the empty view stays gone. Deleting the
        // last row empties storage and shows the empty view.
        list.getChildAt(1).findViewById(R.id.fav_btn_delete).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, SharedPreferenceHelper.getSavedItems(context()).size());
        View empty = main.findViewById(R.id.empty);
        assertEquals(View.GONE, empty.getVisibility());
        list.getChildAt(0).findViewById(R.id.fav_btn_delete).performClick();
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(SharedPreferenceHelper.getSavedItems(context()).isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * Builds MainActivity without an intent and switches to favourites through the drawer item,
     * then waits until the fragment's list is in place.
     */
    private static MainActivity openFavorites() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.item_favorites);
        waitFor(() -> main.findViewById(R.id.favorites_recycler_view) != null);
        return main;
    }

    private static void tapMenu(Activity activity, int id) throws Exception {
        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar menu may not hold the item right after setup, so the test waits for it
        // before performIdentifierAction runs it like a tap.
        waitFor(() -> toolbar.getMenu().findItem(id) != null);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }
}
