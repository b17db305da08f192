/*
 * Dialog button handler that opens the market listing for this app's own package name; which is
 * ignored, so every button does the same.
 */
package net.valsarex.onlinegame;

import android.content.DialogInterface;

class PackageDialogClickListener implements DialogInterface.OnClickListener {
	
	final ValsarexOnlineGameActivity activity;
	
	PackageDialogClickListener(ValsarexOnlineGameActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
    	activity.openMarketLink(activity.getPackageName());
    }

}
