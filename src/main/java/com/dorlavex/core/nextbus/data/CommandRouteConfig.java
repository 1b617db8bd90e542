/*
 * Maps the routeConfig body with Simple XML into a tree: the body holds an Error or one route, and
 * the route holds separate inline lists of stops, directions and paths. Stops under a direction
 * reuse StopResponse but carry only a tag. To get a title or position for a direction's stop, its
 * tag has to be matched against the route's own stop list. Paths hold points whose coordinates,
 * like every other value here, stay strings.
 */
package com.dorlavex.core.nextbus.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Body of the routeConfig command for one route: the route with its stops, its directions (each
 * listing its stop tags in order) and its paths of points, or an Error element.
 */
@SuppressWarnings("unused")
@Root(name = "body", strict = false)
public class CommandRouteConfig {

    /**
     * Null when the body has no Error element.
     */
    @Element(name = "Error", required = false)
    private Error error;

    /**
     * Optional so that a body holding only an Error still parses; it stays null when there is no
     * route element.
     */
    @Element(name = "route", required = false)
    private RouteResponse route;

    public Error getError() {
        return error;
    }

    public RouteResponse getRoute() {
        return route;
    }

    public static class RouteResponse {

        /**
         * tag and title are required, so a route element missing either attribute fails the whole
         * read.
         */
        @Attribute private String tag = "";
        @Attribute private String title = "";
        @Attribute(required = false) private String shortTitle = "";
        @Attribute(required = false) private String color = "";

        /**
         * Each inline list collects the child elements of its entry name directly under route. A
         * kind that is absent leaves its list empty.
         */
        @ElementList(entry = "stop", inline = true, required = false)
        private List<StopResponse> stops = new ArrayList<>();

        @ElementList(entry = "direction", inline = true, required = false)
        private List<DirectionResponse> directions = new ArrayList<>();

        @ElementList(entry = "path", inline = true, required = false)
        private List<PathResponse> paths = new ArrayList<>();

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public String getColor() {
            return color;
        }

        public List<StopResponse> getStops() {
            return stops;
        }

        public List<DirectionResponse> getDirections() {
            return directions;
        }

        public List<PathResponse> getPaths() {
            return paths;
        }
    }

    public static class DirectionResponse {

        /**
         * Only tag is required; title, name and branch stay empty strings when the feed leaves
         * them out.
         */
        @Attribute private String tag = "";
        @Attribute(required = false) private String title = "";
        @Attribute(required = false) private String name = "";
        @Attribute(required = false) private String branch = "";

        /**
         * The stops of the direction in travel order; each carries only its tag.
         */
        @ElementList(entry = "stop", inline = true, required = false)
        private List<StopResponse> stops = new ArrayList<>();

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getBranch() {
            return branch;
        }

        public List<StopResponse> getStops() {
            return stops;
        }
    }

    public static class PathResponse {

        /**
         * Points are kept in the order they appear in the document.
         */
        @ElementList(entry = "point", inline = true, required = false)
        private List<PointResponse> points = new ArrayList<>();

        public List<PointResponse> getPoints() {
            return points;
        }
    }

    public static class PointResponse {

        /**
         * Both coordinates are required strings, so a point missing lat or lon fails the read; no
         * number parsing happens here.
         */
        @Attribute private String lat = "";
        @Attribute private String lon = "";

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
