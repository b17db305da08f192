/*
 * Shows the settings screen built from the preferences XML, keeps the font-size list's summary
 * equal to its chosen entry, and closes with result code 100 when the cache-clean item is tapped.
 * The change listener is added in onResume and removed in onPause, so summaries update only while
 * the screen is visible.
 */
package net.valsarex.onlinegamewithbilling;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import resources.R;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
 private SharedPreferences sharedPreferences;
 private ListPreference fontSizePreference;

 private String getFontSizeEntry()
 {
  // Yields null when the stored value matches no entry of the list.
  return (String) fontSizePreference.getEntry();
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
 super.onCreate(savedInstanceState);

  // With false, defaults are written only on first run, so values the user already chose are kept.
  PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
  addPreferencesFromResource(R.xml.preferences);
  sharedPreferences = getPreferenceScreen().getSharedPreferences();
  // The XML must define font_size as a list, since onResume and the change listener use this field
  // without a null check.
  fontSizePreference = (ListPreference)this.getPreferenceScreen().findPreference("font_size");
  Preference clean_now_preference = findPreference("cache_clean_now");
  if (clean_now_preference != null)
  {
   clean_now_preference.setOnPreferenceClickListener
   (
    new Preference.OnPreferenceClickListener()
    {
     @Override
     public boolean onPreferenceClick(final Preference arg0)
     {
      // Code 100 goes back to the launching activity; returning true marks the click as handled.
      setResult(100);
      finish();
      return true;
     }
    }
   );
  }
 }

 @Override
 protected void onPause()
 {
  super.onPause();
  sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
 }

 @Override
 protected void onResume()
 {
  super.onResume();
  // Refreshed on every resume because changes made while paused are not heard.
  fontSizePreference.setSummary(getFontSizeEntry());
  sharedPreferences.registerOnSharedPreferenceChangeListener(this);
 }

 @Override
 public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
 {
  if (key.equals("font_size"))
  {
   fontSizePreference.setSummary(getFontSizeEntry());
  }
 }

}
