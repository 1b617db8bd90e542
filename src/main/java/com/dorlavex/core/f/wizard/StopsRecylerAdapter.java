/*
 * Binds stop rows from a cursor to cards that show the stop title, the stop id and a static map
 * image centered on the stop, loaded by Volley's NetworkImageView. The owner installs cursors
 * through swapCursor, which takes over and later closes the one it replaces. A card tap looks up
 * the row at the holder's current adapter position in whichever cursor is installed at that
 * moment, and passes its tag to the listener given when the holder was created.
 */
package com.dorlavex.core.f.wizard;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorlavex.core.R;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.volley.VolleyImageLoader;

public class StopsRecylerAdapter extends RecyclerView.Adapter<StopsRecylerAdapter.MyViewHolder> {

    /**
     * Null until the first non-null swap; until then the list shows no rows.
     */
    private Cursor cursor;
    private Context context;

    private int colIndexTitle;
    private int colIndexId;
    private int colIndexStopId;
    private int colIndexLat;
    private int colIndexLon;
    private int colIndexStopTag;
    private OnStopsRecyclerAdapterListener stopsRecyclerAdapterListener;

    /**
     * The marker color placed in map URLs; setMarkerColor changes it for later binds only.
     */
    private String markerColor = "red";

    private VolleyImageLoader volleyImageLoader;

    public StopsRecylerAdapter(@NonNull Context context, @NonNull VolleyImageLoader volleyImageLoader) {
        this.volleyImageLoader = volleyImageLoader;
        this.context = context;
    }

    public void setOnStopsRecyclerAdapterListener(OnStopsRecyclerAdapterListener stopsRecyclerAdapterListener) {
        this.stopsRecyclerAdapterListener = stopsRecyclerAdapterListener;
    }

    /**
     * Ignores both the cursor already installed and null, so a failed query leaves the current
     * rows in place. Otherwise it closes the old cursor, caches the column positions by name and
     * redraws every row.
     */
    public void swapCursor(Cursor cursor) {
        if (cursor == this.cursor) {
            return;
        }

        if (cursor == null) {
            return;
        }

        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;

        colIndexTitle = this.cursor.getColumnIndex("title");
        colIndexId = this.cursor.getColumnIndex("_id");
        colIndexStopId = this.cursor.getColumnIndex("stopId");
        colIndexLat = this.cursor.getColumnIndex("lat");
        colIndexLon = this.cursor.getColumnIndex("lon");
        colIndexStopTag = this.cursor.getColumnIndex("tag");

        notifyDataSetChanged();
    }

    /**
     * Non-static so the click handler can read the adapter's current cursor.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView networkImageView;
        public TextView textViewStopId;
        public TextView textViewStopTitle;
        public CardView cardview;

        /**
         * The listener is captured once per holder, so holders created before
         * setOnStopsRecyclerAdapterListener keep a null one.
         */
        public MyViewHolder(View _view, final OnStopsRecyclerAdapterListener stopsRecyclerAdapterListener) {
            super(_view);
            this.networkImageView = _view.findViewById(R.id.networkImageView);
            this.textViewStopTitle = _view.findViewById(R.id.textViewStopTitle);
            this.textViewStopId = _view.findViewById(R.id.textViewStopId);

            this.cardview = _view.findViewById(R.id.cardview);
            this.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so after a filter swap the tag comes from the new cursor
                    // at this row's position.
                    int position = getAdapterPosition();
                    Stop stop = readStopFromCursor(cursor, position);
                    stopsRecyclerAdapterListener.onStopClicked(stop.tag, v);
                }
            });

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_wizard_stop_itemview_row, parent, false);
        return new MyViewHolder(v, stopsRecyclerAdapterListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Stop stop = readStopFromCursor(cursor, position);
        holder.textViewStopTitle.setText(stop.title);
        holder.textViewStopId.setText(stop.stopId);

        String lat = String.valueOf(stop.lat);
        String lng = String.valueOf(stop.lon);

        // Example: a stop at lat 40.5 and lon -73.9 gives a map centered on 40.5,-73.9 with a
        // small red marker at the same point.
        String url = getImageUrl(lat, lng, markerColor);

        holder.networkImageView.setImageUrl(url, volleyImageLoader.getImageLoader());
    }

    /**
     * Latitude and longitude are read as strings and parsed to double. If the cursor is null or
     * empty, or the position is out of range, the Stop returned has nothing read from the cursor.
     */
    private Stop readStopFromCursor(Cursor cursor, int position) {
        Stop stop = new Stop();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToPosition(position)) {
            stop.title = cursor.getString(colIndexTitle);
            stop._id = cursor.getLong(colIndexId);
            stop.stopId = cursor.getString(colIndexStopId);
            stop.lat = Double.valueOf(cursor.getString(colIndexLat));
            stop.lon = Double.valueOf(cursor.getString(colIndexLon));
            stop.tag = cursor.getString(colIndexStopTag);
        }
        return stop;
    }

    /**
     * Moves the shared cursor to the position and returns its first column, which both queries in
     * StopsFragment project as Stops._id. It returns -1 when there is no cursor or no rows.
     */
    @Override
    public long getItemId(int position) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(position);
            return cursor.getLong(0); // first column is Id
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        if (cursor != null) {
            return this.cursor.getCount();
        } else {
            return 0;
        }
    }

    public void setMarkerColor(String markerColor) {
        this.markerColor = markerColor;
    }

    /**
     * Builds a Static Maps request for a 768 by 256 PNG roadmap at zoom 16. The map is centered on
     * the given point, with a small marker of the given color at the same point.
     */
    private String getImageUrl(String latitude, String longitude, String markerColor) {
        return "https://maps.googleapis.com/maps/api/staticmap?center="
                + latitude + "," + longitude
                + "&zoom=16&size=768x256&scale=1&format=png8"
                + "&maptype=roadmap&markers=size:small|"
                + "color:" + markerColor
                + "|" + latitude + "," + longitude
                + "&key=" + "YOUR_MAPS_API_KEY";
    }

    /**
     * Package-private; StopsFragment supplies the implementation, which forwards the tap to its
     * host activity.
     */
    interface OnStopsRecyclerAdapterListener {
        void onStopClicked(String stopTag, View v);
    }

}
