/*
 * String resource IDs for the purchase screen's toasts, errors, button labels, color values and
 * action texts, used through getString and showToast by the listeners and NotifyTask. Most are
 * blank finals set in the static block, and the last four are initialized inline. Blank finals are
 * not constant expressions, so their values are read from this class at run time rather than
 * copied into callers, and they cannot be used as switch case labels.
 */
package net.prisavia;

//==============================================================================
public final class StringResources
{
	//--------------------------------------------------------------------------
    public static final int pa_toast_nonetwork;
    public static final int purchase_items_images;
    public static final int pa_billing_busy;
    public static final int pa_setup_error;
    public static final int pa_query_inventory_error;
    public static final int pa_enable_support_button;
    public static final int pa_empty_items_list;
    public static final int pa_items_new_style;
    public static final int pa_common_purchase_error;
    /**
     * PurchaseFinishedListener picks these three for response codes -1005, 7 and 4 respectively;
     * any other failure uses pa_common_purchase_error.
     */
    public static final int pa_purchase_cancelled_error;
	public static final int pa_purchase_owned_error;
	public static final int pa_purchase_unavailable_error;
	public static final int pa_notify_dialog_title;
	public static final int pa_notify_error;
	public static final int pa_button_other_methods_disabled;
	public static final int pa_button_other_methods;
	public static final int pa_color_item_subtitle;
	public static final int pa_color_action1;
	public static final int pa_color_action2;
	public static final int pa_action_text_action;
	public static final int pa_action_text_last_day;
	public static final int pa_action_text_personal;
	public static final int pa_action_details;
	public static final int pa_personal_activated;
	public static final int pa_personal_activate;
	public static final int pa_toast_personal_activated;
	/**
	 * These four are compile-time constants, so the compiler can copy their values into any class
	 * that uses them.
	 */
	public static final int pa_progress_wait = 2131099880;
	public static final int pa_text_safe_purchases = 2131099881;
	public static final int pa_purchase_success = 2131099877;
    public static final int pa_button_support = 2131099892;
    
	//--------------------------------------------------------------------------
    static
    {
    	// Each blank final must be assigned exactly once here; the order does not matter, since no
    	// assignment reads another field.
    	pa_toast_nonetwork                  = 2131099866;
		purchase_items_images               = 2131099865;
		pa_billing_busy                     = 2131099867;
		pa_setup_error                      = 2131099868;
		pa_query_inventory_error            = 2131099869;
		pa_enable_support_button            = 2131099863;
		pa_empty_items_list                 = 2131099870;
		pa_items_new_style                  = 2131099864;
		pa_common_purchase_error            = 2131099871;
		pa_purchase_cancelled_error         = 2131099872;
		pa_purchase_owned_error             = 2131099873;
		pa_purchase_unavailable_error       = 2131099874;
		pa_notify_dialog_title              = 2131099875;
		pa_notify_error                     = 2131099876;
		pa_button_other_methods_disabled    = 2131099879;
		pa_button_other_methods             = 2131099878;
		pa_color_item_subtitle              = 2131099882;
		pa_color_action1                    = 2131099883;
		pa_color_action2                    = 2131099884;
		pa_action_text_action               = 2131099885;
		pa_action_text_last_day             = 2131099886;
		pa_action_text_personal             = 2131099887;
		pa_action_details                   = 2131099888;
		pa_personal_activated               = 2131099890;
		pa_personal_activate                = 2131099889;
		pa_toast_personal_activated         = 2131099891;
    }
}
