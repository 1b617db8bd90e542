// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a full-screen ad, loaded locally.
package com.google.android.gms.ads;

import android.content.Context;

/** Nothing remote is loaded: the local placeholder ad is ready as soon as loadAd is called. */
public final class InterstitialAd {
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }
}
