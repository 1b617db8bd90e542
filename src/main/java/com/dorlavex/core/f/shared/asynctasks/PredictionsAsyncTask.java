package com.dorlavex.core.f.shared.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.webservice.PredictionsHelper;
import com.dorlavex.core.nextbus.webservice.PredictionsResultCache;
import com.dorlavex.core.utils.helpers.MyContentHelper;

/**
 * Loads predictions off the main thread. execute(routeTag, stopTag) asks for one route at a stop,
 * execute(stopTag) for every route at a stop. The result, error or not, is stored in
 * PredictionsResultCache and handed to onPostExecute, which callers override.
 */
public class PredictionsAsyncTask extends AsyncTask<String, Void, PredictionsResult> {

    private final Context appContext;

    public PredictionsAsyncTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected PredictionsResult doInBackground(String... tags) {
        MyContentHelper helper = MyContentHelper.newInstance(appContext);
        PredictionsResult result;
        if (tags.length >= 2) {
            Route route = helper.getRouteObjectForTag(tags[0]);
            Stop stop = helper.getStopObjectForStopTag(tags[1]);
            result = PredictionsHelper.getPredictionsForRouteAndStop(appContext, route, stop);
        } else {
            Stop stop = helper.getStopObjectForStopTag(tags[0]);
            result = PredictionsHelper.getPredictionsForStop(appContext, stop);
        }
        PredictionsResultCache.saveToCache(appContext, result);
        return result;
    }
}
