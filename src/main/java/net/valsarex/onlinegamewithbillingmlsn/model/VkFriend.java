package net.valsarex.onlinegamewithbillingmlsn.model;

/**
 * A VK friend in the invite list: user id, name, place and photo.
 */
public class VkFriend {
	/**
	 * A numeric id, unlike the string uid in FriendInfo.
	 */
	public final int id;
	public final String name;
	public final String place;
	public final String photoUrl;

	public VkFriend(int id, String name, String place, String photoUrl) {
		this.id = id;
		this.name = name;
		this.place = place;
		this.photoUrl = photoUrl;
	}
}
