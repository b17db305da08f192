/*
 * Handles a tap in the payment-method chooser that PurchaseActivity.onCreateDialog builds for id
 * 0x64. Item 0 starts in-app billing through startGooglePurchase. Items 1 and 2 open an exchange
 * URL in the browser with the current time appended.
 */
package net.valsarex.onlinegamewithbilling;

import android.content.DialogInterface;
import android.util.Log;

// ----------------------------------------------------------------------------------------

class PaymentMethodListener implements DialogInterface.OnClickListener {
	
	final PurchaseActivity activity;
	
	PaymentMethodListener (PurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {

		// Millisecond clock value joined straight onto the exchange URL with no separator, so a
		// base ending in "t=" becomes "t=<millis>".
		long currentTime = System.currentTimeMillis();

		// Indexes follow the order of the items array in onCreateDialog: 0 buy, 1 first exchange,
		// 2 second exchange. Item 2 is listed only when exchangeUrl2 is non-empty.
		switch (item) {
		
		case 0: {
			if (activity.debugLogging) Log.i(activity.TAG, "Selected: GoogleWallet");
			activity.startGooglePurchase();
			break;
		}
		
		case 1: {
			if (activity.debugLogging) Log.i(activity.TAG, "Selected: Exchange-1");
			activity.openBrowserUrl(activity.exchangeUrl1 + currentTime);
			break;
		}
		
		case 2: {
			if (activity.debugLogging) Log.i(activity.TAG, "Selected: Exchange-2");
			activity.openBrowserUrl(activity.exchangeUrl2 + currentTime);
			break;
		}

		default: {
			if (activity.debugLogging) Log.i(activity.TAG, "Selected: ?");
			break;
		}

		}

	}

}
