package com.dorlavex.core.utils.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorlavex.core.R;

/**
 * The type Connectivity helper.
 */
public class ConnectivityHelper {

    /**
     * Is gps enabled boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, not network location.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Is wifi enabled boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isWifiEnabled(Context context) {
        // The Wi-Fi service is taken from the application context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // A radio that is still turning on already counts as enabled.
        return wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * Open wifi setting.
     *
     * @param context the context
     */
    public static void openWifiSetting(Context context) {
        Intent myIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
        // on most versions.
        context.startActivity(myIntent);
    }

    /**
     * Open location source setting.
     *
     * @param context the context
     */
    public static void openLocationSourceSetting(Context context) {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(myIntent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    /**
     * Gets location setting.
     *
     * @param context the context
     * @return the location setting
     * @throws Exception the exception
     */
    public static int getLocationSetting(Context context) throws Exception {
        // Throws SettingNotFoundException when the mode is not stored. Callers must be on KitKat
        // or later.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
    }

    /**
     * Gets location setting older method.
     *
     * @param context the context
     * @return the location setting older method
     * @throws Settings.SettingNotFoundException the setting not found exception
     */
    public static String getLocationSettingOlderMethod(Context context) throws Settings.SettingNotFoundException {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    }

    /**
     * Is location on boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isLocationOn(Context context) {
        boolean isLocationOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // On KitKat and later, a readable mode answers immediately. Any exception falls
                // through to the older checks.
                return (getLocationSetting(context) != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // fall back to the allowed providers list
        try {
            String allowedProviders = getLocationSettingOlderMethod(context);
            // A non-empty list means at least one location provider is allowed.
            isLocationOn = !TextUtils.isEmpty(allowedProviders);
        } catch (Exception e) {
            e.printStackTrace();
            // If the settings cannot be read at all, GPS being enabled or Wi-Fi being on counts as
            // location on.
            isLocationOn = isGpsEnabled(context) || isWifiEnabled(context);
        }
        return isLocationOn;
    }

    /**
     * Check if there is any network connectivity.
     *
     * @param context the context
     * @return network connectivity boolean
     */
    public static boolean hasConnection(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // No active network gives false. A connection that is still being set up counts as
        // connected.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public static void showGpsWifiDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_service_disabled)
                .setMessage(R.string.turn_on_location_access_msg)
                .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectivityHelper.openLocationSourceSetting(activity);
                    }
                })
                .create().show();
    }
}
