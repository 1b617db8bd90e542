package com.dorlavex.core.f.reminder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.helpers.MyContentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks how many minutes before the arrival of the route's next bus at the stop the user wants to
 * be notified. The stored choice is preselected; OK reports the choice with the route and stop
 * titles (the names the reminder shows).
 */
public class ReminderOptionsDialogFragment extends DialogFragment {

    private ReminderOptionsDialogFragmentListener listener;
    private int checkedItem = -1;

    public interface ReminderOptionsDialogFragmentListener {
        void onOk(int beforeInMin, List<String> tmplNames);
    }

    /**
     * @param selectedMinutes the stored lead time in minutes, or -1 for none
     */
    public static ReminderOptionsDialogFragment newInstance(int selectedMinutes, String routeTag, String stopTag) {
        ReminderOptionsDialogFragment fragment = new ReminderOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("selected minutes", selectedMinutes);
        args.putString("routeTag", routeTag);
        args.putString("stop tag", stopTag);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ReminderOptionsDialogFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int[] minutes = getResources().getIntArray(R.array.reminder_minutes_before_values);
        String[] labels = getResources().getStringArray(R.array.reminder_minutes_before_labels);

        if (savedInstanceState != null) {
            checkedItem = savedInstanceState.getInt("checked item", -1);
        } else {
            int selectedMinutes = getArguments().getInt("selected minutes", -1);
            for (int i = 0; i < minutes.length; i++) {
                if (minutes[i] == selectedMinutes) {
                    checkedItem = i;
                }
            }
        }

        final List<String> tmplNames = buildNames(getArguments().getString("routeTag"),
                getArguments().getString("stop tag"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.reminder_dialog_title, tmplNames.get(0), tmplNames.get(1)))
                .setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkedItem = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing chosen: nothing to report.
                        if (checkedItem >= 0 && listener != null) {
                            listener.onOk(minutes[checkedItem], tmplNames);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("checked item", checkedItem);
    }

    /**
     * The route title, then the stop title, read from the bundled database. A missing route (or a
     * null routeTag) leaves an empty route title.
     */
    private List<String> buildNames(String routeTag, String stopTag) {
        MyContentHelper helper = MyContentHelper.newInstance(getActivity());
        List<String> names = new ArrayList<>();
        String routeTitle = "";
        if (routeTag != null) {
            Route route = helper.getRouteObjectForTag(routeTag);
            routeTitle = route.title != null && route.title.length() > 0 ? route.title : routeTag;
        }
        names.add(routeTitle);
        Stop stop = helper.getStopObjectForStopTag(stopTag);
        names.add(stop.title != null && stop.title.trim().length() > 0 ? stop.title : stopTag);
        return names;
    }
}
