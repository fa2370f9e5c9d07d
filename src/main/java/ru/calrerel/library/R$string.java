/*
 * Assigns each named string resource a fixed int ID, one static final int per name, with nothing
 * else in the class but a private constructor. Every field is initialized with a literal, so each
 * is a constant variable. The Java compiler copies its value into every class that reads it, and
 * such reads do not load this class at run time. The 437 values form one unbroken run from
 * 0x7f110000 to 0x7f1101b4, one step per field, in the same order as the names sorted by character
 * code. Because callers hold copies, changing a value only reaches callers that are compiled again
 * against the new class.
 */
package ru.calrerel.library;

/**
 * The class is a namespace of constants: it is final, has no instance members, and holds no state
 * that changes after initialization. Each field is a compile-time constant expression, so it can
 * serve as a case label in a switch over an int, and two fields can be compared with == to test
 * for the same resource.
 */
public final class R$string {
  /**
   * Opens the run at offset zero. The low part of 0x7f110000 is 0x0000, and each later field adds
   * exactly one, so the field declared n places after this one holds 0x7f110000 + n. Refer to
   * these values only by name, since adding or removing a name shifts the number of every field
   * that sorts after it.
   */
  public static final int abc_action_bar_home_description = 0x7f110000;

  /**
   * Worked step: the previous field holds 0x7f110000 and this one 0x7f110001. The high part 0x7f11
   * stays the same across the whole class, and only the low part grows.
   */
  public static final int abc_action_bar_up_description = 0x7f110001;

  public static final int abc_action_menu_overflow_description = 0x7f110002;

  public static final int abc_action_mode_done = 0x7f110003;

  public static final int abc_activity_chooser_view_see_all = 0x7f110004;

  /**
   * Names are ordered by character code, not by words. abc_activity_chooser_view_see_all sorts
   * before abc_activitychooserview_choose_application because underscore (0x5F) is lower than the
   * letter c (0x63). That is why this name gets the higher value, 0x7f110005.
   */
  public static final int abc_activitychooserview_choose_application = 0x7f110005;

  public static final int abc_capital_off = 0x7f110006;

  public static final int abc_capital_on = 0x7f110007;

  public static final int abc_menu_alt_shortcut_label = 0x7f110008;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;

  public static final int abc_menu_delete_shortcut_label = 0x7f11000a;

  public static final int abc_menu_enter_shortcut_label = 0x7f11000b;

  public static final int abc_menu_function_shortcut_label = 0x7f11000c;

  public static final int abc_menu_meta_shortcut_label = 0x7f11000d;

  public static final int abc_menu_shift_shortcut_label = 0x7f11000e;

  public static final int abc_menu_space_shortcut_label = 0x7f11000f;

  public static final int abc_menu_sym_shortcut_label = 0x7f110010;

  public static final int abc_prepend_shortcut_label = 0x7f110011;

  public static final int abc_search_hint = 0x7f110012;

  public static final int abc_searchview_description_clear = 0x7f110013;

  public static final int abc_searchview_description_query = 0x7f110014;

  public static final int abc_searchview_description_search = 0x7f110015;

  public static final int abc_searchview_description_submit = 0x7f110016;

  public static final int abc_searchview_description_voice = 0x7f110017;

  public static final int abc_shareactionprovider_share_with = 0x7f110018;

  public static final int abc_shareactionprovider_share_with_application = 0x7f110019;

  public static final int abc_toolbar_collapse_description = 0x7f11001a;

  /**
   * Offset check: 0x1b is 27, so 27 fields sort before this one and it is the 28th field counting
   * from one.
   */
  public static final int androidx_startup = 0x7f11001b;

  public static final int app_full_name = 0x7f11001c;

  /**
   * app_full_name (0x7f11001c) sorts before app_name (0x7f11001d) because f precedes n.
   * appbar_scrolling_view_behavior comes after both at 0x7f11001e, because underscore is lower
   * than b.
   */
  public static final int app_name = 0x7f11001d;

  public static final int appbar_scrolling_view_behavior = 0x7f11001e;

  public static final int auth_after_purchase_dialog_auth = 0x7f11001f;

  public static final int auth_after_purchase_dialog_header = 0x7f110020;

