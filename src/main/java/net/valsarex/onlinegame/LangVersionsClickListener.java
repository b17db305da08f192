/*
 * Finishes SettingsActivity with result code 200 on click, distinct from the 100 used for cache
 * cleaning, so the two outcomes can be told apart.
 */
package net.valsarex.onlinegame;

import android.preference.Preference;

class LangVersionsClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity settings;
	
	LangVersionsClickListener(SettingsActivity settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		settings.setResult(200);
		settings.finish();
		return true;
	}

}
