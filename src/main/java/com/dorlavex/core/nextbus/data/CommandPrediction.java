package com.dorlavex.core.nextbus.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Body of the predictions and predictionsForMultiStops commands: one predictions element per
 * route and stop, or an Error element.
 */
@SuppressWarnings("unused")
@Root(name = "body", strict = false)
public class CommandPrediction {

    @Element(name = "Error", required = false)
    private Error error;

    /**
     * Keeps its empty list when the body holds no predictions element.
     */
    @ElementList(entry = "predictions", inline = true, required = false)
    private List<PredictionzResponse> predictions = new ArrayList<>();

    public Error getError() {
        return error;
    }

    public List<PredictionzResponse> getPredictions() {
        return predictions;
    }
}
