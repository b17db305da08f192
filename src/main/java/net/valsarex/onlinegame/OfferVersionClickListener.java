/*
 * Dialog button handler that ignores which button was pressed and opens selectedLangVersion via
 * openAppLink, so that field must be set before the dialog is shown.
 */
package net.valsarex.onlinegame;

import android.content.DialogInterface;

class OfferVersionClickListener implements DialogInterface.OnClickListener {

    final ValsarexOnlineGameActivity activity;

    OfferVersionClickListener(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.openAppLink(activity.selectedLangVersion);
    }
}
