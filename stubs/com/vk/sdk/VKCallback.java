// Stand-in for the VK SDK's callback of login (a VKAccessToken) and session wake-up (a
// VKSdk.LoginState).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * The VK SDK's version is generic, VKCallback<RESULT>; here onResult takes Object.
 */
public interface VKCallback {

	void onResult(Object res);

	void onError(VKError error);
}