  public static final int auth_after_purchase_dialog_info = 0x7f110021;

  public static final int auth_after_purchase_dialog_later = 0x7f110022;

  public static final int bottom_sheet_behavior = 0x7f110023;

  public static final int buy_library = 0x7f110024;

  public static final int call_notification_answer_action = 0x7f110025;

  public static final int call_notification_answer_video_action = 0x7f110026;

  public static final int call_notification_decline_action = 0x7f110027;

  public static final int call_notification_hang_up_action = 0x7f110028;

  public static final int call_notification_incoming_text = 0x7f110029;

  public static final int call_notification_ongoing_text = 0x7f11002a;

  public static final int call_notification_screening_text = 0x7f11002b;

  public static final int character_counter_content_description = 0x7f11002c;

  public static final int character_counter_overflowed_content_description = 0x7f11002d;

  public static final int character_counter_pattern = 0x7f11002e;

  public static final int chip_text = 0x7f11002f;

  public static final int clear_text_end_icon_content_description = 0x7f110030;

  public static final int com_crashlytics_android_build_id = 0x7f110031;

  public static final int com_facebook_device_auth_instructions = 0x7f110032;

  public static final int com_facebook_image_download_unknown_error = 0x7f110033;

  public static final int com_facebook_internet_permission_error_message = 0x7f110034;

  public static final int com_facebook_internet_permission_error_title = 0x7f110035;

  public static final int com_facebook_like_button_liked = 0x7f110036;

  public static final int com_facebook_like_button_not_liked = 0x7f110037;

  public static final int com_facebook_loading = 0x7f110038;

  public static final int com_facebook_loginview_cancel_action = 0x7f110039;

  public static final int com_facebook_loginview_log_in_button = 0x7f11003a;

  public static final int com_facebook_loginview_log_in_button_continue = 0x7f11003b;

  public static final int com_facebook_loginview_log_in_button_long = 0x7f11003c;

  public static final int com_facebook_loginview_log_out_action = 0x7f11003d;

  public static final int com_facebook_loginview_log_out_button = 0x7f11003e;

  public static final int com_facebook_loginview_logged_in_as = 0x7f11003f;

  public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f110040;

  public static final int com_facebook_send_button_text = 0x7f110041;

  public static final int com_facebook_share_button_text = 0x7f110042;

  public static final int com_facebook_smart_device_instructions = 0x7f110043;

  public static final int com_facebook_smart_device_instructions_or = 0x7f110044;

  public static final int com_facebook_smart_login_confirmation_cancel = 0x7f110045;

  public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f110046;

  public static final int com_facebook_smart_login_confirmation_title = 0x7f110047;

  public static final int com_facebook_tooltip_default = 0x7f110048;

  /**
   * com_facebook_tooltip_default (0x7f110048) sorts ahead of common_cancel (0x7f110049) because,
   * after the shared prefix com, underscore is lower than m.
   */
  public static final int common_cancel = 0x7f110049;

  public static final int common_google_play_services_enable_button = 0x7f11004a;

  public static final int common_google_play_services_enable_text = 0x7f11004b;

  public static final int common_google_play_services_enable_title = 0x7f11004c;

  public static final int common_google_play_services_install_button = 0x7f11004d;

  public static final int common_google_play_services_install_text = 0x7f11004e;

  public static final int common_google_play_services_install_title = 0x7f11004f;

  public static final int common_google_play_services_notification_channel_name = 0x7f110050;

  public static final int common_google_play_services_notification_ticker = 0x7f110051;

  public static final int common_google_play_services_unknown_issue = 0x7f110052;

  public static final int common_google_play_services_unsupported_text = 0x7f110053;

  public static final int common_google_play_services_update_button = 0x7f110054;

  public static final int common_google_play_services_update_text = 0x7f110055;

  public static final int common_google_play_services_update_title = 0x7f110056;

  public static final int common_google_play_services_updating_text = 0x7f110057;

  public static final int common_google_play_services_wear_update_text = 0x7f110058;

  public static final int common_navigate_to = 0x7f110059;

  public static final int common_no_bad_app = 0x7f11005a;

  public static final int common_no_thanks = 0x7f11005b;

  public static final int common_nothing_found = 0x7f11005c;

