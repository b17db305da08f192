/*
 * Handles an install broadcast. It first passes the intent unchanged to Adjust's referrer
 * receiver. It then decodes the "referrer" extra, pulls utm_* values out of it and sends them as
 * an "INSTALL_RECEIVER" local broadcast. A referrer whose campaign or source contains "appbrain"
 * has its values replaced by a channel from resources. Without a "referrer" extra nothing is
 * broadcast.
 */
package net.valsarex.onlinegamewithbillingml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.util.log.DebugLogger;

import java.net.URLDecoder;

public class InstallReceiver extends BroadcastReceiver {

  protected boolean debugEnabled = false;

  @Override
  public void onReceive(Context context, Intent intent) {

    // debug?
    DebugLogger.init(context);
    // Re-read on every broadcast.
    debugEnabled = DebugLogger.isDebug();

    if(debugEnabled) Log.d("WSK:InstallReceiver", "[ML] {onReceive} Intent: " + intent.getPackage()+" / "+intent.getDataString());

    // forward to Adjust
    if(debugEnabled) Log.d("WSK:InstallReceiver", "[ML] {onReceive} Calling: AdjustReferrerReceiver()");
    // Adjust gets the original intent, before any decoding or stripping done below.
    AdjustReferrerReceiver adjust_receiver = new AdjustReferrerReceiver();
    adjust_receiver.onReceive(context, intent);

    // create own intent
    Intent result_intent = new Intent("INSTALL_RECEIVER");
    
    // referrer?
    if(intent.hasExtra("referrer")) {

      // get referrer data
      String referrer_raw = intent.getStringExtra("referrer");
      // A present but null extra becomes an empty string, which still yields one empty arg below.
      // Decoding first means an encoded referrer like "utm_campaign%3Dx" is split as
      // "utm_campaign=x"; CR, LF and tab are stripped so none reach the extras or logs. A referrer
      // with an incomplete or invalid escape such as "%2" is parsed undecoded.
      String referrer = (referrer_raw == null) ? "" : referrer_raw;
      try { referrer = URLDecoder.decode(referrer); } catch (IllegalArgumentException e) { }
      referrer = referrer.replaceAll("[\\r\\n\\t]", "");
      result_intent.putExtra("referrer", referrer);
      if(debugEnabled) Log.d("WSK:InstallReceiver", "Referrer=" + referrer);

      // parse it
      String[] args = referrer.split("&");
      // Each stays null unless its key appears, and null ones are left out of the result intent.
      String referrer_channel = null, referrer_extra = null, referrer_friend = null, referrer_url = null, referrer_source = null;
      for(String arg : args){
        // Splitting on "=" keeps only the text up to a second "=": "utm_term=a=b" gives value "a",
        // and "utm_term=" gives one part and value "". A lone "=" gives an empty array, which the
        // length check skips. When a key repeats, the last occurrence wins.
        String[] params = arg.split("=");
        if(params != null && params.length != 0){
          String param = params[0];
          String value = (params.length == 1) ? "" : params[1];
          if(param.equals("utm_campaign")) { if(debugEnabled) Log.d("WSK:InstallReceiver", ">>> referrer_channel=" + value); referrer_channel = value; }
          if(param.equals("utm_source")) { if(debugEnabled) Log.d("WSK:InstallReceiver", ">>> referrer_extra=" + value); referrer_extra = value; }
          if(param.equals("utm_content")) { if(debugEnabled) Log.d("WSK:InstallReceiver", ">>> referrer_friend=" + value); referrer_friend = value; }
          if(param.equals("utm_term")) { if(debugEnabled) Log.d("WSK:InstallReceiver", ">>> referrer_url=" + value); referrer_url = value; }
          if(param.equals("utm_medium")) { if(debugEnabled) Log.d("WSK:InstallReceiver", ">>> referrer_source=" + value); referrer_source = value; }
        }
      }

      // evaluate params for Appbrain
      boolean is_appbrain = false;
      // The substring match is case-sensitive; e.g. a utm_campaign of "appbrain_x" matches but
      // "AppBrain" does not.
      if(referrer_channel != null && referrer_channel.contains("appbrain")) { is_appbrain = true; if(debugEnabled) Log.d("WSK:InstallReceiver", "(!) Appbrain channel!"); }
      if(referrer_extra != null && referrer_extra.contains("appbrain")) { is_appbrain = true; if(debugEnabled) Log.d("WSK:InstallReceiver", "(!) Appbrain extra!"); }

      // is appbrain?
      if(is_appbrain) {
        
        // use the Appbrain channel and drop the other params
        if(debugEnabled) Log.d("WSK:InstallReceiver", "[ML] {onReceive} Preparing referrer params for Appbrain installation...");
        // "216" is passed as a format argument for the resource string, not as a fallback value.
        referrer_channel = context.getString(StringResourceIds.appbrain_channel, "216");
        if(debugEnabled) Log.d("WSK:InstallReceiver", ">>> Appbrain channel=" + referrer_channel);
        // For these installs only the channel and the "appbrain" flag are sent.
        referrer_extra = null;
        referrer_friend = null;
        referrer_url = null;
        referrer_source = null;

        // add appbrain extra
        result_intent.putExtra("appbrain", "1");
      }
      
      // set referrer params
      if(referrer_channel != null) result_intent.putExtra("channel", referrer_channel);
      if(referrer_extra != null) result_intent.putExtra("extra", referrer_extra);
      if(referrer_url != null) result_intent.putExtra("url", referrer_url);
      if(referrer_friend != null) result_intent.putExtra("friend", referrer_friend);
      if(referrer_source != null) result_intent.putExtra("source", referrer_source);
      
      if(debugEnabled) Log.d("WSK:InstallReceiver", "[ML] {onReceive} Sending result intent...");
      // LocalBroadcastManager returns true only if at least one registered receiver matched the
      // action.
      boolean send_result = LocalBroadcastManager.getInstance(context).sendBroadcast(result_intent);
      if(debugEnabled) Log.d("WSK:InstallReceiver", "[ML] {onReceive} Send result = " + send_result);
      
    } else {

      // no exists
      if(debugEnabled) Log.w("WSK:InstallReceiver", "[ML] {onReceive} WARNING: Extra (referrer) not exists!");

    }

  }

}
