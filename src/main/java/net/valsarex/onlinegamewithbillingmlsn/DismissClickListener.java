/*
 * Button handler that only dismisses the dialog it belongs to; onClick never uses the stored
 * activity reference.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final SocialNetworkActivity activity;

     DismissClickListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
