// Stand-in for the VK SDK (served only as an Android .aar): sign-in and the saved session go to the
// local social network (localsn.LocalNetwork) instead of VK's servers.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.io.IOException;

import localsn.LocalNetwork;

public class VKSdk {

	private static final int LOGIN_REQUEST = 0x564B;

	public enum LoginState {
		Unknown, LoggedOut, Pending, LoggedIn
	}

	public static void initialize(Context context) {
		LocalNetwork.init(context);
	}

	/** Signs the local network's VK account in; the result reaches the activity's onActivityResult. */
	public static void login(Activity activity, String... scope) {
		// The scope is ignored here; the VK SDK asks for exactly the listed permissions.
		LocalNetwork.signIn(activity, "vk", LOGIN_REQUEST);
	}

	/** Takes the login's result (false for any other request): keeps the token and tells the callback. */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback callback) {
		if (requestCode != LOGIN_REQUEST) return false;
		if (resultCode == Activity.RESULT_OK) {
			VKAccessToken token = new VKAccessToken(data.getStringExtra("user_id"), data.getStringExtra("access_token"));
			VKAccessToken.replaceToken(token);
			callback.onResult(token);
		} else {
			String error = data == null ? null : data.getStringExtra("error");
			callback.onError(error == null ? new VKError(VKError.VK_CANCELED, "Login canceled", null)
					: new VKError(VKError.VK_API_ERROR, error, "login"));
		}
		return true;
	}

	/** Checks the saved session with the network: a token it no longer takes is dropped (LoggedOut). */
	public static void wakeUpSession(Context context, final VKCallback callback) {
		LocalNetwork.post(new Runnable() {
			@Override
			public void run() {
				VKAccessToken token = VKAccessToken.currentToken();
				try {
					if (token != null && LocalNetwork.tokenUser(LocalNetwork.data("vk"), "vk", token.accessToken) == null) {
						VKAccessToken.replaceToken(null);
						token = null;
					}
				} catch (IOException e) {
					callback.onError(new VKError(VKError.VK_API_ERROR, e.toString(), "wakeUpSession"));
					return;
				}
				callback.onResult(token == null ? LoginState.LoggedOut : LoginState.LoggedIn);
			}
		});
	}

	public static void logout() {
		VKAccessToken.replaceToken(null);
	}
}
