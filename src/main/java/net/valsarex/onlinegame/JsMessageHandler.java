/*
 * Handler that dispatches JavaScript-interface and internal messages by msg.what. Codes 102 and
 * 103 carry a Bundle whose "action" string is passed, with the whole bundle, to processJsAction;
 * 102 is handled there only while disableOldJsInterface is off. Code 330 passes an advertising ID
 * from msg.obj to onAdvertisingId, and code 400 may show the rate request. Any message not ended
 * by an early return, including a disabled 102, every 330 and a 400 that fails its first check,
 * goes on to the activity's handleSelfMessage.
 */
package net.valsarex.onlinegame;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.util.log.DebugLogger;

class JsMessageHandler extends android.os.Handler {

    final ValsarexOnlineGameActivity activity;

    JsMessageHandler(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // JS interface messages
        if (msg.what == 102 && !activity.disableOldJsInterface) {
            if (activity.debugLogging) {
                Log.i("WSK:OnlineGameActivity", "JS interface message: " + msg.what);
            }
            try {
                // peekData does not create a bundle, so a message sent without data yields null
                // and is only logged.
                Bundle data = msg.peekData();
                if (data != null) {
                    // Parse event
                    String action = (data.containsKey("action") ? data.getString("action") : "");
                    // A missing key gives "" and a key mapped to null gives null; both end
                    // handling here without reaching handleSelfMessage.
                    if (action == null || action.equals("")) {
                        if (activity.debugLogging) {
                            Log.w("WSK:OnlineGameActivity", "**** Message action undefined!");
                        }
                        return;
                    }
                    activity.processJsAction(action, data);
                } else {
                    if (activity.debugLogging) {
                        Log.w("WSK:OnlineGameActivity", "**** Message bundle is empty!");
                    }
                }
            } catch (Exception ex) {
                // Exceptions from parsing or processJsAction are logged and swallowed, and the
                // message still counts as consumed.
                DebugLogger.logError("WSK:OnlineGameActivity", "Problem processing JS interface event!", ex);
            }

            return;
        }

        // Same handling as 102 but with no disable flag, so this path works whether or not the old
        // interface is turned off.
        if (msg.what == 103) {
            if (activity.debugLogging) {
                Log.i("WSK:OnlineGameActivity", "JS interface event");
            }
            try {
                Bundle data = msg.peekData();
                if (data != null) {
                    // Parse event
                    String action = (data.containsKey("action") ? data.getString("action") : "");
                    if (action == null || action.equals("")) {
                        if (activity.debugLogging) {
                            Log.w("WSK:OnlineGameActivity", "**** Message action undefined!");
                        }
                        return;
                    }
                    activity.processJsAction(action, data);
                } else {
                    if (activity.debugLogging) {
                        Log.w("WSK:OnlineGameActivity", "**** Message bundle is empty!");
                    }
                }
            } catch (Exception ex) {
                DebugLogger.logError("WSK:OnlineGameActivity", "Problem processing JS interface event!", ex);
            }

            return;
        }

        // advertising id
        if (msg.what == 330) {
            if (activity.debugLogging) {
                Log.i("WSK:OnlineGameActivity", "Message: Advertising ID");
            }
            // msg.obj must be a String or null, since this cast is outside any try; a null ID
            // becomes the "#UNKNOWN" marker.
            String id = (String) msg.obj;
            if (id == null) {
                id = "#UNKNOWN";
            }
            // No return follows, so an advertising ID message also reaches handleSelfMessage.
            activity.onAdvertisingId(id);
        }

        // rate message
        if (msg.what == 400) {
            if (activity.debugLogging) {
                Log.i("WSK:OnlineGameActivity", "Message: Rate request");
            }
            // Only a pending request, with viewState 3 and none already on screen, is considered;
            // the message is then consumed even if canShowRateRequest rejects the current URL.
            if (activity.ratePending && activity.viewState == 3 && !activity.rateRequestShown) {
                if (activity.canShowRateRequest(activity.currentUrl)) {
                    activity.showRateRequest();
                }
                return;
            }
        }

        // Reached by every message whose code matched no branch above and by those that fell
        // through.
        activity.handleSelfMessage(msg);
    }
}
