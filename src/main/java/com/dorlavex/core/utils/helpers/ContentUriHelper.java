/*
 * Builds content URIs under the authority read from R.string.authority. Each one is a fixed chain
 * of collection names, with a tag or row id between some of them. appendPath encodes each segment,
 * so a tag containing '/' or spaces stays one segment.
 */
package com.dorlavex.core.utils.helpers;

import android.content.Context;
import android.net.Uri;

import com.dorlavex.core.R;

/**
 * Content URIs of TheBaseContentProvider. Tags are URL-encoded; the provider decodes them.
 */
public class ContentUriHelper {

    /**
     * Returns a fresh builder on each call; Uri.Builder is mutable, so segments appended to a
     * shared builder would pile up.
     */
    private static Uri.Builder base(Context context) {
        return new Uri.Builder().scheme("content").authority(context.getString(R.string.authority));
    }

    public static Uri getRouteUri(Context context) {
        return base(context).appendPath("routes").build();
    }

    public static Uri getDirectionsUri(Context context) {
        return base(context).appendPath("directions").build();
    }

    public static Uri getStopUri(Context context) {
        return base(context).appendPath("stops").build();
    }

    /**
     * This overload and the next differ only in argument order. (context, tag) gives stops/<tag>,
     * while (tag, context) gives directions/<tag>/stops, so swapping the arguments changes the
     * URI.
     */
    public static Uri getStopUri(Context context, String stopTag) {
        return base(context).appendPath("stops").appendPath(stopTag).build();
    }

    public static Uri getStopUri(String directionTag, Context context) {
        return base(context).appendPath("directions").appendPath(directionTag).appendPath("stops").build();
    }

    public static Uri getPathUri(Context context) {
        return base(context).appendPath("paths").build();
    }

    public static Uri getPointUri(Context context) {
        return base(context).appendPath("points").build();
    }

    /**
     * Keyed by the stop's numeric row id rather than its tag; for example, id 42 gives
     * stops/42/routes.
     */
    public static Uri getRoutesAtStop(long stopRowId, Context context) {
        return base(context).appendPath("stops").appendPath(String.valueOf(stopRowId)).appendPath("routes").build();
    }

    public static Uri getStopsAtRoute(String routeTag, Context context) {
        return base(context).appendPath("routes").appendPath(routeTag).appendPath("stops").build();
    }

    /**
     * For example, route 61 and direction d give routes/61/directions/d/stops.
     */
    public static Uri getStopsAtDirectionAtRoute(String routeTag, String directionTag, Context context) {
        return base(context).appendPath("routes").appendPath(routeTag)
                .appendPath("directions").appendPath(directionTag).appendPath("stops").build();
    }

    /**
     * search_suggest_query is the path segment the platform's search framework uses for suggestion
     * queries (SearchManager.SUGGEST_URI_PATH_QUERY).
     */
    public static Uri getSearchSuggestionUri(Context context) {
        return base(context).appendPath("search_suggest_query").build();
    }
}
