package com.dorlavex.core.models;

/**
 * A row of the routes table. color is six hex digits without '#', e.g. "FF0000".
 */
public class Route {

    public long _id;
    public String tag = "";
    public String title = "";
    public double latMin;
    public double latMax;
    public double lonMin;
    public double lonMax;
    public String color = "";
}
