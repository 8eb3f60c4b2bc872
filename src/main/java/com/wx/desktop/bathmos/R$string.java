/*
 * Binds several hundred public names to fixed int constants, one per field, so that other code can
 * refer to each id by its name instead of the raw number. The class holds no state and no logic.
 * It is final and cannot be instantiated, so it serves only as a namespace of static values. The
 * fields are listed in alphabetical order of their names, and their values rise in the same order,
 * so none of the values shown repeats. Some numbers in the range are skipped.
 */
package com.wx.desktop.bathmos;

/**
 * Declared final so that no subclass can add to or shadow the table. Every member is static, so
 * callers read it as R$string.name and never need an instance.
 */
public final class R$string {
	/**
	 * Each field is a static final int set to a literal, which makes it a compile-time constant.
	 * javac copies the number directly into any class that reads it. If a value here is changed,
	 * every class that uses it must be recompiled, or it will keep the old number. Reading one of
	 * these fields from another class also does not trigger initialization of this class.
	 */
	public static final int abc_action_bar_home_description=0x7f100000;
	public static final int abc_action_bar_up_description=0x7f100001;
	public static final int abc_action_menu_overflow_description=0x7f100002;
	public static final int abc_action_mode_done=0x7f100003;
	public static final int abc_activity_chooser_view_see_all=0x7f100004;
	public static final int abc_activitychooserview_choose_application=0x7f100005;
	public static final int abc_capital_off=0x7f100006;
	public static final int abc_capital_on=0x7f100007;
	public static final int abc_menu_alt_shortcut_label=0x7f100008;
	public static final int abc_menu_ctrl_shortcut_label=0x7f100009;
	public static final int abc_menu_delete_shortcut_label=0x7f10000a;
	public static final int abc_menu_enter_shortcut_label=0x7f10000b;
	public static final int abc_menu_function_shortcut_label=0x7f10000c;
	public static final int abc_menu_meta_shortcut_label=0x7f10000d;
	public static final int abc_menu_shift_shortcut_label=0x7f10000e;
	public static final int abc_menu_space_shortcut_label=0x7f10000f;
	public static final int abc_menu_sym_shortcut_label=0x7f100010;
	public static final int abc_prepend_shortcut_label=0x7f100011;
	public static final int abc_search_hint=0x7f100012;
	public static final int abc_searchview_description_clear=0x7f100013;
	public static final int abc_searchview_description_query=0x7f100014;
	public static final int abc_searchview_description_search=0x7f100015;
	public static final int abc_searchview_description_submit=0x7f100016;
	public static final int abc_searchview_description_voice=0x7f100017;
	public static final int abc_shareactionprovider_share_with=0x7f100018;
	public static final int abc_shareactionprovider_share_with_application=0x7f100019;
	public static final int abc_toolbar_collapse_description=0x7f10001a;
	/**
	 * The names are sorted by character, so account_ names come after every abc_ name and before
	 * action_settings. To keep the listing order and the value order in step, a new field must be
	 * placed by its name and given a number that fits between those of its neighbours.
	 */
	public static final int account_already_bind_phone=0x7f10001b;
	public static final int account_or_pwd_incorrect=0x7f10001c;
	public static final int action_settings=0x7f10001d;
	/**
	 * The next value jumps from 0x7f10001e here to 0x7f10005a for agree. That leaves 0x5a − 0x1e −
	 * 1 = 90 − 30 − 1 = 59 numbers with no field in this table. New entries must not be given
	 * numbers in such a gap on the assumption that they are free, unless every other user of this
	 * range is known.
	 */
	public static final int active_block_mode=0x7f10001e;
	public static final int agree=0x7f10005a;
	public static final int alert_description=0x7f10005b;
	/**
	 * Another small gap follows here: alert_description is 0x7f10005b and this field is
	 * 0x7f10005e, so 0x7f10005c and 0x7f10005d are absent.
	 */
	public static final int androidx_startup=0x7f10005e;
	public static final int anonymous_number=0x7f10005f;
	public static final int app_name=0x7f100060;
	public static final int app_update_go=0x7f100061;
	public static final int app_update_note=0x7f100062;
	public static final int app_update_title=0x7f100063;
	public static final int appbar_scrolling_view_behavior=0x7f100064;
	public static final int application_on_going=0x7f100065;
	public static final int ask_wallpaper_permission_vivo=0x7f100066;
	public static final int ask_wallpaper_permission_xiaomi=0x7f100067;
	public static final int attend=0x7f100068;
	public static final int auth_by_cmcc=0x7f100069;
	public static final int auth_by_ctcc=0x7f10006a;
	public static final int auth_by_cucc=0x7f10006b;
	/**
	 * The auth_code names share a prefix and have the adjacent values 0x7f10006c through
	 * 0x7f100071. Callers compare and pass these ids only as ints, so the prefix has no effect at
	 * run time.
	 */
	public static final int auth_code=0x7f10006c;
	public static final int auth_code_cold_time=0x7f10006d;
	public static final int auth_code_hint=0x7f10006e;
	public static final int auth_code_incorrect=0x7f10006f;
	public static final int auth_code_send_times_over_limit=0x7f100070;
	public static final int auth_code_sent=0x7f100071;
	public static final int backto_desktop_preview=0x7f100072;
	public static final int backto_desktop_preview_tip=0x7f100073;
	public static final int bath_wallpaper_applying=0x7f100074;
	public static final int bind_account_succeed=0x7f100075;
	public static final int bind_final_error=0x7f100076;
	public static final int bind_privacy_confirm=0x7f100077;
	public static final int bind_sheet_title=0x7f100078;
	public static final int bind_with_other_way=0x7f100079;
	public static final int block_all=0x7f10007a;
	public static final int block_by_blacklist=0x7f10007b;
	public static final int block_by_contacts=0x7f10007c;
	public static final int block_by_custom_rule=0x7f10007d;
	public static final int block_by_default_rule=0x7f10007e;
	public static final int block_by_whitelist=0x7f10007f;
	public static final int block_fake_basestation=0x7f100080;
	public static final int block_filter_date=0x7f100081;
	/**
	 * The block_reason_ names form one unbroken run from 0x7f100082 to 0x7f100098. The difference,
	 * 0x16 = 22, gives 23 consecutive values for the 23 names from here to block_reason_wappush.
	 */
	public static final int block_reason_all=0x7f100082;
	public static final int block_reason_area=0x7f100083;
	public static final int block_reason_blacklist=0x7f100084;
	public static final int block_reason_cloud_marker=0x7f100085;
	public static final int block_reason_cloud_ringonce=0x7f100086;
	public static final int block_reason_contact=0x7f100087;
	public static final int block_reason_contains_keyword=0x7f100088;
	public static final int block_reason_fake_base_station=0x7f100089;
	public static final int block_reason_hidenumber=0x7f10008a;
	public static final int block_reason_highly_suspected_fraud=0x7f10008b;
	public static final int block_reason_local_marker=0x7f10008c;
	public static final int block_reason_none_contact=0x7f10008d;
	public static final int block_reason_none_white=0x7f10008e;
	public static final int block_reason_none_white_contact=0x7f10008f;
	public static final int block_reason_normal_ringonce=0x7f100090;
	public static final int block_reason_public_black_number=0x7f100091;
	public static final int block_reason_reported_msg=0x7f100092;
	public static final int block_reason_smart=0x7f100093;
	public static final int block_reason_stranger_mms=0x7f100094;
	public static final int block_reason_stranger_number=0x7f100095;
	public static final int block_reason_url_check_dangerous=0x7f100096;
	public static final int block_reason_url_check_risky=0x7f100097;
	public static final int block_reason_wappush=0x7f100098;
	public static final int bottom_sheet_behavior=0x7f100099;
	public static final int bottomsheet_action_expand_halfway=0x7f10009a;
	public static final int buy_forever=0x7f10009b;
	public static final int buy_month_card=0x7f10009c;
	public static final int buy_role=0x7f10009d;
	public static final int buy_timelimit_role=0x7f10009e;
	public static final int call_show_display_type_short_number_enterprise=0x7f10009f;
	public static final int call_show_display_type_short_number_family=0x7f1000a0;
	public static final int call_show_mark_little=0x7f1000a1;
	public static final int call_show_mark_more=0x7f1000a2;
	public static final int call_show_name=0x7f1000a3;
	/**
	 * Names are used exactly as written. Renaming a field, even to change its spelling, breaks at
	 * compile time every reference that uses the old name.
	 */
	public static final int cancle=0x7f1000a4;
	public static final int captcha=0x7f1000a5;
	/**
	 * The catalyst_ names run from 0x7f1000a6 to 0x7f1000bf. That is 0x19 = 25 steps, so 26
	 * consecutive values for the 26 fields through catalyst_settings_title.
	 */
	public static final int catalyst_change_bundle_location=0x7f1000a6;
	public static final int catalyst_copy_button=0x7f1000a7;
	public static final int catalyst_debug_connecting=0x7f1000a8;
	public static final int catalyst_debug_error=0x7f1000a9;
	public static final int catalyst_debug_open=0x7f1000aa;
	public static final int catalyst_debug_open_disabled=0x7f1000ab;
	public static final int catalyst_dev_menu_header=0x7f1000ac;
	public static final int catalyst_dev_menu_sub_header=0x7f1000ad;
	public static final int catalyst_dismiss_button=0x7f1000ae;
	public static final int catalyst_heap_capture=0x7f1000af;
	public static final int catalyst_hot_reloading=0x7f1000b0;
	public static final int catalyst_hot_reloading_auto_disable=0x7f1000b1;
	public static final int catalyst_hot_reloading_auto_enable=0x7f1000b2;
	public static final int catalyst_hot_reloading_stop=0x7f1000b3;
	public static final int catalyst_inspector_toggle=0x7f1000b4;
	public static final int catalyst_loading_from_url=0x7f1000b5;
	public static final int catalyst_open_debugger_error=0x7f1000b6;
	public static final int catalyst_perf_monitor=0x7f1000b7;
	public static final int catalyst_perf_monitor_stop=0x7f1000b8;
	public static final int catalyst_reload=0x7f1000b9;
	public static final int catalyst_reload_button=0x7f1000ba;
	public static final int catalyst_reload_error=0x7f1000bb;
	public static final int catalyst_report_button=0x7f1000bc;
	public static final int catalyst_sample_profiler_toggle=0x7f1000bd;
	public static final int catalyst_settings=0x7f1000be;
	public static final int catalyst_settings_title=0x7f1000bf;
	public static final int character_counter_content_description=0x7f1000c0;
	public static final int character_counter_overflowed_content_description=0x7f1000c1;
	public static final int character_counter_pattern=0x7f1000c2;
	public static final int cheat_call=0x7f1000c3;
	public static final int check_network=0x7f1000c4;
	public static final int check_netwrok_msg=0x7f1000c5;
	public static final int check_newversion=0x7f1000c6;
	public static final int chip_text=0x7f1000c7;
	public static final int choose_month_card_role=0x7f1000c8;
	/**
	 * The value skips from 0x7f1000c8 for choose_month_card_role to 0x7f1000ca here, so 0x7f1000c9
	 * is not bound to any name.
	 */
	public static final int clear=0x7f1000ca;
	public static final int clear_text_end_icon_content_description=0x7f1000cb;
	public static final int close_drawer=0x7f1000cc;
	public static final int close_preview=0x7f1000cd;
	public static final int close_sheet=0x7f1000ce;
	public static final int cn_region_code=0x7f1000cf;
	public static final int collapsed=0x7f1000d0;
	public static final int collision_lite_version_toast=0x7f1000d1;
	public static final int collision_mobilesafe_version_toast=0x7f1000d2;
	public static final int combobox_description=0x7f1000d3;
	/**
	 * The value skips 0x7f1000d4: combobox_description holds 0x7f1000d3 and this field holds
	 * 0x7f1000d5.
	 */
	public static final int confirm_bind=0x7f1000d5;
	public static final int ct_account_auth_custom_privacy_text=0x7f1000d6;
	public static final int ct_account_auth_privacy_text=0x7f1000d7;
	public static final int ct_account_brand_text=0x7f1000d8;
	/**
	 * The cucc_ fields hold consecutive values from 0x7f1000d9 to 0x7f1000e2, ten numbers for the
	 * ten names that share the prefix.
	 */
	public static final int cucc_app_name=0x7f1000d9;
	public static final int cucc_hint_txt=0x7f1000da;
	public static final int cucc_loading=0x7f1000db;
	public static final int cucc_oauth_login=0x7f1000dc;
	public static final int cucc_oauth_title=0x7f1000dd;
	public static final int cucc_other_login=0x7f1000de;
	public static final int cucc_service_and_privacy=0x7f1000df;
	public static final int cucc_service_and_privacy_ctc=0x7f1000e0;
	public static final int cucc_service_name=0x7f1000e1;
	public static final int cucc_service_name_ctc=0x7f1000e2;
	public static final int custom_blacklist=0x7f1000e3;
	public static final int custom_ip_header=0x7f1000e4;
	public static final int data_error=0x7f1000e5;
	public static final int day_str=0x7f1000e6;
	public static final int default_error_message=0x7f1000e7;
	public static final int default_popup_window_title=0x7f1000e8;
	/**
	 * The delete_account_ names and the fields after them continue the run without a break up to
	 * downloading. The only exception is 0x7f1000fa, which is skipped between download and
	 * download_continue_bt_txt.
	 */
	public static final int delete_account_comfirmation=0x7f1000e9;
	public static final int delete_account_comfirmation_title=0x7f1000ea;
	public static final int delete_account_dialog_comfirm=0x7f1000eb;
	public static final int delete_account_dialog_title=0x7f1000ec;
	public static final int delete_account_notice_description=0x7f1000ed;
	public static final int delete_account_notice_title=0x7f1000ee;
	public static final int delete_account_regret=0x7f1000ef;
	public static final int delete_account_tos=0x7f1000f0;
	public static final int delete_account_tos_message=0x7f1000f1;
	public static final int delete_success=0x7f1000f2;
	public static final int deleting_accout=0x7f1000f3;
	public static final int dialog=0x7f1000f4;
	public static final int direct_auth_token_failure_tips=0x7f1000f5;
	public static final int direct_bind_confirm=0x7f1000f6;
	public static final int direct_login_confirm=0x7f1000f7;
	public static final int disturb_call=0x7f1000f8;
	/**
	 * The download_ fields from here to download_toast_start_txt sit between 0x7f1000f9 and
	 * 0x7f10010d. One number, 0x7f1000fa, is left unused in that span.
	 */
	public static final int download=0x7f1000f9;
	public static final int download_continue_bt_txt=0x7f1000fb;
	public static final int download_delete_bt_txt=0x7f1000fc;
	public static final int download_install_bt_txt=0x7f1000fd;
	public static final int download_pause_bt_txt=0x7f1000fe;
	public static final int download_retry_bt_txt=0x7f1000ff;
	public static final int download_status_complete_txt=0x7f100100;
	public static final int download_status_downloading_txt=0x7f100101;
	public static final int download_status_fail_txt=0x7f100102;
	public static final int download_status_new_complete_txt=0x7f100103;
	public static final int download_status_new_downloading_txt=0x7f100104;
	public static final int download_status_new_fail_txt=0x7f100105;
	public static final int download_status_new_pause_txt=0x7f100106;
	public static final int download_status_pause_txt=0x7f100107;
	public static final int download_status_waiting_txt=0x7f100108;
	public static final int download_toast_downloaded_txt=0x7f100109;
	public static final int download_toast_downloading_txt=0x7f10010a;
	public static final int download_toast_fail_txt=0x7f10010b;
	public static final int download_toast_in_mobile_txt=0x7f10010c;
	public static final int download_toast_start_txt=0x7f10010d;
	public static final int downloading=0x7f10010e;
	public static final int dropdown_menu=0x7f10010f;
	public static final int ensure=0x7f100110;
	public static final int error_icon_content_description=0x7f100111;
	public static final int estate_agent=0x7f100112;
	public static final int expanded=0x7f100113;
	public static final int expire_role_change_tip=0x7f100114;
	public static final int exposed_dropdown_menu_content_description=0x7f100115;
	public static final int express=0x7f100116;
	public static final int fab_transformation_scrim_behavior=0x7f100117;
	public static final int fab_transformation_sheet_behavior=0x7f100118;
	public static final int fetion_number=0x7f100119;
	public static final int find_account_password=0x7f10011a;
	public static final int find_password_title=0x7f10011b;
	public static final int flaot_notic_msg=0x7f10011c;
	public static final int flaot_permis_msg=0x7f10011d;
	public static final int flashsms=0x7f10011e;
	public static final int forget_password=0x7f10011f;
	public static final int go_to_app_get_role=0x7f100120;
	public static final int grant_wallpaper_permission=0x7f100121;
	public static final int grant_wallpaper_permission_vivo=0x7f100122;
	public static final int h5_server_url=0x7f100123;
	public static final int has_no_right=0x7f100124;
	public static final int header_description=0x7f100125;
	public static final int hello_world=0x7f100126;
	public static final int hidden_ask=0x7f100127;
	public static final int hidden_pendant_days=0x7f100128;
	public static final int hide_bottom_view_on_scroll_behavior=0x7f100129;
	public static final int hint=0x7f10012a;
	public static final int hint_txt=0x7f10012b;
	/**
	 * The hms_ names have seven adjacent values, from 0x7f10012c to 0x7f100132. Names are matched
	 * by exact spelling, so a name that differs only in one letter from another would still count
	 * as a separate constant.
	 */
	public static final int hms_apk_not_installed_hints=0x7f10012c;
	public static final int hms_bindfaildlg_message=0x7f10012d;
	public static final int hms_bindfaildlg_title=0x7f10012e;
	public static final int hms_confirm=0x7f10012f;
	public static final int hms_is_spoof=0x7f100130;
	public static final int hms_push_channel=0x7f100131;
	public static final int hms_spoof_hints=0x7f100132;
	public static final int html_load_fail=0x7f100133;
	public static final int i_know=0x7f100134;
	public static final int icon_content_description=0x7f100135;
	public static final int identifier_hiad_str_2=0x7f100136;
	public static final int identifier_hiad_str_3=0x7f100137;
	public static final int image_description=0x7f100138;
	public static final int imagebutton_description=0x7f100139;
	public static final int in_progress=0x7f10013a;
	public static final int incorrect_times_over_limit=0x7f10013b;
	public static final int indeterminate=0x7f10013c;
	public static final int install=0x7f10013d;
	/**
	 * The value skips from 0x7f10013d for install to 0x7f100141 here, leaving three numbers, 0x13e
	 * to 0x140, unused in this table.
	 */
	public static final int intercept=0x7f100141;
	public static final int ip_call=0x7f100142;
	public static final int item_view_role_description=0x7f100143;
	/**
	 * The ksad_ fields run from 0x7f100144 to 0x7f100165 with no gap. That is 0x21 = 33 steps, so
	 * 34 values for the 34 names through ksad_watch_continue.
	 */
	public static final int ksad_ad_default_username_normal=0x7f100144;
	public static final int ksad_card_tips_interested=0x7f100145;
	public static final int ksad_card_tips_pre=0x7f100146;
	public static final int ksad_click_immediate=0x7f100147;
	public static final int ksad_data_error_toast=0x7f100148;
	public static final int ksad_deep_link_dialog_content=0x7f100149;
	public static final int ksad_default_no_more_tip_or_toast_txt=0x7f10014a;
	public static final int ksad_download_kwai_waiting=0x7f10014b;
	public static final int ksad_half_page_loading_error_tip=0x7f10014c;
	public static final int ksad_install_tips=0x7f10014d;
	public static final int ksad_launch_tips=0x7f10014e;
	public static final int ksad_leave_persist=0x7f10014f;
	public static final int ksad_left_slide_to_next=0x7f100150;
	public static final int ksad_live_end=0x7f100151;
	public static final int ksad_network_error_toast=0x7f100152;
	public static final int ksad_no_title_common_dialog_negativebtn_title=0x7f100153;
	public static final int ksad_no_title_common_dialog_positivebtn_title=0x7f100154;
	public static final int ksad_page_load_no_more_tip=0x7f100155;
	public static final int ksad_page_loading_data_error_sub_title=0x7f100156;
	public static final int ksad_page_loading_data_error_title=0x7f100157;
	public static final int ksad_page_loading_error_retry=0x7f100158;
	public static final int ksad_page_loading_network_error_sub_title=0x7f100159;
	public static final int ksad_page_loading_network_error_title=0x7f10015a;
	public static final int ksad_request_install_content=0x7f10015b;
	public static final int ksad_request_install_nagative=0x7f10015c;
	public static final int ksad_request_install_positive=0x7f10015d;
	public static final int ksad_request_install_title=0x7f10015e;
	public static final int ksad_reward_playable_load_error_toast=0x7f10015f;
	public static final int ksad_reward_success_tip=0x7f100160;
	public static final int ksad_right_slide_to_return=0x7f100161;
	public static final int ksad_see_detail=0x7f100162;
	public static final int ksad_skip_text=0x7f100163;
	public static final int ksad_splash_preload_tips_text=0x7f100164;
	public static final int ksad_watch_continue=0x7f100165;
	public static final int label=0x7f100166;
	/**
	 * A name with capital letters still sorts by character code. lastUpdateTime falls between
	 * label and later because 's' comes before 't', and its value, 0x7f100167, lies between
	 * theirs.
	 */
	public static final int lastUpdateTime=0x7f100167;
	public static final int later=0x7f100168;
	public static final int link_description=0x7f100169;
	public static final int live_in_loading=0x7f10016a;
	public static final int live_in_loading_failed=0x7f10016b;
	public static final int load_fail=0x7f10016c;
	public static final int load_fail_msg=0x7f10016d;
	public static final int load_full=0x7f10016e;
	public static final int load_win_message=0x7f10016f;
	public static final int loading=0x7f100170;
	public static final int loadview_message=0x7f100171;
	/**
	 * The login_ names hold consecutive values from 0x7f100172 to 0x7f10017f.
	 */
	public static final int login_by_auth_code=0x7f100172;
	public static final int login_by_password=0x7f100173;
	public static final int login_final_error=0x7f100174;
	public static final int login_hint_create=0x7f100175;
	public static final int login_hint_expire=0x7f100176;
	public static final int login_on_other_client=0x7f100177;
	public static final int login_privacy_confirm=0x7f100178;
	public static final int login_privacy_message=0x7f100179;
	public static final int login_privacy_negative=0x7f10017a;
	public static final int login_privacy_title=0x7f10017b;
	public static final int login_promotional_loading_tips=0x7f10017c;
	public static final int login_sheet_title=0x7f10017d;
	public static final int login_start_btn=0x7f10017e;
	public static final int login_with_other_way=0x7f10017f;
	public static final int logout=0x7f100180;
	/**
	 * The m3_ names run from 0x7f100181 to 0x7f10018f, giving 15 consecutive values for the 15
	 * fields through m3_sys_motion_easing_standard_decelerate.
	 */
	public static final int m3_ref_typeface_brand_medium=0x7f100181;
	public static final int m3_ref_typeface_brand_regular=0x7f100182;
	public static final int m3_ref_typeface_plain_medium=0x7f100183;
	public static final int m3_ref_typeface_plain_regular=0x7f100184;
	public static final int m3_sys_motion_easing_emphasized=0x7f100185;
	public static final int m3_sys_motion_easing_emphasized_accelerate=0x7f100186;
	public static final int m3_sys_motion_easing_emphasized_decelerate=0x7f100187;
	public static final int m3_sys_motion_easing_emphasized_path_data=0x7f100188;
	public static final int m3_sys_motion_easing_legacy=0x7f100189;
	public static final int m3_sys_motion_easing_legacy_accelerate=0x7f10018a;
	public static final int m3_sys_motion_easing_legacy_decelerate=0x7f10018b;
	public static final int m3_sys_motion_easing_linear=0x7f10018c;
	public static final int m3_sys_motion_easing_standard=0x7f10018d;
	public static final int m3_sys_motion_easing_standard_accelerate=0x7f10018e;
	public static final int m3_sys_motion_easing_standard_decelerate=0x7f10018f;
	public static final int main_notify_cloud_ring_once=0x7f100190;
	public static final int main_notify_ring_once=0x7f100191;
	public static final int marker_type_finance=0x7f100192;
	public static final int marker_type_recruit=0x7f100193;
	public static final int marker_type_taxi=0x7f100194;
	/**
	 * The material_ fields hold the values 0x7f100195 to 0x7f1001a8, 20 numbers in a row with none
	 * skipped.
	 */
	public static final int material_clock_display_divider=0x7f100195;
	public static final int material_clock_toggle_content_description=0x7f100196;
	public static final int material_hour_selection=0x7f100197;
	public static final int material_hour_suffix=0x7f100198;
	public static final int material_minute_selection=0x7f100199;
	public static final int material_minute_suffix=0x7f10019a;
	public static final int material_motion_easing_accelerated=0x7f10019b;
	public static final int material_motion_easing_decelerated=0x7f10019c;
	public static final int material_motion_easing_emphasized=0x7f10019d;
	public static final int material_motion_easing_linear=0x7f10019e;
	public static final int material_motion_easing_standard=0x7f10019f;
	public static final int material_slider_range_end=0x7f1001a0;
	public static final int material_slider_range_start=0x7f1001a1;
	public static final int material_timepicker_am=0x7f1001a2;
	public static final int material_timepicker_clock_mode_description=0x7f1001a3;
	public static final int material_timepicker_hour=0x7f1001a4;
	public static final int material_timepicker_minute=0x7f1001a5;
	public static final int material_timepicker_pm=0x7f1001a6;
	public static final int material_timepicker_select_time=0x7f1001a7;
	public static final int material_timepicker_text_input_mode_description=0x7f1001a8;
	public static final int menu_description=0x7f1001a9;
	public static final int menubar_description=0x7f1001aa;
	public static final int menuitem_description=0x7f1001ab;
	public static final int message_on_free_role_get_failed=0x7f1001ac;
	public static final int miscall=0x7f1001ad;
	public static final int miss_opportunity=0x7f1001ae;
	public static final int mobad_compliance_author=0x7f1001af;
	public static final int mobad_compliance_version=0x7f1001b0;
	public static final int mobile=0x7f1001b1;
	public static final int more=0x7f1001b2;
	public static final int msp_load_fail=0x7f1001b3;
	/**
	 * The mtrl_ names take the 36 consecutive values from 0x7f1001b4 to 0x7f1001d7; 0x1d7 − 0x1b4
	 * = 0x23 = 35 steps.
	 */
	public static final int mtrl_badge_numberless_content_description=0x7f1001b4;
	public static final int mtrl_chip_close_icon_content_description=0x7f1001b5;
	public static final int mtrl_exceed_max_badge_number_content_description=0x7f1001b6;
	public static final int mtrl_exceed_max_badge_number_suffix=0x7f1001b7;
	public static final int mtrl_picker_a11y_next_month=0x7f1001b8;
	public static final int mtrl_picker_a11y_prev_month=0x7f1001b9;
	public static final int mtrl_picker_announce_current_selection=0x7f1001ba;
	public static final int mtrl_picker_cancel=0x7f1001bb;
	public static final int mtrl_picker_confirm=0x7f1001bc;
	public static final int mtrl_picker_date_header_selected=0x7f1001bd;
	public static final int mtrl_picker_date_header_title=0x7f1001be;
	public static final int mtrl_picker_date_header_unselected=0x7f1001bf;
	public static final int mtrl_picker_day_of_week_column_header=0x7f1001c0;
	public static final int mtrl_picker_invalid_format=0x7f1001c1;
	public static final int mtrl_picker_invalid_format_example=0x7f1001c2;
	public static final int mtrl_picker_invalid_format_use=0x7f1001c3;
	public static final int mtrl_picker_invalid_range=0x7f1001c4;
	public static final int mtrl_picker_navigate_to_year_description=0x7f1001c5;
	public static final int mtrl_picker_out_of_range=0x7f1001c6;
	public static final int mtrl_picker_range_header_only_end_selected=0x7f1001c7;
	public static final int mtrl_picker_range_header_only_start_selected=0x7f1001c8;
	public static final int mtrl_picker_range_header_selected=0x7f1001c9;
	public static final int mtrl_picker_range_header_title=0x7f1001ca;
	public static final int mtrl_picker_range_header_unselected=0x7f1001cb;
	public static final int mtrl_picker_save=0x7f1001cc;
	public static final int mtrl_picker_text_input_date_hint=0x7f1001cd;
	public static final int mtrl_picker_text_input_date_range_end_hint=0x7f1001ce;
	public static final int mtrl_picker_text_input_date_range_start_hint=0x7f1001cf;
	public static final int mtrl_picker_text_input_day_abbr=0x7f1001d0;
	public static final int mtrl_picker_text_input_month_abbr=0x7f1001d1;
	public static final int mtrl_picker_text_input_year_abbr=0x7f1001d2;
	public static final int mtrl_picker_toggle_to_calendar_input_mode=0x7f1001d3;
	public static final int mtrl_picker_toggle_to_day_selection=0x7f1001d4;
	public static final int mtrl_picker_toggle_to_text_input_mode=0x7f1001d5;
	public static final int mtrl_picker_toggle_to_year_selection=0x7f1001d6;
	public static final int mtrl_timepicker_confirm=0x7f1001d7;
	public static final int nav_app_bar_navigate_up_description=0x7f1001d8;
	public static final int nav_app_bar_open_drawer_description=0x7f1001d9;
	public static final int navigation_menu=0x7f1001da;
	public static final int network_error=0x7f1001db;
	public static final int network_not_good=0x7f1001dc;
	public static final int network_not_stable=0x7f1001dd;
	public static final int no_data=0x7f1001de;
	public static final int no_user_cant_login=0x7f1001df;
	public static final int not_agree=0x7f1001e0;
	public static final int not_login=0x7f1001e1;
	public static final int not_selected=0x7f1001e2;
	public static final int notify_title_unread_blocked_call=0x7f1001e3;
	public static final int notify_title_unread_blocked_message=0x7f1001e4;
	public static final int notify_title_web_push_message=0x7f1001e5;
	public static final int oauth=0x7f1001e6;
	public static final int oauth_login=0x7f1001e7;
	public static final int oauth_title=0x7f1001e8;
	public static final int off=0x7f1001e9;
	public static final int on=0x7f1001ea;
	public static final int open_btn=0x7f1001eb;
	/**
	 * The opos_mob_ and opos_mobad_ fields together hold 0x7f1001ec to 0x7f100201. The two
	 * prefixes sort together, so both keep in step with the rising values.
	 */
	public static final int opos_mob_feedback=0x7f1001ec;
	public static final int opos_mob_install_success_tips=0x7f1001ed;
	public static final int opos_mob_permission_title=0x7f1001ee;
	public static final int opos_mob_privacy_title=0x7f1001ef;
	public static final int opos_mob_reward_count=0x7f1001f0;
	public static final int opos_mob_reward_count_install=0x7f1001f1;
	public static final int opos_mob_reward_count_open=0x7f1001f2;
	public static final int opos_mob_reward_count_open_without_install=0x7f1001f3;
	public static final int opos_mob_reward_install_key=0x7f1001f4;
	public static final int opos_mob_reward_key=0x7f1001f5;
	public static final int opos_mob_reward_open_key=0x7f1001f6;
	public static final int opos_mob_reward_open_without_install_key=0x7f1001f7;
	public static final int opos_mob_reward_spilt_key=0x7f1001f8;
	public static final int opos_mob_reward_tips=0x7f1001f9;
	public static final int opos_mob_reward_video_complete_key=0x7f1001fa;
	public static final int opos_mob_reward_without_video_complete_key=0x7f1001fb;
	public static final int opos_mob_web_return=0x7f1001fc;
	public static final int opos_mob_web_ssl_error_cancel=0x7f1001fd;
	public static final int opos_mob_web_ssl_error_confirm=0x7f1001fe;
	public static final int opos_mob_web_ssl_error_tips=0x7f1001ff;
	public static final int opos_mobad_logo_txt=0x7f100200;
	public static final int opos_mobad_reward_count=0x7f100201;
	public static final int other_login=0x7f100202;
	/**
	 * The password names hold 0x7f100203 through 0x7f100207, and the path_password_ fields that
	 * follow hold 0x208 through 0x20b.
	 */
	public static final int password=0x7f100203;
	public static final int password_invalid=0x7f100204;
	public static final int password_not_equal=0x7f100205;
	public static final int password_toggle_content_description=0x7f100206;
	public static final int password_validation_hint=0x7f100207;
	public static final int path_password_eye=0x7f100208;
	public static final int path_password_eye_mask_strike_through=0x7f100209;
	public static final int path_password_eye_mask_visible=0x7f10020a;
	public static final int path_password_strike_through=0x7f10020b;
	/**
	 * This value skips 0x7f10020c, one above path_password_strike_through. A second skip follows:
	 * payment_success holds 0x20e and the next field holds 0x211.
	 */
	public static final int payment_failed_with_code=0x7f10020d;
	public static final int payment_success=0x7f10020e;
	public static final int phone_already_bind_other_account=0x7f100211;
	public static final int phone_state_permission_purpose=0x7f100212;
	public static final int ping_server_url=0x7f100213;
	public static final int please_input_correct_number=0x7f100214;
	public static final int please_login_with_phone_number=0x7f100215;
	public static final int policy_info=0x7f100216;
	public static final int policy_statement_info=0x7f100217;
	public static final int policy_statement_title=0x7f100218;
	public static final int policy_title=0x7f100219;
	public static final int privacy_check_message=0x7f10021a;
	public static final int privacy_personal_info_protect=0x7f10021b;
	public static final int privacy_terms_of_service=0x7f10021c;
	public static final int progressbar_description=0x7f10021d;
	public static final int pull_to_refresh=0x7f10021e;
	public static final int push_cat_body=0x7f10021f;
	public static final int push_cat_head=0x7f100220;
	public static final int radiogroup_description=0x7f100221;
	public static final int range_end=0x7f100222;
	public static final int range_start=0x7f100223;
	public static final int reality_show_captcha=0x7f100224;
	public static final int refuse=0x7f100225;
	public static final int release_to_refresh=0x7f100226;
	public static final int reload=0x7f100227;
	public static final int replace_special_chars=0x7f100228;
	public static final int request_sd_card_permission_tip=0x7f100229;
	public static final int request_set_wallpaper_permission_tip=0x7f10022a;
	public static final int reset_password=0x7f10022b;
	public static final int reset_pwd_token_timeout=0x7f10022c;
	public static final int resim=0x7f10022d;
	public static final int retry=0x7f10022e;
	public static final int rn_tab_description=0x7f10022f;
	public static final int role_trial_time_left_of_your_role=0x7f100230;
	public static final int role_trial_time_less_of_your_role=0x7f100231;
	/**
	 * Two numbers, 0x7f100232 and 0x7f100234 to 0x7f100236, fall in gaps around here:
	 * role_trial_time_less_of_your_role holds 0x231, this field holds 0x233, and the next field
	 * holds 0x237.
	 */
	public static final int scrollbar_description=0x7f100233;
	public static final int sdk_set_wallpaper_save_data_success=0x7f100237;
	public static final int search_menu_title=0x7f100239;
	public static final int selected=0x7f10023a;
	public static final int send_auth_code=0x7f10023b;
	public static final int server_error=0x7f10023c;
	public static final int service_and_privacy=0x7f10023d;
	public static final int service_and_privacy_ctc=0x7f10023e;
	public static final int service_name=0x7f10023f;
	public static final int service_name_ctc=0x7f100240;
	public static final int service_provider_permission_desc=0x7f100241;
	/**
	 * The largest gap in this stretch sits before set_password. The previous field holds
	 * 0x7f100241 and this one holds 0x7f10024b, so the nine numbers 0x242 to 0x24a are not in this
	 * table.
	 */
	public static final int set_password=0x7f10024b;
	public static final int setting_network=0x7f10024e;
	public static final int short_time_ring=0x7f10024f;
	public static final int shou_qi_ask=0x7f100250;
	public static final int sms_auth=0x7f100251;
	public static final int something_wrong=0x7f100252;
	public static final int spam_call=0x7f100253;
	public static final int special_chars=0x7f100254;
	public static final int spinbutton_description=0x7f100255;
	/**
	 * The state_..._description names hold seven consecutive values, 0x7f100256 to 0x7f10025c, in
	 * alphabetical order of their middle words.
	 */
	public static final int state_busy_description=0x7f100256;
	public static final int state_collapsed_description=0x7f100257;
	public static final int state_expanded_description=0x7f100258;
	public static final int state_mixed_description=0x7f100259;
	public static final int state_off_description=0x7f10025a;
	public static final int state_on_description=0x7f10025b;
	public static final int state_unselected_description=0x7f10025c;
	public static final int status_bar_notification_info_overflow=0x7f10025d;
	public static final int summary_description=0x7f10025e;
	public static final int switch_role=0x7f10025f;
	public static final int sys_not_supported=0x7f100260;
	public static final int tab=0x7f100261;
	public static final int tablist_description=0x7f100262;
	public static final int template_percent=0x7f100263;
	public static final int tester_page=0x7f100264;
	public static final int time_limit_trial_about_to_expired=0x7f100265;
	public static final int time_limit_trial_expired=0x7f100266;
	public static final int time_limit_trial_expired_of_role=0x7f100267;
	public static final int time_limit_trial_expired_of_role_desc=0x7f100268;
	public static final int time_out_fail=0x7f100269;
	public static final int timer_description=0x7f10026a;
	/**
	 * The value skips 0x7f10026b: timer_description holds 0x26a and this field holds 0x26c.
	 */
	public static final int tip_monthcard_expired=0x7f10026c;
	public static final int tip_trial_expired=0x7f10026d;
	public static final int toolbar_description=0x7f10026e;
	public static final int trial_about_to_expired=0x7f10026f;
	public static final int trial_expired=0x7f100270;
	public static final int trial_expired_desc=0x7f100271;
	public static final int trial_expired_desc_month_card=0x7f100272;
	public static final int trial_no_trial_time_left_of_role=0x7f100273;
	public static final int try_flush=0x7f100274;
	/**
	 * The tt_appdownloader_ fields form the longest unbroken run in the table. They go from
	 * 0x7f100275 to 0x7f1002a5, so 0x30 = 48 steps give 49 values, one for each of the 49 names
	 * through tt_appdownloader_wifi_required_title.
	 */
	public static final int tt_appdownloader_button_cancel_download=0x7f100275;
	public static final int tt_appdownloader_button_queue_for_wifi=0x7f100276;
	public static final int tt_appdownloader_button_start_now=0x7f100277;
	public static final int tt_appdownloader_download_percent=0x7f100278;
	public static final int tt_appdownloader_download_remaining=0x7f100279;
	public static final int tt_appdownloader_download_unknown_title=0x7f10027a;
	public static final int tt_appdownloader_duration_hours=0x7f10027b;
	public static final int tt_appdownloader_duration_minutes=0x7f10027c;
	public static final int tt_appdownloader_duration_seconds=0x7f10027d;
	public static final int tt_appdownloader_jump_unknown_source=0x7f10027e;
	public static final int tt_appdownloader_label_cancel=0x7f10027f;
	public static final int tt_appdownloader_label_cancel_directly=0x7f100280;
	public static final int tt_appdownloader_label_ok=0x7f100281;
	public static final int tt_appdownloader_label_reserve_wifi=0x7f100282;
	public static final int tt_appdownloader_notification_download=0x7f100283;
	public static final int tt_appdownloader_notification_download_complete_open=0x7f100284;
	public static final int tt_appdownloader_notification_download_complete_with_install=0x7f100285;
	public static final int tt_appdownloader_notification_download_complete_without_install=0x7f100286;
	public static final int tt_appdownloader_notification_download_continue=0x7f100287;
	public static final int tt_appdownloader_notification_download_delete=0x7f100288;
	public static final int tt_appdownloader_notification_download_failed=0x7f100289;
	public static final int tt_appdownloader_notification_download_install=0x7f10028a;
	public static final int tt_appdownloader_notification_download_open=0x7f10028b;
	public static final int tt_appdownloader_notification_download_pause=0x7f10028c;
	public static final int tt_appdownloader_notification_download_restart=0x7f10028d;
	public static final int tt_appdownloader_notification_download_resume=0x7f10028e;
	public static final int tt_appdownloader_notification_download_space_failed=0x7f10028f;
	public static final int tt_appdownloader_notification_download_waiting_net=0x7f100290;
	public static final int tt_appdownloader_notification_download_waiting_wifi=0x7f100291;
	public static final int tt_appdownloader_notification_downloading=0x7f100292;
	public static final int tt_appdownloader_notification_install_finished_open=0x7f100293;
	public static final int tt_appdownloader_notification_insufficient_space_error=0x7f100294;
	public static final int tt_appdownloader_notification_need_wifi_for_size=0x7f100295;
	public static final int tt_appdownloader_notification_no_internet_error=0x7f100296;
	public static final int tt_appdownloader_notification_no_wifi_and_in_net=0x7f100297;
	public static final int tt_appdownloader_notification_paused_in_background=0x7f100298;
	public static final int tt_appdownloader_notification_pausing=0x7f100299;
	public static final int tt_appdownloader_notification_prepare=0x7f10029a;
	public static final int tt_appdownloader_notification_request_btn_no=0x7f10029b;
	public static final int tt_appdownloader_notification_request_btn_yes=0x7f10029c;
	public static final int tt_appdownloader_notification_request_message=0x7f10029d;
	public static final int tt_appdownloader_notification_request_title=0x7f10029e;
	public static final int tt_appdownloader_notification_waiting_download_complete_handler=0x7f10029f;
	public static final int tt_appdownloader_resume_in_wifi=0x7f1002a0;
	public static final int tt_appdownloader_tip=0x7f1002a1;
	public static final int tt_appdownloader_wifi_recommended_body=0x7f1002a2;
	public static final int tt_appdownloader_wifi_recommended_title=0x7f1002a3;
	public static final int tt_appdownloader_wifi_required_body=0x7f1002a4;
	public static final int tt_appdownloader_wifi_required_title=0x7f1002a5;
	public static final int type_daily=0x7f1002a6;
	public static final int type_month_card=0x7f1002a7;
	public static final int type_push_role=0x7f1002a8;
	public static final int type_trial=0x7f1002a9;
	/**
	 * The umcsdk_ names span 0x7f1002aa to 0x7f1002d8. That is 0x2e = 46 steps, so 47 numbers for
	 * 46 fields, because 0x7f1002b0 between umcsdk_capaids_text and umcsdk_cmcc_wap is skipped.
	 */
	public static final int umcsdk_account_login=0x7f1002aa;
	public static final int umcsdk_account_name=0x7f1002ab;
	public static final int umcsdk_auto_login=0x7f1002ac;
	public static final int umcsdk_auto_login_ing=0x7f1002ad;
	public static final int umcsdk_capability=0x7f1002ae;
	public static final int umcsdk_capaids_text=0x7f1002af;
	public static final int umcsdk_cmcc_wap=0x7f1002b1;
	public static final int umcsdk_cmcc_wifi=0x7f1002b2;
	public static final int umcsdk_get=0x7f1002b3;
	public static final int umcsdk_get_sms_code=0x7f1002b4;
	public static final int umcsdk_getphonenumber_timeout=0x7f1002b5;
	public static final int umcsdk_getsmscode_failure=0x7f1002b6;
	public static final int umcsdk_hint_passwd=0x7f1002b7;
	public static final int umcsdk_hint_username=0x7f1002b8;
	public static final int umcsdk_local_mobile=0x7f1002b9;
	public static final int umcsdk_login=0x7f1002ba;
	public static final int umcsdk_login_account_info_expire=0x7f1002bb;
	public static final int umcsdk_login_failure=0x7f1002bc;
	public static final int umcsdk_login_ing=0x7f1002bd;
	public static final int umcsdk_login_limit=0x7f1002be;
	public static final int umcsdk_login_other_number=0x7f1002bf;
	public static final int umcsdk_login_owner_number=0x7f1002c0;
	public static final int umcsdk_login_success=0x7f1002c1;
	public static final int umcsdk_network_error=0x7f1002c2;
	public static final int umcsdk_oauth_version_name=0x7f1002c3;
	public static final int umcsdk_openapi_error=0x7f1002c4;
	public static final int umcsdk_other_wap=0x7f1002c5;
	public static final int umcsdk_other_wifi=0x7f1002c6;
	public static final int umcsdk_permission=0x7f1002c7;
	public static final int umcsdk_permission_no=0x7f1002c8;
	public static final int umcsdk_permission_ok=0x7f1002c9;
	public static final int umcsdk_permission_tips=0x7f1002ca;
	public static final int umcsdk_phonenumber_failure=0x7f1002cb;
	public static final int umcsdk_pref_about=0x7f1002cc;
	public static final int umcsdk_pref_item1=0x7f1002cd;
	public static final int umcsdk_pref_item2=0x7f1002ce;
	public static final int umcsdk_pref_value1=0x7f1002cf;
	public static final int umcsdk_pref_value2=0x7f1002d0;
	public static final int umcsdk_sms_login=0x7f1002d1;
	public static final int umcsdk_smscode_error=0x7f1002d2;
	public static final int umcsdk_smscode_wait_time=0x7f1002d3;
	public static final int umcsdk_smslogin_failure=0x7f1002d4;
	public static final int umcsdk_sure=0x7f1002d5;
	public static final int umcsdk_switch_account=0x7f1002d6;
	public static final int umcsdk_verify_identity=0x7f1002d7;
	public static final int umcsdk_version_name=0x7f1002d8;
	public static final int un_conn_network=0x7f1002d9;
	public static final int unknown_error=0x7f1002da;
	public static final int update_finish_msg=0x7f1002db;
	public static final int user_month_card_role=0x7f1002dc;
	public static final int user_month_card_role_success=0x7f1002dd;
	public static final int ussd=0x7f1002de;
	public static final int vsim=0x7f1002df;
	/**
	 * Two numbers, 0x7f1002e0 and 0x7f1002e1, are skipped before this field. Two more, 0x2e5 and
	 * 0x2e6, are skipped after web_request_time_out.
	 */
	public static final int wap_push_danger_content=0x7f1002e2;
	public static final int wap_push_message_header=0x7f1002e3;
	public static final int web_request_time_out=0x7f1002e4;
	/**
	 * The you_can_buy_ fields end the table at 0x7f1002eb, the highest value shown. A new entry
	 * whose name sorts after these would take a value above it.
	 */
	public static final int you_can_buy_this_role=0x7f1002e7;
	public static final int you_can_buy_this_role_or_buy_month_card=0x7f1002e8;
	public static final int you_can_buy_this_role_or_buy_month_card_to_exp=0x7f1002e9;
	public static final int you_can_buy_this_role_or_use_month_card=0x7f1002ea;
	public static final int you_can_buy_this_role_to_exp=0x7f1002eb;

	/**
	 * The private constructor stops any code outside the class from creating an instance. Together
	 * with the final class and the static fields, this means the constants are only ever read
	 * through the class name.
	 */
	private R$string() {}
}
