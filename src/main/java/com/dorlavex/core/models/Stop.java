package com.dorlavex.core.models;

/**
 * A row of the stops table. Strings start as empty strings rather than null.
 */
public class Stop {

    public long _id;
    public String tag = "";
    public String title = "";
    public double lat;
    public double lon;
    public String stopId = "";
    public String routesCsv = "";
    public String directionName = "";
}