  public static final int common_ok = 0x7f11005d;

  public static final int common_open_on_phone = 0x7f11005e;

  public static final int common_please_enter = 0x7f11005f;

  public static final int common_signin_button_text = 0x7f110060;

  public static final int common_signin_button_text_long = 0x7f110061;

  public static final int common_yes = 0x7f110062;

  /**
   * Every field has type int, so the Java compiler accepts a constant from this class anywhere an
   * int is expected. That includes parameters meant for other kinds of resource IDs, so picking
   * the right table is up to the caller.
   */
  public static final int default_web_client_id = 0x7f110063;

  public static final int define_AndroidActionItemBadge = 0x7f110064;

  public static final int define_AndroidIconics = 0x7f110065;

  public static final int dest_ask_every_time = 0x7f110066;

  public static final int dest_available = 0x7f110067;

  public static final int dest_on_internal = 0x7f110068;

  public static final int dest_on_sd = 0x7f110069;

  public static final int dest_remember_select = 0x7f11006a;

  public static final int dest_title = 0x7f11006b;

  public static final int enter_email_dialog_header = 0x7f11006c;

  public static final int enter_email_dialog_hint = 0x7f11006d;

  public static final int enter_email_dialog_ok = 0x7f11006e;

  public static final int error_icon_content_description = 0x7f11006f;

  public static final int exposed_dropdown_menu_content_description = 0x7f110070;

  public static final int fab_transformation_scrim_behavior = 0x7f110071;

  public static final int fab_transformation_sheet_behavior = 0x7f110072;

  public static final int fabric_api_id = 0x7f110073;

  public static final int facebook_app_id = 0x7f110074;

  public static final int fb_group_id = 0x7f110075;

  public static final int fcm_fallback_notification_channel_label = 0x7f110076;

  public static final int firebase_database_url = 0x7f110077;

  public static final int fragment_title_saved_audio = 0x7f110078;

  public static final int gcm_defaultSenderId = 0x7f110079;

  public static final int gcm_fallback_notification_channel_label = 0x7f11007a;

  public static final int gcm_sender_id = 0x7f11007b;

  public static final int google_api_key = 0x7f11007c;

  public static final int google_app_id = 0x7f11007d;

  public static final int google_crash_reporting_api_key = 0x7f11007e;

  public static final int google_play_service_key = 0x7f11007f;

  public static final int google_storage_bucket = 0x7f110080;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f110081;

  public static final int icon_content_description = 0x7f110082;

  public static final int inapp_subscribe_month = 0x7f110083;

  public static final int inapp_subscribe_three_month = 0x7f110084;

  public static final int inapp_subscribe_year = 0x7f110085;

  /**
   * Upper-case letters sort before lower-case ones. library_AndroidActionItemBadge_author takes
   * 0x7f110086, and both library_Android groups run through 0x7f11009b. Only then comes
   * library_action_add_to_favorite at 0x7f11009c, since A is 0x41 and a is 0x61.
   */
  public static final int library_AndroidActionItemBadge_author = 0x7f110086;

  public static final int library_AndroidActionItemBadge_authorWebsite = 0x7f110087;

  public static final int library_AndroidActionItemBadge_isOpenSource = 0x7f110088;

  public static final int library_AndroidActionItemBadge_libraryDescription = 0x7f110089;

  public static final int library_AndroidActionItemBadge_libraryName = 0x7f11008a;

  public static final int library_AndroidActionItemBadge_libraryVersion = 0x7f11008b;

  public static final int library_AndroidActionItemBadge_libraryWebsite = 0x7f11008c;

  public static final int library_AndroidActionItemBadge_licenseId = 0x7f11008d;

  public static final int library_AndroidActionItemBadge_owner = 0x7f11008e;

  public static final int library_AndroidActionItemBadge_repositoryLink = 0x7f11008f;

  public static final int library_AndroidActionItemBadge_year = 0x7f110090;

  public static final int library_AndroidIconics_author = 0x7f110091;

  public static final int library_AndroidIconics_authorWebsite = 0x7f110092;

  public static final int library_AndroidIconics_isOpenSource = 0x7f110093;

  public static final int library_AndroidIconics_libraryDescription = 0x7f110094;

