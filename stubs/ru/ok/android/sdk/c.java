// Stand-in for the OK SDK's SDK-methods wrapper (the obfuscated name c): it opens the SDK session
// (sdk.init) that the SDK_SESSION calls need and sends notes (sdk.sendNote).
package ru.ok.android.sdk;

import android.content.Context;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class c {

	private final Odnoklassniki ok;

	public c(Odnoklassniki ok) {
		this.ok = ok;
	}

	/** Opens an SDK session for the signed-in account; false when the network gives none. */
	public boolean a(Context context) throws IOException, JSONException {
		ok.sdkToken = new JSONObject(ok.request("sdk.init", null, OkRequestMode.DEFAULT)).optString("session_key", null);
		return ok.sdkToken != null;
	}

	/** Sends the note (uid, message, image, payload) and tells the listener; false when it was refused. */
	public boolean a(JSONObject note, OkListener listener) throws IOException, JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("note", note.toString());
		JSONObject answer = new JSONObject(ok.request("sdk.sendNote", params, EnumSet.of(OkRequestMode.SIGNED, OkRequestMode.SDK_SESSION)));
		if (answer.has("error_msg")) {
			listener.onError(answer.optString("error_msg"));
			return false;
		}
		listener.onSuccess(answer);
		return true;
	}
}
