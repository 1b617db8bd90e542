/*
 * Robolectric tests of the recent-items list. One test drives the real screens: it opens two
 * route-detail activities, which record them as recent, then checks that the main activity's
 * recent drawer page lists them newest first, refreshes rows and opens one. The other test calls
 * SharedPreferenceHelper's recent store directly, checking that it keeps five entries ordered by
 * time and moves a re-added item to the front. Both share the store written through context(), so
 * the order in which items are put decides every assertion.
 */
package com.dorlavex.core.f.recent;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.f.wizard.RouteDetailActivity;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

public class RecentFragmentTest extends AppTest {

    /**
     * Matches an arrival text such as "7 min" or "due". find() is used on a whole row's joined
     * texts, and matches() on a single field.
     */
    private static final Pattern ARRIVAL = Pattern.compile("\\d+ min|due");

    @Test
    public void openedRoutesAreListedNewestFirstAndRefreshAndOpen() throws Exception {
        // Marks the privacy policy as seen before MainActivity is built.
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
        openRouteDetail("61", "61_east", "1000");
        // The short pause gives the second opening a later time than the first, so stop 6111 sorts
        // as newest. Without it, both entries could get the same time and the row order checked
        // below would not be fixed.
        Thread.sleep(5);
        openRouteDetail("61", "61_west", "6111");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.item_recent);
        waitFor(() -> main.findViewById(R.id.recent_recycler_view) != null);
        final RecyclerView list = main.findViewById(R.id.recent_recycler_view);
        // Counting rows alone is not enough: each row's texts must also hold an arrival, so both
        // rows have finished loading before their titles are read.
        waitFor(() -> list.getChildCount() == 2
                && ARRIVAL.matcher(texts(row(list, 0)).toString()).find()
                && ARRIVAL.matcher(texts(row(list, 1)).toString()).find());
        assertEquals("Recent", main.getSupportActionBar().getTitle());
        // Row 0 is the last route opened (stop 6111) and row 1 the first (stop 1000), which proves
        // the list is newest first.
        assertEquals("61 Foothill / Fontana at Court St / Arrowhead Ave", texts(row(list, 0)).get(0));
        assertEquals("61 Foothill / Fontana at 4th St Transit Center", texts(row(list, 1)).get(0));

        // Refresh reloads that row's arrivals.
        ((TextView) row(list, 1).findViewById(R.id.favorites_routes_result0)).setText("x");
        // Writing "x" into the first arrival field first means the later matches() can only pass
        // if the refresh rewrote that field.
        row(list, 1).findViewById(R.id.btn_refresh).performClick();
        // The refresh button becoming clickable again marks the end of the reload, and the field
        // must then hold exactly one arrival text.
        waitFor(() -> row(list, 1).findViewById(R.id.btn_refresh).isClickable()
                && ARRIVAL.matcher(((TextView) row(list, 1).findViewById(R.id.favorites_routes_result0)).getText()).matches());

        // The row refreshed next shows its three arrivals and a dash, nothing of the row shown before.
        row(list, 0).findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> row(list, 0).findViewById(R.id.btn_refresh).isClickable());
        // result3 is the fourth field, and it must read "-" instead of a value left over from the
        // row refreshed just before.
        assertEquals("-", ((TextView) row(list, 0).findViewById(R.id.favorites_routes_result3)).getText().toString());

        // Opening row 1 must start RouteDetailActivity with the first route's direction and stop,
        // under the same extra keys openRouteDetail used, including "stop tag" with its space.
        row(list, 1).findViewById(R.id.btn_open).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("61_east", next.getStringExtra("directionTag"));
        assertEquals("1000", next.getStringExtra("stop tag"));
    }

    @Test
    public void onlyTheFiveNewestAreKeptAndReopeningMovesToTheTop() {
        // Seven stops are put with times 1000 to 1006, so 6111 (time 1006) is newest. Only 6111,
        // 6106, 2114, 2104 and 1115 survive, and 1000 and 1103 are dropped.
        String[] stops = {"1000", "1103", "1115", "2104", "2114", "6106", "6111"};
        for (int i = 0; i < stops.length; i++) {
            SharedPreferenceHelper.putRecentItem(context(), new RecentItem(stopItem(stops[i]), 1000 + i));
        }
        List<RecentItem> kept = SharedPreferenceHelper.getRecentItems(context());
        assertEquals(5, kept.size());
        assertEquals(stopItem("6111"), kept.get(0).mSavedItem);
        assertEquals(stopItem("1115"), kept.get(4).mSavedItem);

        // Re-adding 2104 with the later time 2000 moves it to index 0 without making a duplicate.
        // The size stays 5 and 1115 stays last, so the move evicted nothing.
        SharedPreferenceHelper.putRecentItem(context(), new RecentItem(stopItem("2104"), 2000));
        kept = SharedPreferenceHelper.getRecentItems(context());
        assertEquals(5, kept.size());
        assertEquals(stopItem("2104"), kept.get(0).mSavedItem);
        assertEquals(stopItem("6111"), kept.get(1).mSavedItem);
        assertEquals(stopItem("1115"), kept.get(4).mSavedItem);
    }

    /**
     * Builds and sets up a RouteDetailActivity for one route, direction and stop. The first test
     * relies on this setup alone to record the recent entry.
     */
    private static void openRouteDetail(String route, String direction, String stop) {
        Intent intent = new Intent(context(), RouteDetailActivity.class)
                .putExtra("routeTag", route).putExtra("directionTag", direction).putExtra("stop tag", stop);
        Robolectric.buildActivity(RouteDetailActivity.class, intent).setup();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out, so
     * calling this too early throws instead of returning a view.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Builds a stop-type SavedItem with the tag as both of its string arguments. The kept-list
     * assertions compare items read back from the store against these by equality.
     */
    private static SavedItem stopItem(String stopTag) {
        SavedItem item = new SavedItem();
        item.setAsStopItem(stopTag, stopTag, -1);
        return item;
    }
}
