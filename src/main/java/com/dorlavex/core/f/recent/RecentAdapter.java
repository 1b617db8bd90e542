/*
 * Binds recent saved items, each a route or a stop, to card rows showing a title, a relative time,
 * an image and up to four prediction texts. onCreateViewHolder inflates a row and builds a holder
 * that owns its own circle bitmap. onBindViewHolder wires the open and refresh buttons to the
 * listener, then fills the title, image and results from the item. The adapter keeps the caller's
 * list object itself: swapList replaces it and rebinds every row, while updateRecentItem finds one
 * item by equality and rebinds only that row.
 */
package com.dorlavex.core.f.recent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.helpers.BitmapHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentsViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so sorting or editing that
     * list outside changes what later binds show.
     */
    private List<RecentItem> mRecentItems = new ArrayList<>();
    private Context mContext;
    private RecentItemActionsOnClickListener recentsItemActionsOnClickListener;
    /**
     * Looked up on the first route row that is bound, then reused for every later route row.
     */
    private String agency;


    public RecentAdapter(Context context, List<RecentItem> recentItems, RecentItemActionsOnClickListener recentsItemActionsOnClickListener) {
        mContext = context;
        this.recentsItemActionsOnClickListener = recentsItemActionsOnClickListener;
        this.mRecentItems = recentItems;
    }

    @Override
    public RecentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recent_fragment_list_view_row, parent, false);
        return new RecentsViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(final RecentsViewHolder holder, int position) {

        // The index read here at bind time is the one passed to onRefresh, which uses it to find
        // this row's holder again.
        final int adapterPos = holder.getAdapterPosition();
        final RecentItem recentItem = mRecentItems.get(adapterPos);

        holder.mBtnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentsItemActionsOnClickListener.onOpenSavedItem(recentItem);
            }
        });

        holder.mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentsItemActionsOnClickListener.onRefresh(recentItem, adapterPos, v);
            }
        });

        setTitleAndImage(holder, recentItem);
        setResults(holder, recentItem);
    }

    /**
     * When predictions is null, the method returns without touching the result views or the
     * container's visibility.
     */
    private void setResults(RecentsViewHolder holder, RecentItem recentItem) {

        if (recentItem.mSavedItem.predictions != null) {

            List<String> resultsList = new ArrayList<>();

            // For a route, each prediction becomes its formatted minute text.
            if ("route".equals(recentItem.mSavedItem.itemType)) {

                for (Prediction p : recentItem.mSavedItem.predictions) {
                    resultsList.add(StringHelper.createFormattedMinuteString(p.minutes));
                }
            }

            else if ("stop".equals(recentItem.mSavedItem.itemType)) {

                for (Prediction p : recentItem.mSavedItem.predictions) {

                    Route route = MyContentHelper.newInstance(mContext).getRouteObjectForTag(p.routeTag);
                    // The shorter of title and tag is used, so title "Downtown Express" with tag
                    // "DX" gives "DX"; when the lengths are equal the tag wins because the test is
                    // strict.
                    String label = route.title.length() < route.tag.length() ? route.title : route.tag;
                    resultsList.add(label + "\n" + StringHelper.createFormattedMinuteString(p.minutes));
                }
            }


            //fill with '-'
            // Every slot without a prediction gets a dash, so a reused row keeps none of the
            // earlier item's results.
            while (resultsList.size() < 4) {
                resultsList.add("-");
            }


            //set results on screen
            for (int i = 0; i < (resultsList.size() < 4 ? resultsList.size() : 4); i++) {
                holder.txtResults.get(i).setText(resultsList.get(i));
            }

            // Shown even for an empty prediction list, which appears as four dashes.
            holder.resultContainer.setVisibility(View.VISIBLE);

        }
    }

    private void setTitleAndImage(final RecentsViewHolder holder, final RecentItem recentItem) {

        String customTitle = recentItem.mSavedItem.customTitle;
        // A reused row must not keep the arrow, or get the late circle, of its earlier item.
        holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The tag lets the bitmap callback check that this row has not been rebound to another
        // item meanwhile.
        holder.imageView.setTag(recentItem);

        if ("route".equals(recentItem.mSavedItem.itemType)) {

            if (agency == null) {
                agency = MyContentHelper.getAgencyString(mContext);
            }

            Route route = MyContentHelper.newInstance(mContext).getRouteObjectForTag(recentItem.mSavedItem.routeTag);



            // The circle text depends on both the cached agency string and the route looked up by
            // the saved route tag.
            String label = MyContentHelper.getRouteCircleText(agency, route);



            // The label is drawn onto the holder's own circle bitmap. The image is set in the
            // callback, not when this call returns, and only if the row still shows this item.
            BitmapHelper.drawTextToBitmap(mContext.getResources(), label, 14, Color.WHITE, 50, 50, holder.circle, new BitmapHelper.OnBitmapResultCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    if (holder.imageView.getTag() == recentItem) {
                        holder.imageView.setImageBitmap(bitmap);
                    }
                }
            });

            //add dir arrow
            if (!TextUtils.isEmpty(recentItem.mSavedItem.directionTag)) {
                // The arrow for the saved direction goes on the end side of the title, replacing
                // the cleared drawables.
                int imgId = MyContentHelper.getImageResourceForDirection(MyContentHelper.newInstance(mContext).getDirectionObjectForTag(recentItem.mSavedItem.directionTag));
                holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgId, 0);
            }

        } else if ("stop".equals(recentItem.mSavedItem.itemType)) {

            // Stop rows use a fixed bus icon instead of a drawn circle.
            holder.imageView.setImageResource(R.drawable.ic_directions_bus_black_24dp);
        }

        holder.txtTitle.setText(customTitle);
        // Shows the timestamp relative to now, such as "5 minutes ago".
        holder.recentTime.setText(DateUtils.getRelativeTimeSpanString(recentItem.mTimestampInMilli));
    }

    public String getItemType(int position) {
        SavedItem savedItem = mRecentItems.get(position).mSavedItem;
        // A row whose saved item is null reports "unknown" instead of throwing.
        return savedItem != null ? savedItem.itemType : "unknown";
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView only relies on this id when stable ids are turned on with
        // setHasStableIds(true).
        return mRecentItems.get(position).mSavedItem._id;
    }

    @Override
    public int getItemCount() {
        return mRecentItems.size();
    }

    public void swapList(List<RecentItem> recentItems) {
        mRecentItems = recentItems;
        // Every row is rebound, because no change positions are known.
        notifyDataSetChanged();
    }

    public void updateRecentItem(RecentItem recentItem) {
        // Matching uses RecentItem.equals. An item not in the list gives -1, and then nothing is
        // changed or redrawn.
        int index = mRecentItems.indexOf(recentItem);

        if (index > -1) {
            mRecentItems.set(index, recentItem);
            notifyItemChanged(index);
        }
    }


    // =========================================================================================
    // INNER CLASS VIEW HOLDER ITEM
    // =========================================================================================

    public static class RecentsViewHolder extends RecyclerView.ViewHolder {

        CardView card_view;
        LinearLayout resultContainer;

        TextView txtTitle;
        ImageView imageView;
        /**
         * Built once in the constructor at 26 dp in the primary colour. Each route bind draws its
         * label onto it.
         */
        Bitmap circle;
        TextView recentTime;

        /**
         * Filled in the order result0 to result3, so setResults writes slot i into view i for i
         * from 0 to 3.
         */
        List<TextView> txtResults = new ArrayList<>();
        ImageButton mBtnOpen;
        ImageButton mBtnRefresh;

        public RecentsViewHolder(View itemView, Context context) {
            super(itemView);
            card_view = itemView.findViewById(R.id.card_view);
            resultContainer = itemView.findViewById(R.id.recent_result_container);
            circle = BitmapHelper.getCircularBitmap(BitmapHelper.dpToPx(context, 26), MyContentHelper.getColorResource(context, R.color.primary));
            recentTime = itemView.findViewById(R.id.recent_txtTime);
            txtTitle = itemView.findViewById(R.id.recent_listview_row_txtTitle);
            imageView = itemView.findViewById(R.id.imageView);

            txtResults.add((TextView) itemView.findViewById(R.id.favorites_routes_result0));
            txtResults.add((TextView) itemView.findViewById(R.id.favorites_routes_result1));
            txtResults.add((TextView) itemView.findViewById(R.id.favorites_routes_result2));
            txtResults.add((TextView) itemView.findViewById(R.id.favorites_routes_result3));

            mBtnOpen = itemView.findViewById(R.id.btn_open);
            mBtnRefresh = itemView.findViewById(R.id.btn_refresh);

        }
    }


}
