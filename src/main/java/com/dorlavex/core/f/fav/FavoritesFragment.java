/*
 * Loads the saved items from shared preferences when the view is created, shows them through
 * FavoritesAdapter, then starts one predictions task per item. Each task writes its result into
 * the item and asks the adapter to rebind that row. The fragment and the adapter hold the same
 * list object, so a delete here by index must be matched by an adapter notification at that index.
 * The predictions field of each item carries its state: an empty list before any task starts, null
 * while its task runs or after it fails, and the fetched list after success. A colour change edits
 * the item in place, and the whole list is then written back to preferences.
 */
package com.dorlavex.core.f.fav;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BaseFragment;
import com.dorlavex.core.f.shared.asynctasks.PredictionsAsyncTask;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;
import com.dorlavex.core.utils.views.FavoritePopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the saved items (favorite routes at a stop, and stops) with live predictions, loaded once
 * when the view is created. Each row can be opened, recoloured and deleted.
 */
public class FavoritesFragment extends BaseFragment {

    /**
     * After initAdapter this is the same list object the adapter draws from, so changes here are
     * visible to it without swapList.
     */
    private List<SavedItem> mSavedItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private FavoritesAdapter mAdapter;
    /**
     * Application context, taken in onCreate; used for preferences, content lookups and the
     * adapter instead of the activity.
     */
    private Context mContext;
    private TextView emptyView;
    /**
     * Only the most recently opened colour popup is kept, so onPause can dismiss it.
     */
    private FavoritePopupView mFavoritePopupView;

    /**
     * Implemented by the host activity, which opens the route detail or stop detail of the item.
     */
    public interface OnFavoritesFragmentListener {
        void onOpenSavedItem(SavedItem savedItem);
    }


    /**
     * The arguments bundle is empty; nothing in this fragment reads from it.
     */
    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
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
        mContext = getActivity().getApplicationContext();
        // Without this, onCreateOptionsMenu is not called and the favorites menu is never
        // inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_favorites_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.favorites_recycler_view);

        emptyView = rootView.findViewById(R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The adapter is built before the empty view is checked and before predictions are
        // requested, so the async results always find mAdapter set.
        mSavedItems = SharedPreferenceHelper.getSavedItems(mContext);

        // The order matters: the adapter exists before predictions are requested, so
        // loadPredictionsAndSetAdapter skips its own initAdapter branch here.
        initAdapter(mSavedItems);
        updateEmptyViewVisibility();
        loadPredictionsAndSetAdapter(mSavedItems);


        FirebaseAnalyticsHelper.logEvent(getActivity().getApplicationContext(), "favorites_enter", null);

        return rootView;
    }

    private void initAdapter(List<SavedItem> items) {

        // Each item starts with an empty list, which the adapter shows as four dashes until that
        // item's task begins and sets it to null.
        for (SavedItem item : items) {
            item.predictions = new ArrayList<>();
        }

        mAdapter = new FavoritesAdapter(mContext, items, mFavoriteItemOnClickListener);
        recyclerView.setAdapter(mAdapter);
    }

