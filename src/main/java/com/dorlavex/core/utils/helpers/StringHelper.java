package com.dorlavex.core.utils.helpers;

/**
 * General surrogate methods for regarding Strings.
 *
 */
public class StringHelper {


    /**
     * Utility method, which returns true, if the specified string is
     * null or empty after trimming.
     */
    public static boolean isNullOrEmptyTrimmed(String text) {
        // Whitespace-only input counts as empty. For example, "  " returns true.
        return text == null || text.trim().equals("");
    }

    public static String createFormattedMinuteString(String predictionMinute) {
        String predictionMinuteString;
        // A null argument throws NullPointerException, since a switch on a String dereferences it.
        // For example, "" gives "n/a", "0" gives "due" and "3" gives "3 min".
        switch (predictionMinute) {
            case "":
                predictionMinuteString = "n/a";
                break;
            case "0":
                predictionMinuteString = "due";
                break;
            default:
                predictionMinuteString = predictionMinute + " min";
                break;
        }

        return predictionMinuteString;
    }


    public static String[] createTrimmedStringArray(String[] stringArrayToTrim) {
        String[] stringArrayToReturn = new String[stringArrayToTrim.length];
        for (int i = 0; i < stringArrayToTrim.length; i++) {
            String s = stringArrayToTrim[i];
            // Null entries become "", so the result always has the input's length and no nulls.
            stringArrayToReturn[i] = s != null ? s.trim() : "";
        }
        return stringArrayToReturn;
    }

    public static String[] createStringArrayFromCsvString(String csvString) {
        // separated by a comma followed by one or more whitespace characters e.g. "one,    two, three"
        return csvString.split(",\\s+");
    }

}
