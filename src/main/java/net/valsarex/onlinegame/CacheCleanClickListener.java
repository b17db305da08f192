/*
 * Finishes SettingsActivity with result code 100 when its preference is clicked; returning true
 * marks the click as handled.
 */
package net.valsarex.onlinegame;

import android.preference.Preference;

class CacheCleanClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity settings;
	
	CacheCleanClickListener(SettingsActivity settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		settings.setResult(100);
		settings.finish();
		return true;
	}

}
