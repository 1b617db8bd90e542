/*
 * Checks a first launch from start to finish. The launcher activity finishes at once, the privacy
 * policy it leads to is accepted, and the main screen then fills its route list from the database.
 * The wait polls until the adapter holds exactly three routes, so the text checks read a list that
 * has finished loading.
 */
package com.dorlavex.core;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstRunShowsPrivacyPolicyThenRoutesFromTheDatabase() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // On a first run the launcher does not stay open, which is why the policy screen is taken
        // from it next.
        assertTrue(first.isFinishing());

        PrivacyPolicyActivity policy = follow(first);
        policy.findViewById(R.id.buttonAccept).performClick();

        final MainActivity main = follow(policy);
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.routesRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });
        // The screen's texts are joined into one string, so a failed contains check prints
        // everything that was shown.
        String screen = texts(main.getWindow().getDecorView()).toString();
        assertTrue(screen, screen.contains("1 5th St Crosstown"));
        assertTrue(screen, screen.contains("61 Foothill / Fontana"));
        assertEquals("Choose Route", main.getSupportActionBar().getTitle());
    }
}
