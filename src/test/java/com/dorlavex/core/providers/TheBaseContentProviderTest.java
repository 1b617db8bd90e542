/*
 * Checks the content provider's joined queries through the ContentResolver: routes at a stop,
 * stops on a route, directions at a stop, and a direction's stops filtered by a caller's own
 * selection. column collects one named column from the returned rows, sorted, so the provider's
 * row order does not matter.
 */
package com.dorlavex.core.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.utils.helpers.ContentUriHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TheBaseContentProviderTest extends AppTest {

    /** The column's values in the rows that the provider answers, sorted. */
    private static List<String> column(Uri uri, String[] projection, String selection, String[] args, String name) {
        // The cursor is closed by try-with-resources, and the column is looked up by name because
        // joined rows carry many columns.
        List<String> values = new ArrayList<>();
        try (Cursor c = context().getContentResolver().query(uri, projection, selection, args, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndex(name)));
            }
        }
        Collections.sort(values);
        return values;
    }

    @Test
    public void joinedQueriesTakeAllColumnsAndTheCallersSelectionArguments() {
        Context context = context();
        // a null projection asks for all columns
        assertEquals("[1, 2, 61]", column(ContentUriHelper.getRoutesAtStop(1000, context), null, null, null, "tag").toString());
        // Route 61 has 13 stops.
        assertEquals(13, column(ContentUriHelper.getStopsAtRoute("61", context), null, null, null, "title").size());
        // The "stops/1000" segment asks for the directions that serve stop 1000, both directions
        // of each of the three routes.
        Uri directionsAtStop = Uri.withAppendedPath(ContentUriHelper.getDirectionsUri(context), "stops/1000");
        assertEquals("[1_east, 1_west, 2_north, 2_south, 61_east, 61_west]",
                column(directionsAtStop, null, null, null, "tag").toString());
        // the selection's own arguments are bound along with the direction's tag
        assertEquals(4, column(ContentUriHelper.getStopUri("61_east", context), new String[]{"Stops.title"},
                "Stops.title LIKE ?", new String[]{"Foothill%"}, "title").size());
    }
}
