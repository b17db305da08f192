/*
 * Handles the VK friends request used for invites. onComplete ignores the reply unless the
 * activity is still inviting and not finishing. It turns each item in response.items into a
 * VkFriend with a display name, a place text and the photo_50 URL, then shows the friends in an
 * AlertDialog backed by VkFriendsListAdapter, where a tap sends an invite through
 * VkFriendInviteClickListener. Every path that gets past the first check, including request
 * errors, ends with stopWaitProcess to end the activity's wait state.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.app.AlertDialog;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;

import net.valsarex.onlinegamewithbillingml.DrawableIds;
import net.valsarex.onlinegamewithbillingml.StringResourceIds;
import net.valsarex.onlinegamewithbillingmlsn.model.VkFriend;

import org.json.JSONArray;
import org.json.JSONObject;

class VkFriendsListListener extends VKRequest.VKRequestListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final SocialNetworkActivity activity;

     VkFriendsListListener( SocialNetworkActivity host ) {

        activity = host;
    }

    @Override
    public void onComplete(VKResponse response) {

        if (!activity.invitingFriends || activity == null || activity.isFinishing()) return;

        try {

            // A missing key or a malformed item throws JSONException, here or inside the loop,
            // which jumps to the catch block and shows no dialog.
            JSONArray jfriends = response.json.getJSONObject("response").getJSONArray("items");

            if (activity.debugLogging) Log.i(TAG, "JSON: " + response.json.toString());

            int size = jfriends.length();
            // Both arrays hold one entry per JSON item; the outer loop runs once, with fileIndex
            // 0, so item i goes to index i.
            VKApiUser[] vkusers = new VKApiUser[size * 1];
            VkFriend[] myFriends = new VkFriend[size * 1];

            for (int fileIndex = 0; fileIndex < 1; fileIndex++) {

                for (int i = 0; i < size; i++) {

                    VKApiUser vkUser = new VKApiUser(jfriends.getJSONObject(i));
                    vkusers[i + fileIndex * size] = vkUser;


                    String formattedName = vkUser.first_name;
                    // The last name is added only when it is non-empty: first "Ann" with last ""
                    // gives "Ann", while "Ann" and "Lee" give "Ann Lee".
                    if (vkUser.last_name.length() > 0) formattedName += " " + vkUser.last_name;

                    // Обработка данных о месте прибывания

                    JSONObject country = vkUser.fields.optJSONObject("country");
                    JSONObject city = vkUser.fields.optJSONObject("city");

                    String place = (country == null) ? "" : country.optString("title");
                    String cityName = (city == null) ? "" : city.optString("title");
                    // place joins the country and city titles: with both it becomes "Country,
                    // City", with one it is just that one, and with neither it stays empty.
                    if (cityName.length() > 0) {

                        if (place.length() > 0) place += ", ";
                        place += cityName;
                    }

                    myFriends[i + fileIndex * size] = new VkFriend(vkUser.id, formattedName, place, vkUser.photo_50);
                }
            }

            // An empty friends array shows a toast and stops the wait.
            if (myFriends.length == 0) {

                activity.showLongToast("Список друзей, которые еще не играли в данную игру, пуст!");
                activity.stopWaitProcess();
                return;
            }

            if (activity.debugLogging) Log.i(TAG, "List length: " + myFriends.length);

            // VkFriendsListAdapter.getView reads these options, so they must be set before the
            // dialog is shown; they cache images in memory and on disk and draw them rounded with
            // radius 300.
            activity.imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(DrawableIds.vk_camera)
                    .showImageOnFail(DrawableIds.vk_camera)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new RoundedBitmapDisplayer(300))
                    .build();

            VkFriendsListAdapter adapter = new VkFriendsListAdapter(this, myFriends);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The adapter and the click listener share the same array, so a clicked index maps to
            // the row shown at that position.
            builder.setAdapter(adapter, new VkFriendInviteClickListener(this, myFriends))
                    .setTitle(StringResourceIds.sn_title_invite_friends)
                    .create()
                    .show();

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Reached after the dialog is shown or after an exception; the empty list stops the wait
        // itself.
        activity.stopWaitProcess();
    }

    @Override
    public void onError(VKError error) {

        if (activity.debugLogging) Log.i(TAG, "[VK Request]-[onError]: " + error.toString());
        // A request error shows the friends-list error toast and ends the wait without opening a
        // dialog.
        activity.showLongToast(activity.getString(StringResourceIds.sn_msg_friends_list_error));
        activity.stopWaitProcess();
    }
}
