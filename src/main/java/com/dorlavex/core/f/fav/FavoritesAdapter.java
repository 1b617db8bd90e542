package com.dorlavex.core.f.fav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.helpers.BitmapHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds saved items (favorite routes and stops) to card rows painted in each item's background
 * colour. The list is kept by reference, so the fragment's prediction updates show up on the next
 * bind.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {

    private List<SavedItem> mSavedItems = new ArrayList<>();
    private Context mContext;
    private FavoriteItemActionsOnClickListener favoriteItemActionsOnClickListener;
    private String agency;

    /**
     * Row actions, reported to the fragment.
     */
    public interface FavoriteItemActionsOnClickListener {
        void onOpenSavedItem(SavedItem savedItem);

        void onChangeColor(SavedItem savedItem, View v);

        void onDelete(SavedItem savedItem);
    }


    public FavoritesAdapter(Context context, List<SavedItem> savedItems, FavoriteItemActionsOnClickListener favoriteItemActionsOnClickListener) {
        mContext = context;
        this.favoriteItemActionsOnClickListener = favoriteItemActionsOnClickListener;
        this.mSavedItems = savedItems;
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.row_favorite, parent, false);
        return new FavoritesViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(final FavoritesViewHolder holder, int position) {

        final SavedItem savedItem = mSavedItems.get(holder.getAdapterPosition());

        holder.mBtnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteItemActionsOnClickListener.onOpenSavedItem(savedItem);
            }
        });

        holder.mBtnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteItemActionsOnClickListener.onChangeColor(savedItem, v);
            }
        });

        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteItemActionsOnClickListener.onDelete(savedItem);
            }
        });

        holder.card_view.setCardBackgroundColor(savedItem.backgroundColor);
        setTitleAndImage(holder, savedItem);
        setResults(holder, savedItem);
    }

    /**
     * A null predictions list means this item's fetch is pending (or failed): the result container
     * is hidden. An empty list means the fetch finished with nothing to show, which shows dashes.
     */
    private void setResults(FavoritesViewHolder holder, SavedItem savedItem) {

        if (savedItem.predictions != null) {

            List<String> resultsList = new ArrayList<>();

            // Route items show minutes only. Stop items prefix each prediction with a route label,
            // because one stop can mix several routes.
            if ("route".equals(savedItem.itemType)) {

                for (Prediction p : savedItem.predictions) {
                    resultsList.add(StringHelper.createFormattedMinuteString(p.minutes));
                }
            }

            else if ("stop".equals(savedItem.itemType)) {

                for (Prediction p : savedItem.predictions) {

                    Route route = MyContentHelper.newInstance(mContext).getRouteObjectForTag(p.routeTag);
                    // The shorter of title and tag is used as the label, as in the recent list.
                    String label = route.title.length() < route.tag.length() ? route.title : route.tag;
                    resultsList.add(label + "\n" + StringHelper.createFormattedMinuteString(p.minutes));
                }
            }


            //fill with '-'
            while (resultsList.size() < 4) {
                resultsList.add("-");
            }


            //set results on screen
            for (int i = 0; i < 4; i++) {
                holder.txtResults.get(i).setText(resultsList.get(i));
            }

            holder.resultContainer.setVisibility(View.VISIBLE);

        } else {
            // A recycled holder may still show another item's results.
            holder.resultContainer.setVisibility(View.GONE);
        }
    }

    private void setTitleAndImage(final FavoritesViewHolder holder, final SavedItem savedItem) {

        holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.imageView.setTag(savedItem);

        if ("route".equals(savedItem.itemType)) {

            // The agency string is looked up once and then reused for every later route row.
            if (agency == null) {
                agency = MyContentHelper.getAgencyString(mContext);
            }

            Route route = MyContentHelper.newInstance(mContext).getRouteObjectForTag(savedItem.routeTag);

            String label = MyContentHelper.getRouteCircleText(agency, route);

            // The label is drawn onto the holder's own circle bitmap. The image is set in the
            // callback, not when this call returns, and only if the row still shows this item.
            BitmapHelper.drawTextToBitmap(mContext.getResources(), label, 14, Color.WHITE, 50, 50, holder.circle, new BitmapHelper.OnBitmapResultCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    if (holder.imageView.getTag() == savedItem) {
                        holder.imageView.setImageBitmap(bitmap);
                    }
                }
            });

            //add dir arrow
            if (!TextUtils.isEmpty(savedItem.directionTag)) {
                int imgId = MyContentHelper.getImageResourceForDirection(MyContentHelper.newInstance(mContext).getDirectionObjectForTag(savedItem.directionTag));
                holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgId, 0);
            }

        } else if ("stop".equals(savedItem.itemType)) {

            holder.imageView.setImageResource(R.drawable.ic_directions_bus_black_24dp);
        }

        holder.txtTitle.setText(savedItem.customTitle);
    }

    @Override
    public int getItemCount() {
        return mSavedItems.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void swapList(List<SavedItem> savedItems) {
        mSavedItems = savedItems;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the row of the item equal to the given one (SavedItem's equals). Nothing happens
     * when no item matches.
     */
    public void updateSavedItem(SavedItem savedItem) {
        int index = mSavedItems.indexOf(savedItem);

        if (index > -1) {
            mSavedItems.set(index, savedItem);
            notifyItemChanged(index);
        }
    }


    // =========================================================================================
    // INNER CLASS VIEW HOLDER ITEM
    // =========================================================================================

    public static class FavoritesViewHolder extends RecyclerView.ViewHolder {

        CardView card_view;
        LinearLayout resultContainer;

        TextView txtTitle;
        ImageView imageView;
        Bitmap circle;

        List<TextView> txtResults = new ArrayList<>();
        ImageButton mBtnOpen;
        ImageButton mBtnColor;
        ImageButton mBtnDelete;

        /**
         * The circle bitmap is created once per holder, 26dp in size, and reused across binds.
         */
        public FavoritesViewHolder(View itemView, Context context) {
            super(itemView);
            card_view = itemView.findViewById(R.id.fav_card_view);
            resultContainer = itemView.findViewById(R.id.fav_result_container);
            circle = BitmapHelper.getCircularBitmap(BitmapHelper.dpToPx(context, 26), MyContentHelper.getColorResource(context, R.color.primary));
            txtTitle = itemView.findViewById(R.id.fav_txt_title);
            imageView = itemView.findViewById(R.id.fav_image);

            txtResults.add((TextView) itemView.findViewById(R.id.fav_result0));
            txtResults.add((TextView) itemView.findViewById(R.id.fav_result1));
            txtResults.add((TextView) itemView.findViewById(R.id.fav_result2));
            txtResults.add((TextView) itemView.findViewById(R.id.fav_result3));

            mBtnOpen = itemView.findViewById(R.id.fav_btn_open);
            mBtnColor = itemView.findViewById(R.id.fav_btn_color);
            mBtnDelete = itemView.findViewById(R.id.fav_btn_delete);
        }
    }
}
