/*
 * Declares a final class of 232 public static final int constants, one per name, with no methods
 * and no mutable state. Each initializer is a literal, so every field is a compile-time constant:
 * callers may use it as a switch case label, and javac copies the number into each caller's class
 * file, so a changed value reaches a caller only after that caller is recompiled. The values are
 * all distinct and together fill 2131099676 through 2131099907 with no gap. Fields are grouped by
 * name rather than sorted by value, so declaration order says nothing about numeric order.
 */
package net.valsarex.onlinegamewithbilling;

// Идентификаторы строковых ресурсов
public final class StringResources {

    /**
     * The three valsarex_ fields take consecutive values 2131099734, 2131099735 and 2131099736,
     * matching their declaration order; most groups below do not.
     */
    public static final int valsarex_url = 2131099734;

    public static final int valsarex_project_id = 2131099735;

    public static final int valsarex_regapp_project_id = 2131099736;

    /**
     * cookie_session_template sits at 2131099737, apart from the other cookie_ fields at
     * 2131099741 to 2131099743; the three disable_ fields declared after those fill the gap
     * 2131099738 to 2131099740.
     */
    public static final int cookie_session_template = 2131099737;

    public static final int cookie_session = 2131099741;

    public static final int cookie_login = 2131099742;

    public static final int cookie_uid = 2131099743;

    public static final int disable_font_pref = 2131099738;

    public static final int disable_sounds_pref = 2131099739;

    public static final int disable_lang_versions_pref = 2131099740;

    /**
     * exit_dialog_inverse_background, 2131099744, follows cookie_uid directly by value, while the
     * next value up, check_user_menu at 2131099745, is declared near the end of the class.
     */
    public static final int exit_dialog_inverse_background = 2131099744;

    /**
     * The more_games_, share_ and purchase_ groups interleave by value: more_games_ holds
     * 2131099724 to 2131099726, share_ 2131099727 to 2131099730 and purchase_ 2131099731 to
     * 2131099733, though purchase_ is declared between the other two.
     */
    public static final int more_games_url = 2131099724;

    public static final int more_games_base = 2131099725;

    public static final int more_games_external = 2131099726;

    public static final int purchase_items = 2131099731;

    public static final int purchase_other_payments_url = 2131099732;

    public static final int purchase_other_payments_disabled = 2131099733;

    public static final int share_url = 2131099727;

    public static final int share_url_params = 2131099728;

    public static final int share_url_params_overmobile = 2131099729;

    public static final int share_text = 2131099730;

    /**
     * exchange_url1 and exchange_url2 ascend (2131099722, 2131099723), then exit_url through
     * user_url descend by one each, from 2131099721 to 2131099718.
     */
    public static final int exchange_url1 = 2131099722;

    public static final int exchange_url2 = 2131099723;

    public static final int exit_url = 2131099721;

    public static final int logout_url = 2131099720;

    public static final int payment_url = 2131099719;

    public static final int user_url = 2131099718;

    /**
     * session_url is one above main_url (2131099715), and internal_url is one below user_url
     * (2131099718).
     */
    public static final int session_url = 2131099716;

    public static final int internal_url = 2131099717;

    /**
     * server_apk through author_name run consecutively from 2131099708 to 2131099713;
     * default_about_url (2131099714) and main_url (2131099715) continue that run though declared
     * further down.
     */
    public static final int server_apk = 2131099708;

    public static final int channel_id = 2131099709;

    public static final int default_referrer_extra = 2131099710;

    public static final int default_referrer_url = 2131099711;

    public static final int developer_name = 2131099712;

    public static final int author_name = 2131099713;

    /**
     * appbrain_channel, 2131099749, lies numerically between external_sites (2131099748) and
     * pm_sender_id (2131099750), not beside its neighbours here.
     */
    public static final int appbrain_channel = 2131099749;

    public static final int main_url = 2131099715;

    /**
     * The six rate_requests_ fields are consecutive, 2131099763 to 2131099768, and the two flags
     * after them continue at 2131099769 and 2131099770.
     */
    public static final int rate_requests_allowed = 2131099763;

    public static final int rate_requests_test_url = 2131099764;

    public static final int rate_requests_ignore_url = 2131099765;

    public static final int rate_requests_auto_pages_count = 2131099766;

    public static final int rate_requests_url = 2131099767;

    public static final int rate_requests_vote_mask = 2131099768;

    public static final int disable_about_on_exit = 2131099769;

    public static final int hide_rate_in_about = 2131099770;

    public static final int default_about_url = 2131099714;

    /**
     * These values are out of order: start_url (2131099754) and internal_domain (2131099753) are
     * declared after start_page_by_jsinterface (2131099755), and all_urls_allowed takes
     * 2131099756, the slot skipped between that field and review_disabled.
     */
    public static final int start_page_by_jsinterface = 2131099755;

