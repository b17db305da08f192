/*
 * Dialog cancel callback that dismisses the cancelled dialog, logging first when debugLogging is
 * on; the dismissal then fires any dismiss listener set on that dialog.
 */
package net.valsarex.onlinegame;

import android.content.DialogInterface;
import android.util.Log;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final ValsarexOnlineGameActivity activity;

    DialogCancelListener(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (activity.debugLogging) {
            Log.i("WSK:OnlineGameActivity", "Notify dialog cancelled = dismiss...");
        }
        dialogInterface.dismiss();
    }
}
