/*
 * Verifies that web links are routed by the manifest to DeeplinkActivity, and that it forwards
 * each link to the right screen. Until the policy has been seen, it goes to the privacy policy.
 * After that, it goes to route or stop detail, with extras parsed from the link path. The helper
 * open resolves a browsable VIEW intent, builds the activity, drains the main looper and returns
 * the first intent that was started.
 */
package com.dorlavex.core.deeplink;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.PrivacyPolicyActivity;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.f.wizard.RouteDetailActivity;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeeplinkActivityTest extends AppTest {

    /** Opens the link as a browser would: the manifest decides the activity; returns what it starts. */
    private static Intent open(String link) throws Exception {
        // The BROWSABLE category is what a browser adds, so only an activity whose intent filter
        // accepts it can resolve.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = context().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        DeeplinkActivity activity = Robolectric.buildActivity(DeeplinkActivity.class, view).setup().get();
        // Idling the main looper runs work the activity posted during setup, so a start made from
        // a posted task is recorded too.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A start may be recorded on the activity or on the application, depending on which
        // context launched it. The activity's record is checked first.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void routeAndStopLinksOpenTheirScreensBehindThePolicy() throws Exception {
        String routeLink = AppIndexUriHelper.getUrlForRouteDetail("omnitrans", "61", "61_east", "1000");
        assertEquals("https://omnitrans.example.com/a/omnitrans/r/61/d/61_east/s/1000", routeLink);

        Intent policy = open(routeLink);
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // With the policy shown, nothing else may have been started, so the route screen is not
        // opened behind it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the policy is marked as seen, the same link goes straight to route detail.
        SharedPreferenceHelper.setSeenPrivacyPolicy(context(), true);
        Intent route = open(routeLink);
        assertEquals(RouteDetailActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("61", route.getStringExtra("routeTag"));
        assertEquals("61_east", route.getStringExtra("directionTag"));
        // Path pairs map to extras: r gives routeTag, d gives directionTag and s gives "stop tag".
        // For example, /r/61/d/61_east/s/1000 gives 61, 61_east and 1000.
        assertEquals("1000", route.getStringExtra("stop tag"));
        assertTrue(route.getBooleanExtra("is this action a deeplink", false));

        Intent stop = open("https://omnitrans.example.com/s/1103");
        assertEquals(StopDetailActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("1103", stop.getStringExtra("stop tag"));
        stop = open("https://omnitrans.example.com/s/1103/a"); // a key with no value is left out
        assertEquals("1103", stop.getStringExtra("stop tag"));
    }
}
