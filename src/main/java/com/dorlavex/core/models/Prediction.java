/*
 * Holds one arrival prediction with every value kept as a string, converts it to and from JSON
 * with Gson, and orders predictions by their minutes value.
 */
package com.dorlavex.core.models;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

public class Prediction implements Comparable<Prediction> {

    // attributes
    public String epochTime             = "";
    public String seconds               = "";
    public String minutes               = "";
    public String isDeparture           = "";
    public String affectedByLayover     = "";
    public String branch                = "";
    public String dirTag                = "";
    public String vehicle               = "";
    public String block                 = "";
    public String tripTag               = "";
    public String agencyTitle           = "";
    public String routeTitle            = "";
    public String routeTag              = "";
    public String stopTitle             = "";
    public String stopTag               = "";
    public String directionTitle        = "";

    /**
     * Compares numerically, so "3" sorts before "12", which is not the order the strings would
     * give. Both minutes values must parse as an int, and the empty default makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public int compareTo(@NonNull Prediction p) {
        int mins = Integer.parseInt(this.minutes);
        int otherPredictionMins = Integer.parseInt(p.minutes);

        if (mins < otherPredictionMins) return -1;
        else if (mins > otherPredictionMins) return 1;
        else return 0;
    }

    /** JSON serializer **/
    public String toJson() { return new Gson().toJson(this); }
    public static Prediction fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Prediction.class);
    }

}
