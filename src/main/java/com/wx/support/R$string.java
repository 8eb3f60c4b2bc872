/*
 * Maps names of string resources to the int ids that Android's resource lookup takes, such as
 * Context.getString(int) or TextView.setText(int), which return or show the text for the current
 * configuration. The class holds only static final int fields with literal initializers, so the
 * Java compiler copies each value into every class that reads it. Changing a value here without
 * rebuilding those callers leaves them using the old number. There is no mutable state to share
 * and no call order to respect.
 */
package com.wx.support;

/**
 * Marked final and given only a private constructor, so it is neither subclassed nor instantiated;
 * callers read fields statically, as R$string.app_name. The dollar sign is an ordinary identifier
 * character in Java source, so the name is used exactly as written.
 */
public final class R$string {
  /**
   * Every value in this class begins with 0x7f12. Under Android's resource id layout the top byte
   * is the package, the next byte the resource type and the low 16 bits the entry index, so
   * 0x7f120000 reads as package 0x7f, type 0x12, entry 0x0000. Because the top byte is below 0x80,
   * every id here is a positive int, and none is 0, so a 0 held in an id variable cannot match any
   * of these fields.
   */
  public static final int abc_action_bar_home_description = 0x7f120000;

  public static final int abc_action_bar_up_description = 0x7f120001;

  public static final int abc_action_menu_overflow_description = 0x7f120002;

  public static final int abc_action_mode_done = 0x7f120003;

  public static final int abc_activity_chooser_view_see_all = 0x7f120004;

  public static final int abc_activitychooserview_choose_application = 0x7f120005;

  public static final int abc_capital_off = 0x7f120006;

  public static final int abc_capital_on = 0x7f120007;

  public static final int abc_menu_alt_shortcut_label = 0x7f120008;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f120009;

  public static final int abc_menu_delete_shortcut_label = 0x7f12000a;

  public static final int abc_menu_enter_shortcut_label = 0x7f12000b;

  public static final int abc_menu_function_shortcut_label = 0x7f12000c;

  public static final int abc_menu_meta_shortcut_label = 0x7f12000d;

  public static final int abc_menu_shift_shortcut_label = 0x7f12000e;

  public static final int abc_menu_space_shortcut_label = 0x7f12000f;

  public static final int abc_menu_sym_shortcut_label = 0x7f120010;

  public static final int abc_prepend_shortcut_label = 0x7f120011;

  public static final int abc_search_hint = 0x7f120012;

  public static final int abc_searchview_description_clear = 0x7f120013;

  public static final int abc_searchview_description_query = 0x7f120014;

  public static final int abc_searchview_description_search = 0x7f120015;

  public static final int abc_searchview_description_submit = 0x7f120016;

  public static final int abc_searchview_description_voice = 0x7f120017;

  public static final int abc_shareactionprovider_share_with = 0x7f120018;

  public static final int abc_shareactionprovider_share_with_application = 0x7f120019;

  public static final int abc_toolbar_collapse_description = 0x7f12001a;

  /**
   * Values are not contiguous: the entry index jumps from 0x001a on the field above to 0x005a
   * here, and later gaps follow, such as 0x0065 to 0x0068. Code must never derive one id from
   * another by adding or subtracting, or walk a range of ids expecting each to be a field of this
   * class; refer to each one by its field name.
   */
  public static final int agree = 0x7f12005a;

  /**
   * This is an id, not the text itself. Passing it to an API that takes a resource id resolves the
   * text; concatenating it into a String or calling String.valueOf on it yields the decimal number
   * 2131886176 (0x7f120000 is 2131886080, plus 0x60 is 96) instead.
   */
  public static final int app_name = 0x7f120060;

  public static final int app_update_go = 0x7f120061;

  public static final int app_update_note = 0x7f120062;

  public static final int app_update_title = 0x7f120063;

  public static final int appbar_scrolling_view_behavior = 0x7f120064;

  public static final int application_on_going = 0x7f120065;

  public static final int attend = 0x7f120068;

  public static final int bottom_sheet_behavior = 0x7f120099;

