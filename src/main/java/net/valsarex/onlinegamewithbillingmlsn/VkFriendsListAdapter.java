/*
 * Read-only ListAdapter over a fixed VkFriend array for the VK invite dialog. Each row is inflated
 * from rowlayout, or reused when the list passes back a recycled view. It is then filled with the
 * friend's name, place and photo, with the photo loaded by ImageLoader using the activity's
 * imageOptions. Observers are ignored, since no code here changes the array after construction.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.valsarex.onlinegamewithbillingml.LayoutResourceIds;
import net.valsarex.onlinegamewithbillingml.ViewIdConstants;
import net.valsarex.onlinegamewithbillingmlsn.model.VkFriend;

class VkFriendsListAdapter implements ListAdapter {

    // Parent instance of VkFriendsListListener, also to access activity
    final VkFriendsListListener parent;

    private final VkFriend[] friends;

     VkFriendsListAdapter( VkFriendsListListener host, VkFriend[] items ) {

        parent = host;
        friends = items;
    }

    @Override
    public int getCount() {
        return friends.length;
    }

    @Override
    public Object getItem(int position) {
        return friends[position];
    }

    /**
     * The position serves as the id; because hasStableIds returns false, the list does not rely on
     * ids staying fixed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        // A non-null convertView is reused, and every view found below is set again, so a recycled
        // row does not keep its previous friend's name, place or photo request.
        if (convertView == null)
            convertView = parent.activity.getLayoutInflater().inflate(LayoutResourceIds.rowlayout, parentView, false);

        VkFriend entry = friends[position];

        String name = entry.name;
        String place = entry.place;

        TextView nameView = (TextView) convertView.findViewById(ViewIdConstants.vk_user_name);
        if (nameView != null) nameView.setText(name);

        TextView placeView = (TextView) convertView.findViewById(ViewIdConstants.vk_user_place);
        if (placeView != null) placeView.setText(place);

        ImageView imgView = (ImageView) convertView.findViewById(ViewIdConstants.vk_user_photo);
        // imageOptions is set by VkFriendsListListener just before this adapter is built, and it
        // supplies the loading and failure placeholders.
        if (imgView != null) ImageLoader.getInstance().displayImage(entry.photoUrl, imgView, parent.activity.imageOptions);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Always false, whatever the length; VkFriendsListListener builds this adapter only for a
     * non-empty array.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }
}
