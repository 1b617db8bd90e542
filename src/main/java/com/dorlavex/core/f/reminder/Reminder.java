package com.dorlavex.core.f.reminder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to be notified when the next bus of a route (or of any route, when routeTag is null)
 * at a stop is at most triggerBeforeInMin minutes away. tmplNames holds the names the notification
 * and the reminder list show: the route title first, then the stop title.
 */
public class Reminder {

    public String agency;
    public String routeTag;
    public String directionTag;
    public String stopTag;
    public int triggerBeforeInMin;
    public List<String> tmplNames = new ArrayList<>();

    public Reminder(String agency, String routeTag, String directionTag, String stopTag,
                    int triggerBeforeInMin, List<String> tmplNames) {
        this.agency = agency;
        this.routeTag = routeTag;
        this.directionTag = directionTag;
        this.stopTag = stopTag;
        this.triggerBeforeInMin = triggerBeforeInMin;
        if (tmplNames != null) {
            this.tmplNames = tmplNames;
        }
    }

    /**
     * The route title from tmplNames, or the route tag when it is missing.
     */
    public String getRouteName() {
        return getName(0, routeTag);
    }

    /**
     * The stop title from tmplNames, or the stop tag when it is missing.
     */
    public String getStopName() {
        return getName(1, stopTag);
    }

    private String getName(int index, String fallback) {
        if (tmplNames != null && tmplNames.size() > index && tmplNames.get(index) != null
                && tmplNames.get(index).length() > 0) {
            return tmplNames.get(index);
        }
        return fallback;
    }

    /**
     * One reminder per route and stop (routeTag null being the stop-wide one), whatever its lead
     * time or names. SharedPreferenceHelper.addReminder relies on this to replace the stored
     * reminder, and removeReminder to find it.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Reminder other = (Reminder) obj;
        return equalOrBothNull(routeTag, other.routeTag) && equalOrBothNull(stopTag, other.stopTag);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((routeTag == null) ? 0 : routeTag.hashCode());
        result = prime * result + ((stopTag == null) ? 0 : stopTag.hashCode());
        return result;
    }

    private static boolean equalOrBothNull(String one, String two) {
        return one == null ? two == null : one.equals(two);
    }

    /**
     * JSON serialization
     */
    public static String toJson(List<Reminder> reminders) {
        return new Gson().toJson(reminders);
    }

    public static List<Reminder> buildListFromJson(String json) {
        List<Reminder> reminders = new Gson().fromJson(json, new TypeToken<List<Reminder>>(){}.getType());
        return reminders != null ? reminders : new ArrayList<Reminder>();
    }
}