    public static final int review_disabled = 2131099757;

    public static final int disable_old_jsinterface = 2131099758;

    public static final int start_url = 2131099754;

    public static final int internal_domain = 2131099753;

    public static final int all_urls_allowed = 2131099756;

    /**
     * external_sites, external_url_content and ignore_more_games_redirect descend from 2131099748
     * to 2131099746.
     */
    public static final int external_sites = 2131099748;

    public static final int external_url_content = 2131099747;

    public static final int ignore_more_games_redirect = 2131099746;

    /**
     * pm_sender_id, pm_endpoint and pm_hub are consecutive, 2131099750 to 2131099752.
     */
    public static final int pm_sender_id = 2131099750;

    public static final int pm_endpoint = 2131099751;

    public static final int pm_hub = 2131099752;

    /**
     * play_game_on_start (2131099760) is declared before hide_menu_buttons_on_start (2131099759);
     * browser_history_disabled then jumps to 2131099771, while the two https flags sit back at
     * 2131099761 and 2131099762.
     */
    public static final int play_game_on_start = 2131099760;

    public static final int hide_menu_buttons_on_start = 2131099759;

    public static final int browser_history_disabled = 2131099771;

    public static final int support_https_url = 2131099761;

    public static final int use_https_url = 2131099762;

    /**
     * app_name, 2131099772, ends the run of values that began at 2131099708 with server_apk.
     */
    public static final int app_name = 2131099772;

    /**
     * alarm_messages (2131099853) and default_notification_channel_id (2131099857) leave a gap
     * that service_activity, play_using_social and browser_wait_page fill further down.
     */
    public static final int alarm_messages = 2131099853;

    public static final int default_notification_channel_id = 2131099857;

    /**
     * The five rate_request_ fields run 2131099858 to 2131099862 in declaration order.
     */
    public static final int rate_request_text = 2131099858;

    public static final int rate_request_yes = 2131099859;

    public static final int rate_request_no = 2131099860;

    public static final int rate_request_later = 2131099861;

    public static final int rate_request_thanks = 2131099862;

    /**
     * purchase_items_images is 2131099865, between pa_items_new_style (2131099864) and
     * pa_toast_nonetwork (2131099866), so a field without the pa_ prefix sits inside the pa_ run.
     */
    public static final int purchase_items_images = 2131099865;

    public static final int pa_enable_support_button = 2131099863;

    public static final int pa_items_new_style = 2131099864;

    public static final int pa_toast_nonetwork = 2131099866;

    public static final int pa_billing_busy = 2131099867;

    public static final int pa_setup_error = 2131099868;

    public static final int pa_query_inventory_error = 2131099869;

    public static final int pa_empty_items_list = 2131099870;

    public static final int pa_common_purchase_error = 2131099871;

    public static final int pa_purchase_cancelled_error = 2131099872;

    public static final int pa_purchase_owned_error = 2131099873;

    public static final int pa_purchase_unavailable_error = 2131099874;

    /**
     * pa_purchase_success, pa_notify_error and pa_notify_dialog_title descend 2131099877,
     * 2131099876, 2131099875.
     */
    public static final int pa_purchase_success = 2131099877;

    public static final int pa_notify_error = 2131099876;

    public static final int pa_notify_dialog_title = 2131099875;

    /**
     * pa_text_safe_purchases (2131099881) precedes the fields valued 2131099882 to 2131099888,
     * while pa_button_other_methods through pa_progress_wait (2131099878 to 2131099880) are
     * declared after them.
     */
    public static final int pa_text_safe_purchases = 2131099881;

    public static final int pa_color_item_subtitle = 2131099882;

    public static final int pa_color_action1 = 2131099883;

    public static final int pa_color_action2 = 2131099884;

    public static final int pa_action_text_action = 2131099885;

    public static final int pa_action_text_last_day = 2131099886;

    public static final int pa_action_text_personal = 2131099887;

    public static final int pa_action_details = 2131099888;

    public static final int pa_button_other_methods = 2131099878;

    public static final int pa_button_other_methods_disabled = 2131099879;

    public static final int pa_progress_wait = 2131099880;

    public static final int pa_personal_activate = 2131099889;

    public static final int pa_personal_activated = 2131099890;

    public static final int pa_toast_personal_activated = 2131099891;

    public static final int pa_button_support = 2131099892;

    /**
     * The eight menu_ and main_menu_ fields here run 2131099807 to 2131099814; the four menu_
     * fields declared below take 2131099803 to 2131099806.
     */
    public static final int menu_about = 2131099807;

    public static final int menu_home = 2131099808;

    public static final int menu_purchase = 2131099809;

