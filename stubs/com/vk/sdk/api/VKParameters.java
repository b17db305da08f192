// Stand-in for the VK SDK's request parameters: name, value pairs.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {

	public static VKParameters from(Object... nameValuePairs) {
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			params.put(String.valueOf(nameValuePairs[i]), nameValuePairs[i + 1]);
		}
		return params;
	}
}
