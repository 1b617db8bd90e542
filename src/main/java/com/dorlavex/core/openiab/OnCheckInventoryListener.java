/*
 * Callback that receives the purchase status found by an inventory check.
 */
package com.dorlavex.core.openiab;

public interface OnCheckInventoryListener {
    void isInInventory(PurchaseManager.PurchaseStatus status);
}
