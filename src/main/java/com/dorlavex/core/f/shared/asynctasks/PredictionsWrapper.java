package com.dorlavex.core.f.shared.asynctasks;

import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.nextbus.data.PredictionzResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Flattens the feed's predictions elements (one per route and stop, each holding directions that
 * hold predicted arrivals) into one Prediction per predicted arrival. Each Prediction carries the
 * agency, route and stop titles and tags of its element and the title of its direction.
 */
public class PredictionsWrapper {

    public List<Prediction> predictions = new ArrayList<>();

    /**
     * The list is sorted soonest first by minutes; the sort is stable, so arrivals with equal
     * minutes keep the feed's order. An element without directions adds nothing.
     */
    public PredictionsWrapper(List<PredictionzResponse> predictionzResponses) {
        for (PredictionzResponse response : predictionzResponses) {
            for (PredictionzResponse.PredictionDirection direction : response.getDirections()) {
                for (PredictionzResponse.Prediction p : direction.getPredictions()) {
                    Prediction prediction = new Prediction();
                    prediction.epochTime = p.getEpochTime();
                    prediction.seconds = p.getSeconds();
                    prediction.minutes = p.getMinutes();
                    prediction.isDeparture = p.getIsDeparture();
                    prediction.affectedByLayover = p.getAffectedByLayover();
                    prediction.branch = p.getBranch();
                    prediction.dirTag = p.getDirTag();
                    prediction.vehicle = p.getVehicle();
                    prediction.block = p.getBlock();
                    prediction.tripTag = p.getTripTag();
                    prediction.agencyTitle = response.getAgencyTitle();
                    prediction.routeTitle = response.getRouteTitle();
                    prediction.routeTag = response.getRouteTag();
                    prediction.stopTitle = response.getStopTitle();
                    prediction.stopTag = response.getStopTag();
                    prediction.directionTitle = direction.getTitle();
                    predictions.add(prediction);
                }
            }
        }
        Collections.sort(predictions);
    }
}
