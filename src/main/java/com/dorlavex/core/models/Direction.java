package com.dorlavex.core.models;

/**
 * A row of the directions table.
 */
public class Direction {

    public long _id;
    public String tag = "";
    public String name = "";
    public String title = "";
    public String route__tag = "";
    public String branch = "";
    public int useForUI;
}
