/*
 * Task that reads pending Odnoklassniki notes for the signed-in player, looks up each sender's
 * profile and hands the notes to the activity for display. onPreExecute decides through shouldRun
 * whether to run. doInBackground fills notes and then calls sdk.resetNotes with the newest
 * timestamp. onPostExecute always schedules message 204 on activity.uiHandler one minute later;
 * when notes arrived, it copies them into activity.okMessages and calls showOkMessages(0).
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.util.log.DebugLogger;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import net.valsarex.onlinegame.util.Util;
import net.valsarex.onlinegamewithbillingmlsn.model.NoteInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OkReadNotesTask extends AsyncTask<String, Void, Boolean> {
	final SocialNetworkActivity activity;
	
	NoteInfo[] notes;
	
	/**
	 * Set on the UI thread in onPreExecute and read by doInBackground; false skips every request.
	 */
	boolean shouldRun;
	protected OkReadNotesTask(SocialNetworkActivity parent) {
		super();
		activity = parent;
		shouldRun=false;
		notes=null;
	}
	
	@Override
	protected void onPreExecute() {
		// Runs only when snAccess is 2; the network check after it can still turn shouldRun off,
		// so both must pass.
		if (activity.snAccess==2) {
			if (activity.debugLogging)
				Log.d("WSK:OnlineGameActivity",
						"{okReadNotesTask} Preparing task...");
			shouldRun=true;
		}
		if (!Util.checkNetwork(activity)) {
			if (activity.debugLogging)
				Log.d("WSK:OnlineGameActivity",
						"{okReadNotesTask} WARNING: No network connectoin!");
			shouldRun=false;
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (!shouldRun) return false;
		
		try {
			ru.ok.android.sdk.c okApiWrapper=new ru.ok.android.sdk.c(activity.okSdk);
			Map<String, String> postParams;
			// If okApiWrapper.a(activity) returns false, the task stops before any request, and
			// onPostExecute still reschedules.
			if (!okApiWrapper.a(activity)) {
				if (activity.debugLogging)
					Log.w("WSK:OnlineGameActivity",
							"{okReadNotesTask} no sdk token available!");
				return false;
			}
			String json = activity.okSdk.request(
					"sdk.getNotes", null,
					EnumSet.of(
							ru.ok.android.sdk.OkRequestMode.SIGNED,
							ru.ok.android.sdk.OkRequestMode.SDK_SESSION));
			if (activity.debugLogging)
				Log.i("WSK:OnlineGameActivity",
						"{okReadNotesTask} Get notes response: " + json);
			// A null or non-object reply throws here, and the outer catch ends the task with
			// false.
			JSONObject response=new JSONObject(json);
			JSONArray notesJson=null;
			if (response!=null)
				notesJson=response.optJSONArray("notes");
			if (notesJson==null) {
				if (activity.debugLogging)
					Log.w("WSK:OnlineGameActivity",
							"{okReadNotesTask} Failed to parse response!");
				return false;
			}
			int noteCount=notesJson.length();
			notes=new NoteInfo[noteCount];
			NoteInfo note;
			String usersJson;
			JSONObject noteObj;
			long lastTimestamp=0;
			// Each note costs its own users.getInfo request for its uid, so ten notes make ten
			// profile requests.
			for (int i = 0; i < noteCount; i++) {
				noteObj=notesJson.optJSONObject(i);
				// A non-object entry becomes an empty object, giving a note with empty strings and
				// timestamp 0.
				if (noteObj==null)
					noteObj=new JSONObject();
				note=new NoteInfo();
				note.message=noteObj==null ? "" : noteObj.optString("message","");
				note.uid=noteObj==null ? "" : noteObj.optString("uid","");
				note.image=noteObj==null ? "" : noteObj.optString("image","");
				note.payload=noteObj==null ? "" : noteObj.optString("payload","");
				note.timestamp=noteObj==null ? 0 : noteObj.optLong("timestamp",0);

				notes[i]=note;
				
				// Keeps the largest timestamp: notes stamped 5, 9 and 7 leave 9.
				lastTimestamp=lastTimestamp < note.timestamp ? note.timestamp : lastTimestamp; 
				
				postParams = new HashMap<String, String>();
				postParams.put("uids", note.uid);
				postParams.put("fields", "email,name,pic50x50,location");
				postParams.put("emptyPictures", "true");
				usersJson=activity.okSdk.request("users.getInfo", postParams, ru.ok.android.sdk.OkRequestMode.DEFAULT);
				String place;
				JSONArray users=null;
				try {
					users = new JSONArray(usersJson);
				} catch (Exception e) {
					DebugLogger.logError("WSK:OnlineGameActivity",
							"{okReadNotesTask} Failed parse users info json!",
							e);
					users=null;
				}
				// When the lookup fails, name, place and photoUrl keep whatever NoteInfo starts
				// with, and the note is still kept.
				if (users!=null) {
					// Only the first result is used, because one uid is requested. A deleted user
					// gives an empty array and no profile.
					JSONObject user=users.optJSONObject(0);
					if (user!=null) {
						try {
							place="";
							JSONObject jLoc=user.optJSONObject("location");
							if (jLoc!=null) {
								place=jLoc.optString("countryName","").trim();
								String city=jLoc.optString("city","").trim();
								if (city.length()>0) {
									if (place.length()>0)
										place+=", ";
									place+=city;
								}
							}
							note.place=place;
							note.name=user.optString("name","").trim();
							note.photoUrl=user.optString("pic50x50","").trim();
						} catch (Exception e) {
							DebugLogger.logError("WSK:OnlineGameActivity",
									"{okGetFriendsTask} Failed parse user info json!",
									e);
						}
					}
				}
			}
			// sdk.resetNotes is sent with the newest timestamp read; when every timestamp is 0 it
			// is skipped.
			if (lastTimestamp>0) {
				postParams = new HashMap<String, String>();
				postParams.put("timestamp", Long.toString(lastTimestamp));
				String resetResponse = activity.okSdk.request("sdk.resetNotes", postParams,
						EnumSet.of(ru.ok.android.sdk.OkRequestMode.SIGNED, ru.ok.android.sdk.OkRequestMode.SDK_SESSION));
				if (activity.debugLogging)
					Log.i("WSK:OnlineGameActivity",
						"{okReadNotesTask} Reset notes response: "+resetResponse);
			}
		} catch (Exception e) {
			DebugLogger.logError("WSK:OnlineGameActivity",
					"{okReadNotesTask} Failed prepare notes!",
					e);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Message requestAgainMessage = new Message();
		requestAgainMessage.what = 204;
		// Scheduled before the result checks, so it is queued after every run, whether it
		// succeeded, failed or was skipped.
		activity.uiHandler.sendMessageDelayed(requestAgainMessage, 60 * 1000);

		if (!result)
			return;
		if (notes==null || notes.length==0) {
			if (activity.debugLogging)
				Log.i("WSK:OnlineGameActivity",
					"{okReadNotesTask} Notes list empty!");
			return;
		}
		int noteCount=notes.length;
		if (activity.debugLogging)
			Log.i("WSK:OnlineGameActivity",
				"{okReadNotesTask} Notes count: "+noteCount);
		// The activity gets the copies made by copy(), and display starts at index 0.
		activity.okMessages=new NoteInfo[noteCount];
		for (int i=0;i<noteCount;i++) {
			activity.okMessages[i]=notes[i].copy();
		}
		activity.showOkMessages(0);
	}

}
