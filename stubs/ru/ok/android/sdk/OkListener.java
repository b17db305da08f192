// Stand-in for the OK SDK's result listener.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {

	/** The call succeeded with this answer. */
	void onSuccess(JSONObject result);

	/** The call failed with this error. */
	void onError(String error);
}
