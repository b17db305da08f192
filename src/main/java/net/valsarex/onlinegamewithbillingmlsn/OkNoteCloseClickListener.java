package net.valsarex.onlinegamewithbillingmlsn;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Dialog choice 2: posts message 203 with arg1 = 2 to the UI handler.
 */
class OkNoteCloseClickListener implements DialogInterface.OnClickListener {

    final SocialNetworkActivity activity;

     OkNoteCloseClickListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Send reply with info about user choice

        Message message = new Message();

        // The choice number travels in arg1; OkNoteNextClickListener sends 1 with the same what
        // code.
        message.what = 203;
        message.arg1 = 2;

        // Queued on uiHandler's looper, so the choice is handled after this click callback
        // returns.
        activity.uiHandler.sendMessage(message);
    }
}
