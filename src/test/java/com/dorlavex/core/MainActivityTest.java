/*
 * Drives MainActivity through Robolectric. Each test builds the activity with start, acts through
 * menu items, the drawer, back presses or intents, and then checks views, started intents, toasts,
 * analytics events or the cached purchase status. OpenIabHelper keeps owned SKUs in a static set:
 * a test fills it before start to appear paid, and unpaid empties it after every test. The privacy
 * policy is marked seen before each test.
 */
package com.dorlavex.core;

import android.app.DialogFragment;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavex.core.f._base.BaseMainActivity;
import com.dorlavex.core.f.info.InfoFragment;
import com.dorlavex.core.f.reminder.ReminderFragment;
import com.dorlavex.core.f.shared.HelpActivity;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.f.wizard.WizardActivity;
import com.dorlavex.core.openiab.InAppConfig;
import com.dorlavex.core.openiab.PurchaseManager.PurchaseStatus;
import com.dorlavex.core.providers.TheBaseContentProvider;
import com.dorlavex.core.services.DbPreparationService;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;

public class MainActivityTest extends AppTest {

    /**
     * JUnit runs AppTest's newProcess before this method, and both run before the test body, so
     * the flag is already stored when start() builds the activity.
     */
    @Before
    public void policySeen() {
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
    }

    /** The billing stand-in's owned SKUs: empty, unless a test fills them. */
    private static Set<String> ownedSkus() {
        // Returns the static set itself through reflection, so adding to or clearing it changes
        // what billing reports.
        return ReflectionHelpers.getStaticField(OpenIabHelper.class, "ownedSkus");
    }

    /**
     * The set is static and outlives each test, so it must be emptied to stop a paid test leaving
     * later tests owning the SKU.
     */
    @After
    public void unpaid() {
        ownedSkus().clear();
    }

