/*
 * Builds AdMob requests for banner, native express and interstitial ads. Each request registers
 * the same three test devices. The two view methods make the view visible and then load it, while
 * createFullAds returns the interstitial with its load already started, so the caller shows it
 * later.
 */
package com.dorlavex.core.utils.helpers;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdHelper {
    public static void showAd(AdView adView) {
        adView.setVisibility(View.VISIBLE);
        AdRequest.Builder builder = new AdRequest.Builder();
        // These three test device ids are repeated in all three methods, so a change to the list
        // must be made in each one.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("44B02B24B1CE4E759E8D4A0B43949605");
        builder.addTestDevice("9E2C722EDD04209ED7D5CFFFAE9564AD");
        adView.loadAd(builder.build());
    }



    public static void showNativeAd(@NonNull NativeExpressAdView nativeExpressAdView) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("44B02B24B1CE4E759E8D4A0B43949605");
        builder.addTestDevice("9E2C722EDD04209ED7D5CFFFAE9564AD");
        AdRequest request = builder.build();
        // The view is made visible before loadAd, so its space appears even while the request is
        // still pending.
        nativeExpressAdView.setVisibility(View.VISIBLE);
        nativeExpressAdView.loadAd(request);
    }

    public static InterstitialAd createFullAds(Activity activity) {
        InterstitialAd fullAds = new InterstitialAd(activity);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("44B02B24B1CE4E759E8D4A0B43949605");
        builder.addTestDevice("9E2C722EDD04209ED7D5CFFFAE9564AD");
        // loadAd returns before the ad arrives, so the returned InterstitialAd may not be loaded
        // yet when the caller gets it.
        fullAds.loadAd(builder.build());
        return fullAds;
    }
}