  public static final int library_AndroidIconics_libraryName = 0x7f110095;

  public static final int library_AndroidIconics_libraryVersion = 0x7f110096;

  public static final int library_AndroidIconics_libraryWebsite = 0x7f110097;

  public static final int library_AndroidIconics_licenseId = 0x7f110098;

  public static final int library_AndroidIconics_owner = 0x7f110099;

  public static final int library_AndroidIconics_repositoryLink = 0x7f11009a;

  public static final int library_AndroidIconics_year = 0x7f11009b;

  public static final int library_action_add_to_favorite = 0x7f11009c;

  public static final int library_action_buy = 0x7f11009d;

  public static final int library_action_cancel = 0x7f11009e;

  public static final int library_action_download_audio = 0x7f11009f;

  public static final int library_action_get_library = 0x7f1100a0;

  public static final int library_action_remove_audio = 0x7f1100a1;

  public static final int library_action_remove_from_favorite = 0x7f1100a2;

  public static final int library_action_share = 0x7f1100a3;

  public static final int library_download_dialog_pay = 0x7f1100a4;

  public static final int library_download_dialog_pay_subtext = 0x7f1100a5;

  public static final int library_download_dialog_subscribe = 0x7f1100a6;

  public static final int library_download_dialog_subscribe_subtext = 0x7f1100a7;

  public static final int library_download_dialog_title = 0x7f1100a8;

  public static final int library_download_get_prices_error = 0x7f1100a9;

  public static final int library_messages_remove_audio_message = 0x7f1100aa;

  public static final int library_messages_remove_audio_title = 0x7f1100ab;

  public static final int library_messages_turn_on_continuous_playback = 0x7f1100ac;

  public static final int library_messages_turn_on_continuous_playback_title = 0x7f1100ad;

  /**
   * The names ending count1, count2 and count3 hold the adjacent values 0x7f1100ae, 0x7f1100af and
   * 0x7f1100b0 only because of how they sort. A new name such as library_prayers_count10 would
   * sort between count1 and count2, so code must not reach count2 by adding one to count1.
   */
  public static final int library_prayers_count1 = 0x7f1100ae;

  public static final int library_prayers_count2 = 0x7f1100af;

  public static final int library_prayers_count3 = 0x7f1100b0;

  public static final int location_permission_missing_message = 0x7f1100b1;

  public static final int location_permission_missing_title = 0x7f1100b2;

  public static final int location_permission_name_for_title = 0x7f1100b3;

  public static final int location_permission_settings_message = 0x7f1100b4;

  /**
   * location_permission_settings_message (0x7f1100b4) precedes log_in_dialog_email_hint
   * (0x7f1100b5) because c sorts before g in loc and log.
   */
  public static final int log_in_dialog_email_hint = 0x7f1100b5;

  public static final int log_in_dialog_forget_password = 0x7f1100b6;

  public static final int log_in_dialog_forget_password_fail = 0x7f1100b7;

  public static final int log_in_dialog_forget_password_success = 0x7f1100b8;

  public static final int log_in_dialog_header = 0x7f1100b9;

  public static final int log_in_dialog_password_hint = 0x7f1100ba;

  public static final int log_in_dialog_process_forget_password = 0x7f1100bb;

  public static final int log_in_dialog_register_hint = 0x7f1100bc;

  public static final int log_in_dialog_send = 0x7f1100bd;

  public static final int log_in_dialog_wait = 0x7f1100be;

  public static final int menu_actions_prayer_remove_audio = 0x7f1100bf;

  public static final int menu_actions_prayer_remove_from_favorites = 0x7f1100c0;

  public static final int menu_actions_prayer_text_copy_to_clipboard = 0x7f1100c1;

  public static final int menu_actions_prayer_text_play_from = 0x7f1100c2;

  public static final int menu_actions_prayer_text_play_from_for_m = 0x7f1100c3;

  public static final int menu_actions_prayer_text_share = 0x7f1100c4;

  public static final int menu_prayer_font_settings = 0x7f1100c5;

  public static final int menu_prayer_full_screen = 0x7f1100c6;

  public static final int menu_prayer_text_play = 0x7f1100c7;

  public static final int message_connecting_to_play_market = 0x7f1100c8;

