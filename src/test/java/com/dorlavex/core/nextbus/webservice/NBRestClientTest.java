/*
 * A single test calls each NBRestClient command for agency omnitrans and compares the parsed
 * objects with fixed expected values. It covers the route list, route config, predictions by stop
 * tag, by stop id and for several stops, plus the schedule, messages and vehicle locations.
 * Predictions and vehicles change with the clock, so they are checked with arithmetic against the
 * time taken just before the requests rather than with fixed values.
 */
package com.dorlavex.core.nextbus.webservice;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.nextbus.data.CommandMessagez;
import com.dorlavex.core.nextbus.data.CommandPrediction;
import com.dorlavex.core.nextbus.data.CommandRouteConfig;
import com.dorlavex.core.nextbus.data.CommandSchedule;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.nextbus.data.PredictionzResponse;
import com.dorlavex.core.nextbus.data.StopResponse;

import org.junit.Test;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each call of the feed client against the feed stand-in, compared with stubs/feed/omnitrans.xml. */
public class NBRestClientTest extends AppTest {

    /**
     * The agency tag that every call passes.
     */
    private static final String A = "omnitrans";

    @Test
    public void everyCallReturnsTheParsedFeed() throws Exception {
        List<String> routes = new ArrayList<>();
        // Route titles already begin with the tag, so route 1 becomes "1 1 5th St Crosstown".
        NBRestClient.getRouteList(A).getRoutes().forEach(r -> routes.add(r.getTag() + " " + r.getTitle()));
        assertEquals(Arrays.asList("1 1 5th St Crosstown", "2 2 E St / Sierra Way", "61 61 Foothill / Fontana"), routes);

        CommandRouteConfig.RouteResponse route = NBRestClient.getRouteConfig(A, "1").getRoute();
        assertEquals("e53935", route.getColor());
        assertEquals(15, route.getStops().size());
        // Index 2 of the route's stop list is stop 1000, whose stop id is 11000.
        StopResponse center = route.getStops().get(2);
        assertEquals("1000 11000 4th St Transit Center", center.getTag() + " " + center.getStopId() + " " + center.getTitle());
        CommandRouteConfig.DirectionResponse east = route.getDirections().get(0);
        assertEquals("1_east East", east.getTag() + " " + east.getName());
        List<String> eastStops = new ArrayList<>();
        east.getStops().forEach(s -> eastStops.add(s.getTag()));
        // Stop 1000 is the third stop of 1_east, which the prediction times below depend on.
        assertEquals(Arrays.asList("1101", "1102", "1000", "1103", "1104", "1105", "1106", "1107"), eastStops);
        assertEquals(2, route.getPaths().size());
        assertEquals("34.1086", route.getPaths().get(0).getPoints().get(0).getLat());

        // route + stop tag: direction 1_east reaches stop 1000 (third stop) at 05:06 + 15k min, 1_west at 05:25 + 15k
        long before = System.currentTimeMillis();
        // This overload takes the route and then the stop tag.
        CommandPrediction byTag = NBRestClient.getCommandPrediction(A, true, "1", "1000");
        PredictionzResponse at1000 = byTag.getPredictions().get(0);
        assertEquals("1 4th St TC", at1000.getRouteTag() + " " + at1000.getStopTitle());
        assertEquals(2, at1000.getDirections().size());
        for (PredictionzResponse.PredictionDirection direction : at1000.getDirections()) {
            assertEquals(3, direction.getPredictions().size());
            for (PredictionzResponse.Prediction p : direction.getPredictions()) {
                long epoch = Long.parseLong(p.getEpochTime());
                long seconds = Long.parseLong(p.getSeconds());
                // An epoch time must lie within 5 s of before plus seconds: seconds 600 means
                // before + 600000 ms, give or take 5000.
                assertTrue(Math.abs(epoch - before - seconds * 1000) < 5000);
                // Minutes are whole minutes rounded down from seconds, so 659 s gives 10.
                assertEquals(seconds / 60, Long.parseLong(p.getMinutes()));
                // Converting to Los Angeles local time lets the schedule's clock times be
                // compared.
                ZonedDateTime local = Instant.ofEpochMilli(epoch).atZone(ZoneId.of("America/Los_Angeles"));
                int minuteOfDay = local.getHour() * 60 + local.getMinute();
                // 05:06 is minute 306 of the day and 05:25 is minute 325.
                int first = p.getDirTag().equals("1_east") ? 5 * 60 + 6 : 5 * 60 + 25;
                // For 1_east, 05:36 is minute 336 and 336 - 306 = 30 is a multiple of 15, so it
                // passes; 05:40 would fail.
                assertTrue(p.getEpochTime(), minuteOfDay >= first && (minuteOfDay - first) % 15 == 0);
            }
        }

        // route + stopId, and stopId alone (every route at the stop)
        PredictionzResponse byStopId = NBRestClient.getCommandPrediction(A, "1", "11000", false).getPredictions().get(0);
        assertEquals("1 1000 4th St Transit Center", byStopId.getRouteTag() + " " + byStopId.getStopTag() + " " + byStopId.getStopTitle());
        List<String> atStop = new ArrayList<>();
        // With only a stop id, one prediction entry comes back per route serving the stop.
        NBRestClient.getCommandPrediction(A, "11000", true).getPredictions().forEach(p -> atStop.add(p.getRouteTag()));
        assertEquals(Arrays.asList("1", "2", "61"), atStop);

        CommandPrediction unknown = NBRestClient.getCommandPrediction(A, true, "1", "9999");
        // An unknown stop yields the feed's error text and an empty, not null, predictions list.
        assertTrue(unknown.getError().getText(), unknown.getError().getText().startsWith("For agency=omnitrans stop s=9999 is on none"));
        assertTrue(unknown.getPredictions().isEmpty());

        // Each entry is a "route|stopTag" pair, and the results come back in the order asked.
        List<PredictionzResponse> multi = NBRestClient.getCommandPredictionsForMultiStops(A, Arrays.asList("1|1000", "61|6101")).getPredictions();
        assertEquals("1 1000", multi.get(0).getRouteTag() + " " + multi.get(0).getStopTag());
        assertEquals("61 6101", multi.get(1).getRouteTag() + " " + multi.get(1).getStopTag());
        assertEquals("Normal", multi.get(1).getMessages().get(0).getPriority());

        // schedule of route 61: 61_east leaves 6101 at 00:00 every 20 min until 23:40, 5 min between stops
        CommandSchedule.ScheduleRouteResponse schedule = NBRestClient.getCommandSchedule(A, "61").getRoutes().get(0);
        assertEquals("East Fontana Metrolink Station", schedule.getDirection() + " " + schedule.getHeader().getStops().get(0).getValue());
        // 00:00 to 23:40 every 20 minutes makes 24 × 3 = 72 trips.
        assertEquals(72, schedule.getTrips().size());
        CommandSchedule.ScheduleStopResponse second = schedule.getTrips().get(1).getStops().get(1);
        // Trip 1 leaves 6101 at 00:20 and reaches 6102 five minutes later at 00:25, which is 25 ×
        // 60000 = 1500000 ms.
        assertEquals("6102 00:25:00 1500000", second.getTag() + " " + second.getValue() + " " + second.getEpochTime());

        List<CommandMessagez.MessageRouteResponse> messages = NBRestClient.getCommandMessages(A, new String[]{"1", "61"}).getRoutes();
        // Routes 1 and 61 are asked for, but only route 61 has a message.
        assertEquals(1, messages.size());
        assertEquals("61", messages.get(0).getTag());
        assertTrue(messages.get(0).getMessages().get(0).getText().startsWith("Stop Foothill Blvd / Pepper Ave is moved"));

        // route 61 runs around the clock; its vehicles lie between its westmost and eastmost stops
        CommandVehicleLocations vehicles = NBRestClient.getCommandVehicleLocations(A, "61", "0");
        assertNull(vehicles.getError());
        assertTrue(vehicles.getVehicles().size() >= 2);
        for (CommandVehicleLocations.VehicleResponse v : vehicles.getVehicles()) {
            assertEquals("61", v.getRouteTag());
            assertTrue(v.getDirTag(), v.getDirTag().startsWith("61_"));
            double lon = Double.parseDouble(v.getLon());
            // These are the longitudes of route 61's westmost and eastmost stops.
            assertTrue(v.getLon(), lon >= -117.4352 && lon <= -117.2870);
        }
        // The feed's lastTime must not be earlier than the moment the requests began.
        assertTrue(Long.parseLong(vehicles.getLastTime()) >= before);
    }
}
