package net.sollelor.sku;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as the store reports it: the purchase JSON, parsed once, and its signature.
 */
public class Purchase {
  String originalJson;
  String signature;
  String sku;

  public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
    this.originalJson = jsonPurchaseInfo;
    this.signature = signature;
    // Throws JSONException when productId is missing, so every Purchase has an SKU.
    this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
  }

  public String getSku() {
    return sku;
  }

  public String getOriginalJson() {
    return originalJson;
  }

  public String getSignature() {
    return signature;
  }

  @Override
  public String toString() {
    // Prints the whole purchase JSON but not the signature.
    return "Purchase:" + originalJson;
  }
}
