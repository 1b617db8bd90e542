/*
 * Routes users who arrive through a link to the matching screen. Users who haven't seen the
 * privacy policy are sent there first. Otherwise an auto-managed GoogleApiClient asks the App
 * Invite API for invitation data. If that fails, the link falls back to this activity's own
 * launching intent. The link's path segments are read as key/value pairs, logged as an analytics
 * event, and then used to open either route detail or stop detail.
 */
package com.dorlavex.core.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.dorlavex.core.R;
import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.models.Direction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.List;

public class DeeplinkActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Application context set after the privacy check; launchDeeplink uses it for content lookups
     * and for starting activities, so the invite callback relies on onCreate having assigned it
     * first.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);

        // finish() only schedules closing, so return here: the link must not open over the policy.
        if (!SharedPreferenceHelper.hasSeenPrivacyPolicy(this)) {
            IntentHelper.startPrivacyPolicyActivity(this);
            finish();
            return;
        }

        mContext = this.getApplicationContext();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends connection failures to onConnectionFailed below.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();

        // With false the invite API does not open the link itself, so the routing in onResult is
        // the only handling.
        boolean autoLaunchDeepLink = false;
        AppInvite.AppInviteApi.getInvitation(googleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(@NonNull AppInviteInvitationResult result) {
                                // On success the link comes from the invitation intent. Otherwise
                                // it comes from the launching intent, and only when that intent
                                // carries a data URI.
                                if (result.getStatus().isSuccess()) {
                                    // Extract deep link
                                    // Handle Deep link from invite

                                    Intent intent = result.getInvitationIntent();
                                    Uri deeplink = intent.getData();
                                    launchDeeplink(deeplink);

                                } else {
                                    // Handle deep link from the launching intent
                                    Uri deepLink = getIntent().getData();

                                    if (isValidDeeplink(getIntent())) {
                                        launchDeeplink(deepLink);
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * True for any data URI at all, since host and path are not checked here.
     */
    private boolean isValidDeeplink(Intent intent) {
        return intent.getData() != null;
    }

    private void launchDeeplink(Uri deepLink) {
        // when activity is opened by one of deep links
        String host = deepLink.getHost(); // host of deeplink
        String path = deepLink.getPath(); // path of deeplink
        String lastSegment = deepLink.getLastPathSegment(); // last path segment of deeplink



        HashMap<String, String> paramMap = retrieveParamMap(deepLink);


        // Keys absent from the path, or with no segment after them, give null, which
        // TextUtils.isEmpty treats as empty.
        String routeTag = paramMap.get("r");
        String stopTag = paramMap.get("s");
        String directionTag = paramMap.get("d");
        String agencyTag = paramMap.get("a");

        // Agency, route and stop tags go into the event; the direction tag is parsed but not
        // logged.
        Bundle bundle = new BundleBuilder()
                .putString("agency", agencyTag)
                .putString("route_tag", routeTag)
                .putString("stop_tag", stopTag)
                .create();
        String eventName = "deeplink_enter";
        FirebaseAnalyticsHelper.logEvent(this.getApplicationContext(), eventName, bundle);

        // Looked up before branching because both branches pass stop.tag on.
        Stop stop = MyContentHelper.newInstance(mContext).getStopObjectForStopTag(stopTag);


        // Examples: /r/28/s/1234/d/out opens route detail and /s/1234 opens stop detail. Neither
        // /r/28 alone nor route plus stop without a direction matches a branch, so no screen is
        // started.
        if (!TextUtils.isEmpty(routeTag) && !TextUtils.isEmpty(stopTag) && !TextUtils.isEmpty(directionTag)) {
            Route route = MyContentHelper.newInstance(mContext).getRouteObjectForTag(routeTag);
            Direction direction = MyContentHelper.newInstance(mContext).getDirectionObjectForTag(directionTag);
            // Passes the tags of the looked-up objects rather than the raw values from the path.
            IntentHelper.startRouteDetailActivityViaDeeplink(mContext, route.tag, direction.tag, stop.tag);
        } else if (TextUtils.isEmpty(routeTag) && !TextUtils.isEmpty(stopTag)) {
            IntentHelper.startStopDetailActivityViaDeeplink(mContext, stop.tag);
        }
    }

    /**
     * Keys may appear in any order, and the value is the segment right after the first occurrence
     * of each key. Example: /history/a/mbta/r/28 gives segments [history, a, mbta, r, 28], so
     * a=mbta and r=28. A key that is the last segment has no value and is left out.
     */
    private HashMap<String, String> retrieveParamMap(Uri deepLink) {
        HashMap<String, String> result = new HashMap<>();

        //history/a/mbta/r/28

        List<String> pathSegments = deepLink.getPathSegments();

        // indexOf finds the first match, so a value spelled like a key is also read as a key:
        // /a/r/r/5 gives a=r and r=r, because the first "r" sits at index 1 and is followed by
        // "r".
        int indexOfR = pathSegments.indexOf("r");
        int indexOfS = pathSegments.indexOf("s");
        int indexOfD = pathSegments.indexOf("d");
        int indexOfA = pathSegments.indexOf("a");

        if (indexOfR != -1 && indexOfR + 1 < pathSegments.size()) {
            String routeTag = pathSegments.get(indexOfR + 1);
            result.put("r", routeTag);
        }

        if (indexOfA != -1 && indexOfA + 1 < pathSegments.size()) {
            String agencyTag = pathSegments.get(indexOfA + 1);
            result.put("a", agencyTag);
        }

        if (indexOfS != -1 && indexOfS + 1 < pathSegments.size()) {
            String stopTag = pathSegments.get(indexOfS + 1);
            result.put("s", stopTag);
        }

        if (indexOfD != -1 && indexOfD + 1 < pathSegments.size()) {
            String dirTag = pathSegments.get(indexOfD + 1);
            result.put("d", dirTag);
        }


        return result;
    }


    /**
     * Only an analytics event with no parameters is logged; nothing else here reacts to the
     * failure.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        FirebaseAnalyticsHelper.logEvent(this.getApplicationContext(), "GoogleApiClient-connectionFailed", null);
    }
}
