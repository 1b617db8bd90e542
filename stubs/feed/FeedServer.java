// Stand-in for the public bus feed (GET /service/publicXMLFeed of webservices.nextbus.com), which cannot be
// reached here. The app gets to it through the JVM proxy settings http.proxyHost=127.0.0.1 and
// http.proxyPort=<port>. Every answer is computed from one data file (stubs/feed/omnitrans.xml, or the path in
// the system property feed.data, read relative to the working directory) and the current time.
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the commands routeList, routeConfig, predictions, predictionsForMultiStops, schedule,
 * messages and vehicleLocations for the agency of the data file, in the feed's XML format.
 */
public class FeedServer {

    static final String PATH = "/service/publicXMLFeed";
    private static final int PREDICTIONS_PER_DIRECTION = 3;
    private static final int REPORT_EVERY_SECS = 15;

    static class Stop {
        String tag, stopId, title, shortTitle, lat, lon;
    }

    static class Direction {
        String tag, name, title;
        int index, first, last, headway, stopMinutes; // times in minutes since local midnight
        Route route;
        final List<Stop> stops = new ArrayList<>();
    }

    static class Route {
        String tag, title, shortTitle, color, oppositeColor;
        int index;
        final List<Direction> directions = new ArrayList<>();
        final List<Stop> stops = new ArrayList<>();      // distinct, in order of first use
        final List<String[]> messages = new ArrayList<>(); // {priority, text}
    }

    /** One run of a direction: leaves its first stop at start and each next stop stopMinutes later. */
    static class Trip {
        Direction direction;
        LocalDate day;
        int k;
        long start;

        long at(int stopIndex) {
            return start + stopIndex * direction.stopMinutes * 60000L;
        }

        String vehicle() {
            return String.valueOf(1000 * (direction.route.index + 1) + 100 * direction.index + k % 100);
        }

        String block() {
            return String.format(Locale.US, "%s%02d", direction.route.tag, k % 20 + 1);
        }

        String tripTag() {
            return String.valueOf(day.toEpochDay() * 10000 + 1000 * direction.route.index + 100 * direction.index + k);
        }
    }

    static class FeedError extends Exception {
        FeedError(String text) {
            super(text);
        }
    }

