/*
 * Service-screen menu that acts on the item chosen in a ServiceActivity. Items 0 and 1 finish the
 * activity with result codes 301 and 302 for its caller to act on, item 2 sends a local broadcast
 * and keeps the screen open, and items 3 to 5 fill or send the outputText view.
 */
package net.valsarex.onlinegame;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.util.log.DebugLogger;

/**
 * Handles a choice from the service menu by its index; index 4 shows the errors logged so far, and
 * any other value not listed falls through and does nothing.
 */
class ServiceMenuListener implements DialogInterface.OnClickListener {

    final ServiceActivity activity;

    ServiceMenuListener(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (activity.debug) {
            Log.i("WSK:ServiceActivity", "Service menu index selected: " + i);
        }
        if (i == 0) {
            Log.i("WSK:ServiceActivity", "Enabling debug...");
            // This only changes the service activity's own flag before it finishes; the caller
            // learns of the choice through result 301.
            activity.debug = true;

            activity.setResult(301);
            activity.finish();
            return;
        }

        if (i == 1) {
            Log.i("WSK:ServiceActivity", "Test push-subscribe");
            activity.setResult(302);
            activity.finish();
            return;
        }
        if (i == 2) {
            Log.i("WSK:ServiceActivity", "Request for VK certificate fingerprint...");
            Intent msgIntent = new Intent("GET_VK_FINGERPRINT");
            // Delivered only to receivers registered with LocalBroadcastManager in this process,
            // not system-wide.
            android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(msgIntent);
            return;
        }
        if (i == 3) {
            Log.i("WSK:ServiceActivity", "Current state...");
            // Replaces whatever outputText held with one line each for the debug flag and the
            // device fields kept by DebugLogger.
            String st = "";
            st += "DEBUG=" + activity.debug + "\n";
            st += "AID=" + DebugLogger.androidId + "\n";
            st += "BID=" + DebugLogger.buildId + "\n";
            st += "DID=" + DebugLogger.deviceName + "\n";
            activity.outputText.setText(st);
            return;
        }
        if (i == 4) {
            Log.i("WSK:ServiceActivity", "Current log...");
            activity.outputText.setText(DebugLogger.getLog());
            return;
        }
        if (i == 5) {
            Log.i("WSK:ServiceActivity", "Sending log to email...");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Service data");
            // The body is whatever outputText shows now, so items 3 or 4 must be chosen first to
            // send state or the log.
            emailIntent.putExtra(Intent.EXTRA_TEXT, activity.outputText.getText());
            try {
                activity.startActivity(Intent.createChooser(emailIntent, "Отправка данных по почте"));
            } catch (ActivityNotFoundException ex) {
                // ActivityNotFoundException is caught and reported with a toast instead of ending
                // the activity.
                activity.showToast("There are no email clients installed.");
            }
            return;
        }
    }
}