    private void updateEmptyViewVisibility() {

        // Reads the shared list, so after the last delete the empty view appears; with one or more
        // items it is hidden.
        if (mSavedItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when the host activity implements ActionBarCallback; other hosts
        // keep their own title.
        if (getActivity() instanceof ActionBarCallback) {
            ((ActionBarCallback) getActivity()).setActionBarTitle(getString(R.string.title_favorites));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup belongs to the activity window; it is not left open behind another section.
        if (mFavoritePopupView != null) {
            mFavoritePopupView.dismissIfPossible();
        }
    }


    // =========================================================================================
    // EXTERNAL SERVICE
    // =========================================================================================

    private void loadPredictionsAndSetAdapter(final List<SavedItem> savedItems) {

        // When called from onCreateView the adapter already exists, so this branch does not run
        // there.
        if (mAdapter == null) {
            initAdapter(savedItems);
        }

        // Every task gets the application context rather than the activity.
        Context context = getActivity().getApplication().getApplicationContext();

        // Each item gets its own task, run in parallel on the thread pool executor.
        for (final SavedItem savedItem : savedItems) {

            // Each anonymous task captures its own savedItem, so results are written to the right
            // entry in whatever order the tasks finish.
            PredictionsAsyncTask asyncTask = new PredictionsAsyncTask(context) {


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Setting predictions to null marks the item as loading, so a bind in this
                    // state hides the results area.
                    savedItem.predictions = null;
                }

                @Override
                protected void onPostExecute(PredictionsResult predictionsResult) {

                    // On an error result the predictions stay null, so that row's results area
                    // stays hidden.
                    if (predictionsResult.isErrorFree()) {
                        savedItem.predictions = predictionsResult.getPredictionsWrapper().predictions;

                        // updateSavedItem finds the item by equals; if the item was deleted while
                        // its task ran, nothing is rebound.
                        if (mAdapter != null) {
                            mAdapter.updateSavedItem(savedItem);
                        }
                    }

                }
            };

            // Route items are queried by route and stop tag, stop items by stop tag only. An item
            // of any other type gets no task and keeps its empty list, showing dashes.
            if ("route".equals(savedItem.itemType)) {

                Route route = MyContentHelper.newInstance(mContext).getRouteObjectForTag(savedItem.routeTag);
                Stop stop = MyContentHelper.newInstance(mContext).getStopObjectForStopTag(savedItem.stopTag);
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, route.tag, stop.tag);

            } else if ("stop".equals(savedItem.itemType)) {

                Stop stop = MyContentHelper.newInstance(mContext).getStopObjectForStopTag(savedItem.stopTag);
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stop.tag);
            }

        }
    }


    // =========================================================================================
    // LISTNERS
    // =========================================================================================

    private FavoritesAdapter.FavoriteItemActionsOnClickListener mFavoriteItemOnClickListener = new FavoritesAdapter.FavoriteItemActionsOnClickListener() {

        @Override
        public void onOpenSavedItem(SavedItem savedItem) {
            // Opening only works when the host activity implements the favorites listener.
            if (savedItem != null && getActivity() instanceof OnFavoritesFragmentListener) {
                ((OnFavoritesFragmentListener) getActivity()).onOpenSavedItem(savedItem);
            }
        }

        @Override
        public void onChangeColor(SavedItem savedItem, View v) {
            // The popup writes the chosen colour into this same item, then reports it. The list,
            // with its order kept, is stored again and the row repainted.
            mFavoritePopupView = new FavoritePopupView(getActivity(), savedItem, new FavoritePopupView.FavoritePopupViewListener() {
                @Override
                public void onUpdatedSaveItem(SavedItem updatedItem) {
                    // mSavedItems holds the very object the popup edited, so storing the list
                    // saves the new colour.
                    SharedPreferenceHelper.setSavedItems(mContext, mSavedItems);
                    mAdapter.updateSavedItem(updatedItem);
                }
            });
            // The popup is anchored to the colour button that was tapped.
            mFavoritePopupView.show(v);
        }

        @Override
        public void onDelete(SavedItem savedItem) {
            // The stored favorites are changed first; the in-memory list and the adapter follow.
            SharedPreferenceHelper.deleteFavorites(mContext, savedItem);

            // When the item is not in the list, indexOf gives -1 and only the stored copy and the
            // empty view are updated.
            int index = mSavedItems.indexOf(savedItem);
            if (index > -1) {
                mSavedItems.remove(index);
                mAdapter.notifyItemRemoved(index);
            }
            updateEmptyViewVisibility();
        }
    };


    // =========================================================================================
    // MENU
    // =========================================================================================

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here; returning false leaves the selection to the activity or
        // other fragments.
        return false;
    }

}
