/*
 * Serves transit data (routes, directions, stops, paths, points and search suggestions) from a
 * SQLite database through content URIs. onCreate builds a shared UriMatcher whose codes drive
 * getType, query and insert, so it has to run before any of them. query fetches the database from
 * DbAssetHelper on each call. It then either queries one table directly or passes the URI to a
 * helper that reads a tag or row id from a path segment and joins the entity tables through the
 * routes_stops and directions_stops link tables. insert on the suggestion URI uses counts kept in
 * shared preferences to decide whether DbHelper should build further tables.
 */
package com.dorlavex.core.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorlavex.core.R;
import com.dorlavex.core.utils.helpers.DbAssetHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import junit.framework.Assert;

/**
 * <p>
 * Android ContentProvider with SQLite database support.
 * </p>
 */
public class TheBaseContentProvider extends ContentProvider {

    /**
     * Match codes that onCreate registers with addURI and that getType and query switch on; Java
     * rejects duplicate case labels, so the values must stay distinct.
     */
    private static final int ROUTES = 10;

    private static final int ROUTES_SINGLE = 11;
    private static final int ROUTES_AT_STOP = 12;

    private static final int DIRECTIONS_AT_ROUTE = 20;
    private static final int DIRECTIONS_SINGLE = 21;
    private static final int DIRECTIONS = 22;
    private static final int DIRECTIONS_AT_STOP = 23;

    private static final int PATHS = 40;
    private static final int PATHS_SINGLE = 41;

    private static final int POINTS = 50;
    private static final int POINTS_SINGLE = 51;

    private static final int STOPS_AT_DIRECTION = 30;
    private static final int STOPS = 31;
    private static final int STOPS_SINGLE = 32;
    private static final int STOPS_AT_ROUTE = 33;
    private static final int STOPS_AT_DIRECTION_AT_ROUTE = 34;

    private static final int SAVED_ITEMS = 61;

    private static final int SEARCH_SUGGEST_QUERY = 80;

    /**
     * Static, so every provider instance in the process shares one matcher, and each onCreate
     * replaces it with one built from that instance's authority string.
     */
    private static UriMatcher uriMatcher;
    /**
     * Process-wide helper that query and insert ask for the writable database on every call.
     */
    private DbAssetHelper dbAssetHelper;

