/*
 * Background task that fetches the signed-in Odnoklassniki user through activity.okSdk and stores
 * the user's id and name on the activity. A non-cancellable spinner is shown before the request,
 * and the request runs off the UI thread. handleUserInfo, on the UI thread, turns the response
 * into an API error toast, a registration through registerSnAccess, or an internal-error toast,
 * and dismisses the spinner in every case.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.util.log.DebugLogger;

import net.valsarex.onlinegamewithbillingml.StringResourceIds;

import org.json.JSONObject;

public final class OkAuthUserTask extends AsyncTask<Void, Void, String> {
	final SocialNetworkActivity activity;
	protected OkAuthUserTask(SocialNetworkActivity parent) {
		super();
		activity = parent;
	}

	ProgressDialog progressDialog=null;

	@Override
	protected void onPreExecute() {
		if (activity.debugLogging)
			Log.i("WSK:OnlineGameActivity",
					"Preparing to request auth user ID...");
		// Back presses and outside taps cannot cancel the spinner, so it stays up until
		// handleUserInfo dismisses it.
		if (progressDialog==null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog
					.setMessage(activity
							.getString(StringResourceIds.dialog_preparing_message));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (progressDialog != null)
			progressDialog.show();
	}

	@Override
	protected String doInBackground(
			Void... params) {
		// Stays null when the request throws; handleUserInfo then marks the sign-in failed,
		// shows the error and dismisses the dialog.
		String result = null;
		try {
			if (activity.debugLogging)
				Log.i("WSK:OnlineGameActivity", "OK API request...");
			result = activity.okSdk.request("users.getCurrentUser", null,
					ru.ok.android.sdk.OkRequestMode.DEFAULT);
		} catch (Exception e) {
			Log.e("Odnoklassniki", "Failed to get current user info", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		handleUserInfo(result);
	}
	
	protected void handleUserInfo(String result) {
		if (result != null) {
			if (activity.debugLogging)
				Log.i("WSK:OnlineGameActivity", "OK auth user info: "
						+ result);
			try {
				JSONObject o = new JSONObject(result);
				// An error reply is a JSON object carrying error_msg; its text goes into the
				// sn_auth_error format and no user id is stored.
				if (o.has("error_msg")) {
					String errorMessage = o.optString("error_msg");
					if (activity.debugLogging)
						Log.i("WSK:OnlineGameActivity",
								"OK request error: " + errorMessage);
					activity.showLongToast(String.format(activity
							.getString(StringResourceIds.sn_auth_error),
							errorMessage));
					
				} else {
					// optString yields an empty string when a key is missing, so a reply without
					// uid still reaches registerSnAccess with an empty id.
					activity.snUserId = o.optString("uid");
					activity.userLabel = o.optString("name");
					if (activity.debugLogging)
						Log.i("WSK:OnlineGameActivity", "OK user ID: "
								+ activity.snUserId);
					if (activity.debugLogging)
						Log.i("WSK:OnlineGameActivity", "OK user name: "
								+ activity.userLabel);
					// Passes 2, the same value OkReadNotesTask compares snAccess against, together
					// with the token already held in snToken.
					activity.registerSnAccess(
							2,
							activity.snUserId, activity.snToken);
				}
			} catch (Exception e) {
				DebugLogger.logError("WSK:OnlineGameActivity",
						"Trouble accessing json!", e);
				activity.showLongToast(String.format(
						activity.getString(StringResourceIds.sn_auth_error),
						activity.getString(StringResourceIds.sn_auth_internal_error)));
			}
		} else {
			activity.snAccessFailed = true;
			activity.showLongToast(String.format(activity.getString(StringResourceIds.sn_auth_error),
					activity.getString(StringResourceIds.sn_auth_internal_error)));
		}
		// Runs after every branch; dismiss is guarded because the window may already be gone, and
		// the field is cleared afterwards.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				DebugLogger.logError("WSK:OnlineGameActivity",
						"Can't dismiss {dialogRequestWait}", e);
			}
			progressDialog = null;
		}
	}

	@Override
	protected void onCancelled(String result) {
		logCancelled(result);
	}
	
	/**
	 * Cancellation only logs; the result is whatever doInBackground returned, possibly null.
	 */
	protected void logCancelled(String result) {
		if (activity.debugLogging)
			Log.i("WSK:OnlineGameActivity",
					"{okGetAuthUserTask.onCancelled} Result="
							+ result);
	}
}
