/*
 * Robolectric tests of arrival reminders at three levels. The first test covers the route-detail
 * menu dialog that creates a reminder and the main activity's drawer page that lists and deletes
 * it. The second covers the SharedPreferenceHelper reminder store, which keeps one reminder per
 * route and stop. The third covers ReminderService, which notifies for a reminder whose next
 * arrival falls within its lead time, drops that reminder, and stops itself once none remain. All
 * three read and write the reminders stored under the application context.
 */
package com.dorlavex.core.f.reminder;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.f.wizard.RouteDetailActivity;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    /**
     * Every store call in these tests uses this application context, so all steps see the same
     * stored reminders.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setFromRouteDetailListedInDrawerAndDeleted() throws Exception {
        Intent open = new Intent(app, RouteDetailActivity.class).putExtra("routeTag", "61")
                .putExtra("directionTag", "61_east").putExtra("stop tag", "1000");
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, open).setup().get();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // The menu item is fetched before the action so that its icon can be checked after the
        // dialog closes.
        MenuItem reminderItem = toolbar.getMenu().findItem(R.id.menu_item_reminder);
        // This runs the reminder menu action as a tap would. Idling the main looper afterwards
        // lets the dialog appear.
        toolbar.getMenu().performIdentifierAction(R.id.menu_item_reminder, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remind me: 61 Foothill / Fontana at 4th St Transit Center", shadowOf(dialog).getTitle());
        // Index 2 of the dialog's list is "5 minutes". Clicking it and then the positive button
        // saves a 5-minute reminder.
        assertEquals("5 minutes", dialog.getListView().getAdapter().getItem(2));
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The icon switching to the active reminder drawable shows that the reminder was saved for
        // this route and stop.
        assertEquals(R.drawable.ic_action_reminder_active, shadowOf(reminderItem.getIcon()).getCreatedFromResId());
        // Other services may have been started first, so the loop skips their intents until it
        // reaches ReminderService's. If no intents are left, the loop fails with an exception.
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(ReminderService.class.getName()));

        SharedPreferenceHelper.setSeenPrivacyPolicy(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.item_reminder);
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.listview_reminders);
        // A drawer row shows three texts in this order: route title, stop title, then lead time.
        assertEquals(Arrays.asList("61 Foothill / Fontana", "4th St Transit Center", "5 minutes before arrival"),
                texts(list));
        // Deleting the only row must empty both the list and the stored reminders.
        list.getChildAt(0).findViewById(R.id.reminder_row_delete).performClick();
        assertEquals(0, list.getCount());
        assertTrue(SharedPreferenceHelper.getReminders(app).isEmpty());
    }

    @Test
    public void storeKeepsOneReminderPerRouteAndStop() {
        // This sets up three reminders at stop 1000: two for route 1 in opposite directions, and
        // one with no route or direction.
        List<String> names = Arrays.asList("1 5th St Crosstown", "4th St Transit Center");
        Reminder east = new Reminder("omnitrans", "1", "1_east", "1000", 5, names);
        Reminder west = new Reminder("omnitrans", "1", "1_west", "1000", 10, names);
        Reminder stopWide = new Reminder("omnitrans", null, null, "1000", 3, null);
        SharedPreferenceHelper.addReminder(app, east);
        SharedPreferenceHelper.addReminder(app, stopWide);
        SharedPreferenceHelper.addReminder(app, west);

        List<Reminder> stored = SharedPreferenceHelper.getReminders(app);
        // Two reminders remain. West replaced east because both have route 1 and stop 1000, while
        // the stop-wide reminder's null route makes it a separate key. West is appended after
        // stopWide, so index 0 holds the 3-minute reminder.
        assertEquals(2, stored.size());
        assertEquals(3, stored.get(0).triggerBeforeInMin);
        assertEquals(names, stored.get(1).tmplNames);
        // Looking up by route and stop finds west (10). Looking up by stop alone finds the
        // stop-wide reminder (3). Route 2 finds nothing.
        assertEquals(10, SharedPreferenceHelper.findReminderForRouteAndStop(app, "1", "1000").triggerBeforeInMin);
        assertEquals(3, SharedPreferenceHelper.findReminderForStop(app, "1000").triggerBeforeInMin);
        assertNull(SharedPreferenceHelper.findReminderForRouteAndStop(app, "2", "1000"));

        // Removal matches a new Reminder that has only the stop tag set, so it goes by the
        // stop-wide key, not by object identity. Removing the same key again returns false and
        // leaves only west.
        assertTrue(SharedPreferenceHelper.removeReminder(app, new Reminder(null, null, null, "1000", 0, null)));
        assertFalse(SharedPreferenceHelper.removeReminder(app, stopWide));
        assertNull(SharedPreferenceHelper.findReminderForStop(app, "1000"));
        assertEquals(Collections.singletonList(west), SharedPreferenceHelper.getReminders(app));
    }

    @Test
    public void serviceNotifiesOnlyWithinTheLeadTimeAndStopsWhenNoneAreLeft() throws Exception {
        // Route 61 runs all day: its buses reach stop 1000 at minutes 5 and 10 (mod 20) and stop 6112 at
        // minute 15, so one of the two always has its next bus two or more minutes away.
        Reminder at1000 = new Reminder("omnitrans", "61", "61_west", "1000", 60, null);
        Reminder at6112 = new Reminder("omnitrans", "61", "61_west", "6112", 60, null);
        // Both reminders have a 60-minute lead. The one whose stop has its next bus two or more
        // minutes away becomes "later", and the other becomes "due".
        Integer next = ReminderService.getNextArrivalInMin(app, at1000);
        Reminder later = next >= 2 ? at1000 : at6112;
        Reminder due = later == at1000 ? at6112 : at1000;
        // later's lead is set two minutes under its next arrival, so it must not fire: a next
        // arrival of 12 gives a lead of 10. due keeps its 60-minute lead and must fire.
        later.triggerBeforeInMin = ReminderService.getNextArrivalInMin(app, later) - 2;
        SharedPreferenceHelper.addReminder(app, due);
        SharedPreferenceHelper.addReminder(app, later);

        // create() and then startCommand(0, 1) run one service pass with flags 0 and start id 1.
        ServiceController<ReminderService> controller =
                Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pass has finished its work once the due reminder has been removed and one is left.
        waitFor(() -> SharedPreferenceHelper.getReminders(app).size() == 1);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // The title is the route tag, " at ", and the due stop's tag. The text gives a minute
        // count in singular or plural, or says the bus is arriving now.
        assertEquals("61 at " + due.stopTag, notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        String text = notifications.get(0).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text, text.matches("Your bus (arrives in \\d+ minutes?|is arriving now)"));
        assertEquals(Collections.singletonList(later), SharedPreferenceHelper.getReminders(app));
        // The service keeps running while a reminder is still stored.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        SharedPreferenceHelper.removeReminder(app, later);
        // After the last reminder is removed, a second start must end with the service stopping
        // itself. destroy() then tears it down.
        controller.startCommand(0, 2);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
