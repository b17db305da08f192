/*
 * Holds one public int constant per named layout, so other code can refer to a layout by name
 * instead of by number. Each field is a static final int set from a literal, which makes it a
 * compile-time constant. Java copies that value into every class that reads it, so those classes
 * must be recompiled after any value here changes.
 */
package net.valsarex.onlinegamewithbillingml;

public final class LayoutResourceIds {
	/**
	 * Values rise by one per field in declaration order, from 2130968576 here to 2130968599 at
	 * vk_share_dialog, so the 24 ids fill one unbroken range.
	 */
	public static final int activity_purchase = 2130968576;
	public static final int app_title_bar = 2130968577;
	public static final int exit_dialog = 2130968578;
	public static final int include_layout_browser = 2130968579;
	public static final int include_layout_main = 2130968580;
	public static final int include_layout_main_sn = 2130968581;
	public static final int include_layout_rate = 2130968582;
	public static final int include_pa_action_button = 2130968583;
	public static final int main = 2130968584;
	public static final int main_menu_title = 2130968585;
	public static final int menu_purchase_item = 2130968586;
	public static final int ok_app_invite_activity = 2130968587;
	public static final int ok_app_suggest_activity = 2130968588;
	public static final int ok_auth_activity = 2130968589;
	public static final int ok_posting_activity = 2130968590;
	public static final int purchase_listview = 2130968591;
	public static final int purchase_top_block = 2130968592;
	public static final int rowlayout = 2130968593;
	public static final int service_activity = 2130968594;
	public static final int snauth = 2130968595;
	public static final int snmenu = 2130968596;
	public static final int vk_captcha_dialog = 2130968597;
	public static final int vk_open_auth_dialog = 2130968598;
	public static final int vk_share_dialog = 2130968599;
}
