// Stand-in for the OK SDK's kind of sign-in screen; the local sign-in
// shows none, so every kind signs in the same way.
package ru.ok.android.sdk.util;

public enum OkAuthType {
	/**
	 * Only ANY here; the real SDK also has NATIVE_SSO and WEBVIEW_OAUTH.
	 */
	ANY
}
