/*
 * Provides the shared base for screens that may show ads and that report which screen is visible.
 * initAdView checks the purchase status through MyApplication. Owners get the ad container hidden.
 * Everyone else gets either a native ad or a banner, chosen by a remote config flag, followed by a
 * local "showing ads" broadcast. The lifecycle overrides pause, resume and destroy whichever ad
 * views were found, and onResume reports the class's simple name as the screen name. The email
 * menu item opens a feedback email chooser.
 */
package com.dorlavex.core.f._base;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.openiab.OnCheckInventoryListener;
import com.dorlavex.core.openiab.PurchaseManager;
import com.dorlavex.core.utils.C;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.AdHelper;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds whatever the caller passed, including null; the container's visibility is set later in
     * the purchase callback.
     */
    protected ViewGroup adContainer;
    /**
     * Assigned only in continueToShowAds, so for owners and for screens without a container both
     * ad views stay null; the lifecycle methods null-check them for that reason.
     */
    private AdView adView;
    private NativeExpressAdView nativeAdView;
    private String screenNameTag;

    /**
     * A null container skips the purchase check entirely and no ads are set up.
     */
    protected void initAdView(@Nullable final ViewGroup adcontainer) {
        adContainer = adcontainer;

        if (adcontainer == null)
            return;



        final MyApplication myApp = (MyApplication) getApplication();
        myApp.getPurchaseStatus(this, new OnCheckInventoryListener() {
            @Override
            public void isInInventory(PurchaseManager.PurchaseStatus purchaseStatus) {
                // The status is cached on the application before this screen acts on it.
                myApp.setPurchaseStatus(purchaseStatus);
                if (purchaseStatus == PurchaseManager.PurchaseStatus.OWNED) {
                    adcontainer.setVisibility(View.GONE);
                } else { // Not owned
                    continueToShowAds(adcontainer);
                }
            }
        });
    }

    private void continueToShowAds(@NonNull ViewGroup adcontainer) {
        nativeAdView = adcontainer.findViewById(R.id.nativeAdView);
        adView = adcontainer.findViewById(R.id.adView);

        adcontainer.setVisibility(View.VISIBLE);
        // The native ad is the default and stays chosen if reading remote config throws.
        boolean showNative = true;

        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            showNative = firebaseRemoteConfig.getBoolean(C.RemoteConfig.SHOW_NATIVE_AD);
        } catch (Exception e) {
            // keep the default and show the native ad
        }


        // Exactly one of the two ad views is shown and the other is set to GONE.
        if (showNative) {
            AdHelper.showNativeAd(nativeAdView);
            adView.setVisibility(View.GONE);
        } else {
            AdHelper.showAd(adView);
            nativeAdView.setVisibility(View.GONE);
        }

        // Sent only on the not-owned path, after the ad view has been chosen.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("showing ads"));
    }


    @Override
    protected void onPause() {
        // Ads are paused before super.onPause, while onResume resumes them after super.onResume.
        if (adView != null) {
            adView.pause();
        }
        if (nativeAdView != null) {
            nativeAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        if (nativeAdView != null) {
            nativeAdView.resume();
        }

        // Computed once and cached. Because getClass() returns the runtime type, a subclass named
        // MapActivity reports "MapActivity".
        if (screenNameTag == null) {
            screenNameTag = this.getClass().getSimpleName();
        }

        // The cast requires the application class to be MyApplication.
        Application application = this.getApplication();
        ((MyApplication)application).setScreenName(screenNameTag);

    }

    @Override
    public void onDestroy() {
        // Ad views are released before super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The email item and R.id.home both consume the event. Any other item returns false and is
        // left to other handlers.
        if (menuItem.getItemId() == R.id.menu_item_email) {
            sendEmailIntent();

            return true;
        }

        if (menuItem.getItemId() == R.id.home) {
            return true;
        }

        return false;
    }

    private void sendEmailIntent() {
        // The readable agency name feeds both the analytics event and the email subject.
        String agencyName = getString(R.string.settings_default_agency_value_readable);
        String eventName = "email";
        Bundle bundle = new BundleBuilder().putString("agency", agencyName).create();
        FirebaseAnalyticsHelper.logEvent(this, eventName, bundle);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String email = "contact@example.com";
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");

        // Example: for agency "X" with versionCode 42 the subject is "regarding X app 42". If the
        // package lookup fails, the version is omitted and the subject is "regarding X app".
        StringBuilder subject = new StringBuilder();

        subject.append("regarding ");
        subject.append(agencyName);
        subject.append(" app");

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            subject.append(" ");
            subject.append(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());

        // If no app can handle the chooser, a short toast is shown instead.
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "could not find any email client", Toast.LENGTH_SHORT).show();
        }
    }
}
