/*
 * Holds 604 public int constants, one for each drawable name, and does nothing else: it has no
 * methods, and every field is static final and set from a literal, so no state ever changes. The
 * values rise by exactly one from each field to the next, from 2131230733 for the first to
 * 2131231336 for the last, so no two names share a value and the range has no gaps. Each field is
 * a compile-time constant, so a class that reads one has the number copied into it when that class
 * is compiled, rather than reading it from here at run time.
 */
package com.misadex.ipspace;

/**
 * The class is final and has no mutable state, so it works only as a holder of names for numbers.
 * Because the constants are inlined where they are read, editing a value here changes nothing in
 * already-compiled classes that use it until they are rebuilt. Any field can also serve as a case
 * label in a switch.
 */
public final class R$drawable {

    /**
     * The private constructor stops other classes from calling new on this type, and the class
     * never calls it itself, so the fields are reached only through the class name.
     */
    private R$drawable() {}

    /**
     * This is the base of the sequence. A field's value is 2131230733 plus its zero-based place in
     * the list: abc_btn_borderless_material is third, at place 2, so it holds 2131230735.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230733;

    public static final int abc_action_bar_item_background_material = 2131230734;

    public static final int abc_btn_borderless_material = 2131230735;

    public static final int abc_btn_check_material = 2131230736;

    public static final int abc_btn_check_material_anim = 2131230737;

    /**
     * Digits inside a name have no link to the ID. Here _000 maps to 2131230738 and _015 to
     * 2131230739, one apart only because the two fields sit next to each other.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230738;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230739;

    public static final int abc_btn_colored_material = 2131230740;

    public static final int abc_btn_default_mtrl_shape = 2131230741;

    public static final int abc_btn_radio_material = 2131230742;

    public static final int abc_btn_radio_material_anim = 2131230743;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230744;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230745;

    /**
     * The same rule applies here: _00001 holds 2131230746 and _00012 holds 2131230747, even though
     * the digits in the names jump by eleven.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230746;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230747;

    public static final int abc_cab_background_internal_bg = 2131230748;

    public static final int abc_cab_background_top_material = 2131230749;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230750;

    public static final int abc_control_background_material = 2131230751;

    public static final int abc_dialog_material_background = 2131230752;

    public static final int abc_edit_text_material = 2131230753;

    public static final int abc_ic_ab_back_material = 2131230754;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230755;

    public static final int abc_ic_clear_material = 2131230756;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230757;

    public static final int abc_ic_go_search_api_material = 2131230758;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230759;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230760;

    public static final int abc_ic_menu_overflow_material = 2131230761;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230762;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230763;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230764;

    public static final int abc_ic_search_api_material = 2131230765;

    public static final int abc_ic_voice_search_api_material = 2131230766;

    public static final int abc_item_background_holo_dark = 2131230767;

    public static final int abc_item_background_holo_light = 2131230768;

    public static final int abc_list_divider_material = 2131230769;

    public static final int abc_list_divider_mtrl_alpha = 2131230770;

    public static final int abc_list_focused_holo = 2131230771;

    public static final int abc_list_longpressed_holo = 2131230772;

    public static final int abc_list_pressed_holo_dark = 2131230773;

    public static final int abc_list_pressed_holo_light = 2131230774;

    /**
     * Long names that share a stem, such as these _holo_dark and _holo_light pairs, still get
     * separate values (2131230775 and 2131230776), so code that picks one by theme has to name it
     * exactly.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;

    public static final int abc_list_selector_background_transition_holo_light = 2131230776;

    public static final int abc_list_selector_disabled_holo_dark = 2131230777;

    public static final int abc_list_selector_disabled_holo_light = 2131230778;

    public static final int abc_list_selector_holo_dark = 2131230779;

    public static final int abc_list_selector_holo_light = 2131230780;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;

    public static final int abc_popup_background_mtrl_mult = 2131230782;

    public static final int abc_ratingbar_indicator_material = 2131230783;

    public static final int abc_ratingbar_material = 2131230784;

    public static final int abc_ratingbar_small_material = 2131230785;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;

    public static final int abc_seekbar_thumb_material = 2131230791;

    public static final int abc_seekbar_tick_mark_material = 2131230792;

    public static final int abc_seekbar_track_material = 2131230793;

    public static final int abc_spinner_mtrl_am_alpha = 2131230794;

    public static final int abc_spinner_textfield_background_material = 2131230795;

    public static final int abc_star_black_48dp = 2131230796;

    public static final int abc_star_half_black_48dp = 2131230797;

    public static final int abc_switch_thumb_material = 2131230798;

    public static final int abc_switch_track_mtrl_alpha = 2131230799;

    public static final int abc_tab_indicator_material = 2131230800;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230801;

    public static final int abc_text_cursor_material = 2131230802;

    public static final int abc_text_select_handle_left_mtrl = 2131230803;

    public static final int abc_text_select_handle_middle_mtrl = 2131230804;

    public static final int abc_text_select_handle_right_mtrl = 2131230805;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230806;

    public static final int abc_textfield_default_mtrl_alpha = 2131230807;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230808;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230809;

    public static final int abc_textfield_search_material = 2131230810;

    /**
     * This is the last of the 79 abc_ fields, which fill 2131230733 to 2131230811. The next field,
     * autofill_inline_suggestion_chip_background, continues at 2131230812.
     */
    public static final int abc_vector_test = 2131230811;

