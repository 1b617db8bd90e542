/*
 * Holds one predictions element of the feed's XML, mapped by Simple XML annotations. Its
 * attributes give the agency, route and stop, and two inline lists collect the repeated direction
 * and message children. Each direction groups its predictions, and each prediction keeps the
 * arrival fields as raw strings that callers parse themselves. Predictions order by their seconds
 * value, so a list of them can be sorted soonest first.
 */
package com.dorlavex.core.nextbus.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

@SuppressWarnings("unused")
public class PredictionzResponse {

    @Attribute private String agencyTitle = "";
    @Attribute private String routeTitle = "";
    @Attribute private String routeTag = "";
    @Attribute private String stopTitle = "";
    @Attribute private String stopTag = "";
    /**
     * Optional, so an element without this attribute still parses and the field keeps its empty
     * default.
     */
    @Attribute(required = false)
    private String dirTitleBecauseNoPredictions = "";

    /**
     * inline=true reads the repeated direction children directly under this element, with no
     * wrapping element. required=false lets an element with no directions parse and leaves the
     * empty list in place.
     */
    @ElementList (entry="direction", inline=true, required = false)
    private List<PredictionDirection> directions = new ArrayList<>();

    /**
     * Message children are read the same way and are also optional, so the list may be empty but
     * is not null after a normal parse.
     */
    @ElementList (entry="message", inline=true, required = false)
    private List<PredictionMessage> predictionMessages = new ArrayList<>();



    public String getAgencyTitle() {
        return agencyTitle;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public String getRouteTag() {
        return routeTag;
    }

    public String getStopTitle() {
        return stopTitle;
    }

    public String getStopTag() {
        return stopTag;
    }

    public String getDirTitleBecauseNoPredictions() {
        return dirTitleBecauseNoPredictions;
    }

    public List<PredictionDirection> getDirections() {
        return directions;
    }

    public List<PredictionMessage> getMessages() {
        return predictionMessages;
    }



    public static class PredictionDirection {

        @Attribute private String title = "";

        /**
         * Unlike the two outer lists, this one keeps the default required setting.
         */
        @ElementList (entry="prediction", inline=true)
        private List<Prediction> predictions = new ArrayList<>();

        /**
         * Empty public constructor that the serializer can use to create the object before it
         * fills the fields.
         */
        public PredictionDirection() {
        }

        public String getTitle() {
            return title;
        }

        public List<Prediction> getPredictions() {
            return predictions;
        }
    }

    public static class Prediction implements Comparable<Prediction>{

        /**
         * Every attribute is kept as a string. Those not marked required=false must be present on
         * each prediction element for the read to succeed.
         */
        @Attribute private String epochTime = "";
        @Attribute private String seconds = "";
        @Attribute private String minutes = "";
        @Attribute private String isDeparture = "";
        @Attribute(required = false)
        private String affectedByLayover = "";
        @Attribute(required = false)
        private String branch = "";
        @Attribute private String dirTag = "";
        @Attribute private String vehicle = "";
        @Attribute private String block = "";
        @Attribute(required = false)
        private String tripTag = "";

        public String getEpochTime() {
            return epochTime;
        }

        public String getSeconds() {
            return seconds;
        }

        public String getMinutes() {
            return minutes;
        }

        public String getIsDeparture() {
            return isDeparture;
        }

        public String getAffectedByLayover() {
            return affectedByLayover;
        }

        public String getBranch() {
            return branch;
        }

        public String getDirTag() {
            return dirTag;
        }

        public String getVehicle() {
            return vehicle;
        }

        public String getBlock() {
            return block;
        }

        public String getTripTag() {
            return tripTag;
        }

        @Override
        public int compareTo(@NonNull Prediction another) {
            // Parses seconds on every comparison, so 45 sorts before 300. An empty or non-numeric
            // seconds value throws NumberFormatException out of any sort that uses this order.
            return Long.compare(Long.parseLong(this.getSeconds()), Long.parseLong(another.getSeconds()));
        }
    }


    public static class PredictionMessage {

        /**
         * Both message attributes are optional and fall back to empty strings.
         */
        @Attribute(required = false)
        private String text = "";

        @Attribute(required = false)
        private String priority = "";

        public String getText() {
            return text;
        }

        public String getPriority() {
            return priority;
        }
    }

}