  public static final int bottomsheet_action_expand_halfway = 0x7f12009a;

  public static final int buy_forever = 0x7f12009b;

  public static final int buy_month_card = 0x7f12009c;

  public static final int buy_role = 0x7f12009d;

  public static final int buy_timelimit_role = 0x7f12009e;

  public static final int call_show_name = 0x7f1200a3;

  public static final int cancle = 0x7f1200a4;

  /**
   * As across the whole class, each value is strictly greater than the one before it, in the same
   * order as the field names sort alphabetically, which also makes every id distinct; no two names
   * in this class point at the same string entry.
   */
  public static final int character_counter_content_description = 0x7f1200c0;

  public static final int character_counter_overflowed_content_description = 0x7f1200c1;

  public static final int character_counter_pattern = 0x7f1200c2;

  public static final int check_network = 0x7f1200c4;

  public static final int check_netwrok_msg = 0x7f1200c5;

  public static final int check_newversion = 0x7f1200c6;

  public static final int chip_text = 0x7f1200c7;

  public static final int choose_month_card_role = 0x7f1200c8;

  public static final int clear = 0x7f1200ca;

  public static final int clear_text_end_icon_content_description = 0x7f1200cb;

  /**
   * Because each field is a constant expression, ids such as this one can serve as case labels in
   * a switch over an int id, and the compiler rejects two labels with the same value; the distinct
   * values here keep such a switch valid.
   */
  public static final int data_error = 0x7f1200e5;

  public static final int day_str = 0x7f1200e6;

  public static final int downloading = 0x7f12010e;

  public static final int ensure = 0x7f120110;

  public static final int error_icon_content_description = 0x7f120111;

  public static final int expire_role_change_tip = 0x7f120114;

  public static final int exposed_dropdown_menu_content_description = 0x7f120115;

  public static final int fab_transformation_scrim_behavior = 0x7f120117;

  public static final int fab_transformation_sheet_behavior = 0x7f120118;

  public static final int flaot_notic_msg = 0x7f12011c;

  public static final int flaot_permis_msg = 0x7f12011d;

  public static final int go_to_app_get_role = 0x7f120120;

  /**
   * The text behind this id is read at run time, so it can differ between resource configurations
   * without any change to this field. Code that needs the text must call getString with the id
   * rather than keep the int as if it were the string.
   */
  public static final int h5_server_url = 0x7f120123;

  public static final int has_no_right = 0x7f120124;

  public static final int hidden_ask = 0x7f120127;

  public static final int hidden_pendant_days = 0x7f120128;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f120129;

  public static final int hint = 0x7f12012a;

  public static final int hms_apk_not_installed_hints = 0x7f12012c;

  public static final int hms_bindfaildlg_message = 0x7f12012d;

  public static final int hms_bindfaildlg_title = 0x7f12012e;

  public static final int hms_confirm = 0x7f12012f;

  public static final int hms_is_spoof = 0x7f120130;

  public static final int hms_spoof_hints = 0x7f120132;

  public static final int icon_content_description = 0x7f120135;

  public static final int identifier_hiad_str_2 = 0x7f120136;

  public static final int identifier_hiad_str_3 = 0x7f120137;

  public static final int install = 0x7f12013d;

  public static final int item_view_role_description = 0x7f120143;

  public static final int label = 0x7f120166;

  public static final int later = 0x7f120168;

  public static final int load_fail = 0x7f12016c;

  public static final int load_win_message = 0x7f12016f;

  public static final int loadview_message = 0x7f120171;

  public static final int login_on_other_client = 0x7f120177;

  /**
   * A run of consecutive entries starts here: 0x0181 through 0x018f have no gaps, yet the next
   * field jumps to 0x0195, so contiguity inside one run says nothing about the entries that follow
   * it.
   */
  public static final int m3_ref_typeface_brand_medium = 0x7f120181;

  public static final int m3_ref_typeface_brand_regular = 0x7f120182;

  public static final int m3_ref_typeface_plain_medium = 0x7f120183;

  public static final int m3_ref_typeface_plain_regular = 0x7f120184;

