package com.dorlavex.core.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavex.core.R;
import com.dorlavex.core.utils.helpers.MyContentHelper;

public class DbHelper {

    // database provider Connectivity.
    private SQLiteDatabase mDatabase;

    private static DbHelper singleton;

    /** Application package name. */
    private String mPackageName;

    /**
     * table create.
     */
    private final String CREATE_TABLES[] = {"CREATE VIRTUAL TABLE Suggestions USING FTS4 ("
            + "id INTEGER NOT NULL, "
            + "tag VARCHAR(45) NOT NULL, "
            // route - stop
            + "idType VARCHAR(45) NOT NULL,"
            // routes of a stop, "-" for a route
            + "subTitle VARCHAR(45) NOT NULL,"
            // icon of route or stop
            + "idIcon VARCHAR(150) NULL,"
            // direction icon of stop
            + "directionIcon VARCHAR(150) NULL,"
            // title of route or stop
            + "title VARCHAR(145) NULL)",
            "CREATE TABLE IF NOT EXISTS "
                    + "SavedItem ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "saved_item_type VARCHAR(45) NOT NULL,"
                    + "title VARCHAR(45) NULL,"
                    + "route_tag VARCHAR(45) NULL,"
                    + "direction_tag VARCHAR(45) NULL,"
                    + "stop_tag VARCHAR(45) NULL);",
    };

    private DbHelper(String packageName, final SQLiteDatabase db) {
        mPackageName = packageName;
        mDatabase = db;
    }

    /**
     * create table if necessary.
     */
    public int createOtherTablesIfNecessary() {
        if (!DbHelper.isTableExists(mDatabase, "Suggestions")) {
            mDatabase.execSQL(CREATE_TABLES[0]);
        }
        return refillVirtualTableSuggestion(mDatabase);
    }

    private static boolean isTableExists(SQLiteDatabase db, String tableName) {
        boolean isExist = false;
        Cursor cursorTable = db.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                        + tableName + "'", null);
        if (cursorTable != null) {
            if (cursorTable.getCount() > 0) {
                isExist = true;
            }
            cursorTable.close();
        }
        return isExist;
    }

    private int getRowCount(String tableName) {

        Cursor cursor = mDatabase.rawQuery("select count(*) from " + tableName, null);

        int rowCount = 0;
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rowCount = cursor.getInt(0);
            }

            cursor.close();
        }

        return rowCount;
    }

    /**
     * reload data suggestion.
     *
     * @param db database connectivity
     * @return total item suggestion
     */
    private int refillVirtualTableSuggestion(SQLiteDatabase db) {
        // clear data Suggestions
        db.delete("Suggestions", " 1", null);

        // load all data from route table
        Cursor cursorRoute = db.query("routes", new String[]{
                "_id", "title", "tag"}, null, null, null, null, null);
        // load all data from stop table
        Cursor cursorStop = db.query("stops", new String[]{
                "_id", "title", "routesCsv", "directionName",
                "tag"}, null, null, null, null, null);
        int totalInsertRoute = doInsertsForSuggestionTable(db, cursorRoute, "route");
        int totalInsertStop = doInsertsForSuggestionTable(db, cursorStop, "stop");
        cursorRoute.close();
        cursorStop.close();
        return totalInsertRoute + totalInsertStop;
    }

    /**
     * reset items suggestion to table.
     *
     * @param db database connectivity
     * @param cursor data cursor
     * @param tableName "route" or "stop", stored as idType of each item.
     * @return total item inserted.
     */
    private int doInsertsForSuggestionTable(SQLiteDatabase db, Cursor cursor, String tableName) {
        // count max.
        int maxCursor = cursor.getCount();
        // check and add items to table suggestion.
        if (maxCursor > 0) {
            cursor.moveToFirst();
            try {
                db.beginTransaction();
                while (!cursor.isAfterLast()) {
                    ContentValues contentValues = new ContentValues();
                    // set type route or stop
                    contentValues.put("idType", tableName);
                    // set icon and id to ContentValues
                    if ("route".equalsIgnoreCase(tableName)) {
                        // add data route to table.
                        contentValues.put("id", cursor.getString(cursor.getColumnIndex("tag")));
                        contentValues.put("idIcon", R.drawable.ic_routee);
                        contentValues.put("directionIcon", "");
                        contentValues.put("title", cursor.getString(cursor.getColumnIndex("title")));
                        contentValues.put("subTitle", "-");
                    } else if ("stop".equalsIgnoreCase(tableName)) {
                        // add data stop to table
                        contentValues.put("id", cursor.getString(cursor.getColumnIndex("tag")));
                        // get direction icon according data
                        int directionIcon = MyContentHelper.getImageResourceForDirectionName(
                                cursor.getString(cursor.getColumnIndex("directionName")));
                        String directionIconPath = "android.resource://"
                                + mPackageName + "/" + directionIcon;
                        contentValues.put("directionIcon", directionIcon);
                        contentValues.put("idIcon", "android.resource://"
                                + mPackageName + "/" + R.drawable.ic_search_bus_stop_icon1);
                        contentValues.put("title", cursor.getString(cursor.getColumnIndex("title")));
                        contentValues.put("subTitle", cursor.getString(cursor.getColumnIndex("routesCsv")));
                    }
                    // add value column to table
                    db.insert("Suggestions", null, contentValues);
                    // move to next
                    cursor.moveToNext();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return maxCursor;
    }

    /**
     * Singleton method that gets the DbHelper instance for this database.
     */
    public static synchronized DbHelper getInstance(final Context context, final SQLiteDatabase db) {
        if (null == singleton) {
            singleton = new DbHelper(context.getPackageName(), db);
        }
        return singleton;
    }

}
