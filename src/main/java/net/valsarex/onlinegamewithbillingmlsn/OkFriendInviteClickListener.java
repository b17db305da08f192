/*
 * Dialog click handler that sends an Odnoklassniki note with the share text and a fixed icon URL
 * to the friend picked from the invite list.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;

import net.valsarex.onlinegamewithbillingml.StringResourceIds;
import net.valsarex.onlinegamewithbillingmlsn.model.FriendInfo;

class OkFriendInviteClickListener implements DialogInterface.OnClickListener {
	final OkGetFriendsTask task;

	OkFriendInviteClickListener(OkGetFriendsTask parent) {
		task = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row index, in the same order OkFriendsListAdapter shows task.friends.
		final FriendInfo fi = task.friends[which];
		task.activity.sendOkNote(fi.uid,
				task.activity.getString(StringResourceIds.share_text),
				"http://www.game.example/images/icon.png");
	}
}
