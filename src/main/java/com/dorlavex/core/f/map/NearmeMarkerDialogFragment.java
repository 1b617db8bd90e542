package com.dorlavex.core.f.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;

/**
 * Dialog for a stop tapped on the near-me map: the stop's title, its next arrivals, and a button
 * that opens the stop detail.
 */
public class NearmeMarkerDialogFragment extends DialogFragment {

    public static final String TAG = NearmeMarkerDialogFragment.class.getSimpleName();

    /**
     * At most this many arrivals are listed, across all routes of the stop.
     */
    private static final int MAX_PREDICTIONS = 5;

    private Stop mStop;
    private TextView tvPredictions;
    private ProgressBar progress;
    private AsyncTask<Void, Void, String> predictionsTask;

    /**
     * The stop tag goes into the arguments, so it survives when the system recreates the dialog.
     */
    public static NearmeMarkerDialogFragment newInstance(String stopTag) {
        NearmeMarkerDialogFragment fragment = new NearmeMarkerDialogFragment();
        Bundle args = new Bundle();
        args.putString("stop tag", stopTag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dialog content has no parent view to inflate into, hence the null root.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String stopTag = getArguments().getString("stop tag");
        mStop = MyContentHelper.newInstance(getActivity()).getStopObjectForStopTag(stopTag);

        View dialogContentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_nearme_marker, null, false);
        tvPredictions = dialogContentView.findViewById(R.id.tvNearmeMarkerPredictions);
        progress = dialogContentView.findViewById(R.id.pbNearmeMarkerPredictions);
        tvPredictions.setText(R.string.loading);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mStop.title);
        builder.setView(dialogContentView);
        builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentHelper.startStopDetailActivity(getActivity(), mStop.tag);
            }
        });
        // The dialog closes itself on any button.
        builder.setNegativeButton(R.string.nearme_marker_close, null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPredictions();
    }

    @Override
    public void onStop() {
        // A cancelled task skips onPostExecute, so it never touches the views of a stopped dialog.
        if (predictionsTask != null) {
            predictionsTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * The feed is read off the main thread; the text is set on it afterwards. An error shows its
     * message, and an empty answer the no-prediction message.
     */
    private void loadPredictions() {
        final Context context = getActivity().getApplicationContext();
        final Stop stop = mStop;
        progress.setVisibility(View.VISIBLE);

        predictionsTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return MyContentHelper.getPredictionsAsString(context, stop, MAX_PREDICTIONS).toString();
                } catch (Exception e) {
                    return e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String predictions) {
                progress.setVisibility(View.GONE);
                if (TextUtils.isEmpty(predictions)) {
                    tvPredictions.setText(R.string.dialog_message_no_prediction);
                } else {
                    tvPredictions.setText(predictions);
                }
            }
        }.execute();
    }
}
