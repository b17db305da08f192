/*
 * Task that builds an Odnoklassniki note from up to three string parameters (uid, message and
 * image) and passes it to okApiWrapper.a with an OkSendNoteCallback. It then reports the outcome
 * to the player with a toast.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.os.AsyncTask;
import android.util.Log;

import com.util.log.DebugLogger;

import net.valsarex.onlinegamewithbillingml.StringResourceIds;

import org.json.JSONObject;

public final class OkSendNoteTask extends AsyncTask<String, Void, Boolean> {
	final SocialNetworkActivity activity;
	
	protected OkSendNoteTask(SocialNetworkActivity parent) {
		super();
		activity = parent;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			ru.ok.android.sdk.c okApiWrapper=new ru.ok.android.sdk.c(activity.okSdk);
			if (!okApiWrapper.a(activity)) {
				if (activity.debugLogging)
					Log.w("WSK:OnlineGameActivity",
							"{okSendNoteTask} no sdk token available!");
				return false;
			}
			
			// Missing parameters default to empty strings, so execute() with only a uid builds a
			// note with an empty message and image.
			String uid=params.length>0 ? params[0] : "";
			String msg=params.length>1 ? params[1] : "";
			String img=params.length>2 ? params[2] : "";
			
			JSONObject jo=new JSONObject();
			jo.put("uid", uid);
			jo.put("image", img);
			jo.put("message", msg);
			// The payload field carries the recipient uid.
			jo.put("payload", uid);
			
			if (!okApiWrapper.a(jo, new OkSendNoteCallback(this))) {
				return false;
			}
		} catch (Exception e) {
			DebugLogger.logError("WSK:OnlineGameActivity",
					"{okSendNoteTask} Can't send message",
					e);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (activity.debugLogging)
			Log.i("WSK:OnlineGameActivity",
					"{okSendNoteTask} Sending message result: " + result);
		// True means okApiWrapper.a accepted the note; anything else, including an exception,
		// shows the error message.
		if (result)
            activity.showLongToastRes(StringResourceIds.sn_msg_message_sent);
        else
            activity.showLongToastRes(StringResourceIds.sn_msg_message_error);
	}
}
