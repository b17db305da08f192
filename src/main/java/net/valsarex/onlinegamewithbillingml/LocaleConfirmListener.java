package net.valsarex.onlinegamewithbillingml;

import android.content.DialogInterface;

class LocaleConfirmListener implements DialogInterface.OnClickListener {
    final LocaleChangeListener parentListener;

    LocaleConfirmListener(LocaleChangeListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the store page for the packageId saved in pickedPackageId by the language picker.
        parentListener.activity.openMarketLink(parentListener.activity.pickedPackageId);
    }
}
