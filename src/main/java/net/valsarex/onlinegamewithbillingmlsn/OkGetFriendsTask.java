/*
 * Background task that loads the player's Odnoklassniki friends, fetches their profiles in
 * batches, sorts them and shows them in an invite dialog. onPreExecute starts the activity's wait
 * process and sets invitingFriends. doInBackground calls friends.get for the id list, then
 * users.getInfo once per batch, filling friends and friendCount, which OkFriendsListAdapter and
 * OkFriendInviteClickListener later read. onPostExecute shows the dialog only if the wait is still
 * active. A batch that fails or parses badly is skipped, so its friends are left out and the whole
 * task does not fail.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.util.log.DebugLogger;

import net.valsarex.onlinegamewithbillingml.DrawableIds;
import net.valsarex.onlinegamewithbillingml.StringResourceIds;
import net.valsarex.onlinegamewithbillingmlsn.model.FriendInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OkGetFriendsTask extends AsyncTask<Void, Void, Boolean> {
	final SocialNetworkActivity activity;
	
	/**
	 * doInBackground replaces this with an array of exactly friendCount sorted entries; until then
	 * it holds maxFriends empty slots.
	 */
	FriendInfo[] friends;
	final int maxFriends;
	/**
	 * Number of ids sent in each users.getInfo request.
	 */
	final int batchSize;
	int friendCount;
	
	protected OkGetFriendsTask(SocialNetworkActivity parent) {
		super();
		activity = parent;
		
		// loadedFriends is sized by this limit; friendCount indexes loadedFriends and is capped by
		// the truncation of count below.
		maxFriends=1000;
		friends=new FriendInfo[maxFriends];
		friendCount=0;
		batchSize=100;
	}
	
	@Override
	protected void onPreExecute() {
		if (activity.debugLogging)
			Log.d("WSK:OnlineGameActivity",
					"{okGetFriendsTask} Preparing task...");
		activity.startWaitProcess(10);
		activity.invitingFriends = true;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		FriendInfo[] loadedFriends = new FriendInfo[maxFriends];
		boolean result=false;
		try {
			String response= activity.okSdk.request("friends.get", null,
					ru.ok.android.sdk.OkRequestMode.DEFAULT);
			// A null or empty reply leaves result false, which onPostExecute reports as a friends
			// list error.
			if (response==null || response.equals("")) {
			} else {
				JSONArray friendIds = new JSONArray(response);
				int count=friendIds.length();
				if (activity.debugLogging)
					Log.i("WSK:OnlineGameActivity",
						"{okGetFriendsTask} Friends count: " + count);
				int friendIndex;
				int friendBatchIndex;
				String uid;
				boolean errorOccured;
				String userList;
				Map<String, String> postParams;
				// Extra friends are dropped; without this cap loadedFriends[friendCount] could go past
				// the array bounds.
				if (count>maxFriends) count=maxFriends;
				friendBatchIndex=0;
				userList="";
				// Ids accumulate into a comma-separated list; with count 250 and batchSize 100,
				// requests go out at indices 99, 199 and 249, carrying 100, 100 and 50 ids.
				for (friendIndex=0; friendIndex<count; friendIndex++) {
					uid=friendIds.optString(friendIndex, "").trim();
					if (userList.length()>0)
						userList+=",";
					userList+=uid;
					friendBatchIndex++;
					// Request user info once per batch and after the last friend
					if (friendBatchIndex==batchSize || friendIndex+1==count) {
						if (activity.debugLogging)
							Log.i("WSK:OnlineGameActivity",
								"{okGetFriendsTask} Request UIDs info: " + userList);
						postParams = new HashMap<String, String>();
						postParams.put("uids", userList);
						postParams.put("fields", "email,name,pic50x50,location");
						postParams.put("emptyPictures", "true");
						response=activity.okSdk.request("users.getInfo", postParams, ru.ok.android.sdk.OkRequestMode.DEFAULT);
						errorOccured=false;
						// A null, empty or unparsable reply marks the batch as failed; its friends
						// are dropped and the loop moves on to the next batch.
						if (response==null || response.equals("")) {
							errorOccured=true;
						}
						JSONArray infoArray=null;
						if (!errorOccured) {
							try {
								infoArray = new JSONArray(response);
							} catch (Exception e) {
								DebugLogger.logError("WSK:OnlineGameActivity",
										"{okGetFriendsTask} Failed parse users info json!",
										e);
								errorOccured=true;
							}
						}
						if (infoArray==null)
							errorOccured=true;
						String place,name,usrId,imgSrc;
						if (!errorOccured) {
							int userCount=infoArray.length();
							for (int i=0;i<userCount;i++) {
								JSONObject user=infoArray.getJSONObject(i);
								if (user!=null) {
									try {
										// Place is built from country and city: both give
										// "Country, City", only one gives that one alone, and none
										// gives an empty string.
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
										usrId=user.optString("uid","").trim();
										name=user.optString("name","").trim();
										imgSrc=user.optString("pic50x50","").trim();
										loadedFriends[friendCount]=new FriendInfo(usrId, name, place, imgSrc);
										// Incremented only after a successful parse, so
										// friendCount always equals the number of filled slots in
										// loadedFriends.
										friendCount++;
									} catch (Exception e) {
										DebugLogger.logError("WSK:OnlineGameActivity",
												"{okGetFriendsTask} Failed parse user info json!",
												e);
									}
								}
							}
						}
						// Reset after every request, failed or not, so the next batch starts
						// empty.
						friendBatchIndex=0;
						userList="";
					}
				}
				if (activity.debugLogging)
					Log.i("WSK:OnlineGameActivity",
						"{okGetFriendsTask} Users count: " + friendCount);
				// Copied to an exact-size array because Arrays.sort would fail on the null slots
				// left in loadedFriends.
				friends=new FriendInfo[friendCount];
				for (int i=0;i<friendCount;i++)
					friends[i]=loadedFriends[i];
				// Sorting
				Arrays.sort(friends);
				
				result=true;
			}
		} catch (Exception e) {
			// Any other exception, such as friends.get returning something other than a JSON
			// array, makes the whole task fail.
			DebugLogger.logError("WSK:OnlineGameActivity",
					"{okGetFriendsTask} Failed to get friends", e);
			result=false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
    	// The dialog is shown only if the activity is still waiting for this task; otherwise the
    	// flags are reset and the result is discarded.
    	if (activity.invitingFriends && activity.waitingProcess) {
			activity.invitingFriends = false;
			activity.stopWaitProcess();
			AlertDialog.Builder ad;
			if (activity != null && !activity.isFinishing()) {
				if (!result) {
					if (activity.debugLogging)
						Log.w("WSK:OnlineGameActivity",
								"{okGetFriendsTask} Preparing friends list failed!");
					activity.showLongToastRes(StringResourceIds
							.sn_msg_friends_list_error);
				} else {
					// A successful load with zero profiles, including an empty friends.get array,
					// shows the empty-list message instead of a dialog.
					if (friendCount==0) {
						if (activity.debugLogging)
							Log.w("WSK:OnlineGameActivity",
									"{okGetFriendsTask} Friends list is empy!");
						activity.showLongToastRes(StringResourceIds
								.sn_msg_friends_list_empty);
					} else {
						// Set on the activity before the adapter is built, because
						// OkFriendsListAdapter.getView reads activity.imageOptions for every
						// avatar. The placeholder shows while loading and on failure, images are
						// cached in memory and on disk, and RoundedBitmapDisplayer rounds corners
						// with a 300 px radius.
						activity.imageOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(DrawableIds.ok_nophoto)
						.showImageOnFail(DrawableIds.ok_nophoto)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.displayer(new RoundedBitmapDisplayer(300))
						.build();
						OkFriendsListAdapter adapter = new OkFriendsListAdapter(this);
						ad = new AlertDialog.Builder(activity)
						.setAdapter(
								adapter,
								new OkFriendInviteClickListener(this))
						.setTitle(
								StringResourceIds.sn_title_invite_friends);
						ad.create().show();
					}
				}
			}
		} else {
			activity.invitingFriends = false;
			activity.stopWaitProcess();
		}
	}

}