  public static final int message_error_bad_play_services = 0x7f1100c9;

  public static final int message_error_download_file = 0x7f1100ca;

  public static final int message_error_downloading = 0x7f1100cb;

  public static final int message_error_load_page = 0x7f1100cc;

  public static final int message_error_no_in_queue = 0x7f1100cd;

  public static final int message_error_no_internet = 0x7f1100ce;

  public static final int message_error_no_play_services = 0x7f1100cf;

  public static final int message_error_remove_file = 0x7f1100d0;

  public static final int message_error_title = 0x7f1100d1;

  public static final int message_error_unknown = 0x7f1100d2;

  public static final int message_estimate_question = 0x7f1100d3;

  public static final int message_estimate_question_title = 0x7f1100d4;

  public static final int message_feature_trebs_content = 0x7f1100d5;

  public static final int message_feature_trebs_title = 0x7f1100d6;

  public static final int message_like_question = 0x7f1100d7;

  public static final int message_like_question_title = 0x7f1100d8;

  public static final int message_loading = 0x7f1100d9;

  public static final int message_no_audio = 0x7f1100da;

  public static final int message_search_install_allinone = 0x7f1100db;

  public static final int message_search_install_allinone_title = 0x7f1100dc;

  public static final int message_share_about_app = 0x7f1100dd;

  public static final int message_share_to = 0x7f1100de;

  public static final int message_support_question = 0x7f1100df;

  public static final int message_support_question_title = 0x7f1100e0;

  /**
   * messenger_send_button_text takes 0x7f1100e1, right after message_support_question_title at
   * 0x7f1100e0. The fifth letters, a in message and e in messenger, decide the order.
   */
  public static final int messenger_send_button_text = 0x7f1100e1;

  public static final int mtrl_badge_numberless_content_description = 0x7f1100e2;

  public static final int mtrl_chip_close_icon_content_description = 0x7f1100e3;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1100e4;

  public static final int mtrl_picker_a11y_next_month = 0x7f1100e5;

  public static final int mtrl_picker_a11y_prev_month = 0x7f1100e6;

  public static final int mtrl_picker_announce_current_selection = 0x7f1100e7;

  public static final int mtrl_picker_cancel = 0x7f1100e8;

  public static final int mtrl_picker_confirm = 0x7f1100e9;

  public static final int mtrl_picker_date_header_selected = 0x7f1100ea;

  public static final int mtrl_picker_date_header_title = 0x7f1100eb;

  public static final int mtrl_picker_date_header_unselected = 0x7f1100ec;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f1100ed;

  public static final int mtrl_picker_invalid_format = 0x7f1100ee;

  public static final int mtrl_picker_invalid_format_example = 0x7f1100ef;

  public static final int mtrl_picker_invalid_format_use = 0x7f1100f0;

  public static final int mtrl_picker_invalid_range = 0x7f1100f1;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f1100f2;

  public static final int mtrl_picker_out_of_range = 0x7f1100f3;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1100f4;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1100f5;

  public static final int mtrl_picker_range_header_selected = 0x7f1100f6;

  public static final int mtrl_picker_range_header_title = 0x7f1100f7;

  public static final int mtrl_picker_range_header_unselected = 0x7f1100f8;

  public static final int mtrl_picker_save = 0x7f1100f9;

  public static final int mtrl_picker_text_input_date_hint = 0x7f1100fa;

  /**
   * Within a shared prefix, the next character decides. mtrl_picker_text_input_date_hint
   * (0x7f1100fa) comes before mtrl_picker_text_input_date_range_end_hint at 0x7f1100fb because h
   * precedes r after date_.
   */
  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1100fb;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1100fc;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f1100fd;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f1100fe;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f1100ff;

  /**
   * The low part rolls from 0x00ff on the previous field to 0x0100 here. The step is still exactly
   * one, because the run is a single counter and is not split per byte.
   */
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f110100;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f110101;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f110102;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f110103;

  public static final int navigation_about = 0x7f110104;

  public static final int navigation_app_site = 0x7f110105;

  public static final int navigation_buy_all = 0x7f110106;

  public static final int navigation_cancel_subscription = 0x7f110107;

  public static final int navigation_estimate = 0x7f110108;

