/*
 * Callback ending a purchase: isFailure carries no data, isSuccess carries the purchase.
 */
package com.dorlavex.core.openiab;

import org.onepf.oms.appstore.googleUtils.Purchase;

public interface OnPurchaseFinishListener {
    void isFailure();

    void isSuccess(Purchase purchase);
}
