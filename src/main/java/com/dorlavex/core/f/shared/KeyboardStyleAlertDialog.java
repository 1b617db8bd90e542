/*
 * Builds a single-choice dialog preselected with the stored keyboard style; tapping a choice saves
 * it, closes the dialog and notifies the listener. The caller shows the dialog through getDialog.
 */
package com.dorlavex.core.f.shared;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

/**
 * Lets the user pick the keyboard of the routes filter. The choice is saved in the preferences.
 */
public class KeyboardStyleAlertDialog {

    public enum KeyboardStyle {
        /**
         * Each id equals that style's position in the dialog's choice list.
         */
        NUMBER_STYLE(0), FULL_KEYBOARD_STYLE(1);

        private final int id;

        KeyboardStyle(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Unknown ids, such as -1 for nothing saved yet, give the full keyboard.
         */
        public static KeyboardStyle getFromId(int id) {
            // Only id 0 gives the number keyboard; every other id gives the full keyboard.
            return id == NUMBER_STYLE.id ? NUMBER_STYLE : FULL_KEYBOARD_STYLE;
        }
    }

    public interface KeyboardStyleChangedListener {
        void onKeyboardStyleChanged();
    }

    private final AlertDialog dialog;

    public KeyboardStyleAlertDialog(final Activity activity, final KeyboardStyleChangedListener listener) {
        String[] choices = {"Number keyboard", "Full keyboard"};
        // The stored style's id doubles as the index of the preselected choice.
        int checked = SharedPreferenceHelper.getRouteFilterKeyboardType(activity).getId();
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Keyboard for the filter")
                .setSingleChoiceItems(choices, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The tapped position is converted through getFromId, which relies on ids
                        // matching positions.
                        SharedPreferenceHelper.saveRouteFilterKeyboardType(activity, KeyboardStyle.getFromId(which));
                        // There is no OK button; a tap both saves and closes.
                        dialogInterface.dismiss();
                        if (listener != null) {
                            listener.onKeyboardStyleChanged();
                        }
                    }
                })
                .create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
