/*
 * Preference screen built from XmlIds.preferences, whose defaults are written to the shared
 * preferences first. A string resource set to "1" hides the font size, sounds, about-on-exit or
 * language-versions entry by disabling it and removing it from "category_interface". Cache
 * cleaning and language versions end the screen with result codes through their click listeners.
 * While resumed, the screen listens for preference changes to keep the font size summary showing
 * the chosen label. It registers in onResume and unregisters in onPause, so the listener never
 * outlives the visible screen.
 */
package net.valsarex.onlinegame;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences prefs;
	private ListPreference fontSizePref;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With readAgain false, defaults are applied only the first time, so the user's saved
		// choices are kept.
		PreferenceManager.setDefaultValues(this, XmlIds.preferences, false);
		addPreferencesFromResource(XmlIds.preferences);
	    prefs = getPreferenceScreen().getSharedPreferences();
	    fontSizePref = (ListPreference) getPreferenceScreen().findPreference("font_size");
	    
	    String disableFont = getString(StringIds.disable_font_pref);
	    // Only the exact string "1" hides the entry; any other value keeps it.
	    if (disableFont != null && disableFont.equals("1") && fontSizePref != null) {
	    	fontSizePref.setEnabled(false);
		    PreferenceCategory interfacePrefsCategory =
	    		    (PreferenceCategory) findPreference("category_interface");
		    if (interfacePrefsCategory != null) {
		    	// removePreference does nothing if the entry isn't a direct child of this
		    	// category, leaving it shown but disabled.
		    	interfacePrefsCategory.removePreference(fontSizePref);
		    }
	    }
	    
	    Preference soundsPref = getPreferenceScreen().findPreference("sounds");
	    String disableSounds = getString(StringIds.disable_sounds_pref);
	    if (disableSounds != null && disableSounds.equals("1") && soundsPref != null) {
	    	soundsPref.setEnabled(false);
		    PreferenceCategory interfacePrefsCategory =
	    		    (PreferenceCategory) findPreference("category_interface");
		    if (interfacePrefsCategory != null) {
		    	interfacePrefsCategory.removePreference(soundsPref);
		    }
	    }
	    
	    Preference aboutOnExitPref = getPreferenceScreen().findPreference("about_on_exit");
	    String disableAboutOnExit = getString(StringIds.disable_about_on_exit);
	    if (disableAboutOnExit != null && disableAboutOnExit.equals("1") && aboutOnExitPref != null) {
	    	aboutOnExitPref.setEnabled(false);
		    PreferenceCategory interfacePrefsCategory =
	    		    (PreferenceCategory) findPreference("category_interface");
		    if (interfacePrefsCategory != null) {
		    	interfacePrefsCategory.removePreference(aboutOnExitPref);
		    }
	    }
	    
	    Preference cacheClean = findPreference("cache_clean_now");
	    if (cacheClean != null) {
	    	cacheClean.setOnPreferenceClickListener(new CacheCleanClickListener(this));
	    }
	    
	    Preference langVersions = getPreferenceScreen().findPreference("lang_versions");
	    if (langVersions != null) {
		    // The click listener is attached only when the entry stays, so a hidden entry never
		    // ends the screen.
		    String disableLangVersions = getString(StringIds.disable_lang_versions_pref);
		    if (disableLangVersions != null && disableLangVersions.equals("1")) {
		    	langVersions.setEnabled(false);
			    PreferenceCategory interfacePrefsCategory =
		    		    (PreferenceCategory) findPreference("category_interface");
			    if (interfacePrefsCategory != null) {
			    	interfacePrefsCategory.removePreference(langVersions);
			    }
		    }
		    else {
		    	langVersions.setOnPreferenceClickListener(new LangVersionsClickListener(this));
		    }
	    }
	}

	private String getFontSizeSummary() {
		// getEntry gives the display label for the stored value, so the summary shows the label
		// rather than the raw value.
		return fontSizePref != null ? (String) fontSizePref.getEntry() : "";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (fontSizePref != null) {
			// Refreshed here because the listener misses changes made while the screen was paused.
			fontSizePref.setSummary(getFontSizeSummary());
		}
	    prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	    // Only font_size updates a summary; other keys are ignored.
	    if (key.equals("font_size")) {
	    	if (fontSizePref != null) {
	    		fontSizePref.setSummary(getFontSizeSummary());
	    	}
	    }
	}
	
}
