// Stand-in for the VK SDK's API method sections: each method builds a request of that name.
package com.vk.sdk.api;

public class VKApi {

	public static Users users() {
		return new Users();
	}

	public static Groups groups() {
		return new Groups();
	}

	public static class Users {
		public VKRequest get(VKParameters params) {
			return new VKRequest("users.get", params);
		}
	}

	public static class Groups {
		public VKRequest isMember(VKParameters params) {
			return new VKRequest("groups.isMember", params);
		}

		public VKRequest join(VKParameters params) {
			return new VKRequest("groups.join", params);
		}
	}
}
