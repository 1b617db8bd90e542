// Stand-in for OpenIAB (org.onepf.oms.appstore.googleUtils): the purchases the user owns.
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /** The purchase of the given SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
