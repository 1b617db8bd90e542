/*
 * Maps the body of the messages command with the Simple XML framework. The reader fills either
 * error, when the feed sends an Error element, or the list of route entries, each holding its own
 * list of message entries. Because the root is not strict, elements and attributes the classes do
 * not name are skipped.
 */
package com.dorlavex.core.nextbus.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Body of the messages command: one route element per requested route that has messages (tag
 * "all" for messages of the whole agency), or an Error element.
 */
@SuppressWarnings("unused")
@Root(name = "body", strict = false)
public class CommandMessagez {

    /**
     * Stays null unless the feed answered with an Error element, so a null check tells a failure
     * from data.
     */
    @Element(name = "Error", required = false)
    private Error error;

    /**
     * Inline list: the route elements sit directly under body with no wrapper. When none are
     * present the field keeps its empty list instead of becoming null.
     */
    @ElementList(entry = "route", inline = true, required = false)
    private List<MessageRouteResponse> routes = new ArrayList<>();

    public Error getError() {
        return error;
    }

    public List<MessageRouteResponse> getRoutes() {
        return routes;
    }

    public static class MessageRouteResponse {

        /**
         * Required, so a route element without a tag attribute makes the whole read fail.
         */
        @Attribute private String tag = "";

        @ElementList(entry = "message", inline = true, required = false)
        private List<MessageResponse> messages = new ArrayList<>();

        public String getTag() {
            return tag;
        }

        public List<MessageResponse> getMessages() {
            return messages;
        }
    }

    public static class MessageResponse {

        /**
         * Both attributes are kept as the strings sent; priority is not parsed into a number here.
         */
        @Attribute(required = false) private String id = "";
        @Attribute(required = false) private String priority = "";

        /**
         * Read from a child text element, not from an attribute.
         */
        @Element(name = "text", required = false)
        private String text = "";

        public String getId() {
            return id;
        }

        public String getPriority() {
            return priority;
        }

        public String getText() {
            return text;
        }
    }
}
