/*
 * Takes the action-bar callback from the hosting activity at creation, then on each resume builds
 * a fresh adapter from the reminders in the shared preferences and sets the section title. Each
 * row's delete button removes that reminder from storage and rebuilds the list the same way, so
 * the screen always reflects what is stored rather than keeping a copy of its own.
 */
package com.dorlavex.core.f.reminder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BaseFragment;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's reminders section: lists the stored reminders (route, stop, minutes before) and
 * deletes one with its row's button. The list is re-read on every resume, so reminders the
 * service has fired and dropped disappear.
 */
public class ReminderFragment extends BaseFragment {

    private ListView mListView;
    private ActionBarCallback actionbarCallback;

    public static ReminderFragment newInstance() {
        ReminderFragment fragment = new ReminderFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity may not implement the callback; the field then stays null and onResume
        // skips the title.
        if (getActivity() instanceof ActionBarCallback) {
            actionbarCallback = (ActionBarCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminders, container, false);
        mListView = view.findViewById(R.id.listview_reminders);
        // The list shows this view instead of rows whenever the adapter's count is 0.
        mListView.setEmptyView(view.findViewById(R.id.reminders_empty));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadList();
        if (actionbarCallback != null) {
            actionbarCallback.setActionBarTitle(getString(R.string.reminders_section_title));
        }
    }

    /**
     * A new adapter over a freshly read list, rather than a change notice to the old one, so
     * removals made elsewhere, such as by the service, show up too.
     */
    private void reloadList() {
        mListView.setAdapter(new ReminderAdapter(getActivity(), SharedPreferenceHelper.getReminders(getActivity())));
    }

    private class ReminderAdapter extends BaseAdapter {

        private final Context context;
        private final List<Reminder> reminders;

        ReminderAdapter(Context context, List<Reminder> reminders) {
            this.context = context;
            // A null list becomes an empty one, so getCount returns 0 and the empty view shows.
            this.reminders = reminders != null ? reminders : new ArrayList<Reminder>();
        }

        @Override
        public int getCount() {
            return reminders.size();
        }

        @Override
        public Reminder getItem(int position) {
            return reminders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old texts and listener, so every field below is set again
            // for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.reminder_list_row, parent, false);
            }
            final Reminder reminder = getItem(position);

            TextView route = convertView.findViewById(R.id.reminder_row_route);
            TextView stop = convertView.findViewById(R.id.reminder_row_stop);
            TextView minutes = convertView.findViewById(R.id.reminder_row_minutes);
            ImageButton delete = convertView.findViewById(R.id.reminder_row_delete);

            // A null routeTag marks a stop-wide reminder; its stored route title is empty, so
            // getRouteName would fall back to the null tag and the all-routes label is used
            // instead.
            route.setText(reminder.routeTag == null ? context.getString(R.string.reminder_all_routes)
                    : reminder.getRouteName());
            stop.setText(reminder.getStopName());
            // The count both picks the plural form and fills the number, e.g. 1 gives the singular
            // text and 10 the plural.
            minutes.setText(context.getResources().getQuantityString(R.plurals.reminder_minutes_before,
                    reminder.triggerBeforeInMin, reminder.triggerBeforeInMin));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reminder equality compares only the route and stop tags, so the match does
                    // not depend on the lead time or the names.
                    SharedPreferenceHelper.removeReminder(context, reminder);
                    // Rebuilds the adapter so the deleted row disappears and positions shift.
                    reloadList();
                }
            });
            return convertView;
        }
    }
}
