/*
 * Stores hotstops in SharedPreferences and registers Play Services geofences for them. addHotstop
 * and removeHotstop each build the new set from the unexpired stored hotstops. They then pass it
 * to clearHotstops, which removes the geofences of every stored entry outside the set, and to
 * addHotstops, which registers the whole set again. Storage is written only in the result
 * callbacks, each of which sends the local broadcast that HotstopFragment reloads on. Every step
 * needs a connected GoogleApiClient and otherwise returns without doing anything.
 */
package com.dorlavex.core.f.hotstop;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.dorlavex.core.models.Hotstop;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps registered geofences and the hotstops stored in SharedPreferences in line. Every change
 * removes the stored hotstops it drops, with their geofences, and then registers the full new set.
 */
public class HotstopManager {
    /**
     * A lazily created singleton whose getInstance is synchronized; it holds no other state.
     */
    private static HotstopManager instance;

    public synchronized static HotstopManager getInstance() {
        if (instance == null)
            instance = new HotstopManager();
        return instance;
    }

    /**
     * Registers one enter-triggered geofence per hotstop. Only on success are they merged into
     * storage and a broadcast sent. Returns silently on empty input, when no hotstop has a
     * geofence id, while the client is not connected, or without fine location permission.
     */
    private void addHotstops(final Context context, final List<Hotstop> hotstops,
                             GoogleApiClient mGoogleApiClient) {
        if (hotstops.size() == 0) {
            return;
        }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        for (Hotstop hotstop : hotstops) {
            // Hotstops without a geofence id get no geofence but are still merged into storage on
            // success.
            String requestId = hotstop.getGeofenceId();
            if (requestId == null || requestId.length() == 0) {
                continue;
            }
            // The geofence expires with the hotstop, 3 hours after it was created, the same window
            // getUnExpiredHotstops uses. The radius is 315 metres around the stop.
            builder.addGeofence(new Geofence.Builder()
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .setExpirationDuration(hotstop.getExpiryDateMillis() - System.currentTimeMillis())
                    .setRequestId(requestId)
                    .setCircularRegion(
                            hotstop.getStop().lat,
                            hotstop.getStop().lon,
                            315
                    )
                    .build());

        }

        final GeofencingRequest gRequest = builder.build();
        if (gRequest.getGeofences().size() == 0) {
            return;
        }

        // The same request code and FLAG_UPDATE_CURRENT are used on every call, so the transitions
        // of all hotstops go to GeofenceTransitionIntentService through one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(context, 34,
                new Intent(context, GeofenceTransitionIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (!mGoogleApiClient.isConnected()) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The callback waits at most 3 seconds. A timeout arrives as a status that is not a
        // success, so nothing is stored.
        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, gRequest, pendingIntent)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            List<Hotstop> geofencesActivated = new ArrayList<>();
                            geofencesActivated = SharedPreferenceHelper.getHotstops(context);
                            // Stored entries of the same stops, such as an expired one, give way.
                            geofencesActivated.removeAll(hotstops);
                            // Each input hotstop is added once, so duplicates in the input
                            // collapse. For example, stored [A, B] and input [B, C] become [A]
                            // after removeAll and then [A, B, C].
                            for (Hotstop hotstop : hotstops) {
                                if (!geofencesActivated.contains(hotstop)) {
                                    geofencesActivated.add(hotstop);
                                }
                            }

                            // save hotstops to SharedPreferences
                            SharedPreferenceHelper.setHotstops(context, geofencesActivated);

                            sendBroadcastGeofenceUpdated(context);
                        }
                    }

                }, 3, TimeUnit.SECONDS);
    }

    /**
     * The action must match the filter in HotstopFragment. LocalBroadcastManager delivers it only
     * within this app's process.
     */
    private void sendBroadcastGeofenceUpdated(Context context) {
        Intent intent = new Intent();
        intent.setAction("ASZXVL GEOFENCE ADDED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public List<Hotstop> getUnExpiredHotstops(Context context) throws IOException {
        List<Hotstop> hotstops = SharedPreferenceHelper.getHotstops(context);
        List<Hotstop> unExpired = new ArrayList<>();

        for(Hotstop hotstop : hotstops) {
            // 10800000 ms is 3 hours, and the comparison is strict. A hotstop created 2 h 59 min
            // ago is kept, while one created exactly 3 h ago is left out. Expired entries are not
            // deleted here; they stay stored until the next add or remove drops them.
            if (System.currentTimeMillis() - hotstop.getCreated() < 10800000L) {
                unExpired.add(hotstop);
            }
        }
        return unExpired;
    }

    public void addHotstop(Context context, Hotstop hotstop, GoogleApiClient mGoogleApiClient)
            throws IOException {
        // The clear deletes only the stored hotstops left out of the new set, once its removal
        // completes, so the rest stay stored if registering the new set fails.
        List<Hotstop> remainingHotstops = getUnExpiredHotstops(context);
        // No limit or duplicate check is made here; the two-hotstop limit is enforced only in
        // HotstopFragment.
        remainingHotstops.add(hotstop);
        clearHotstops(context, remainingHotstops, mGoogleApiClient);
        addHotstops(context, remainingHotstops, mGoogleApiClient);
    }

    public void removeHotstop(Context context, Hotstop hotstop, GoogleApiClient mGoogleApiClient)
            throws IOException {
        List<Hotstop> remainingHotstops = getUnExpiredHotstops(context);
        Iterator<Hotstop> iterator = remainingHotstops.iterator();
        while(iterator.hasNext()) {
            // Removes every entry equal to the given hotstop, not just the first one.
            if (iterator.next().equals(hotstop)) {
                iterator.remove();
            }
        }
        clearHotstops(context, remainingHotstops, mGoogleApiClient);
        // If no hotstops remain, addHotstops returns at once, and only the broadcast from
        // removeHotstops refreshes the list.
        addHotstops(context, remainingHotstops, mGoogleApiClient);
    }

    private void removeHotstops(final Context context, final List<Hotstop> hotstops,
                                GoogleApiClient mGoogleApiClient) {
        L.log();
        // Without a connection, the dropped hotstops stay in storage as well as keeping their
        // geofences.
        if (hotstops.size() == 0 || !mGoogleApiClient.isConnected()) {
            return;
        }

        List<String> hotstopTags = new ArrayList<>();
        for (Hotstop hotstop : hotstops) {
            hotstopTags.add(hotstop.getGeofenceId());
        }

        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, hotstopTags).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        // They leave storage whatever the status, including after a timeout.
                        SharedPreferenceHelper.deleteHotstops(context, hotstops);
                        sendBroadcastGeofenceUpdated(context);
                    }
                }, 3, TimeUnit.SECONDS);
    }

    /**
     * Removes geofences by request id and broadcasts whatever the status, without touching stored
     * hotstops.
     */
    public void removeGeofences(final Context context, List<String> requestIds,
                                GoogleApiClient googleApiClient) {
        L.log();
        LocationServices.GeofencingApi
                .removeGeofences(googleApiClient, requestIds)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        sendBroadcastGeofenceUpdated(context);
                    }
                }, 3, TimeUnit.SECONDS);
    }

    private void clearHotstops(Context context, List<Hotstop> kept, GoogleApiClient googleApiClient)
            throws IOException {
        List<Hotstop> dropped = SharedPreferenceHelper.getHotstops(context);
        // Matching uses Hotstop.equals. For example, stored [A (expired), B] and kept [B, C] give
        // dropped [A].
        dropped.removeAll(kept);
        removeHotstops(context, dropped, googleApiClient);
    }

    public List<Hotstop> getHotstops(Context context) throws IOException {
        return SharedPreferenceHelper.getHotstops(context);
    }

    // TODO: Better as a localized string rather than a tag
    public static String getApproxHotstopExpiryTimeLeft(long duration) {
        // The argument is treated as an absolute expiry time in epoch milliseconds, because the
        // current time is subtracted from it.
        long msDiff = duration - System.currentTimeMillis();
        if (msDiff <= 0) {
            return "now";
        }

        // Holds seconds despite its name, as does hourDiff hold minutes. For example, 45,000 ms
        // left gives "45 sec" and 600,000 ms gives "10 min".
        long minDiff = msDiff / 1000;
        if (minDiff < 60) {
            return minDiff + " sec";
        }

        long hourDiff = minDiff / 60;
        if (hourDiff < 60) {
            return hourDiff + " min";
        } else {
            // Adds 1 after whole-hour division. Exactly 3,600,000 ms gives 60 minutes and so "2
            // hr", and 3,700,000 ms also gives "2 hr".
            return (hourDiff / 60 + 1) + " hr";
        }
    }
}
