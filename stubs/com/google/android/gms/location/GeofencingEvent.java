// Stand-in for Google Play services location (com.google.android.gms.location): reads a geofence transition intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Reads the extras that the stand-in device (LocationServices.reportPosition) puts on the fired intent. */
public class GeofencingEvent {
    static final String EXTRA_ERROR_CODE = "gms_error_code";
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        ArrayList<ParcelableGeofence> geofences = intent.getParcelableArrayListExtra(EXTRA_GEOFENCE_LIST);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
                geofences == null ? null : new ArrayList<Geofence>(geofences));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** One of Geofence.GEOFENCE_TRANSITION_*, or -1 when the intent is not a transition. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** The geofences that triggered, or null when the intent is not a transition. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
