package com.dorlavex.core.f.hotstop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.models.Hotstop;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests hot stops, which are stop alarms watched by geofence. Covered are adding them through
 * HotstopChooseStopActivity, the limit of two, the notification when a reported position enters a
 * stop's circle, deletion and three-hour expiry. Further tests cover adding after permission is
 * taken back or the activity is recreated, and releasing the fragment once another section
 * replaces it. Every test starts with location permissions granted, location enabled and the
 * policy marked as seen. Adding is split into choose, which runs the chooser and keeps the request
 * and result intents, and receive, which hands both to MainActivity as an activity result.
 */
public class HotstopTest extends AppTest {

    /**
     * The application is read once per test instance, and every shadow call and system service
     * below goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void locationGiven() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions and the location switch are set before any activity is built, so the hot
        // stop screen starts with location available.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        SharedPreferenceHelper.setSeenPrivacyPolicy(app, true);
    }

    @Test
    public void addTwoRefuseThirdFireOnEnteringAndDelete() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.item_hotstop);
        // Idling lets the fragment's posted work finish, so the list view can be looked up.
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.listview_hotstops);
        add(main, "4th St Transit");
        add(main, "5th St / K");
        // Each hot stop shows two texts, its full stop name and the time it has left. This is how
        // the filter "4th St Transit" yields the row "4th St Transit Center".
        assertEquals(Arrays.asList("4th St Transit Center", "Expires in 3 hr", "5th St / K St", "Expires in 3 hr"),
                texts(list));

        // A third add is refused with a toast, and no chooser is started.
        tapAdd(main);
        assertEquals(main.getString(R.string.only_two_alarms_remove_one_to_create_another_),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the default city lies inside the circle of stop 1000 only
        LocationServices.reportPosition(app, 34.1083, -117.2898);
        // Reporting the position makes the geofence PendingIntent start the transition service.
        // Running that service by hand posts the notification.
        runGeofenceService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // Only the hot stop whose circle holds the position fires, and its notification title is
        // the stop name.
        assertEquals("4th St Transit Center", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        String arrivals = notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Arrivals are joined by ", " as route:time, for example "61:4min, 1:due".
        assertTrue(arrivals, arrivals.matches("(\\d+:(\\d+min|due), )*\\d+:(\\d+min|due)"));
        // The hot stop that fired leaves the list, so only the other one remains.
        assertEquals(Arrays.asList("5th St / K St", "Expires in 3 hr"), texts(list));
        LocationServices.reportPosition(app, 34.1083, -117.2898);
        // A second report at the same place starts no service, because the fired hot stop no
        // longer triggers.
        assertNull(shadowOf(app).getNextStartedService());

        list.getChildAt(0).findViewById(R.id.hotstop_row_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete_this_hotstop_), shadowOf(ask).getMessage());
        // Deletion asks for confirmation. Only the positive button removes the row, and idling
        // lets the list refresh before it is counted.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());
    }

    @Test
    public void hotstopsExpireAfterThreeHours() throws Exception {
        MyContentHelper content = MyContentHelper.newInstance(app);
        // Each Hotstop records its creation time when built. The private field is then rewritten
        // by reflection to age two of them.
        Hotstop fresh = new Hotstop(content.getStopObjectForStopTag("1000"));
        Hotstop nearlyOld = new Hotstop(content.getStopObjectForStopTag("1103"));
        Hotstop old = new Hotstop(content.getStopObjectForStopTag("1102"));
        Field created = Hotstop.class.getDeclaredField("created");
        created.setAccessible(true);
        // Three hours is 10 800 000 ms. nearlyOld is 60 000 ms short of that, and old is exactly
        // that. The assertions below therefore show that an age of exactly three hours counts as
        // expired.
        created.setLong(nearlyOld, nearlyOld.getCreated() - 3 * 60 * 60 * 1000L + 60000);
        created.setLong(old, old.getCreated() - 3 * 60 * 60 * 1000L);
        SharedPreferenceHelper.setHotstops(app, Arrays.asList(fresh, nearlyOld, old));

        // getUnExpiredHotstops keeps the stored order and drops only old, while getHotstops still
        // returns all three stored hot stops.
        assertEquals(Arrays.asList(fresh, nearlyOld), HotstopManager.getInstance().getUnExpiredHotstops(app));
        assertEquals(3, HotstopManager.getInstance().getHotstops(app).size());
    }

    @Test
    public void addingWithoutPermissionOrConnectionKeepsTheOthers() throws Exception {
        // The controller is kept so the activity can later be destroyed and rebuilt from saved
        // state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        drawer(main, R.id.item_hotstop);
        add(main, "4th St Transit");
        List<String> first = Arrays.asList("4th St Transit Center", "Expires in 3 hr");

        // location permission taken back while the stop is chosen
        Intent[] chosen = choose(main, "5th St / K");
        // Fine location is taken back between choosing and delivering, so the result arrives
        // without permission, and the list must still hold only the first hot stop.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        receive(main, chosen);
        assertEquals(first, texts(main.findViewById(R.id.listview_hotstops)));

        // the screen turned while the stop is chosen: the result reaches a new fragment before it
        // resumes and connects; nothing crashes and the earlier hot stop stays
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chosen = choose(main, "5th St / K");
        Bundle state = new Bundle();
        // The activity goes through pause, save, stop and destroy, then a new one is created and
        // restored from the same bundle without being resumed.
        controller.pause().saveInstanceState(state).stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).create(state).start()
                .restoreInstanceState(state).postCreate(state);
        receive(controller.get(), chosen);
        controller.resume().visible();
        ShadowLooper.idleMainLooper();
        // containsAll is used rather than equals, because the check is only that the earlier hot
        // stop is still there.
        assertTrue(texts(controller.get().findViewById(R.id.listview_hotstops)).containsAll(first));
    }

    @Test
    public void leavingHotstopsReleasesTheFragment() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.item_hotstop);
        Fragment fragment = main.getFragmentManager().findFragmentById(R.id.main_container);
        // The fragment's GoogleApiClient is read by reflection, so its connection can be checked
        // after the fragment is gone.
        GoogleApiClient client = ReflectionHelpers.getField(fragment, "mGoogleApiClient");
        WeakReference<Fragment> left = new WeakReference<>(fragment);
        // Dropping the strong local reference leaves only the WeakReference, so the fragment can
        // be collected once nothing else holds it.
        fragment = null;
        assertTrue(client.isConnected());

        // another section replaces it: its client is disconnected and nothing holds it any more
        drawer(main, R.id.item_route);
        assertFalse(client.isConnected());
        client = null;
        // At most five rounds of collection with 100 ms pauses, stopping early once the reference
        // is cleared.
        for (int i = 0; i < 5 && left.get() != null; i++) {
            System.gc(); // a hint to the VM, so asked a few times
            Thread.sleep(100);
        }
        assertNull(left.get());
    }

    private static void tapAdd(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_add_new_hotstop, 0);
    }

    /** Picks the first stop matching the filter in the chooser and hands the result back. */
    private void add(MainActivity main, String filter) throws Exception {
        receive(main, choose(main, filter));
    }

