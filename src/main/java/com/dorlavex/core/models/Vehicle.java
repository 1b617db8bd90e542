/*
 * Holds one vehicle position, built from a location response by parsing its string values, and
 * converts to and from JSON with Gson.
 */
package com.dorlavex.core.models;

import com.google.gson.Gson;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.utils.L;

public class Vehicle {

    public String _id;
    public String dirTag;
    public int heading;
    public double lat;
    public double lon;
    public boolean predictable;
    public String routeTag;
    public int secsSinceReport;


    /** JSON serialization **/
    public String toJson() {
        return new Gson().toJson(this);
    }
    public static Vehicle fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Vehicle.class);
    }


    public static Vehicle fromVehicleResponse(CommandVehicleLocations.VehicleResponse vResponse) {

        Vehicle v = new Vehicle();
        // Fields are parsed in order and the first NumberFormatException stops the rest. If
        // heading is not a number, _id and dirTag are set, routeTag stays null, and heading, lat,
        // lon, predictable and secsSinceReport keep 0, 0.0 and false. The vehicle is still
        // returned.
        try {
            v._id = vResponse.getId();
            v.dirTag = vResponse.getDirTag();
            v.heading = Integer.parseInt(vResponse.getHeading());
            v.lat = Double.parseDouble(vResponse.getLat());
            v.lon = Double.parseDouble(vResponse.getLon());
            // parseBoolean never throws; any text other than "true", in any letter case, gives
            // false.
            v.predictable = Boolean.parseBoolean(vResponse.getPredictable());
            v.routeTag = vResponse.getRouteTag();
            v.secsSinceReport = Integer.parseInt(vResponse.getSecsSinceReport());
        } catch (NumberFormatException e) {
            L.printStackTrace(e);
            e.printStackTrace();
        }

        return v;
    }
}