    public static final int autofill_inline_suggestion_chip_background = 2131230812;

    public static final int avd_hide_password = 2131230813;

    public static final int avd_show_password = 2131230814;

    public static final int baseline_close_24 = 2131230815;

    public static final int bd_bg_blur_white = 2131230816;

    public static final int bd_bg_round_corner_blue = 2131230817;

    public static final int bd_bg_square_round_corner_blue = 2131230818;

    public static final int bd_progress_bar_horizontal_blue = 2131230819;

    public static final int bd_rsp_big_red_heart = 2131230820;

    public static final int bd_rsp_small_red_heart = 2131230821;

    /**
     * The 26 fields starting with bg_ run from 2131230822 to 2131230847 without a break.
     */
    public static final int bg_alpha_black15_round_border_transparent_box = 2131230822;

    public static final int bg_direct_login_btn = 2131230823;

    public static final int bg_direct_login_other_btn = 2131230824;

    public static final int bg_direct_login_page = 2131230825;

    public static final int bg_float_win_bottom_dialog = 2131230826;

    public static final int bg_float_win_toast = 2131230827;

    /**
     * A base name and its _pressed form are separate constants one apart (2131230828 and
     * 2131230829). The step of one comes only from where they sit in the list. bg_green_round_btn
     * shows this, with its _normal and _pressed forms at +1 and +2.
     */
    public static final int bg_gray_hightlighted_round_box = 2131230828;

    public static final int bg_gray_hightlighted_round_box_pressed = 2131230829;

    public static final int bg_green_round_btn = 2131230830;

    public static final int bg_green_round_btn_normal = 2131230831;

    public static final int bg_green_round_btn_pressed = 2131230832;

    public static final int bg_light_blue_round_box = 2131230833;

    public static final int bg_pop_panel_btn = 2131230834;

    public static final int bg_pop_panel_btn_normal = 2131230835;

    public static final int bg_pop_panel_btn_pressed = 2131230836;

    public static final int bg_pop_panel_view = 2131230837;

    public static final int bg_pop_panel_view_normal = 2131230838;

    public static final int bg_pop_panel_view_pressed = 2131230839;

    public static final int bg_primary_hightlighted_round_box = 2131230840;

    public static final int bg_primary_hightlighted_round_box_pressed = 2131230841;

    public static final int bg_round_bordered_green_solid_box = 2131230842;

    public static final int bg_round_bordered_grey_line_box = 2131230843;

    public static final int bg_sheet_handle = 2131230844;

    /**
     * Names that differ by a single trailing letter, bg_sy_01 and bg_sy_01y, are still distinct
     * constants, 2131230845 and 2131230846, and never compare equal.
     */
    public static final int bg_sy_01 = 2131230845;

    public static final int bg_sy_01y = 2131230846;

    public static final int bg_traswhite_round_btn = 2131230847;

    public static final int bottom_dialog_box_bg = 2131230848;

    public static final int btn_blue_corner = 2131230849;

    public static final int btn_checkbox_checked_mtrl = 2131230850;

    /**
     * The checked, unchecked and transition fields are interleaved in name order, so the animation
     * between two states does not sit beside either of its end states by any rule. Each one has to
     * be looked up by name.
     */
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230851;

    public static final int btn_checkbox_unchecked_mtrl = 2131230852;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230853;

    public static final int btn_gray_corner = 2131230854;

    public static final int btn_radio_off_mtrl = 2131230855;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230856;

    public static final int btn_radio_on_mtrl = 2131230857;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230858;

    public static final int btn_white_corner = 2131230859;

    public static final int bubble_shadow = 2131230860;

    public static final int cpu_drama_video = 2131230861;

    /**
     * The 17 ct_account_ fields fill 2131230862 to 2131230878. ct_logo_image follows at 2131230879
     * but does not share that prefix.
     */
    public static final int ct_account_auth_goback_nomal = 2131230862;

    public static final int ct_account_auth_goback_press = 2131230863;

    public static final int ct_account_auth_goback_selector = 2131230864;

    public static final int ct_account_auth_loginbtn_disable = 2131230865;

    public static final int ct_account_auth_loginbtn_selector = 2131230866;

    public static final int ct_account_auth_privacy_checkbox = 2131230867;

    public static final int ct_account_auth_privacy_checked = 2131230868;

    public static final int ct_account_auth_privacy_uncheck = 2131230869;

    public static final int ct_account_brand_logo = 2131230870;

    public static final int ct_account_dialog_cancel_selector = 2131230871;

    public static final int ct_account_dialog_confirm_selector = 2131230872;

    public static final int ct_account_dialog_conner_bg = 2131230873;

    public static final int ct_account_login_loading = 2131230874;

    public static final int ct_account_login_loading_icon = 2131230875;

    public static final int ct_account_logo_circle_shade = 2131230876;

    public static final int ct_account_logo_corner_shade = 2131230877;

    public static final int ct_account_progressbar_gradient = 2131230878;

    public static final int ct_logo_image = 2131230879;

    /**
     * The eight cucc_ fields take 2131230880 to 2131230887. cucc_login_bg (2131230880) and
     * login_bg further down (2131231140) share a suffix but are unrelated numbers, so a comparison
     * against one never matches the other.
     */
    public static final int cucc_login_bg = 2131230880;

    public static final int cucc_login_bg_ctc = 2131230881;

    public static final int cucc_login_bg_gray = 2131230882;

