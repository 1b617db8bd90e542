/*
 * Keeps the app's small persistent state in the default SharedPreferences: flags, version numbers,
 * JSON-encoded lists of saved items, recent items, hotstops and reminders, a widget-id-to-stop
 * map, a colon-separated list of counts, and cached prediction results. The list mutators read the
 * whole stored list, change it in memory, then write the entire list back under the same key. The
 * readers for saved, recent and hotstop items return an empty list when their key was never
 * written. Prediction results are cached under keys built from route and stop tags, and the two
 * getters read those same keys back.
 */
package com.dorlavex.core.utils.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorlavex.core.f._base.BaseMainActivity;
import com.dorlavex.core.f.reminder.Reminder;
import com.dorlavex.core.f.shared.KeyboardStyleAlertDialog;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Hotstop;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * All members are static and each call fetches the default SharedPreferences from the given
 * Context, so the class holds no state of its own. Every write uses apply(), which updates the
 * in-memory preferences at once and writes to disk in the background.
 */
public class SharedPreferenceHelper {

    private static final String IS_APP_RUN_FIRST_TIME_AFTER_INSTALL_PREF = "is_app_run_first_time_after_install";

    public static boolean isAppRunFirstTimeAfterInstall(Context context) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // The default of true means a fresh install reports a first run until
        // setAppRunFirstTime(context, false) has been stored.
        return pref.getBoolean(IS_APP_RUN_FIRST_TIME_AFTER_INSTALL_PREF, true);
    }

    public static void setAppRunFirstTime(Context context, boolean isFirstTime) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_APP_RUN_FIRST_TIME_AFTER_INSTALL_PREF, isFirstTime);
        editor.apply();
    }

    /**
     * Holds the versionCode seen on the last call to isNewlyInstalledVersion; it reads as -1 when
     * the key has never been written.
     */
    private static final String APP_VERSION_COMPARE_THIS_TO_KNOW_IF_FIRST_TIME_LAUNCH = "app_version_compare_this_to_know_if_first_time_launch";
    /**
     * compares the app version app ran first and when new version installed it returns true
     * regardless whether installed due to fresh install or app was just updated
     *
     * @return true if the installed version is newer than the version that last ran
     */
    public static boolean isNewlyInstalledVersion(Context context) throws PackageManager.NameNotFoundException {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // The -1 default makes any non-negative versionCode compare as newer, so a fresh install
        // returns true just as an update does.
        int previousRunAppVersion = pref.getInt(APP_VERSION_COMPARE_THIS_TO_KNOW_IF_FIRST_TIME_LAUNCH, -1);
        // getPackageInfo can throw NameNotFoundException, which is passed on to the caller.
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        int newAppVersion = pInfo.versionCode;
        boolean isNewerAppVersion = newAppVersion > previousRunAppVersion;

        // The current version is stored on every call, so true comes back only once per new
        // version. With 12 stored and 13 installed, the first call returns true and stores 13, and
        // a second call returns false. With 13 stored and 12 installed, it returns false and
        // stores 12.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(APP_VERSION_COMPARE_THIS_TO_KNOW_IF_FIRST_TIME_LAUNCH, newAppVersion);
        editor.apply();

        return isNewerAppVersion;
    }

    private static final String HAS_EVER_RATED_APP_PREF = "has ever rated the app";

    public static boolean hasRatedApp(Context context) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getBoolean(HAS_EVER_RATED_APP_PREF, false);
    }

    public static void setHasRatedApp(Context context, boolean hasRated) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(HAS_EVER_RATED_APP_PREF, hasRated);
        editor.apply();
    }

    private static final String LAST_KNOWN_DATABASE_VERSION_PREF = "LAST KNOWN DB VERSION";

    public static int getLastKnownDbVersion(Context context) {
        // Reads as 0 when no version has been stored yet.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(LAST_KNOWN_DATABASE_VERSION_PREF, 0);
    }

    public static void setLastKnownDbVersion(Context context, int newDbVersion) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LAST_KNOWN_DATABASE_VERSION_PREF, newDbVersion);
        editor.apply();
    }


