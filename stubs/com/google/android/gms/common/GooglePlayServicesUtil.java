// Stand-in for Google Play services (com.google.android.gms.common): availability check and error dialogs.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** Shows a dialog telling about the error; returns false when there is nothing to show (SUCCESS). */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, Fragment fragment,
                                                  int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return false;
        }
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return true;
    }
}
