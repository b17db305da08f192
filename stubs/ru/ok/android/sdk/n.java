// Stand-in for the OK SDK's result listener (the obfuscated name n, as its callers use it).
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface n {

	/** The call succeeded with this answer. */
	void a(JSONObject result);

	/** The call failed with this error. */
	void a(String error);
}