    public static final int cucc_oauth_anim_loading_dialog = 2131230883;

    public static final int cucc_oauth_cursor = 2131230884;

    public static final int cucc_oauth_loading_bg = 2131230885;

    public static final int cucc_selector_button_ctc = 2131230886;

    public static final int cucc_selector_button_cucc = 2131230887;

    public static final int dailog_but_text_select = 2131230888;

    public static final int dailog_fafafa_bg = 2131230889;

    public static final int design_fab_background = 2131230890;

    public static final int design_ic_visibility = 2131230891;

    public static final int design_ic_visibility_off = 2131230892;

    public static final int design_password_eye = 2131230893;

    public static final int design_snackbar_background = 2131230894;

    public static final int drawable_common_one_key_login = 2131230895;

    public static final int gdt_ic_express_pause = 2131230896;

    public static final int gdt_ic_express_play = 2131230897;

    public static final int gray_btn = 2131230898;

    public static final int hjqh = 2131230899;

    public static final int ic_alipay = 2131230900;

    public static final int ic_back_arrow_with_dash = 2131230901;

    public static final int ic_baseline_close_32 = 2131230902;

    public static final int ic_cancel = 2131230903;

    public static final int ic_clock_black_24dp = 2131230904;

    public static final int ic_close = 2131230905;

    public static final int ic_keyboard_black_24dp = 2131230906;

    /**
     * The launcher icon and its background and foreground layers are three separate IDs,
     * 2131230907, 2131230908 and 2131230909. Code that needs all three must name each one.
     */
    public static final int ic_launcher = 2131230907;

    public static final int ic_launcher_background = 2131230908;

    public static final int ic_launcher_foreground = 2131230909;

    public static final int ic_login_loading = 2131230910;

    public static final int ic_m3_chip_check = 2131230911;

    public static final int ic_m3_chip_checked_circle = 2131230912;

    public static final int ic_m3_chip_close = 2131230913;

    public static final int ic_mtrl_checked_circle = 2131230914;

    public static final int ic_mtrl_chip_checked_black = 2131230915;

    public static final int ic_mtrl_chip_checked_circle = 2131230916;

    public static final int ic_mtrl_chip_close_circle = 2131230917;

    public static final int ic_password_invisible = 2131230918;

    public static final int ic_password_visible = 2131230919;

    public static final int ic_resume = 2131230920;

    public static final int ic_stat_bd_notif_download = 2131230921;

    public static final int ic_wechat_pay = 2131230922;

    public static final int img_delete_account_loading = 2131230923;

    public static final int img_delete_account_mark = 2131230924;

    public static final int img_delete_account_waiting_mark = 2131230925;

    public static final int img_logout_pandent = 2131230926;

    public static final int img_logout_wallpaper = 2131230927;

    public static final int img_reset_password_complete = 2131230928;

    /**
     * This starts the largest prefix group. Its 205 ksad_ fields fill 2131230929 to 2131231133,
     * about a third of the 604 constants.
     */
    public static final int ksad_ad_dislike_bottom = 2131230929;

    public static final int ksad_ad_dislike_gray = 2131230930;

    public static final int ksad_ad_dislike_white = 2131230931;

    public static final int ksad_ad_hand = 2131230932;

    public static final int ksad_ad_live_end = 2131230933;

    public static final int ksad_api_default_app_icon = 2131230934;

    public static final int ksad_arrow_left = 2131230935;

    public static final int ksad_author_icon_bg = 2131230936;

    public static final int ksad_click_wave_bg = 2131230937;

    public static final int ksad_compliance_view_bg = 2131230938;

    public static final int ksad_compliance_white_bg = 2131230939;

    public static final int ksad_coupon_dialog_action_btn_bg = 2131230940;

    public static final int ksad_coupon_dialog_bg = 2131230941;

    public static final int ksad_default_app_icon = 2131230942;

    public static final int ksad_download_progress_mask_bg = 2131230943;

    public static final int ksad_draw_bottom_bg = 2131230944;

    public static final int ksad_draw_card_close = 2131230945;

    public static final int ksad_draw_card_white_bg = 2131230946;

    public static final int ksad_draw_concert_light_bg = 2131230947;

    public static final int ksad_draw_convert_light_press = 2131230948;

    public static final int ksad_draw_convert_light_unpress = 2131230949;

    public static final int ksad_draw_convert_normal_bg = 2131230950;

    public static final int ksad_draw_download_progress = 2131230951;

    public static final int ksad_feed_app_download_before_bg = 2131230952;

    public static final int ksad_feed_download_progress = 2131230953;

    public static final int ksad_feed_immerse_image_bg = 2131230954;

    public static final int ksad_feed_immerse_video_bg = 2131230955;

    public static final int ksad_feed_shake_bg = 2131230956;

    public static final int ksad_feed_webview_bg = 2131230957;

    public static final int ksad_ic_arrow_right = 2131230958;

    public static final int ksad_ic_arrow_right_main_color = 2131230959;

    public static final int ksad_ic_clock = 2131230960;

    public static final int ksad_ic_clock_grey = 2131230961;

    public static final int ksad_ic_default_user_avatar = 2131230962;

    public static final int ksad_ic_fire = 2131230963;

    public static final int ksad_ic_reflux_recommend = 2131230964;

    public static final int ksad_ic_rotate_line = 2131230965;

    public static final int ksad_ic_rotate_phone = 2131230966;

    public static final int ksad_ic_shake_hand = 2131230967;

