/*
 * Binds the activity's items list to list rows. Each row is inflated once from menu_purchase_item,
 * and its views are cached in an ItemViewHolder stored as the view's tag, to be reused when the
 * list recycles that view. Titles of ordinary items are rewritten as HTML, the price field shows
 * item.description, and in the new style an icon and a background chosen by item type and
 * selection are set.
 */
package net.prisavia;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//==============================================================================
class PurchaseItemAdapter extends ArrayAdapter<PurchaseItem>
{
	//--------------------------------------------------------------------------
	final PurchaseActivity activity;
	
	//--------------------------------------------------------------------------
	PurchaseItemAdapter(PurchaseActivity activity)
	{
		// The adapter is backed by the activity's own items list, the same list that getView and
		// ItemClickListener index by position.
		super(activity, LayoutResources.menu_purchase_item, activity.items);
		this.activity = activity;
	}
	
	//--------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder holder;
		if (convertView == null)
		{
			holder = new ItemViewHolder();
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(LayoutResources.menu_purchase_item, parent, false);
			holder.title = (TextView) convertView.findViewById(IdResources.menuPurchaseItem_title);
			holder.price = (TextView) convertView.findViewById(IdResources.menuPurchaseItem_price);
			holder.image = (ImageView) convertView.findViewById(IdResources.menuPurchaseItem_image);
			holder.background = (LinearLayout) convertView.findViewById(IdResources.menuPurchaseItem_bg);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		PurchaseItem item = activity.items.get(position);
		boolean landscape = (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
		holder.position = position;
		
		String description = item.title;
		if (!item.itemId.equals("action") && !item.itemId.equals("personal"))
		{
			// Drops a trailing parenthesised part along with the character before it: "100 Coins
			// (App)" has "(" at index 10, so substring(0, 9) gives "100 Coins".
			description = description.endsWith(")")? description.substring(0,description.lastIndexOf("(")-1) : description; 
			// Wraps every run of digits in bold, so "100 Coins" becomes "<b>100</b> Coins".
			description = description.replaceAll("(\\d+)", "<b>$1</b>");
			// In portrait with the old style, the first ": " becomes a line break; ls then also
			// decides whether the + part is set off by a space or by another break.
			boolean ls = description.contains(": ") && !landscape && !activity.newStyle;
			if (ls) description = description.replaceFirst(": ", ":<br/>");
			if (description.contains("+"))	
			{
				// Only the first " +" is replaced, and everything from it to the end of the title
				// sits in one font tag tinted with itemSubtitle; the old portrait style also makes
				// it small.
				if (landscape || activity.newStyle)
					description = description.replaceFirst(" \\+", " <font color=\"" + activity.itemSubtitle + "\">+") + "</font>";
				else
					description = description.replaceFirst(" \\+", (ls ? " " : "<br/>") + "<small><font color=\"" + activity.itemSubtitle + "\">+") + "</font></small>";	
			}
		}
		holder.title.setText(Html.fromHtml(description));
		holder.price.setText(item.description);
		//
		if (activity.newStyle)
		{
			// An icon is set only when iconResources maps the item's iconKey to a non-zero ID;
			// otherwise the image view is left unchanged.
			Integer resId = 0;
			if ((activity.iconResources != null) && (activity.iconResources.containsKey(item.iconKey)))
				resId = activity.iconResources.get(item.iconKey);
			if (resId != 0)
				holder.image.setImageResource(resId);
			Integer id = DrawableResources.item_bg1;
			if (item.itemId.equals("action")) id = DrawableResources.item_bg3;
			if (item.itemId.equals("personal")) id = DrawableResources.item_bg3;
			// Selection takes priority: the selected row uses item_bg2, action and personal rows
			// use item_bg3, and all others use item_bg1.
			if (position == activity.selectedPosition) id = DrawableResources.item_bg2;
			holder.background.setBackgroundResource(id);
		}
		return convertView;
	}
	
	//--------------------------------------------------------------------------

}
