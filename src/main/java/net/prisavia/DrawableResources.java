/*
 * Drawable resource IDs as int constants, used with calls such as setBackgroundResource. The three
 * item backgrounds, among which PurchaseItemAdapter picks for list rows, are blank finals set in
 * the static block rather than inline.
 */
package net.prisavia;

//==============================================================================
public final class DrawableResources
{
	//--------------------------------------------------------------------------
    public static final int coin = 2130837537;
    public static final int n = 2130837599;
    public static final int gw_logo = 2130837562;
    public static final int bg_diag_lines = 2130837511;
    public static final int item_bg2;
    public static final int item_bg3;
    public static final int item_bg1;
    public static final int pa_hr = 2130837608;
    public static final int pa_bottom_bg = 2130837607;

    //--------------------------------------------------------------------------
    static
    {
    	// Each blank final above must be assigned exactly once in this block before the class
    	// finishes initializing.
    	item_bg1               = 2130837577;
    	item_bg2               = 2130837578;
    	item_bg3               = 2130837579;
    }
}
