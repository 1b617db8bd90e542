/*
 * Static helpers that build and fire Intents for the app's screens, each passing its data as
 * string-keyed extras for the receiving activity to read back. Most set FLAG_ACTIVITY_NEW_TASK so
 * they can be started from a non-Activity Context. The deeplink variants add a boolean extra that
 * openParentActivity reads to rebuild the back stack instead of simply going up.
 * makeGenericShareIntent returns an unstarted share Intent for the caller to launch.
 */
package com.dorlavex.core.utils.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.dorlavex.core.MainActivity;
import com.dorlavex.core.PrivacyPolicyActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.HelpActivity;
import com.dorlavex.core.f.shared.RoutePathMapActivity;
import com.dorlavex.core.f.shared.VehiclesMapActivity;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.f.wizard.RouteDetailActivity;
import com.dorlavex.core.f.wizard.WizardActivity;

public class IntentHelper {

    /**
     * The market: scheme needs an installed store app, otherwise startActivity throws
     * ActivityNotFoundException; the rated flag is saved only once the store opens.
     */
    public static void startRateTheApp(Context context) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW on a market: URI carrying this package's own id opens its store listing.
        rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(rateIntent);
            SharedPreferenceHelper.setHasRatedApp(context, true);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "could not find any app store", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the launch as a deeplink, so an openParentActivity call from the started screen
     * rebuilds the parent stack.
     */
    public static void startStopDetailActivityViaDeeplink(final Context context, final String stopTag) {
        final Intent intent = new Intent(context, StopDetailActivity.class);
        // The keys are literal strings, so a receiver reading any other key gets null for the stop
        // tag.
        intent.putExtra("stop tag", stopTag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is this action a deeplink", true);
        context.startActivity(intent);
    }

    public static void startStopDetailActivity(Context context, String myStopTag) {
        Intent stopDetailIntent = new Intent(context, StopDetailActivity.class);
        stopDetailIntent.putExtra("stop tag", myStopTag);
        stopDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(stopDetailIntent);
    }

    // opens the route through WizardActivity
    public static void startRouteDetailActivity(Context context, @NonNull String actionBarTitleRouteTag) {
        Intent intent = new Intent(context, WizardActivity.class);
        intent.putExtra("routeTag", actionBarTitleRouteTag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets no NEW_TASK flag, unlike the deeplink variant below.
     */
    public static void startRouteDetailActivity(Context context, String routeTag, String directionTag, String stopTag) {
        Intent routeDetailIntent = new Intent(context, RouteDetailActivity.class);
        routeDetailIntent.putExtra("routeTag", routeTag);
        routeDetailIntent.putExtra("directionTag", directionTag);
        routeDetailIntent.putExtra("stop tag", stopTag);
        context.startActivity(routeDetailIntent);
    }

    public static void startRouteDetailActivityViaDeeplink(final Context context, final String routeTag, final String directionTag, final String stopTag) {
        final Intent intent = new Intent(context, RouteDetailActivity.class);
        intent.putExtra("routeTag", routeTag);
        intent.putExtra("directionTag", directionTag);
        intent.putExtra("stop tag", stopTag);
        intent.putExtra("is this action a deeplink", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * startActivity with an options Bundle exists from API 16, hence the target API; options must
     * be non-null because toBundle is called on it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startRouteDetailActivity(Context context, String routeTag, String directionTag, String stopTag, ActivityOptionsCompat options) {
        Intent intent = new Intent(context, RouteDetailActivity.class);
        intent.putExtra("routeTag", routeTag);
        intent.putExtra("directionTag", directionTag);
        intent.putExtra("stop tag", stopTag);
        context.startActivity(intent, options.toBundle());
    }

    /**
     * Route tags go through StringHelper.createTrimmedStringArray and the parent name is trimmed,
     * so a null parentClassName throws before anything starts. All extras are gathered in one
     * Bundle and copied onto the Intent with putExtras.
     */
    public static void startVehiclesMapActivity(Context context, final String[] routeTags, String myStopTag, String parentClassName) {
        Bundle extras = new Bundle();
        extras.putStringArray("routes tag string array for vehicle map activity", StringHelper.createTrimmedStringArray(routeTags));
        extras.putString("stop tag", myStopTag);
        extras.putString("from_class", parentClassName.trim());
        Intent vehiclesMapActivityIntent = new Intent(context, VehiclesMapActivity.class);
        vehiclesMapActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        vehiclesMapActivityIntent.putExtras(extras);
        context.startActivity(vehiclesMapActivityIntent);
    }

    public static void startRoutePathMapActivity(Context context, String routeTag, String fromClass) {
        Intent routePathMapActivityIntent = new Intent(context, RoutePathMapActivity.class);
        routePathMapActivityIntent.putExtra("routeTag", routeTag);
        // fromClass is passed as given, with no trimming, unlike the vehicles map helper.
        routePathMapActivityIntent.putExtra("from_class", fromClass);
        routePathMapActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(routePathMapActivityIntent);
    }

    public static void startHelpActivity(Context context, String FEATURE) {
        final Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("help feature based on the side menu", FEATURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets no flags, unlike most helpers here.
     */
    public static void startMainActivity(final Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * The activity needs a declared parent, because getParentActivityIntent returns null
     * otherwise. If the activity runs outside its own task or was launched as a deeplink,
     * TaskStackBuilder starts the parent together with its declared parent chain, so Back then
     * walks up inside the app. Otherwise navigateUpTo returns to the existing parent instance. In
     * both cases thisActivity travels as from_class.
     */
    public static void openParentActivity(final Activity activity, final String thisActivity) {
        final Intent upIntent = NavUtils.getParentActivityIntent(activity);
        upIntent.putExtra("from_class", thisActivity);

        final boolean shouldRecreateTask = NavUtils.shouldUpRecreateTask(activity, upIntent);
        final boolean whetherThisActionIsADeeplink = activity.getIntent().getBooleanExtra("is this action a deeplink", false);
        if (shouldRecreateTask || whetherThisActionIsADeeplink) {
            TaskStackBuilder.create(activity).addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            NavUtils.navigateUpTo(activity, upIntent);
        }
    }

    /**
     * Chooses the store link by installer package. An installer name containing samsung gets the
     * samsungapps link, while a null installer (for example a sideloaded install) and any other
     * installer get the Play Store web link. The subject carries only the pitch and the body adds
     * the link; the Intent is returned without a chooser.
     */
    public static Intent makeGenericShareIntent(Context context) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        String pitch = "Free android app for " + context.getResources().getString(R.string.settings_default_agency_value_readable) + ".";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, pitch);

        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        String pitchWithApp;
        if (installer != null && installer.contains("samsung")) {
            pitchWithApp = pitch + "Get real-time arrival times.  samsungapps://ProductDetail/" + context.getPackageName();
        } else {
            pitchWithApp = pitch + "Get real-time arrival times.  http://play.google.com/store/apps/details?id=" + context.getPackageName();
        }

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, pitchWithApp);
        return sharingIntent;
    }

    /**
     * The app name is read from resources here and passed under the appName extra.
     */
    public static void startPrivacyPolicyActivity(Context context) {
        String appName = context.getString(R.string.app_name);
        final Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
    }
}
