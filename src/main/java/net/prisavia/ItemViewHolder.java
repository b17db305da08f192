/*
 * Holds the four row views found once per inflated list row, so PurchaseItemAdapter can get them
 * back through the view's tag instead of calling findViewById again.
 */
package net.prisavia;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//==============================================================================
class ItemViewHolder
{
	//--------------------------------------------------------------------------
	LinearLayout background;
	ImageView image;
	TextView title;
	TextView price;
	int position;
	
	//--------------------------------------------------------------------------

}
