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

    /** A dialog telling about the error, or null for SUCCESS. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** Shows the error dialog; returns false when there is nothing to show (SUCCESS). */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, Fragment fragment,
                                                  int requestCode, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = getErrorDialog(errorCode, activity, requestCode);
        if (dialog == null) {
            return false;
        }
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return true;
    }
}
