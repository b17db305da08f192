/*
 * On dialog dismissal, calls the activity's removeDialog with id 202, so that managed dialog is
 * dropped and built anew rather than reused the next time it is shown.
 */
package net.valsarex.onlinegame;

import android.content.DialogInterface;
import android.util.Log;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final ValsarexOnlineGameActivity activity;

    DialogDismissListener(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (activity.debugLogging) {
            Log.i("WSK:OnlineGameActivity", "Notify dialog dismissed = remove...");
        }
        activity.removeDialog(202);
    }
}
