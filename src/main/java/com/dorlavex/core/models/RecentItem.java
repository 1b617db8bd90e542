/*
 * Pairs a saved item with the time it was last used, writes it to and reads it from org.json
 * objects and arrays, and sorts newest first. Equality and hashing follow only the saved item, so
 * a list can be searched for an item whatever time it was used.
 */
package com.dorlavex.core.models;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentItem implements Comparable<RecentItem> {
    private static final String K_SAVED_ITEM   = "savedItem";
    private static final String K_TIMESTAMP    = "timestamp";

    /**
     * Starts as an empty SavedItem so toString, equals and hashCode work on an item built with the
     * no-argument constructor.
     */
    public SavedItem mSavedItem = new SavedItem();
    public long mTimestampInMilli;


    public RecentItem() {
    }
    public RecentItem(SavedItem si, long timestamp) {
        mSavedItem = si;
        mTimestampInMilli = timestamp;
    }

    public void setSavedItem(SavedItem s) { mSavedItem = s; }
    public void setTimeStamps(Long timestampInMilli) { mTimestampInMilli = timestampInMilli; }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("item:")
                .append(mSavedItem.toString())
                .append(" timeStamp:")
                .append(mTimestampInMilli);
        return b.toString();
    }

    public JSONObject toJsonObject() {
        JSONObject jO = new JSONObject();
        // A JSONException is printed and the partly filled object is still returned.
        try {
            jO.put(K_SAVED_ITEM, mSavedItem.toJsonObject());
            jO.put(K_TIMESTAMP, mTimestampInMilli);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jO;
    }

    /**
     * Missing keys keep the defaults, an empty SavedItem and timestamp 0. If reading the saved
     * item throws, the trace is printed and the item keeps those defaults.
     */
    public static RecentItem fromJson(JSONObject o) {
        RecentItem r = new RecentItem();
        try {
            if (o.has(K_SAVED_ITEM)) { r.setSavedItem(SavedItem.fromJson(o.getJSONObject(K_SAVED_ITEM))); }
            if (o.has(K_TIMESTAMP)) { r.setTimeStamps(o.getLong(K_TIMESTAMP)); }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public static String toJsonStringFromList(List<RecentItem> recentItemList) {
        JSONArray jA = new JSONArray();
        for (RecentItem recentItem : recentItemList) { jA.put(recentItem.toJsonObject()); }
        return jA.toString();
    }

    public static List<RecentItem> buildListFromJson(String json) throws JSONException {

        JSONArray array = new JSONArray(json);
        List<RecentItem> list = new ArrayList<>();

        int size = array.length();
        for (int i = 0; i < size; i++) {
            // Each array element must be a JSON object or the cast throws ClassCastException;
            // malformed text throws JSONException from the constructor above.
            JSONObject obj = (JSONObject)array.get(i);
            RecentItem item = fromJson(obj);
            list.add(item);
        }

        return list;
    }

    /**
     * Two RecentItems are equal if they hold an equal SavedItem
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RecentItem)) {
            return false;
        }

        RecentItem other = (RecentItem)obj;
        // The timestamp is left out, so the same saved item used at 1000 and at 2000 compares
        // equal, matching hashCode.
        return mSavedItem.equals(other.mSavedItem);
    }

    @Override
    public int hashCode() {
        return mSavedItem.hashCode();
    }

    /**
     * Orders the most recently-used items first
     */
    @Override
    public int compareTo(@NonNull RecentItem item) {
        // The larger timestamp sorts first, so 2000 against 1000 gives -1 and the newer item
        // leads. Equal timestamps give 0.
        return Long.compare(item.mTimestampInMilli, this.mTimestampInMilli);
    }
}
