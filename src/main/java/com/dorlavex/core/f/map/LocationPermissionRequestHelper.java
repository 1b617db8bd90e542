package com.dorlavex.core.f.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * Helper class for requesting the location permission.
 *
 */

public class LocationPermissionRequestHelper {
    /**
    * Checks if the app has permission to access the device location.
    *
    * @param context context
    * @return {@code true} if the permission has been granted, otherwise {@code false}.
    */
    public static boolean hasLocationPermission(Context context) {
        // This returns before the null check, so a null context still yields true below M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M all permissions are granted at install time and are always available.
            return true;
        }

        // Check if the permission has been granted
        if (context == null) {
            return false;
        }

        int fineLocationPermissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both permissions must be granted. Holding only coarse location counts as no permission.
        return (fineLocationPermissionState == PackageManager.PERMISSION_GRANTED) && (coarseLocationPermissionState == PackageManager.PERMISSION_GRANTED);
    }

    /**
    * Requests the location permission. If a rationale with an additional explanation should be shown
    * to the user, displays a dialog that triggers the request.
    * @param requestCode request code
    */
    public static void requestLocationPermissionsIfNecessary(final Activity activity, final int requestCode) {

        // The application context is enough for the check. The dialog and the request need the
        // Activity itself.
        Context context = activity.getApplicationContext();

        if (hasLocationPermission(context)) {
            return;
        }

        // If Android should show a rationale for requesting this permission.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // A rationale is shown if either permission asks for one. The dialog has only an OK
        // button, so dismissing it another way sends no request.
        if (shouldProvideRationale) {
            // Provide an additional rationale to the user. This will happen if user has previously denied the
            // request.
            new AlertDialog.Builder(activity).setMessage("Location access is needed to show your location").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request location permissions
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
                        }
                    }).create().show();
        } else {
            // Request location permissions
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        }
    }

    /**
     * Uses the fragment's own requestPermissions, so the result arrives in the fragment's
     * onRequestPermissionsResult with requestCode. A detached fragment has a null activity, which
     * on M and later counts as not granted.
     */
    @Deprecated
    public static void requestLocationPermissionsIfNecessary(final Fragment fragment, final int requestCode) {

        if (hasLocationPermission(fragment.getActivity())) {
            return;
        }

        // If Android should show a rationale for requesting this permission.
        boolean shouldProvideRationale = fragment.shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION) || fragment.shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (shouldProvideRationale) {
            // Provide an additional rationale to the user. This will happen if user has previously denied the
            // request.
            new AlertDialog.Builder(fragment.getContext()).setMessage("Location access is needed to show your location").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request location permissions
                            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
                        }
                    }).create().show();
        } else {
            // Request location permissions
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        }
    }

}
