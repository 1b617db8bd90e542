/*
 * Shows the recent items stored in shared preferences, sorted, with live arrival predictions.
 * onCreateView loads the items, gives each an empty prediction list, sorts them and sets the
 * adapter. It then starts one background predictions task per route or stop item; each successful
 * result stores its predictions, sorts the shared list again and swaps it into the adapter. A
 * row's refresh button hides that row's results, spins the button and fetches on a new thread. It
 * then posts the adapter update and, 500 ms later, restores the views. Opening a row passes its
 * saved item to an activity that implements the favorites listener.
 */
package com.dorlavex.core.f.recent;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BaseFragment;
import com.dorlavex.core.f.fav.FavoritesFragment;
import com.dorlavex.core.f.shared.asynctasks.PredictionsAsyncTask;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.webservice.PredictionsHelper;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.ConnectivityHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFragment extends BaseFragment {

    private static final String TAG = RecentFragment.class.getName();
    /**
     * The same list object is handed to the adapter and to every prediction task, so both sort and
     * show this one instance.
     */
    private List<RecentItem> mRecentItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecentAdapter mAdapter;
    private Context mContext;
    private TextView emptyView;


    /**
     * The arguments bundle is empty; the fragment needs no parameters.
     */
    public static RecentFragment getInstance() {
        RecentFragment fragment = new RecentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // =======================================================================================
    // LIFECYCE + INIT
    // =======================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is stored and used for the layout manager, the adapter and every
        // content and prediction lookup.
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recent_fragment_layout, container, false);
        recyclerView = rootView.findViewById(R.id.recent_recycler_view);

        emptyView = rootView.findViewById(R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // initAdapter runs before loadPredictionsAndSetAdapter, so mAdapter already exists and the
        // load only starts the tasks.
        mRecentItems = SharedPreferenceHelper.getRecentItems(mContext);

        initAdapter(mRecentItems);
        updateEmptyViewVisibility();
        loadPredictionsAndSetAdapter(mRecentItems);


        FirebaseAnalyticsHelper.logEvent(getActivity().getApplicationContext(), "recents_enter", null);

        return rootView;
    }

    private void initAdapter(List<RecentItem> items) {

        // An empty, non-null list makes each row show four dashes until real predictions arrive.
        for (RecentItem item : items) {
            item.mSavedItem.predictions = new ArrayList<>();
        }

        // Uses RecentItem's own ordering, which is also applied again after each prediction
        // result.
        Collections.sort(items);
        mAdapter = new RecentAdapter(mContext, items, mRecentItemOnClickListener);
        recyclerView.setAdapter(mAdapter);
    }

    private void updateEmptyViewVisibility() {

        // An empty stored list shows the empty view instead of the list.
        if (mRecentItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof ActionBarCallback) {
            ((ActionBarCallback) getActivity()).setActionBarTitle(getString(R.string.title_recent));
        }

    }



    @Override
    public void onPause() {
        super.onPause();
    }


    // =========================================================================================
    // EXTERNAL SERVICE
    // =========================================================================================

    private void loadPredictionsAndSetAdapter(final List<RecentItem> recentItems) {

        // Creates the adapter only when it does not exist yet.
        if (mAdapter == null) {
            initAdapter(recentItems);
        }

        Context context = getActivity().getApplication().getApplicationContext();

        for (final RecentItem recentItem : recentItems) {

            PredictionsAsyncTask asyncTask = new PredictionsAsyncTask(context) {


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the main thread when the task is started. Until a result arrives,
                    // setResults leaves this item's result views as they are.
                    recentItem.mSavedItem.predictions = null;
                }

                @Override
                protected void onPostExecute(PredictionsResult predictionsResult) {

                    // On an error the predictions stay null, so the row keeps what it showed
                    // before.
                    if (predictionsResult.isErrorFree()) {
                        recentItem.mSavedItem.predictions = predictionsResult.getPredictionsWrapper().predictions;

                        if (mAdapter != null) {
                            // Each successful task sorts and swaps the whole list, so N items can
                            // cause up to N full rebinds.
                            Collections.sort(recentItems);
                            mAdapter.swapList(recentItems);
                        }
                    }

                }
            };

            // Items of any other type get no task, so their onPreExecute never runs and they keep
            // their empty list.
            if ("route".equals(recentItem.mSavedItem.itemType)) {


                String routeTag = recentItem.mSavedItem.routeTag;
                String stopTag = recentItem.mSavedItem.stopTag;

                Route route = MyContentHelper.newInstance(mContext).getRouteObjectForTag(routeTag);
                Stop stop = MyContentHelper.newInstance(mContext).getStopObjectForStopTag(stopTag);
                // Route items pass the route tag, then the stop tag; stop items pass only the stop
                // tag.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, route.tag, stop.tag);


            } else if ("stop".equals(recentItem.mSavedItem.itemType)) {


                Stop stop = MyContentHelper.newInstance(mContext).getStopObjectForStopTag(recentItem.mSavedItem.stopTag);
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stop.tag);
            }


        }
    }


    // =========================================================================================
    // LISTNERS
    // =========================================================================================

    private RecentItemActionsOnClickListener mRecentItemOnClickListener = new RecentItemActionsOnClickListener() {
        @Override
        public void onRefresh(final RecentItem recentItem, final int position, final View v) {

            // Without a connection, a toast is shown and nothing in the row changes.
            if (!ConnectivityHelper.hasConnection(getActivity())) {
                Toast.makeText(getActivity(), R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_LONG).show();
                return;
            }

            // Created here on the main thread, so runnables posted to it from the worker run on
            // the UI thread.
            final Handler handler = new Handler();
            // Null when the row is off screen. Then the hide and show steps are skipped, but the
            // fetch still runs.
            final RecentAdapter.RecentsViewHolder viewHolder = (RecentAdapter.RecentsViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

            if (viewHolder != null) {
                for (TextView resultView : viewHolder.txtResults) {
                    resultView.setVisibility(View.INVISIBLE);
                }
            }

            // The button stays unclickable and spinning until the delayed runnable ends the
            // animation and enables it again.
            v.setClickable(false);
            final ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation", 0, 360);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.start();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    if (recentItem.mSavedItem != null) {

                        // Stop and route lookups and the prediction request all run on the worker
                        // thread, off the UI thread.
                        Stop stop = MyContentHelper.newInstance(mContext).getStopObjectForStopTag(recentItem.mSavedItem.stopTag);

                        PredictionsResult result = null;

                        if ("route".equals(recentItem.mSavedItem.itemType)) {

                            Route route = MyContentHelper.newInstance(mContext).getRouteObjectForTag(recentItem.mSavedItem.routeTag);
                            result = PredictionsHelper.getPredictionsForRouteAndStop(mContext, route, stop);
                        }

                        else if ("stop".equals(recentItem.mSavedItem.itemType)) {

                            result = PredictionsHelper.getPredictionsForStop(mContext, stop);
                        }


                        List<Prediction> predictions = new ArrayList<>();

                        if (result != null && result.isErrorFree()) {

                            predictions = result.getPredictionsWrapper().predictions;
                            recentItem.mSavedItem.predictions = predictions;

                            // The adapter must be changed on the UI thread, so the update is
                            // posted to the handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.updateRecentItem(recentItem);

                                }
                            });

                        }

                        // Posted whether or not the fetch succeeded, so the results reappear and
                        // the button recovers after 500 ms either way.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder != null) {
                                    for (TextView resultView : viewHolder.txtResults) {
                                        resultView.setVisibility(View.VISIBLE);
                                    }
                                }

                                v.setClickable(true);
                                anim.end();
                            }
                        }, 500);

                    }
                }
            };

            // Each refresh tap starts its own plain thread, not the task executor used for the
            // first load.
            Thread thread = new Thread(runnable);
            thread.start();


        }

        @Override
        public void onOpenSavedItem(RecentItem recentItem) {
            // Does nothing when the item is null or when the activity does not implement the
            // favorites listener.
            if (recentItem != null && getActivity() instanceof FavoritesFragment.OnFavoritesFragmentListener) {
                ((FavoritesFragment.OnFavoritesFragmentListener) getActivity()).onOpenSavedItem(recentItem.mSavedItem);
            }
        }
    };


    // =========================================================================================
    // MENU
    // =========================================================================================

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated from the favorites menu resource.
        inflater.inflate(R.menu.favorites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        }
        // Returning false lets the selection continue to the activity and other fragments, since
        // no item is handled here.
        return false;
    }

}
