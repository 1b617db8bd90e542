package com.dorlavex.core.f.recent;

import android.view.View;

import com.dorlavex.core.models.RecentItem;

/**
 * Row actions of the recent list. The adapter reports the taps and the fragment acts on them.
 */
public interface RecentItemActionsOnClickListener {

    void onOpenSavedItem(RecentItem recentItem);

    /**
     * @param position the adapter position of the row, used to find its view holder
     * @param v        the refresh button that was tapped
     */
    void onRefresh(RecentItem recentItem, int position, View v);
}
