package com.dorlavex.core.openiab;

import android.app.Activity;
import android.content.Intent;

import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.firebase.MyEvent;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.util.Logger;

/**
 * Class manage in_app purchase.
 */
public class PurchaseManager {

    // user request buy item.
    private static final int BUY_REQUEST_CODE = 76;

    // TAG display on logcat.
    private static final String TAG = PurchaseManager.class.getSimpleName();

    // instance to manage class.
    private static PurchaseManager instance;

    /**
     * return the instance class manage in_app.
     */
    public static synchronized PurchaseManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PurchaseManager(activity);
            return instance;
        }
        return instance;
    }

    /**
     * instance the class manage in_app.
     */
    private OpenIabHelper mHelper;

    /**
     * Constructor to instance class.
     *
     * @param activity activity used by the helper
     */
    private PurchaseManager(Activity activity) {
        Logger.setLoggable(false);
        init(activity);
    }

    /**
     * Initi object manage inapp_purchase.
     *
     * @param activity activity used by the helper
     */
    private void init(Activity activity) {
        // init mHelper: store search strategy 0, verify mode 1
        OpenIabHelper.Options options = new OpenIabHelper.Options.Builder().setStoreSearchStrategy(0)
                .addStoreKeys(InAppConfig.STORE_KEYS_MAP).setVerifyMode(1).build();
        mHelper = new OpenIabHelper(activity, options);
    }

    /**
     * buy item.
     *
     * @param activity activity launching the purchase flow
     * @param sku      id item
     * @param listener notified of the purchase result
     */
    public void buy(final Activity activity, final String sku, final OnPurchaseFinishListener listener) {
        if (mHelper.setupSuccessful()) {
            launchPurchase(activity, sku, listener);
        } else {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    FirebaseAnalyticsHelper.logEvent(activity.getApplicationContext(), "iab_setup_result",
                            new BundleBuilder().putInt(MyEvent.MyParam.IAB_RESULT_CODE, result.getResponse())
                                    .create());
                    if (result.isSuccess()) {
                        launchPurchase(activity, sku, listener);
                    }
                }
            });
        }
    }

    private void launchPurchase(final Activity activity, String sku, final OnPurchaseFinishListener listener) {
        mHelper.launchPurchaseFlow(activity, sku, BUY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    listener.isFailure();
                    return;
                }
                listener.isSuccess(info);
                FirebaseAnalyticsHelper.logEvent(activity.getApplicationContext(), "iab_purchase_result",
                        new BundleBuilder().putInt(MyEvent.MyParam.IAB_RESULT_CODE, result.getResponse())
                                .putString("iab_package", info.getPackageName())
                                .putString("iab_appstore", info.getAppstoreName()).putString("iab_sku", info.getSku())
                                .putString("iab_order_id", info.getOrderId())
                                .putInt("iab_purchase_state", info.getPurchaseState()).create());
            }
        });
    }

    /**
     * check item in inventory with sku. Reports OWNED or NOT_OWNED, or
     * UNKNOWN when setup or the inventory query fails.
     *
     * @param sku                      id item
     * @param onCheckInventoryListener notified of the status
     */
    public void checkInInventory(final String sku, final OnCheckInventoryListener onCheckInventoryListener) {
        final MyQueryInventoryFinishedListener myQueryInventoryFinishedListener =
                new MyQueryInventoryFinishedListener(sku, onCheckInventoryListener);
        // setup state 3: helper is no longer usable
        if (mHelper == null || (mHelper.getSetupState() == 3)) {
            return;
        }
        if (mHelper.setupSuccessful()) {
            mHelper.queryInventoryAsync(myQueryInventoryFinishedListener);
        } else {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isFailure()) {
                        if (onCheckInventoryListener != null) {
                            onCheckInventoryListener.isInInventory(PurchaseStatus.UNKNOWN);
                        }
                        return;
                    }
                    mHelper.queryInventoryAsync(myQueryInventoryFinishedListener);
                }
            });
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        instance.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    class MyQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        private String sku;
        private final OnCheckInventoryListener mOnCheckInventoryListener;

        public MyQueryInventoryFinishedListener(String sku, OnCheckInventoryListener onCheckInventoryListener) {
            this.sku = sku;
            this.mOnCheckInventoryListener = onCheckInventoryListener;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                if (mOnCheckInventoryListener != null) {
                    mOnCheckInventoryListener.isInInventory(PurchaseStatus.UNKNOWN);
                }
                return;
            }

            Purchase premiumPurchase = inv.getPurchase(sku);
            if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
                if (mOnCheckInventoryListener != null) {
                    mOnCheckInventoryListener.isInInventory(PurchaseStatus.OWNED);
                }
            } else {
                if (mOnCheckInventoryListener != null) {
                    mOnCheckInventoryListener.isInInventory(PurchaseStatus.NOT_OWNED);
                }
            }
        }

        private boolean verifyDeveloperPayload(Purchase purchase) {
            return true;
        }
    }

    /**
     * return status item user has buy or not, or system don't know about item.
     */
    public enum PurchaseStatus {
        /**
         * status when item had been buy.
         */
        OWNED,

        /**
         * status when item not buy.
         */
        NOT_OWNED,

        /**
         * status of iab had problem and so don't know about item.
         */
        UNKNOWN
    }
}
