/*
 * Shows the directions of one route as a list the user picks from. The route tag comes from the
 * fragment arguments, which onCreateView reads before the adapter is built and onActivityCreated
 * starts the loader; the loader's query then uses that tag. Finished cursors are copied into
 * Direction objects and handed to DirectionsAdapter, whose rows map a tap back to a Direction
 * through directionClicked. The action bar title is set on each resume, but only when the host
 * implements ActionBarCallback.
 */
package com.dorlavex.core.f.wizard;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BaseFragment;
import com.dorlavex.core.models.Direction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.utils.helpers.ContentUriHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Direction step of the wizard. It lists the directions of one route, loaded through a
 * CursorLoader, each with its compass icon. A tap on a row or on the route-path button goes to
 * the host only if it implements DirectionsFragmentListener.
 */
public class DirectionsFragment extends BaseFragment {

    /**
     * Identifies this loader within the fragment's own LoaderManager; initLoader with the same id
     * reconnects to the existing loader rather than creating a second one.
     */
    private static final int LOADER_ID = 551376;

    /**
     * Set in onCreateView and read later by the loader's selection and by both click paths, so it
     * must be assigned before onActivityCreated starts the loader.
     */
    private String routeTag;
    private ActionBarCallback actionbarCallback;
    private DirectionsAdapter adapter;

    /**
     * The host activity implements this; the code below calls only onDirectionSelected and
     * routePathImageClicked.
     */
    public interface DirectionsFragmentListener {
        void onDirectionsSelected(String routeTag, String[] directionTags);

        void onDirectionSelected(String routeTag, String directionTag);

        void routePathImageClicked(String routeTag);
    }

    /**
     * The tag goes into the arguments Bundle under "routeTag", the key onCreateView reads, so a
     * fragment recreated by the framework still knows its route.
     */
    public static DirectionsFragment newInstance(String routeTag) {
        DirectionsFragment fragment = new DirectionsFragment();
        Bundle args = new Bundle();
        args.putString("routeTag", routeTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.routeTag = getArguments().getString("routeTag");

        View v = inflater.inflate(R.layout.fragment_wizard_directions, container, false);

        Route route = MyContentHelper.newInstance(getActivity()).getRouteObjectForTag(routeTag);
        TextView textViewRouteTitle = v.findViewById(R.id.textViewDirectionsRouteTitle);
        textViewRouteTitle.setText(route.title);

        ImageButton imageButtonRoutePath = v.findViewById(R.id.imageButtonDirectionsRoutePath);
        imageButtonRoutePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // instanceof is false for a null activity, so a tap that arrives after the
                // fragment is detached does nothing.
                if (getActivity() instanceof DirectionsFragmentListener) {
                    ((DirectionsFragmentListener) getActivity()).routePathImageClicked(routeTag);
                }
            }
        });

        adapter = new DirectionsAdapter();
        RecyclerView recyclerView = v.findViewById(R.id.directionsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the host is not an ActionBarCallback the field stays null and onResume skips
        // setting the title.
        if (getActivity() instanceof ActionBarCallback) {
            this.actionbarCallback = (ActionBarCallback) getActivity();
        }
        // After a configuration change this reconnects to the running loader, and its last cursor
        // is delivered again to these callbacks without a new query.
        getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionbarCallback != null) {
            actionbarCallback.setActionBarTitle("Choose Direction");
        }
    }

    private void directionClicked(Direction direction) {
        if (getActivity() instanceof DirectionsFragmentListener) {
            ((DirectionsFragmentListener) getActivity()).onDirectionSelected(routeTag, direction.tag);
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // onLoadFinished reads these columns by position 0 to 6, so reordering this array
            // changes which field each value lands in.
            String[] projection = {"_id", "tag", "name", "title", "route__tag", "branch", "useForUI"};
            // Only the rows whose route__tag equals this route are selected, in ascending _id
            // order, which becomes the order of the list.
            return new CursorLoader(getActivity(), ContentUriHelper.getDirectionsUri(getActivity()), projection,
                    "route__tag=?", new String[]{routeTag}, "_id ASC");
        }

        /**
         * The rows are copied out, so the adapter never holds the loader's cursor.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            List<Direction> directions = new ArrayList<>();
            // A null or empty cursor leaves the list empty, so the adapter is cleared rather than
            // keeping the rows it showed before.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Direction direction = new Direction();
                    direction._id = cursor.getLong(0);
                    direction.tag = stringOrEmpty(cursor, 1);
                    direction.name = stringOrEmpty(cursor, 2);
                    direction.title = stringOrEmpty(cursor, 3);
                    direction.route__tag = stringOrEmpty(cursor, 4);
                    direction.branch = stringOrEmpty(cursor, 5);
                    // useForUI is read as an int, not through stringOrEmpty, and a null value in
                    // that column comes back as 0.
                    direction.useForUI = cursor.getInt(6);
                    directions.add(direction);
                } while (cursor.moveToNext());
            }
            adapter.setDirections(directions);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The loader's cursor is about to become invalid; the copied rows stay usable, but an
            // empty list is shown anyway.
            adapter.setDirections(new ArrayList<Direction>());
        }
    };

    /**
     * A null column becomes "" so the Direction fields and the text views bound from them receive
     * an empty string instead of null.
     */
    private static String stringOrEmpty(Cursor cursor, int column) {
        return cursor.isNull(column) ? "" : cursor.getString(column);
    }

    private class DirectionsAdapter extends RecyclerView.Adapter<DirectionsAdapter.DirectionViewHolder> {

        private List<Direction> directions = new ArrayList<>();

        /**
         * Replaces the whole list and redraws every row; nothing is diffed, so a reload of many
         * directions rebinds all of them.
         */
        void setDirections(List<Direction> directions) {
            this.directions = directions;
            notifyDataSetChanged();
        }

        class DirectionViewHolder extends RecyclerView.ViewHolder {
            ImageView imageViewDirection;
            TextView textViewDirectionTitle;
            TextView textViewDirectionName;

            DirectionViewHolder(View view) {
                super(view);
                imageViewDirection = view.findViewById(R.id.imageViewDirection);
                textViewDirectionTitle = view.findViewById(R.id.textViewDirectionTitle);
                textViewDirectionName = view.findViewById(R.id.textViewDirectionName);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // a new list is not yet laid out; the check keeps directions.get from
                        // receiving an invalid index.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            directionClicked(directions.get(position));
                        }
                    }
                });
            }
        }

        @Override
        public DirectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wizard_direction_row, parent, false);
            return new DirectionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DirectionViewHolder holder, int position) {
            Direction direction = directions.get(position);
            holder.textViewDirectionTitle.setText(direction.title);
            holder.textViewDirectionName.setText(direction.name);
            // 0 (no icon for this direction) clears the image.
            holder.imageViewDirection.setImageResource(MyContentHelper.getImageResourceForDirection(direction));
        }

        @Override
        public int getItemCount() {
            return directions.size();
        }
    }
}