  public static final int navigation_fb_group = 0x7f110109;

  public static final int navigation_get_subscribe = 0x7f11010a;

  public static final int navigation_only_saved_audio = 0x7f11010b;

  public static final int navigation_only_saved_audio_hint = 0x7f11010c;

  public static final int navigation_restore_purchases = 0x7f11010d;

  public static final int navigation_saving_money = 0x7f11010e;

  public static final int navigation_settings = 0x7f11010f;

  public static final int navigation_share = 0x7f110110;

  public static final int navigation_subscribe_month = 0x7f110111;

  public static final int navigation_subscribe_price = 0x7f110112;

  public static final int navigation_support = 0x7f110113;

  public static final int navigation_support_subject = 0x7f110114;

  public static final int navigation_title = 0x7f110115;

  public static final int navigation_trebs = 0x7f110116;

  public static final int navigation_vk_group = 0x7f110117;

  /**
   * All names starting no_ (0x7f110118 through 0x7f11011f) sort before
   * notification_permission_name_for_title at 0x7f110120, because underscore is lower than t.
   */
  public static final int no_available_manager_memory = 0x7f110118;

  public static final int no_available_space_message = 0x7f110119;

  public static final int no_available_space_title = 0x7f11011a;

  public static final int no_favorites_hint1 = 0x7f11011b;

  public static final int no_favorites_hint2 = 0x7f11011c;

  public static final int no_favorites_hint3 = 0x7f11011d;

  public static final int no_favorites_hint4 = 0x7f11011e;

  public static final int no_favorites_title = 0x7f11011f;

  public static final int notification_permission_name_for_title = 0x7f110120;

  public static final int notification_permission_settings_message = 0x7f110121;

  public static final int onesignal_app_id = 0x7f110122;

  public static final int password_toggle_content_description = 0x7f110123;

  public static final int path_password_eye = 0x7f110124;

  public static final int path_password_eye_mask_strike_through = 0x7f110125;

  public static final int path_password_eye_mask_visible = 0x7f110126;

  public static final int path_password_strike_through = 0x7f110127;

  public static final int pay_checking = 0x7f110128;

  public static final int pay_choice_dialog_card = 0x7f110129;

  public static final int pay_choice_dialog_card_economy = 0x7f11012a;

  public static final int pay_choice_dialog_card_features = 0x7f11012b;

  public static final int pay_choice_dialog_card_price = 0x7f11012c;

  public static final int pay_choice_dialog_google_play = 0x7f11012d;

  public static final int pay_choice_dialog_google_play_features = 0x7f11012e;

  public static final int pay_choice_dialog_google_play_price = 0x7f11012f;

  public static final int pay_choice_dialog_google_play_price_loading = 0x7f110130;

  public static final int pay_choice_dialog_header = 0x7f110131;

  public static final int pay_choice_dialog_sbp = 0x7f110132;

  public static final int pay_choice_dialog_sbp_card_price = 0x7f110133;

  public static final int pay_error = 0x7f110134;

  public static final int pay_or_subscribe_dialog_access = 0x7f110135;

  public static final int pay_or_subscribe_dialog_already_pay = 0x7f110136;

  public static final int pay_or_subscribe_dialog_book_price = 0x7f110137;

  public static final int pay_or_subscribe_dialog_download_title = 0x7f110138;

  public static final int pay_or_subscribe_dialog_email_explanation = 0x7f110139;

  public static final int pay_or_subscribe_dialog_listen_title = 0x7f11013a;

  public static final int pay_or_subscribe_dialog_paid_books_your_forever = 0x7f11013b;

  public static final int pay_or_subscribe_dialog_pay_book_title = 0x7f11013c;

  public static final int pay_or_subscribe_dialog_pay_capabilities = 0x7f11013d;

  public static final int pay_or_subscribe_dialog_price_next_time = 0x7f11013e;

  public static final int pay_or_subscribe_dialog_subscribe_capabilities = 0x7f11013f;

  public static final int pay_or_subscribe_dialog_trial_price = 0x7f110140;

  public static final int pay_or_subscribe_email_hint = 0x7f110141;

  public static final int pay_restore_message = 0x7f110142;

  public static final int pay_restored_message = 0x7f110143;

