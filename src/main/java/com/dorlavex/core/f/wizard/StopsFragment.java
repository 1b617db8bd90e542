/*
 * Lists the stops for a route's first direction, narrows them by title as the user types, and
 * reports a tapped stop to the host activity. The route tag and direction tags come in through
 * newInstance arguments. onCreateView queries the stops on the calling thread through the
 * ContentResolver, hands the cursor to StopsRecylerAdapter and wires up the filter, which
 * re-queries and swaps in a new cursor. The cursor field follows the adapter's current cursor, so
 * onDestroyView can close it.
 */
package com.dorlavex.core.f.wizard;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BaseFragment;
import com.dorlavex.core.utils.helpers.ContentUriHelper;
import com.dorlavex.core.utils.volley.VolleyImageLoader;

public class StopsFragment extends BaseFragment {

    public final String TAG = StopsFragment.class.getName();
    /**
     * The last non-null cursor given to the adapter; it is closed in onDestroyView.
     */
    private Cursor cursor;
    String routeTag;
    /**
     * Only the first tag is queried, so the array must be non-null and hold at least one tag. The
     * whole array is passed on when a stop is selected.
     */
    String[] directionsTags;
    private ActionBarCallback actionbarCallback;
    private StopsRecylerAdapter adapter;

    public interface StopsFragmentListener {
        void onStopSelected(String routeTag, String[] directionsTags, String stopTag, View stopTitleView);
    }

    /**
     * The direction tags and route tag are stored under the same keys that onCreateView reads them
     * back with.
     */
    public static StopsFragment newInstance(String routeTag, String[] directionsTag) {
        StopsFragment fragment = new StopsFragment();
        Bundle args = new Bundle();
        args.putStringArray("directions sdlks flk sjfsj flsk", directionsTag);
        args.putString("routeTag", routeTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is checked here, after it is attached; onResume sets the title only if the host
        // implements ActionBarCallback.
        if (getActivity() instanceof ActionBarCallback) {
            this.actionbarCallback = (ActionBarCallback) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionbarCallback != null) {
            actionbarCallback.setActionBarTitle("Choose Stop");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.directionsTags = getArguments().getStringArray("directions sdlks flk sjfsj flsk");
        this.routeTag = getArguments().getString("routeTag");

        View v = inflater.inflate(R.layout.fragment_wizard_stop, container, false);

        EditText editTextFilterStops = v.findViewById(R.id.editTextFilterStops);
        // The watcher is added before the adapter is created, so afterTextChanged checks the
        // adapter for null.
        editTextFilterStops.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter != null) {
                    String projection[] = new String[]{
                            "Stops._id",
                            "Stops.title",
                            "Stops.stopId",
                            "Stops.lat",
                            "Stops.lon",
                            "Stops.tag"
                    };
                    // The filter reads a different URI than the initial load, built from the first
                    // direction tag alone.
                    Uri stopsAtDirectionAtRouteURL = ContentUriHelper.getStopUri(directionsTags[0], getActivity());

                    // single quotes are doubled so the input stays inside the SQL literal
                    String inputText = editable.toString().replace("'", "''");
                    // Example: an empty field gives Stops.title LIKE '%%', which matches every
                    // non-null title, so clearing the text brings back all stops of that
                    // direction. The query runs synchronously on each text change.
                    Cursor filteredCursor = getActivity().getContentResolver().query(stopsAtDirectionAtRouteURL, projection,
                            "Stops.title" + " LIKE " + "'%" + inputText + "%'", null, null);

                    // The adapter closes the cursor it replaces. A null result is ignored and the
                    // current rows stay. The field follows the adapter for onDestroyView.
                    adapter.swapCursor(filteredCursor);
                    if (filteredCursor != null) {
                        cursor = filteredCursor;
                    }
                }
            }
        });

        RecyclerView stopsRecyclerView = v.findViewById(R.id.stopsRecyclerView);
        // The route and its first direction select the stops shown on entry.
        Uri stopsAtDirectionAtRouteURL = ContentUriHelper.getStopsAtDirectionAtRoute(routeTag, directionsTags[0], getActivity());

        String projection[] = new String[]{
                "Stops._id",
                "Stops.title",
                "Stops.stopId",
                "Stops.lat",
                "Stops.lon",
                "Stops.tag"
        };

        // Also kept in this field so onDestroyView can close it. A filter swap closes it and puts
        // the filtered cursor in its place.
        cursor = getActivity().getContentResolver().query(stopsAtDirectionAtRouteURL, projection,
                null, null, null);

        VolleyImageLoader imageLoader = VolleyImageLoader.getInstance(getActivity());

        // The listener is set before setAdapter because the adapter hands it to each view holder
        // only when that holder is created.
        adapter = new StopsRecylerAdapter(getActivity(), imageLoader);

        adapter.swapCursor(cursor);

        StopsRecylerAdapter.OnStopsRecyclerAdapterListener stopsRecyclerAdapterListener = new StopsRecylerAdapter.OnStopsRecyclerAdapterListener() {
            @Override
            public void onStopClicked(String stopTag, View stopTitleView) {
                if (getActivity() instanceof StopsFragmentListener) {
                    ((StopsFragmentListener) getActivity()).onStopSelected(routeTag, directionsTags, stopTag, stopTitleView);
                }
            }
        };

        adapter.setOnStopsRecyclerAdapterListener(stopsRecyclerAdapterListener);
        // Stable ids must be set before setAdapter. They come from column 0 of each row, which
        // both projections here make Stops._id.
        adapter.setHasStableIds(true);

        LinearLayoutManager stopsRecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        stopsRecyclerView.setLayoutManager(stopsRecyclerViewLayoutManager);
        stopsRecyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Closes whichever cursor the adapter last held, since the adapter closes only the cursors
        // it replaces.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroyView();
    }
}
