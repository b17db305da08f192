// Stand-in for the Google Play billing client (a billing service, not served here). It answers
// from a local store: item details from stubs/billing-catalog.json (or the file named by the
// system property "billing.catalog"), and the purchases this device owns. No one pays through
// it: a purchase flow ends as cancelled by the user, unless a test's own call to payNextPurchase()
// has made the next flow deliver a purchase. Answers come on the main thread, after the call.
package net.sollelor.sku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import net.prisavia.core.billing.OnConsumeFinishedListener;
import net.prisavia.core.billing.OnIabPurchaseFinishedListener;
import net.prisavia.core.billing.SetupListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class IabHelper {

  /** Purchases this device owns and has not consumed, by SKU. */
  static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
  private static boolean payNext = false;
  private static int orderCounter = 0;

  public boolean preSetup = true;

  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean setupDone = false;
  private boolean disposed = false;
  private int asyncOperations = 0;

  /**
   * The key is ignored here; the real helper checks each purchase's signature with it, and
   * purchases from this stub carry an empty signature.
   */
  public IabHelper(Context context, String base64PublicKey) {
    this.context = context.getApplicationContext();
  }

  /** For tests: the next purchase flow is paid and delivers its purchase. */
  public static void payNextPurchase() {
    payNext = true;
  }

  /**
   * Ignored here; the real helper turns its debug logging on or off with this flag.
   */
  public void enableDebugLogging(boolean enable) {
  }

  public void startSetup(final SetupListener listener) {
    post(new Runnable() {
      public void run() {
        setupDone = true;
        listener.onSetupFinished(new IabResult(0, "Setup successful."));
      }
    });
  }

  public boolean isSetupDone() {
    return setupDone && !disposed;
  }

  public boolean isReady() {
    return isSetupDone();
  }

  public boolean isAsyncInProgress() {
    return asyncOperations > 0;
  }

  public void queryInventoryAsync(boolean querySkuDetails, List moreSkus, QueryInventoryListener listener) {
    queryInventory(querySkuDetails, moreSkus, listener);
  }

  public void queryInventory(final boolean querySkuDetails, final List moreSkus, final QueryInventoryListener listener) {
    post(new Runnable() {
      public void run() {
        Inventory inventory = new Inventory();
        try {
          inventory.purchaseMap.putAll(owned);
          if (querySkuDetails) {
            JSONArray items = readCatalog().getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
              JSONObject item = items.getJSONObject(i);
              String sku = item.getString("productId");
              if (moreSkus == null || moreSkus.contains(sku)) inventory.skuMap.put(sku, new SkuDetails(sku, item.toString()));
            }
          }
        } catch (Exception e) {
          listener.onInventoryQueryFinished(new IabResult(6, "Error refreshing inventory: " + e.getMessage()), null);
          return;
        }
        listener.onInventoryQueryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
      }
    });
  }

  /**
   * Checks neither finished setup nor another running operation; the real helper throws
   * IllegalStateException for those.
   */
  public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) {
    final boolean paid = payNext;
    payNext = false;
    post(new Runnable() {
      public void run() {
        if (!paid) {
          listener.onPurchaseFinished(new IabResult(-1005, "User canceled."), null);
          return;
        }
        try {
          JSONObject json = new JSONObject();
          json.put("orderId", "LOCAL." + (++orderCounter));
          json.put("packageName", context.getPackageName());
          json.put("productId", sku);
          json.put("purchaseTime", System.currentTimeMillis());
          json.put("purchaseState", 0);
          json.put("developerPayload", extraData);
          json.put("purchaseToken", "token." + orderCounter);
          Purchase purchase = new Purchase(json.toString(), "");
          owned.put(sku, purchase);
          listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
        } catch (Exception e) {
          listener.onPurchaseFinished(new IabResult(-1002, "Bad purchase data: " + e.getMessage()), null);
        }
      }
    });
  }

  /** The stand-in shows no store screen, so no activity result is its own. */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    post(new Runnable() {
      public void run() {
        if (owned.remove(purchase.getSku()) == null) {
          listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
        } else {
          listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        }
      }
    });
  }

  public void dispose() {
    disposed = true;
  }

  private void post(final Runnable task) {
    asyncOperations++;
    handler.post(new Runnable() {
      public void run() {
        asyncOperations--;
        if (!disposed) task.run();
      }
    });
  }

  private static JSONObject readCatalog() throws Exception {
    Scanner in = new Scanner(new File(System.getProperty("billing.catalog", "stubs/billing-catalog.json")), "UTF-8");
    try {
      return new JSONObject(in.useDelimiter("\\A").next());
    } finally {
      in.close();
    }
  }
}
