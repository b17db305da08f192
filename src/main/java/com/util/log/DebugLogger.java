package com.util.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * The app's one logger: debug output follows the build's debuggable flag, errors are always
 * logged and kept while the process runs, for the service mode's log view. androidId, buildId and
 * deviceName name this device and build for the service mode's state view.
 */
public class DebugLogger {

	public static String androidId = "";
	public static String buildId = "";
	public static String deviceName = "";

	private static boolean debug = false;
	/**
	 * Entries are only appended, never removed, so getLog returns every error since the process
	 * started; both methods synchronize on the buffer itself.
	 */
	private static final StringBuilder log = new StringBuilder();

	public static void init(Context context) {
		// A null context leaves debug off and the three identifiers empty.
		if (context == null) return;
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		buildId = Build.ID;
		deviceName = Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void logError(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
		synchronized (log) {
			log.append(tag).append(": ").append(message);
			// A null error adds nothing, so the line reads "Net: timeout" rather than "Net:
			// timeout (...)".
			if (error != null) log.append(" (").append(error).append(")");
			log.append("\n");
		}
	}

	public static String getLog() {
		synchronized (log) {
			return log.toString();
		}
	}
}
