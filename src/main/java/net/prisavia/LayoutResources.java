/*
 * Layout resource IDs. menu_purchase_item is both the layout given to the ArrayAdapter constructor
 * and the one inflated for each purchase list row. Two of the IDs are blank finals set in the
 * static block.
 */
package net.prisavia;

//==============================================================================
public final class LayoutResources
{
	//--------------------------------------------------------------------------
    public static final int purchase_listview = 2130968591;
    public static final int menu_purchase_item;
    public static final int include_pa_action_button = 2130968583;
    public static final int activity_purchase;
    public static final int purchase_top_block = 2130968592;
    
	//--------------------------------------------------------------------------
    static
    {
    	menu_purchase_item         = 2130968586;
    	activity_purchase          = 2130968576;
    }
}
