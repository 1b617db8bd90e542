/*
 * Describes an item the user saved, either a route with direction and stop or a bare stop, and
 * converts it to JSON in two separate ways. toJsonObject and the JSONObject fromJson use the K_
 * key names through org.json, while toJson and the String fromJson use Gson with the Java field
 * names, so text from one pair cannot be read by the other. Equality and hashing cover the route,
 * direction, stop and item type only.
 */
package com.dorlavex.core.models;

import android.graphics.Color;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedItem {
    /**
     * The JSON methods write and read this id, but it plays no part in equality.
     */
    public long _id = 0;

    /**
     * mandatory
     */
    public String routeTag          = "";
    public String directionTag      = "";
    public String stopTag           = "";

    /**
     * optional
     */
    public String customTitle       = "";            // user-set custom title
    /**
     * The JSON reader rebuilds an item only when its type is exactly "route" or "stop".
     */
    public String itemType          = "";            // "route" or "stop"
    public int backgroundColor      = Color.WHITE;
    /**
     * Transient, so Gson skips it, and toJsonObject writes no key for it; predictions are not
     * written by either JSON path.
     */
    public transient List<Prediction> predictions = new ArrayList<>();

    public static final String K_ID                    = "_id";
    public static final String K_ROUTE_TAG             = "route_tag";
    private static final String K_DIRECTIONS_TAG        = "directions_tag";
    public static final String K_STOP_TAG              = "stop_tag";
    public static final String K_TITLE                 = "title";
    public static final String K_SAVED_ITEM_TYPE       = "saved_item_type";
    public static final String K_BACKGROUND_COLOR      = "background_color";

    /**
     * Uses the same four fields as equals so equal items hash alike; changing customTitle,
     * backgroundColor or _id does not move an item in a hash set.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((directionTag == null)    ? 0 : directionTag.hashCode());
        result = prime * result + ((itemType == null)        ? 0 : itemType.hashCode());
        result = prime * result + ((routeTag == null)        ? 0 : routeTag.hashCode());
        result = prime * result + ((stopTag == null)         ? 0 : stopTag.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        // Each tag is compared null-safely: two nulls match, but null against "" does not.
        SavedItem other = (SavedItem) obj;

        // direction
        if (directionTag == null) {
            if (other.directionTag != null)
                return false;
        } else if (!directionTag.equals(other.directionTag))
            return false;

        // itemType
        if (itemType == null) {
            if (other.itemType != null)
                return false;
        } else if (!itemType.equals(other.itemType))
            return false;

        // route
        if (routeTag == null) {
            if (other.routeTag != null)
                return false;
        } else if (!routeTag.equals(other.routeTag))
            return false;

        // stop
        if (stopTag == null) {
            if (other.stopTag != null)
                return false;
        } else if (!stopTag.equals(other.stopTag))
            return false;

        return true;
    }

    /**
     * Sets the type to "route" and takes every tag from the arguments, replacing all the values
     * equality uses.
     */
    public void setAsRouteItem(String routeTag, String dirTag, String stopTag, String title, int backgroundColor) {
        this.routeTag = routeTag;
        this.directionTag = dirTag;
        this.stopTag = stopTag;
        this.customTitle = title;
        this.itemType = "route";
        this.backgroundColor = backgroundColor;
    }
    /**
     * Clears route and direction to empty strings, so two stop items with the same stop tag are
     * equal whatever their titles or colours.
     */
    public void setAsStopItem(String stopTag, String title, int backgroundColor) {
        this.routeTag = "";
        this.directionTag = "";
        this.stopTag = stopTag;
        this.customTitle = title;
        this.itemType = "stop";
        this.backgroundColor = backgroundColor;
    }




    @Override
    public String toString() {

        // A non-empty custom title is shown alone; otherwise a debug string of all fields is
        // built, ending with the prediction count or NULL.
        if (customTitle!=null && customTitle.length()>0) {
            return customTitle;
        }
        else {
            StringBuilder b = new StringBuilder();
            b.append("id:").append(_id).append(" ");
            b.append("routeTag:").append(routeTag).append(" ");
            b.append("directionTag:").append(directionTag).append(" ");
            b.append("stopTag:").append(stopTag).append(" ");
            b.append("customTitle:").append(customTitle).append(" ");
            b.append("itemType:").append(itemType).append(" ");
            b.append("backgroundColor:").append(backgroundColor).append(" ");
            b.append("predictions:").append(predictions==null ? "NULL" : predictions.size());
            return b.toString();
        }
    }

    /**
     * JSON
     */
    public JSONObject toJsonObject() {
        JSONObject jO = new JSONObject();

        // A JSONException is only printed, and the object built so far is returned.
        try {
            jO.put(K_ID, _id);
            jO.put(K_ROUTE_TAG, routeTag);
            jO.put(K_DIRECTIONS_TAG, directionTag);
            jO.put(K_STOP_TAG, stopTag);
            jO.put(K_TITLE, customTitle);
            jO.put(K_SAVED_ITEM_TYPE, itemType);
            jO.put(K_BACKGROUND_COLOR, backgroundColor);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jO;
    }
    /**
     * Any type other than "route" or "stop", including a missing one, yields a blank SavedItem
     * with only the id, and the other values read are dropped.
     */
    public static SavedItem fromJson(JSONObject o) throws JSONException {
        int _id = 0;
        String saved_item_type = "";
        String route = "";
        String direction = "";
        String stop = "";
        String title = "";
        int bgColor = Color.WHITE;

        // Each key is read only if present, so missing ones keep the defaults above; a present key
        // whose value cannot be read throws JSONException to the caller.
        if (o.has(K_ID))                    { _id=o.getInt(K_ID); }
        if (o.has(K_SAVED_ITEM_TYPE))       { saved_item_type=o.getString(K_SAVED_ITEM_TYPE); }
        if (o.has(K_ROUTE_TAG))             { route=o.getString(K_ROUTE_TAG); }
        if (o.has(K_DIRECTIONS_TAG))        { direction=o.getString(K_DIRECTIONS_TAG); }
        if (o.has(K_STOP_TAG))              { stop=o.getString(K_STOP_TAG); }
        if (o.has(K_TITLE))                 { title=o.getString(K_TITLE); }
        if (o.has(K_BACKGROUND_COLOR))      { bgColor=o.getInt(K_BACKGROUND_COLOR); }

        SavedItem si = new SavedItem();
        si._id = _id;

        // Route and direction read above are dropped for a stop item, e.g. type "stop" with
        // route_tag "R" yields routeTag "".
        if (saved_item_type.equals("route")) { si.setAsRouteItem(route, direction, stop, title, bgColor); }
        else if (saved_item_type.equals("stop")) { si.setAsStopItem(stop, title, bgColor); }

        return si;
    }

    public static String toJsonStringFromList(List<SavedItem> savedItemList) {
        JSONArray jA = new JSONArray();
        for (SavedItem savedItem : savedItemList) {
            jA.put(savedItem.toJsonObject());
        }
        return jA.toString();
    }

    public static List<SavedItem> buildListFromJson(String json) throws JSONException {

        JSONArray array = new JSONArray(json);
        List<SavedItem> list = new ArrayList<>();

        int size = array.length();
        for (int i = 0; i < size; i++) {
            // Each element must be a JSON object or the cast throws ClassCastException, and one
            // element that fails aborts the whole list.
            JSONObject obj = (JSONObject)array.get(i);
            SavedItem siObj = fromJson(obj);
            list.add(siObj);
        }

        return list;
    }

    /** JSON serialization **/
    public String toJson() {
        return new Gson().toJson(this);
    }
    /**
     * Expects Gson's field-name format from toJson, not the K_ keys that toJsonObject writes.
     */
    public static SavedItem fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SavedItem.class);
    }
}
