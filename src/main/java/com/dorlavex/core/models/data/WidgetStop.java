/*
 * Pairs a stop response with a widget id and converts lists of these pairs to and from JSON with
 * Gson. Equality and hashing use only the widget id, so two entries for the same widget compare
 * equal whatever stop they hold, and a set or map keeps at most one entry per widget.
 */
package com.dorlavex.core.models.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlavex.core.nextbus.data.StopResponse;

import java.util.List;

public class WidgetStop {

    private StopResponse stop;
    private int widgetId;


    public WidgetStop(StopResponse stop, int widgetId) {
        this.stop = stop;
        this.widgetId = widgetId;
    }

    public StopResponse getStop() {
        return stop;
    }

    public int getWidgetId() {
        return widgetId;
    }


    public static String toJsonString(List<WidgetStop> stops) {
        return new Gson().toJson(stops);
    }

    public static List<WidgetStop> buildListFromJsonString(String jsonString) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // WidgetStop objects rather than generic maps.
        return new Gson().fromJson(jsonString, new TypeToken<List<WidgetStop>>(){}.getType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WidgetStop that = (WidgetStop) o;

        return widgetId == that.widgetId;

    }

    @Override
    public int hashCode() {
        return widgetId;
    }
}
