/*
 * Binds rows of a route cursor to list items, each showing the route title, a circle image
 * carrying text from MyContentHelper.getRouteCircleText, and a map icon. Both bitmaps are built
 * once in the constructor and reused by every row. The owner feeds cursors through swapCursor,
 * which closes the one it replaces and re-reads the column positions. Row and icon taps go back
 * through RouteListRowListener with the route's tag. Rows are read by position on demand, so a
 * cursor must stay open while it is installed.
 */
package com.dorlavex.core.f.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.utils.helpers.BitmapHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;

public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.RoutesViewHolder> {

    /**
     * Current data source. It stays null until the first non-null swapCursor, and until then the
     * list reports zero rows.
     */
    private Cursor cursor;
    private Context context;
    private final RouteListRowListener listener;

    /**
     * Column positions are cached by swapCursor so binding avoids name lookups; a column absent
     * from the cursor gives -1.
     */
    private int colIndexTitle;
    private int colIndexShortTitle;
    private int colIndexTag;
    private int colIndexRouteId;

    private final String agency;
    private Bitmap croppedCircularBitmap;
    private Bitmap circularBackgroundBitmap;

    public RoutesAdapter(@NonNull Context mContext,
                         @NonNull RouteListRowListener mListener) {
        this.context = mContext;
        this.listener = mListener;

        agency = MyContentHelper.getAgencyString(mContext);

        // The background is a 54 dp circle in the primary color, and each row draws its own text
        // onto it through drawTextToBitmap. The 24 dp map icon is cropped to a circle once and
        // shared by all rows.
        circularBackgroundBitmap = BitmapHelper.getCircularBitmap(BitmapHelper.dpToPx(context, 54), getColorResource(context));
        croppedCircularBitmap = BitmapHelper.getCroppedCircularBitmap(BitmapHelper.dpToPx(context, 24),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map));
    }

    /**
     * Reads R.color.primary with the one-argument getColor. Only if that yields 0 on API 23 or
     * later does it read again, using the theme-aware overload with a null theme. The lint
     * suppression covers that overload, which the SDK check guards.
     */
    @SuppressLint("NewApi")
    private int getColorResource(Context mContext) {
        int color = mContext.getResources().getColor(R.color.primary);
        if (color == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = mContext.getResources().getColor(R.color.primary, null);
            }
        }
        return color;
    }

    /**
     * A null cursor and the already-installed cursor are both ignored, so neither closes the live
     * cursor nor triggers a redraw. Otherwise the old cursor is closed before the new one is kept,
     * so the caller hands over ownership of the cursor it passes.
     */
    public void swapCursor(final Cursor cursor) {
        if (cursor == null) {
            return;
        }

        if (cursor == this.cursor) {
            return;
        }

        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }

        this.cursor = cursor;

        // Columns are found by name, so these names must match the projection the caller queried
        // with.
        colIndexTitle = this.cursor.getColumnIndex("title");
        colIndexShortTitle = this.cursor.getColumnIndex("shortTitle");
        colIndexTag = this.cursor.getColumnIndex("tag");
        colIndexRouteId = this.cursor.getColumnIndex("_id");

        notifyDataSetChanged();
    }

    /**
     * Ids come from each row's _id. RoutesFragment turns stable ids on, so RecyclerView uses these
     * ids to match rows across swaps.
     */
    @Override
    public long getItemId(int position) {
        Route route = readRouteFromCursor(this.cursor, position);
        return route._id;
    }

    @Override
    public RoutesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View route_list_item_view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.route_list_item_view, parent, false);
        return new RoutesViewHolder(route_list_item_view);
    }

    static class RoutesViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup itemContainer;
        TextView routeTitleTextView;
        ImageView imageViewRoute;
        ImageView routePathImageView;

        RoutesViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            routePathImageView = itemView.findViewById(R.id.route_image_button);
            routeTitleTextView = itemView.findViewById(R.id.textViewRouteName);
            imageViewRoute = itemView.findViewById(R.id.imageViewRoute);
        }
    }

    /**
     * Returns a Route with only title, tag and _id filled from the row. If the cursor is null or
     * closed, or the position is out of range, the Route comes back with nothing read from the
     * cursor.
     */
    private Route readRouteFromCursor(Cursor cursor, int position) {
        Route route = new Route();
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            route.title = cursor.getString(colIndexTitle);
            route.tag = cursor.getString(colIndexTag);
            route._id = cursor.getLong(colIndexRouteId);
        }
        return route;
    }

    @Override
    public void onBindViewHolder(final RoutesViewHolder holder, int _position) {
        if (cursor == null) {
            return;
        }
        // The adapter position is used rather than the passed one. While an update is pending it
        // is -1 (NO_POSITION), so moveToPosition(-1) fails and the row shows a Route with nothing
        // read.
        final int position = holder.getAdapterPosition();
        final Route route = readRouteFromCursor(cursor, position);

        holder.routePathImageView.setImageBitmap(croppedCircularBitmap);
        holder.routeTitleTextView.setText(route.title);
        String routeCircleText = MyContentHelper.getRouteCircleText(agency, route);
        // The text is drawn onto the shared background and handed back through the callback, which
        // checks the holder's ImageView before setting the result.
        BitmapHelper.drawTextToBitmap(context.getResources(), routeCircleText, 20, Color.WHITE, 50, 50,
                circularBackgroundBitmap, new BitmapHelper.OnBitmapResultCallback() {
                    @Override
                    public void onComplete(final Bitmap bitmap) {
                        if (holder.imageViewRoute != null) {
                            holder.imageViewRoute.setImageBitmap(bitmap);
                        }
                    }
                });

        // Both listeners capture the Route read at bind time, so a tap reports the tag that was
        // bound to this holder.
        holder.routePathImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.routePathImageClicked(route.tag);
            }
        });

        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.routeSelected(route.tag, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Implemented by RoutesFragment; routeSelected also receives the tapped container view.
     */
    public interface RouteListRowListener {
        void routePathImageClicked(String routeTag);

        void routeSelected(String routeTag, View routeNameTextView);
    }

}
