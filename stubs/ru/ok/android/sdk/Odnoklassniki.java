// Stand-in for the OK (Odnoklassniki) SDK (served only as an Android .aar): sign-in, the saved
// session and the API go to the local social network (localsn.LocalNetwork) instead of OK's servers.
// request() answers the methods the app calls (users.getCurrentUser, users.getInfo, friends.get,
// sdk.init, sdk.getInstallSource, sdk.getNotes, sdk.resetNotes, sdk.sendNote) in the OK API's JSON,
// with {"error_code", "error_msg"} where the network says no.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import localsn.LocalNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {

	private static final int AUTH_REQUEST = 0x4F4B;
	private static final String TOKEN = "ok.access_token";
	private static final String SECRET = "ok.session_secret_key";

	private static Odnoklassniki instance;

	/** The SDK session that c opens. */
	String sdkToken;

	private Odnoklassniki(Context context) {
		LocalNetwork.init(context);
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) throw new IllegalArgumentException("No OK app id or key");
		instance = new Odnoklassniki(context);
		return instance;
	}

	public static Odnoklassniki getInstance() {
		if (instance == null) throw new IllegalStateException("Odnoklassniki.createInstance was not called");
		return instance;
	}

	/** Signs the local network's OK account in; the result reaches the activity's onActivityResult. */
	public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
		// redirectUri, authType and scopes are ignored, unlike the real SDK, which opens its
		// sign-in screen with them.
		LocalNetwork.signIn(activity, "ok", AUTH_REQUEST);
	}

	public boolean isActivityRequestOAuth(int requestCode) {
		return requestCode == AUTH_REQUEST;
	}

	/** This stand-in opens no viral widget (invite, suggest, post), so no result is one of theirs. */
	public boolean isActivityRequestViral(int requestCode) {
		return false;
	}

	/** Takes the sign-in result: keeps the tokens and hands them to the listener, or the error. */
	public void onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
		if (resultCode != Activity.RESULT_OK) {
			String error = data == null ? null : data.getStringExtra("error");
			listener.onError(error == null ? "canceled" : error);
			return;
		}
		LocalNetwork.state().edit().putString(TOKEN, data.getStringExtra("access_token"))
				.putString(SECRET, data.getStringExtra("session_secret_key")).commit();
		listener.onSuccess(tokens());
	}

	public void onActivityResultResult(int requestCode, int resultCode, Intent data, OkListener listener) {
		listener.onError("No viral widget was opened");
	}

	/** Asks the network whether it still takes the saved session; the listener hears the tokens or why not. */
	public void checkValidTokens(final OkListener listener) {
		LocalNetwork.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (LocalNetwork.tokenUser(LocalNetwork.data("ok"), "ok", LocalNetwork.state().getString(TOKEN, null)) == null) {
						listener.onError("PARAM_SESSION_EXPIRED : Session expired");
					} else {
						listener.onSuccess(tokens());
					}
				} catch (IOException e) {
					listener.onError(e.toString());
				}
			}
		});
	}

	public void clearTokens() {
		LocalNetwork.state().edit().remove(TOKEN).remove(SECRET).commit();
		sdkToken = null;
	}

	private JSONObject tokens() {
		Map<String, String> tokens = new HashMap<String, String>();
		tokens.put("access_token", LocalNetwork.state().getString(TOKEN, ""));
		tokens.put("session_secret_key", LocalNetwork.state().getString(SECRET, ""));
		return new JSONObject(tokens);
	}

	/** Calls an API method of the network; not on the main thread. */
	public String request(String method, Map<String, String> params, EnumSet<OkRequestMode> mode) throws IOException {
		// Answers from the local data, not over the network, so it does not fail on the main
		// thread as the real SDK's network call would.
		JSONObject net = LocalNetwork.data("ok");
		Map<String, String> p = params == null ? new HashMap<String, String>() : params;
		SharedPreferences state = LocalNetwork.state();
		try {
			if (method.equals("sdk.getInstallSource")) {
				// The one method that needs no session: how many installs OK caused for this device.
				if (TextUtils.isEmpty(p.get("adv_id"))) return error(100, "PARAM : adv_id is missing");
				return String.valueOf(net.optInt("install_source"));
			}
			String me = mode.contains(OkRequestMode.UNSIGNED) ? null : LocalNetwork.tokenUser(net, "ok", state.getString(TOKEN, null));
			if (me == null) return error(102, "PARAM_SESSION_EXPIRED : Session expired");
			if (mode.contains(OkRequestMode.SDK_SESSION) && !me.equals(LocalNetwork.tokenUser(net, "oksdk", sdkToken))) {
				return error(102, "PARAM_SESSION_EXPIRED : No SDK session");
			}
			if (method.equals("users.getCurrentUser")) {
				return LocalNetwork.pick(LocalNetwork.user(net, me), p.get("fields"), "uid").toString();
			}
			if (method.equals("users.getInfo")) {
				if (p.get("uids") == null) return error(100, "PARAM : uids is missing");
				JSONArray users = new JSONArray();
				for (String uid : p.get("uids").split(",")) {
					JSONObject user = LocalNetwork.user(net, uid.trim());
					if (user != null) users.put(LocalNetwork.pick(user, p.get("fields"), "uid"));
				}
				return users.toString();
			}
			if (method.equals("friends.get")) {
				return LocalNetwork.list(net, "friends", me).toString();
			}
			if (method.equals("sdk.init")) {
				return new JSONObject().put("session_key", LocalNetwork.issueToken("oksdk", me)).toString();
			}
			if (method.equals("sdk.getNotes")) {
				// Notes to me that are newer than the last reset.
				long read = state.getLong("ok.notes_read." + me, 0);
				JSONArray all = net.optJSONArray("notes");
				JSONArray notes = new JSONArray();
				for (int i = 0; all != null && i < all.length(); i++) {
					JSONObject note = all.getJSONObject(i);
					if (me.equals(note.optString("to")) && note.optLong("timestamp") > read) {
						notes.put(LocalNetwork.pick(note, "message,image,payload,timestamp", "uid"));
					}
				}
				return new JSONObject().put("notes", notes).toString();
			}
			if (method.equals("sdk.resetNotes")) {
				state.edit().putLong("ok.notes_read." + me, Long.parseLong(p.get("timestamp"))).commit();
				return new JSONObject().put("success", true).toString();
			}
			if (method.equals("sdk.sendNote")) {
				String to = new JSONObject(p.get("note")).optString("uid");
				if (!LocalNetwork.reaches(net, me, to)) return error(100, "PARAM : can't send notes to user " + to);
				return new JSONObject().put("success", true).toString();
			}
		} catch (JSONException | NumberFormatException e) {
			return error(100, "PARAM : " + e.getMessage());
		}
		return error(3, "METHOD : Method " + method + " not found");
	}

	private static String error(int code, String message) {
		Map<String, Object> error = new HashMap<String, Object>();
		error.put("error_code", code);
		error.put("error_msg", message);
		return new JSONObject(error).toString();
	}
}