    public static final int ksad_ic_shake_phone = 2131230968;

    public static final int ksad_icon_auto_close = 2131230969;

    public static final int ksad_image_player_sweep1 = 2131230970;

    public static final int ksad_image_player_sweep2 = 2131230971;

    public static final int ksad_install_dialog_bg = 2131230972;

    public static final int ksad_install_tips_bg = 2131230973;

    public static final int ksad_install_tips_bottom_bg = 2131230974;

    public static final int ksad_install_tips_btn_install_bg = 2131230975;

    public static final int ksad_install_tips_btn_install_bottom_bg = 2131230976;

    public static final int ksad_install_tips_ic_close = 2131230977;

    public static final int ksad_interstitial_actionbar_app_progress = 2131230978;

    public static final int ksad_interstitial_btn_bg = 2131230979;

    public static final int ksad_interstitial_btn_voice = 2131230980;

    public static final int ksad_interstitial_btn_watch_continue_bg = 2131230981;

    public static final int ksad_interstitial_close = 2131230982;

    public static final int ksad_interstitial_intercept_dialog_bg = 2131230983;

    public static final int ksad_interstitial_left_arrow = 2131230984;

    public static final int ksad_interstitial_left_slide_bg = 2131230985;

    public static final int ksad_interstitial_mute = 2131230986;

    public static final int ksad_interstitial_playable_timer_bg = 2131230987;

    public static final int ksad_interstitial_right_arrow = 2131230988;

    public static final int ksad_interstitial_right_slide_bg = 2131230989;

    public static final int ksad_interstitial_toast_bg = 2131230990;

    public static final int ksad_interstitial_toast_logo = 2131230991;

    public static final int ksad_interstitial_unmute = 2131230992;

    public static final int ksad_interstitial_video_play = 2131230993;

    public static final int ksad_jinniu_light_sweep = 2131230994;

    /**
     * The doubled prefix ksad_ksad_ is part of the name as written. The field still falls inside
     * the ksad_ range, at 2131230995.
     */
    public static final int ksad_ksad_reward_btn_blue_bg = 2131230995;

    public static final int ksad_ksad_reward_follow_btn_follow_bg = 2131230996;

    public static final int ksad_ksad_reward_follow_btn_follow_unchecked_bg = 2131230997;

    public static final int ksad_live_icon_corner_badge_bg = 2131230998;

    public static final int ksad_live_top_back = 2131230999;

    /**
     * A worked check of the position rule: this is the 268th field, at zero-based place 267, and
     * 2131230733 + 267 = 2131231000.
     */
    public static final int ksad_logo_bg_big_radius = 2131231000;

    public static final int ksad_logo_gray = 2131231001;

    public static final int ksad_logo_white = 2131231002;

    public static final int ksad_main_color_card_bg = 2131231003;

    public static final int ksad_message_toast_2_bg = 2131231004;

    public static final int ksad_message_toast_bg = 2131231005;

    public static final int ksad_native_video_duration_bg = 2131231006;

    public static final int ksad_navi_back_selector = 2131231007;

    public static final int ksad_navi_close_selector = 2131231008;

    public static final int ksad_navigation_back = 2131231009;

    public static final int ksad_navigation_back_pressed = 2131231010;

    public static final int ksad_navigation_close = 2131231011;

    public static final int ksad_navigation_close_pressed = 2131231012;

    public static final int ksad_notification_control_btn_bg_checked = 2131231013;

    public static final int ksad_notification_control_btn_bg_unchecked = 2131231014;

    public static final int ksad_notification_default_icon = 2131231015;

    public static final int ksad_notification_install_bg = 2131231016;

    public static final int ksad_notification_progress = 2131231017;

    public static final int ksad_notification_small_icon = 2131231018;

    public static final int ksad_page_close = 2131231019;

    public static final int ksad_photo_video_play_icon_2 = 2131231020;

    public static final int ksad_play_again_dialog_img = 2131231021;

    public static final int ksad_play_again_dialog_img_bg = 2131231022;

    public static final int ksad_playable_pre_tips_bg = 2131231023;

    public static final int ksad_reward_apk_stars_divider = 2131231024;

    public static final int ksad_reward_apk_tags_divider = 2131231025;

    public static final int ksad_reward_call_bg = 2131231026;

    public static final int ksad_reward_card_bg = 2131231027;

    public static final int ksad_reward_card_close = 2131231028;

    public static final int ksad_reward_card_tag_bg = 2131231029;

    public static final int ksad_reward_card_tag_white_bg = 2131231030;

    public static final int ksad_reward_deep_task_icon_bg = 2131231031;

    public static final int ksad_reward_deep_task_view_bg = 2131231032;

    public static final int ksad_reward_follow_add = 2131231033;

    public static final int ksad_reward_follow_arrow_down = 2131231034;

    public static final int ksad_reward_gift = 2131231035;

    public static final int ksad_reward_install_btn_bg = 2131231036;

    public static final int ksad_reward_jinniu_close = 2131231037;

    public static final int ksad_reward_live_action_bottom_bg = 2131231038;

    public static final int ksad_reward_live_app_download_bg = 2131231039;

    public static final int ksad_reward_live_download_progress = 2131231040;

    public static final int ksad_reward_live_end_bottom_action_btn_bg = 2131231041;

    public static final int ksad_reward_live_end_bottom_bg = 2131231042;

    public static final int ksad_reward_live_end_bottom_des_btn_bg = 2131231043;

