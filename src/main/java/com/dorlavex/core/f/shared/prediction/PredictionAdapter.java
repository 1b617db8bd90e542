package com.dorlavex.core.f.shared.prediction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.utils.helpers.StringHelper;

import java.util.List;

/**
 * ListView adapter of PredictionFragment: one row per predicted arrival with its minutes, route
 * and direction. The item id is the predicted vehicle's id, which the host uses to find that
 * vehicle's marker.
 */
public class PredictionAdapter extends BaseAdapter {

    private final Context context;
    private List<Prediction> predictions;

    public PredictionAdapter(Context context, List<Prediction> predictions) {
        this.context = context;
        this.predictions = predictions;
    }

    /**
     * Callers call notifyDataSetChanged afterwards.
     */
    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Prediction getItem(int position) {
        return predictions.get(position);
    }

    /**
     * The vehicle id as a number, e.g. "2105" gives 2105; -1 when the feed gave none or a
     * non-numeric one, which matches no marker.
     */
    @Override
    public long getItemId(int position) {
        try {
            return Long.parseLong(predictions.get(position).vehicle);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.layout_prediction_row, parent, false);
        }
        Prediction prediction = predictions.get(position);
        TextView minutes = row.findViewById(R.id.textViewPredictionMinutes);
        TextView route = row.findViewById(R.id.textViewPredictionRoute);
        TextView direction = row.findViewById(R.id.textViewPredictionDirection);
        minutes.setText(StringHelper.createFormattedMinuteString(prediction.minutes));
        route.setText(prediction.routeTitle);
        direction.setText(prediction.directionTitle);
        return row;
    }
}
