// Stand-in for OpenIAB (org.onepf.oms): in-app billing through one in-process store that answers unpaid.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * No store is reachable, so the user never pays: setup succeeds, the inventory holds no purchase and a purchase
 * flow fails with BILLING_UNAVAILABLE. Results are posted on the main looper, as the real helper delivers them.
 */
public class OpenIabHelper {
    public static final String NAME_GOOGLE = "com.google.play";
    public static final String NAME_AMAZON = "com.amazon.apps";
    public static final String NAME_SAMSUNG = "com.samsung.apps";

    public static final int SETUP_RESULT_NOT_STARTED = -1;
    public static final int SETUP_RESULT_SUCCESSFUL = 0;
    public static final int SETUP_IN_PROGRESS = 3;

    /** Owned SKUs: none, as no store can take a payment. */
    private static final Set<String> ownedSkus = Collections.synchronizedSet(new HashSet<String>());

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int setupState = SETUP_RESULT_NOT_STARTED;

    /**
     * The options are ignored here, while the real helper uses their store keys, search strategy
     * and verify mode to pick and check a store.
     */
    public OpenIabHelper(Context context, Options options) {
        this.context = context.getApplicationContext();
    }

    /**
     * Setup always succeeds with Google Play as the store, without the search of installed stores
     * that the real helper makes.
     */
    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        setupState = SETUP_IN_PROGRESS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupState = SETUP_RESULT_SUCCESSFUL;
                Logger.d("Setup finished with store ", NAME_GOOGLE);
                listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public int getSetupState() {
        return setupState;
    }

    public boolean setupSuccessful() {
        return setupState == SETUP_RESULT_SUCCESSFUL;
    }

    public void queryInventoryAsync(final IabHelper.QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                synchronized (ownedSkus) {
                    for (String sku : ownedSkus) {
                        inventory.addPurchase(newPurchase(sku));
                    }
                }
                listener.onQueryInventoryFinished(
                        new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** No store screen is started, so the outcome goes straight to the listener and no activity result follows. */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final IabHelper.OnIabPurchaseFinishedListener listener) {
        Logger.d("Purchase flow for ", SkuManager.getInstance().getStoreSku(NAME_GOOGLE, sku));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ownedSkus.contains(sku)) {
                    listener.onIabPurchaseFinished(
                            new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), newPurchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing unavailable: no store can take the payment"), null);
                }
            }
        });
    }

    /** Returns whether the result belonged to a purchase flow; the stand-in's flows never start an activity. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private Purchase newPurchase(String sku) {
        return new Purchase(NAME_GOOGLE, context.getPackageName(), sku, "stand-in." + sku,
                Purchase.PURCHASE_STATE_PURCHASED);
    }

    public static class Options {
        public static final int SEARCH_STRATEGY_INSTALLER = 0;
        public static final int VERIFY_EVERYTHING = 0;

        private final int storeSearchStrategy;
        private final Map<String, String> storeKeys;
        private final int verifyMode;

        private Options(int storeSearchStrategy, Map<String, String> storeKeys, int verifyMode) {
            this.storeSearchStrategy = storeSearchStrategy;
            this.storeKeys = Collections.unmodifiableMap(new HashMap<>(storeKeys));
            this.verifyMode = verifyMode;
        }

        public static final class Builder {
            private int storeSearchStrategy = SEARCH_STRATEGY_INSTALLER;
            private final Map<String, String> storeKeys = new HashMap<>();
            private int verifyMode = VERIFY_EVERYTHING;

            public Builder setStoreSearchStrategy(int storeSearchStrategy) {
                this.storeSearchStrategy = storeSearchStrategy;
                return this;
            }

            public Builder addStoreKeys(Map<String, String> storeKeys) {
                this.storeKeys.putAll(storeKeys);
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                this.verifyMode = verifyMode;
                return this;
            }

            public Options build() {
                return new Options(storeSearchStrategy, storeKeys, verifyMode);
            }
        }
    }
}
