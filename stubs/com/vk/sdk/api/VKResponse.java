// Stand-in for the VK SDK's response: the API's JSON answer.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

	public final JSONObject json;
	public final String responseString;

	VKResponse(JSONObject json) {
		this.json = json;
		responseString = json.toString();
	}
}
