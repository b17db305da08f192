package net.sollelor.sku;

import java.util.HashMap;
import java.util.Map;

/**
 * Item details and owned purchases by SKU, as the store's inventory query reports them.
 */
public class Inventory {
  public Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
  public Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

  public SkuDetails getSkuDetails(String sku) {
    // Returns null for an SKU the query did not report.
    return skuMap.get(sku);
  }

  public Purchase getPurchase(String sku) {
    return purchaseMap.get(sku);
  }

  /** Takes in another inventory's entries; the newer details and purchases win. */
  public void merge(Inventory other) {
    // Same-SKU entries are replaced by other's; entries only in this inventory stay.
    skuMap.putAll(other.skuMap);
    purchaseMap.putAll(other.purchaseMap);
  }
}
