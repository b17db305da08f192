// Stand-in for the VK SDK's permission names.
package com.vk.sdk;

public class VKScope {

	public static final String FRIENDS = "friends";
	public static final String GROUPS = "groups";
	public static final String OFFLINE = "offline";
}
