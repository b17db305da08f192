// Stand-in for the VK SDK's user model: the fields read from a user's JSON, which is kept in fields.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUser {

	public final int id;
	public final String first_name;
	public final String last_name;
	public final String photo_50;
	public final String photo_100;
	public final JSONObject fields;

	public VKApiUser(JSONObject from) {
		fields = from;
		id = from.optInt("id");
		first_name = from.optString("first_name");
		last_name = from.optString("last_name");
		photo_50 = from.optString("photo_50");
		photo_100 = from.optString("photo_100");
	}
}
