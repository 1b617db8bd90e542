/*
 * Robolectric test of the vehicles map opened for route 61 around stop 1000. It checks that the
 * markers are the stop plus the route's vehicles and that the camera starts on the stop at zoom
 * 14. It also checks that reloads run through an AlarmManager alarm set 15 seconds ahead, which is
 * set again after it fires.
 */
package com.dorlavex.core.f.shared;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

public class VehiclesMapActivityTest extends AppTest {

    @Test
    public void showsTheVehiclesOfTheGivenRoutesAroundTheStopAndReloadsBy15sAlarm() throws Exception {
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
        IntentHelper.startVehiclesMapActivity(context(), new String[]{"61"}, "1000", "RouteDetailActivity");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VehiclesMapActivity activity = Robolectric.buildActivity(VehiclesMapActivity.class, intent).setup().get();
        final GoogleMap map = RoutePathMapActivityTest.map(activity);
        // Alarms are read through Robolectric's shadow of the activity's AlarmManager.
        final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // More than one marker means the stop and at least one vehicle are shown.
        waitFor(() -> map.getMarkers().size() > 1 && alarms.peekNextScheduledAlarm() != null);

        Set<String> titles = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle().replaceAll(", vehicle .*", ""));
        }
        // Stripping ", vehicle ..." reduces every vehicle title to "Route 61", while the stop
        // marker's title is the stop name.
        assertEquals("[4th St Transit Center, Route 61]", titles.toString());
        assertEquals(34.1072, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);

        // The next load is due in 15 s; when it fires, the load after it is set again.
        final ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // Exact equality holds because nothing in the test advances the elapsed-realtime clock
        // between setting the alarm and reading it.
        assertEquals(15000, next.getTriggerAtMs() - SystemClock.elapsedRealtime());
        // Sending the alarm's PendingIntent fires the reload by hand. The alarm scheduled
        // afterwards must be a different object from this one.
        next.operation.send();
        waitFor(() -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm() != next);
    }
}
