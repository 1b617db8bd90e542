/*
 * Cursor adapter for a spinner that hides the first row of the drop-down list. Position 0 becomes
 * an invisible TextView with no padding. Every other position is built by the base class with
 * convertView passed as null, so no view is recycled between the hidden row and the real ones.
 */
package com.dorlavex.core.f.shared;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Modified SimpleCursorAdapter to hide first item
 */
public class SpinnerSimpleCursorAdapter extends SimpleCursorAdapter {

    Cursor mCursor = null;

    public SpinnerSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.mCursor = c;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (position == 0) {
            v = new TextView(parent.getContext());
            v.setPadding(0, 0, 0, 0);
            v.setVisibility(View.GONE);
        } else {
            // Passing null instead of convertView stops the hidden row-0 view from being reused to
            // show a real row.
            v = super.getDropDownView(position, null, parent);
        }
        return v;
    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
