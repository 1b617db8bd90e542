/*
 * Reads transit data (path ids, path points, stops, routes and directions) from a content provider
 * through URIs built by ContentUriHelper, turning each cursor row into a model object. Most
 * lookups keep their result in a per-instance ConcurrentHashMap keyed by TAG, the method name and
 * the argument, so a repeated call on the same instance skips the query. Three loaders run on a
 * new Thread and report through a listener on that thread. Static helpers turn direction names and
 * titles into icon resources, arrival predictions into a short text line, and route data into a
 * label of up to four characters. Each newInstance call returns a fresh object with empty caches,
 * so callers must reuse one instance to benefit from caching.
 */
package com.dorlavex.core.utils.helpers;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLng;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.OnStopsLoadListener;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Direction;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.webservice.PredictionsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyContentHelper {
    /**
     * Used as the first part of every cache key, so keys look like "MyContentHelper getRouteObject
     * 12".
     */
    private static final String TAG = "MyContentHelper";

    /**
     * Path row ids per route tag. Like every cache here, entries are only added inside this class
     * and never removed or cleared, so a cached answer lasts as long as the instance.
     */
    private final ConcurrentHashMap<String, long[]> getPathIdsForRouteCache = new ConcurrentHashMap<>();
    /**
     * Points per path id. Its key has two spaces after the method name, which does not matter
     * because only getLatLngPointsForPath builds and reads it.
     */
    private final ConcurrentHashMap<String, List<LatLng>> getLatLngPointsForPathCache = new ConcurrentHashMap<>();
    /**
     * Stops per route tag. Written from the background thread in
     * getStopsForRouteInBackgroundThread and read on the calling thread, which is why a concurrent
     * map is used.
     */
    private final ConcurrentHashMap<String, List<Stop>> getStopsForRouteCache = new ConcurrentHashMap<>();
    /**
     * Stops keyed by row id, and on the next line by stop tag. The two maps are separate, so the
     * same stop can be cached twice as two distinct objects.
     */
    private final ConcurrentHashMap<String, Stop> getStopObjectForRowIdCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Stop> getStopObjectForStopTagCache = new ConcurrentHashMap<>();
    /**
     * Routes per stop. The key uses the stop's tag even though the query uses the stop's row id.
     */
    private final ConcurrentHashMap<String, List<Route>> getRoutesForStopCache = new ConcurrentHashMap<>();
    /**
     * Routes by tag, and on the next line by row id. Like the stop maps, they are filled
     * independently.
     */
    private final ConcurrentHashMap<String, Route> getRouteObjectForTagCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Route> getRouteObjectCache = new ConcurrentHashMap<>();
    /**
     * Directions by row id, and on the next line by direction tag.
     */
    private final ConcurrentHashMap<String, Direction> getDirectionObjectForIdCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Direction> getDirectionObjectForTagCache = new ConcurrentHashMap<>();
    /**
     * Provides the ContentResolver and the URI base for every query. It is held for the life of
     * the instance.
     */
    private Context context;
    /**
     * Asks sqlite_master for rows whose tbl_name equals tableName, bound as a parameter. Any row
     * means the table exists. A null cursor counts as false, and the cursor is closed on both the
     * true and false paths.
     */
    static public boolean isTableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private MyContentHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, but it still builds a new object on every call. It does not hand out a shared
     * instance.
     */
    public static synchronized MyContentHelper newInstance(Context context) {
        return new MyContentHelper(context);
    }

    /**
     * Returns the _id of each path row whose route__tag equals routeTag, in the order the provider
     * gives them. A cache hit returns the same array object that was stored, so changes a caller
     * makes to it are seen by later callers.
     */
    public long[] getPathIdsForRoute(final String routeTag) {
        final String key = TAG + " getPathIdsForRoute " + routeTag;
        final long[] cachedPathIds = getPathIdsForRouteCache.get(key);
        if (cachedPathIds == null) {
            final String selection = "route__tag=?";
            final Cursor cursor = context.getContentResolver().query(ContentUriHelper.getPathUri(context),
                    new String[]{"_id"},
                    selection,
                    new String[]{routeTag},
                    null);
            // A null cursor gives an empty array and nothing is cached, so the next call queries
            // again.
            if (cursor == null) {
                return new long[]{};
            }

            // The array is sized from the row count before it is filled. For example, 3 rows give
            // length 3, and the loop fills slots 0, 1 and 2 through counter.
            final long[] pathIds = new long[cursor.getCount()];
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int counter = 0;
                while (!cursor.isAfterLast()) {
                    pathIds[counter] = cursor.getLong(0);
                    counter++;
                    cursor.moveToNext();
                }
            }
            // The cursor is closed before caching. An empty array from a zero-row result is
            // cached, unlike the null-cursor case.
            cursor.close();

            //cache it
            getPathIdsForRouteCache.put(key, pathIds);

            return pathIds;
        } else {
            return cachedPathIds;
        }
    }

    public interface OnLatLngResultListener {
        void onResult(List<LatLng> latLngList);
    }

    /**
     * Loads the points of a path in a background thread, then calls listener with the results on that thread.
     *
     * @param pathId   row id of the path
     * @param listener receives the points
     */
    public void getLatLngPointsForPathAsync(final long pathId, final OnLatLngResultListener listener) {
        // The runnable calls the caching lookup, so even a cache hit is delivered on a new thread.
        // The listener must not touch views directly.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                final List<LatLng> points = getLatLngPointsForPath(pathId);
                listener.onResult(points);
            }
        };
        // Each call starts its own unpooled thread, and nothing tracks or cancels it.
        final Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Collects the lat/lon rows of one path, in provider order because no sort order is passed.
     * The result is cached per path id.
     */
    private List<LatLng> getLatLngPointsForPath(long pathId) {
        final String key = TAG + " getLatLngPointsForPath  " + pathId;
        final List<LatLng> cachedLatLngPoints = getLatLngPointsForPathCache.get(key);

        if (cachedLatLngPoints == null) {
            // The id is concatenated into the selection rather than bound, giving for example
            // "path__id=42". This is only possible because the value is a long.
            final String selection = "path__id=" + pathId;
            final Cursor cursor = context.getContentResolver().query(ContentUriHelper.getPointUri(context),
                    new String[]{"lat", "lon"},
                    selection,
                    null,
                    null);
            List<LatLng> latLngPoints = new ArrayList<>();
            // A null cursor gives an empty list that is not cached.
            if (cursor == null) {
                return latLngPoints;
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns 0 and 1 are lat and lon, matching the projection order above.
                    final LatLng latLng = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
                    latLngPoints.add(latLng);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            //cache it
            getLatLngPointsForPathCache.put(key, latLngPoints);
            // The cached list itself is returned, so callers share one mutable list per path.
            return latLngPoints;
        } else {
            return cachedLatLngPoints;
        }
    }

    /**
     * On a cache hit the listener runs at once on the caller's thread. On a miss it runs later on
     * a new thread, so callers cannot assume which thread the callback uses.
     */
    public void getStopsForRouteInBackgroundThread(@NonNull final String routeTag, @NonNull final OnStopsLoadListener listener) {
        final String key = TAG + " getStopsForRoute " + routeTag;
        final List<Stop> cachedStopList = getStopsForRouteCache.get(key);
        if (cachedStopList == null) {
            final Runnable stopRunnable = new Runnable() {

                @Override
                public void run() {
                    // The URI is built from the route tag. Columns are prefixed with the Stops
                    // table name, and indexes 0 to 5 below follow this projection order.
                    final Uri stopUri = ContentUriHelper.getStopsAtRoute(routeTag, context);
                    final Cursor cursor = context.getContentResolver().query(stopUri, new String[]{
                            "Stops._id",
                            "Stops.tag",
                            "Stops.title",
                            "Stops.lat",
                            "Stops.lon",
                            "Stops.stopId"
                    }, null, null, null);
                    final List<Stop> stops = new ArrayList<>();
                    // A null cursor reports an empty list and caches nothing.
                    if (cursor == null) {
                        listener.onFinish(stops);
                        return;
                    }
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                // Only these six fields are filled in this path. routesCsv and
                                // directionName stay at their defaults, unlike getStopsInArea.
                                final Stop stop = new Stop();
                                stop._id = cursor.getLong(0);
                                stop.tag = cursor.getString(1);
                                stop.title = cursor.getString(2);
                                stop.lat = cursor.getDouble(3);
                                stop.lon = cursor.getDouble(4);
                                stop.stopId = cursor.getString(5);
                                stops.add(stop);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }

                    //store it in the cache
                    getStopsForRouteCache.put(key, stops);

                    // The list is stored in the cache before the listener runs, so a second
                    // request made from inside the callback is a cache hit.
                    if (listener != null) {
                        listener.onFinish(stops);
                    }
                }
            };

            final Thread thread = new Thread(stopRunnable);
            thread.start();
        } else {
            // Delivers the same list object that is held in the cache.
            listener.onFinish(cachedStopList);
        }

    }

    /**
     * Overload for the Amazon maps bounds type. It unpacks the corners into the shared private
     * worker.
     */
    public void getStopsInAreaInBackgroundThread(LatLngBounds area, OnStopsLoadListener listener) {
        this.getStopsInAreaInBackgroundThread(listener, area.southwest.latitude, area.northeast.latitude, area.southwest.longitude, area.northeast.longitude);
    }

    /**
     * Overload for the Google maps bounds type. It unpacks the corners in the same way.
     */
    public void getStopsInAreaInBackgroundThread(com.google.android.gms.maps.model.LatLngBounds area, OnStopsLoadListener listener) {
        this.getStopsInAreaInBackgroundThread(listener, area.southwest.latitude, area.northeast.latitude, area.southwest.longitude, area.northeast.longitude);
    }

    /**
     * Arguments are latitude southwest, latitude northeast, longitude southwest, longitude
     * northeast. The result is not cached, because the area changes with each camera move.
     */
    private void getStopsInAreaInBackgroundThread(final OnStopsLoadListener listener, final double latSouthwest, final double latNorthEast, final double lonSouthwest, final double lonNorthEast) {

        final Runnable stopLocationRunnable = new Runnable() {

            @Override
            public void run() {
                // Math.min and Math.max put the lower bound first, because SQL BETWEEN with
                // reversed bounds matches nothing. For example, lat 40.8 and 40.7 become "lat
                // BETWEEN 40.7 AND 40.8". The numbers are written into the text through Double's
                // string form.
                final String selection = "(lat BETWEEN " + Math.min(latSouthwest, latNorthEast)
                        + " AND " + Math.max(latSouthwest, latNorthEast)
                        + ") AND (lon BETWEEN " + Math.min(lonSouthwest, lonNorthEast)
                        + " AND " + Math.max(lonSouthwest, lonNorthEast) + ")";
                final Cursor cursor = context.getContentResolver().query(ContentUriHelper.getStopUri(context), new String[]{
                        "_id", "tag", "title", "lat", "lon", "routesCsv", "stopId", "directionName"
                }, selection, null, null);
                final List<Stop> stops = new ArrayList<>();
                // Unlike the route loader, this one checks the listener for null before reporting
                // a null cursor.
                if (cursor == null) {
                    if (listener != null) {
                        listener.onFinish(stops);
                    }
                    return;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        final Stop stop = new Stop();
                        // Columns are looked up by name, so the values stay correct even if the
                        // projection order changes.
                        stop._id = cursor.getLong(cursor.getColumnIndex("_id"));
                        stop.tag = cursor.getString(cursor.getColumnIndex("tag"));
                        stop.title = cursor.getString(cursor.getColumnIndex("title"));
                        stop.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                        stop.lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                        stop.routesCsv = cursor.getString(cursor.getColumnIndex("routesCsv"));
                        stop.stopId = cursor.getString(cursor.getColumnIndex("stopId"));
                        stop.directionName = cursor.getString(cursor.getColumnIndex("directionName"));
                        stops.add(stop);
                        cursor.moveToNext();
                    }
                }
                cursor.close();

                if (listener != null) {
                    listener.onFinish(stops);
                }
            }
        };

        final Thread thread = new Thread(stopLocationRunnable);
        thread.start();
    }

    /**
     * Synchronous form of the area query. It must not run on the main thread. The bounds go into
     * BETWEEN in southwest-then-northeast order, and the result is not cached.
     */
    public List<Stop> getStopsInArea(com.google.android.gms.maps.model.LatLngBounds area) {
        final String selection = "(lat BETWEEN " + area.southwest.latitude
                + " AND " + area.northeast.latitude
                + ") AND (lon BETWEEN " + area.southwest.longitude
                + " AND " + area.northeast.longitude + ")";
        final Cursor cursor = context.getContentResolver().query(ContentUriHelper.getStopUri(context), new String[]{
                "_id", "tag", "title", "lat", "lon", "routesCsv", "stopId", "directionName"
        }, selection, null, null);
        final List<Stop> stops = new ArrayList<>();
        if (cursor == null) {
            return stops;
        }
        // The row mapping matches the background version, so both return Stops with the same eight
        // fields filled.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final Stop stop = new Stop();
                stop._id = cursor.getLong(cursor.getColumnIndex("_id"));
                stop.tag = cursor.getString(cursor.getColumnIndex("tag"));
                stop.title = cursor.getString(cursor.getColumnIndex("title"));
                stop.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                stop.lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                stop.routesCsv = cursor.getString(cursor.getColumnIndex("routesCsv"));
                stop.stopId = cursor.getString(cursor.getColumnIndex("stopId"));
                stop.directionName = cursor.getString(cursor.getColumnIndex("directionName"));
                stops.add(stop);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return stops;
    }

    /**
     * Loads one stop by appending its row id to the stop URI, for example the base URI plus "/17".
     * The answer is cached per row id.
     */
    public Stop getStopObjectForRowId(long rowId) {
        final String key = TAG + " getStopObjectForRowId " + rowId;
        final Stop cachedStop = getStopObjectForRowIdCache.get(key);

        if (cachedStop == null) {
            final Stop stop = new Stop();
            final Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), rowId);
            final String[] projection = new String[]
                    {
                            "tag",
                            "title",
                            "lat",
                            "lon",
                            "stopId",
                            "routesCsv",
                            "directionName"
                    };

            final Cursor cursor = context.getContentResolver().query(stopUri,
                    projection,
                    null,
                    null,
                    null);

            if (cursor == null) //e.g. if select query is wrong
            {
                // The empty Stop is returned without being cached.
                return stop;
            }

            // When no row matches, the empty Stop is still cached, so later calls for that id
            // return the same blank object without querying.
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                //fill out the object
                stop.tag = cursor.getString(0);
                // A null title becomes a single space, so callers that display the title get a
                // non-null string.
                stop.title = cursor.isNull(1) ? " " : cursor.getString(1);
                stop.lat = cursor.getDouble(2);
                stop.lon = cursor.getDouble(3);
                stop.stopId = cursor.getString(4);
                stop.routesCsv = cursor.getString(5);
                stop.directionName = cursor.getString(6);
                // _id is set from the argument because the projection does not read it.
                stop._id = rowId;
            }
            cursor.close();

            //cache it
            getStopObjectForRowIdCache.put(key, stop);
            return stop;
        } else {
            return cachedStop;
        }
    }

    /**
     * Looks up a stop by tag and caches the result per tag. The tag itself is not in the
     * projection and is copied from the argument.
     */
    public Stop getStopObjectForStopTag(String stopTag) {

        final String key = TAG + " getStopObjectForStopTag " + stopTag;
        final Stop cachedStop = getStopObjectForStopTagCache.get(key);

        if (cachedStop == null) {
            final String[] projection = new String[]
                    {
                            "_id",
                            "title",
                            "lat",
                            "lon",
                            "stopId",
                            "routesCsv",
                            "directionName"
                    };

            // only the first match by title is used
            final Cursor cursor = context.getContentResolver().query(ContentUriHelper.getStopUri(context),
                    projection,
                    "tag= ?",
                    new String[]{stopTag},
                    "title ASC LIMIT 1");

            // When the cursor is null this blank Stop is returned uncached. When there is simply
            // no matching row it is cached.
            final Stop stop = new Stop();
            if (cursor == null) //e.g. if select query is wrong
            {
                return stop;
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                stop._id = cursor.getLong(0);
                // Same null-title rule as the row-id lookup: a null title becomes a single space.
                stop.title = cursor.isNull(1) ? " " : cursor.getString(1);
                stop.lat = cursor.getDouble(2);
                stop.lon = cursor.getDouble(3);
                stop.stopId = cursor.getString(4);
                stop.routesCsv = cursor.getString(5);
                stop.directionName = cursor.getString(6);

                //fill out the object
                stop.tag = stopTag;
            }
            cursor.close();

            //cache it
            getStopObjectForStopTagCache.put(key, stop);

            return stop;
        } else {
            return cachedStop;
        }
    }

    /**
     * Lists the routes serving a stop, queried by stop._id but cached under stop.tag. Two Stop
     * objects with the same tag therefore share one entry, whatever their row ids.
     */
    public List<Route> getRoutesForStop(Stop stop) {
        final String key = TAG + " getRoutesForStop " + stop.tag;
        final List<Route> cachedRoutes = getRoutesForStopCache.get(key);

        if (cachedRoutes == null) {
            final Uri routeUri = ContentUriHelper.getRoutesAtStop(stop._id, context);
            final Cursor cursor = context.getContentResolver().query(routeUri, new String[]{
                    "_id",
                    "tag",
                    "latMin",
                    "latMax",
                    "lonMin",
                    "lonMax",
                    "color",
                    "title"
            }, null, null, null);

            final List<Route> routes = new ArrayList<>();
            // A null cursor returns an empty, uncached list.
            if (cursor == null) {
                return routes;
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final Route route = new Route();
                    // Indexes follow the eight-column projection. color is read as a string, not
                    // an int.
                    route._id = cursor.getLong(0);
                    route.tag = cursor.getString(1);
                    route.latMin = cursor.getDouble(2);
                    route.latMax = cursor.getDouble(3);
                    route.lonMin = cursor.getDouble(4);
                    route.lonMax = cursor.getDouble(5);
                    route.color = cursor.getString(6);
                    route.title = cursor.getString(7);
                    routes.add(route);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            //cache it
            getRoutesForStopCache.put(key, routes);
            return routes;
        } else {
            return cachedRoutes;
        }

    }

    /**
     * Loads one route by tag. The finally block closes the cursor on every exit, including an
     * exception thrown while reading a row.
     */
    public Route getRouteObjectForTag(@NonNull String routeTag) {

        final String key = TAG + " getRouteObjectForTag " + routeTag;
        final Route cachedRoute = getRouteObjectForTagCache.get(key);

        if (cachedRoute == null) {

            final Cursor cursor = context.getContentResolver().query(ContentUriHelper.getRouteUri(context),
                    new String[]{
                            "_id",
                            "latMin",
                            "latMax",
                            "lonMin",
                            "lonMax",
                            "color",
                            "title",
                    },
                    "tag=?",
                    new String[]{routeTag},
                    null);
            final Route route;
            try {
                route = new Route();
                // This return happens before the put, so a null cursor is not cached. The finally
                // block still runs but skips close because the cursor is null.
                if (cursor == null) {
                    return route;
                }
                // With no matching row, a Route whose tag is unset is still cached under this key.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    route.tag = routeTag;
                    route._id = cursor.getLong(0);
                    route.latMin = cursor.getDouble(1);
                    route.latMax = cursor.getDouble(2);
                    route.lonMin = cursor.getDouble(3);
                    route.lonMax = cursor.getDouble(4);
                    route.color = cursor.getString(5);
                    route.title = cursor.getString(6);
                }

                //cache it
                getRouteObjectForTagCache.put(key, route);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return route;
        } else {
            return cachedRoute;
        }
    }

    /**
     * Route lookup by row id through an appended-id URI. tag is read from the row, and _id comes
     * from the argument.
     */
    public Route getRouteObject(long routeId) {
        final String key = TAG + " getRouteObject " + routeId;
        final Route cachedRoute = getRouteObjectCache.get(key);

        if (cachedRoute == null) {

            final Uri routeUri = ContentUris.withAppendedId(ContentUriHelper.getRouteUri(context), routeId);
            final Cursor cursor = context.getContentResolver().query(routeUri,
                    new String[]{
                            "tag",
                            "latMin",
                            "latMax",
                            "lonMin",
                            "lonMax",
                            "color",
                            "title"

                    },
                    null,
                    null,
                    null
            );

            final Route route = new Route();
            if (cursor == null) {
                // Null cursor: a blank Route is returned and not cached.
                return route;
            }
            // A missing row leaves the Route blank, and it is still cached.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                route._id = routeId;
                route.tag = cursor.getString(0);
                route.latMin = cursor.getDouble(1);
                route.latMax = cursor.getDouble(2);
                route.lonMin = cursor.getDouble(3);
                route.lonMax = cursor.getDouble(4);
                route.color = cursor.getString(5);
                route.title = cursor.getString(6);
            }
            cursor.close();

            //cache it
            getRouteObjectCache.put(key, route);

            return route;
        } else {
            return cachedRoute;
        }
    }

    /**
     * Loads a direction by row id. The projection omits _id and it is never set, so the returned
     * Direction keeps the default _id.
     */
    public Direction getDirectionObjectForId(long _id) {

        final String key = TAG + " getDirectionObjectForId " + _id;
        final Direction cachedDirection = getDirectionObjectForIdCache.get(key);

        if (cachedDirection == null) {
            // Placeholder returned when the cursor is null, and cached if the query finds no row.
            Direction direction = new Direction();
            final Uri directionUri = ContentUris.withAppendedId(ContentUriHelper.getDirectionsUri(context), _id);

            final String[] projection = new String[]{
                    "name",
                    "route__tag",
                    "tag",
                    "title",
                    "branch",
                    "useForUI"
            };

            final Cursor cursor = context.getContentResolver().query(
                    directionUri,
                    projection,
                    null,
                    null,
                    null);

            if (cursor == null) {
                return direction;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                final String name = cursor.getString(0);
                final String routeTag = cursor.getString(1);
                final String tag = cursor.getString(2);
                final String title = cursor.getString(3);
                final String branch = cursor.getString(4);
                // useForUI is read as an int column rather than a boolean.
                final int useForUI = cursor.getInt(5);

                // A new object replaces the placeholder before its fields are set from the row.
                direction = new Direction();

                direction.name = name;
                direction.route__tag = routeTag;
                direction.tag = tag;
                direction.title = title;
                direction.branch = branch;
                direction.useForUI = useForUI;

            }
            cursor.close();

            //cache it
            getDirectionObjectForIdCache.put(key, direction);

            return direction;
        } else {
            return cachedDirection;
        }
    }

    /**
     * Same as the id lookup but filtered by tag. The tag is copied from the argument and _id is
     * read from the row. When several directions share a tag, the first row the provider returns
     * wins.
     */
    public Direction getDirectionObjectForTag(String directionTag) {

        final String key = TAG + " getDirectionObjectForTag " + directionTag;
        final Direction cachedDirection = getDirectionObjectForTagCache.get(key);

        if (cachedDirection != null) {
            return cachedDirection;
        } else {
            // Returned uncached if the cursor is null. If no row matches, it is cached blank with
            // only defaults.
            Direction direction = new Direction();
            final Uri directionUri = ContentUriHelper.getDirectionsUri(context);

            final String[] projection = new String[]{
                    "name",
                    "route__tag",
                    "_id",
                    "title",
                    "branch",
                    "useForUI"
            };

            final Cursor cursor = context.getContentResolver().query(
                    directionUri,
                    projection,
                    "tag=?",
                    new String[]{directionTag},
                    null);

            if (cursor == null) {
                return direction;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                direction = new Direction();

                //fill out the object
                direction.tag = directionTag;
                direction.name = cursor.getString(0);
                direction.route__tag = cursor.getString(1);
                direction._id = cursor.getLong(2);
                direction.title = cursor.getString(3);
                direction.branch = cursor.getString(4);
                direction.useForUI = cursor.getInt(5);

            }
            cursor.close();

            //cache it
            getDirectionObjectForTagCache.put(key, direction);

            return direction;
        }
    }

    /**
     * Reads the agency value from a string resource, so it depends on the resources of the given
     * context.
     */
    public static String getAgencyString(Context context) {
        return context.getString(R.string.settings_default_agency_value);
    }

    /**
     * Builds a FrameLayout that fills its parent in both directions. It is not attached to any
     * view, so the caller must add it to a parent.
     */
    public static FrameLayout buildFrameLayoutContainer(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(params);
        return frame;
    }

    /**
     * A null direction gives 0, meaning no drawable. Otherwise the name and title are classified
     * first and the class is mapped to an icon.
     */
    public static int getImageResourceForDirection(Direction direction) {
        if(direction == null) {
            return 0;
        }else {
            return getImageResourceForDirectionName(MyContentHelper.getDirectionNameForDirection(direction.name, direction.title));
        }
    }

    /**
     * Matches English and French compass words without regard to case, plus inbound and outbound.
     * "clockwise", "counterclockwise", "none" and any other text give 0.
     */
    public static int getImageResourceForDirectionName(String directionName) {
        if (directionName == null) {
            return 0;
        } else if (directionName.equalsIgnoreCase("north") || directionName.equalsIgnoreCase("nord")) {
            return R.drawable.ic_north;
        } else if (directionName.equalsIgnoreCase("south")|| directionName.equalsIgnoreCase("sud")) {
            return R.drawable.ic_south;
        } else if (directionName.equalsIgnoreCase("east")|| directionName.equalsIgnoreCase("est")) {
            return R.drawable.ic_east;
        } else if (directionName.equalsIgnoreCase("west")|| directionName.equalsIgnoreCase("ouest")) {
            return R.drawable.ic_west;
        } else if (directionName.equalsIgnoreCase("inbound")) {
            return R.drawable.ic_inbound;
        } else if (directionName.equalsIgnoreCase("outbound")) {
            return R.drawable.ic_outbound;
        }
        return 0;
    }

    /**
     * Checks run in a fixed order, and the first hit wins, whether it is in the name or the title.
     * So "Inbound to North Station" gives "inbound", never "north". The lookahead drops compass
     * words that run on into other letters: "Northeast" fails the north test, and east fails too
     * because no word boundary sits before its "e", so the result is "none". "Southbound" still
     * gives "south". Both arguments must be non-null, since matches is called on each of them.
     */
    public static String getDirectionNameForDirection(String name, String title) {
        if (name.matches("(?i).*?\\b(inbound).*") || title.matches("(?i).*?\\b(inbound).*"))
            return "inbound";
        else if (name.matches("(?i).*?\\b(outbound).*") || title.matches("(?i).*?\\b(outbound).*"))
            return "outbound";
        else if (name.matches("(?i).*?\\b(north|nord)(?!ern|minister|east|west|north|north|ch).*") || title.matches("(?i).*?\\b(north|nord)(?!ern|minister|east|west|north|north|ch).*"))
            return "north";
        else if (name.matches("(?i).*?\\b(south|sud)(?!ern|minister|east|west|north|north|ch).*") || title.matches("(?i).*?\\b(south|sud)(?!ern|minister|east|west|north|north|ch).*"))
            return "south";
        else if (name.matches("(?i).*?\\b(east|est)(?!ern|minister|east|west|north|north|ch).*") || title.matches("(?i).*?\\b(east|est)(?!ern|minister|east|west|north|north|ch).*"))
            return "east";
        else if (name.matches("(?i).*?\\b(west|ouest)(?!ern|minister|east|west|north|north|ch).*") || title.matches("(?i).*?\\b(west|ouest)(?!ern|minister|east|west|north|north|ch).*"))
            return "west";
        else if (name.matches("(?i).*?\\b(clockwis).*") || title.matches("(?i).*?\\b(clockwis).*"))
            return "clockwise";
        else if (name.matches("(?i).*?\\b(counterc).*") || title.matches("(?i).*?\\b(counterc).*"))
            return "counterclockwise";
        else
            return "none";
    }

    /**
     * Blocks while PredictionsHelper fetches predictions for the stop. It then sorts them by
     * Prediction's natural order and joins up to maxRoutes entries as "route:minutes", separated
     * by ", ".
     */
    public static StringBuffer getPredictionsAsString(Context context, Stop stop, final int maxRoutes) throws Exception {

        final StringBuffer predictionsString = new StringBuffer();
        final PredictionsResult result = PredictionsHelper.getPredictionsForStop(context, stop);

        if (result.isErrorFree()) {
            final List<Prediction> list = result.getPredictionsWrapper().predictions;
            // Sorts the list held by the result wrapper in place. It does not sort a copy.
            Collections.sort(list);
            ListIterator<Prediction> it = list.listIterator();
            // count starts at 1 and rises before each entry. With maxRoutes 2 and three
            // predictions, the first entry takes count to 2 and gets a separator, the second takes
            // it to 3 and gets none, and the loop stops: "5:due, 7:12min". A maxRoutes of 0 gives
            // an empty buffer.
            int count = 1;
            while (it.hasNext() && count<=maxRoutes) {
                count++;
                final Prediction skedPrediction = it.next();
                String routeString;
                final String minute = skedPrediction.minutes;
                // The shorter of tag and title is shown, and equal lengths pick the title. For
                // example, tag "10" and title "10 Downtown" give "10".
                if (skedPrediction.routeTag.length() < skedPrediction.routeTitle.length()) {
                    routeString = skedPrediction.routeTag;
                } else {
                    routeString = skedPrediction.routeTitle;
                }
                predictionsString.append(routeString);
                predictionsString.append(":");
                predictionsString.append(getFormattedMinute(minute));
                // Repeats the loop condition so that no trailing ", " follows the last entry
                // written.
                if (it.hasNext() && count<=maxRoutes) {
                    predictionsString.append(", ");
                }
            }
        } else {
            // On error the returned text is the exception message alone, or the exception's
            // name when it has no message.
            final Exception e = result.getE();
            return new StringBuffer(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return predictionsString;
    }

    /**
     * "0" becomes "due". Any other value gets "min" appended, for example "7" becomes "7min".
     */
    private static String getFormattedMinute(String minute) {
        if (minute != null && minute.equals("0"))
            return "due";
        else return minute + "min";
    }

    /**
     * Returns a resolved color value, not a resource id. API 23 and above use the theme-aware
     * overload with a null theme, and older versions use the single-argument call. The annotation
     * silences the lint warning about the newer method.
     */
    @SuppressLint("NewApi")
    public static int getColorResource(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(colorId, null);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    /**
     * Builds the short label for a route icon. The default is the first four characters of the
     * tag, or the whole tag if it is shorter, for example "1234X" becomes "1234" and "5" stays
     * "5". agency and route.tag must be non-null.
     */
    public static String getRouteCircleText(String agency, Route route) {
        String drawableText;
        if (agency.equals("winston-salem")) {
            // The first run of digits followed by whitespace is taken, e.g. title "7 Downtown"
            // gives "7". A title with no such run gets the tag label of the other agencies.
            Pattern p = Pattern.compile("(\\d+)\\s.*");
            // find searches anywhere in the title, so "Route 7 Downtown" also gives "7", not only
            // titles that begin with digits.
            Matcher m = p.matcher(route.title);
            drawableText = m.find() ? m.group(1) : route.tag.substring(0, Math.min(4, route.tag.length()));
        } else {
            drawableText = route.tag.substring(0, Math.min(4, route.tag.length()));
        }
        return drawableText;
    }

}
