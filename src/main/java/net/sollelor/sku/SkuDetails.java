/*
 * Parses a product's JSON text once, in the constructor, and keeps both the raw string for
 * toString and the values of productId, type, price, title and description in fields. A key that
 * is missing yields an empty string from optString rather than null. Malformed JSON makes the
 * constructor throw JSONException.
 */
package net.sollelor.sku;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  String sku;
  String rawJson;

  public JSONObject json = null;
  String productId;
  String type;
  String price;
  String title;
  String description;

  public SkuDetails(String sku, String json) throws JSONException {
    this.sku = sku;
    this.rawJson = json;

    this.json = new JSONObject(this.rawJson);

    productId = this.json.optString("productId");
    type = this.json.optString("type");
    price = this.json.optString("price");
    title = this.json.optString("title");
    description = this.json.optString("description");
  }

  public String getProductId() {
    return productId;
  }

  public String getPrice() {
    return price;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public String toString() {
    return "SkuDetails:" + rawJson;
  }


}
