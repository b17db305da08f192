// Stand-in for the VK SDK's access token: the signed-in user and token, kept on this device.
package com.vk.sdk;

import android.content.SharedPreferences;
import android.text.TextUtils;

import localsn.LocalNetwork;

public class VKAccessToken {

	public final String userId;
	public final String accessToken;

	VKAccessToken(String userId, String accessToken) {
		this.userId = userId;
		this.accessToken = accessToken;
	}

	/** The saved token, or null when nobody is signed in. */
	public static VKAccessToken currentToken() {
		SharedPreferences state = LocalNetwork.state();
		String token = state.getString("vk.access_token", null);
		return token == null ? null : new VKAccessToken(state.getString("vk.user_id", ""), token);
	}

	/** Saves the token (null drops it) and tells the tracker when it changed. */
	public static void replaceToken(VKAccessToken token) {
		VKAccessToken old = currentToken();
		SharedPreferences.Editor editor = LocalNetwork.state().edit();
		if (token == null) editor.remove("vk.access_token").remove("vk.user_id");
		else editor.putString("vk.access_token", token.accessToken).putString("vk.user_id", token.userId);
		editor.commit();
		VKAccessTokenTracker tracker = VKAccessTokenTracker.tracking;
		if (tracker != null && !TextUtils.equals(old == null ? null : old.accessToken, token == null ? null : token.accessToken)) {
			tracker.onVKAccessTokenChanged(old, token);
		}
	}
}
