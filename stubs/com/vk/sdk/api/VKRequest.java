// Stand-in for the VK SDK's API request: the local social network (localsn.LocalNetwork) answers the
// methods the app calls (users.get, groups.isMember, groups.join, apps.getFriendsList,
// apps.sendRequest) in the VK API's JSON, {"response": ...} or {"error": {"error_code", "error_msg"}},
// and the listener hears it on the main thread.
package com.vk.sdk.api;

import android.content.SharedPreferences;

import com.vk.sdk.VKAccessToken;

import java.io.IOException;

import localsn.LocalNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {

	private static final String USER_FIELDS = "id,first_name,last_name";

	private final String methodName;
	private final VKParameters methodParameters;
	/**
	 * This stub never reads secure or useSystemLanguage, while the VK SDK applies both when it
	 * builds the request it sends.
	 */
	public boolean secure = true;
	public boolean useSystemLanguage = true;

	public VKRequest(String method, VKParameters parameters) {
		methodName = method;
		methodParameters = parameters == null ? new VKParameters() : parameters;
	}

	public static abstract class VKRequestListener {

		public abstract void onComplete(VKResponse response);

		public abstract void onError(VKError error);
	}

	/**
	 * Unlike the VK SDK, which sends the request over the network off the main thread, this stub
	 * builds the answer from the local data inside the posted task, so that work runs on the main
	 * thread too.
	 */
	public void executeWithListener(final VKRequestListener listener) {
		LocalNetwork.post(new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				try {
					json = answer();
				} catch (Exception e) {
					listener.onError(new VKError(VKError.VK_API_ERROR, e.toString(), methodName));
					return;
				}
				JSONObject error = json.optJSONObject("error");
				if (error == null) {
					listener.onComplete(new VKResponse(json));
					return;
				}
				// Error 5: the network no longer takes the session, so the SDK drops its token.
				if (error.optInt("error_code") == 5) VKAccessToken.replaceToken(null);
				listener.onError(new VKError(error.optInt("error_code"), error.optString("error_msg"), methodName));
			}
		});
	}

	private JSONObject answer() throws IOException, JSONException {
		JSONObject net = LocalNetwork.data("vk");
		VKAccessToken token = VKAccessToken.currentToken();
		String me = token == null ? null : LocalNetwork.tokenUser(net, "vk", token.accessToken);
		if (me == null) return error(5, "User authorization failed: invalid access_token");
		SharedPreferences state = LocalNetwork.state();
		if (methodName.equals("users.get")) {
			JSONArray users = new JSONArray();
			for (String id : param("user_ids", me).split(",")) {
				JSONObject user = LocalNetwork.user(net, id.trim());
				if (user == null) return error(113, "Invalid user id: " + id);
				users.put(LocalNetwork.pick(user, param("fields", ""), USER_FIELDS));
			}
			return response(users);
		}
		if (methodName.equals("groups.isMember") || methodName.equals("groups.join")) {
			String groupId = param(VKApiConst.GROUP_ID, "");
			JSONObject groups = net.optJSONObject("groups");
			JSONObject group = groups == null ? null : groups.optJSONObject(groupId);
			if (group == null) return error(100, "One of the parameters specified was missing or invalid: group_id " + groupId);
			String joined = "vk.joined." + groupId + ".";
			if (methodName.equals("groups.join")) {
				if (group.optBoolean("closed")) return error(15, "Access denied: group " + groupId + " is closed");
				state.edit().putBoolean(joined + me, true).commit();
				return response(1);
			}
			String userId = param(VKApiConst.USER_ID, me);
			return response(LocalNetwork.has(group.optJSONArray("members"), userId) || state.getBoolean(joined + userId, false) ? 1 : 0);
		}
		if (methodName.equals("apps.getFriendsList")) {
			// "invite": friends who don't play yet; "request": friends who do.
			boolean playing = param("type", "invite").equals("request");
			boolean extended = param("extended", "0").equals("1");
			int offset = Integer.parseInt(param("offset", "0"));
			int count = Integer.parseInt(param("count", "5000"));
			JSONArray friends = LocalNetwork.list(net, "friends", me);
			JSONArray items = new JSONArray();
			int total = 0;
			for (int i = 0; i < friends.length(); i++) {
				String id = friends.getString(i);
				JSONObject user = LocalNetwork.user(net, id);
				if (user == null || LocalNetwork.has(net.optJSONArray("app_users"), id) != playing) continue;
				if (total++ >= offset && items.length() < count) {
					items.put(extended ? LocalNetwork.pick(user, param("fields", ""), USER_FIELDS) : user.optInt("id"));
				}
			}
			return response(new JSONObject().put("count", total).put("items", items));
		}
		if (methodName.equals("apps.sendRequest")) {
			String userId = param(VKApiConst.USER_ID, "");
			if (!LocalNetwork.reaches(net, me, userId)) return error(15, "Access denied: can't send requests to user " + userId);
			int id = state.getInt("vk.requests", 0) + 1;
			state.edit().putInt("vk.requests", id).commit();
			return response(id);
		}
		// Methods other than the five above get error 3 here, while the VK API serves many more.
		return error(3, "Unknown method passed: " + methodName);
	}

	private String param(String name, String otherwise) {
		Object value = methodParameters.get(name);
		return value == null ? otherwise : String.valueOf(value);
	}

	private static JSONObject response(Object response) throws JSONException {
		return new JSONObject().put("response", response);
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
	}
}
