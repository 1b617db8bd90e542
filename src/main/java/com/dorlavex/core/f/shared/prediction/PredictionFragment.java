/*
 * Shows arrival predictions either for one stop on a given route and direction, or for every
 * prediction at a stop, depending on which factory built the fragment. The factories put tags into
 * the arguments bundle, onCreateView reads them back and builds an empty list, and
 * onActivityCreated picks up the host activity as listener and stores the context. Each onStart
 * launches a background fetch; onStop cancels it. On a result the list is cut to the maximum count
 * and the one-time footer is attached, or the list area is swapped for an error message.
 */
package com.dorlavex.core.f.shared.prediction;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.f.shared.asynctasks.PredictionsAsyncTask;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.ConnectivityHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class PredictionFragment extends Fragment{
    private ListView listView;
    private TextView tvErrorTextView;
    private AppCompatButton btnRateApp, btnInvite;
    private PredictionAdapter adapter;
    private SwipeRefreshLayout mSwipeToRefreshLayout;
    private Context context;
    private AsyncTask<String, Void, PredictionsResult> stopPredictionsTask, routePredictionsTask;
    private PredictionFragmentListener predictionFragmentListener;
    private String routeTag, stopTag, dirTag;
    private View mProgressView;
    private static final String MAX_RESULT_COUNT_KEY = "max_result_count";
    private int maxResultCount;
    private View footerView;

    public PredictionFragment(){
    }

    /**
     * Route-detail factory. Setting all three tags makes processAndLoadFragmentData take the route
     * branch. The keys must match the strings read in onCreateView exactly, including the space in
     * "stop tag".
     */
    public static PredictionFragment newInstance(String routeTag, String directionTag, String stopTag, int maxResultCount){
        Bundle b = new Bundle();
        b.putString("routeTag", routeTag);
        b.putString("directionTag", directionTag);
        b.putString("stop tag", stopTag);
        b.putInt(MAX_RESULT_COUNT_KEY, maxResultCount);
        PredictionFragment predictionFragment = new PredictionFragment();
        predictionFragment.setArguments(b);
        return predictionFragment;
    }

    /**
     * Stop-detail factory. With no route or direction key, getString returns null for both, so
     * processAndLoadFragmentData falls through to the stop branch.
     */
    public static PredictionFragment newInstance(String stopTag, int maxResultCount){
        Bundle b = new Bundle();
        b.putString("stop tag", stopTag);
        b.putInt(MAX_RESULT_COUNT_KEY, maxResultCount);
        PredictionFragment predictionFragment = new PredictionFragment();
        predictionFragment.setArguments(b);
        return predictionFragment;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        routeTag = b.getString("routeTag");
        dirTag = b.getString("directionTag");
        stopTag = b.getString("stop tag");
        // Both factories always set this key. A bundle built any other way would give 0 here, and
        // every successful result would then show as an empty list.
        maxResultCount = b.getInt(MAX_RESULT_COUNT_KEY);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_predictions, container, false);
        listView = rootView.findViewById(R.id.predictionsListView);
        mSwipeToRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeToRefreshLayout.setDistanceToTriggerSync(52);
        mProgressView = rootView.findViewById(R.id.progressView);

        tvErrorTextView = rootView.findViewById(R.id.errorMessage);

        // Passing a new LinearLayout as root attaches the inflated layout to it, so footerView is
        // that wrapper. The buttons below are found inside it.
        footerView = inflater.inflate(R.layout.prediction_listview_footer, new LinearLayout(getActivity()));
        btnRateApp = footerView.findViewById(R.id.btn_rate_app);
        btnInvite = footerView.findViewById(R.id.btn_app_invite);

        if (listView.getHeaderViewsCount() == 0) {
            View headerView = inflater.inflate(R.layout.prediction_listview_header, new LinearLayout(getActivity()));
            // The header is not selectable, so tapping it fires no row click. It still counts as a
            // list position, so row positions are offset by one.
            listView.addHeaderView(headerView, null, false);
        }

        // The adapter starts empty and is filled only in a task's onPostExecute, through
        // setPredictions.
        adapter = new PredictionAdapter(getActivity(), new ArrayList<Prediction>());
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the host does not implement the interface, the listener stays null and every callback
        // below is skipped.
        if(getActivity() instanceof PredictionFragmentListener){
            predictionFragmentListener = (PredictionFragmentListener) getActivity();
        }

        mSwipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is handed to the host; the fragment does not start a new fetch itself.
                if (predictionFragmentListener !=null) predictionFragmentListener.onSwipeRefreshed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is passed, not the list position.
                if (predictionFragmentListener !=null) predictionFragmentListener.onPredictionRowClick(id);
            }
        });

        // Stored here because processAndLoadFragmentData reads this field, and onStart runs after
        // onActivityCreated.
        context = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        processAndLoadFragmentData();
    }

    @Override
    public void onStop() {
        // cancel(true) lets the platform skip onPostExecute, so a finished fetch does not touch
        // views of a stopped fragment.
        if(stopPredictionsTask!=null) stopPredictionsTask.cancel(true);
        if(routePredictionsTask!=null) routePredictionsTask.cancel(true);
        super.onStop();
    }

    /**
     * The route branch needs all three tags; the stop branch needs only stopTag. With no stopTag
     * nothing is loaded and the view stays as built. This method is public, so the host can call
     * it again, for example after a swipe refresh.
     */
    public void processAndLoadFragmentData() {
        MyContentHelper helper = MyContentHelper.newInstance(context);
        // case for route detail prediction
        if (routeTag != null && dirTag != null && stopTag != null) {
            Stop stop = helper.getStopObjectForStopTag(stopTag);
            Route route = helper.getRouteObjectForTag(routeTag);

            processForRouteDetailPredictions(context, route, stop);
        }
        // case for stop detail prediction
        else if(stopTag != null ){

            Stop stop = helper.getStopObjectForStopTag(stopTag);

            processForStopDetailPredictions(context, stop);

        }
    }

    private void processForStopDetailPredictions(Context context, Stop stop) {
        // The task is given the stop tag as its only parameter; the route variant passes the route
        // tag first, then the stop tag.
        stopPredictionsTask = new PredictionsAsyncTask(context){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Returning here only ends onPreExecute; the background work and onPostExecute
                // still follow.
                if(!ConnectivityHelper.hasConnection(context)){
                    showErrorOnly(getString(R.string.you_are_not_connected_to_the_internet));
                    return;
                }
                tvErrorTextView.setVisibility(View.GONE);
                mSwipeToRefreshLayout.setRefreshing(true);
            }
            @Override
            protected void onPostExecute(PredictionsResult result) {
                super.onPostExecute(result);
                if(isCancelled()) return;

                // Loading indicators are cleared before the branch, so every outcome leaves them
                // off.
                mProgressView.setVisibility(View.GONE);
                mSwipeToRefreshLayout.setRefreshing(false);

                // There are three outcomes: a failed fetch shows the exception's message, an empty
                // list shows the localized no-prediction text, and anything else fills the list.
                // Both failure cases log the same event, with the message as the reason.
                if(!result.isErrorFree()){
                    showErrorOnly(result.getE().getMessage());
                    FirebaseAnalyticsHelper.logEvent(context,
                            "wiz_route_detail_result_fail",
                            new BundleBuilder().putString("reason", result.getE().getMessage()).create());
                }
                else if(result.getPredictionsWrapper().predictions.size() <= 0){
                    String noPredictionString = context.getResources().getString(R.string.dialog_message_no_prediction);
                    showErrorOnly(noPredictionString);
                    FirebaseAnalyticsHelper.logEvent(context,
                            "wiz_route_detail_result_fail",
                            new BundleBuilder().putString("reason", noPredictionString).create());
                }
                else {
                    List<Prediction> predictions = new ArrayList<>();
                    // Example: 7 predictions with maxResultCount 3 gives subList(0, 3), the first
                    // three. With 3 or fewer, the full list is used unchanged. The ArrayList
                    // created just above is always replaced.
                    if(result.getPredictionsWrapper().predictions.size() > maxResultCount) {
                        predictions = result.getPredictionsWrapper().predictions.subList(0, maxResultCount);
                    }else{
                        predictions = result.getPredictionsWrapper().predictions;
                    }
                    adapter.setPredictions(predictions);
                    // The footer is attached on the first successful load only, before the adapter
                    // is told its data changed.
                    setFooterWithRateThisApp(context);
                    adapter.notifyDataSetChanged();
                    showResultOnly();
                    FirebaseAnalyticsHelper.logEvent(context,
                            "wiz_route_detail_result_success", null);
                }

                // The host is notified after every completed fetch, whether it succeeded or
                // failed.
                if (predictionFragmentListener != null) predictionFragmentListener.onPredictionsPostExecute();

            }
        }.execute(stop.tag);
    }

    private void processForRouteDetailPredictions(Context context, Route route, Stop stop) {
        // Same flow as the stop variant, including the same analytics event names. Only the task
        // parameters differ.
        routePredictionsTask = new PredictionsAsyncTask(context){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(!ConnectivityHelper.hasConnection(context)){
                    showErrorOnly(getString(R.string.you_are_not_connected_to_the_internet));
                    return;
                }
                tvErrorTextView.setVisibility(View.GONE);
                mSwipeToRefreshLayout.setRefreshing(true);
            }
            @Override
            protected void onPostExecute(PredictionsResult result) {
                super.onPostExecute(result);
                // Returns early if the task was cancelled, so no view of a stopped fragment is
                // changed.
                if(isCancelled()) return;

                mProgressView.setVisibility(View.GONE);
                mSwipeToRefreshLayout.setRefreshing(false);

                // The same three-way outcome as the stop variant: error message, no-prediction
                // text, or a list cut to maxResultCount.
                if(!result.isErrorFree()){
                    showErrorOnly(result.getE().getMessage());
                    FirebaseAnalyticsHelper.logEvent(context,
                            "wiz_route_detail_result_fail",
                            new BundleBuilder().putString("reason", result.getE().getMessage()).create());
                }
                else if(result.getPredictionsWrapper().predictions.size() <= 0){
                    String noPredictionString = context.getResources().getString(R.string.dialog_message_no_prediction);
                    showErrorOnly(noPredictionString);
                    FirebaseAnalyticsHelper.logEvent(context,
                            "wiz_route_detail_result_fail",
                            new BundleBuilder().putString("reason", noPredictionString).create());
                }
                else {
                    List<Prediction> predictions = new ArrayList<>();
                    if(result.getPredictionsWrapper().predictions.size() > maxResultCount) {
                        predictions = result.getPredictionsWrapper().predictions.subList(0, maxResultCount);
                    }else{
                        predictions = result.getPredictionsWrapper().predictions;
                    }
                    adapter.setPredictions(predictions);
                    setFooterWithRateThisApp(context);
                    adapter.notifyDataSetChanged();
                    showResultOnly();
                    FirebaseAnalyticsHelper.logEvent(context,
                            "wiz_route_detail_result_success",
                            null);
                }

                if (predictionFragmentListener != null) predictionFragmentListener.onPredictionsPostExecute();

            }
        }.execute(route.tag, stop.tag);
    }

    /**
     * The footer count guards against adding the footer twice. Because of this, click listeners
     * and the rated-app check are set up only on the first call.
     */
    private void setFooterWithRateThisApp(Context context) {
        if(listView.getFooterViewsCount()==0) {
            btnRateApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (predictionFragmentListener != null) predictionFragmentListener.onRateAppButtonClicked();
                }
            });
            // The rated flag is read once, when the footer is first attached. Rating later in this
            // fragment's life does not hide the button until a new view is built.
            if (SharedPreferenceHelper.hasRatedApp(context)) btnRateApp.setVisibility(View.GONE);
            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (predictionFragmentListener != null) predictionFragmentListener.onAppInviteButtonClicked();
                }
            });
            listView.addFooterView(footerView);
        }
    }

    /**
     * Reverses showErrorOnly. The progress view is left alone, since onPostExecute has already
     * hidden it.
     */
    private void showResultOnly() {
        tvErrorTextView.setVisibility(View.GONE);
        mSwipeToRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the swipe container also hides the list and turns off pull-to-refresh. The list only
     * comes back after a later successful load calls showResultOnly.
     */
    private void showErrorOnly(String message) {
        tvErrorTextView.setText(message);
        tvErrorTextView.setVisibility(View.VISIBLE);
        mSwipeToRefreshLayout.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host activity. Every call site checks for null, so a host that does not
     * implement the interface just gets no callbacks.
     */
    public interface PredictionFragmentListener {
        void onSwipeRefreshed();
        void onPredictionsPostExecute();
        void onPredictionRowClick(long id);
        void onAppInviteButtonClicked();
        void onRateAppButtonClicked();
    }
}
