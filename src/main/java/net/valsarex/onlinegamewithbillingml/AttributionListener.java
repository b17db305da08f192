/*
 * Receives attribution updates from the Adjust SDK and rebroadcasts them inside the app as an
 * "ADJUST_ATTRIBUTION" local broadcast with seven string extras. GlobalApplication registers one
 * instance on its AdjustConfig, and this class reads the debug flag through the application it
 * holds.
 */
package net.valsarex.onlinegamewithbillingml;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

class AttributionListener implements OnAttributionChangedListener {
  /**
   * Held to read the debug flag and to get the context for the local broadcast.
   */
  final GlobalApplication app;
  AttributionListener(GlobalApplication app_) { app = app_; }
  @Override
  public void onAttributionChanged(AdjustAttribution attribution) {
      // debugEnabled is read at call time, not captured.
      if(app.debugEnabled) Log.d("WSK:GlobalApplication", "[onAttributionChanged] Attribution data: " + attribution.toString());
      Intent attributionIntent = new Intent("ADJUST_ATTRIBUTION");
      // Each null attribution field is sent as the literal "{NULL}", so all seven keys are always
      // present; e.g. a null campaign arrives as "{NULL}".
      attributionIntent.putExtra("trackerToken", attribution.trackerToken == null ? "{NULL}" : attribution.trackerToken);
      attributionIntent.putExtra("trackerName", attribution.trackerName == null ? "{NULL}" : attribution.trackerName);
      attributionIntent.putExtra("network", attribution.network == null ? "{NULL}" : attribution.network);
      attributionIntent.putExtra("campaign", attribution.campaign == null ? "{NULL}" : attribution.campaign);
      attributionIntent.putExtra("adgroup", attribution.adgroup == null ? "{NULL}" : attribution.adgroup);
      attributionIntent.putExtra("creative", attribution.creative == null ? "{NULL}" : attribution.creative);
      attributionIntent.putExtra("clickLabel", attribution.clickLabel == null ? "{NULL}" : attribution.clickLabel);
      // Sent through LocalBroadcastManager, so only receivers registered in this process see it.
      LocalBroadcastManager.getInstance(app.getBaseContext()).sendBroadcast(attributionIntent);
  }
}
