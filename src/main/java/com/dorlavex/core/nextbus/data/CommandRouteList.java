/*
 * Maps the routeList body with Simple XML: either an Error element or a flat list of routes, each
 * with a tag, title and optional short title. It carries no stops or geometry; those belong to the
 * routeConfig body.
 */
package com.dorlavex.core.nextbus.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Body of the routeList command: one route element per route of the agency, or an Error element.
 */
@SuppressWarnings("unused")
@Root(name = "body", strict = false)
public class CommandRouteList {

    /**
     * Null unless the feed answered with an Error element.
     */
    @Element(name = "Error", required = false)
    private Error error;

    @ElementList(entry = "route", inline = true, required = false)
    private List<RouteResponse> routes = new ArrayList<>();

    public Error getError() {
        return error;
    }

    public List<RouteResponse> getRoutes() {
        return routes;
    }

    /**
     * A different class from CommandRouteConfig.RouteResponse despite the same name. It has no
     * color, stops, directions or paths.
     */
    public static class RouteResponse {

        @Attribute private String tag = "";
        @Attribute private String title = "";
        /**
         * Optional and left empty when absent, while tag and title must be present.
         */
        @Attribute(required = false) private String shortTitle = "";

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getShortTitle() {
            return shortTitle;
        }
    }
}
