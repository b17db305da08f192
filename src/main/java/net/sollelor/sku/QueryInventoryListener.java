package net.sollelor.sku;

/**
 * Called when an inventory query ends.
 */
public interface QueryInventoryListener {
  /**
   * Same argument order as OnIabPurchaseFinishedListener: result first, then the payload.
   */
  void onInventoryQueryFinished(IabResult result, Inventory inventory);
}
