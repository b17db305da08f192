/*
 * Click handler for the VK invite dialog. The clicked row index picks a friend from the same array
 * the adapter shows, and that friend's id is sent an invite.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;

import net.valsarex.onlinegamewithbillingmlsn.model.VkFriend;

class VkFriendInviteClickListener implements DialogInterface.OnClickListener {

    // Parent instance of VkFriendsListListener, also to access activity
    final VkFriendsListListener parent;

    private final VkFriend[] friends;

     VkFriendInviteClickListener( VkFriendsListListener host, VkFriend[] items ) {

        parent = host;
        friends = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        parent.activity.sendInvite(friends[which].id);
    }
}
