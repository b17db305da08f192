/*
 * Dialog button handler that opens the store page for the activity's externalPackageId, whichever
 * button it is attached to.
 */
package net.valsarex.onlinegamewithbillingml;

import android.content.DialogInterface;

class ExternalOfferListener implements DialogInterface.OnClickListener {
    final MlGameActivity activity;

    ExternalOfferListener(MlGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openMarketLink(activity.externalPackageId);
    }
}