  public static final int permission_not_available_message = 0x7f110144;

  public static final int permission_not_available_open_settings_option = 0x7f110145;

  public static final int permission_not_available_title = 0x7f110146;

  public static final int prayer_action_add_to_favorite = 0x7f110147;

  public static final int prayer_action_cancel = 0x7f110148;

  public static final int prayer_action_download = 0x7f110149;

  public static final int prayer_action_get_to_text = 0x7f11014a;

  public static final int prayer_action_remove = 0x7f11014b;

  public static final int prayer_action_remove_from_favorite = 0x7f11014c;

  public static final int prayer_action_share = 0x7f11014d;

  public static final int prayer_messages_no_text = 0x7f11014e;

  public static final int prayer_messages_remove_audio_message = 0x7f11014f;

  public static final int prayer_messages_remove_audio_title = 0x7f110150;

  public static final int profile_get_subscribe = 0x7f110151;

  public static final int profile_get_subscribe_info = 0x7f110152;

  public static final int profile_go_to_site = 0x7f110153;

  public static final int profile_login_or_register = 0x7f110154;

  public static final int profile_logout = 0x7f110155;

  public static final int profile_unregistered_hint = 0x7f110156;

  public static final int profile_unregistered_user = 0x7f110157;

  public static final int profile_write_to_support = 0x7f110158;

  public static final int project_id = 0x7f110159;

  public static final int push_navigate_to_title = 0x7f11015a;

  /**
   * ruble_format (0x7f11015b) sorts before the rubric_ names, which start at 0x7f11015c, because l
   * precedes r in the fourth letter.
   */
  public static final int ruble_format = 0x7f11015b;

  public static final int rubric_libraries_count1 = 0x7f11015c;

  public static final int rubric_libraries_count2 = 0x7f11015d;

  public static final int rubric_libraries_count3 = 0x7f11015e;

  public static final int search_global_title = 0x7f11015f;

  /**
   * search_hint and abc_search_hint (0x7f110012) are separate entries with separate values,
   * 0x7f110160 here. A shared suffix does not mean a shared ID, and no two fields in the class
   * hold the same value.
   */
  public static final int search_hint = 0x7f110160;

  public static final int search_in_libraries_conformity_1 = 0x7f110161;

  public static final int search_in_libraries_conformity_2 = 0x7f110162;

  public static final int search_in_libraries_more = 0x7f110163;

  public static final int search_in_libraries_nothing_found = 0x7f110164;

  public static final int search_in_libraries_result_1 = 0x7f110165;

  public static final int search_in_libraries_result_2 = 0x7f110166;

  public static final int search_in_libraries_result_3 = 0x7f110167;

  public static final int search_local_not_opened_content = 0x7f110168;

  public static final int search_local_not_opened_title = 0x7f110169;

  public static final int search_local_title = 0x7f11016a;

  public static final int search_menu_title = 0x7f11016b;

  public static final int search_name_title = 0x7f11016c;

  public static final int settings_auto_next = 0x7f11016d;

  public static final int settings_brightness = 0x7f11016e;

  public static final int settings_font = 0x7f11016f;

  public static final int settings_highlighted_text = 0x7f110170;

  public static final int settings_night_mode = 0x7f110171;

  public static final int settings_only_for_prayer = 0x7f110172;

  public static final int settings_permission_denied = 0x7f110173;

  public static final int settings_storage_online_hint = 0x7f110174;

  public static final int settings_storage_title = 0x7f110175;

  public static final int settings_tab_setup = 0x7f110176;

  public static final int settings_tab_storage = 0x7f110177;

  public static final int settings_text_size = 0x7f110178;

  public static final int settings_title = 0x7f110179;

  public static final int share_library = 0x7f11017a;

  public static final int show_all_audio_action = 0x7f11017b;

  public static final int show_all_audio_title = 0x7f11017c;

  public static final int site_application = 0x7f11017d;

  public static final int splash_loading_text = 0x7f11017e;

  public static final int splash_subtitle = 0x7f11017f;

  public static final int splash_title = 0x7f110180;

  public static final int status_bar_notification_info_overflow = 0x7f110181;

