package com.dorlavex.core.nextbus.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Body of the vehicleLocations command: the vehicles that reported since the requested time and
 * the lastTime element whose time is passed as t on the next request, or an Error element.
 */
@SuppressWarnings("unused")
@Root(name = "body", strict = false)
public class CommandVehicleLocations {

    @Element(name = "Error", required = false)
    private Error error;

    @ElementList(entry = "vehicle", inline = true, required = false)
    private List<VehicleResponse> vehicles = new ArrayList<>();

    @Element(name = "lastTime", required = false)
    private LastTime lastTime;

    public Error getError() {
        return error;
    }

    public List<VehicleResponse> getVehicles() {
        return vehicles;
    }

    /**
     * Milliseconds since the epoch as sent by the feed, or null when the body has no lastTime.
     */
    public String getLastTime() {
        return lastTime == null ? null : lastTime.time;
    }

    public static class LastTime {

        @Attribute private String time = "";
    }

    /**
     * Every value is kept as the string read from the feed; models.Vehicle parses them.
     */
    public static class VehicleResponse {

        @Attribute private String id = "";
        @Attribute(required = false) private String routeTag = "";
        @Attribute(required = false) private String dirTag = "";
        @Attribute private String lat = "";
        @Attribute private String lon = "";
        @Attribute(required = false) private String secsSinceReport = "";
        @Attribute(required = false) private String predictable = "";
        @Attribute(required = false) private String heading = "";

        public String getId() {
            return id;
        }

        public String getRouteTag() {
            return routeTag;
        }

        public String getDirTag() {
            return dirTag;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getSecsSinceReport() {
            return secsSinceReport;
        }

        public String getPredictable() {
            return predictable;
        }

        public String getHeading() {
            return heading;
        }
    }
}