    /**
     * In the patterns, "*" matches any one path segment and "#" only a run of digits. For example,
     * "routes/12/directions" yields DIRECTIONS_AT_ROUTE with "12" at segment index 1, while
     * "paths/abc" yields NO_MATCH and later falls to the throwing default branch.
     */
    @SuppressWarnings({
            "ConstantConditions", "StringConcatenationInLoop"
    })
    @Override
    public boolean onCreate() {
        // URIs must carry this exact authority; any other authority never matches and ends in the
        // default branch.
        String authority = getContext().getString(R.string.authority);
        // NO_MATCH as the root code makes a bare authority URI, with no path, return -1 instead of
        // a real code.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "routes/*/directions/*/stops",
                STOPS_AT_DIRECTION_AT_ROUTE);
        uriMatcher.addURI(authority, "routes/*/directions", DIRECTIONS_AT_ROUTE);
        uriMatcher.addURI(authority, "routes/*/stops", STOPS_AT_ROUTE);
        uriMatcher.addURI(authority, "stops/*/routes", ROUTES_AT_STOP);
        // before "directions/*/stops": the matcher takes the first branch that fits a segment and
        // does not go back, so "*" registered first would swallow "stops"
        uriMatcher.addURI(authority, "directions/stops/*", DIRECTIONS_AT_STOP);
        uriMatcher.addURI(authority, "directions/*/stops", STOPS_AT_DIRECTION);
        uriMatcher.addURI(authority, "directions/*", DIRECTIONS_SINGLE);
        uriMatcher.addURI(authority, "routes/*", ROUTES_SINGLE);
        uriMatcher.addURI(authority, "paths/#", PATHS_SINGLE);
        uriMatcher.addURI(authority, "points/#", POINTS_SINGLE);
        uriMatcher.addURI(authority, "stops/*", STOPS_SINGLE);
        uriMatcher.addURI(authority, "routes", ROUTES);
        uriMatcher.addURI(authority, "directions", DIRECTIONS);
        uriMatcher.addURI(authority, "stops", STOPS);
        uriMatcher.addURI(authority, "paths", PATHS);
        uriMatcher.addURI(authority, "points", POINTS);
        uriMatcher.addURI(authority, "search_suggest_query",
                SEARCH_SUGGEST_QUERY);
        // Given the application context, so the helper is not tied to this provider's own context
        // object.
        dbAssetHelper = DbAssetHelper.getInstance(getContext().getApplicationContext());
        // Returning true tells the platform that the provider loaded.
        return true;
    }

    /**
     * Collection and relation URIs report a "dir" MIME type of the entity they return; single-row
     * URIs report an "item" type. An unmatched URI throws instead of returning null.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ROUTES_AT_STOP:
            case ROUTES:
                return "vnd.android.cursor.dir/vnd.thuptencho.transitbus.routes";
            case ROUTES_SINGLE:
                return "vnd.android.cursor.item/vnd.thuptencho.transitbus.routes";

            case DIRECTIONS_AT_STOP:
            case DIRECTIONS_AT_ROUTE:
            case DIRECTIONS:
                return "vnd.android.cursor.dir/vnd.thuptencho.transitbus.directions";
            case DIRECTIONS_SINGLE:
                return "vnd.android.cursor.item/vnd.thuptencho.transitbus.directions";

            case PATHS:
                return "vnd.android.cursor.dir/vnd.thuptencho.transitbus.paths";
            case PATHS_SINGLE:
                return "vnd.android.cursor.item/vnd.thuptencho.transitbus.paths";

            case POINTS:
                return "vnd.android.cursor.dir/vnd.thuptencho.transitbus.points";
            case POINTS_SINGLE:
                return "vnd.android.cursor.item/vnd.thuptencho.transitbus.points";

            case STOPS_AT_ROUTE:
            case STOPS_AT_DIRECTION_AT_ROUTE:
            case STOPS_AT_DIRECTION:
            case STOPS:
                return "vnd.android.cursor.dir/vnd.thuptencho.transitbus.stops";
            case STOPS_SINGLE:
                return "vnd.android.cursor.item/vnd.thuptencho.transitbus.stops";

            case SAVED_ITEMS:
                return "vnd.android.cursor.dir/vnd.thuptencho.transitbus.saved_items";

            case SEARCH_SUGGEST_QUERY:
                return "vnd.android.cursor.item/vnd.thuptencho.transitbus.search";

            default:
                throw new IllegalArgumentException("invalid uri %@#blah-blah-tc$");

        }
    }

    /**
     * Each branch yields a cursor the caller must close. The helper branches decide for themselves
     * which of projection, selection, selectionArgs and sortOrder they pass on to SQLite.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The helper is asked for the database afresh on each query rather than holding one in a
        // field.
        SQLiteDatabase sqLiteDatabase = dbAssetHelper.getWritableDatabase(getContext());

        Cursor query = null;
        switch (uriMatcher.match(uri)) {
            case ROUTES_AT_STOP:
                query = getCursorForRoutes_At_Stop(sqLiteDatabase, uri, projection);
                break;
            case ROUTES_SINGLE:
                query = getCursorForRoutes_Single(sqLiteDatabase, uri, projection, selection,
                        selectionArgs, sortOrder);
                break;
            case ROUTES:
                // Plain collection URIs hand every caller argument straight to
                // SQLiteDatabase.query on the named table.
                query = sqLiteDatabase.query("routes", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case DIRECTIONS_AT_ROUTE: {
                query = getCursorForDIRECTIONS_AT_ROUTE(sqLiteDatabase, uri, projection, selection,
                        selectionArgs, sortOrder);
                break;
            }
            case DIRECTIONS_AT_STOP: {
                query = getCursorForDirections_AT_STOP(sqLiteDatabase, uri, projection);
                break;
            }
            case DIRECTIONS: {
                query = sqLiteDatabase.query("directions", projection, selection,
                        selectionArgs, null, null, sortOrder);
            }
            break;
            case DIRECTIONS_SINGLE: {
                query = getCursorForDIRECTIONS_SINGLE(sqLiteDatabase, uri, projection, selection,
                        selectionArgs, sortOrder);
            }
            break;
            case PATHS:
                // This overload adds a limit argument; null means no limit, the same as the
                // seven-argument form.
                query = sqLiteDatabase.query("paths", projection, selection,
                        selectionArgs, null, null, sortOrder, null);
                break;
            case POINTS: {
                query = sqLiteDatabase.query("points", projection, selection,
                        selectionArgs, null, null, sortOrder, null);
            }
            break;
            case STOPS_AT_DIRECTION_AT_ROUTE:
                query = getCursorForStops_At_Direction_At_Route(sqLiteDatabase, uri);
                break;
            case STOPS_AT_DIRECTION:
                query = getCursorForStops_AT_direction(sqLiteDatabase, uri, projection, selection,
                        selectionArgs);
                break;
            case STOPS_AT_ROUTE: {
                query = getCursorForStops_at_route(sqLiteDatabase, uri, projection);
            }
            break;
            case STOPS:
                query = sqLiteDatabase.query("stops", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case STOPS_SINGLE:
                query = getCursorForStops_single(sqLiteDatabase, uri, projection, selection,
                        selectionArgs, sortOrder);
                break;

            case SAVED_ITEMS:

                break;
            case SEARCH_SUGGEST_QUERY:
                // Requires selectionArgs with at least one element, since index 0 is read as the
                // typed search text; a null or empty array throws here.
                final String token = selectionArgs[0];
                // Example: "main st" becomes "main* st*".
                String appendedSelectedArgs = getAppendedWildcardSelectionArgs(token);
                // The aliases rename columns to the names the search framework reads
                // (suggest_text_1, suggest_icon_1, suggest_intent_data and so on), and rowid is
                // exposed as _id. The caller's selection is kept, but its arguments are replaced
                // by the one wildcard string, so it should hold exactly one placeholder.
                query = sqLiteDatabase
                        .query("Suggestions",
                                new String[]{
                                        "rowid as _id", "title as suggest_text_1",
                                        "subTitle as suggest_text_2",
                                        "idType as suggest_intent_data",
                                        "idIcon as suggest_icon_1",
                                        "directionIcon as suggest_icon_2",
                                        "id as suggest_intent_data_id"
                                },
                                selection, new String[]{
                                        appendedSelectedArgs
                                }, null, null, null);
                break;
            default:
                // Any unmatched URI throws here, before a cursor or notification is produced.
                throw new IllegalArgumentException("invalid uri " + uri);
        }
        // Observers on this uri are notified after each successful read, not only after writes.
        getContext().getContentResolver().notifyChange(uri, null);
        return query;
    }

    /**
     * Appends "*" to each space-separated word and joins the words with single spaces. trim
     * removes the space left after the last word. Null or empty input is returned unchanged,
     * because splitting it would give no words.
     */
    private String getAppendedWildcardSelectionArgs(String args) {
        if (TextUtils.isEmpty(args))
            return args;

        StringBuilder builder = new StringBuilder();
        String[] tokens = TextUtils.split(args, " ");

        for (String token : tokens) {
            builder.append(token);
            builder.append("*");
            builder.append(" ");
        }

        return builder.toString().trim();
    }

    /**
     * Only the suggestion URI does work here; values is never read and the same uri is returned
     * instead of a row uri.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case SAVED_ITEMS:

                break;

            case SEARCH_SUGGEST_QUERY:
                boolean shouldCreateNewVirtualTableIfNecessary = false;
                // History of counts returned by earlier table builds, newest last.
                int[] suggestionTableCountInfo = SharedPreferenceHelper
                        .getVirtualSuggestionTableCountInfo(getContext());

                // the tables are only created again until two consecutive non-zero counts agree
                if (suggestionTableCountInfo.length < 2)
                    shouldCreateNewVirtualTableIfNecessary = true;
                else if (suggestionTableCountInfo[suggestionTableCountInfo.length - 1] == 0
                        || suggestionTableCountInfo[suggestionTableCountInfo.length - 2] == 0)
                    shouldCreateNewVirtualTableIfNecessary = true;
                else
                    shouldCreateNewVirtualTableIfNecessary = !(suggestionTableCountInfo[suggestionTableCountInfo.length - 1] == suggestionTableCountInfo[suggestionTableCountInfo.length - 2]);

                // Traced: [] or [5] rebuilds (fewer than two entries); [5, 0] rebuilds (a zero);
                // [4, 5] rebuilds (they differ); [5, 5] skips the build.
                if (shouldCreateNewVirtualTableIfNecessary) {
                    // The int returned by createOtherTablesIfNecessary is appended to the history,
                    // so it decides whether the next insert builds again.
                    int createdTableCount = DbHelper.getInstance(getContext(),
                            dbAssetHelper.getWritableDatabase(getContext()))
                            .createOtherTablesIfNecessary();
                    SharedPreferenceHelper.appendToVirtualSuggestionTableCountInfo(getContext(),
                            createdTableCount);
                    // Observers are told only when a build ran.
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return uri;
            default:
                break;
        }
        Assert.fail("not implemented");
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Assert.fail("not implemented");
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        Assert.fail("not implemented");
        return 0;
    }

    /**
     * Segment 1 is taken as the row _id. Its placeholder is appended after the caller's, so the
     * caller's arguments keep their positions. Example: selection "type=?", args ["bus"], uri
     * routes/7 gives "type=? AND (_id=?)" with ["bus", "7"].
     */
    private Cursor getCursorForRoutes_Single(SQLiteDatabase sqLiteDatabase, Uri uri,
                                             String[] projectionString, String selection,
                                             String[] selectionArgs, String sortOrderString) {
        String routeRowId = uri.getPathSegments().get(1);
        return sqLiteDatabase.query("routes", projectionString,
                selection == null ? "_id" + "=?" : selection
                        + " AND (" + "_id" + "=?)",
                appendSelectionArg(selectionArgs, routeRowId), null, null, sortOrderString);
    }

    /**
     * Returns a new array one longer with arg last; the array passed in is left untouched, and
     * null yields a one-element array.
     */
    private String[] appendSelectionArg(String[] selectionArgs, String arg) {
        if (selectionArgs == null) {
            return new String[]{
                    arg
            };
        }
        String[] result = new String[selectionArgs.length + 1];
        System.arraycopy(selectionArgs, 0, result, 0, selectionArgs.length);
        result[selectionArgs.length] = arg;
        return result;
    }

    /**
     * Segment 1 is a stop _id. Nested IN clauses go from the stop's tag to route__tag in
     * routes_stops, then to rows of routes, ordered by _id. Only the projection is used: its names
     * are joined into the SQL text, with null meaning "*". Example: {"tag","title"} gives "SELECT
     * tag,title FROM routes ...".
     */
    private Cursor getCursorForRoutes_At_Stop(SQLiteDatabase sqLiteDatabase, Uri uri,
                                              String[] projectionString) {

        String stopRowId = uri.getPathSegments().get(1);
        StringBuilder projections = new StringBuilder();

        for (String string : projectionString == null ? new String[]{"*"} : projectionString) {
            projections.append(string).append(",");
        }

        // Drops the trailing comma; a non-null but empty projection leaves nothing to drop, and
        // substring(0, -1) throws.
        String substring = projections.substring(0, projections.length() - 1);

        String queryToLocatedRoutesForTheStop = "SELECT "
                + substring
                + " FROM "
                + "routes"
                + " \tWHERE "
                + "tag"
                + " IN (SELECT "
                + "route__tag"
                + " FROM "
                + "routes_stops"
                + " \t\t\t\t\t\tWHERE "
                + "stop__tag"
                + " IN (SELECT "
                + "tag"
                + " FROM "
                + "stops"
                + " WHERE "
                + "_id" + " = ?)) ORDER BY _id";

        Cursor rawQuery = sqLiteDatabase.rawQuery(queryToLocatedRoutesForTheStop,
                new String[]{
                        stopRowId
                });
        return rawQuery;

    }

    /**
     * Java guarantees UTF-8 support, so the catch is not expected to run; if it did, the input
     * would come back unchanged. A malformed escape such as "%zz" makes URLDecoder throw
     * IllegalArgumentException, which is not caught here.
     */
    private String urlDecode(String decodeThis) {
        String result = decodeThis;
        try {
            result = URLDecoder.decode(decodeThis, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The decoded route tag is escaped and inlined as a literal rather than bound, so
     * selectionArgs still line up with the caller's own placeholders. A null or empty selection
     * contributes nothing and no " AND " is added. Example: tag O'Hare becomes 'O''Hare'.
     * "Directions." names the directions table, since SQLite identifiers ignore case.
     */
    private Cursor getCursorForDIRECTIONS_AT_ROUTE(SQLiteDatabase sqLiteDatabase, Uri uri,
                                                   String[] projectionString, String selection,
                                                   String[] selectionArgs, String sortOrderString) {
        String routeTag = uri.getPathSegments().get(1);
        routeTag = urlDecode(routeTag);
        selection = (selection == null ? "" : selection) + (selection == null || selection.isEmpty() ? "" : " AND ") + "Directions."
                + "route__tag" + " IN (SELECT routes.tag FROM routes WHERE " + "tag" + " ='"
                + singleQuoteEscape(routeTag) + "')";
        return sqLiteDatabase.query("directions", projectionString, selection,
                selectionArgs, null, null, sortOrderString);
    }

    private Cursor getCursorForDirections_AT_STOP(SQLiteDatabase sqLiteDatabase, Uri uri,
                                                  String[] projection) {
        int stopId = Integer.valueOf(uri.getPathSegments().get(2));
        StringBuilder builder = new StringBuilder();
        for (String s : projection == null ? new String[]{"directions.*"} : projection) {
            builder.append(s).append(",");
        }

        String sql = "select " + builder.substring(0, builder.length() - 1) + " from "
                + "directions";

        sql += " join " + "directions_stops";

        sql += " on " + "directions" + "." + "tag" + "="
                + "directions_stops" + "." + "direction__tag";

        sql += " where " + "directions_stops" + "." + "stop__tag"
                + " = (select " + "tag" + " from " + "stops" + " where "
                + "_id" + "=? limit 1)";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{
                String.valueOf(stopId)
        });
        return cursor;
    }

    /**
     * Matches on the decoded tag, not _id; the tag is inlined as an escaped literal, and the
     * caller's selection is ANDed in front of it.
     */
    private Cursor getCursorForDIRECTIONS_SINGLE(SQLiteDatabase sqLiteDatabase, Uri uri,
                                                 String[] projectionString, String selection,
                                                 String[] selectionArgs, String sortOrderString) {
        String directionTag = uri.getPathSegments().get(1);
        directionTag = urlDecode(directionTag);
        return sqLiteDatabase.query("directions", projectionString,
                selection == null ? "tag" + "='" + singleQuoteEscape(directionTag) + "'"
                        : selection + " AND (" + "tag" + "='"
                        + singleQuoteEscape(directionTag) + "')", selectionArgs, null, null, sortOrderString);
    }

    /**
     * A null projection becomes "*", which returns the columns of both stops and directions_stops.
     * sortOrder is not accepted, and rows are ordered by stops._id. Example: selection "stops._id
     * > ?", args ["40"], tag N_1 give args ["N_1", "40"].
     */
    private Cursor getCursorForStops_AT_direction(SQLiteDatabase sqLiteDatabase, Uri uri,
                                                  String[] projection, String selection,
                                                  String[] selectionArgs) {
        String directionTag = uri.getPathSegments().get(1);
        directionTag = urlDecode(directionTag);

        StringBuilder builder = new StringBuilder();

        // if projection is not null append
        if (projection != null) {
            for (int i = 0, len = projection.length; i < len; i++) {
                builder.append(projection[i]);
                if (!((i) == len - 1))
                    builder.append(",");
            }
        } else
            builder.append("*");

        // direction tag, then the selection's own arguments in their order
        String[] queryArgs = new String[]{
            directionTag
        };
        for (String arg : selectionArgs == null ? new String[0] : selectionArgs) {
            queryArgs = appendSelectionArg(queryArgs, arg);
        }

        // A null selection adds nothing; otherwise it follows the direction filter behind " AND ".
        selection = selection == null ? "" : " AND " + selection;
        String SELECT_STOPS_AT_DIRECTION = "SELECT " + builder
                + " FROM "
                + "stops"
                + " JOIN "
                + "directions_stops"
                + " ON(" // JOIN
                // tables
                + "stops" + "." + "tag" + " = "
                + "directions_stops" + "." + "stop__tag"
                + ")" + " \tWHERE " + "directions_stops" + "."
                + "direction__tag" + " IN" + " \t\t("
                + "SELECT " + "directions.tag" + " FROM " + "directions"
                + " WHERE " + "directions.tag" + " = ?" + ")" + selection
                + " ORDER BY " + "stops" + "." + "_id" + "; ";

        return sqLiteDatabase.rawQuery(SELECT_STOPS_AT_DIRECTION, queryArgs);
    }

    /**
     * Segment 1 is the route tag and segment 3 the direction tag. Both are escaped and inlined
     * because rawQuery gets no arguments. Stops with an empty tag are left out. Every column of
     * the three tables is returned, so the cursor carries more than one column named _id. Rows are
     * sorted by routes_stops._id, then stops._id.
     */
    private Cursor getCursorForStops_At_Direction_At_Route(SQLiteDatabase sqLiteDatabase, Uri uri) {
        String routeTag = uri.getPathSegments().get(1);
        routeTag = urlDecode(routeTag);
        String directionTag = uri.getPathSegments().get(3);
        directionTag = urlDecode(directionTag);
        String tagCheck = "stops.tag <> ''";

        String format = String
                .format(Locale.US,
                        "select stops.*, directions_stops.*, routes_stops.* from stops join directions_stops on(stops.tag = directions_stops.stop__tag)" +
                                "\t      join routes_stops on "
                                + "(routes_stops.stop__tag = directions_stops.stop__tag)" +
                                "\t               where " + tagCheck
                                + " AND directions_stops.direction__tag in " +
                                "\t                  (select directions.tag from directions where directions.tag = '%s')" +
                                "\t                  and routes_stops.route__tag = '%s' order by routes_stops._id, stops._id",
                        singleQuoteEscape(directionTag), singleQuoteEscape(routeTag));

        Cursor cursor = sqLiteDatabase.rawQuery(format, null);
        return cursor;
    }

    /**
     * Doubling each quote lets the value sit inside a single-quoted SQL literal; replaceAll takes
     * a regex, but a single quote has no special meaning there.
     */
    private String singleQuoteEscape(String segments) {
        return segments.replaceAll("'", "''");
    }

    /**
     * The decoded route tag is bound as the only argument. A null projection becomes "stops.*",
     * which leaves out routes_stops columns. selection and sortOrder are not used, and with no
     * ORDER BY the row order is up to SQLite.
     */
    private Cursor getCursorForStops_at_route(SQLiteDatabase sqLiteDatabase, Uri uri,
                                              String[] projectionString) {
        String routeTag = uri.getPathSegments().get(1);
        routeTag = urlDecode(routeTag);
        StringBuilder builder = new StringBuilder();
        for (String string : projectionString == null ? new String[]{"stops.*"} : projectionString) {
            builder.append(string).append(",");
        }
        String queryStopsAtRoute = "SELECT " + builder.substring(0, builder.length() - 1)
                + " FROM " + "stops" + " JOIN " + "routes_stops"
                + " ON " + "stops" + "." + "tag"
                + " = " + "routes_stops" + "."
                + "stop__tag" + " WHERE " + "routes_stops" + "."
                + "route__tag" + " IN (select " + "tag"
                + " from " + "routes" + " where " + "tag"
                + " = ?)";
        Cursor rawQuery = sqLiteDatabase.rawQuery(queryStopsAtRoute, new String[]{
                routeTag
        });

        return rawQuery;
    }

    private Cursor getCursorForStops_single(SQLiteDatabase sqLiteDatabase, Uri uri,
                                            String[] projectionString, String selection,
                                            String[] selectionArgs, String sortOrderString) {
        String stopTag = uri.getPathSegments().get(1);
        stopTag = urlDecode(stopTag);
        return sqLiteDatabase.query("stops", projectionString,
                selection == null ? "tag" + "='" + singleQuoteEscape(stopTag) + "'"
                        : selection + " AND (" + "tag" + "='"
                        + singleQuoteEscape(stopTag) + "')", selectionArgs, null, null, sortOrderString);
    }

}
