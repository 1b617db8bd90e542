package com.dorlavex.core.f.shared.asynctasks;

import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;

/**
 * Outcome of one predictions request: the route (null for a whole-stop request) and stop it was
 * made for, the time it was made, and either the predictions or the error. It is stored as JSON by
 * Gson (SharedPreferenceHelper.savePredictionResult), so the error is kept as its message, not as
 * an Exception: Gson cannot read Throwable's private fields on Java 17.
 */
public class PredictionsResult {

    private Route route;
    private Stop stop;
    /**
     * Milliseconds since the epoch when this result was created, which PredictionsResultCache
     * compares with the current time.
     */
    private long time;
    private boolean errorFree;
    private boolean hasError;
    private String errorMessage;
    private boolean shouldRetry;
    private PredictionsWrapper predictionsWrapper;

    /**
     * The exception given to setE; after a round trip through JSON, getE rebuilds one with the same
     * message.
     */
    private transient Exception e;

    public PredictionsResult(Route route, Stop stop) {
        this.route = route;
        this.stop = stop;
        this.time = System.currentTimeMillis();
    }

    public PredictionsResult(Stop stop) {
        this(null, stop);
    }

    public Route getRoute() {
        return route;
    }

    public Stop getStop() {
        return stop;
    }

    public long getTime() {
        return time;
    }

    public boolean isErrorFree() {
        return errorFree;
    }

    public void setErrorFree(boolean errorFree) {
        this.errorFree = errorFree;
    }

    /**
     * Null until setE is called.
     */
    public Exception getE() {
        if (e == null && hasError) {
            e = new Exception(errorMessage);
        }
        return e;
    }

    public void setE(Exception e) {
        setE(false, e);
    }

    public void setE(boolean shouldRetry, Exception e) {
        this.e = e;
        this.hasError = e != null;
        this.errorMessage = e != null ? e.getMessage() : null;
        this.shouldRetry = shouldRetry;
    }

    public void setPredictionsWrapperResults(PredictionsWrapper predictionsWrapper) {
        this.predictionsWrapper = predictionsWrapper;
    }

    public PredictionsWrapper getPredictionsWrapper() {
        return predictionsWrapper;
    }
}