  public static final int m3_sys_motion_easing_emphasized = 0x7f120185;

  public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f120186;

  public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f120187;

  public static final int m3_sys_motion_easing_emphasized_path_data = 0x7f120188;

  public static final int m3_sys_motion_easing_legacy = 0x7f120189;

  public static final int m3_sys_motion_easing_legacy_accelerate = 0x7f12018a;

  public static final int m3_sys_motion_easing_legacy_decelerate = 0x7f12018b;

  public static final int m3_sys_motion_easing_linear = 0x7f12018c;

  public static final int m3_sys_motion_easing_standard = 0x7f12018d;

  public static final int m3_sys_motion_easing_standard_accelerate = 0x7f12018e;

  public static final int m3_sys_motion_easing_standard_decelerate = 0x7f12018f;

  public static final int material_clock_display_divider = 0x7f120195;

  public static final int material_clock_toggle_content_description = 0x7f120196;

  public static final int material_hour_selection = 0x7f120197;

  public static final int material_hour_suffix = 0x7f120198;

  public static final int material_minute_selection = 0x7f120199;

  public static final int material_minute_suffix = 0x7f12019a;

  public static final int material_motion_easing_accelerated = 0x7f12019b;

  public static final int material_motion_easing_decelerated = 0x7f12019c;

  public static final int material_motion_easing_emphasized = 0x7f12019d;

  public static final int material_motion_easing_linear = 0x7f12019e;

  public static final int material_motion_easing_standard = 0x7f12019f;

  public static final int material_slider_range_end = 0x7f1201a0;

  public static final int material_slider_range_start = 0x7f1201a1;

  public static final int material_timepicker_am = 0x7f1201a2;

  public static final int material_timepicker_clock_mode_description = 0x7f1201a3;

  public static final int material_timepicker_hour = 0x7f1201a4;

  public static final int material_timepicker_minute = 0x7f1201a5;

  public static final int material_timepicker_pm = 0x7f1201a6;

  public static final int material_timepicker_select_time = 0x7f1201a7;

  public static final int material_timepicker_text_input_mode_description = 0x7f1201a8;

  public static final int miss_opportunity = 0x7f1201ae;

  public static final int mtrl_badge_numberless_content_description = 0x7f1201b4;

  public static final int mtrl_chip_close_icon_content_description = 0x7f1201b5;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1201b6;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1201b7;

  public static final int mtrl_picker_a11y_next_month = 0x7f1201b8;

  public static final int mtrl_picker_a11y_prev_month = 0x7f1201b9;

  public static final int mtrl_picker_announce_current_selection = 0x7f1201ba;

  public static final int mtrl_picker_cancel = 0x7f1201bb;

  public static final int mtrl_picker_confirm = 0x7f1201bc;

  public static final int mtrl_picker_date_header_selected = 0x7f1201bd;

  public static final int mtrl_picker_date_header_title = 0x7f1201be;

  public static final int mtrl_picker_date_header_unselected = 0x7f1201bf;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f1201c0;

  public static final int mtrl_picker_invalid_format = 0x7f1201c1;

  public static final int mtrl_picker_invalid_format_example = 0x7f1201c2;

  public static final int mtrl_picker_invalid_format_use = 0x7f1201c3;

  public static final int mtrl_picker_invalid_range = 0x7f1201c4;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f1201c5;

  public static final int mtrl_picker_out_of_range = 0x7f1201c6;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1201c7;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1201c8;

  public static final int mtrl_picker_range_header_selected = 0x7f1201c9;

  public static final int mtrl_picker_range_header_title = 0x7f1201ca;

  public static final int mtrl_picker_range_header_unselected = 0x7f1201cb;

  public static final int mtrl_picker_save = 0x7f1201cc;

  public static final int mtrl_picker_text_input_date_hint = 0x7f1201cd;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1201ce;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1201cf;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f1201d0;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f1201d1;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f1201d2;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1201d3;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1201d4;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1201d5;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1201d6;

  public static final int mtrl_timepicker_confirm = 0x7f1201d7;

  public static final int network_error = 0x7f1201db;

