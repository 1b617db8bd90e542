package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Maps one stop element of routeConfig. Under a route it carries every attribute; under a
 * direction only the tag, so the others are optional and stay empty.
 */
@SuppressWarnings("unused")
@Root(name = "stop", strict = false)
public class StopResponse {

    @Attribute private String tag = "";
    @Attribute(required = false) private String title = "";
    @Attribute(required = false) private String shortTitle = "";
    @Attribute(required = false) private String lat = "";
    @Attribute(required = false) private String lon = "";
    @Attribute(required = false) private String stopId = "";

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getStopId() {
        return stopId;
    }
}