  /**
   * Digits sort before letters. subscribe_3_month holds 0x7f110182, ahead of subscribe_after_trial
   * at 0x7f110183, because 3 is 0x33 and a is 0x61.
   */
  public static final int subscribe_3_month = 0x7f110182;

  public static final int subscribe_after_trial = 0x7f110183;

  public static final int subscribe_auto_repeat = 0x7f110184;

  public static final int subscribe_book_description = 0x7f110185;

  /**
   * subscribe_dialog_already_corporate_subscribed (0x7f110186) precedes
   * subscribe_dialog_already_subscribed (0x7f110187) because c sorts before s after already_.
   */
  public static final int subscribe_dialog_already_corporate_subscribed = 0x7f110186;

  public static final int subscribe_dialog_already_subscribed = 0x7f110187;

  public static final int subscribe_dialog_auto_extend = 0x7f110188;

  public static final int subscribe_dialog_capabilities = 0x7f110189;

  public static final int subscribe_dialog_one_month = 0x7f11018a;

  public static final int subscribe_dialog_safe_money = 0x7f11018b;

  public static final int subscribe_dialog_subtitle = 0x7f11018c;

  public static final int subscribe_dialog_three_month = 0x7f11018d;

  public static final int subscribe_dialog_title = 0x7f11018e;

  public static final int subscribe_dialog_week = 0x7f11018f;

  public static final int subscribe_dialog_year = 0x7f110190;

  public static final int subscribe_in_library = 0x7f110191;

  public static final int subscribe_month = 0x7f110192;

  public static final int subscribe_month_sub_text = 0x7f110193;

  public static final int subscribe_other_choice = 0x7f110194;

  public static final int subscribe_ru_define = 0x7f110195;

  public static final int subscribe_saving_money = 0x7f110196;

  public static final int subscribe_support = 0x7f110197;

  public static final int subscribe_title = 0x7f110198;

  public static final int subscribe_trial = 0x7f110199;

  public static final int subscribe_year = 0x7f11019a;

  public static final int support_email = 0x7f11019b;

  public static final int terms_of_use_label_label = 0x7f11019c;

  public static final int terms_of_use_label_title = 0x7f11019d;

  public static final int title_activity_about = 0x7f11019e;

  public static final int title_activity_cancel_subscription = 0x7f11019f;

  public static final int title_activity_splash = 0x7f1101a0;

  public static final int title_activity_subscription_pay = 0x7f1101a1;

  public static final int title_activity_trebs = 0x7f1101a2;

  public static final int title_activity_web_view = 0x7f1101a3;

  public static final int toolbar_lists_close = 0x7f1101a4;

  public static final int toolbar_lists_search = 0x7f1101a5;

  public static final int toolbar_lists_share = 0x7f1101a6;

  public static final int toolbar_lists_trebs = 0x7f1101a7;

  /**
   * The top_tab_layout_ names (0x7f1101a8 through 0x7f1101ad) come after every toolbar_lists_
   * name, the last of which is 0x7f1101a7, because o precedes p in too and top.
   */
  public static final int top_tab_layout_favorites = 0x7f1101a8;

  public static final int top_tab_layout_media_store = 0x7f1101a9;

  public static final int top_tab_layout_my_books = 0x7f1101aa;

  public static final int top_tab_layout_necessary = 0x7f1101ab;

  public static final int top_tab_layout_paid = 0x7f1101ac;

  public static final int top_tab_layout_trebs = 0x7f1101ad;

  public static final int track_action_cancel = 0x7f1101ae;

  public static final int track_action_remove = 0x7f1101af;

  public static final int track_dialog_message = 0x7f1101b0;

  public static final int track_dialog_title = 0x7f1101b1;

  public static final int track_navigate_to = 0x7f1101b2;

  public static final int vk_group_id = 0x7f1101b3;

  /**
   * Closes the run. 0x1b4 is 436, so with the first field at offset 0 the class holds 437
   * constants, and 0x7f1101b4 is the highest value in it.
   */
  public static final int yandex_metrica_api_key = 0x7f1101b4;

  /**
   * This is the only constructor, and it is private, so no code outside the class can create an
   * instance. Together with final it also rules out subclasses, since a subclass constructor would
   * have to call this one.
   */
  private R$string() {}
}