    public static final int main_menu_play = 2131099810;

    public static final int main_menu_more = 2131099811;

    public static final int main_menu_share = 2131099812;

    public static final int main_menu_prefs = 2131099813;

    public static final int main_menu_about = 2131099814;

    public static final int play_using_social = 2131099855;

    public static final int service_activity = 2131099854;

    /**
     * share_prompt and logout_confirm (2131099773, 2131099774) follow app_name by value.
     */
    public static final int share_prompt = 2131099773;

    public static final int logout_confirm = 2131099774;

    public static final int toast_cache_clean = 2131099802;

    public static final int menu_games = 2131099803;

    public static final int menu_exit = 2131099804;

    public static final int menu_prefs = 2131099805;

    public static final int menu_share = 2131099806;

    /**
     * preferences (2131099815) starts a run through prefs_lang_versions_summary (2131099835), one
     * value per field in declaration order.
     */
    public static final int preferences = 2131099815;

    public static final int prefs_category_interface = 2131099816;

    public static final int prefs_category_data = 2131099817;

    public static final int prefs_font_size_title = 2131099818;

    public static final int prefs_font_size_dialog_tittle = 2131099819;

    public static final int prefs_browser_menu_title = 2131099820;

    public static final int prefs_browser_menu_summary = 2131099821;

    public static final int prefs_notify_title = 2131099822;

    public static final int prefs_notify_summary = 2131099823;

    public static final int prefs_cache_enabled_title = 2131099824;

    public static final int prefs_cache_enabled_summary = 2131099825;

    public static final int prefs_cache_clean_title = 2131099826;

    public static final int prefs_cache_clean_summary = 2131099827;

    public static final int prefs_cache_clean_now_title = 2131099828;

    public static final int prefs_cache_clean_now_summary = 2131099829;

    public static final int prefs_about_on_exit_title = 2131099830;

    public static final int prefs_about_on_exit_summary = 2131099831;

    public static final int prefs_sounds_title = 2131099832;

    public static final int prefs_sounds_summary = 2131099833;

    public static final int prefs_lang_versions_title = 2131099834;

    public static final int prefs_lang_versions_summary = 2131099835;

    /**
     * purchase_title through dialog_lang_offer_version_message run consecutively from 2131099836
     * to 2131099852.
     */
    public static final int purchase_title = 2131099836;

    public static final int text_about_version = 2131099837;

    public static final int text_about_developer = 2131099838;

    public static final int text_about_author = 2131099839;

    public static final int text_about_rate_prompt = 2131099840;

    public static final int text_about_opinion = 2131099841;

    public static final int text_about_rate_accepted = 2131099842;

    public static final int text_about_back = 2131099843;

    public static final int button_about_back = 2131099844;

    public static final int button_about_back_short = 2131099845;

    public static final int button_about_exit = 2131099846;

    public static final int text_browser_error = 2131099847;

    public static final int text_browser_internal_error = 2131099848;

    public static final int text_browser_loading = 2131099849;

    public static final int dialog_lang_versions_title = 2131099850;

    public static final int dialog_lang_offer_version_title = 2131099851;

    public static final int dialog_lang_offer_version_message = 2131099852;

    public static final int browser_wait_page = 2131099856;

    /**
     * btn_exit and btn_close (2131099775, 2131099776) open the values up to 2131099802 that the
     * dialog, button and toast fields further down take in scattered order.
     */
    public static final int btn_exit = 2131099775;

    public static final int btn_close = 2131099776;

    /**
     * These three take 2131099705 to 2131099707, just below server_apk at 2131099708.
     */
    public static final int common_signin_button_text = 2131099705;

    public static final int common_signin_button_text_long = 2131099706;

    public static final int wallet_buy_button_place_holder = 2131099707;

    /**
     * The common_google_play_services_ values are shuffled: the first three descend 2131099684,
     * 2131099683, 2131099682, the update_ text and title are 2131099695 then 2131099694,
     * update_button jumps to 2131099704, and the enable_ trio at the end descends 2131099693 to
     * 2131099691.
     */
    public static final int common_google_play_services_notification_needs_update_title = 2131099684;

    public static final int common_google_play_services_notification_needs_installation_title = 2131099683;

    public static final int common_google_play_services_notification_ticker = 2131099682;

    public static final int common_google_play_services_error_notification_requested_by_msg = 2131099686;

    public static final int common_google_play_services_needs_enabling_title = 2131099685;

    public static final int common_google_play_services_install_title = 2131099687;

    public static final int common_google_play_services_install_text_phone = 2131099688;

    public static final int common_google_play_services_install_text_tablet = 2131099689;

    public static final int common_google_play_services_install_button = 2131099690;

    public static final int common_google_play_services_update_text = 2131099695;

