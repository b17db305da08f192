/*
 * Declares a flat table of public static final int constants, one per named text or setting. The
 * names are grouped by prefix and are mostly in alphabetical order. The class has no methods, so
 * other code only reads these fields by name. The valsarex_ fields at the end fall outside the
 * alphabetical order.
 */
package net.valsarex.onlinegamewithbillingml;

/**
 * Final stops subclassing. Every field is a compile-time constant, so the Java compiler copies
 * each value into the classes that read it. After changing a number here, recompile every class
 * that uses it, or that class keeps the old value.
 */
public final class StringResourceIds {
    /**
     * Each value is a literal, and none is computed from another. Values do not rise in
     * declaration order: adjust_token is lower than adjust_sandbox, and the list as a whole is not
     * sorted by value. Nothing may rely on field order matching value order.
     */
    public static final int adjust_sandbox = 2131099909;
    public static final int adjust_token = 2131099908;
    public static final int adjust_event_tokens = 2131099910;
    public static final int alarm_messages = 2131099853;
    public static final int all_urls_allowed = 2131099756;
    public static final int api_method_cant_be_empty = 2131099650;
    public static final int app_name = 2131099772;
    public static final int appbrain_channel = 2131099749;
    public static final int auth_client_needs_enabling_title = 2131099677;
    public static final int auth_client_needs_installation_title = 2131099678;
    public static final int auth_client_needs_update_title = 2131099679;
    public static final int auth_client_play_services_err_notification_msg = 2131099680;
    public static final int auth_client_requested_by_msg = 2131099681;
    public static final int auth_client_using_bad_version_title = 2131099676;
    public static final int author_name = 2131099713;
    public static final int authorization_canceled = 2131099655;
    public static final int browser_history_disabled = 2131099771;
    public static final int browser_wait_page = 2131099856;
    public static final int btn_cancel = 2131099777;
    public static final int btn_cancel_operation = 2131099780;
    public static final int btn_close = 2131099776;
    public static final int btn_exit = 2131099775;
    /**
     * The numbered exit buttons are three separate fields, not an array. Code that picks one by
     * its number must name each field itself.
     */
    public static final int btn_exit1 = 2131099793;
    public static final int btn_exit2 = 2131099794;
    public static final int btn_exit3 = 2131099795;
    public static final int btn_ok = 2131099778;
    public static final int btn_retry = 2131099779;
    public static final int button_about_back = 2131099844;
    public static final int button_about_back_short = 2131099845;
    public static final int button_about_exit = 2131099846;
    public static final int cancel = 2131099654;
    public static final int channel_id = 2131099709;
    public static final int check_user_menu = 2131099745;
    public static final int common_google_play_services_enable_button = 2131099693;
    public static final int common_google_play_services_enable_text = 2131099692;
    public static final int common_google_play_services_enable_title = 2131099691;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131099686;
    public static final int common_google_play_services_install_button = 2131099690;
    public static final int common_google_play_services_install_text_phone = 2131099688;
    public static final int common_google_play_services_install_text_tablet = 2131099689;
    public static final int common_google_play_services_install_title = 2131099687;
    public static final int common_google_play_services_invalid_account_text = 2131099699;
    public static final int common_google_play_services_invalid_account_title = 2131099698;
    public static final int common_google_play_services_needs_enabling_title = 2131099685;
    public static final int common_google_play_services_network_error_text = 2131099697;
    public static final int common_google_play_services_network_error_title = 2131099696;
    public static final int common_google_play_services_notification_needs_installation_title = 2131099683;
    public static final int common_google_play_services_notification_needs_update_title = 2131099684;
    public static final int common_google_play_services_notification_ticker = 2131099682;
    public static final int common_google_play_services_unknown_issue = 2131099700;
    public static final int common_google_play_services_unsupported_date_text = 2131099703;
    public static final int common_google_play_services_unsupported_text = 2131099702;
    public static final int common_google_play_services_unsupported_title = 2131099701;
    public static final int common_google_play_services_update_button = 2131099704;
    public static final int common_google_play_services_update_text = 2131099695;
    public static final int common_google_play_services_update_title = 2131099694;
    public static final int common_signin_button_text = 2131099705;
    public static final int common_signin_button_text_long = 2131099706;
    public static final int cookie_login = 2131099742;
    public static final int cookie_session = 2131099741;
    public static final int cookie_session_template = 2131099737;
    public static final int cookie_uid = 2131099743;
    public static final int default_about_url = 2131099714;
    public static final int default_channels = 2131099949;
    public static final int default_locale = 2131099916;
    public static final int default_notification_channel_id = 2131099857;
    public static final int default_referrer_extra = 2131099710;
    public static final int default_referrer_url = 2131099711;
    public static final int developer_name = 2131099712;
    public static final int dialog_connection_message = 2131099788;
    public static final int dialog_connection_title = 2131099787;
    public static final int dialog_error = 2131099781;
    public static final int dialog_error_network = 2131099782;
    public static final int dialog_error_title = 2131099790;
    public static final int dialog_exit = 2131099783;
    public static final int dialog_exit_message = 2131099792;
    public static final int dialog_exit_title = 2131099791;
    public static final int dialog_lang_offer_version_message = 2131099852;
    public static final int dialog_lang_offer_version_title = 2131099851;
    public static final int dialog_lang_versions_title = 2131099850;
    public static final int dialog_loading = 2131099784;
    public static final int dialog_locale_change_message = 2131099936;
    public static final int dialog_locale_change_title = 2131099935;
    public static final int dialog_not_consumed_purchase_message = 2131099896;
    public static final int dialog_not_consumed_purchase_title = 2131099895;
    public static final int dialog_offer_external_message = 2131099933;
    public static final int dialog_offer_external_title = 2131099932;
    public static final int dialog_preparing_message = 2131099789;
    public static final int dialog_rate_message = 2131099786;
    public static final int dialog_rate_title = 2131099785;
    public static final int dialog_support_message = 2131099902;
    public static final int dialog_support_prompt = 2131099903;
    public static final int dialog_support_title = 2131099901;
    public static final int disable_about_on_exit = 2131099769;
    public static final int disable_font_pref = 2131099738;
    public static final int disable_lang_versions_pref = 2131099740;
    public static final int disable_old_jsinterface = 2131099758;
    public static final int disable_sounds_pref = 2131099739;
    public static final int error_connect = 2131099659;
    public static final int error_connection = 2131099796;
    public static final int error_failed_ssl_handshake = 2131099660;
    public static final int error_host_lookup = 2131099661;
    public static final int error_ssl_date_invalid = 2131099664;
    public static final int error_ssl_expired = 2131099665;
    public static final int error_ssl_id_mismatch = 2131099666;
    public static final int error_ssl_not_yet_valid = 2131099667;
    public static final int error_ssl_untrusted = 2131099668;
    public static final int error_timeout = 2131099662;
    public static final int error_unknown = 2131099663;
    public static final int event_manager_code = 2131099913;
    public static final int event_manager_project = 2131099912;
    public static final int event_manager_url = 2131099911;
    public static final int exchange_url1 = 2131099722;
    public static final int exchange_url2 = 2131099723;
    public static final int exit_dialog_inverse_background = 2131099744;
    public static final int exit_url = 2131099721;
    public static final int external_locales = 2131099921;
    public static final int external_sites = 2131099748;
    public static final int external_url_content = 2131099747;
    public static final int facebook_app_id = 2131099946;
    public static final int fb_app_name = 2131099944;
    public static final int fb_app_title = 2131099945;
    public static final int fb_group = 2131099948;
    public static final int fb_login_protocol_scheme = 2131099947;
    public static final int friend_uids_cant_be_empty = 2131099651;
    public static final int hide_menu_buttons_on_start = 2131099759;
    public static final int hide_rate_in_about = 2131099770;
    public static final int ignore_more_games_redirect = 2131099746;
    public static final int internal_domain = 2131099753;
    public static final int internal_url = 2131099717;
    public static final int invite_canceled = 2131099657;
    public static final int locale_aliases = 2131099918;
    public static final int locale_names = 2131099919;
    public static final int locales = 2131099917;
    public static final int logout_confirm = 2131099774;
    public static final int logout_url = 2131099720;
    public static final int main_menu_about = 2131099814;
    public static final int main_menu_more = 2131099811;
    public static final int main_menu_play = 2131099810;
    public static final int main_menu_prefs = 2131099813;
    public static final int main_menu_share = 2131099812;
    public static final int main_url = 2131099715;
    public static final int menu_about = 2131099807;
    public static final int menu_exit = 2131099804;
    public static final int menu_games = 2131099803;
    public static final int menu_home = 2131099808;
    public static final int menu_prefs = 2131099805;
    public static final int menu_purchase = 2131099809;
    public static final int menu_share = 2131099806;
    public static final int more_games_base = 2131099725;
    public static final int more_games_external = 2131099726;
    public static final int more_games_url = 2131099724;
    public static final int no_application_data = 2131099648;
    public static final int no_ok_application_installed = 2131099652;
    public static final int no_valid_token = 2131099649;
    /**
     * There is one offer_external_ field per two-letter suffix, and this class has no lookup by
     * suffix. Code that chooses a field from a suffix has to list each field, and a new suffix
     * needs both a new field here and a new branch there.
     */
    public static final int offer_external_de = 2131099925;
    public static final int offer_external_en = 2131099923;
    public static final int offer_external_es = 2131099927;
    public static final int offer_external_fr = 2131099929;
    public static final int offer_external_id = 2131099931;
    public static final int offer_external_it = 2131099926;
    public static final int offer_external_pl = 2131099924;
    public static final int offer_external_pt = 2131099928;
    public static final int offer_external_ru = 2131099922;
    public static final int offer_external_vn = 2131099930;
    public static final int ogapi_url = 2131099938;
    public static final int ok_app_id = 2131099950;
    public static final int ok_app_key = 2131099951;
    public static final int ok_app_title = 2131099954;
    public static final int ok_group = 2131099953;
    public static final int ok_redirect_url = 2131099952;
    /**
     * The pa_ block runs in name order from pa_action_details to pa_toast_personal_activated.
     * Adding new pa_ fields in that order keeps the block easy to scan.
     */
    public static final int pa_action_details = 2131099888;
    public static final int pa_action_text_action = 2131099885;
    public static final int pa_action_text_last_day = 2131099886;
    public static final int pa_action_text_personal = 2131099887;
    public static final int pa_billing_busy = 2131099867;
    public static final int pa_button_other_methods = 2131099878;
    public static final int pa_button_other_methods_disabled = 2131099879;
    public static final int pa_button_support = 2131099892;
    public static final int pa_color_action1 = 2131099883;
    public static final int pa_color_action2 = 2131099884;
    public static final int pa_color_item_subtitle = 2131099882;
    public static final int pa_common_purchase_error = 2131099871;
    public static final int pa_empty_items_list = 2131099870;
    public static final int pa_enable_support_button = 2131099863;
    public static final int pa_items_new_style = 2131099864;
    public static final int pa_notify_dialog_title = 2131099875;
    public static final int pa_notify_error = 2131099876;
    public static final int pa_personal_activate = 2131099889;
    public static final int pa_personal_activated = 2131099890;
    public static final int pa_progress_wait = 2131099880;
    public static final int pa_purchase_cancelled_error = 2131099872;
    public static final int pa_purchase_owned_error = 2131099873;
    public static final int pa_purchase_success = 2131099877;
    public static final int pa_purchase_unavailable_error = 2131099874;
    public static final int pa_query_inventory_error = 2131099869;
    public static final int pa_setup_error = 2131099868;
    public static final int pa_text_safe_purchases = 2131099881;
    public static final int pa_toast_nonetwork = 2131099866;
    public static final int pa_toast_personal_activated = 2131099891;
    public static final int payment_url = 2131099719;
    public static final int play_game_on_start = 2131099760;
    public static final int play_using_social = 2131099855;
    public static final int pm_endpoint = 2131099751;
    public static final int pm_hub = 2131099752;
    public static final int pm_sender_id = 2131099750;
    public static final int pm_set_language_tag = 2131099915;
    public static final int posting_canceled = 2131099656;
    public static final int preferences = 2131099815;
    /**
     * Most prefs_ settings pair a _summary field with a _title field. The font size setting
     * instead has prefs_font_size_title and prefs_font_size_dialog_tittle, with no summary.
     */
    public static final int prefs_about_on_exit_summary = 2131099831;
    public static final int prefs_about_on_exit_title = 2131099830;
    public static final int prefs_browser_menu_summary = 2131099821;
    public static final int prefs_browser_menu_title = 2131099820;
    public static final int prefs_cache_clean_now_summary = 2131099829;
    public static final int prefs_cache_clean_now_title = 2131099828;
    public static final int prefs_cache_clean_summary = 2131099827;
    public static final int prefs_cache_clean_title = 2131099826;
    public static final int prefs_cache_enabled_summary = 2131099825;
    public static final int prefs_cache_enabled_title = 2131099824;
    public static final int prefs_category_data = 2131099817;
    public static final int prefs_category_interface = 2131099816;
    public static final int prefs_font_size_dialog_tittle = 2131099819;
    public static final int prefs_font_size_title = 2131099818;
    public static final int prefs_lang_versions_summary = 2131099835;
    public static final int prefs_lang_versions_title = 2131099834;
    public static final int prefs_notify_summary = 2131099823;
    public static final int prefs_notify_title = 2131099822;
    public static final int prefs_sounds_summary = 2131099833;
    public static final int prefs_sounds_title = 2131099832;
    public static final int purchase_items = 2131099731;
    public static final int purchase_items_images = 2131099865;
    public static final int purchase_other_payments_disabled = 2131099733;
    public static final int purchase_other_payments_url = 2131099732;
    public static final int purchase_select_dialog = 2131099893;
    public static final int purchase_select_dialog_buy_item = 2131099898;
    public static final int purchase_select_dialog_exchange2_item = 2131099900;
    public static final int purchase_select_dialog_exchange_item = 2131099899;
    public static final int purchase_select_dialog_title = 2131099897;
    public static final int purchase_title = 2131099836;
    public static final int purchase_using_game_uid = 2131099894;
    public static final int rate_request_later = 2131099861;
    public static final int rate_request_no = 2131099860;
    public static final int rate_request_text = 2131099858;
    public static final int rate_request_thanks = 2131099862;
    public static final int rate_request_yes = 2131099859;
    public static final int rate_requests_allowed = 2131099763;
    public static final int rate_requests_auto_pages_count = 2131099766;
    public static final int rate_requests_ignore_url = 2131099765;
    public static final int rate_requests_test_url = 2131099764;
    public static final int rate_requests_url = 2131099767;
    public static final int rate_requests_vote_mask = 2131099768;
    public static final int retry = 2131099653;
    public static final int review_disabled = 2131099757;
    public static final int server_apk = 2131099708;
    public static final int service_activity = 2131099854;
    public static final int session_url = 2131099716;
    public static final int share_prompt = 2131099773;
    public static final int share_text = 2131099730;
    public static final int share_url = 2131099727;
    public static final int share_url_params = 2131099728;
    public static final int share_url_params_overmobile = 2131099729;
    public static final int sn_access_error = 2131099965;
    public static final int sn_access_invalidated = 2131099966;
    public static final int sn_access_message = 2131099963;
    public static final int sn_access_title = 2131099962;
    public static final int sn_account_user = 2131099977;
    public static final int sn_account_user_name = 2131099978;
    public static final int sn_app_id = 2131099942;
    public static final int sn_auth_error = 2131099972;
    public static final int sn_auth_internal_error = 2131099973;
    public static final int sn_back_from_menu = 2131099985;
    public static final int sn_button_continue = 2131099958;
    /**
     * The sn_button_title and sn_select_text fields use numbered suffixes 1 to 3, each as its own
     * constant. Selecting one by number needs explicit code for each.
     */
    public static final int sn_button_title1 = 2131099955;
    public static final int sn_button_title2 = 2131099956;
    public static final int sn_button_title3 = 2131099957;
    public static final int sn_domain = 2131099941;
    public static final int sn_login_warning_message = 2131099987;
    public static final int sn_login_warning_title = 2131099986;
    public static final int sn_menu_account = 2131099982;
    public static final int sn_menu_back = 2131099984;
    public static final int sn_menu_exit = 2131099983;
    public static final int sn_menu_group1 = 2131099980;
    public static final int sn_menu_group2 = 2131099981;
    public static final int sn_menu_invite = 2131099979;
    public static final int sn_msg_friends_list_empty = 2131099968;
    public static final int sn_msg_friends_list_error = 2131099969;
    public static final int sn_msg_message_error = 2131099971;
    public static final int sn_msg_message_sent = 2131099970;
    public static final int sn_relogin_on_start_page = 2131099943;
    public static final int sn_select_text1 = 2131099959;
    public static final int sn_select_text2 = 2131099960;
    public static final int sn_select_text3 = 2131099961;
    public static final int sn_start_auth_error = 2131099964;
    public static final int sn_support = 2131099939;
    public static final int sn_title_invite_friends = 2131099967;
    public static final int sn_url = 2131099940;
    public static final int start_page_by_jsinterface = 2131099755;
    public static final int start_url = 2131099754;
    public static final int suggest_canceled = 2131099658;
    public static final int support_email = 2131099904;
    public static final int support_https_url = 2131099761;
    public static final int support_message_notice = 2131099907;
    public static final int support_message_subject = 2131099905;
    public static final int support_message_text = 2131099906;
    public static final int supported_locales = 2131099920;
    public static final int text_about_author = 2131099839;
    public static final int text_about_back = 2131099843;
    public static final int text_about_developer = 2131099838;
    public static final int text_about_opinion = 2131099841;
    public static final int text_about_rate_accepted = 2131099842;
    public static final int text_about_rate_prompt = 2131099840;
    public static final int text_about_version = 2131099837;
    public static final int text_browser_error = 2131099847;
    public static final int text_browser_internal_error = 2131099848;
    public static final int text_browser_loading = 2131099849;
    public static final int toast_cache_clean = 2131099802;
    public static final int toast_connection_required = 2131099799;
    public static final int toast_exit = 2131099801;
    public static final int toast_offer_external_later = 2131099934;
    public static final int toast_purchase_delayed = 2131099800;
    public static final int toast_purchase_no_session = 2131099798;
    public static final int toast_sn_login_cancelled = 2131099974;
    public static final int toast_sn_login_error = 2131099975;
    public static final int toast_sn_logout = 2131099976;
    public static final int toast_start_required = 2131099797;
    public static final int use_https_url = 2131099762;
    public static final int use_js_event_uid = 2131099914;
    public static final int use_sn_access = 2131099937;
    public static final int user_url = 2131099718;
    public static final int vk_app_title = 2131099988;
    /**
     * The vk_ fields follow the same pattern as the other groups: independent constants sorted by
     * name, not by value.
     */
    public static final int vk_enter_captcha_text = 2131099670;
    public static final int vk_group1 = 2131099989;
    public static final int vk_group2 = 2131099990;
    public static final int vk_name = 2131099669;
    public static final int vk_new_message_text = 2131099674;
    public static final int vk_new_post_settings = 2131099675;
    public static final int vk_retry = 2131099671;
    public static final int vk_send = 2131099672;
    public static final int vk_share = 2131099673;
    public static final int wallet_buy_button_place_holder = 2131099707;
    /**
     * The valsarex_ ids hold the project ids and the service URL.
     */
    public static final int valsarex_project_id = 2131099735;
    /**
     * The valsarex_regapp_project_id field sits between the other two valsarex_ fields. All three
     * are plain compile-time constants, like every field above them.
     */
    public static final int valsarex_regapp_project_id = 2131099736;
    public static final int valsarex_url = 2131099734;
}
