/*
 * Logs the action of each broadcast it receives and re-registers the repeating alarm through the
 * main activity's static setup method, since scheduled alarms do not survive a device restart.
 */
package net.valsarex.onlinegame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.valsarex.onlinegame.ValsarexOnlineGameActivity;

public class BootReceiver extends BroadcastReceiver {
	protected static final String TAG = "WSK:BootReceiver";
	
	protected static final boolean TEST = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	  Log.i(TAG, "{BootReceiver.onReceive} action=" + intent.getAction() );
	  Log.i(TAG, "Boot completed! Setting up repeated alarm...");
	  ValsarexOnlineGameActivity.setupRepeatedAlarm(context);
	}
}
