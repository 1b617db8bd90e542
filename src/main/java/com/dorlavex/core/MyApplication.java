/*
 * Initialises the in-app billing configuration when the process starts. It keeps the remove-ads
 * purchase status in memory for the life of the process, so a store query happens only while the
 * status is still UNKNOWN. It also logs screen names as "screen_view" analytics events.
 */
package com.dorlavex.core;

import android.app.Activity;
import android.app.Application;

import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.openiab.InAppConfig;
import com.dorlavex.core.openiab.OnCheckInventoryListener;
import com.dorlavex.core.openiab.PurchaseManager;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;

/**
 * Sets up the in-app billing keys and keeps the remove-ads purchase status once it is known.
 */
public class MyApplication extends Application {

    /**
     * UNKNOWN means the store has not been asked yet in this process.
     */
    private PurchaseManager.PurchaseStatus purchaseStatus = PurchaseManager.PurchaseStatus.UNKNOWN;

    @Override
    public void onCreate() {
        super.onCreate();
        InAppConfig.init(this);
    }

    public void setScreenName(String screenName) {
        FirebaseAnalyticsHelper.logEvent(this, "screen_view",
                new BundleBuilder().putString("screen_name", screenName).create());
    }

    /**
     * Answers the cached status when it is known; otherwise asks the store, caches and answers.
     */
    public void getPurchaseStatus(Activity activity, final OnCheckInventoryListener listener) {
        // On the cached path the listener is called before this method returns.
        if (purchaseStatus != PurchaseManager.PurchaseStatus.UNKNOWN) {
            listener.isInInventory(purchaseStatus);
            return;
        }
        PurchaseManager.getInstance(activity).checkInInventory(InAppConfig.SKU_PREMIUM_REMOVEAD, new OnCheckInventoryListener() {
            @Override
            public void isInInventory(PurchaseManager.PurchaseStatus status) {
                // If the store itself answers UNKNOWN, the cache stays unknown and the next call
                // asks again.
                setPurchaseStatus(status);
                listener.isInInventory(status);
            }
        });
    }

    /**
     * Any caller can overwrite the cache; setting UNKNOWN forces the next getPurchaseStatus to
     * query the store.
     */
    public void setPurchaseStatus(PurchaseManager.PurchaseStatus status) {
        purchaseStatus = status;
    }
}
