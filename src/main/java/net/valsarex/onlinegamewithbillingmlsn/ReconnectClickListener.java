package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;

/**
 * Dialog button that opens the group page.
 */
class ReconnectClickListener implements DialogInterface.OnClickListener {

    final SocialNetworkActivity activity;

     ReconnectClickListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.openGroupPage();
    }
}
