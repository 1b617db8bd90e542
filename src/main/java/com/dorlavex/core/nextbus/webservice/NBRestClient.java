/*
 * Builds query URLs for the public XML feed and turns each response into a typed command object.
 * Every method takes the same path: it appends the command, the agency and the command's own
 * parameters to the base URL. It then fetches the body as a stream through the inherited
 * getContentFromUrl and reads it with a new Persister in non-strict mode. Parameter values are
 * joined into the URL exactly as given, with no encoding. The three protected prediction overloads
 * differ only in argument order, and that order chooses whether the stop is addressed by tag, by
 * stopId for one route, or by stopId for all its routes.
 */
package com.dorlavex.core.nextbus.webservice;

import com.dorlavex.core.nextbus.data.CommandMessagez;
import com.dorlavex.core.nextbus.data.CommandPrediction;
import com.dorlavex.core.nextbus.data.CommandRouteConfig;
import com.dorlavex.core.nextbus.data.CommandRouteList;
import com.dorlavex.core.nextbus.data.CommandSchedule;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.utils.L;

import java.io.InputStream;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class NBRestClient extends ResttClient {

    /**
     * Every request URL in this class starts with this base and adds its own query string.
     */
    private static final String BASEURL = "http://webservices.nextbus.com/service/publicXMLFeed";

    /**
     *
     * http://webservices.nextbus.com/service/publicXMLFeed?command=routeList&a=sf-muni
     */
    public static CommandRouteList getRouteList(String agency) throws Exception {
        InputStream inputStream = getContentFromUrl(BASEURL + "?command=routeList&a=" + agency);
        Serializer serializer = new Persister();
        // The false argument turns off strict reading. XML elements and attributes that the target
        // class does not map are then ignored instead of failing the read.
        CommandRouteList response = serializer.read(CommandRouteList.class, inputStream, false);
        return response;
    }

    /**
     *
     * http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a=sf-muni&r=8x
     */
    public static CommandRouteConfig getRouteConfig(String agency, String routeTag) throws Exception {
        // Route config is requested per route, so routeTag is needed here in addition to the
        // agency.
        String parameters = "?command=routeConfig&a="+agency+"&r="+routeTag;

        InputStream inputStream = getContentFromUrl(BASEURL+parameters);
        Serializer serializer = new Persister();
        CommandRouteConfig response = serializer.read(CommandRouteConfig.class, inputStream, false);
        return response;
    }




    /* Command: predictions */

    /**Requests the predictions for a single route and stop.
     *
     * http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=[shortname]&r=[routeTag]&s=[stopTag]
     */
    protected static CommandPrediction getCommandPrediction(String agency, boolean useShortTitles,
                                                            String routeTag, String stopTag) throws Exception {
        // Route and stop go in separate r and s parameters. For example, agency sf-muni, route N
        // and stop tag 5205 give ?command=predictions&a=sf-muni&r=N&s=5205.
        String baseUrl = BASEURL + "?command=predictions&a=" + agency + "&r=" + routeTag + "&s=" + stopTag;

        // When the flag is false the parameter is left out entirely rather than sent as false.
        if (useShortTitles) {
            baseUrl = baseUrl + "&useShortTitles=true";
        }
        InputStream inputStream = getContentFromUrl(baseUrl);
        Serializer serializer = new Persister();
        CommandPrediction response = serializer.read(CommandPrediction.class, inputStream, false);
        return response;

    }

    /** Requests the predictions for a single route at the stop with the given stopId
     *
     * http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=[shortname]&r=[routeTag]&stopId=[stopId]
     */
    @Deprecated
    protected static CommandPrediction getCommandPrediction(String agency, String routeTag, String stopId,
                                                            boolean useShortTitles) throws Exception {
        // Only the argument order sets this overload apart from the tag-based one: the boolean
        // comes last, and the third string is sent as stopId rather than as a stop tag.
        String baseUrl = BASEURL + "?command=predictions&a=" + agency + "&r=" + routeTag + "&stopId=" + stopId;

        if (useShortTitles) {
            baseUrl = baseUrl + "&useShortTitles=true";
        }
        InputStream inputStream = getContentFromUrl(baseUrl);
        Serializer serializer = new Persister();
        CommandPrediction response = serializer.read(CommandPrediction.class, inputStream, false);
        return response;
    }

    /** Returns predictions for all lines of the stop
     *
     * http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=[shortname]&stopId=[stopId]
     */
    protected static CommandPrediction getCommandPrediction(String agency, String stopId,
                                                            boolean useShortTitles) throws Exception {
        // No r parameter is sent, so the request covers every line at the stop, as the method
        // comment states.
        String baseUrl = BASEURL + "?command=predictions&a=" + agency + "&stopId=" + stopId;

        if (useShortTitles) {
            baseUrl = baseUrl + "&useShortTitles=true";
        }
        InputStream inputStream = getContentFromUrl(baseUrl);
        Serializer serializer = new Persister();
        CommandPrediction response = serializer.read(CommandPrediction.class, inputStream, false);
        return response;
    }

    /**
     * Each entry of stopIds is passed as a "stops" parameter, in the form [routeTag]|[stopTag]
     */
    protected static CommandPrediction getCommandPredictionsForMultiStops(String agency, List<String> stopIds) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each entry becomes its own stops parameter. For example, ["N|5205", "J|5205"] yields
        // &stops=N|5205&stops=J|5205, with the pipe left unencoded. An empty list sends only the
        // agency.
        for (String stopId : stopIds) {
            sb.append("&stops=").append(stopId);
        }
        // The stops string built above must come after the agency parameter, because it begins
        // with its own ampersand.
        String baseUrl = BASEURL + "?command=predictionsForMultiStops&a=" + agency + sb.toString();

        InputStream inputStream = getContentFromUrl(baseUrl);
        Serializer serializer = new Persister();
        CommandPrediction response = serializer.read(CommandPrediction.class, inputStream, false);
        return response;
    }

    /* Command: predictions */


    /*** Command: schedule */

    /**
     *
     * http://webservices.nextbus.com/service/publicXMLFeed?command=schedule&a=sf-muni&r=N
     */
    public static CommandSchedule getCommandSchedule(String agency, String routeTag) throws Exception {
        // Schedules are requested for one route at a time, identified by routeTag.
        String parameters = "?command=schedule&a="+agency+"&r="+routeTag;

        InputStream inputStream = getContentFromUrl(BASEURL+parameters);
        Serializer serializer = new Persister();
        CommandSchedule response = serializer.read(CommandSchedule.class, inputStream, false);
        return response;
    }

    /*** Command: schedule */


    /** Command: messages */



    public static CommandMessagez getCommandMessages(String agency, String[] routeTags) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Adds one r parameter for each route tag. For example, {"N", "J"} gives &r=N&r=J, and an
        // empty array sends no route filter.
        for (String routeTag : routeTags) {
            sb.append("&r=").append(routeTag);
        }
        String parameters = "?command=messages&a=" + agency+ sb.toString();
        InputStream inputStream = getContentFromUrl(BASEURL + parameters);
        Serializer serializer = new Persister();
        CommandMessagez response = serializer.read(CommandMessagez.class, inputStream, false);
        return response;
    }




    /** Command: vehicleLocations */
    public static CommandVehicleLocations getCommandVehicleLocations(String agency, String routeTag, String t) throws Exception {
        String parameters = null;
        try {
            // This only checks that t parses as a long: the parsed value is discarded and the
            // original string is sent. For example, "1500" goes out unchanged, while "abc" or null
            // is logged and replaced with "10000".
            Long.valueOf(t);
        } catch (NumberFormatException e) {
            L.printStackTrace(e);
            t = "10000";
        }
        parameters = "?command=vehicleLocations&a="+agency+"&r="+routeTag+"&t="+t;

        InputStream inputStream = getContentFromUrl(BASEURL+parameters);
        Serializer serializer = new Persister();
        CommandVehicleLocations response = serializer.read(CommandVehicleLocations.class, inputStream, false);
        return response;
    }
    /** Command: vehicleLocations */
}
