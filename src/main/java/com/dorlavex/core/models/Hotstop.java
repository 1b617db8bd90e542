package com.dorlavex.core.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Contains the information to set up a Hotstop.
 */
public class Hotstop {

    private Stop mStop;
    private String mGeofenceId; // corresponds to Stop.tag, since we can only have one Hotstop per stop
    private long created;
    private String mCustomTitle; // custom title for this stop

    public static final String K_STOP_ID              = "_id";
    public static final String K_STOP_TAG             = "stop_tag";
    public static final String K_TITLE                = "title";
    public static final String K_RADIUS_IN_METER      = "radius_in_meter";
    public static final String K_ALERT_WHEN           = "alert_when";
    public static final String K_EXPIRATION           = "expiration";


    /**
     * The geofence id is taken from stop.tag, so stop must not be null, and the creation time
     * stamped here drives the expiry.
     */
    public Hotstop(Stop stop) {
        mGeofenceId = stop.tag;
        mStop = stop;
        created = System.currentTimeMillis();
    }

    public String getGeofenceId() {
        return mGeofenceId;
    }
    public long getCreated() { return created; }

    /**
     * Makes sure that our Geofence does not "hog" its spot after 3 hours
     */
    public long getExpiryDateMillis() {
        // 3 h × 60 min × 60 s × 1000 ms = 10,800,000 ms, so created = 1,000,000 gives an expiry of
        // 11,800,000.
        long expiryInMillis = 3L * 60L * 60L * 1000L;
        return created + expiryInMillis;
    }


    public void setCustomTitle(String title) { mCustomTitle = title; }
    public String getCustomTitle() { return mCustomTitle; }
    public Stop getStop() { return mStop; }


    /**
     * An Hotstop is a Geofence with an associated Stop, one Hotstop per Stop
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mStop == null) ? 0 : mStop.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        // Equality is by geofence id, that is the stop tag, and a null id on this side throws.
        return ((Hotstop)obj).getGeofenceId().equals(getGeofenceId());
    }


    /**
     * JSON serialization
     */
    public String toJson() {
        // Gson writes the private fields, including created, so a round trip through fromJson
        // keeps the original expiry.
        return new Gson().toJson(this);
    }
    public static Hotstop fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Hotstop.class);
    }
    public static String toJson(List<Hotstop> hotstopList) {
        return new Gson().toJson(hotstopList);
    }
    public static List<Hotstop> buildListFromJson(String json) {
        Gson gson = new Gson();
        // The TypeToken keeps the element type, so the list holds Hotstop objects rather than
        // generic maps.
        return gson.fromJson(json, new TypeToken<List<Hotstop>>(){}.getType());
    }
}
