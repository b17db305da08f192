// Stand-in for the VK SDK's parameter names.
package com.vk.sdk.api;

public class VKApiConst {

	public static final String GROUP_ID = "group_id";
	public static final String USER_ID = "user_id";
}
