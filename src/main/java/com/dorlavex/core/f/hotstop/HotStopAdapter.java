/*
 * Adapts a caller-owned list of Hotstop objects to a ListView, so the caller must call
 * notifyDataSetChanged after changing that list. getView inflates a row only when none is
 * recycled, keeps its three child views in a ViewHolder stored as the row's tag, and then binds
 * the title, expiry text and delete action on every call. The expiry text is computed by
 * HotstopManager at bind time, so it is only as fresh as the last redraw.
 */
package com.dorlavex.core.f.hotstop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Hotstop;

import java.util.List;

/**
 * One row per hotstop: its title (the custom title when set, else the stop's), the time left
 * before it expires and a delete button reported to the listener. The list is kept by reference.
 */
public class HotStopAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Hotstop> mHotstops;
    /**
     * May be null. Delete clicks are then ignored.
     */
    private final HotstopAdapterListener mListener;

    public interface HotstopAdapterListener {
        void onDeleteClicked(Hotstop hotstop);
    }

    public HotStopAdapter(Context context, List<Hotstop> hotstops, HotstopAdapterListener listener) {
        mContext = context;
        mHotstops = hotstops;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mHotstops.size();
    }

    @Override
    public Hotstop getItem(int position) {
        return mHotstops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hotstop_list_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set above, so findViewById runs once per
            // inflated row.
            holder = (ViewHolder) convertView.getTag();
        }

        final Hotstop hotstop = getItem(position);
        holder.title.setText(getTitle(hotstop));
        holder.timeLeft.setText(mContext.getString(R.string.hotstop_expires_in,
                HotstopManager.getApproxHotstopExpiryTimeLeft(hotstop.getExpiryDateMillis())));
        // A new listener is set on every bind because recycled rows move between positions. The
        // captured hotstop is always this row's current item.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteClicked(hotstop);
                }
            }
        });
        return convertView;
    }

    /**
     * The custom title wins when it is set and not empty.
     */
    static String getTitle(Hotstop hotstop) {
        String customTitle = hotstop.getCustomTitle();
        // An empty custom title also falls back. For example, "" yields the stop's own title.
        if (customTitle != null && customTitle.length() > 0) {
            return customTitle;
        }
        return hotstop.getStop().title;
    }

    private static class ViewHolder {
        final TextView title;
        final TextView timeLeft;
        final ImageButton delete;

        ViewHolder(View row) {
            title = row.findViewById(R.id.hotstop_row_title);
            timeLeft = row.findViewById(R.id.hotstop_row_time_left);
            delete = row.findViewById(R.id.hotstop_row_delete);
        }
    }
}
