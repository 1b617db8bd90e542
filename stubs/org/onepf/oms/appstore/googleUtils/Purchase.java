// Stand-in for OpenIAB (org.onepf.oms.appstore.googleUtils): one purchase of an in-app item.
package org.onepf.oms.appstore.googleUtils;

/**
 * Takes its fields directly, while OpenIAB's Purchase parses purchase JSON and also offers a
 * token, signature, time and developer payload.
 */
public final class Purchase {
    public static final int PURCHASE_STATE_PURCHASED = 0;

    private final String appstoreName;
    private final String packageName;
    private final String sku;
    private final String orderId;
    private final int purchaseState;

    public Purchase(String appstoreName, String packageName, String sku, String orderId, int purchaseState) {
        this.appstoreName = appstoreName;
        this.packageName = packageName;
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    public String getAppstoreName() {
        return appstoreName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase(" + appstoreName + "): " + sku + " order " + orderId + " state " + purchaseState;
    }
}
