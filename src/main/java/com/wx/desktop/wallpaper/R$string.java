/*
 * Maps each string resource name to a fixed int identifier in a public static final field, so code
 * can use a named handle instead of a raw number. The class has no behavior: it is final, its
 * constructor is private, and every member is a static constant, so using it means only reading a
 * field. Values rise strictly from top to bottom, from 2131820544 to 2131821291, so no two names
 * share an identifier. One field, wallpaper_start_no_role_id, is set in the static initializer
 * rather than inline, which changes how other classes see it.
 */
package com.wx.desktop.wallpaper;

/**
 * Final and never instantiated, so it serves only as a namespace; a new constant needs an
 * identifier not already used below.
 */
public final class R$string {
    /**
     * Each field with an inline literal is a compile-time constant, so the Java compiler copies
     * its value into every class that reads it; changing a number here does not reach already
     * compiled readers until they are rebuilt.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * The values jump from 2131820570 on the line above to 2131820634 here, a gap of 64, so
     * identifiers are not dense and one name's value cannot be computed from another's by an
     * offset.
     */
    public static final int agree = 2131820634;
    /**
     * app_name through application_on_going form an unbroken run of six, 2131820640 to 2131820645.
     */
    public static final int app_name = 2131820640;
    public static final int app_update_go = 2131820641;
    public static final int app_update_note = 2131820642;
    public static final int app_update_title = 2131820643;
    public static final int appbar_scrolling_view_behavior = 2131820644;
    public static final int application_on_going = 2131820645;
    /**
     * attend takes 2131820648 while application_on_going above holds 2131820645, skipping two
     * values; the order follows the names, not a fixed step.
     */
    public static final int attend = 2131820648;
    /**
     * bottom_sheet_behavior through buy_timelimit_role take six consecutive values, 2131820697 to
     * 2131820702, after a jump of 49 from attend.
     */
    public static final int bottom_sheet_behavior = 2131820697;
    public static final int bottomsheet_action_expand_halfway = 2131820698;
    public static final int buy_forever = 2131820699;
    public static final int buy_month_card = 2131820700;
    public static final int buy_role = 2131820701;
    public static final int buy_timelimit_role = 2131820702;
    public static final int call_show_name = 2131820707;
    public static final int cancle = 2131820708;
    public static final int character_counter_content_description = 2131820736;
    public static final int character_counter_overflowed_content_description = 2131820737;
    public static final int character_counter_pattern = 2131820738;
    public static final int check_network = 2131820740;
    public static final int check_netwrok_msg = 2131820741;
    public static final int check_newversion = 2131820742;
    public static final int chip_text = 2131820743;
    public static final int choose_month_card_role = 2131820744;
    public static final int clear = 2131820746;
    public static final int clear_text_end_icon_content_description = 2131820747;
    /**
     * data_error and day_str sit at 2131820773 and 2131820774, and the next field, downloading,
     * jumps 40 to 2131820814.
     */
    public static final int data_error = 2131820773;
    public static final int day_str = 2131820774;
    public static final int downloading = 2131820814;
    public static final int ensure = 2131820816;
    public static final int error_icon_content_description = 2131820817;
    public static final int expire_role_change_tip = 2131820820;
    public static final int exposed_dropdown_menu_content_description = 2131820821;
    public static final int fab_transformation_scrim_behavior = 2131820823;
    public static final int fab_transformation_sheet_behavior = 2131820824;
    public static final int flaot_notic_msg = 2131820828;
    public static final int flaot_permis_msg = 2131820829;
    public static final int go_to_app_get_role = 2131820832;
    public static final int h5_server_url = 2131820835;
    public static final int has_no_right = 2131820836;
    public static final int hidden_ask = 2131820839;
    public static final int hidden_pendant_days = 2131820840;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820841;
    public static final int hint = 2131820842;
    public static final int hms_apk_not_installed_hints = 2131820844;
    public static final int hms_bindfaildlg_message = 2131820845;
    public static final int hms_bindfaildlg_title = 2131820846;
    public static final int hms_confirm = 2131820847;
    /**
     * hms_is_spoof at 2131820848 and hms_spoof_hints at 2131820850 leave 2131820849 with no field
     * in this class.
     */
    public static final int hms_is_spoof = 2131820848;
    public static final int hms_spoof_hints = 2131820850;
    public static final int icon_content_description = 2131820853;
    public static final int identifier_hiad_str_2 = 2131820854;
    /**
     * identifier_hiad_str_2 and identifier_hiad_str_3 hold 2131820854 and 2131820855; the next
     * field, install, is six higher at 2131820861.
     */
    public static final int identifier_hiad_str_3 = 2131820855;
    public static final int install = 2131820861;
    public static final int item_view_role_description = 2131820867;
    public static final int label = 2131820902;
    public static final int later = 2131820904;
    public static final int load_fail = 2131820908;
    public static final int load_win_message = 2131820911;
    public static final int loadview_message = 2131820913;
    public static final int login_on_other_client = 2131820919;
    /**
     * The lines from here through m3_sys_motion_easing_standard_decelerate run without a gap,
     * 2131820929 to 2131820943, fifteen values for fifteen fields.
     */
    public static final int m3_ref_typeface_brand_medium = 2131820929;
    public static final int m3_ref_typeface_brand_regular = 2131820930;
    public static final int m3_ref_typeface_plain_medium = 2131820931;
    public static final int m3_ref_typeface_plain_regular = 2131820932;
    public static final int m3_sys_motion_easing_emphasized = 2131820933;
    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131820934;
    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131820935;
    public static final int m3_sys_motion_easing_emphasized_path_data = 2131820936;
    public static final int m3_sys_motion_easing_legacy = 2131820937;
    public static final int m3_sys_motion_easing_legacy_accelerate = 2131820938;
    public static final int m3_sys_motion_easing_legacy_decelerate = 2131820939;
    public static final int m3_sys_motion_easing_linear = 2131820940;
    public static final int m3_sys_motion_easing_standard = 2131820941;
    public static final int m3_sys_motion_easing_standard_accelerate = 2131820942;
    public static final int m3_sys_motion_easing_standard_decelerate = 2131820943;
    /**
     * The twenty material_ fields form another unbroken run, 2131820949 up to 2131820968, so 949
     * plus 19 gives the last value.
     */
    public static final int material_clock_display_divider = 2131820949;
    public static final int material_clock_toggle_content_description = 2131820950;
    public static final int material_hour_selection = 2131820951;
    public static final int material_hour_suffix = 2131820952;
    public static final int material_minute_selection = 2131820953;
    public static final int material_minute_suffix = 2131820954;
    public static final int material_motion_easing_accelerated = 2131820955;
    public static final int material_motion_easing_decelerated = 2131820956;
    public static final int material_motion_easing_emphasized = 2131820957;
    public static final int material_motion_easing_linear = 2131820958;
    public static final int material_motion_easing_standard = 2131820959;
    public static final int material_slider_range_end = 2131820960;
    public static final int material_slider_range_start = 2131820961;
    public static final int material_timepicker_am = 2131820962;
    public static final int material_timepicker_clock_mode_description = 2131820963;
    public static final int material_timepicker_hour = 2131820964;
    public static final int material_timepicker_minute = 2131820965;
    public static final int material_timepicker_pm = 2131820966;
    public static final int material_timepicker_select_time = 2131820967;
    public static final int material_timepicker_text_input_mode_description = 2131820968;
    public static final int miss_opportunity = 2131820974;
    /**
     * The mtrl_ block holds thirty-six consecutive identifiers, 2131820980 through 2131821015; no
     * value between its ends is free, so a field placed inside this run would need a number from
     * outside it.
     */
    public static final int mtrl_badge_numberless_content_description = 2131820980;
    public static final int mtrl_chip_close_icon_content_description = 2131820981;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131820982;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820983;
    public static final int mtrl_picker_a11y_next_month = 2131820984;
    public static final int mtrl_picker_a11y_prev_month = 2131820985;
    public static final int mtrl_picker_announce_current_selection = 2131820986;
    public static final int mtrl_picker_cancel = 2131820987;
    public static final int mtrl_picker_confirm = 2131820988;
    public static final int mtrl_picker_date_header_selected = 2131820989;
    public static final int mtrl_picker_date_header_title = 2131820990;
    public static final int mtrl_picker_date_header_unselected = 2131820991;
    public static final int mtrl_picker_day_of_week_column_header = 2131820992;
    public static final int mtrl_picker_invalid_format = 2131820993;
    public static final int mtrl_picker_invalid_format_example = 2131820994;
    public static final int mtrl_picker_invalid_format_use = 2131820995;
    public static final int mtrl_picker_invalid_range = 2131820996;
    public static final int mtrl_picker_navigate_to_year_description = 2131820997;
    public static final int mtrl_picker_out_of_range = 2131820998;
    public static final int mtrl_picker_range_header_only_end_selected = 2131820999;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821000;
    public static final int mtrl_picker_range_header_selected = 2131821001;
    public static final int mtrl_picker_range_header_title = 2131821002;
    public static final int mtrl_picker_range_header_unselected = 2131821003;
    public static final int mtrl_picker_save = 2131821004;
    public static final int mtrl_picker_text_input_date_hint = 2131821005;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821006;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821007;
    public static final int mtrl_picker_text_input_day_abbr = 2131821008;
    public static final int mtrl_picker_text_input_month_abbr = 2131821009;
    public static final int mtrl_picker_text_input_year_abbr = 2131821010;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821011;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821012;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821013;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821014;
    public static final int mtrl_timepicker_confirm = 2131821015;
    /**
     * network_error and network_not_good are adjacent at 2131821019 and 2131821020, four above
     * mtrl_timepicker_confirm.
     */
    public static final int network_error = 2131821019;
    public static final int network_not_good = 2131821020;
    public static final int not_agree = 2131821024;
    public static final int not_login = 2131821025;
    public static final int open_btn = 2131821035;
    /**
     * password_toggle_content_description at 2131821062 is followed by 2131821064, so 2131821063
     * belongs to no field in this class.
     */
    public static final int password_toggle_content_description = 2131821062;
    public static final int path_password_eye = 2131821064;
    public static final int path_password_eye_mask_strike_through = 2131821065;
    public static final int path_password_eye_mask_visible = 2131821066;
    public static final int path_password_strike_through = 2131821067;
    public static final int payment_failed_with_code = 2131821069;
    public static final int payment_success = 2131821070;
    public static final int ping_server_url = 2131821075;
    public static final int push_cat_body = 2131821087;
    public static final int push_cat_head = 2131821088;
    /**
     * The two role_trial fields are adjacent, 2131821104 and 2131821105, then
     * sdk_set_wallpaper_save_data_success jumps to 2131821111.
     */
    public static final int role_trial_time_left_of_your_role = 2131821104;
    public static final int role_trial_time_less_of_your_role = 2131821105;
    public static final int sdk_set_wallpaper_save_data_success = 2131821111;
    public static final int search_menu_title = 2131821113;
    public static final int server_error = 2131821116;
    public static final int service_provider_permission_desc = 2131821121;
    public static final int setting_network = 2131821134;
    public static final int shou_qi_ask = 2131821136;
    public static final int something_wrong = 2131821138;
    public static final int status_bar_notification_info_overflow = 2131821149;
    public static final int tester_page = 2131821156;
    /**
     * From here the fields climb from 2131821157 to 2131821160, skip to 2131821164 and 2131821165,
     * then run from 2131821167 to 2131821172 through try_flush.
     */
    public static final int time_limit_trial_about_to_expired = 2131821157;
    public static final int time_limit_trial_expired = 2131821158;
    public static final int time_limit_trial_expired_of_role = 2131821159;
    public static final int time_limit_trial_expired_of_role_desc = 2131821160;
    public static final int tip_monthcard_expired = 2131821164;
    public static final int tip_trial_expired = 2131821165;
    public static final int trial_about_to_expired = 2131821167;
    public static final int trial_expired = 2131821168;
    public static final int trial_expired_desc = 2131821169;
    public static final int trial_expired_desc_month_card = 2131821170;
    public static final int trial_no_trial_time_left_of_role = 2131821171;
    public static final int try_flush = 2131821172;
    /**
     * The four type_ fields run from 2131821222 to 2131821225, fifty above try_flush at
     * 2131821172.
     */
    public static final int type_daily = 2131821222;
    public static final int type_month_card = 2131821223;
    public static final int type_push_role = 2131821224;
    public static final int type_trial = 2131821225;
    /**
     * un_conn_network through user_month_card_role_success occupy 2131821273 to 2131821277 with no
     * gap.
     */
    public static final int un_conn_network = 2131821273;
    public static final int unknown_error = 2131821274;
    public static final int update_finish_msg = 2131821275;
    public static final int user_month_card_role = 2131821276;
    public static final int user_month_card_role_success = 2131821277;
    public static final int wallpaper_preview_name = 2131821280;
    /**
     * Declared without an initializer, so it is a blank final that must be assigned exactly once,
     * which the static block below does; without that assignment the class would not compile.
     * Because it is not initialized with a constant expression, it is not a compile-time constant:
     * readers load it at runtime instead of inlining the number, and it cannot serve as a case
     * label in a switch.
     */
    public static final int wallpaper_start_no_role_id;
    public static final int web_request_time_out = 2131821284;
    public static final int you_can_buy_this_role = 2131821287;
    public static final int you_can_buy_this_role_or_buy_month_card = 2131821288;
    public static final int you_can_buy_this_role_or_buy_month_card_to_exp = 2131821289;
    public static final int you_can_buy_this_role_or_use_month_card = 2131821290;
    /**
     * Highest identifier in the class, 2131821291; the five you_can_buy fields occupy 2131821287
     * to 2131821291 in an unbroken run.
     */
    public static final int you_can_buy_this_role_to_exp = 2131821291;

    /**
     * Private, so the class cannot be instantiated and all access goes through its static fields.
     */
    private R$string() {
    }

    static {
        // Runs once when the class is initialized, which happens before any read of
        // wallpaper_start_no_role_id returns. It gives that field 2131821281, one above
        // wallpaper_preview_name and three below web_request_time_out at 2131821284, keeping the
        // strictly rising order.
        wallpaper_start_no_role_id = 2131821281;
    }
}
