package com.dorlavex.core.nextbus.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Body of the schedule command: one route element per direction and service class, each with a
 * header of stops and one tr row per trip, or an Error element.
 */
@SuppressWarnings("unused")
@Root(name = "body", strict = false)
public class CommandSchedule {

    @Element(name = "Error", required = false)
    private Error error;

    @ElementList(entry = "route", inline = true, required = false)
    private List<ScheduleRouteResponse> routes = new ArrayList<>();

    public Error getError() {
        return error;
    }

    public List<ScheduleRouteResponse> getRoutes() {
        return routes;
    }

    public static class ScheduleRouteResponse {

        @Attribute private String tag = "";
        @Attribute(required = false) private String title = "";
        @Attribute(required = false) private String direction = "";

        @Element(name = "header", required = false)
        private HeaderResponse header;

        @ElementList(entry = "tr", inline = true, required = false)
        private List<TripResponse> trips = new ArrayList<>();

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getDirection() {
            return direction;
        }

        public HeaderResponse getHeader() {
            return header;
        }

        public List<TripResponse> getTrips() {
            return trips;
        }
    }

    /**
     * The header's stops carry the stop title as their text.
     */
    public static class HeaderResponse {

        @ElementList(entry = "stop", inline = true, required = false)
        private List<ScheduleStopResponse> stops = new ArrayList<>();

        public List<ScheduleStopResponse> getStops() {
            return stops;
        }
    }

    /**
     * One trip; its stops carry the time of day as text (HH:mm:ss) and as milliseconds since
     * midnight in epochTime.
     */
    public static class TripResponse {


        @ElementList(entry = "stop", inline = true, required = false)
        private List<ScheduleStopResponse> stops = new ArrayList<>();

        public List<ScheduleStopResponse> getStops() {
            return stops;
        }
    }

    public static class ScheduleStopResponse {

        @Attribute private String tag = "";
        @Attribute(required = false) private String epochTime = "";
        @Text(required = false) private String value = "";

        public String getTag() {
            return tag;
        }

        public String getEpochTime() {
            return epochTime;
        }

        public String getValue() {
            return value;
        }
    }
}
