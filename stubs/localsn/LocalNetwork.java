// Stand-in for the VK and OK servers (not reachable here): one local social network that the VK and
// OK stand-ins sign in to and ask. Its people, friends, groups and notes are read from a JSON file:
// stubs/localsn/network.json, or the file that the system property localsn.data names. What changes
// on it (issued tokens, joined groups, read notes) and the SDKs' saved sessions are kept on this
// device.
package localsn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalNetwork {

	private static Context context;

	private LocalNetwork() {
	}

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	/** Where the network and the SDKs keep what changes. */
	public static SharedPreferences state() {
		return context.getSharedPreferences("local_sn", Context.MODE_PRIVATE);
	}

	/** The data of one network ("vk" or "ok"), read anew on each call. */
	public static JSONObject data(String network) throws IOException {
		File file = new File(System.getProperty("localsn.data", "stubs/localsn/network.json"));
		Scanner in = new Scanner(file, "UTF-8");
		try {
			return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject(network);
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}

	/** A user's profile, or null when the data has no such user. */
	public static JSONObject user(JSONObject net, String id) {
		JSONObject users = net.optJSONObject("users");
		return users == null ? null : users.optJSONObject(id);
	}

	/** The list that a map of the data ("friends", ...) keeps for the id; empty when none. */
	public static JSONArray list(JSONObject net, String map, String id) {
		JSONObject lists = net.optJSONObject(map);
		JSONArray list = lists == null ? null : lists.optJSONArray(id);
		return list == null ? new JSONArray() : list;
	}

	/** Whether the list holds the id (as a number or a string). */
	public static boolean has(JSONArray list, String id) {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (String.valueOf(list.opt(i)).equals(id)) return true;
		}
		return false;
	}

	/** Whether the data has the user and does not ban it. */
	public static boolean active(JSONObject net, String id) {
		return user(net, id) != null && !has(net.optJSONArray("banned"), id);
	}

	/** Whether the user may send an invite or a note to the other: an active friend. */
	public static boolean reaches(JSONObject net, String from, String to) {
		return has(list(net, "friends", from), to) && active(net, to);
	}

	/** The object's fields named in the comma list, with the always ones; all of them when fields is null. */
	public static JSONObject pick(JSONObject object, String fields, String always) throws JSONException {
		if (fields == null) return object;
		JSONObject out = new JSONObject();
		for (String name : (always + "," + fields).split(",")) {
			Object value = object.opt(name.trim());
			if (value != null) out.put(name.trim(), value);
		}
		return out;
	}

	/** Issues a new token of the kind (a network's, or an SDK session's) to the user. */
	public static String issueToken(String kind, String uid) {
		return grant(kind, uid, UUID.randomUUID().toString().replace("-", ""));
	}

	/** Issues the given token of the kind to the user. */
	private static String grant(String kind, String uid, String token) {
		state().edit().putString(kind + ".token." + token, uid).commit();
		return token;
	}

	/** The user a token was issued to, or null when it was not issued or the user is no longer active. */
	public static String tokenUser(JSONObject net, String kind, String token) {
		String uid = token == null ? null : state().getString(kind + ".token." + token, null);
		return uid != null && active(net, uid) ? uid : null;
	}

	/**
	 * Signs the network's account (the data's "account") in, as its login screen would, and hands the
	 * result to the activity's onActivityResult: RESULT_OK with user_id, access_token (the data's
	 * "account_token" when it has one, the token the game's API server knows; else a new one) and
	 * session_secret_key; RESULT_CANCELED with no account, or with an error for an inactive one.
	 */
	public static void signIn(final Activity activity, String network, final int requestCode) {
		final Intent result = new Intent();
		int code = Activity.RESULT_CANCELED;
		try {
			JSONObject net = data(network);
			String uid = net.optString("account");
			if (uid.length() > 0 && !active(net, uid)) {
				result.putExtra("error", "access_denied: account " + uid + " may not sign in");
			} else if (uid.length() > 0) {
				result.putExtra("user_id", uid).putExtra("access_token", net.optString("account_token").length() > 0
						? grant(network, uid, net.optString("account_token")) : issueToken(network, uid))
						.putExtra("session_secret_key", UUID.randomUUID().toString().replace("-", ""));
				code = Activity.RESULT_OK;
			}
		} catch (IOException e) {
			result.putExtra("error", e.toString());
		}
		final int resultCode = code;
		post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(activity, requestCode, resultCode, result);
				} catch (Exception e) {
					throw new IllegalStateException("Can't hand the sign-in result to " + activity, e);
				}
			}
		});
	}

	/** Runs the task on the main thread after the caller returns, as the SDKs answer. */
	public static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
