// Stand-in for the VK SDK's error: a code (the API's own, or one of the SDK's below), a message and
// what failed.
package com.vk.sdk.api;

public class VKError {

	public static final int VK_API_ERROR = -101;
	public static final int VK_CANCELED = -102;

	public final int errorCode;
	public final String errorMessage;
	public final String errorReason;

	public VKError(int errorCode, String errorMessage, String errorReason) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorReason = errorReason;
	}

	@Override
	public String toString() {
		return "VKError [" + errorCode + "] " + errorMessage + " (" + errorReason + ")";
	}
}
