/*
 * Maps drawable names to fixed int values through public static final fields, with no methods.
 * Most fields are set inline, while nine are blank finals assigned in the static block, which
 * changes how other classes see their values.
 */
package net.valsarex.onlinegamewithbillingml;

/**
 * Final, so it cannot be subclassed; it still has the implicit public constructor even though
 * every member is static.
 */
public final class DrawableIds {

  /**
   * A field set inline to a constant is a compile-time constant, so callers get the value copied
   * into their own class files. Changing a value here needs those callers recompiled. Such fields
   * can also serve as switch case labels.
   */
  public static final int action_bar_bg = 0x7f020001;
  public static final int app_title_image = 0x7f020002;
  public static final int background = 0x7f020003;
  public static final int bg_diag_lines = 0x7f020007;
  public static final int bg_play_using_social = 0x7f020008;
  public static final int bg_title_bar = 0x7f02000a;
  /**
   * Values ascend down the list with gaps; e.g. bg_title_bar is 0x7f02000a and button is
   * 0x7f02000c, so no field here holds 0x7f02000b.
   */
  public static final int button = 0x7f02000c;
  public static final int button1 = 0x7f02000d;
  public static final int button1_color = 0x7f02000e;
  public static final int button1_disabled = 0x7f02000f;
  public static final int button1_enabled = 0x7f020010;
  public static final int button1_focused = 0x7f020011;
  public static final int button1_pressed = 0x7f020012;
  public static final int button_color = 0x7f02001a;
  public static final int button_disabled = 0x7f02001b;
  public static final int button_enabled = 0x7f02001c;
  public static final int button_focused = 0x7f02001d;
  public static final int button_pressed = 0x7f020020;
  public static final int coin = 0x7f020021;
  public static final int common_signin_btn_icon_dark = 0x7f020022;
  public static final int common_signin_btn_icon_disabled_dark = 0x7f020023;
  public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020024;
  public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020025;
  public static final int common_signin_btn_icon_disabled_light = 0x7f020026;
  public static final int common_signin_btn_icon_focus_dark = 0x7f020027;
  public static final int common_signin_btn_icon_focus_light = 0x7f020028;
  public static final int common_signin_btn_icon_light = 0x7f020029;
  public static final int common_signin_btn_icon_normal_dark = 0x7f02002a;
  public static final int common_signin_btn_icon_normal_light = 0x7f02002b;
  public static final int common_signin_btn_icon_pressed_dark = 0x7f02002c;
  public static final int common_signin_btn_icon_pressed_light = 0x7f02002d;
  public static final int common_signin_btn_text_dark = 0x7f02002e;
  public static final int common_signin_btn_text_disabled_dark = 0x7f02002f;
  public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020030;
  public static final int common_signin_btn_text_disabled_focus_light = 0x7f020031;
  public static final int common_signin_btn_text_disabled_light = 0x7f020032;
  public static final int common_signin_btn_text_focus_dark = 0x7f020033;
  public static final int common_signin_btn_text_focus_light = 0x7f020034;
  public static final int common_signin_btn_text_light = 0x7f020035;
  public static final int common_signin_btn_text_normal_dark = 0x7f020036;
  public static final int common_signin_btn_text_normal_light = 0x7f020037;
  public static final int common_signin_btn_text_pressed_dark = 0x7f020038;
  public static final int common_signin_btn_text_pressed_light = 0x7f020039;
  public static final int gw_logo = 0x7f02003a;
  public static final int ic_ab_app = 0x7f02003b;
  public static final int ic_ab_done = 0x7f02003c;
  public static final int ic_launcher = 0x7f02003d;
  public static final int ic_plusone_medium_off_client = 0x7f02003e;
  public static final int ic_plusone_small_off_client = 0x7f02003f;
  public static final int ic_plusone_standard_off_client = 0x7f020040;
  public static final int ic_plusone_tall_off_client = 0x7f020041;
  public static final int image = 0x7f020042;
  public static final int item_bg1 = 0x7f020049;
  public static final int item_bg2 = 0x7f02004a;
  public static final int item_bg3 = 0x7f02004b;
  public static final int logo_title = 0x7f02004c;
  public static final int main_image = 0x7f02004d;
  public static final int menu_background1 = 0x7f02004e;
  public static final int menu_background2 = 0x7f02004f;
  public static final int menu_button = 0x7f020051;
  public static final int menu_button_disabled = 0x7f020052;
  public static final int menu_button_enabled = 0x7f020053;
  public static final int menu_button_focused = 0x7f020054;
  public static final int menu_button_pressed = 0x7f020055;
  public static final int menu_buy = 0x7f020056;
  public static final int menu_home = 0x7f020058;
  public static final int menu_menu = 0x7f020059;
  public static final int menu_refresh = 0x7f02005b;
  public static final int menu_user = 0x7f02005d;
  public static final int n = 0x7f02005f;
  public static final int ok_button = 0x7f020060;
  public static final int ok_button_enabled = 0x7f020061;
  public static final int ok_button_pressed = 0x7f020062;
  public static final int ok_transp = 0x7f020064;
  public static final int ok_transp_old = 0x7f020065;
  public static final int ok_transp_old2 = 0x7f020066;
  public static final int pa_bottom_bg = 0x7f020067;
  public static final int pa_hr = 0x7f020068;
  public static final int powered_by_google_dark = 0x7f020069;
  public static final int powered_by_google_light = 0x7f02006a;
  public static final int rate_request_negative_image = 0x7f02006b;
  public static final int rate_request_positive_image = 0x7f02006c;
  public static final int rate_request_title = 0x7f02006d;
  public static final int sn_icon_no = 0x7f02006f;
  public static final int test = 0x7f020072;
  public static final int vk_bg = 0x7f020073;
  public static final int vk_btn = 0x7f020074;
  public static final int vk_button = 0x7f020075;
  public static final int vk_button_enabled = 0x7f020076;
  public static final int vk_button_pressed = 0x7f020077;
  public static final int vk_clear_shape = 0x7f020079;
  public static final int vk_gray_transparent_shape = 0x7f02007a;
  public static final int vk_share_send_button_background = 0x7f02007b;
  public static final int vk_transp = 0x7f02007c;
  public static final int vk_user_icon_bg = 0x7f02007d;
  /**
   * These blank finals are not compile-time constants: callers read them at run time after class
   * initialization, and they cannot be used as switch case labels.
   */
  public static final int menu_fb;
  public static final int menu_ok;
  public static final int menu_sn;
  public static final int menu_vk;
  public static final int ok_nophoto;
  public static final int sn_icon_fb;
  public static final int sn_icon_ok;
  public static final int sn_icon_vk;
  public static final int vk_camera;
  static {
    // Java requires each blank final to be assigned exactly once in the static block, or the class
    // fails to compile. These values fill gaps in the inline list; e.g. menu_fb 0x7f020057 falls
    // between menu_buy 0x7f020056 and menu_home 0x7f020058. No two fields in the class share a
    // value.
    menu_fb = 0x7f020057;
    menu_ok = 0x7f02005a;
    menu_sn = 0x7f02005c;
    menu_vk = 0x7f02005e;
    ok_nophoto = 0x7f020063;
    sn_icon_fb = 0x7f02006e;
    sn_icon_ok = 0x7f020070;
    sn_icon_vk = 0x7f020071;
    vk_camera = 0x7f020078;
  }
}
