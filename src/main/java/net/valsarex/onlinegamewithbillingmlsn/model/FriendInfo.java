package net.valsarex.onlinegamewithbillingmlsn.model;

/**
 * An OK friend in the invite list: user id, name, place and photo; friends sort by name.
 */
public class FriendInfo implements Comparable<FriendInfo> {
	public final String uid;
	public final String name;
	public final String place;
	public final String photoUrl;

	public FriendInfo(String uid, String name, String place, String photoUrl) {
		this.uid = uid;
		this.name = name;
		this.place = place;
		this.photoUrl = photoUrl;
	}

	@Override
	public int compareTo(FriendInfo other) {
		// Friends compare by name only, ignoring case. Two friends with the same name compare
		// equal even if their uids differ, and a null name throws.
		return name.compareToIgnoreCase(other.name);
	}
}