    public static final int ksad_reward_open_land_page_time_bg = 2131231044;

    public static final int ksad_reward_order_card_coupon_divider = 2131231045;

    public static final int ksad_reward_origrin_live_actionbar_bg = 2131231046;

    public static final int ksad_reward_origrin_live_button_bg = 2131231047;

    public static final int ksad_reward_preview_bottom_bg = 2131231048;

    public static final int ksad_reward_preview_close = 2131231049;

    public static final int ksad_reward_preview_top_gift = 2131231050;

    public static final int ksad_reward_preview_topbar_progress = 2131231051;

    public static final int ksad_reward_red_right_arrow = 2131231052;

    public static final int ksad_reward_reflux_recommand = 2131231053;

    public static final int ksad_reward_reflux_title_close = 2131231054;

    public static final int ksad_reward_step_big_icon_forground = 2131231055;

    public static final int ksad_reward_step_icon_bg_unchecked = 2131231056;

    public static final int ksad_reward_step_icon_checked = 2131231057;

    public static final int ksad_reward_task_dialog_bg = 2131231058;

    public static final int ksad_sdk_logo = 2131231059;

    public static final int ksad_seconed_confirm_bg = 2131231060;

    public static final int ksad_seekbar_btn_slider = 2131231061;

    public static final int ksad_seekbar_btn_slider_gray = 2131231062;

    public static final int ksad_shake_center_bg = 2131231063;

    public static final int ksad_shake_layout_bg = 2131231064;

    public static final int ksad_shake_tips_bg = 2131231065;

    public static final int ksad_shake_tips_icon_bg = 2131231066;

    public static final int ksad_skip_view_bg = 2131231067;

    public static final int ksad_slide_hand = 2131231068;

    public static final int ksad_slide_hand_bg = 2131231069;

    public static final int ksad_splash_actionbar_bg = 2131231070;

    public static final int ksad_splash_bg_slide = 2131231071;

    public static final int ksad_splash_default_bgimg = 2131231072;

    public static final int ksad_splash_default_icon = 2131231073;

    public static final int ksad_splash_endcard_btn_bg = 2131231074;

    public static final int ksad_splash_endcard_close = 2131231075;

    public static final int ksad_splash_endcard_close_bg = 2131231076;

    public static final int ksad_splash_endcard_giftbox = 2131231077;

    public static final int ksad_splash_endcard_title = 2131231078;

    public static final int ksad_splash_float_white_bg = 2131231079;

    public static final int ksad_splash_hand = 2131231080;

    public static final int ksad_splash_hand_lb = 2131231081;

    public static final int ksad_splash_hand_lt = 2131231082;

    public static final int ksad_splash_hand_rb = 2131231083;

    public static final int ksad_splash_hand_rt = 2131231084;

    public static final int ksad_splash_logo = 2131231085;

    public static final int ksad_splash_logo_bg = 2131231086;

    public static final int ksad_splash_mute = 2131231087;

    public static final int ksad_splash_mute_pressed = 2131231088;

    public static final int ksad_splash_side_bg = 2131231089;

    public static final int ksad_splash_sound_selector = 2131231090;

    public static final int ksad_splash_unmute = 2131231091;

    public static final int ksad_splash_unmute_pressed = 2131231092;

    public static final int ksad_splash_vplus_close = 2131231093;

    public static final int ksad_split_mini_video_close_btn = 2131231094;

    public static final int ksad_star_checked = 2131231095;

    public static final int ksad_star_half = 2131231096;

    public static final int ksad_star_unchecked = 2131231097;

    public static final int ksad_tips_card_bg = 2131231098;

    public static final int ksad_toast_corner_bg = 2131231099;

    public static final int ksad_toast_text = 2131231100;

    public static final int ksad_video_actionbar_app_progress = 2131231101;

    public static final int ksad_video_actionbar_cover_bg = 2131231102;

    public static final int ksad_video_actionbar_cover_normal = 2131231103;

    public static final int ksad_video_actionbar_cover_pressed = 2131231104;

    public static final int ksad_video_actionbar_h5_bg = 2131231105;

    public static final int ksad_video_app_12_bg = 2131231106;

    public static final int ksad_video_app_16_bg = 2131231107;

    public static final int ksad_video_app_20_bg = 2131231108;

    public static final int ksad_video_btn_bg = 2131231109;

    public static final int ksad_video_closedialog_bg = 2131231110;

    public static final int ksad_video_install_bg = 2131231111;

    /**
     * These two names also end in unrelated digits, 165 and 176, yet hold 2131231112 and
     * 2131231113. Only list order sets the gap.
     */
    public static final int ksad_video_play_165 = 2131231112;

    public static final int ksad_video_play_176 = 2131231113;

    public static final int ksad_video_player_back_btn = 2131231114;

    public static final int ksad_video_player_exit_fullscreen_btn = 2131231115;

    public static final int ksad_video_player_fullscreen_btn = 2131231116;

    public static final int ksad_video_player_pause_btn = 2131231117;

    public static final int ksad_video_player_pause_center = 2131231118;

    public static final int ksad_video_player_play_btn = 2131231119;

    public static final int ksad_video_progress = 2131231120;

    public static final int ksad_video_progress_normal = 2131231121;

    public static final int ksad_video_reward_deep_task_icon = 2131231122;

    public static final int ksad_video_reward_icon = 2131231123;