  public static final int network_not_good = 0x7f1201dc;

  public static final int not_agree = 0x7f1201e0;

  public static final int not_login = 0x7f1201e1;

  public static final int open_btn = 0x7f1201eb;

  public static final int password_toggle_content_description = 0x7f120206;

  public static final int path_password_eye = 0x7f120208;

  public static final int path_password_eye_mask_strike_through = 0x7f120209;

  public static final int path_password_eye_mask_visible = 0x7f12020a;

  public static final int path_password_strike_through = 0x7f12020b;

  /**
   * If the string behind an id holds format specifiers, getString(int, Object...) fills them from
   * the given arguments, while getString(int) alone returns the raw text with the specifiers still
   * in it. Which form a caller needs depends on the stored text, not on this int.
   */
  public static final int payment_failed_with_code = 0x7f12020d;

  public static final int payment_success = 0x7f12020e;

  public static final int ping_server_url = 0x7f120213;

  public static final int push_cat_body = 0x7f12021f;

  public static final int push_cat_head = 0x7f120220;

  public static final int role_trial_time_left_of_your_role = 0x7f120230;

  public static final int role_trial_time_less_of_your_role = 0x7f120231;

  public static final int sdk_set_wallpaper_save_data_success = 0x7f120237;

  public static final int search_menu_title = 0x7f120239;

  public static final int server_error = 0x7f12023c;

  public static final int service_provider_permission_desc = 0x7f120241;

  public static final int setting_network = 0x7f12024e;

  public static final int shou_qi_ask = 0x7f120250;

  public static final int something_wrong = 0x7f120252;

  public static final int status_bar_notification_info_overflow = 0x7f12025d;

  public static final int tester_page = 0x7f120264;

  public static final int time_limit_trial_about_to_expired = 0x7f120265;

  public static final int time_limit_trial_expired = 0x7f120266;

  public static final int time_limit_trial_expired_of_role = 0x7f120267;

  public static final int time_limit_trial_expired_of_role_desc = 0x7f120268;

  public static final int tip_monthcard_expired = 0x7f12026c;

  public static final int tip_trial_expired = 0x7f12026d;

  public static final int trial_about_to_expired = 0x7f12026f;

  public static final int trial_expired = 0x7f120270;

  public static final int trial_expired_desc = 0x7f120271;

  public static final int trial_expired_desc_month_card = 0x7f120272;

  public static final int trial_no_trial_time_left_of_role = 0x7f120273;

  public static final int try_flush = 0x7f120274;

  /**
   * The index jumps here from 0x0274 on the field above to 0x02a6, one of the widest gaps near the
   * end of the class; as elsewhere, a list of ids cannot be built by counting up from a known
   * field.
   */
  public static final int type_daily = 0x7f1202a6;

  public static final int type_month_card = 0x7f1202a7;

  public static final int type_push_role = 0x7f1202a8;

  public static final int type_trial = 0x7f1202a9;

  public static final int un_conn_network = 0x7f1202d9;

  public static final int unknown_error = 0x7f1202da;

  public static final int update_finish_msg = 0x7f1202db;

  public static final int user_month_card_role = 0x7f1202dc;

  public static final int user_month_card_role_success = 0x7f1202dd;

  public static final int web_request_time_out = 0x7f1202e4;

  public static final int you_can_buy_this_role = 0x7f1202e7;

  public static final int you_can_buy_this_role_or_buy_month_card = 0x7f1202e8;

  public static final int you_can_buy_this_role_or_buy_month_card_to_exp = 0x7f1202e9;

  public static final int you_can_buy_this_role_or_use_month_card = 0x7f1202ea;

  /**
   * This is the largest value in the class, 0x7f1202eb; its low 16 bits, 0x02eb, are well below
   * the 0xffff limit of the entry index, so every id here keeps the 0x7f12 prefix.
   */
  public static final int you_can_buy_this_role_to_exp = 0x7f1202eb;

  /**
   * Private and empty, so no instance of the class can be made from outside it; the fields above
   * are reached only statically.
   */
  private R$string() {
  }
}
