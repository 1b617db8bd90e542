/*
 * Runs the app's main screen: a navigation drawer whose entries swap one section fragment at a
 * time into main_container, a help button whose topic follows the current section, and a
 * remove-ads purchase flow. initNavigationBar must run first, because it binds the drawer and
 * navigation view that every launch method, replaceFragment and the drawer helpers use. Each
 * launch method reuses the fragment found under its tag or builds a new one. It then records the
 * matching drawer constant in mSelectedDrawerItem and commits the swap. Saved items from the
 * favorites list open a detail screen chosen by which of their tags resolve to objects.
 */
package com.dorlavex.core.f._base;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f.fav.FavoritesFragment;
import com.dorlavex.core.f.hotstop.HotstopFragment;
import com.dorlavex.core.f.info.InfoFragment;
import com.dorlavex.core.f.map.NearmeAmazonMapFragment;
import com.dorlavex.core.f.map.NearmeMapFragment;
import com.dorlavex.core.f.recent.RecentFragment;
import com.dorlavex.core.f.reminder.ReminderFragment;
import com.dorlavex.core.f.wizard.RoutesFragment;
import com.dorlavex.core.models.Direction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.openiab.OnCheckInventoryListener;
import com.dorlavex.core.openiab.OnPurchaseFinishListener;
import com.dorlavex.core.openiab.PurchaseManager;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.firebase.MyUserProperty;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.StringHelper;

import java.util.Locale;

import org.onepf.oms.appstore.googleUtils.Purchase;

public abstract class BaseMainActivity extends BaseActivity implements ActionBarCallback, FavoritesFragment.OnFavoritesFragmentListener {

    /**
     * Distinct section identifiers stored in mSelectedDrawerItem and accepted by showFragment;
     * they are compared only with each other, never with menu resource ids such as
     * R.id.item_route.
     */
    public static final int HOTSTOPS_DRAWER_ITEM = 2341;
    public static final int RECENT_DRAWER_ITEM = 2353;
    private static final int SEARCH_DRAWER_ITEM = 2152;
    private static final int APP_NAME_DRAWER_ITEM = 2531;
    public static final int ROUTES_DRAWER_ITEM = 2532;
    public static final int INFO_DRAWER_ITEM = 3423;
    public static final int NEARME_DRAWER_ITEM = 3453;
    public static final int REMINDERS_DRAWER_ITEM = 4253;
    public static final int FAVORITES_DRAWER_ITEM = 4523;
    private static final int BUY_DRAWER_ITEM = 5279;