    private static ActivityController<MainActivity> start() {
        // setup() runs create, start, postCreate, resume and visible in turn.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs work the activity posted to the main looper during those lifecycle steps.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Home button, then the drawer's slide runs to its end as the screen's redraws would make it. */
    private static boolean home(MainActivity main) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // Advances the looper clock one second so the slide's time has passed. computeScroll,
        // normally called while drawing, then moves the drawer to where the finished slide leaves
        // it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
        // Two calls in a row therefore show the home button opening the drawer and then closing
        // it.
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    private static PurchaseStatus cachedStatus(MainActivity main) {
        // A one-element array lets the lambda write the status out. If the callback does not run
        // before getPurchaseStatus returns, the result stays null.
        PurchaseStatus[] status = new PurchaseStatus[1];
        ((MyApplication) main.getApplication()).getPurchaseStatus(main, s -> status[0] = s);
        return status[0];
    }

    /** A load the web view reports: of the page itself (main frame) or of a part of it. */
    private static WebResourceRequest request(boolean mainFrame) {
        // Every method of the proxy returns the boolean mainFrame, which fits isForMainFrame; a
        // method with a non-boolean return type would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void whatsNewDefaultSectionHomeToggleAndBackInWebHistory() {
        // Info is made the default section before start, so the main container should hold
        // InfoFragment once the what's-new dialog is dismissed.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("default_feature", BaseMainActivity.INFO_DRAWER_ITEM).apply();
        MainActivity main = start().get();
        // The what's-new dialog is found by its fragment tag.
        DialogFragment whatsNew = (DialogFragment) main.getFragmentManager().findFragmentByTag("whats new");
        WebView page = whatsNew.getDialog().findViewById(R.id.webView1);
        shadowOf(page).getWebViewClient().onReceivedError(page, request(false), null); // an image of it fails
        ShadowLooper.idleMainLooper();
        // A failed part of the page leaves the dialog up; only a main-frame failure dismisses it,
        // as the next check shows.
        assertTrue(whatsNew.isAdded());
        shadowOf(page).getWebViewClient().onReceivedError(page, request(true), null); // the page itself fails
        ShadowLooper.idleMainLooper();
        assertFalse(whatsNew.isAdded());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof InfoFragment);
        assertNull(start().get().getFragmentManager().findFragmentByTag("whats new")); // same version again
        // A second start with a new default shows the setting is read on every start, not only the
        // first.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("default_feature", BaseMainActivity.REMINDERS_DRAWER_ITEM).apply();
        assertTrue(start().get().getFragmentManager().findFragmentById(R.id.main_container) instanceof ReminderFragment);

        // The first press opens the drawer and the second closes it again.
        assertTrue(home(main));
        assertFalse(home(main));

        // The Info section's web view, present because Info was the default when this activity
        // started.
        WebView web = main.findViewById(R.id.webView);
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl()); // the user follows a link
        shadowOf(web).pushEntryToHistory("http://www.nextbus.com/#!/omnitrans/alerts");
        // With two history entries, the first back is expected to step the web view back once and
        // keep the activity. The second back is expected to finish it.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void infoHelpEmailAndShare() throws Exception {
        MainActivity main = start().get();
        // the share item's provider keeps its intent in the chooser model of its history file
        Intent share = callInstanceMethod(callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"),
                "get", from(Context.class, main), from(String.class, "custom_share_history.xml")), "getIntent");
        // The share text is expected to end with a store-listing query built from this package
        // name.
        assertEquals("Free android app for Omnitrans.", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));

        // This first help press is checked only for the extra naming the current section, routes.
        shadowOf(main).clickMenuItem(R.id.menu_item_help);
        assertEquals("routes", shadowOf(main).getNextStartedActivity().getStringExtra("help feature based on the side menu"));

        drawer(main, R.id.item_info);
        // The Info section's web view may not exist right after the drawer tap, so the test polls
        // before reading its URL.
        waitFor(() -> main.findViewById(R.id.webView) != null);
        assertEquals("http://www.nextbus.com/#!/omnitrans", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(main).clickMenuItem(R.id.menu_item_help);
        // follow builds HelpActivity from the intent just started. Its web view should open
        // help.html at the anchor for alerts and info, matching the section now shown.
        HelpActivity help = follow(main);
        assertEquals("file:///android_asset/help.html#alerts-and-info",
                shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl());

        // Email goes through a chooser whose EXTRA_INTENT carries the mail intent with a fixed
        // subject string.
        shadowOf(main).clickMenuItem(R.id.menu_item_email);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("regarding Omnitrans app 18101608", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void searchSuggestsStopsAndRoutesAndOpensThePick() throws Exception {
        // Registers the app's content provider under its authority, so suggestion and database
        // queries reach it under Robolectric.
        Robolectric.setupContentProvider(TheBaseContentProvider.class, context().getString(R.string.authority));
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // Robolectric only records started services, so the DbPreparationService that MainActivity
        // started is built and run by hand.
        Robolectric.buildService(DbPreparationService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);

        drawer(main, R.id.item_search);
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(main).getLoggedEvents();
        // Opening search from the drawer should log click_search as the most recent analytics
        // event.
        assertEquals("click_search", events.get(events.size() - 1).name);

        // the manifest's searchable.xml, read and queried the way the platform's search box does
        PackageManager pm = main.getPackageManager();
        XmlPullParser xml = pm.getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, "android.app.searchable");
        // getActivityMetaData is a hidden static method, hence the reflection call.
        SearchableInfo searchable = callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                from(Context.class, main), from(XmlPullParser.class, xml), from(ComponentName.class, main.getComponentName()));
        // Polls until typing 4th returns rows, closing each cursor. The queries fail until
        // preparation has filled the data they read.
        waitFor(() -> {
            try (Cursor rows = suggestions(main, searchable, "4th")) {
                return rows != null && rows.getCount() > 0;
            }
        });

        // Stop 1000 should open StopDetailActivity with that stop tag, and route 61 should open
        // WizardActivity with that route tag. Each is found through a different typed text.
        Intent stop = pick(controller, searchable, suggestions(main, searchable, "4th"), "1000");
        assertEquals(StopDetailActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("1000", stop.getStringExtra("stop tag"));
        Intent route = pick(controller, searchable, suggestions(main, searchable, "Fontana"), "61");
        assertEquals(WizardActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("61", route.getStringExtra("routeTag"));
    }

    /** The suggestion rows for the typed text; null while the Suggestions table is not prepared. */
    private static Cursor suggestions(MainActivity main, SearchableInfo searchable, String typed) {
        try {
            // SearchManager.getSuggestions is hidden, so it is called by reflection; it queries
            // the provider that searchable.xml names.
            return callInstanceMethod(main.getSystemService(Context.SEARCH_SERVICE), "getSuggestions",
                    from(SearchableInfo.class, searchable), from(String.class, typed));
        } catch (SQLiteException notPreparedYet) {
            // Null tells waitFor to keep polling rather than fail.
            return null;
        }
    }

    /** Picks the tag's row as the search dialog does (VIEW, data "idType/tag"); returns what MainActivity starts. */
    private static Intent pick(ActivityController<MainActivity> controller, SearchableInfo searchable, Cursor rows, String tag) {
        // try-with-resources closes the cursor whether or not the tag is found.
        try (Cursor c = rows) {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
                if (tag.equals(id)) {
                    // Joins the row's intent data with its data id, so tag 1000 gives "<intent
                    // data>/1000".
                    String data = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)) + "/" + id;
                    // newIntent delivers the intent to the running MainActivity, which then starts
                    // the screen for the pick.
                    controller.newIntent(new Intent(searchable.getSuggestIntentAction(), Uri.parse(data)));
                    return shadowOf(controller.get()).getNextStartedActivity();
                }
            }
        }
        // Reached only when no row's data id equals the tag.
        throw new AssertionError("no suggestion for " + tag);
    }

    @Test
    public void removeAdsUnpaidFailsAndTheAdsStay() throws Exception {
        MainActivity main = start().get();
        View ads = main.findViewById(R.id.llAdViewContainer);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // An unpaid start shows the container with either the banner or the native ad, whichever
        // the app chose to show.
        assertTrue(main.findViewById(R.id.adView).isShown() || main.findViewById(R.id.nativeAdView).isShown());
        ads.setVisibility(View.GONE); // only the failed purchase's answer shows it again
        // With no owned SKUs the purchase fails. The failure path should make the container
        // visible again, cache NOT_OWNED and show no toast.
        drawer(main, R.id.item_buy);
        // The failure answer may arrive after the drawer tap returns, hence the polling.
        waitFor(() -> ads.getVisibility() == View.VISIBLE);
        assertEquals(PurchaseStatus.NOT_OWNED, cachedStatus(main));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAdsPaidHidesTheAdsAndThanks() {
        // Owning the remove-ads SKU before start makes the first inventory check cache OWNED and
        // hide the ads at once.
        ownedSkus().add(InAppConfig.SKU_PREMIUM_REMOVEAD);
        MainActivity main = start().get();
        assertEquals(PurchaseStatus.OWNED, cachedStatus(main));
        assertEquals(View.GONE, main.findViewById(R.id.llAdViewContainer).getVisibility());
        // Buying when already owned is expected to show only the thank-you toast.
        drawer(main, R.id.item_buy);
        assertEquals("You have already bought this feature. Thank you for your support.", ShadowToast.getTextOfLatestToast());
    }
}
