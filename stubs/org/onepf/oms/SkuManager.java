// Stand-in for OpenIAB (org.onepf.oms): maps the app's SKUs to each store's own SKUs.
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

public final class SkuManager {
    private static final SkuManager INSTANCE = new SkuManager();

    private final Map<String, Map<String, String>> storeSkus = new HashMap<>();

    private SkuManager() {
    }

    public static SkuManager getInstance() {
        return INSTANCE;
    }

    public synchronized SkuManager mapSku(String sku, String storeName, String storeSku) {
        if (!storeSkus.containsKey(storeName)) {
            storeSkus.put(storeName, new HashMap<String, String>());
        }
        storeSkus.get(storeName).put(sku, storeSku);
        return this;
    }

    /** The store's SKU for the app's SKU; the app's SKU itself when the store has no mapping. */
    public synchronized String getStoreSku(String storeName, String sku) {
        Map<String, String> skus = storeSkus.get(storeName);
        return skus != null && skus.containsKey(sku) ? skus.get(sku) : sku;
    }
}
