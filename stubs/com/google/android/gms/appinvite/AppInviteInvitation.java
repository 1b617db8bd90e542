// Stand-in for Google App Invites (com.google.android.gms.appinvite): builds the intent that sends an invitation.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    public static final String EXTRA_ANDROID_MINIMUM_VERSION_CODE =
            "com.google.android.gms.appinvite.ANDROID_MINIMUM_VERSION_CODE";

    private AppInviteInvitation() {
    }

    /** Builds a plain ACTION_SEND share of the invitation: title as subject, message, call to action and link as text. */
    public static final class IntentBuilder {
        private final CharSequence title;
        private CharSequence message;
        private Uri deepLink;
        private CharSequence callToActionText;
        private int androidMinimumVersionCode;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            this.callToActionText = callToActionText;
            return this;
        }

        public IntentBuilder setAndroidMinimumVersionCode(int versionCode) {
            this.androidMinimumVersionCode = versionCode;
            return this;
        }

        /**
         * Google Play services gives an intent that opens its own invitation screen and is started
         * for a result; this stub instead gives a plain text share that any app accepting
         * ACTION_SEND may receive.
         */
        public Intent build() {
            StringBuilder text = new StringBuilder();
            if (message != null) {
                text.append(message);
            }
            if (deepLink != null) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                if (callToActionText != null) {
                    text.append(callToActionText).append(": ");
                }
                text.append(deepLink);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? null : title.toString());
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (androidMinimumVersionCode > 0) {
                intent.putExtra(EXTRA_ANDROID_MINIMUM_VERSION_CODE, androidMinimumVersionCode);
            }
            return intent;
        }
    }
}
