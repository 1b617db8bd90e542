// Stand-in for Google Play services location (com.google.android.gms.location): the API entry and the location device.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The location "device" is in-process: it keeps the registered geofences with their PendingIntent, and a run or
 * a test tells it where the phone is with {@link #reportPosition(Context, double, double)}.
 */
public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final GeofencingApi GeofencingApi = new Device();

    private LocationServices() {
    }

    /**
     * Reports the device's position. For every unexpired geofence with an ENTER transition whose circle holds
     * the position, its PendingIntent is fired with the triggering geofences and the transition,
     * as GeofencingEvent.fromIntent reads them; geofences sharing a PendingIntent are reported in one intent.
     */
    public static void reportPosition(Context context, double latitude, double longitude) {
        ((Device) GeofencingApi).report(context, latitude, longitude);
    }

    private static final class Registration {
        final ParcelableGeofence geofence;
        final PendingIntent pendingIntent;
        final long registeredAt;

        Registration(ParcelableGeofence geofence, PendingIntent pendingIntent, long registeredAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.registeredAt = registeredAt;
        }

        boolean isExpired(long now) {
            return geofence.expirationDuration != Geofence.NEVER_EXPIRE
                    && now - registeredAt > geofence.expirationDuration;
        }
    }

    private static final class Device implements GeofencingApi {
        // A geofence added with the request id of a registered one replaces it.
        private final Map<String, Registration> registrations = new LinkedHashMap<>();

        @Override
        public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                               PendingIntent pendingIntent) {
            checkConnected(client);
            long now = SystemClock.elapsedRealtime();
            for (Geofence geofence : request.getGeofences()) {
                registrations.put(geofence.getRequestId(),
                        new Registration((ParcelableGeofence) geofence, pendingIntent, now));
            }
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            checkConnected(client);
            registrations.keySet().removeAll(requestIds);
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }

        private static void checkConnected(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }

        void report(Context context, double latitude, double longitude) {
            Map<PendingIntent, ArrayList<ParcelableGeofence>> triggered = new LinkedHashMap<>();
            synchronized (this) {
                long now = SystemClock.elapsedRealtime();
                Iterator<Registration> iterator = registrations.values().iterator();
                while (iterator.hasNext()) {
                    Registration registration = iterator.next();
                    ParcelableGeofence geofence = registration.geofence;
                    if (registration.isExpired(now)) {
                        iterator.remove();
                    } else if ((geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0
                            && geofence.distanceTo(latitude, longitude) <= geofence.radius) {
                        if (!triggered.containsKey(registration.pendingIntent)) {
                            triggered.put(registration.pendingIntent, new ArrayList<ParcelableGeofence>());
                        }
                        triggered.get(registration.pendingIntent).add(geofence);
                    }
                }
            }
            for (Map.Entry<PendingIntent, ArrayList<ParcelableGeofence>> entry : triggered.entrySet()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
                fillIn.putParcelableArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, entry.getValue());
                try {
                    entry.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    // As on a device, geofences whose PendingIntent was cancelled are dropped.
                    synchronized (this) {
                        Iterator<Registration> iterator = registrations.values().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().pendingIntent.equals(entry.getKey())) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }
}
