/*
 * Sets up the Adjust SDK when the application process starts. onCreate first reads the debug flag,
 * then kills the process if resources or assets are missing, then loads the Adjust token and
 * environment from string resources. It configures Adjust only when isAdjustSupported passes. The
 * static token is shared with isAdjustSupported, which other code can call at any time.
 */
package net.valsarex.onlinegamewithbillingml;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.util.log.DebugLogger;

public class GlobalApplication extends Application {

  /**
   * Stays "" until onCreate reads the resource, including when that lookup throws. An empty token
   * makes isAdjustSupported return false.
   */
  private static String adjustToken = "";
  private static String adjustEnvironment = "";
  
  /**
   * AttributionListener reads this on each callback, so it sees the value set in onCreate.
   */
  boolean debugEnabled = false;
      
  @Override 
  public void onCreate() {
    super.onCreate();

    // debug mode?
    DebugLogger.init(getBaseContext());
    debugEnabled = DebugLogger.isDebug();
    // The flag is set before checkAppReplacing so that its warnings can be logged.
    if(debugEnabled) Log.d("WSK:GlobalApplication", "[onCreate]");

    // app being replaced?
    if(checkAppReplacing()) return;
    
    // prepare adjust
    try {
      adjustToken = getString(StringResourceIds.adjust_token);
      // The adjust_sandbox flag "1" selects the sandbox environment, anything else production.
      adjustEnvironment = getString(StringResourceIds.adjust_sandbox).equals("1") ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
      if(debugEnabled) Log.d("WSK:GlobalApplication", "Adjust parameters: token="+adjustToken+" enviroment="+adjustEnvironment);
    } catch(Exception e) { DebugLogger.logError("WSK:GlobalApplication", "Problem getting resources for Adjust in {onCreate}!", e); }
     
    // allowed?
    if(!isAdjustSupported()) {
      if(debugEnabled) Log.w("WSK:GlobalApplication", "Adjust not allowed for this SDK version! Ignoring Adjust setup...");
      return;
    }
     
    // init Adjust
    AdjustConfig config = new AdjustConfig(this, adjustToken, adjustEnvironment, true);
    // Verbose SDK logging in debug mode only; otherwise SDK logging is suppressed.
    if(debugEnabled) { config.setLogLevel(LogLevel.VERBOSE); } else { config.setLogLevel(LogLevel.SUPRESS); }
    // Attribution changes are forwarded by AttributionListener as local broadcasts.
    config.setOnAttributionChangedListener(new AttributionListener(this));
    // Errors from the SDK during setup are caught and logged so application start continues.
    try { Adjust.onCreate(config); } catch(Exception e) { DebugLogger.logError("WSK:GlobalApplication", "Problem preparing Adjust in {onCreate}!", e); }
  
  }
  
  public static boolean isAdjustSupported() {
    // True only on API level 9 or higher with a non-empty token; e.g. an empty token on API 21
    // still gives false.
    return (Build.VERSION.SDK_INT >= 9 && !adjustToken.equals(""));
  }
  
  // ************************************************************************* //

  private boolean checkAppReplacing() {
    boolean app_replace = false;
    try {
      // Missing resources, missing assets, or any exception while checking all count as replacing.
      if(getResources() == null) {
        if(debugEnabled) Log.w("WSK:GlobalApplication", "App is replacing!..");
        app_replace = true;
      } else if(getAssets() == null) {
        if(debugEnabled) Log.w("WSK:GlobalApplication", "App is replacing!..");
        app_replace = true;
      }
    } catch(Exception e) {
      DebugLogger.logError("WSK:GlobalApplication", "Problem checking app replacing state {checkAppReplacingState}!", e);
      app_replace = true;
    }
    if(app_replace) {
      if(debugEnabled) Log.w("WSK:GlobalApplication", "Killing app!..");
      // The process is killed here, and onCreate returns without setting up Adjust.
      android.os.Process.killProcess(android.os.Process.myPid());
    }
    return app_replace;
  }

}
