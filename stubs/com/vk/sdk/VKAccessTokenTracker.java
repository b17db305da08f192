// Stand-in for the VK SDK's token tracker: the tracker that started tracking hears each token change.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {

	static VKAccessTokenTracker tracking;

	/** newToken is null when the token was dropped (logout, or the network no longer takes it). */
	public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

	public void startTracking() {
		tracking = this;
	}
}