    public static final int ksad_video_skip_icon = 2131231124;

    public static final int ksad_video_sound_close = 2131231125;

    public static final int ksad_video_sound_open = 2131231126;

    public static final int ksad_video_sound_selector = 2131231127;

    public static final int ksad_web_exit_intercept_dialog_bg = 2131231128;

    public static final int ksad_web_exit_intercept_negative_btn_bg = 2131231129;

    public static final int ksad_web_exit_intercept_positive_btn_bg = 2131231130;

    public static final int ksad_web_reward_task_img = 2131231131;

    public static final int ksad_web_reward_task_text_bg = 2131231132;

    /**
     * This is the last ksad_ field, at 2131231133. Counting from 2131230929 gives 204 steps, which
     * matches the 205 fields in the group.
     */
    public static final int ksad_web_tip_bar_close_button = 2131231133;

    public static final int launch_bg = 2131231134;

    public static final int launch_video_first_frame_small = 2131231135;

    public static final int live_loading_anim = 2131231136;

    public static final int live_loading_background = 2131231137;

    public static final int loading_progressbar = 2131231138;

    public static final int login_app_banner = 2131231139;

    /**
     * login_bg, login_bg_ctc and login_bg_gray take 2131231140 to 2131231142. Their cucc_
     * counterparts above hold different values.
     */
    public static final int login_bg = 2131231140;

    public static final int login_bg_ctc = 2131231141;

    public static final int login_bg_gray = 2131231142;

    /**
     * The unsuffixed banner holds 2131231143 and banner_n holds 2131231143 + n for n from 1 to 5.
     * That pattern holds only because the six names sort together.
     */
    public static final int login_promotion_banner = 2131231143;

    public static final int login_promotion_banner_1 = 2131231144;

    public static final int login_promotion_banner_2 = 2131231145;

    public static final int login_promotion_banner_3 = 2131231146;

    public static final int login_promotion_banner_4 = 2131231147;

    public static final int login_promotion_banner_5 = 2131231148;

    /**
     * The eight m3_ fields fill 2131231149 to 2131231156.
     */
    public static final int m3_appbar_background = 2131231149;

    public static final int m3_popupmenu_background_overlay = 2131231150;

    public static final int m3_radiobutton_ripple = 2131231151;

    public static final int m3_selection_control_ripple = 2131231152;

    public static final int m3_tabs_background = 2131231153;

    public static final int m3_tabs_line_indicator = 2131231154;

    public static final int m3_tabs_rounded_line_indicator = 2131231155;

    public static final int m3_tabs_transparent_background = 2131231156;

    public static final int material_cursor_drawable = 2131231157;

    public static final int material_ic_calendar_black_24dp = 2131231158;

    public static final int material_ic_clear_black_24dp = 2131231159;

    public static final int material_ic_edit_black_24dp = 2131231160;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231161;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231162;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231163;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231164;

    public static final int material_ic_menu_arrow_down_black_24dp = 2131231165;

    public static final int material_ic_menu_arrow_up_black_24dp = 2131231166;

    public static final int mtrl_dialog_background = 2131231167;

    public static final int mtrl_dropdown_arrow = 2131231168;

    public static final int mtrl_ic_arrow_drop_down = 2131231169;

    public static final int mtrl_ic_arrow_drop_up = 2131231170;

    public static final int mtrl_ic_cancel = 2131231171;

    public static final int mtrl_ic_error = 2131231172;

    public static final int mtrl_navigation_bar_item_background = 2131231173;

    public static final int mtrl_popupmenu_background = 2131231174;

    public static final int mtrl_popupmenu_background_overlay = 2131231175;

    public static final int mtrl_tabs_default_indicator = 2131231176;

    public static final int native_video_bt = 2131231177;

    public static final int navigation_empty_icon = 2131231178;

    public static final int network_error = 2131231179;

    /**
     * The eleven notification_ fields fill 2131231180 to 2131231190.
     * notify_panel_notification_icon_bg continues at 2131231191 under a different prefix.
     */
    public static final int notification_action_background = 2131231180;

    public static final int notification_bg = 2131231181;

    public static final int notification_bg_low = 2131231182;

    public static final int notification_bg_low_normal = 2131231183;

    public static final int notification_bg_low_pressed = 2131231184;

    public static final int notification_bg_normal = 2131231185;

    public static final int notification_bg_normal_pressed = 2131231186;

    public static final int notification_icon_background = 2131231187;

    public static final int notification_template_icon_bg = 2131231188;

    public static final int notification_template_icon_low_bg = 2131231189;

    public static final int notification_tile_bg = 2131231190;

    public static final int notify_panel_notification_icon_bg = 2131231191;

    public static final int oauth_anim_loading_dialog = 2131231192;

    public static final int oauth_cursor = 2131231193;

    public static final int oauth_loading_bg = 2131231194;

    /**
     * om_dl_zs01 to om_dl_zs04 hold 2131231195 to 2131231198. Here the digits in the names happen
     * to match the order, but the values follow list order, not the digits.
     */
    public static final int om_dl_zs01 = 2131231195;

    public static final int om_dl_zs02 = 2131231196;

    public static final int om_dl_zs03 = 2131231197;

    public static final int om_dl_zs04 = 2131231198;

    public static final int om_ty_qdy = 2131231199;

