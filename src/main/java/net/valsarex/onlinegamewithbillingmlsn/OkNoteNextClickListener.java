package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Dialog choice 1: posts message 203 with arg1 = 1 to the UI handler.
 */
class OkNoteNextClickListener implements DialogInterface.OnClickListener {

    final SocialNetworkActivity activity;

     OkNoteNextClickListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Send reply with info about user choice

        Message message = new Message();

        message.what = 203;
        // arg1 = 1 here is what separates this choice from OkNoteCloseClickListener's 2.
        message.arg1 = 1;

        // Queued on uiHandler's looper, so the choice is handled after this click callback
        // returns.
        activity.uiHandler.sendMessage(message);
    }


}
