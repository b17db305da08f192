/*
 * Listener for the note request of an OkSendNoteTask. It reaches the activity through that task
 * and only logs the outcome, changing no state.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.util.Log;

import org.json.JSONObject;

class OkSendNoteCallback implements ru.ok.android.sdk.OkListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final OkSendNoteTask holder;

     OkSendNoteCallback( OkSendNoteTask host ) {

        holder = host;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

        // A null body is logged as empty text instead of throwing.
        final String jsonStr = (jsonObject == null) ? "" : jsonObject.toString();
        if (holder.activity.debugLogging) Log.i(TAG, "{okSendNoteTask} Message sent: " + jsonStr);
    }

    @Override
    public void onError(String s) {

        if (holder.activity.debugLogging) Log.w(TAG, "{okSendNoteTask} Error sending message: " + s);
    }
}
