/*
 * Dialog button handler that only shows the long toast toast_offer_external_later, ignoring which
 * button was pressed.
 */
package net.valsarex.onlinegamewithbillingml;

import android.content.DialogInterface;

class LaterOfferListener implements DialogInterface.OnClickListener {
    final MlGameActivity activity;

    LaterOfferListener(MlGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showLongToastRes(StringResourceIds.toast_offer_external_later);
    }
}