    /** Picks the first stop matching the filter in the chooser; returns the request and the result. */
    private Intent[] choose(MainActivity main, String filter) throws Exception {
        tapAdd(main);
        // peek reads the chooser request without removing it from the record of started
        // activities. The request is kept to pair with the result later.
        Intent request = shadowOf(main).peekNextStartedActivity();
        HotstopChooseStopActivity chooser = follow(main);
        ((EditText) chooser.findViewById(R.id.editTextFilterHotstopStops)).setText(filter);
        // Position 0 is the first stop left after the filter text is applied.
        shadowOf((ListView) chooser.findViewById(R.id.listview_hotstop_stops)).performItemClick(0);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Index 0 holds the request and index 1 holds the result, the order receive reads them in.
        return new Intent[] {request, shadowOf(chooser).getResultIntent()};
    }

    private static void receive(MainActivity main, Intent[] chosen) {
        // Robolectric matches the request intent to the one that was started for a result, which
        // gives back the request code.
        shadowOf(main).receiveResult(chosen[0], Activity.RESULT_OK, chosen[1]);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the service that the geofence PendingIntent started, as Android would. */
    private void runGeofenceService() {
        Intent intent;
        // Other started services may come first, so intents are taken until the geofence service's
        // intent appears. If none is queued, getNextStartedService returns null and the loop fails
        // with a NullPointerException.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(GeofenceTransitionIntentService.class.getName()));
        GeofenceTransitionIntentService service =
                Robolectric.buildService(GeofenceTransitionIntentService.class, intent).create().get();
        // Calling onHandleIntent directly runs the work on the test thread, and idling then
        // flushes whatever it posted to the main looper.
        service.onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }
}
