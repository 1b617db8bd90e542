/*
 * Returns predictions results stored through SharedPreferenceHelper, but only while they are fresh
 * (under ten seconds old by their stored time), and saves new results through the same helper.
 */
package com.dorlavex.core.nextbus.webservice;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

public class PredictionsResultCache {

    private static final int TEN_SEC_IN_MILLIS = (10 * 1000);

    @Nullable
    public static PredictionsResult getPredictionsForRouteAndStop(Context context, Route route, Stop stop) {
        PredictionsResult predictionResult = SharedPreferenceHelper.getPredictionResult(context, route, stop);
        // The age is the wall clock minus the result's stored time. A result stored 9,500 ms ago
        // is returned; one stored 10,000 ms ago is not. A null return therefore means the entry is
        // missing or stale.
        if (predictionResult != null && (System.currentTimeMillis() - predictionResult.getTime()) < TEN_SEC_IN_MILLIS) {
            L.log("valid cache found :)");
            return predictionResult;
        } else {
            return null;
        }
    }

    @Nullable
    public static PredictionsResult getPredictionsForStop(Context context, Stop stop) {
        // Applies the same ten-second rule, but looks up the entry by stop alone, with no route.
        PredictionsResult predictionResult = SharedPreferenceHelper.getPredictionResult(context, stop);
        if (predictionResult != null && (System.currentTimeMillis() - predictionResult.getTime()) < TEN_SEC_IN_MILLIS) {
            L.log("valid cache found :)");
            return predictionResult;
        } else {
            return null;
        }
    }

    public static void saveToCache(Context context, PredictionsResult predictionsResult) {
        // How the result is stored and keyed is decided by SharedPreferenceHelper.
        SharedPreferenceHelper.savePredictionResult(context, predictionsResult);
    }

}
