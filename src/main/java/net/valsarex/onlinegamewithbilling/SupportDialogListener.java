/*
 * Click listener for the support dialog's OK button; a click composes the support email through
 * sendSupportEmail, whatever button index is passed.
 */
package net.valsarex.onlinegamewithbilling;

import android.content.DialogInterface;

//------------------------------------------------------------------------

class SupportDialogListener implements DialogInterface.OnClickListener {
	
	final PurchaseActivity activity;
	
	SupportDialogListener (PurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sendSupportEmail ();
	}
	
}
