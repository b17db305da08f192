// Stand-in for Azure Notification Hubs (not served): one registration kept by NotificationHub.
package com.microsoft.windowsazure.messaging;

public class Registration {

	private final String registrationId;
	private final String pnsHandle;
	private final String[] tags;

	Registration(String registrationId, String pnsHandle, String[] tags) {
		this.registrationId = registrationId;
		this.pnsHandle = pnsHandle;
		this.tags = tags;
	}

	/** The hub's id of this registration. */
	public String getRegistrationId() {
		return registrationId;
	}

	public String getPNSHandle() {
		return pnsHandle;
	}

	public String[] getTags() {
		return tags;
	}
}
