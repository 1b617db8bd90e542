/*
 * Tests PredictionsHelper's route-and-stop and stop-only paths: success, reuse of a cached result,
 * the feed's error texts, a stop with no routes, and the choice between the stop-id request and
 * the multi-stop request. stopIdFlag switches that choice by writing into the remote config
 * singleton's defaults, and flagOff clears it after every test, so the tests do not depend on
 * their order.
 */
package com.dorlavex.core.nextbus.webservice;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.C;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PredictionsHelper against the feed stand-in, with routes and stops read from the bundled database.
 * The stopId flag is off unless a test sets it as a remote-config default.
 */
public class PredictionsHelperTest extends AppTest {

    private static void stopIdFlag(boolean on) {
        // Reflection puts the value straight into the singleton's private "defaults" map under the
        // stop-id key.
        ReflectionHelpers.<Map<String, Object>>getField(FirebaseRemoteConfig.getInstance(), "defaults")
                .put(C.RemoteConfig.STOP_ID_FOR_PREDICTION_ENABLED_BOOLEAN, on);
    }

    @After
    public void flagOff() {
        // Resets the flag after each test so one that turned it on cannot leak into later tests.
        stopIdFlag(false);
    }

    private static Stop stop(String tag) {
        // Reads the stop from the bundled database by its tag.
        return MyContentHelper.newInstance(context()).getStopObjectForStopTag(tag);
    }

    private static Set<String> routeTags(PredictionsResult result) {
        // A TreeSet sorts and removes duplicates, so six predictions all on route 1 give "[1]".
        Set<String> tags = new TreeSet<>();
        for (Prediction p : result.getPredictionsWrapper().predictions) {
            tags.add(p.routeTag);
        }
        return tags;
    }

    @Test
    public void routeAndStopGivesPredictionsAndAFreshResultComesFromTheCache() throws Exception {
        Route route = MyContentHelper.newInstance(context()).getRouteObjectForTag("1");
        PredictionsResult result = PredictionsHelper.getPredictionsForRouteAndStop(context(), route, stop("1000"));
        assertTrue(result.isErrorFree());
        // Six predictions are two directions of route 1 at stop 1000 with three each.
        assertEquals(6, result.getPredictionsWrapper().predictions.size());
        assertEquals("[1]", routeTags(result).toString());

        PredictionsResultCache.saveToCache(context(), result);
        // An equal time shows that the second call returned the cached result instead of fetching
        // a new one.
        assertEquals(result.getTime(), PredictionsHelper.getPredictionsForRouteAndStop(context(), route, stop("1000")).getTime());
    }

    @Test
    public void errorBodyGivesAFailedResultWithTheFeedsText() throws Exception {
        Route route = MyContentHelper.newInstance(context()).getRouteObjectForTag("1");
        // This stop exists only in memory, with nothing but its tag set.
        Stop unknown = new Stop();
        unknown.tag = "9999";
        PredictionsResult result = PredictionsHelper.getPredictionsForRouteAndStop(context(), route, unknown);
        assertFalse(result.isErrorFree());
        assertTrue(result.getE().getMessage(), result.getE().getMessage().startsWith("For agency=omnitrans stop s=9999 is on none"));

        stopIdFlag(true);
        unknown.stopId = "19999";
        // With the flag on and a stop id set, the stop-only path sends the stop-id request, and
        // the feed's error text becomes the exception message.
        result = PredictionsHelper.getPredictionsForStop(context(), unknown);
        assertFalse(result.isErrorFree());
        assertEquals("stopId=19999 is not a valid stop id for agency=omnitrans", result.getE().getMessage());
    }

    @Test
    public void stopWithoutRoutesGivesNoResults() throws Exception {
        // Stop 9999 is not in the database, so it has no routes; the result fails with "No
        // results" and an empty list, not null.
        PredictionsResult result = PredictionsHelper.getPredictionsForStop(context(), stop("9999"));
        assertFalse(result.isErrorFree());
        assertEquals("No results", result.getE().getMessage());
        assertTrue(result.getPredictionsWrapper().predictions.isEmpty());
    }

    @Test
    public void stopIdPathWhenFlagOnAndStopHasOneElseMultiStopPath() throws Exception {
        // only the stopId request asks for short titles ("4th St TC"); the multi-stop one lists the database's routes
        PredictionsResult multi = PredictionsHelper.getPredictionsForStop(context(), stop("1000"));
        assertTrue(multi.isErrorFree());
        assertEquals("[1, 2, 61]", routeTags(multi).toString());
        assertEquals("4th St Transit Center", multi.getPredictionsWrapper().predictions.get(0).stopTitle);

        stopIdFlag(true);
        PredictionsResult byStopId = PredictionsHelper.getPredictionsForStop(context(), stop("1000"));
        assertTrue(byStopId.isErrorFree());
        assertEquals("[1, 2, 61]", routeTags(byStopId).toString());
        assertEquals("4th St TC", byStopId.getPredictionsWrapper().predictions.get(0).stopTitle);

        Stop withoutStopId = stop("1000");
        // A blank stop id counts as none, so even with the flag on the multi-stop request's long
        // title comes back.
        withoutStopId.stopId = " ";
        assertEquals("4th St Transit Center",
                PredictionsHelper.getPredictionsForStop(context(), withoutStopId).getPredictionsWrapper().predictions.get(0).stopTitle);
    }
}
