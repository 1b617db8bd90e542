/*
 * Runs on the IntentService worker thread for each geofence intent, and keeps only enter
 * transitions that decode without error. Each triggering geofence id is matched against the stored
 * hotstops. A match gets a notification first, then the matched hotstops are deleted from storage,
 * and then their geofences are unregistered through a GoogleApiClient built for that purpose. The
 * geofence id's hash is used both as the notification id and as the PendingIntent request code.
 * CHANNEL_ID serves as both the channel id and the notification tag.
 */
package com.dorlavex.core.f.hotstop;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.dorlavex.core.R;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.models.Hotstop;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Started by the geofence PendingIntent that HotstopManager registers. For every entered geofence
 * whose id (the stop tag) belongs to a stored hotstop, it posts a notification with the stop's
 * next arrivals, then retires the hotstop: it is deleted from storage and its geofence removed, so
 * each hotstop fires once.
 */
public class GeofenceTransitionIntentService extends IntentService {

    /**
     * Used as the notification channel id and as the tag passed to notify.
     */
    private static final String CHANNEL_ID = "hotstops";
    // Routes shown in the notification text.
    private static final int MAX_ROUTES = 3;

    /**
     * The name is given to the IntentService's worker thread.
     */
    public GeofenceTransitionIntentService() {
        super("GeofenceTransitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent when the service is restarted by the system.
        if (intent == null) {
            return;
        }
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null || geofencingEvent.hasError()) {
            L.log("geofencing event error");
            return;
        }
        // Exit and dwell transitions end here without touching storage or geofences.
        if (geofencingEvent.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }

        // If the stored hotstops cannot be read, nothing is posted or deleted, and the geofences
        // stay registered.
        List<Hotstop> storedHotstops;
        try {
            storedHotstops = HotstopManager.getInstance().getHotstops(this);
        } catch (IOException e) {
            L.printStackTrace(e);
            return;
        }

        List<Hotstop> firedHotstops = new ArrayList<>();
        List<String> firedGeofenceIds = new ArrayList<>();
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            String requestId = geofence.getRequestId();
            for (Hotstop hotstop : storedHotstops) {
                // firedGeofenceIds lets the first matching hotstop win for an id. If stored
                // hotstops A and B both use id "1234", only A is notified and added to
                // firedHotstops, and B is left untouched.
                if (requestId != null && requestId.equals(hotstop.getGeofenceId())
                        && !firedGeofenceIds.contains(requestId)) {
                    postNotification(this, hotstop);
                    firedHotstops.add(hotstop);
                    firedGeofenceIds.add(requestId);
                }
            }
        }

        // With no match there is nothing to delete or unregister.
        if (firedHotstops.size() > 0) {
            SharedPreferenceHelper.deleteHotstops(this, firedHotstops);
            // The application context is used because removal finishes after onConnected, which
            // can come after this service has stopped.
            retireGeofences(getApplicationContext(), firedGeofenceIds);
        }
    }

    /**
     * Unregisters the fired geofences once a client is connected. HotstopManager.removeGeofences
     * then broadcasts the change, so a visible HotstopFragment reloads its list.
     */
    private static void retireGeofences(final Context context, final List<String> geofenceIds) {
        // The one-element array lets the connection callback reach the client, which is only
        // assigned after the callbacks are built.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        client[0] = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // The connected client is handed to HotstopManager; it is not disconnected
                        // here.
                        HotstopManager.getInstance().removeGeofences(context, geofenceIds, client[0]);
                    }

                    // A suspended connection is ignored; removal happens only if onConnected is
                    // called.
                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // The hotstop is already deleted from storage, so its geofence can no
                        // longer notify even while it stays registered until it expires.
                        L.log("geofence removal not possible: " + connectionResult.getErrorCode());
                    }
                })
                .build();
        // connect() is asynchronous, so onHandleIntent returns before the geofences are actually
        // removed.
        client[0].connect();
    }

    private static void postNotification(Context context, Hotstop hotstop) {
        String arrivals;
        // Any failure while fetching arrivals falls back to a fixed string, so the notification is
        // still posted.
        try {
            arrivals = MyContentHelper.getPredictionsAsString(context, hotstop.getStop(), MAX_ROUTES).toString();
        } catch (Exception e) {
            L.printStackTrace(e);
            arrivals = context.getString(R.string.hotstop_arrivals_unavailable);
        }

        // Creating a channel that already exists does not add a second one, so this can run on
        // every notification.
        createChannel(context);

        Intent stopDetailIntent = new Intent(context, StopDetailActivity.class);
        stopDetailIntent.putExtra("stop tag", hotstop.getStop().tag);
        stopDetailIntent.putExtra("is this action a deeplink", true);
        stopDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The hash of the geofence id gives each hotstop its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras if one already exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                hotstop.getGeofenceId().hashCode(), stopDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_alarms)
                .setContentTitle(HotStopAdapter.getTitle(hotstop))
                .setContentText(arrivals)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        // Notifying again with the same tag and id replaces the earlier notification for that
        // hotstop instead of adding another.
        NotificationManagerCompat.from(context).notify(CHANNEL_ID, hotstop.getGeofenceId().hashCode(),
                builder.build());
    }

    private static void createChannel(Context context) {
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.hotstop_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