    /**
     * The nine opos_mob_drawable_ fields take 2131231200 to 2131231208. The 60 opos_mobad_ fields
     * follow from 2131231209 to 2131231268, because the underscore in opos_mob_ sorts before the
     * letter a.
     */
    public static final int opos_mob_drawable_close = 2131231200;

    public static final int opos_mob_drawable_download_barcolor = 2131231201;

    public static final int opos_mob_drawable_download_btn = 2131231202;

    public static final int opos_mob_drawable_download_icon = 2131231203;

    public static final int opos_mob_drawable_loading = 2131231204;

    public static final int opos_mob_drawable_loading_img = 2131231205;

    public static final int opos_mob_drawable_sound_off = 2131231206;

    public static final int opos_mob_drawable_sound_on = 2131231207;

    public static final int opos_mob_drawable_video_btn_background = 2131231208;

    public static final int opos_mobad_bg_banner_icon_new_img = 2131231209;

    public static final int opos_mobad_bg_circle_light = 2131231210;

    public static final int opos_mobad_bg_cricle_black = 2131231211;

    public static final int opos_mobad_bg_splash = 2131231212;

    public static final int opos_mobad_bg_split_shadow = 2131231213;

    public static final int opos_mobad_bn_black_vector = 2131231214;

    public static final int opos_mobad_bn_white_vector = 2131231215;

    public static final int opos_mobad_bottom_img_block_close = 2131231216;

    public static final int opos_mobad_btn_fading = 2131231217;

    public static final int opos_mobad_btn_splash = 2131231218;

    public static final int opos_mobad_close_bn = 2131231219;

    public static final int opos_mobad_continue_bn = 2131231220;

    public static final int opos_mobad_dialog_close = 2131231221;

    public static final int opos_mobad_download_vector = 2131231222;

    public static final int opos_mobad_drawable_block_close = 2131231223;

    public static final int opos_mobad_drawable_block_icon_stroke = 2131231224;

    public static final int opos_mobad_drawable_block_small_close = 2131231225;

    public static final int opos_mobad_drawable_block_sound_off = 2131231226;

    public static final int opos_mobad_drawable_block_sound_on = 2131231227;

    public static final int opos_mobad_drawable_block_t30_close = 2131231228;

    public static final int opos_mobad_drawable_choose = 2131231229;

    public static final int opos_mobad_drawable_circlr_block_ad_txt = 2131231230;

    public static final int opos_mobad_drawable_circlr_block_btn = 2131231231;

    public static final int opos_mobad_drawable_circlr_block_click_btn = 2131231232;

    public static final int opos_mobad_drawable_circlr_block_click_white_btn = 2131231233;

    public static final int opos_mobad_drawable_circlr_btn = 2131231234;

    public static final int opos_mobad_drawable_click_bn_normal_red_bg_img = 2131231235;

    public static final int opos_mobad_drawable_click_bn_pressed_red_bg_img = 2131231236;

    /**
     * opos_mobad_drawable_close (2131231237) and opos_mob_drawable_close (2131231200) differ only
     * in their prefix, yet they are distinct constants 37 apart.
     */
    public static final int opos_mobad_drawable_close = 2131231237;

    public static final int opos_mobad_drawable_loading = 2131231238;

    public static final int opos_mobad_drawable_loading_img = 2131231239;

    public static final int opos_mobad_drawable_no_choose = 2131231240;

    public static final int opos_mobad_drawable_rectangle_btn_background = 2131231241;

    public static final int opos_mobad_drawable_reward_block_click_btn = 2131231242;

    public static final int opos_mobad_drawable_reward_bottom_bg = 2131231243;

    public static final int opos_mobad_drawable_reward_dialog_bg = 2131231244;

    public static final int opos_mobad_drawable_reward_endclick_btn = 2131231245;

    public static final int opos_mobad_drawable_reward_label_bg = 2131231246;

    public static final int opos_mobad_drawable_reward_no_radius_bottom_bg = 2131231247;

    public static final int opos_mobad_drawable_reward_title_bg = 2131231248;

    public static final int opos_mobad_drawable_reward_video_click_bn_normal_img = 2131231249;

    public static final int opos_mobad_drawable_reward_video_click_bn_pressed_img = 2131231250;

    public static final int opos_mobad_drawable_shape_gradient = 2131231251;

    public static final int opos_mobad_drawable_shape_gradient_top = 2131231252;

    /**
     * There are three sound_off constants with different prefixes or stems:
     * opos_mob_drawable_sound_off (2131231206), opos_mobad_drawable_block_sound_off (2131231226)
     * and this one (2131231253). They are not interchangeable.
     */
    public static final int opos_mobad_drawable_sound_off = 2131231253;

    public static final int opos_mobad_drawable_sound_on = 2131231254;

    public static final int opos_mobad_drawable_splash_click = 2131231255;

    public static final int opos_mobad_drawable_txt_tips_bg = 2131231256;

    public static final int opos_mobad_drawable_video_btn_background = 2131231257;

    public static final int opos_mobad_drawable_view_pager_selector = 2131231258;

    public static final int opos_mobad_feedback_down_arrow = 2131231259;

    public static final int opos_mobad_feedback_down_vector = 2131231260;

    public static final int opos_mobad_full_btn_splash = 2131231261;

    public static final int opos_mobad_full_button_shading = 2131231262;

    public static final int opos_mobad_half_background = 2131231263;

    public static final int opos_mobad_icon_hand = 2131231264;

    public static final int opos_mobad_slide_up = 2131231265;

    public static final int opos_mobad_splash_land_two_circles = 2131231266;