//    START FAV STOPS

    public static void deleteFavorites(Context context, SavedItem savedItem) {
        // remove() takes out only the first element equal to savedItem by SavedItem.equals. The
        // list is written back even when nothing matched.
        List<SavedItem> PrefFavsList = getSavedItems(context);

        PrefFavsList.remove(savedItem);
        setSavedItems(context, PrefFavsList);
    }

    public static void putFavorites(Context context, SavedItem savedItem) {
        List<SavedItem> savedItems = getSavedItems(context);
        for (Iterator<SavedItem> iterator = savedItems.iterator(); iterator.hasNext(); ) {
            SavedItem item = iterator.next();
            if (item.equals(savedItem)) {
                iterator.remove();  //avoid duplication
            }
        }

        // Appending after the loop puts the item last in the stored list, so re-adding an existing
        // favourite moves it to the end.
        savedItems.add(savedItem);
        setSavedItems(context, savedItems);
    }

    private static final String SAVED_ITEMS_PREF = "saved_items_pref";

    /**
     * Replaces the whole stored list with the given one, keeping its order.
     */
    public static void setSavedItems(Context context, List<SavedItem> items) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SAVED_ITEMS_PREF, SavedItem.toJsonStringFromList(items));
        editor.apply();
    }

    public static List<SavedItem> getSavedItems(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The empty list is what callers get when the key is absent or the stored JSON fails to
        // parse. On a JSONException the stack trace is printed and the stored string is left
        // unchanged.
        List<SavedItem> list = new CopyOnWriteArrayList<>();

        if (pref.contains(SAVED_ITEMS_PREF)) {
            String jsonString = pref.getString(SAVED_ITEMS_PREF, "");
            try {
                list = SavedItem.buildListFromJson(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

//    END FAV STOPS


//    START RECENT STOPS
    private static final String RECENT_SEARCH_ITEMS_PREF = "recent_items_pref";

    public static void putRecentItem(Context context, RecentItem recentItem) {
        List<RecentItem> savedItems = getRecentItems(context);
        for (Iterator<RecentItem> iterator = savedItems.iterator(); iterator.hasNext(); ) {
            RecentItem item = iterator.next();
            if (item.equals(recentItem)) {
                iterator.remove();  //avoid duplication
            }
        }

        // Where the item is appended does not matter, because setRecentItems re-sorts by timestamp
        // before saving.
        savedItems.add(recentItem);
        setRecentItems(context, savedItems);
    }

    /**
     * Sorts newest first, then keeps at most five entries. Example: six items with timestamps 100
     * through 600 sort to 600, 500, 400, 300, 200, 100, and the one at 100 is dropped.
     */
    private static void setRecentItems(Context context, List<RecentItem> items) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        //order by timestamp
        if (items.size() > 1) {
            // Collections.sort is stable, so items whose timestamps compare equal keep their
            // previous relative order.
            Collections.sort(items, new Comparator<RecentItem>() {
                @Override
                public int compare(RecentItem lhs, RecentItem rhs) {
                    if (lhs == rhs || lhs.mTimestampInMilli == rhs.mTimestampInMilli) {
                        // Returning 1 when lhs is older places it after rhs, which gives
                        // descending timestamp order.
                        return 0;
                    }
                    //newest timestamp on top
                    return lhs.mTimestampInMilli < rhs.mTimestampInMilli ? 1 : -1;
                }
            });
        }

        List<RecentItem> listToInsert;
        int max = 5;
        if (items.size() > max) {
            // subList is a view of the sorted list; it is serialized straight away, so the view
            // does not outlive this call.
            listToInsert = items.subList(0, max);
        } else {
            listToInsert = items;
        }
        editor.putString(RECENT_SEARCH_ITEMS_PREF, RecentItem.toJsonStringFromList(listToInsert));
        editor.apply();
    }

    public static List<RecentItem> getRecentItems(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returned unchanged when the key is absent or the JSON fails to parse, after the stack
        // trace is printed.
        List<RecentItem> list = new CopyOnWriteArrayList<>();

        if (pref.contains(RECENT_SEARCH_ITEMS_PREF)) {
            String jsonString = pref.getString(RECENT_SEARCH_ITEMS_PREF, "");
            try {
                list = RecentItem.buildListFromJson(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

//    END RECENT STOPS


    private static final String HOTSTOP_ITEMS_PREF = "hotstop_items_pref";
    public static List<Hotstop> getHotstops(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The empty list is returned when hotstops were never stored.
        List<Hotstop> list = new CopyOnWriteArrayList<>();

        if (pref.contains(HOTSTOP_ITEMS_PREF)) {
            String jsonString = pref.getString(HOTSTOP_ITEMS_PREF, "");
            list = Hotstop.buildListFromJson(jsonString);
        }

        return list;
    }

    public static void setHotstops(Context context, List<Hotstop> hotstops) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(HOTSTOP_ITEMS_PREF, Hotstop.toJson(hotstops));
        editor.apply();
    }

    public static void deleteHotstops(Context context, List<Hotstop> hotstopsToDelete) {
        List<Hotstop> PrefHotstopsList = getHotstops(context);

        for (Iterator<Hotstop> it = PrefHotstopsList.iterator(); it.hasNext(); ) {
            Hotstop htToDelete = it.next();
            // Matching uses contains on hotstopsToDelete, so it depends on Hotstop.equals.
            if (hotstopsToDelete.contains(htToDelete)) {
                it.remove();
            }
        }
        // The list is written back whether or not anything was removed.
        setHotstops(context, PrefHotstopsList);
    }


//    START TIME BEFORE REMINDER

    private static final String REMINDERS_PREF = "reminders preference";
    public static List<Reminder> getReminders(Context context) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key and a stored empty string both give "", so both return a new empty
        // ArrayList.
        String result = prefs.getString(REMINDERS_PREF, "");
        if (result.length() > 0) {
            List<Reminder> reminders = Reminder.buildListFromJson(result);
            // Reminders are sorted on every read rather than on write, so callers always see them
            // ascending by triggerBeforeInMin. Example: stored reminders at 15 and 5 minutes come
            // back as 5, then 15.
            Collections.sort(reminders, new Comparator<Reminder>() {
                @Override
                public int compare(Reminder reminderOne, Reminder reminderTwo) {
                    //order by trigger before min
                    return reminderOne.triggerBeforeInMin - reminderTwo.triggerBeforeInMin;
                }
            });
            return reminders;
        }
        return new ArrayList<>();
    }

    @Nullable
    public static Reminder findReminderForRouteAndStop(@NonNull Context context, @NonNull String routeTag, @NonNull String stopTag) {
        List<Reminder> reminders = getReminders(context);
        for (Reminder reminder : reminders) {
            // Both tags must match. Because the list is sorted, the match with the smallest
            // trigger time is the one returned.
            if (stopTag.equals(reminder.stopTag) && routeTag.equals(reminder.routeTag)) {
                return reminder;
            }
        }
        return null;
    }

    @Nullable
    public static Reminder findReminderForStop(@NonNull Context context, @NonNull String stopTag) {
        List<Reminder> reminders = getReminders(context);
        for (Reminder reminder : reminders) {
            // Only stop-wide reminders, those with a null routeTag, match here. A reminder for the
            // same stop that has a route tag is skipped.
            if (stopTag.equals(reminder.stopTag) && reminder.routeTag == null) {
                return reminder;
            }
        }
        return null;
    }

    public static boolean removeReminder(Context context, Reminder reminderToDelete) {
        List<Reminder> PrefReminderList = getReminders(context);
        // Storage is rewritten only when an element equal to reminderToDelete was found, and the
        // return value reports whether that happened.
        if (PrefReminderList.remove(reminderToDelete)) {
            setReminders(context, PrefReminderList);
            return true;
        }
        return false;
    }

    public static void addReminder(Context context, Reminder reminder) {
        List<Reminder> reminders = getReminders(context);

        //avoid duplication
        reminders.remove(reminder);

        // The remove just before this drops the first element equal to the new reminder, so an
        // existing equal entry is replaced by this instance instead of being stored twice.
        reminders.add(reminder);
        setReminders(context, reminders);
    }

    public static void setReminders(Context context, List<Reminder> alarms) {
        // The list is stored in the order given; getReminders restores trigger order on read.
        String json = Reminder.toJson(alarms);
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString(REMINDERS_PREF, json).apply();
    }

    private static final String KEYBOARD_STYLE_FOR_ROUTES_FILTER_PREF = "keyboard_style_for_routes_filter";
    public static KeyboardStyleAlertDialog.KeyboardStyle getRouteFilterKeyboardType(Context context) {
        // -1 is passed to KeyboardStyle.getFromId when no style has been saved.
        int id = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(KEYBOARD_STYLE_FOR_ROUTES_FILTER_PREF, -1);
        return KeyboardStyleAlertDialog.KeyboardStyle.getFromId(id);
    }

    public static void saveRouteFilterKeyboardType(Context context, KeyboardStyleAlertDialog.KeyboardStyle keyboardStyle) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        // The style is stored by its getId() value, which getRouteFilterKeyboardType turns back
        // into a style through getFromId.
        edit.putInt(KEYBOARD_STYLE_FOR_ROUTES_FILTER_PREF, keyboardStyle.getId());
        edit.apply();
    }

    private static final String DEFAULT_FEATURE_PREF = "default_feature";
    public static int getDefaultFeature(Context context) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to BaseMainActivity.ROUTES_DRAWER_ITEM when no default feature has been
        // stored.
        return prefs.getInt(DEFAULT_FEATURE_PREF, BaseMainActivity.ROUTES_DRAWER_ITEM);
    }






    /**
     * Suppresses the lint suggestion to use SparseArray; a Map with Integer keys is kept so that
     * Gson can serialize it with the TypeToken below.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Stop> getWidgetMap(Context context) throws IOException {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String selectedStopPerIdGson = prefs.getString(SELECTED_STOP_FOR_EACH_WIDGET_ID_PREF, "");

        // The key reads as "" when it was never written. The TypeToken makes Gson parse the JSON
        // object's member names back into Integer widget ids.
        Map<Integer, Stop> mapStopWithId = new Gson().fromJson(
            selectedStopPerIdGson, new TypeToken<Map<Integer, Stop>>() {
            }.getType());

        // A null parse result is replaced by an empty HashMap, so callers never receive null.
        if(mapStopWithId == null) {
            mapStopWithId = new HashMap<>();
        }

        return mapStopWithId;
    }

    private static final String SELECTED_STOP_FOR_EACH_WIDGET_ID_PREF = "selected stop for widget id";
    public static void putWidgetMap(Context context, Map<Integer, Stop> stopMap) {

        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();

        // Gson writes the Integer keys as JSON object member names, which getWidgetMap converts
        // back to Integer.
        String toJson = new Gson().toJson(stopMap);

        editor.putString(SELECTED_STOP_FOR_EACH_WIDGET_ID_PREF, toJson);

        editor.apply();
    }

//    END WIDGET

    /**
     * used to detect whether the database was touched. */
    private static final String DB_TOUCHED = "DB TOUCHED";
    /**
     * This is the only writer of the flag, and it only ever sets it to true.
     */
    public static void setDbTouched(Context context) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(DB_TOUCHED, true);
        editor.apply();
    }

    public static boolean isDbAlreadyTouched(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DB_TOUCHED, false);
    }

//    START DB_VIRTUAL_SUGGESTION_TABLE_COUNT_INFO_COLONSV
    private static final String DB_VIRTUAL_SUGGESTION_TABLE_COUNT_INFO_COLONSV = "db_virtual_suggestion_count_info_colonsv";

    public static int[] getVirtualSuggestionTableCountInfo(Context context) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key reads as "0", so before anything is appended this returns a one-element
        // array holding 0.
        String entireCountString = pref.getString(DB_VIRTUAL_SUGGESTION_TABLE_COUNT_INFO_COLONSV, "0");
        if (entireCountString.isEmpty()) {
            return new int[0];
        }
        // Example: "0:120:45" splits into 0, 120 and 45. A part that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        String[] colonSeparated = entireCountString.split(":");
        int[] intCounts = new int[colonSeparated.length];
        for (int i = 0; i < colonSeparated.length; i++) {
            intCounts[i] = Integer.valueOf(colonSeparated[i]);
        }
        return intCounts;
    }

    public static void appendToVirtualSuggestionTableCountInfo(Context context, int newVirtualSuggestionCount) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        String entireCountString = pref.getString(DB_VIRTUAL_SUGGESTION_TABLE_COUNT_INFO_COLONSV, "0");
        // Because the unset default is "0", the first append gives "0:120", and a later append of
        // 45 gives "0:120:45". Only a stored empty string produces a value with no leading 0.
        String toBeAppended = entireCountString.isEmpty() ? String.valueOf(newVirtualSuggestionCount) :
            entireCountString + ":" + String.valueOf(newVirtualSuggestionCount);

        SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(DB_VIRTUAL_SUGGESTION_TABLE_COUNT_INFO_COLONSV, toBeAppended);
        editor.apply();
    }

    public static void clearVirtualSuggestionTableCountInfo(Context context) {
        SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Resetting to "0" matches the unset state, so the getter returns a one-element array
        // holding 0 afterwards.
        editor.putString(DB_VIRTUAL_SUGGESTION_TABLE_COUNT_INFO_COLONSV, "0");
        editor.apply();
    }

    public static void savePredictionResult(Context context, PredictionsResult predictionsResult) {
        Route route = predictionsResult.getRoute();
        Stop stop = predictionsResult.getStop();
        // A null route or stop becomes "", which leaves its segment out of the cache key.
        String routeTag = route != null ? route.tag : "";
        String stopTag = stop!= null ? stop.tag : "";
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // The key is "prediction_cache" followed by "__" plus each non-empty tag, route first.
        // Example: route "N" and stop "5205" give "prediction_cache__N__5205". With no route the
        // key is "prediction_cache__5205", which getPredictionResult(context, stop) reads. With
        // neither tag the key is just "prediction_cache". Each key holds one result, overwritten
        // on every save.
        SharedPreferences.Editor editor = prefs.edit();

        //key prefix
        StringBuilder key = new StringBuilder("prediction_cache");

        //append tags if exists
        if (routeTag != null && routeTag.length() > 0) {
            key.append("__");
            key.append(routeTag);
        }

        if (stopTag != null && stopTag.length() > 0) {
            key.append("__");
            key.append(stopTag);
        }

        // Gson serializes the whole PredictionsResult by reflection, so the getters can rebuild it
        // with PredictionsResult.class.
        String jsonRepresentation = new Gson().toJson(predictionsResult);
        editor.putString(key.toString(), jsonRepresentation);
        L.log(key.toString());
        editor.apply();
    }

    public static PredictionsResult getPredictionResult(Context context, Stop stop) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Reads only the key built from the stop tag alone, that is, results saved without a
        // route. stop must not be null because its tag is read directly.
        String stringPredictionResult = prefs.getString("prediction_cache__" + stop.tag, null);
        PredictionsResult predictionsResult = null;
        // Returns null when the key is absent or empty, or when Gson throws JsonParseException,
        // which is logged.
        if (stringPredictionResult != null && stringPredictionResult.length() > 0) {
            try {
                predictionsResult = new Gson().fromJson(stringPredictionResult, PredictionsResult.class);
            } catch (JsonParseException e) {
                L.printStackTrace(e);
            }
        }

        L.log();
        return predictionsResult;
    }

    public static PredictionsResult getPredictionResult(Context context, Route route, Stop stop) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the key holding both tags, in the same route-then-stop order that
        // savePredictionResult writes. It returns null when the key is missing, empty or
        // unparsable.
        String stringPredictionResult = prefs.getString("prediction_cache__" + route.tag + "__" + stop.tag, null);
        if (stringPredictionResult != null && stringPredictionResult.length() > 0) {
            try {
                return new Gson().fromJson(stringPredictionResult, PredictionsResult.class);
            } catch (JsonParseException e) {
                L.printStackTrace(e);
            }
        }
        return null;
    }

    private static final String PRIVACY_POLICY_SEEN_PREF = "privacy_policy_seen";
    public static boolean hasSeenPrivacyPolicy(Context context) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Reads as false until setSeenPrivacyPolicy stores a value.
        return prefs.getBoolean(PRIVACY_POLICY_SEEN_PREF, false);
    }

    public static void setSeenPrivacyPolicy(Context context, boolean seen) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PRIVACY_POLICY_SEEN_PREF, seen);
        editor.apply();
    }

}
