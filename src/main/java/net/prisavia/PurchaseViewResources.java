/*
 * Integer resource constants named for parts of the purchase view: background, title, list
 * divider, item text, wait area and action area. All but pa_action_text are initialized inline as
 * compile-time constants; pa_action_text is assigned in the static block.
 */
package net.prisavia;

//==============================================================================
public final class PurchaseViewResources
{
	//--------------------------------------------------------------------------
    public static final int pa_app_name = 2131165249;
    public static final int pa_background = 2131165245;
    public static final int pa_hr = 2131165246;
    public static final int pa_title = 2131165247;
    public static final int pa_title_background = 2131165248;
    public static final int pa_list_divider = 2131165250;
    public static final int pa_safe_purchases = 2131165251;
    public static final int pa_item_title = 2131165252;
    public static final int pa_item_price = 2131165253;
    public static final int pa_action_background = 2131165255;
    public static final int pa_wait = 2131165254;
    public static final int pa_action_text;
    
	//--------------------------------------------------------------------------
    static
    {
    	// As a blank final, this value is not copied into callers at compile time and cannot be
    	// used as a switch case label.
    	pa_action_text         = 2131165256;
    }
    
	//--------------------------------------------------------------------------
}
