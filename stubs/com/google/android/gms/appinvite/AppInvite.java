// Stand-in for Google App Invites (com.google.android.gms.appinvite): the API entry.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api API = new Api("AppInvite.API");

    /**
     * No store installs the app from an invitation here, so no invitation is ever pending: the lookup reports
     * a failed status and no invitation intent.
     */
    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                      boolean launchDeepLink) {
            final Status status = new Status(CommonStatusCodes.ERROR, "No invitation");
            return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public Intent getInvitationIntent() {
                    return null;
                }
            });
        }
    };

    private AppInvite() {
    }
}
