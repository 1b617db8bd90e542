package com.dorlavex.core.f.stops;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.dorlavex.core.R;
import com.dorlavex.core.f._base.BaseActivity;
import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.f.shared.prediction.PredictionFragment;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;
import com.dorlavex.core.utils.helpers.StringHelper;

import java.util.List;

/**
 * Shows the predictions of every route at one stop. The stop can be made a favourite and its
 * routes' vehicles opened on the vehicles map. Up and Back rebuild the parent stack when this
 * screen was opened by a deep link.
 */
public class StopDetailActivity extends BaseActivity
        implements PredictionFragment.PredictionFragmentListener {

    public final String TAG = StopDetailActivity.class.getSimpleName();
    private static final String TAG_FRAGMENT_PREDICTIONS = "PredictionFragment";

    /**
     * Predictions of all routes at the stop share one list, so the cap is higher than the three
     * rows of route detail.
     */
    private static final int MAX_PREDICTIONS = 20;

    private Stop mStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "stop tag", with its space, is the key IntentHelper uses and onSaveInstanceState writes.
        String stopTag;
        if (savedInstanceState != null) {
            stopTag = savedInstanceState.getString("stop tag");
        } else {
            stopTag = getIntent().getStringExtra("stop tag");
        }
        mStop = MyContentHelper.newInstance(this).getStopObjectForStopTag(stopTag);

        setContentView(R.layout.activity_stop_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mStop.title);
        }

        ViewGroup adViewContainer = findViewById(R.id.llAdViewContainer);
        initAdView(adViewContainer);

        // A fragment restored from the saved state loads its data itself in onStart.
        if (getFragmentManager().findFragmentByTag(TAG_FRAGMENT_PREDICTIONS) == null) {
            initOrReloadPredictionFragment();
        }
        saveStopAsRecent(mStop);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mStop != null) {
            outState.putString("stop tag", mStop.tag);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reuses an existing prediction fragment and only reloads its data, so a refresh never stacks
     * a second fragment.
     */
    private void initOrReloadPredictionFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_FRAGMENT_PREDICTIONS);
        if (fragment != null) {
            ((PredictionFragment) fragment).processAndLoadFragmentData();
        } else {
            PredictionFragment predictionFragment = PredictionFragment.newInstance(mStop.tag, MAX_PREDICTIONS);
            getFragmentManager().beginTransaction().replace(R.id.predictionsContainer, predictionFragment, TAG_FRAGMENT_PREDICTIONS).commit();
        }
    }

    private void saveStopAsRecent(Stop stop) {
        SavedItem stopItem = new SavedItem();
        // 0xFF00FF00, opaque green, the same background route detail gives its recent items.
        int colorBg = Color.GREEN;
        stopItem.setAsStopItem(stop.tag, stop.title, colorBg);

        SharedPreferenceHelper.putRecentItem(this, new RecentItem(stopItem, System.currentTimeMillis()));
    }

    /**
     * The probe has no title and color -1; SavedItem.equals compares only type and tags.
     */
    private boolean isStopAlreadyInFavorite(Stop stop) {
        SavedItem itemToCheck = new SavedItem();
        itemToCheck.setAsStopItem(stop.tag, null, -1);
        List<SavedItem> savedItems = SharedPreferenceHelper.getSavedItems(this);

        for (SavedItem item : savedItems) {
            if (item.equals(itemToCheck)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores or removes the stop as a favourite and shows the matching icon.
     */
    private void setAsFavorite(MenuItem favoriteMenuItem, boolean isFavorite) {
        SavedItem mySavedItem = new SavedItem();
        mySavedItem.setAsStopItem(mStop.tag, mStop.title, -1);

        if (isFavorite) {
            SharedPreferenceHelper.putFavorites(this, mySavedItem);
        } else {
            SharedPreferenceHelper.deleteFavorites(this, mySavedItem);
        }
        showFavoriteState(favoriteMenuItem, isFavorite);
    }

    private void showFavoriteState(MenuItem favoriteMenuItem, boolean isFavorite) {
        favoriteMenuItem.setChecked(isFavorite);
        favoriteMenuItem.setIcon(isFavorite ? R.drawable.ic_action_favorite1 : R.drawable.ic_action_favorite0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stop_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only shows the stored state; the favourite is written when the item is toggled.
        MenuItem menuItemFavorite = menu.findItem(R.id.menu_item_favorite);
        showFavoriteState(menuItemFavorite, isStopAlreadyInFavorite(mStop));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            IntentHelper.openParentActivity(this, TAG);
            return true;
        }
        if (id == R.id.menu_item_refresh) {
            initOrReloadPredictionFragment();
            return true;
        }
        if (id == R.id.menu_item_favorite) {
            setAsFavorite(item, !item.isChecked());
            return true;
        }
        if (id == R.id.menu_item_vehicles_map) {
            String[] routeTags = StringHelper.createStringArrayFromCsvString(mStop.routesCsv);
            IntentHelper.startVehiclesMapActivity(this, routeTags, mStop.tag, StopDetailActivity.class.getName());

            FirebaseAnalyticsHelper.logEvent(getApplicationContext(), "stop_detail_click_vehicles_map",
                    new BundleBuilder().putString("stop_tag", mStop.tag).create());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened by a deep link, this screen may have nothing beneath it, so Back goes to the
        // parent like Up does.
        if (getIntent().getBooleanExtra("is this action a deeplink", false)) {
            IntentHelper.openParentActivity(this, TAG);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSwipeRefreshed() {
        initOrReloadPredictionFragment();
    }

    /**
     * Stop detail reloads on swipe or the refresh item only; nothing is scheduled here.
     */
    @Override
    public void onPredictionsPostExecute() {
    }

    /**
     * There is no map on this screen to centre on the row's vehicle.
     */
    @Override
    public void onPredictionRowClick(long id) {
    }

    @Override
    public void onAppInviteButtonClicked() {
        String agencyName = getString(R.string.settings_default_agency_value_readable);
        String message = agencyName + " " + mStop.title;
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(message)
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        int requestCode = 4580;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRateAppButtonClicked() {
        IntentHelper.startRateTheApp(this);
        FirebaseAnalyticsHelper.logEvent(getApplicationContext(), "stop_detail_rate", null);
    }
}