    private final HttpServer server;
    private String agencyTag, agencyTitle;
    private ZoneId zone;
    private final Map<String, Stop> stopsByTag = new HashMap<>();
    private final Map<String, Stop> stopsById = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private FeedServer(File dataFile, int port) throws IOException {
        load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 at the given port, or at a free one for 0. */
    public static FeedServer start(int port) throws IOException {
        return new FeedServer(new File(System.getProperty("feed.data", "stubs/feed/omnitrans.xml")), port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FeedServer feedServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(feedServer.getPort());
    }

    private void load(File file) throws IOException {
        Element agency;
        try {
            agency = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("cannot read " + file.getAbsolutePath(), e);
        }
        agencyTag = agency.getAttribute("tag");
        agencyTitle = agency.getAttribute("title");
        zone = ZoneId.of(agency.getAttribute("timezone"));
        for (Element e : children(agency, "stop")) {
            Stop stop = new Stop();
            stop.tag = e.getAttribute("tag");
            stop.stopId = e.getAttribute("stopId");
            stop.title = e.getAttribute("title");
            stop.shortTitle = e.getAttribute("shortTitle");
            stop.lat = e.getAttribute("lat");
            stop.lon = e.getAttribute("lon");
            stopsByTag.put(stop.tag, stop);
            stopsById.put(stop.stopId, stop);
        }
        for (Element e : children(agency, "route")) {
            Route route = new Route();
            route.index = routes.size();
            route.tag = e.getAttribute("tag");
            route.title = e.getAttribute("title");
            route.shortTitle = e.getAttribute("shortTitle");
            route.color = e.getAttribute("color");
            route.oppositeColor = e.getAttribute("oppositeColor");
            for (Element d : children(e, "direction")) {
                Direction direction = new Direction();
                direction.route = route;
                direction.index = route.directions.size();
                direction.tag = d.getAttribute("tag");
                direction.name = d.getAttribute("name");
                direction.title = d.getAttribute("title");
                direction.first = minutes(d.getAttribute("first"));
                direction.last = minutes(d.getAttribute("last"));
                direction.headway = Integer.parseInt(d.getAttribute("headway"));
                direction.stopMinutes = Integer.parseInt(d.getAttribute("stopMinutes"));
                for (String tag : d.getAttribute("stops").trim().split("\\s+")) {
                    Stop stop = stopsByTag.get(tag);
                    direction.stops.add(stop);
                    if (!route.stops.contains(stop)) {
                        route.stops.add(stop);
                    }
                }
                route.directions.add(direction);
            }
            for (Element m : children(e, "message")) {
                route.messages.add(new String[]{m.getAttribute("priority"), m.getTextContent().trim()});
            }
            routes.put(route.tag, route);
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String xml;
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            status = 404;
            xml = "<html><body>Not found</body></html>\n";
        } else {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"")
                    .append(esc("Stand-in data for " + agencyTitle)).append("\">\n");
            int head = sb.length();
            try {
                answer(sb, parseQuery(exchange.getRequestURI().getRawQuery()), System.currentTimeMillis());
            } catch (FeedError e) {
                sb.setLength(head);
                sb.append("<Error shouldRetry=\"false\">\n").append(esc(e.getMessage())).append("\n</Error>\n");
            }
            xml = sb.append("</body>\n").toString();
        }
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (status == 200 ? "text/xml" : "text/html") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, x -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? null : values.get(0);
    }

    private void answer(StringBuilder sb, Map<String, List<String>> q, long now) throws FeedError {
        String command = String.valueOf(first(q, "command"));
        if (!agencyTag.equals(first(q, "a"))) {
            throw new FeedError("Agency parameter \"a=" + first(q, "a") + "\" is not valid.");
        }
        boolean shortTitles = "true".equals(first(q, "useShortTitles"));
        switch (command) {
            case "routeList":
                for (Route route : routes.values()) {
                    sb.append("<route tag=\"").append(esc(route.tag)).append("\" title=\"").append(esc(route.title)).append('"');
                    optional(sb, "shortTitle", route.shortTitle).append("/>\n");
                }
                break;
            case "routeConfig":
                // The live feed answers routeConfig without r with its first 100 routes; here a
                // missing r is an error, because route(null) throws FeedError.
                routeConfig(sb, route(first(q, "r")));
                break;
            case "predictions": {
                String stopId = first(q, "stopId");
                if (stopId == null) {
                    Route route = route(first(q, "r"));
                    predictions(sb, route, stopOf(route, first(q, "s")), now, shortTitles);
                    break;
                }
                Stop stop = stopsById.get(stopId);
                if (stop == null) {
                    throw new FeedError("stopId=" + stopId + " is not a valid stop id for agency=" + agencyTag);
                }
                List<Route> atStop = new ArrayList<>();
                if (first(q, "r") != null) {
                    atStop.add(route(first(q, "r")));
                    stopOf(atStop.get(0), stop.tag);
                } else {
                    for (Route route : routes.values()) {
                        if (route.stops.contains(stop)) {
                            atStop.add(route);
                        }
                    }
                }
                for (Route route : atStop) {
                    predictions(sb, route, stop, now, shortTitles);
                }
                break;
            }
            case "predictionsForMultiStops":
                for (String routeAndStop : q.getOrDefault("stops", Collections.emptyList())) {
                    String[] parts = routeAndStop.split("\\|", 2);
                    if (parts.length < 2) {
                        throw new FeedError("Invalid stops parameter \"" + routeAndStop + "\". Format is stops=routeTag|stopTag");
                    }
                    Route route = route(parts[0]);
                    predictions(sb, route, stopOf(route, parts[1]), now, shortTitles);
                }
                break;
            case "schedule":
                schedule(sb, route(first(q, "r")));
                break;
            case "messages": {
                List<Route> asked = new ArrayList<>();
                for (String tag : q.getOrDefault("r", new ArrayList<>(routes.keySet()))) {
                    asked.add(route(tag));
                }
                for (Route route : asked) {
                    if (route.messages.isEmpty()) {
                        continue;
                    }
                    sb.append("<route tag=\"").append(esc(route.tag)).append("\">\n");
                    for (int i = 0; i < route.messages.size(); i++) {
                        String[] message = route.messages.get(i);
                        sb.append("  <message id=\"").append(1000 * (route.index + 1) + i).append("\" priority=\"")
                                .append(esc(message[0])).append("\" sendToBuses=\"false\">\n    <text>")
                                .append(esc(message[1])).append("</text>\n  </message>\n");
                    }
                    sb.append("</route>\n");
                }
                break;
            }
            case "vehicleLocations": {
                long since;
                try {
                    since = Long.parseLong(String.valueOf(first(q, "t")));
                } catch (NumberFormatException e) {
                    since = 0;
                }
                String r = first(q, "r");
                vehicles(sb, r == null ? routes.values() : Collections.singletonList(route(r)), since, now);
                sb.append("<lastTime time=\"").append(now).append("\"/>\n");
                break;
            }
            default:
                throw new FeedError("command \"" + command + "\" is not valid.");
        }
    }

    private Route route(String tag) throws FeedError {
        Route route = tag == null ? null : routes.get(tag);
        if (route == null) {
            throw new FeedError("Could not get route \"" + tag + "\" for agency tag \"" + agencyTag
                    + "\". One of the tags could be bad.");
        }
        return route;
    }

    private Stop stopOf(Route route, String stopTag) throws FeedError {
        Stop stop = stopTag == null ? null : stopsByTag.get(stopTag);
        if (stop == null || !route.stops.contains(stop)) {
            throw new FeedError("For agency=" + agencyTag + " stop s=" + stopTag + " is on none of the directions for r="
                    + route.tag + " so cannot determine which stop to provide data for.");
        }
        return stop;
    }

    private void routeConfig(StringBuilder sb, Route route) {
        double latMin = 90, latMax = -90, lonMin = 180, lonMax = -180;
        for (Stop stop : route.stops) {
            latMin = Math.min(latMin, Double.parseDouble(stop.lat));
            latMax = Math.max(latMax, Double.parseDouble(stop.lat));
            lonMin = Math.min(lonMin, Double.parseDouble(stop.lon));
            lonMax = Math.max(lonMax, Double.parseDouble(stop.lon));
        }
        sb.append("<route tag=\"").append(esc(route.tag)).append("\" title=\"").append(esc(route.title)).append('"');
        optional(sb, "shortTitle", route.shortTitle).append(" color=\"").append(route.color)
                .append("\" oppositeColor=\"").append(route.oppositeColor).append("\" latMin=\"").append(latMin)
                .append("\" latMax=\"").append(latMax).append("\" lonMin=\"").append(lonMin).append("\" lonMax=\"")
                .append(lonMax).append("\">\n");
        for (Stop stop : route.stops) {
            sb.append("<stop tag=\"").append(esc(stop.tag)).append("\" title=\"").append(esc(stop.title)).append('"');
            optional(sb, "shortTitle", stop.shortTitle).append(" lat=\"").append(stop.lat).append("\" lon=\"")
                    .append(stop.lon).append("\" stopId=\"").append(esc(stop.stopId)).append("\"/>\n");
        }
        for (Direction direction : route.directions) {
            sb.append("<direction tag=\"").append(esc(direction.tag)).append("\" title=\"").append(esc(direction.title))
                    .append("\" name=\"").append(esc(direction.name)).append("\" useForUI=\"true\">\n");
            for (Stop stop : direction.stops) {
                sb.append("  <stop tag=\"").append(esc(stop.tag)).append("\"/>\n");
            }
            sb.append("</direction>\n");
        }
        for (Direction direction : route.directions) {
            sb.append("<path>\n");
            // Each path here is only the direction's stops in order, joined by straight lines,
            // whereas the live feed's paths trace the streets in many more points.
            for (Stop stop : direction.stops) {
                sb.append("<point lat=\"").append(stop.lat).append("\" lon=\"").append(stop.lon).append("\"/>\n");
            }
            sb.append("</path>\n");
        }
        sb.append("</route>\n");
    }

    /** The trips of a direction that leave on the given local days, in time order. */
    private List<Trip> trips(Direction direction, LocalDate from, int days) {
        List<Trip> trips = new ArrayList<>();
        for (int d = 0; d < days; d++) {
            LocalDate day = from.plusDays(d);
            for (int k = 0; direction.first + k * direction.headway <= direction.last; k++) {
                Trip trip = new Trip();
                trip.direction = direction;
                trip.day = day;
                trip.k = k;
                trip.start = LocalDateTime.of(day, LocalTime.ofSecondOfDay((direction.first + k * direction.headway) * 60L))
                        .atZone(zone).toInstant().toEpochMilli();
                trips.add(trip);
            }
        }
        return trips;
    }

    private LocalDate yesterday(long now) {
        return Instant.ofEpochMilli(now).atZone(zone).toLocalDate().minusDays(1);
    }

    private void predictions(StringBuilder sb, Route route, Stop stop, long now, boolean shortTitles) {
        StringBuilder directions = new StringBuilder();
        String noPredictionsTitle = null;
        for (Direction direction : route.directions) {
            int index = direction.stops.indexOf(stop);
            if (index < 0) {
                continue;
            }
            StringBuilder predictions = new StringBuilder();
            int count = 0;
            // Times here come from the timetable alone, so every trip runs exactly on schedule;
            // the live feed derives its predictions from where the vehicles are.
            for (Trip trip : trips(direction, yesterday(now), 3)) {
                long at = trip.at(index);
                if (at < now || count == PREDICTIONS_PER_DIRECTION) {
                    continue;
                }
                count++;
                long seconds = (at - now) / 1000;
                predictions.append("  <prediction epochTime=\"").append(at).append("\" seconds=\"").append(seconds)
                        .append("\" minutes=\"").append(seconds / 60).append("\" isDeparture=\"").append(index == 0)
                        .append("\" dirTag=\"").append(esc(direction.tag)).append("\" vehicle=\"").append(trip.vehicle())
                        .append("\" block=\"").append(trip.block()).append("\" tripTag=\"").append(trip.tripTag())
                        .append("\"/>\n");
            }
            if (count == 0) {
                noPredictionsTitle = noPredictionsTitle == null ? direction.title : noPredictionsTitle;
            } else {
                directions.append(" <direction title=\"").append(esc(direction.title)).append("\">\n")
                        .append(predictions).append(" </direction>\n");
            }
        }
        sb.append("<predictions agencyTitle=\"").append(esc(agencyTitle)).append("\" routeTitle=\"")
                .append(esc(shortTitles && !route.shortTitle.isEmpty() ? route.shortTitle : route.title))
                .append("\" routeTag=\"").append(esc(route.tag)).append("\" stopTitle=\"")
                .append(esc(shortTitles && !stop.shortTitle.isEmpty() ? stop.shortTitle : stop.title))
                .append("\" stopTag=\"").append(esc(stop.tag)).append('"');
        if (directions.length() == 0 && noPredictionsTitle != null) {
            sb.append(" dirTitleBecauseNoPredictions=\"").append(esc(noPredictionsTitle)).append('"');
        }
        sb.append(">\n").append(directions);
        for (String[] message : route.messages) {
            sb.append(" <message text=\"").append(esc(message[1])).append("\" priority=\"").append(esc(message[0]))
                    .append("\"/>\n");
        }
        sb.append("</predictions>\n");
    }

    private void schedule(StringBuilder sb, Route route) {
        for (Direction direction : route.directions) {
            // Each direction gets one table with scheduleClass and serviceClass "all", and every
            // day runs the same trips, whereas the live feed splits its tables by service class,
            // such as weekday or weekend.
            sb.append("<route tag=\"").append(esc(route.tag)).append("\" title=\"").append(esc(route.title))
                    .append("\" scheduleClass=\"all\" serviceClass=\"all\" direction=\"").append(esc(direction.name))
                    .append("\">\n<header>\n");
            for (Stop stop : direction.stops) {
                sb.append("  <stop tag=\"").append(esc(stop.tag)).append("\">").append(esc(stop.title)).append("</stop>\n");
            }
            sb.append("</header>\n");
            for (Trip trip : trips(direction, LocalDate.of(2000, 1, 1), 1)) {
                sb.append("<tr blockID=\"").append(trip.block()).append("\">\n");
                for (int i = 0; i < direction.stops.size(); i++) {
                    long minutes = direction.first + (long) trip.k * direction.headway + (long) i * direction.stopMinutes;
                    sb.append("  <stop tag=\"").append(esc(direction.stops.get(i).tag)).append("\" epochTime=\"")
                            .append(minutes * 60000).append("\">")
                            .append(String.format(Locale.US, "%02d:%02d:00", minutes / 60 % 24, minutes % 60))
                            .append("</stop>\n");
                }
                sb.append("</tr>\n");
            }
            sb.append("</route>\n");
        }
    }

    /**
     * Each vehicle reports every REPORT_EVERY_SECS seconds (at a phase set by its number); its
     * position at the last report lies on its path, between the stops it is running between.
     */
    private void vehicles(StringBuilder sb, Iterable<Route> asked, long since, long now) {
        for (Route route : asked) {
            for (Direction direction : route.directions) {
                long legMillis = direction.stopMinutes * 60000L;
                int legs = direction.stops.size() - 1;
                for (Trip trip : trips(direction, yesterday(now), 2)) {
                    int secs = (int) ((now / 1000 + Long.parseLong(trip.vehicle())) % REPORT_EVERY_SECS);
                    long reported = now - secs * 1000L;
                    if (reported < trip.start || reported > trip.at(legs) || reported <= since) {
                        continue;
                    }
                    int leg = (int) Math.min(legs - 1, (reported - trip.start) / legMillis);
                    double f = (reported - trip.start - leg * legMillis) / (double) legMillis;
                    Stop a = direction.stops.get(leg), b = direction.stops.get(leg + 1);
                    double latA = Double.parseDouble(a.lat), lonA = Double.parseDouble(a.lon);
                    double latB = Double.parseDouble(b.lat), lonB = Double.parseDouble(b.lon);
                    double heading = Math.toDegrees(Math.atan2((lonB - lonA) * Math.cos(Math.toRadians(latA)), latB - latA));
                    // Unlike the live feed's vehicle elements, no speedKmHr attribute is written,
                    // and the position lies on the straight line between two stops rather than on
                    // the street.
                    sb.append(String.format(Locale.US, "<vehicle id=\"%s\" routeTag=\"%s\" dirTag=\"%s\" lat=\"%.6f\" "
                                    + "lon=\"%.6f\" secsSinceReport=\"%d\" predictable=\"true\" heading=\"%d\"/>\n",
                            trip.vehicle(), esc(route.tag), esc(direction.tag), latA + f * (latB - latA),
                            lonA + f * (lonB - lonA), secs, Math.round(heading + 360) % 360));
                }
            }
        }
    }

    private static StringBuilder optional(StringBuilder sb, String name, String value) {
        return value.isEmpty() ? sb : sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
