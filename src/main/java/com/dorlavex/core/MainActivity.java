/*
 * Decides at startup whether the privacy policy must be shown first, and if so hands off and
 * closes without building any UI. Otherwise it sets up the toolbar, the navigation drawer and the
 * ad area, and on a fresh start shows the saved default section. A VIEW intent whose data has the
 * path "route/<tag>" or "stop/<tag>" opens the matching detail screen. That intent can arrive at
 * launch through onCreate or later through onNewIntent. The back key first closes an open drawer,
 * then steps back inside a visible InfoFragment's web view, and only then leaves the screen.
 */
package com.dorlavex.core;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dorlavex.core.f._base.BaseMainActivity;
import com.dorlavex.core.f._base.WhatsNewDialogFragment;
import com.dorlavex.core.f.info.InfoFragment;
import com.dorlavex.core.f.wizard.RoutesFragment;
import com.dorlavex.core.services.DbPreparationService;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.util.List;

/**
 * The launcher: the drawer, the section of the default feature, and the search results.
 */
public class MainActivity extends BaseMainActivity implements RoutesFragment.RoutesListFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() alone would not stop the rest of onCreate, so the return keeps the layout, the
        // service start and the intent handling from running on an activity that is closing.
        if (!SharedPreferenceHelper.hasSeenPrivacyPolicy(this)) {
            IntentHelper.startPrivacyPolicyActivity(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The menu icon replaces the up arrow, and onOptionsItemSelected turns the home press
            // into a drawer toggle instead of up navigation.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initNavigationBar(toolbar);
        initAdView(findViewById(R.id.llAdViewContainer));

        // The section and the what's-new dialog are added only on a fresh start; after recreation
        // the fragment manager restores its fragments, and adding them again would stack
        // duplicates.
        if (savedInstanceState == null) {
            showFragment(SharedPreferenceHelper.getDefaultFeature(this));
            try {
                // The version check can throw NameNotFoundException; it is only logged, and the
                // dialog is skipped.
                if (SharedPreferenceHelper.isNewlyInstalledVersion(this)) {
                    WhatsNewDialogFragment.newInstance("file:///android_asset/whats_new.html")
                            .show(getFragmentManager(), "whats new");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The service start runs on every onCreate that passes the policy check, including
        // recreations.
        startService(new Intent(this, DbPreparationService.class));
        // The launching intent goes through the same path as one delivered later through
        // onNewIntent.
        openSearchResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openSearchResult(intent);
    }

    /**
     * A picked search suggestion arrives as VIEW with data "route/<tag>" or "stop/<tag>".
     */
    private void openSearchResult(Intent intent) {
        Uri data = intent.getData();
        // For data ending in /route/42, getPathSegments gives ["route", "42"], which opens route
        // detail for tag "42".
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || data == null) {
            return;
        }
        List<String> segments = data.getPathSegments();
        // Data with fewer than two segments is ignored, and so is a first segment other than
        // "route" or "stop".
        if (segments.size() < 2) {
            return;
        }
        if ("route".equals(segments.get(0))) {
            IntentHelper.startRouteDetailActivity(this, segments.get(1));
        } else if ("stop".equals(segments.get(0))) {
            IntentHelper.startStopDetailActivity(this, segments.get(1));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The checks run in order (drawer, then web view history, then default), so one back press
        // undoes only one thing.
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawers();
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_INFO_FRAGMENT);
        if (fragment instanceof InfoFragment && fragment.isVisible() && ((InfoFragment) fragment).canWebViewGoBack()) {
            ((InfoFragment) fragment).webViewGoBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRouteSelected(String routeTag, View routeNameTextView) {
        IntentHelper.startRouteDetailActivity(this, routeTag);
    }

    @Override
    public void onRoutePathImageSelected(String routeTag) {
        // This activity's class name is passed along with the route tag.
        IntentHelper.startRoutePathMapActivity(this, routeTag, getClass().getName());
    }
}
