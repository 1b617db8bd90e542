/*
 * Runs a two-step picker: a directions list for the route tag passed in the launching intent, then
 * a stops list for the chosen directions, and finally the route detail screen for the picked stop.
 * Both lists live in the flContainer frame and are found by their tag constants, so each step
 * removes any fragment holding either tag before adding its own. The fragments call back through
 * the listener methods here, including setActionBarTitle, which needs the toolbar looked up in
 * onCreate. Selections are logged as analytics events.
 */
package com.dorlavex.core.f.wizard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BaseActivity;
import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.IntentHelper;

/**
 * The activity for user to select a direction and stops to later build a saved item
 */
public class WizardActivity extends BaseActivity implements ActionBarCallback,
DirectionsFragment.DirectionsFragmentListener,
StopsFragment.StopsFragmentListener {

    /**
     * Each tag is the fragment class's simple name. onCreate and onDirectionsSelected look
     * fragments up and add them under these same strings, so changing one stops stale fragments
     * from being removed.
     */
    public static final String FTAG_WIZARD_DIRECTIONS_FRAGMENT  = DirectionsFragment.class.getSimpleName();
    public static final String FTAG_WIZARD_STOPS_FRAGMENT       = StopsFragment.class.getSimpleName();

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard);
        // Runs after setContentView so the ad container view can be found in the inflated layout.
        super.initAdView(findViewById(R.id.llAdViewContainer));
        toolbar = findViewById(R.id.toolbar);

        // On recreation the fragment manager restores the fragments it held, so a new directions
        // fragment is added only on a fresh start; otherwise a second one would stack in the
        // container.
        if (savedInstanceState==null) {

            String routeTag = getIntent().getStringExtra("routeTag");

            // get fragment and remove if exists
            FragmentManager fm          = getFragmentManager();
            Fragment oldDirFragment     = fm.findFragmentByTag(FTAG_WIZARD_DIRECTIONS_FRAGMENT);
            Fragment oldStopFragment    = fm.findFragmentByTag(FTAG_WIZARD_STOPS_FRAGMENT);
            FragmentTransaction ft      = fm.beginTransaction();
            if (oldDirFragment!=null)    { ft.remove(oldDirFragment); }
            if (oldStopFragment!=null)   { ft.remove(oldStopFragment); }

            // build a new one
            DirectionsFragment fragment = DirectionsFragment.newInstance(routeTag);
            ft.add(R.id.flContainer, fragment, FTAG_WIZARD_DIRECTIONS_FRAGMENT);
            ft.commit();
        }
    }

    @Override
    public void onDirectionsSelected(String routeTag, String[] directionTags) {

        // get fragment and remove if exists
        FragmentManager fm = getFragmentManager();
        Fragment stopFragment = fm.findFragmentByTag(FTAG_WIZARD_STOPS_FRAGMENT);
        Fragment dirFragment = getFragmentManager().findFragmentByTag(FTAG_WIZARD_DIRECTIONS_FRAGMENT);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (dirFragment!=null)    { ft.remove(dirFragment); }
        if (stopFragment!=null)   { ft.remove(stopFragment); }

        // build a new one
        Fragment stopsFragment = StopsFragment.newInstance(routeTag, directionTags);

        // Because the transaction is on the back stack, pressing back reverses it: the stops
        // fragment goes and the removed directions fragment returns.
        ft.add(R.id.flContainer, stopsFragment, FTAG_WIZARD_STOPS_FRAGMENT).addToBackStack(null).commit();

        FirebaseAnalyticsHelper.logEvent(
                getApplicationContext(),
                "wiz_directions_click_direction",
                new BundleBuilder()
                        .putStringArray("direction_tag", directionTags)
                        .create()
        );
    }

    @Override
    public void onDirectionSelected(String routeTag, String directionTag) {
        // Wraps one tag so single and multiple selections share one path, e.g. "A" becomes {"A"}.
        onDirectionsSelected(routeTag, new String[]{ directionTag });
    }

    @Override
    public void routePathImageClicked(String routeTag) {
        IntentHelper.startRoutePathMapActivity(this, routeTag, "WizardActivity");
    }

    @Override
    public void onStopSelected(String routeTag, String[] directionTags, String stopTag, View sharedElementView) {

        // set up shared element transitions
        View title = sharedElementView.findViewById(R.id.textViewStopTitle);
        // A shared-element transition on the stop title is used only from API 16 and only when the
        // tapped row holds that title view; otherwise the detail screen starts plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && title != null) {

            ActivityOptionsCompat options;
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    title,
                    getResources().getString(R.string.transition_stop_title));

            // Only the first direction tag is passed on, so directionTags must hold at least one
            // element.
            IntentHelper.startRouteDetailActivity(this, routeTag, directionTags[0], stopTag, options);
        }
        else { IntentHelper.startRouteDetailActivity(this, routeTag, directionTags[0], stopTag); }

        // Analytics
        FirebaseAnalyticsHelper.logEvent(
                getApplicationContext(),
                "wiz_stops_click_stop",
                new BundleBuilder().putString("stop_tag", stopTag).create()
        );
    }

    @Override
    public void setActionBarTitle(String title) {
        // Installs the toolbar as the action bar on each call, so this must run after onCreate has
        // set the toolbar field.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab!=null) {
            ab.setTitle(title);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }
}
