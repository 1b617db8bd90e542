/*
 * startThisService starts the service, whose onStartCommand posts the check to a handler bound to
 * its own background thread. The check reads the stored reminders, asks the feed for each one,
 * notifies and removes those that are due, then either posts itself again after the interval or
 * stops the service. The stored reminder list in the shared preferences is the only state shared
 * with the screens; onCreate must build the handler before any start, and onDestroy cancels the
 * pending check before quitting the thread.
 */
package com.dorlavex.core.f.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.f.wizard.RouteDetailActivity;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.webservice.PredictionsHelper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.util.List;

/**
 * While reminders are stored, checks their predictions every 30 seconds on a background thread.
 * A reminder whose next arrival is at most its lead time away is notified and dropped; the
 * service stops itself once none are left.
 */
public class ReminderService extends Service {

    /**
     * Also serves as the notification tag in postNotification.
     */
    private static final String CHANNEL_ID = "reminders";
    /**
     * 30 * 1000 = 30,000 ms between checks.
     */
    private static final long CHECK_INTERVAL_IN_MILLIS = 30 * 1000;

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Runs on the handler thread, so the blocking feed requests in checkReminders never block the
     * main thread.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // A positive count means reminders are still waiting; 0 ends the cycle and the
            // service.
            if (checkReminders(ReminderService.this) > 0) {
                handler.postDelayed(this, CHECK_INTERVAL_IN_MILLIS);
            } else {
                stopSelf();
            }
        }
    };

    public static void startThisService(Context context) {
        context.startService(new Intent(context, ReminderService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler needs the looper of an already started thread, hence this order.
        handlerThread = new HandlerThread("ReminderService");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start (e.g. a reminder just added) checks at once and restarts the 30 s cycle.
        handler.removeCallbacks(checkRunnable);
        // Checks at once instead of waiting for the first interval.
        handler.post(checkRunnable);
        // If the process is killed, the system may restart the service with a null intent; this
        // method never reads the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops the pending check so it cannot run after the service is gone.
        handler.removeCallbacks(checkRunnable);
        handlerThread.quit();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    /**
     * Checks every stored reminder once, fetching its predictions from the feed (blocking, so not
     * on the main thread).
     *
     * @return the number of reminders still stored afterwards
     */
    public static int checkReminders(Context context) {
        // Each reminder is checked once per round and notified at most once, as it is removed
        // right after.
        for (Reminder reminder : SharedPreferenceHelper.getReminders(context)) {
            Integer nextArrivalInMin = getNextArrivalInMin(context, reminder);
            // With triggerBeforeInMin 5, a next arrival of 4 notifies and a next arrival of 6
            // waits for a later round; null also waits.
            if (nextArrivalInMin != null && nextArrivalInMin <= reminder.triggerBeforeInMin) {
                postNotification(context, reminder, nextArrivalInMin);
                SharedPreferenceHelper.removeReminder(context, reminder);
            }
        }
        // Read again after the removals so the count matches storage.
        return SharedPreferenceHelper.getReminders(context).size();
    }

    /**
     * Minutes until the next bus of the reminder's route at its stop (any route for a stop-wide
     * reminder), or null when the feed gives no usable prediction.
     */
    @Nullable
    static Integer getNextArrivalInMin(Context context, Reminder reminder) {
        MyContentHelper contentHelper = MyContentHelper.newInstance(context);
        Stop stop = contentHelper.getStopObjectForStopTag(reminder.stopTag);
        PredictionsResult result;
        // A stop-wide reminder asks for all routes at the stop.
        if (reminder.routeTag == null) {
            result = PredictionsHelper.getPredictionsForStop(context, stop);
        } else {
            result = PredictionsHelper.getPredictionsForRouteAndStop(context,
                    contentHelper.getRouteObjectForTag(reminder.routeTag), stop);
        }
        // A failed or empty answer yields null, which keeps the reminder for the next round.
        if (!result.isErrorFree() || result.getPredictionsWrapper() == null) {
            return null;
        }

        Integer next = null;
        List<Prediction> predictions = result.getPredictionsWrapper().predictions;
        // Keeps the smallest parsable minute count, e.g. "7", "3" and "x" give 3; an empty list
        // leaves null.
        for (Prediction prediction : predictions) {
            try {
                int minutes = Integer.parseInt(prediction.minutes);
                if (next == null || minutes < next) {
                    next = minutes;
                }
            } catch (NumberFormatException e) {
                // Non-numeric entries are logged and skipped rather than failing the whole check.
                L.log("no minutes in prediction: " + prediction.minutes);
            }
        }
        return next;
    }

    private static void postNotification(Context context, Reminder reminder, int nextArrivalInMin) {
        // Called before every notification; creating a channel with an existing id does not add a
        // second one.
        createChannel(context);

        // A stop-wide reminder has no route name, so the title is the stop name alone.
        String title = reminder.routeTag == null ? reminder.getStopName()
                : context.getString(R.string.reminder_notification_title, reminder.getRouteName(),
                reminder.getStopName());
        // 0 minutes gets the due text; any other count picks its plural form, e.g. 1 or 3.
        String text = nextArrivalInMin == 0 ? context.getString(R.string.reminder_notification_text_due)
                : context.getResources().getQuantityString(R.plurals.reminder_notification_text,
                nextArrivalInMin, nextArrivalInMin);

        // High priority covers versions without channels; the channel's importance covers the
        // newer ones.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_alarms)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        // Opens the route detail it was set from; a stop-wide reminder has no route to open.
        if (reminder.routeTag != null) {
            Intent intent = new Intent(context, RouteDetailActivity.class);
            intent.putExtra("routeTag", reminder.routeTag);
            intent.putExtra("directionTag", reminder.directionTag);
            intent.putExtra("stop tag", reminder.stopTag);
            intent.putExtra("is this action a deeplink", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code from route and stop keeps one PendingIntent per pair, and the
            // update flag replaces its extras.
            builder.setContentIntent(PendingIntent.getActivity(context, reminder.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // The same tag and hash code replace an earlier notification for the same route and stop
        // rather than adding a second.
        NotificationManagerCompat.from(context).notify(CHANNEL_ID, reminder.hashCode(), builder.build());
    }

    private static void createChannel(Context context) {
        // Channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
