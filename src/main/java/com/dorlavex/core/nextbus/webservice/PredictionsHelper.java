/*
 * Produces PredictionsResult objects for one route at a stop or for every route at a stop,
 * checking PredictionsResultCache first and calling NBRestClient only when there is no fresh
 * entry. For a whole stop, it picks a single stopId request or a multi-stop request built from the
 * stop's routes, depending on a remote config flag and on whether the stop has a stopId. Each
 * fetch path treats the outcome the same way. A service error, an empty predictions list or a
 * thrown exception yields a result marked not error-free with an exception attached; otherwise the
 * predictions are wrapped and the result is marked error-free. No method here saves a fetched
 * result to the cache.
 */
package com.dorlavex.core.nextbus.webservice;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.f.shared.asynctasks.PredictionsWrapper;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.data.CommandPrediction;
import com.dorlavex.core.nextbus.data.PredictionzResponse;
import com.dorlavex.core.utils.C;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class PredictionsHelper {
    public static PredictionsResult getPredictionsForRouteAndStop(Context context, Route route, Stop stop) {
        // A cached result under ten seconds old is returned as it is, and the network is skipped.
        PredictionsResult predictionsResult = PredictionsResultCache.getPredictionsForRouteAndStop(context, route, stop);
        if (predictionsResult != null) {
            return predictionsResult;
        }
        PredictionsResult result = new PredictionsResult(route, stop);
        try {
            // The agency comes from a string resource, not from the caller, and true requests
            // short titles. This is the tag-based overload that sends the route in r and the stop
            // in s.
            CommandPrediction commandPrediction = NBRestClient.getCommandPrediction(
                    context.getResources().getString(R.string.settings_default_agency_value),
                    true, route.tag, stop.tag);
            // An error element in the body becomes a failed result that carries the feed's retry
            // hint, with the error text as the exception message.
            if (commandPrediction.getError() != null) {
                com.dorlavex.core.nextbus.data.Error error = commandPrediction.getError();
                result.setE(error.isShouldRetry(), new Exception(error.getText()));
                result.setErrorFree(false);
            } else { // ok
                List<PredictionzResponse> predictionzResponses = commandPrediction.getPredictions();
                // The wrapper is attached before the size check, so a result that fails for having
                // no results still holds an empty wrapper.
                PredictionsWrapper predictionsWrapper = new PredictionsWrapper(predictionzResponses);
                result.setPredictionsWrapperResults(predictionsWrapper);
                // A response without any predictions element counts as a failure and gets a "No
                // results" exception.
                if (predictionzResponses.size() == 0) {
                    result.setErrorFree(false);
                    result.setE(new Exception("No results"));
                } else {
                    result.setErrorFree(true);
                }

            }

        } catch (Exception e) {
            // Every exception ends in a failed result instead of propagating, so this method
            // returns a non-null result on every path.
            result.setE(e);
            result.setErrorFree(false);
            L.printStackTrace(e);
        }
        return result;
    }

    public static PredictionsResult getPredictionsForStop(Context context, Stop stop) {
        PredictionsResult predictionsResult = PredictionsResultCache.getPredictionsForStop(context, stop);
        if (predictionsResult != null) {
            return predictionsResult;
        }
        // The flag is read on each call that misses the cache, so a change in remote config
        // applies to the next request.
        boolean remoteConfigValue = FirebaseRemoteConfig.getInstance().getBoolean(C.RemoteConfig.STOP_ID_FOR_PREDICTION_ENABLED_BOOLEAN);
        L.log("stop_id_for_prediction_enabled = " + remoteConfigValue);
        // The stopId path needs both conditions. For example, a stop with stopId "1234" still
        // takes the multi-stop path while the flag is off, and a blank or whitespace-only stopId
        // always does.
        if (!StringHelper.isNullOrEmptyTrimmed(stop.stopId)
            && remoteConfigValue) {
            // if the stop has a stopId, we want to use that; else, we'll use multi
            return getPredictionsAtStop(context, stop);
        } else {
            // The routes serving the stop are looked up locally so that the multi-stop request can
            // list every route and stop pair.
            List<Route> routes = MyContentHelper.newInstance(context).getRoutesForStop(stop);
            return getPredictionsForRoutesAtAStop(context, routes, stop);
        }
    }

    private static PredictionsResult getPredictionsForRoutesAtAStop(Context context, List<Route> routes, Stop stop) {
        PredictionsResult result = new PredictionsResult(stop);
        try {
            String agency = context.getResources().getString(R.string.settings_default_agency_value);

            List<String> stopIds = new ArrayList<>();
            for (Route route : routes) {
                // Builds routeTag|stopTag pairs, which is the form the multi-stop request sends as
                // stops. For example, route N and stop tag 5205 give N|5205.
                stopIds.add(route.tag + "|" + stop.tag);
            }
            CommandPrediction commandPrediction = NBRestClient.getCommandPredictionsForMultiStops(agency, stopIds);
            if (commandPrediction.getError() != null) {
                com.dorlavex.core.nextbus.data.Error error = commandPrediction.getError();
                result.setE(error.isShouldRetry(), new Exception(error.getText()));
                result.setErrorFree(false);
            } else { // ok
                // Error, empty and success handling here matches the single-route method, so
                // callers can treat results from both paths alike.
                List<PredictionzResponse> predictionzResponses = commandPrediction.getPredictions();
                PredictionsWrapper predictionsWrapper = new PredictionsWrapper(predictionzResponses);
                result.setPredictionsWrapperResults(predictionsWrapper);
                if (predictionzResponses.size() == 0) {
                    result.setErrorFree(false);
                    result.setE(new Exception("No results"));
                } else {
                    result.setErrorFree(true);
                }

            }

        } catch (Exception e) {
            result.setE(e);
            result.setErrorFree(false);
            L.printStackTrace(e);
        }
        return result;
    }

    private static PredictionsResult getPredictionsAtStop(Context context, Stop stop) {
        PredictionsResult result = new PredictionsResult(stop);
        try {
            // Uses the overload that sends stopId with no route, which covers every line at the
            // stop in one request.
            CommandPrediction commandPrediction = NBRestClient.getCommandPrediction(
                    context.getResources().getString(R.string.settings_default_agency_value),
                    stop.stopId, true);
            if (commandPrediction.getError() != null) {
                com.dorlavex.core.nextbus.data.Error error = commandPrediction.getError();
                result.setE(error.isShouldRetry(), new Exception(error.getText()));
                result.setErrorFree(false);
            } else { // ok
                List<PredictionzResponse> predictionzResponses = commandPrediction.getPredictions();
                PredictionsWrapper predictionsWrapper = new PredictionsWrapper(predictionzResponses);
                result.setPredictionsWrapperResults(predictionsWrapper);
                if (predictionzResponses.size() == 0) {
                    result.setErrorFree(false);
                    result.setE(new Exception("No results"));
                } else {
                    result.setErrorFree(true);
                }
            }

        } catch (Exception e) {
            // As in the other paths, the failure is recorded in the result and logged instead of
            // being thrown.
            result.setE(e);
            result.setErrorFree(false);
            L.printStackTrace(e);
        }
        return result;
    }
}