    public static final int opos_mobad_splash_right_side_arrow = 2131231267;

    public static final int opos_mobad_splash_two_circles = 2131231268;

    public static final int paused_in_debugger_background = 2131231269;

    public static final int primary_btn = 2131231270;

    public static final int primary_btn_highlighted = 2131231271;

    public static final int progress_h = 2131231272;

    public static final int red_progressbar_style = 2131231273;

    public static final int redbox_top_border_background = 2131231274;

    public static final int replay = 2131231275;

    public static final int res_roleselect_arrow_back = 2131231276;

    public static final int res_roleselect_bg_banner_robot = 2131231277;

    public static final int res_roleselect_new_user_banner = 2131231278;

    public static final int res_roleselect_swipe_back_arrow = 2131231279;

    public static final int rich_oauth_root_bg = 2131231280;

    public static final int ripple_effect = 2131231281;

    public static final int ripple_round = 2131231282;

    public static final int role_dialogue_frame_horizontal = 2131231283;

    public static final int role_dialogue_frame_vertical = 2131231284;

    public static final int role_select_icon = 2131231285;

    /**
     * selector_button_ctc (2131231286) and cucc_selector_button_ctc (2131230886) share a suffix
     * but are 400 apart and unrelated.
     */
    public static final int selector_button_ctc = 2131231286;

    public static final int selector_button_cucc = 2131231287;

    public static final int tab_but_selector = 2131231288;

    public static final int test_custom_background = 2131231289;

    public static final int test_level_drawable = 2131231290;

    public static final int tooltip_frame_dark = 2131231291;

    public static final int tooltip_frame_light = 2131231292;

    /**
     * The seven tt_appdownloader_ fields take 2131231293 to 2131231299. They sort before
     * ttdownloader_ because an underscore comes before the letter d.
     */
    public static final int tt_appdownloader_action_bg = 2131231293;

    public static final int tt_appdownloader_action_new_bg = 2131231294;

    public static final int tt_appdownloader_ad_detail_download_progress = 2131231295;

    public static final int tt_appdownloader_detail_download_success_bg = 2131231296;

    public static final int tt_appdownloader_download_progress_bar_horizontal = 2131231297;

    public static final int tt_appdownloader_download_progress_bar_horizontal_new = 2131231298;

    public static final int tt_appdownloader_download_progress_bar_horizontal_night = 2131231299;

    /**
     * The eleven ttdownloader_ fields fill 2131231300 to 2131231310.
     */
    public static final int ttdownloader_bg_appinfo_btn = 2131231300;

    public static final int ttdownloader_bg_appinfo_dialog = 2131231301;

    public static final int ttdownloader_bg_button_blue_corner = 2131231302;

    public static final int ttdownloader_bg_kllk_btn1 = 2131231303;

    public static final int ttdownloader_bg_kllk_btn2 = 2131231304;

    public static final int ttdownloader_bg_transparent = 2131231305;

    public static final int ttdownloader_bg_white_corner = 2131231306;

    public static final int ttdownloader_dash_line = 2131231307;

    public static final int ttdownloader_icon_back_arrow = 2131231308;

    public static final int ttdownloader_icon_download = 2131231309;

    public static final int ttdownloader_icon_yes = 2131231310;

    /**
     * The 21 umcsdk_ fields fill 2131231311 to 2131231331. The plain and 1-suffixed check and
     * uncheck images are four separate values.
     */
    public static final int umcsdk_check_image = 2131231311;

    public static final int umcsdk_check_image1 = 2131231312;

    public static final int umcsdk_exception_bg = 2131231313;

    public static final int umcsdk_exception_icon = 2131231314;

    public static final int umcsdk_get_smscode_btn_bg = 2131231315;

    public static final int umcsdk_load_complete_w = 2131231316;

    public static final int umcsdk_load_dot_white = 2131231317;

    public static final int umcsdk_login_btn_bg = 2131231318;

    public static final int umcsdk_login_btn_normal = 2131231319;

    public static final int umcsdk_login_btn_press = 2131231320;

    public static final int umcsdk_login_btn_unable = 2131231321;

    public static final int umcsdk_mobile_logo = 2131231322;

    public static final int umcsdk_return_bg = 2131231323;

    public static final int umcsdk_return_nowbg = 2131231324;

    public static final int umcsdk_shape_input = 2131231325;

    public static final int umcsdk_sms_normal = 2131231326;

    public static final int umcsdk_sms_press = 2131231327;

    public static final int umcsdk_sms_unable = 2131231328;

    public static final int umcsdk_toast_bg = 2131231329;

    public static final int umcsdk_uncheck_image = 2131231330;

    public static final int umcsdk_uncheck_image1 = 2131231331;

    /**
     * wallpaper_launcher (2131231332) is a different constant from ic_launcher (2131230907). Code
     * picking a launcher image must name the one it means.
     */
    public static final int wallpaper_launcher = 2131231332;

    public static final int wallpaper_thumbnail = 2131231333;

    public static final int white_layout_corner = 2131231334;

    public static final int white_layout_corner_night = 2131231335;

    /**
     * This is the last and highest value. 2131231336 − 2131230733 = 603, which matches 604 fields
     * with no gaps or repeats. It is still 16252311 below Integer.MAX_VALUE (2147483647), so
     * adding small offsets to any of these values cannot overflow an int.
     */
    public static final int white_layout_corner_two = 2131231336;
}
