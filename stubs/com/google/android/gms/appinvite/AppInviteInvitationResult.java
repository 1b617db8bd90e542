// Stand-in for Google App Invites (com.google.android.gms.appinvite): the result of an invitation lookup.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {
    /** The intent carrying the invitation's deep link, or null when there is none. */
    Intent getInvitationIntent();
}
