/*
 * Tests of prediction handling. The first test parses a feed response into CommandPrediction with
 * Simple XML's Persister, then flattens it with PredictionsWrapper into one Prediction per
 * arrival, sorted by minutes. The second runs PredictionsAsyncTask for real and reads the result
 * back from PredictionsResultCache. It then saves copies aged through Gson to locate the
 * ten-second expiry, and shows that an error result is cached with its message intact.
 */
package com.dorlavex.core.f.shared.asynctasks;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.data.CommandPrediction;
import com.dorlavex.core.nextbus.webservice.PredictionsResultCache;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PredictionsTest extends AppTest {

    @Test
    public void wrapperGivesOneRowPerArrivalSoonestFirst() throws Exception {
        // Stop 1000 gets two predictions elements: route 61 with two directions of two arrivals
        // each, and route 1 with no directions but a title for that case.
        String xml = "<body>"
                + "<predictions agencyTitle=\"Omnitrans\" routeTitle=\"61 Foothill / Fontana\" routeTag=\"61\""
                + " stopTitle=\"4th St Transit Center\" stopTag=\"1000\">"
                + "<direction title=\"East to Court St\">" + arrival("7", "61_east", "3051") + arrival("27", "61_east", "3052")
                + "</direction><direction title=\"West to Fontana Metrolink\">" + arrival("2", "61_west", "3151")
                + arrival("7", "61_west", "3152") + "</direction></predictions>"
                + "<predictions agencyTitle=\"Omnitrans\" routeTitle=\"1 5th St Crosstown\" routeTag=\"1\""
                + " stopTitle=\"4th St Transit Center\" stopTag=\"1000\" dirTitleBecauseNoPredictions=\"East to Del Rosa\"/>"
                + "</body>";
        // Passing false turns off strict parsing, so attributes and elements that
        // CommandPrediction does not map are ignored.
        CommandPrediction body = new Persister().read(CommandPrediction.class, xml, false);

        // The minutes in feed order are 7, 27, 2, 7, which sort to 2, 7, 7, 27. That gives 3151
        // first, then 3051 (east) before 3152 (west) as in the feed, then 3052.
        List<Prediction> predictions = new PredictionsWrapper(body.getPredictions()).predictions;
        List<String> vehicles = new ArrayList<>();
        for (Prediction p : predictions) {
            vehicles.add(p.vehicle);
        }
        // Equal minutes keep the feed's order; the element without directions adds nothing.
        assertEquals(Arrays.asList("3151", "3051", "3152", "3052"), vehicles);
        // The first row takes its route and stop from the enclosing predictions element, its
        // direction title from the enclosing direction, and its dirTag from the prediction itself.
        Prediction first = predictions.get(0);
        assertEquals(Arrays.asList("2", "61", "61 Foothill / Fontana", "1000", "4th St Transit Center",
                "West to Fontana Metrolink", "61_west"),
                Arrays.asList(first.minutes, first.routeTag, first.routeTitle, first.stopTag, first.stopTitle,
                        first.directionTitle, first.dirTag));
    }

    @Test
    public void resultStaysCachedForTenSeconds() throws Exception {
        // Route and stop objects are loaded from the app's content because the cache is queried
        // with them.
        MyContentHelper helper = MyContentHelper.newInstance(context());
        Route route = helper.getRouteObjectForTag("61");
        Stop stop = helper.getStopObjectForStopTag("1000");
        // Runs the real task and blocks for up to 15 seconds waiting for its result.
        PredictionsResult fetched = new PredictionsAsyncTask(context()).execute("61", "1000").get(15, TimeUnit.SECONDS);
        assertTrue(fetched.isErrorFree());

        PredictionsResult cached = PredictionsResultCache.getPredictionsForRouteAndStop(context(), route, stop);
        assertEquals(fetched.getTime(), cached.getTime());
        assertEquals(fetched.getPredictionsWrapper().predictions.size(), cached.getPredictionsWrapper().predictions.size());
        // A result stored for a route and stop is not returned by the stop-only lookup.
        assertNull(PredictionsResultCache.getPredictionsForStop(context(), stop));

        // Stored as 9 seconds old, the result is still returned. Stored as 11 seconds old, it is
        // not, so the limit lies between the two.
        PredictionsResultCache.saveToCache(context(), aged(fetched, 9000));
        assertNotNull(PredictionsResultCache.getPredictionsForRouteAndStop(context(), route, stop));
        PredictionsResultCache.saveToCache(context(), aged(fetched, 11000));
        assertNull(PredictionsResultCache.getPredictionsForRouteAndStop(context(), route, stop));

        // The feed's error is cached too, and keeps its text through the JSON form.
        PredictionsResult error = new PredictionsAsyncTask(context()).execute("1", "6101").get(15, TimeUnit.SECONDS);
        cached = PredictionsResultCache.getPredictionsForRouteAndStop(context(), helper.getRouteObjectForTag("1"),
                helper.getStopObjectForStopTag("6101"));
        assertFalse(cached.isErrorFree());
        assertTrue(cached.getE().getMessage(), cached.getE().getMessage().contains("stop s=6101 is on none of the directions for r=1"));
        assertEquals(error.getE().getMessage(), cached.getE().getMessage());
    }

    /**
     * Builds one prediction element with the given minutes, direction and vehicle. The other
     * attributes are fixed values that no assertion reads.
     */
    private static String arrival(String minutes, String dirTag, String vehicle) {
        return "<prediction epochTime=\"0\" seconds=\"0\" minutes=\"" + minutes + "\" isDeparture=\"false\" dirTag=\""
                + dirTag + "\" vehicle=\"" + vehicle + "\" block=\"b\"/>";
    }

    /** The result as stored, made the given number of milliseconds older. */
    private static PredictionsResult aged(PredictionsResult result, long millis) {
        // Round-trips the result through Gson's JSON tree and overwrites its time with now minus
        // millis. For example, 9000 gives a result stamped 9 seconds ago.
        JsonObject json = new Gson().toJsonTree(result).getAsJsonObject();
        json.addProperty("time", System.currentTimeMillis() - millis);
        return new Gson().fromJson(json, PredictionsResult.class);
    }
}
