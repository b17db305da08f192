/*
 * ListAdapter that shows OkGetFriendsTask's sorted friends as rows of name, place and avatar
 * inside the invite dialog. It reads task.friends and task.friendCount directly, which match in
 * length once the task has finished, and uses a single view type.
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
import net.valsarex.onlinegamewithbillingmlsn.model.FriendInfo;

class OkFriendsListAdapter implements ListAdapter {
	final OkGetFriendsTask task;
	
	OkFriendsListAdapter(OkGetFriendsTask parent) {
		task=parent;
	}

	@Override
	public int getCount() {
		return task.friendCount;
	}

	@Override
	public Object getItem(int position) {
		return task.friends[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row is inflated only when the list has none to reuse, and it is
		// not attached to parent here because the list attaches it.
		if (convertView==null)
			convertView=task.activity.getLayoutInflater().inflate(
					LayoutResourceIds.rowlayout, parent, false);
		
		final FriendInfo fi = task.friends[position];
        final String nm = fi.name;
		final String lo = fi.place;
		
        TextView textView = (TextView) convertView.findViewById(ViewIdConstants.vk_user_name);
        // Each view is looked up with a null check, so a row layout lacking one of the ids still
        // renders the rest.
        if (textView!=null)
        	textView.setText(nm);
        textView = (TextView) convertView.findViewById(ViewIdConstants.vk_user_place);
        if (textView!=null)
        	textView.setText(lo);
        ImageView vwImg=(ImageView) convertView.findViewById(ViewIdConstants.vk_user_photo);
        if (vwImg!=null) {
        	// Loads the photo asynchronously with the options OkGetFriendsTask sets on the
        	// activity just before it creates this adapter.
        	ImageLoader.getInstance().displayImage(fi.photoUrl, vwImg, task.activity.imageOptions);
        }
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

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
	public boolean isEnabled(int position) {
		return true;
	}

}
