/*
 * Opens the settings screen in a chosen language. onCreate picks the saved "lang" preference or
 * else the default_locale string. It applies that code as the default Locale and to the app
 * resources' configuration, then sets the title, and only then calls the superclass onCreate.
 */
package net.valsarex.onlinegamewithbillingml;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.util.log.DebugLogger;

import java.util.Locale;

import net.valsarex.onlinegame.SettingsActivity;

public class PreferencesML extends SettingsActivity {
  
  protected boolean debugEnabled = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
      // debug mode?
      DebugLogger.init(getApplicationContext());
      debugEnabled = DebugLogger.isDebug();
      if(debugEnabled) Log.i("WSK:PreferencesML", "onCreate");

      // get prefs
      SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
      
      // get version language
      String default_lang = getString(StringResourceIds.default_locale);
      // A missing key reads as "", which the next step replaces with default_locale.
      String lang_code = prefs.getString("lang", "");
      if(debugEnabled) Log.i("WSK:PreferencesML", "Current language version: "+lang_code+" / Default language: "+default_lang);
      if(lang_code.equals("")) lang_code = default_lang;

      // set language
      try {
          Locale new_locale = new Locale(lang_code);
          Locale.setDefault(new_locale);
          Configuration cfg = new Configuration();
          // setToDefaults leaves every other field at its default, so the applied configuration
          // carries only the new locale.
          cfg.setToDefaults();
          // setLocale is unavailable below API 17, so the public locale field is set directly
          // there.
          if (Build.VERSION.SDK_INT < 17) {
              if(debugEnabled) Log.w("WSK:PreferencesML", "Using old way to set locale!");
            cfg.locale = new_locale;
          } else {
              cfg.setLocale(new_locale);
          }
          // Any failure is logged, and the activity continues with the current locale.
          getResources().updateConfiguration(cfg, getResources().getDisplayMetrics());
      } catch(Exception e) { DebugLogger.logError("WSK:PreferencesML", "Problem setting locale language!", e); }

      // set new title
      setTitle(StringResourceIds.preferences);

      // start
      super.onCreate(savedInstanceState);

  }

}
