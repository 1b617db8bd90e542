/*
 * Lists the user's unexpired hotstops and lets them add one, through a stop-picking activity, or
 * delete one after confirming. The geofence and storage work is passed to HotstopManager together
 * with a GoogleApiClient that this fragment owns. That work finishes asynchronously, so the list
 * is rebuilt whenever the manager's local broadcast reaches the receiver held here, as well as on
 * every resume. Deleting needs the client to be connected already, and adding needs location
 * permission and location services turned on.
 */
package com.dorlavex.core.f.hotstop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BaseFragment;
import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.f.map.LocationPermissionRequestHelper;
import com.dorlavex.core.models.Hotstop;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.ConnectivityHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's listener for delete clicks and as the client's connection callbacks, of
 * which only the failure callback does any work.
 */
public class HotstopFragment extends BaseFragment implements HotStopAdapter.HotstopAdapterListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = HotstopFragment.class.getName();

    private ListView mListView;
    private HotStopAdapter adapter;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Starts as an empty list, so the adapter still gets a list if the first load from storage
     * throws.
     */
    private List<Hotstop> hotstops = new ArrayList<>();
    /**
     * The picker's result comes back to onActivityResult under this same code.
     */
    private static final int NEW_HOT_STOP_REQUEST_CODE = 25646;
    private ActionBarCallback actionbarCallback;
    private Context mContext;
    private GeofenceBroadcastReceiver mGeofenceBroadcastReceiver;

    /**
     * Passed only to the permission helper when a permission request is made.
     */
    private static final int LOCATION_REQUEST_PERMISSION = 0xe2;

    public static HotstopFragment newInstance() {
        HotstopFragment mFragment = new HotstopFragment();
        // An empty bundle is set so that getArguments returns a bundle rather than null.
        mFragment.setArguments(new Bundle());
        return mFragment;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // When Play Services offers a resolution, it is started on the activity under code 1545, a
        // code that onActivityResult here does not handle. If starting it throws, the failure is
        // only logged.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), 1545);
            } catch (IntentSender.SendIntentException | ActivityNotFoundException e) {
                e.printStackTrace();
                FirebaseAnalyticsHelper.logEvent(getActivity(), "error", new BundleBuilder()
                        .putString("Message", "onConnectionFailed - " + e.getMessage())
                        .putString("Happened in", HotstopFragment.class.getSimpleName())
                        .create());
            }
        } else {
            // Without a resolution, the Play Services error dialog for the code is shown, and
            // cancelling it just dismisses it. The failure is logged to analytics in this branch
            // too.
            GooglePlayServicesUtil.showErrorDialogFragment(result.getErrorCode(), getActivity(), null,
                    1545, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            FirebaseAnalyticsHelper.logEvent(getActivity(), "error", new BundleBuilder()
                    .putString("Message", "onConnectionFailed - no Resolution")
                    .putString("Happened in", HotstopFragment.class.getSimpleName())
                    .create());
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
        mContext = getActivity();
        // The client is only built here. It is connected in onResume and disconnected in onDestroy.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The action must match the one HotstopManager sends after geofences are added or removed.
        // Otherwise the list would not refresh when those asynchronous changes finish.
        IntentFilter mGeofenceAddedIntentFilter = new IntentFilter("ASZXVL GEOFENCE ADDED");
        mGeofenceBroadcastReceiver = new GeofenceBroadcastReceiver();
        // Registers the BroadcastReceiver and its intent filters, until onDestroy
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mGeofenceBroadcastReceiver,
                mGeofenceAddedIntentFilter
        );

        // The title is set in onResume only when the host activity implements the callback;
        // otherwise that step is skipped.
        if (getActivity() instanceof ActionBarCallback) {
            actionbarCallback =(ActionBarCallback) getActivity();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.hotstops, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_add_new_hotstop) {
            // The limit counts the rows in the list as of its last reload. For example, with two
            // hotstops shown, tapping add only shows the toast and logs the click.
            if (mListView.getCount() >= 2) {
                Toast.makeText(mContext,
                        R.string.only_two_alarms_remove_one_to_create_another_,
                        Toast.LENGTH_SHORT).show();
            } else {
                // ask for location permission if we don't have it yet
                LocationPermissionRequestHelper.requestLocationPermissionsIfNecessary(getActivity(),
                        LOCATION_REQUEST_PERMISSION);
                // If permission is still not granted right after asking, the tap ends here without
                // opening the picker or logging the click, so the user has to tap add again.
                if (!LocationPermissionRequestHelper.hasLocationPermission(getActivity())) {
                    return true;
                }

                // With location services off, a dialog about GPS and Wi-Fi is shown instead of the
                // picker.
                if (!ConnectivityHelper.isLocationOn(getActivity())) {
                    ConnectivityHelper.showGpsWifiDialog(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), HotstopChooseStopActivity.class);
                    intent.putExtra("from_class", TAG);
                    startActivityForResult(intent, NEW_HOT_STOP_REQUEST_CODE);
                }
            }
            // Firebase
            FirebaseAnalyticsHelper.logEvent(getActivity(), "hotstop_click_add", null);
        }
        // Returns false for every item, including after add has been handled.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NEW_HOT_STOP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picker is expected to return the chosen stop's tag under "stop tag". A tag that
            // resolves to no Stop adds nothing and gives no message.
            String tag = data.getExtras().getString("stop tag");
            final Stop stopObjectForStopTag = MyContentHelper.newInstance(getActivity()).getStopObjectForStopTag(tag);
            if (stopObjectForStopTag != null) {
                Hotstop newHotstop = new Hotstop(stopObjectForStopTag);
                try {
                    // Only the storage reads inside addHotstop can throw. A geofence registration
                    // that fails, times out or finds the client disconnected throws nothing here
                    // and simply leaves the list unchanged, because no broadcast is sent.
                    HotstopManager.getInstance().addHotstop(getActivity(), newHotstop, mGoogleApiClient);
                    // Firebase
                    FirebaseAnalyticsHelper.logEvent(getActivity(), "hotstop_alarm_added", null);
                } catch (IOException e) {
                    L.printStackTrace(e);
                    Toast.makeText(mContext, R.string.hotstop_not_added, Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        FrameLayout mFrameLayoutContainer = MyContentHelper.buildFrameLayoutContainer(getActivity());
        // The container is passed only for layout parameters; the view is not attached to it.
        View mView = inflater.inflate(R.layout.fragment_hotspots, mFrameLayoutContainer, false);
        mListView = mView.findViewById(R.id.listview_hotstops);
        TextView mHotstopHomeMessage = mView.findViewById(R.id.hotstop_home_message);

        try {
            // If reading storage throws, the list loaded before is kept, which is the empty list
            // the first time.
            hotstops = HotstopManager.getInstance().getUnExpiredHotstops(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The fragment is passed as the listener so that delete taps in a row reach
        // onDeleteClicked.
        adapter = new HotStopAdapter(getActivity().getApplicationContext(), hotstops, this);
        TextView emptyView = mView.findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(adapter);
        // Firebase
        FirebaseAnalyticsHelper.logEvent(getActivity(), "hotstop_enter", null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connecting is asynchronous, so just after resume the client may not be connected yet.
        // Until it is, delete shows the toast and the manager's geofence steps return without
        // doing anything.
        mGoogleApiClient.connect();
        try {
            // Reloading here drops hotstops that expired while the fragment was paused.
            reloadList(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (actionbarCallback != null) {
            actionbarCallback.setActionBarTitle(getString(R.string.title_hotstops));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        // Uses the same manager instance that onCreate registered the receiver with; without this
        // call the receiver would keep outliving the fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGeofenceBroadcastReceiver);
    }

    /**
     * Nothing happens on connect; the list is not reloaded and no pending work is retried.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onDeleteClicked(final Hotstop hotStop) {
        // Checked before the dialog opens, because the manager's removal also returns silently
        // without a connected client.
        if (!mGoogleApiClient.isConnected()) {
            Toast.makeText(getActivity(), "Google play services is not connected", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_this_hotstop_)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The removal finishes asynchronously, and the list updates when the
                            // manager's broadcast arrives rather than here. Only the storage reads
                            // can throw.
                            HotstopManager.getInstance().removeHotstop(getActivity(), hotStop, mGoogleApiClient);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.hotstop_not_deleted, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Rebuilds both the list and a new adapter on every call instead of updating the old adapter
     * in place. It is called from onResume and from the broadcast receiver.
     */
    private void reloadList(Context context) throws IOException {
        hotstops = HotstopManager.getInstance().getUnExpiredHotstops(context);
        adapter = new HotStopAdapter(mContext, hotstops, this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    class GeofenceBroadcastReceiver extends BroadcastReceiver {
        public GeofenceBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored. Since the receiver is registered for a single action, the
            // equality check matches every broadcast that reaches it.
            if (intent == null) {
                return;
            }

            if (intent.getAction().equals("ASZXVL GEOFENCE ADDED")) {
                try {
                    reloadList(context);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the dialog without showing it, so the caller has to call show.
     */
    public AlertDialog getErrorAlertDialog(String title, String message) {
        return new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .create();
    }
}
