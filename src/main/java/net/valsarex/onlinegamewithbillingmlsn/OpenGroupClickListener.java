/*
 * Dialog button handler that opens the group page through the activity, whatever button index it
 * receives.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;

class OpenGroupClickListener implements DialogInterface.OnClickListener {

    final SocialNetworkActivity activity;

     OpenGroupClickListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.openGroupPage();
    }
}