    public static final int common_google_play_services_update_title = 2131099694;

    public static final int common_google_play_services_update_button = 2131099704;

    public static final int common_google_play_services_network_error_title = 2131099696;

    public static final int common_google_play_services_network_error_text = 2131099697;

    public static final int common_google_play_services_invalid_account_title = 2131099698;

    public static final int common_google_play_services_invalid_account_text = 2131099699;

    public static final int common_google_play_services_unknown_issue = 2131099700;

    public static final int common_google_play_services_unsupported_title = 2131099701;

    public static final int common_google_play_services_unsupported_text = 2131099702;

    public static final int common_google_play_services_unsupported_date_text = 2131099703;

    public static final int common_google_play_services_enable_button = 2131099693;

    public static final int common_google_play_services_enable_text = 2131099692;

    public static final int common_google_play_services_enable_title = 2131099691;

    /**
     * The six auth_client_ fields hold the lowest values in the class, 2131099676 to 2131099681.
     */
    public static final int auth_client_using_bad_version_title = 2131099676;

    public static final int auth_client_needs_enabling_title = 2131099677;

    public static final int auth_client_needs_installation_title = 2131099678;

    public static final int auth_client_needs_update_title = 2131099679;

    public static final int auth_client_play_services_err_notification_msg = 2131099680;

    public static final int auth_client_requested_by_msg = 2131099681;

    /**
     * dialog_support_ takes 2131099901 to 2131099903 and support_email, declared below, takes
     * 2131099904; the support_message_ fields are declared notice, subject, text but valued
     * 2131099907, 2131099905, 2131099906, so notice holds the highest value in the class.
     */
    public static final int dialog_support_title = 2131099901;

    public static final int dialog_support_message = 2131099902;

    public static final int dialog_support_prompt = 2131099903;

    public static final int support_message_notice = 2131099907;

    public static final int support_message_subject = 2131099905;

    public static final int support_message_text = 2131099906;

    /**
     * toast_purchase_delayed (2131099800) is declared before toast_connection_required
     * (2131099799); toast_exit at 2131099801 sits one below toast_cache_clean.
     */
    public static final int error_connection = 2131099796;

    public static final int toast_start_required = 2131099797;

    public static final int toast_purchase_no_session = 2131099798;

    public static final int toast_purchase_delayed = 2131099800;

    public static final int toast_connection_required = 2131099799;

    public static final int toast_exit = 2131099801;

    /**
     * btn_exit3, btn_exit2 and btn_exit1 are declared in reverse, so their values ascend
     * 2131099793, 2131099794, 2131099795 from btn_exit1 upward.
     */
    public static final int btn_exit3 = 2131099795;

    public static final int btn_exit2 = 2131099794;

    public static final int btn_exit1 = 2131099793;

    public static final int dialog_exit_title = 2131099791;

    public static final int dialog_exit_message = 2131099792;

    /**
     * dialog_loading through btn_ok scatter over 2131099777 to 2131099790; btn_cancel and btn_ok,
     * declared last, hold the lowest two.
     */
    public static final int dialog_loading = 2131099784;

    public static final int dialog_preparing_message = 2131099789;

    public static final int dialog_error = 2131099781;

    public static final int dialog_error_network = 2131099782;

    public static final int btn_retry = 2131099779;

    public static final int btn_cancel_operation = 2131099780;

    public static final int dialog_error_title = 2131099790;

    public static final int dialog_connection_message = 2131099788;

    public static final int dialog_connection_title = 2131099787;

    public static final int dialog_rate_title = 2131099785;

    public static final int dialog_rate_message = 2131099786;

    public static final int dialog_exit = 2131099783;

    public static final int btn_cancel = 2131099777;

    public static final int btn_ok = 2131099778;

    /**
     * check_user_menu, 2131099745, belongs by value near the top of the class, between
     * exit_dialog_inverse_background and ignore_more_games_redirect.
     */
    public static final int check_user_menu = 2131099745;

    public static final int support_email = 2131099904;

    /**
     * These eight purchase-related fields cover 2131099893 to 2131099900; purchase_select_dialog
     * (2131099893) and purchase_using_game_uid (2131099894) are declared after the title at
     * 2131099897, and dialog_support_title continues at 2131099901.
     */
    public static final int dialog_not_consumed_purchase_title = 2131099895;

    public static final int dialog_not_consumed_purchase_message = 2131099896;

    public static final int purchase_select_dialog_title = 2131099897;

    public static final int purchase_using_game_uid = 2131099894;

    public static final int purchase_select_dialog = 2131099893;

    public static final int purchase_select_dialog_buy_item = 2131099898;

    public static final int purchase_select_dialog_exchange_item = 2131099899;

    public static final int purchase_select_dialog_exchange2_item = 2131099900;
}