    protected DrawerLayout mDrawerLayout;
    /**
     * Starts at 0, which matches no constant, so until a launch method runs the help button keeps
     * its fallback topic "route".
     */
    protected int mSelectedDrawerItem;
    /**
     * Tags under which replaceFragment registers each section fragment, so the matching launch
     * method can find and reuse the instance already held by the fragment manager instead of
     * adding a duplicate.
     */
    protected static final String FRAGMENT_TAG_ROUTES_FRAGMENT = "FRAGMENT_TAG_ROUTES_FRAGMENT";
    protected static final String FRAGMENT_TAG_NEARME_AMAZON_MAP_FRAGMENT = "FRAGMENT_TAG_NEARME_AMAZON_MAP_FRAGMENT";
    protected static final String FRAGMENT_TAG_NEARME_MAP_FRAGMENT = "FRAGMENT_TAG_NEARME_MAP_FRAGMENT";
    protected static final String FRAGMENT_TAG_HOTSTOP_FRAGMENT = "FRAGMENT_TAG_HOTSTOP_FRAGMENT";
    protected static final String FRAGMENT_TAG_REMINDERS_FRAGMENT = "FRAGMENT_TAG_REMINDERS_FRAGMENT";
    protected static final String FRAGMENT_TAG_FAVORITES_FRAGMENT = "FRAGMENT_TAG_FAVORITES_FRAGMENT";
    protected static final String FRAGMENT_TAG_RECENT_FRAGMENT = "FRAGMENT_TAG_RECENT_FRAGMENT";
    protected static final String FRAGMENT_TAG_INFO_FRAGMENT = "FRAGMENT_TAG_INFO_FRAGMENT";
    protected NavigationView navigationView;
    /**
     * Created while the activity is constructed, so it is bound to the thread that builds the
     * activity; showThankYouToast posts through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void initAdView(final ViewGroup adContainer) {
        super.initAdView(adContainer);
    }

    protected void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    protected boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    protected void toggleDrawer() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawers();
        } else {
            openDrawer();
        }
    }

    /**
     * Does nothing when no support action bar is set; otherwise the same text goes to both the
     * action bar and the activity title, so the two stay equal.
     */
    @Override
    public void setActionBarTitle(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
            setTitle(title);
        }
    }

    /**
     * Must be called after the content view holding drawer_layout and navigation_view is set,
     * since both lookups would otherwise return null and every later drawer call would throw.
     */
    protected void initNavigationBar(Toolbar toolbar) {
        // get reference to NavigationView and DrawerLayout
        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        navigationView.setNavigationItemSelectedListener( new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.item_search) {
                    invokeOnSearchRequested();
                } else if (id == R.id.item_route) {
                    launchRoutesFragment();
                } else if (id == R.id.item_map) {
                    launchMapFragment();
                } else if (id == R.id.item_hotstop) {
                    launchHotStopFragment();
                } else if (id == R.id.item_reminder) {
                    launchReminderFragment();
                } else if (id == R.id.item_favorites) {
                    launchFavoritesFragment();
                } else if (id == R.id.item_recent) {
                    launchRecentFragment();
                } else if (id == R.id.item_info) {
                    launchInfoFragment();
                } else if (id == R.id.item_buy) {
                    checkPurchaseStatusAndContinueToShowBuyProcess();
                    // Analytics
                    FirebaseAnalyticsHelper.logEvent(getApplicationContext(), "click_removeAd", null);
                } else if (id == R.id.privacy_policy) {
                    IntentHelper.startPrivacyPolicyActivity(BaseMainActivity.this);
                }

                // close drawer when item is tapped
                mDrawerLayout.closeDrawers();

                // Returning false stops NavigationView from highlighting the tapped entry itself;
                // each launch method marks its own entry with setCheckedItem, so search, buy and
                // privacy policy never take the checked state.
                return false;
            }
        });
    }

    /**
     * Shared pattern of all launch methods: check the drawer entry, reuse the tagged fragment or
     * build one, record the section for the help button, swap it in, then store the section as the
     * default drawer item user property.
     */
    private void launchReminderFragment() {
        navigationView.setCheckedItem(R.id.item_reminder);
        ReminderFragment reminderFragment = (ReminderFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_REMINDERS_FRAGMENT);
        reminderFragment = (reminderFragment == null) ? ReminderFragment.newInstance() : reminderFragment;
        mSelectedDrawerItem = REMINDERS_DRAWER_ITEM;
        replaceFragment(reminderFragment, FRAGMENT_TAG_REMINDERS_FRAGMENT);

        // Analytics
        FirebaseAnalyticsHelper.setUserProperty(this, MyUserProperty.DEFAULT_DRAWER_ITEM, "Reminder");
    }

    private void launchHotStopFragment() {
        navigationView.setCheckedItem(R.id.item_hotstop);
        HotstopFragment hotstopFragment = (HotstopFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_HOTSTOP_FRAGMENT);
        hotstopFragment = (hotstopFragment == null) ? HotstopFragment.newInstance() : hotstopFragment;
        mSelectedDrawerItem = HOTSTOPS_DRAWER_ITEM;
        replaceFragment(hotstopFragment, FRAGMENT_TAG_HOTSTOP_FRAGMENT);

        // Analytics
        FirebaseAnalyticsHelper.setUserProperty(this, MyUserProperty.DEFAULT_DRAWER_ITEM, "Hot stop");
    }

    private void launchMapFragment() {
        navigationView.setCheckedItem(R.id.item_map);
        // getInstallerPackageName returns null when no installer is recorded, for example after
        // installing over adb; that case falls to the default NearmeMapFragment.
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        if (installer != null && installer.toLowerCase(Locale.US).contains("amazon")) {
            NearmeAmazonMapFragment mapFragment = (NearmeAmazonMapFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_NEARME_AMAZON_MAP_FRAGMENT);
            mapFragment = (mapFragment == null) ? NearmeAmazonMapFragment.newInstance() : mapFragment;
            replaceFragment(mapFragment, FRAGMENT_TAG_NEARME_AMAZON_MAP_FRAGMENT);
        } else {
            NearmeMapFragment mapFragment = (NearmeMapFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_NEARME_MAP_FRAGMENT);
            mapFragment = (mapFragment == null) ? NearmeMapFragment.newInstance() : mapFragment;
            replaceFragment(mapFragment, FRAGMENT_TAG_NEARME_MAP_FRAGMENT);
        }
        // Set after the branch so both map variants share one drawer constant and therefore one
        // help topic.
        mSelectedDrawerItem = NEARME_DRAWER_ITEM;
        // Analytics
        FirebaseAnalyticsHelper.setUserProperty(this, MyUserProperty.DEFAULT_DRAWER_ITEM, "Map");
    }

    private void launchFavoritesFragment() {
        navigationView.setCheckedItem(R.id.item_favorites);
        FavoritesFragment favoritesFragment = (FavoritesFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FAVORITES_FRAGMENT);
        favoritesFragment = (favoritesFragment == null) ? FavoritesFragment.newInstance() : favoritesFragment;
        mSelectedDrawerItem = FAVORITES_DRAWER_ITEM;
        replaceFragment(favoritesFragment, FRAGMENT_TAG_FAVORITES_FRAGMENT);

        // Analytics
        FirebaseAnalyticsHelper.setUserProperty(this, MyUserProperty.DEFAULT_DRAWER_ITEM, "Favorites");
    }

    private void launchRecentFragment() {
        navigationView.setCheckedItem(R.id.item_recent);
        RecentFragment recentFragment = (RecentFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECENT_FRAGMENT);
        recentFragment = (recentFragment == null) ? RecentFragment.getInstance() : recentFragment;
        mSelectedDrawerItem = RECENT_DRAWER_ITEM;
        replaceFragment(recentFragment, FRAGMENT_TAG_RECENT_FRAGMENT);

        // Analytics
        FirebaseAnalyticsHelper.setUserProperty(this, MyUserProperty.DEFAULT_DRAWER_ITEM, "Recent");
    }

    private void launchInfoFragment() {
        navigationView.setCheckedItem(R.id.item_info);
        InfoFragment infoFragment = (InfoFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_INFO_FRAGMENT);
        infoFragment = (infoFragment == null) ? InfoFragment.newInstance() : infoFragment;
        mSelectedDrawerItem = INFO_DRAWER_ITEM;
        replaceFragment(infoFragment, FRAGMENT_TAG_INFO_FRAGMENT);

        // Analytics
        FirebaseAnalyticsHelper.setUserProperty(this, MyUserProperty.DEFAULT_DRAWER_ITEM, "Info");
    }

    private void launchRoutesFragment() {
        navigationView.setCheckedItem(R.id.item_route);
        RoutesFragment routesFragment = (RoutesFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROUTES_FRAGMENT);
        routesFragment = (routesFragment == null) ? RoutesFragment.newInstance() : routesFragment;
        mSelectedDrawerItem = ROUTES_DRAWER_ITEM;
        replaceFragment(routesFragment, FRAGMENT_TAG_ROUTES_FRAGMENT);

        // Analytics
        FirebaseAnalyticsHelper.setUserProperty(this, MyUserProperty.DEFAULT_DRAWER_ITEM, "Routes");
    }

    /**
     * Attaches a share provider only when the inflated menu contains the share entry; the named
     * history file keeps this menu's ranking of share targets apart from other share providers.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.routes_list, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        if (shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
            shareActionProvider.setShareHistoryFileName("custom_share_history.xml");
            shareActionProvider.setShareIntent(IntentHelper.makeGenericShareIntent(getApplicationContext()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Maps the current section to a help topic, for example FAVORITES_DRAWER_ITEM (4523) gives
        // "my-favorites"; reminders share that topic, and any value without a case, including the
        // initial 0, keeps "route".
        if (itemId == R.id.menu_item_help) {
            String helpTopic = "route";
            switch (mSelectedDrawerItem) {
                case ROUTES_DRAWER_ITEM:
                    helpTopic = "routes";
                    break;
                case HOTSTOPS_DRAWER_ITEM:
                    helpTopic = "alarm-at-stop";
                    break;
                case REMINDERS_DRAWER_ITEM:
                case FAVORITES_DRAWER_ITEM:
                    helpTopic = "my-favorites";
                    break;
                case NEARME_DRAWER_ITEM:
                    helpTopic = "map";
                    break;
                case RECENT_DRAWER_ITEM:
                    helpTopic = "recent-results";
                    break;
                case INFO_DRAWER_ITEM:
                    helpTopic = "alerts-and-info";
                    break;
            }
            IntentHelper.startHelpActivity(this, helpTopic);
            return true;
        } else {
            super.onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * The drawer is closed before onSearchRequested so search opens over an uncovered screen; when
     * reached from the drawer, the listener's later closeDrawers call finds nothing left to close.
     */
    public void invokeOnSearchRequested() {
        mDrawerLayout.closeDrawers();
        onSearchRequested();

        // Analytics
        FirebaseAnalyticsHelper.logEvent(getApplicationContext(), "click_search", null);
    }

    /**
     * First consults the status held by the application object; only a status other than OWNED
     * starts showBuyProcess, which asks the store again before buying, so an owner who reaches it
     * only sees the thank-you toast.
     */
    private void checkPurchaseStatusAndContinueToShowBuyProcess() {
        ((MyApplication) getApplication()).getPurchaseStatus(this, new OnCheckInventoryListener() {
            @Override
            public void isInInventory(PurchaseManager.PurchaseStatus status) {
                if (PurchaseManager.PurchaseStatus.OWNED != status) {
                    showBuyProcess();
                } else {
                    showThankYouToast();
                }
            }
        });
    }

    /**
     * Posted through handler so the toast is shown on the handler's thread, whichever thread
     * delivers the purchase callback.
     */
    private void showThankYouToast() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseMainActivity.this, "You have already bought this feature. Thank you for your support.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Refreshes inventory for sku_remove_ads and stores the answer in the application before
     * acting, so the cached status is updated even when no purchase follows. A completed purchase
     * marks OWNED and hides the inherited ad container; a failed one marks NOT_OWNED and shows it
     * again.
     */
    private void showBuyProcess() {
        final PurchaseManager purchaseManager = PurchaseManager.getInstance(this);
        purchaseManager.checkInInventory("sku_remove_ads", new OnCheckInventoryListener() {
            @Override
            public void isInInventory(PurchaseManager.PurchaseStatus status) {
                ((MyApplication)getApplication()).setPurchaseStatus(status);
                if (status == PurchaseManager.PurchaseStatus.OWNED) {
                    showThankYouToast();
                } else {
                    purchaseManager.buy(BaseMainActivity.this, "sku_remove_ads", new OnPurchaseFinishListener() {
                        @Override
                        public void isFailure() {
                            ((MyApplication)getApplication()).setPurchaseStatus(PurchaseManager.PurchaseStatus.NOT_OWNED);
                            // adContainer can be null here, so visibility changes only when a
                            // container exists.
                            if (adContainer != null) {
                                adContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void isSuccess(Purchase p) {
                            ((MyApplication)getApplication()).setPurchaseStatus(PurchaseManager.PurchaseStatus.OWNED);
                            if (adContainer != null) {
                                adContainer.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Every result, whatever its requestCode, is forwarded to the purchase manager after the base
     * class has handled it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        PurchaseManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replacing removes whatever fragment occupies main_container and registers the new one under
     * tag. commitAllowingStateLoss does not throw when the activity has already saved its state,
     * but a change committed then can be lost if the activity is recreated. No back-stack entry is
     * added, so Back does not return to the previous section.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
        mDrawerLayout.closeDrawers();
    }

    /**
     * Opens a section by drawer constant; values without a case, such as 0 or BUY_DRAWER_ITEM,
     * open the routes section.
     */
    protected void showFragment(int fragmentType) {
        switch (fragmentType) {
            case HOTSTOPS_DRAWER_ITEM:
                launchHotStopFragment();
                break;
            case ROUTES_DRAWER_ITEM:
                launchRoutesFragment();
                break;
            case NEARME_DRAWER_ITEM:
                launchMapFragment();
                break;
            case INFO_DRAWER_ITEM:
                launchInfoFragment();
                break;
            case REMINDERS_DRAWER_ITEM:
                launchReminderFragment();
                break;
            case FAVORITES_DRAWER_ITEM:
                launchFavoritesFragment();
                break;
            case RECENT_DRAWER_ITEM:
                launchRecentFragment();
                break;
            default:
                launchRoutesFragment();
                break;
        }
    }

    @Override
    public void onOpenSavedItem(SavedItem savedItem) {
        if (savedItem == null) {
            return;
        }
        final String stopTag = savedItem.stopTag;
        String routeTag = savedItem.routeTag;
        String directionTag = savedItem.directionTag;

        // A null or blank tag leaves its object null without a lookup, and a lookup that finds
        // nothing also leaves null, which the branch below relies on.
        Route route = null;
        if (!StringHelper.isNullOrEmptyTrimmed(routeTag)) {
            route = MyContentHelper.newInstance(this).getRouteObjectForTag(routeTag);
        }
        Direction direction = null;
        if (!StringHelper.isNullOrEmptyTrimmed(directionTag)) {
            direction = MyContentHelper.newInstance(this).getDirectionObjectForTag(directionTag);
        }
        Stop selectedStop = null;
        if (!StringHelper.isNullOrEmptyTrimmed(stopTag)) {
            selectedStop = MyContentHelper.newInstance(this).getStopObjectForStopTag(stopTag);
        }

        // The most specific screen wins: stop, route and direction all resolved open route detail
        // at that stop; a stop missing route or direction opens stop detail, e.g. route and stop
        // found but a blank direction tag; a route alone opens route detail; nothing resolved
        // opens nothing.
        if (selectedStop != null && route != null && direction != null) {
            IntentHelper.startRouteDetailActivity(this, route.tag, direction.tag, selectedStop.tag);
        } else if (selectedStop != null) {
            IntentHelper.startStopDetailActivity(this, selectedStop.tag);
        } else if (route != null) {
            IntentHelper.startRouteDetailActivity(this, route.tag);
        }
    }
}
