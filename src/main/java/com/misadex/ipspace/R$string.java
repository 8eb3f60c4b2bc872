/*
 * Maps each string resource name to the fixed int ID that Android resource lookups such as
 * Context.getString(int) take, and does nothing else: there are no methods to call, no state that
 * changes and no call order to keep. Every field is a public static final int set from a literal,
 * so each is a compile-time constant that javac copies into any class that reads it, and may also
 * serve as a switch case label. The IDs rise from the first field down to the last, all sharing
 * the 0x7f11 high half, and the private constructor at the end means the class is only ever read,
 * never instantiated.
 */
package com.misadex.ipspace;

/**
 * Declared final so no subclass can add or shadow IDs; the '$' is an ordinary legal character in a
 * Java identifier, so callers write R$string.app_name like any other static field access.
 */
public final class R$string {

	/**
	 * Under Android's resource ID layout the top byte 0x7f marks the app's own package, the next
	 * byte 0x11 is the resource type shared by every field in this class, and the low 16 bits are
	 * the entry index; here that index is 0x0000, the first entry.
	 */
	public static final int abc_action_bar_home_description = 0x7f110000;

	/**
	 * The ID is one more than the field above (0x7f110000 + 1 = 0x7f110001); through most of the
	 * list each field steps by exactly one in this way, in the order the names sort.
	 */
	public static final int abc_action_bar_up_description = 0x7f110001;

	public static final int abc_action_menu_overflow_description = 0x7f110002;

	public static final int abc_action_mode_done = 0x7f110003;

	public static final int abc_activity_chooser_view_see_all = 0x7f110004;

	public static final int abc_activitychooserview_choose_application = 0x7f110005;

	public static final int abc_capital_off = 0x7f110006;

	public static final int abc_capital_on = 0x7f110007;

	public static final int abc_menu_alt_shortcut_label = 0x7f110008;

	public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;

	/**
	 * Because these are compile-time constants, a class compiled against this value keeps
	 * 0x7f11000a baked into its own bytecode, so changing the literal here has no effect on
	 * callers until they are compiled again.
	 */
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
	 * Follows abc_toolbar_collapse_description at 0x7f11001a, so its index is 0x1b, which is 27 in
	 * decimal; the group of names with a shared prefix ends just above, but the numbering carries
	 * straight on with no break between groups.
	 */
	public static final int account_already_bind_phone = 0x7f11001b;

	public static final int account_or_pwd_incorrect = 0x7f11001c;

	public static final int action_settings = 0x7f11001d;

	public static final int active_block_mode = 0x7f11001e;

	/**
	 * This run of identifiers is a fixed prefix plus a long hex-like suffix; treat each name as an
	 * opaque exact key, since any caller must spell it character for character, and a
	 * one-character slip gives a compile error rather than a wrong lookup.
	 */
	public static final int agc_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f11001f;

	public static final int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f110020;

	public static final int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f110021;

	public static final int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f110022;

	public static final int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f110023;

	public static final int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f110024;

	public static final int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 0x7f110025;

	public static final int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f110026;

	public static final int agc_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f110027;

	public static final int agc_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f110028;

	public static final int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f110029;

	public static final int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f11002a;

	public static final int agc_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f11002b;

	public static final int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f11002c;

	public static final int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f11002d;

	public static final int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f11002e;

	public static final int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f11002f;

	public static final int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f110030;

	public static final int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f110031;

	public static final int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f110032;

	/**
	 * Within this run the numbering still advances by one per field, here at 0x7f110033, so a
	 * field's position in the list and its low 16 bits stay tied together.
	 */
	public static final int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f110033;

	public static final int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f110034;

	public static final int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f110035;

	public static final int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f110036;

	public static final int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f110037;

	public static final int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f110038;

	public static final int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f110039;

	public static final int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f11003a;

	public static final int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f11003b;

	public static final int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f11003c;

	public static final int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f11003d;

	public static final int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f11003e;

	public static final int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f11003f;

	public static final int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f110040;

	public static final int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f110041;

	public static final int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f110042;

	public static final int agc_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f110043;

	public static final int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f110044;

	public static final int agc_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f110045;

	public static final int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f110046;

	public static final int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f110047;

	public static final int agc_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f110048;

	public static final int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f110049;

	public static final int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f11004a;

	public static final int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 0x7f11004b;

	public static final int agc_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f11004c;

	public static final int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f11004d;

	public static final int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f11004e;

	public static final int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f11004f;

	public static final int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f110050;

	public static final int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f110051;

	public static final int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f110052;

	public static final int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 0x7f110053;

	public static final int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f110054;

	public static final int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f110055;

	public static final int agc_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f110056;

	public static final int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 0x7f110057;

	public static final int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f110058;

	/**
	 * The last field of the prefixed run, at index 0x59, which is 89 in decimal.
	 */
	public static final int agc_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f110059;

	/**
	 * Picks up at 0x7f11005a, one past the last prefixed field at 0x7f110059, which shows the
	 * prefixed run shares one continuous numbering with the plain names around it.
	 */
	public static final int agree = 0x7f11005a;

	public static final int alert_description = 0x7f11005b;

	public static final int alipay_exception = 0x7f11005c;

	public static final int alipay_label = 0x7f11005d;

	public static final int androidx_startup = 0x7f11005e;

	public static final int anonymous_number = 0x7f11005f;

	/**
	 * Like every field here, this holds only the ID; the text itself lives in the app's resources,
	 * so changing what is displayed means editing the resource value, while this int stays the
	 * same.
	 */
	public static final int app_name = 0x7f110060;

	public static final int app_update_go = 0x7f110061;

	public static final int app_update_note = 0x7f110062;

	public static final int app_update_title = 0x7f110063;

	public static final int appbar_scrolling_view_behavior = 0x7f110064;

	public static final int application_on_going = 0x7f110065;

	public static final int ask_wallpaper_permission_vivo = 0x7f110066;

	public static final int ask_wallpaper_permission_xiaomi = 0x7f110067;

	public static final int attend = 0x7f110068;

	public static final int auth_by_cmcc = 0x7f110069;

	public static final int auth_by_ctcc = 0x7f11006a;

	public static final int auth_by_cucc = 0x7f11006b;

	public static final int auth_code = 0x7f11006c;

	public static final int auth_code_cold_time = 0x7f11006d;

	public static final int auth_code_hint = 0x7f11006e;

	public static final int auth_code_incorrect = 0x7f11006f;

	public static final int auth_code_send_times_over_limit = 0x7f110070;

	public static final int auth_code_sent = 0x7f110071;

	public static final int backto_desktop_preview = 0x7f110072;

	public static final int backto_desktop_preview_tip = 0x7f110073;

	public static final int bath_wallpaper_applying = 0x7f110074;

	public static final int bind_account_succeed = 0x7f110075;

	public static final int bind_final_error = 0x7f110076;

	public static final int bind_privacy_confirm = 0x7f110077;

	public static final int bind_sheet_title = 0x7f110078;

	public static final int bind_with_other_way = 0x7f110079;

	public static final int block_all = 0x7f11007a;

	public static final int block_by_blacklist = 0x7f11007b;

	public static final int block_by_contacts = 0x7f11007c;

	public static final int block_by_custom_rule = 0x7f11007d;

	public static final int block_by_default_rule = 0x7f11007e;

	public static final int block_by_whitelist = 0x7f11007f;

	public static final int block_fake_basestation = 0x7f110080;

	public static final int block_filter_date = 0x7f110081;

	public static final int block_reason_all = 0x7f110082;

	public static final int block_reason_area = 0x7f110083;

	public static final int block_reason_blacklist = 0x7f110084;

	public static final int block_reason_cloud_marker = 0x7f110085;

	public static final int block_reason_cloud_ringonce = 0x7f110086;

	public static final int block_reason_contact = 0x7f110087;

	public static final int block_reason_contains_keyword = 0x7f110088;

	public static final int block_reason_fake_base_station = 0x7f110089;

	public static final int block_reason_hidenumber = 0x7f11008a;

	public static final int block_reason_highly_suspected_fraud = 0x7f11008b;

	public static final int block_reason_local_marker = 0x7f11008c;

	public static final int block_reason_none_contact = 0x7f11008d;

	public static final int block_reason_none_white = 0x7f11008e;

	public static final int block_reason_none_white_contact = 0x7f11008f;

	public static final int block_reason_normal_ringonce = 0x7f110090;

	public static final int block_reason_public_black_number = 0x7f110091;

	public static final int block_reason_reported_msg = 0x7f110092;

	public static final int block_reason_smart = 0x7f110093;

	public static final int block_reason_stranger_mms = 0x7f110094;

	public static final int block_reason_stranger_number = 0x7f110095;

	public static final int block_reason_url_check_dangerous = 0x7f110096;

	public static final int block_reason_url_check_risky = 0x7f110097;

	public static final int block_reason_wappush = 0x7f110098;

	public static final int bottom_sheet_behavior = 0x7f110099;

	public static final int bottomsheet_action_expand_halfway = 0x7f11009a;

	public static final int buy_forever = 0x7f11009b;

	public static final int buy_month_card = 0x7f11009c;

	public static final int buy_role = 0x7f11009d;

	public static final int buy_timelimit_role = 0x7f11009e;

	public static final int call_show_display_type_short_number_enterprise = 0x7f11009f;

	public static final int call_show_display_type_short_number_family = 0x7f1100a0;

	public static final int call_show_mark_little = 0x7f1100a1;

	public static final int call_show_mark_more = 0x7f1100a2;

	public static final int call_show_name = 0x7f1100a3;

	/**
	 * The name is spelled as shown and must be used exactly so; renaming it here without renaming
	 * every reference breaks compilation of those references.
	 */
	public static final int cancle = 0x7f1100a4;

	public static final int captcha = 0x7f1100a5;

	/**
	 * Starts a block of names that share one prefix; grouping by prefix is only how the names
	 * sort, and nothing in this class treats such a block differently from any other field.
	 */
	public static final int catalyst_change_bundle_location = 0x7f1100a6;

	public static final int catalyst_copy_button = 0x7f1100a7;

	public static final int catalyst_debug_connecting = 0x7f1100a8;

	public static final int catalyst_debug_error = 0x7f1100a9;

	public static final int catalyst_debug_open = 0x7f1100aa;

	public static final int catalyst_debug_open_disabled = 0x7f1100ab;

	public static final int catalyst_dev_menu_header = 0x7f1100ac;

	public static final int catalyst_dev_menu_sub_header = 0x7f1100ad;

	public static final int catalyst_dismiss_button = 0x7f1100ae;

	public static final int catalyst_heap_capture = 0x7f1100af;

	public static final int catalyst_hot_reloading = 0x7f1100b0;

	public static final int catalyst_hot_reloading_auto_disable = 0x7f1100b1;

	public static final int catalyst_hot_reloading_auto_enable = 0x7f1100b2;

	public static final int catalyst_hot_reloading_stop = 0x7f1100b3;

	public static final int catalyst_inspector_toggle = 0x7f1100b4;

	public static final int catalyst_loading_from_url = 0x7f1100b5;

	public static final int catalyst_open_debugger_error = 0x7f1100b6;

	public static final int catalyst_perf_monitor = 0x7f1100b7;

	public static final int catalyst_perf_monitor_stop = 0x7f1100b8;

	public static final int catalyst_reload = 0x7f1100b9;

	public static final int catalyst_reload_button = 0x7f1100ba;

	public static final int catalyst_reload_error = 0x7f1100bb;

	public static final int catalyst_report_button = 0x7f1100bc;

	public static final int catalyst_sample_profiler_toggle = 0x7f1100bd;

	public static final int catalyst_settings = 0x7f1100be;

	public static final int catalyst_settings_title = 0x7f1100bf;

	public static final int character_counter_content_description = 0x7f1100c0;

	public static final int character_counter_overflowed_content_description = 0x7f1100c1;

	public static final int character_counter_pattern = 0x7f1100c2;

	public static final int cheat_call = 0x7f1100c3;

	public static final int check_network = 0x7f1100c4;

	public static final int check_netwrok_msg = 0x7f1100c5;

	public static final int check_newversion = 0x7f1100c6;

	public static final int chip_text = 0x7f1100c7;

	public static final int choose_month_card_role = 0x7f1100c8;

	public static final int choose_payment_method = 0x7f1100c9;

	public static final int clear = 0x7f1100ca;

	public static final int clear_text_end_icon_content_description = 0x7f1100cb;

	public static final int close_drawer = 0x7f1100cc;

	public static final int close_preview = 0x7f1100cd;

	public static final int close_sheet = 0x7f1100ce;

	public static final int cn_region_code = 0x7f1100cf;

	public static final int collapsed = 0x7f1100d0;

	public static final int collision_lite_version_toast = 0x7f1100d1;

	public static final int collision_mobilesafe_version_toast = 0x7f1100d2;

	public static final int combobox_description = 0x7f1100d3;

	public static final int confirm = 0x7f1100d4;

	public static final int confirm_bind = 0x7f1100d5;

	public static final int ct_account_auth_custom_privacy_text = 0x7f1100d6;

	public static final int ct_account_auth_privacy_text = 0x7f1100d7;

	public static final int ct_account_brand_text = 0x7f1100d8;

	public static final int cucc_app_name = 0x7f1100d9;

	public static final int cucc_hint_txt = 0x7f1100da;

	public static final int cucc_loading = 0x7f1100db;

	public static final int cucc_oauth_login = 0x7f1100dc;

	public static final int cucc_oauth_title = 0x7f1100dd;

	public static final int cucc_other_login = 0x7f1100de;

	public static final int cucc_service_and_privacy = 0x7f1100df;

	public static final int cucc_service_and_privacy_ctc = 0x7f1100e0;

	public static final int cucc_service_name = 0x7f1100e1;

	public static final int cucc_service_name_ctc = 0x7f1100e2;

	public static final int custom_blacklist = 0x7f1100e3;

	public static final int custom_ip_header = 0x7f1100e4;

	/**
	 * At 0x7f1100e5 the index is 229 in decimal; the entry index fits comfortably in 16 bits,
	 * whose upper limit is 65535.
	 */
	public static final int data_error = 0x7f1100e5;

	public static final int day_str = 0x7f1100e6;

	public static final int default_error_message = 0x7f1100e7;

	public static final int default_popup_window_title = 0x7f1100e8;

	public static final int delete_account_comfirmation = 0x7f1100e9;

	public static final int delete_account_comfirmation_title = 0x7f1100ea;

	public static final int delete_account_dialog_comfirm = 0x7f1100eb;

	public static final int delete_account_dialog_title = 0x7f1100ec;

	public static final int delete_account_notice_description = 0x7f1100ed;

	public static final int delete_account_notice_title = 0x7f1100ee;

	public static final int delete_account_regret = 0x7f1100ef;

	public static final int delete_account_tos = 0x7f1100f0;

	public static final int delete_account_tos_message = 0x7f1100f1;

	public static final int delete_success = 0x7f1100f2;

	public static final int deleting_accout = 0x7f1100f3;

	public static final int dialog = 0x7f1100f4;

	public static final int direct_auth_token_failure_tips = 0x7f1100f5;

	public static final int direct_bind_confirm = 0x7f1100f6;

	public static final int direct_login_confirm = 0x7f1100f7;

	public static final int disturb_call = 0x7f1100f8;

	public static final int download = 0x7f1100f9;

	public static final int download_beta_patch = 0x7f1100fa;

	public static final int download_continue_bt_txt = 0x7f1100fb;

	public static final int download_delete_bt_txt = 0x7f1100fc;

	public static final int download_install_bt_txt = 0x7f1100fd;

	public static final int download_pause_bt_txt = 0x7f1100fe;

	public static final int download_retry_bt_txt = 0x7f1100ff;

	public static final int download_status_complete_txt = 0x7f110100;

	public static final int download_status_downloading_txt = 0x7f110101;

	public static final int download_status_fail_txt = 0x7f110102;

	public static final int download_status_new_complete_txt = 0x7f110103;

	public static final int download_status_new_downloading_txt = 0x7f110104;

	public static final int download_status_new_fail_txt = 0x7f110105;

	public static final int download_status_new_pause_txt = 0x7f110106;

	public static final int download_status_pause_txt = 0x7f110107;

	public static final int download_status_waiting_txt = 0x7f110108;

	public static final int download_toast_downloaded_txt = 0x7f110109;

	public static final int download_toast_downloading_txt = 0x7f11010a;

	public static final int download_toast_fail_txt = 0x7f11010b;

	public static final int download_toast_in_mobile_txt = 0x7f11010c;

	public static final int download_toast_start_txt = 0x7f11010d;

	public static final int downloading = 0x7f11010e;

	public static final int dropdown_menu = 0x7f11010f;

	public static final int ensure = 0x7f110110;

	public static final int error_icon_content_description = 0x7f110111;

	public static final int estate_agent = 0x7f110112;

	public static final int expanded = 0x7f110113;

	public static final int expire_role_change_tip = 0x7f110114;

	public static final int exposed_dropdown_menu_content_description = 0x7f110115;

	public static final int express = 0x7f110116;

	public static final int fab_transformation_scrim_behavior = 0x7f110117;

	public static final int fab_transformation_sheet_behavior = 0x7f110118;

	public static final int fetion_number = 0x7f110119;

	public static final int find_account_password = 0x7f11011a;

	public static final int find_password_title = 0x7f11011b;

	public static final int flaot_notic_msg = 0x7f11011c;

	public static final int flaot_permis_msg = 0x7f11011d;

	public static final int flashsms = 0x7f11011e;

	public static final int forget_password = 0x7f11011f;

	public static final int go_to_app_get_role = 0x7f110120;

	public static final int grant_wallpaper_permission = 0x7f110121;

	public static final int grant_wallpaper_permission_vivo = 0x7f110122;

	/**
	 * Only an ID: whatever address the resource holds is read at run time through the resource
	 * lookup, not stored in this class.
	 */
	public static final int h5_server_url = 0x7f110123;

	public static final int has_no_right = 0x7f110124;

	public static final int header_description = 0x7f110125;

	public static final int hello_world = 0x7f110126;

	public static final int hidden_ask = 0x7f110127;

	public static final int hidden_pendant_days = 0x7f110128;

	public static final int hide_bottom_view_on_scroll_behavior = 0x7f110129;

	public static final int hint = 0x7f11012a;

	public static final int hint_txt = 0x7f11012b;

	public static final int hms_apk_not_installed_hints = 0x7f11012c;

	public static final int hms_bindfaildlg_message = 0x7f11012d;

	public static final int hms_bindfaildlg_title = 0x7f11012e;

	public static final int hms_confirm = 0x7f11012f;

	public static final int hms_is_spoof = 0x7f110130;

	public static final int hms_push_channel = 0x7f110131;

	public static final int hms_spoof_hints = 0x7f110132;

	public static final int html_load_fail = 0x7f110133;

	public static final int i_know = 0x7f110134;

	public static final int icon_content_description = 0x7f110135;

	public static final int identifier_hiad_str_2 = 0x7f110136;

	public static final int identifier_hiad_str_3 = 0x7f110137;

	public static final int image_description = 0x7f110138;

	public static final int imagebutton_description = 0x7f110139;

	public static final int in_progress = 0x7f11013a;

	public static final int incorrect_times_over_limit = 0x7f11013b;

	public static final int indeterminate = 0x7f11013c;

	public static final int install = 0x7f11013d;

	public static final int interact_heart = 0x7f11013e;

	public static final int interact_hi = 0x7f11013f;

	public static final int interact_hug = 0x7f110140;

	public static final int intercept = 0x7f110141;

	public static final int ip_call = 0x7f110142;

	public static final int item_view_role_description = 0x7f110143;

	/**
	 * Another prefixed block; its IDs continue the single rising sequence at 0x7f110144, right
	 * after item_view_role_description at 0x7f110143.
	 */
	public static final int ksad_ad_default_username_normal = 0x7f110144;

	public static final int ksad_card_tips_interested = 0x7f110145;

	public static final int ksad_card_tips_pre = 0x7f110146;

	public static final int ksad_click_immediate = 0x7f110147;

	public static final int ksad_data_error_toast = 0x7f110148;

	public static final int ksad_deep_link_dialog_content = 0x7f110149;

	public static final int ksad_default_no_more_tip_or_toast_txt = 0x7f11014a;

	public static final int ksad_download_kwai_waiting = 0x7f11014b;

	public static final int ksad_half_page_loading_error_tip = 0x7f11014c;

	public static final int ksad_install_tips = 0x7f11014d;

	public static final int ksad_launch_tips = 0x7f11014e;

	public static final int ksad_leave_persist = 0x7f11014f;

	public static final int ksad_left_slide_to_next = 0x7f110150;

	public static final int ksad_live_end = 0x7f110151;

	public static final int ksad_network_error_toast = 0x7f110152;

	public static final int ksad_no_title_common_dialog_negativebtn_title = 0x7f110153;

	public static final int ksad_no_title_common_dialog_positivebtn_title = 0x7f110154;

	public static final int ksad_page_load_no_more_tip = 0x7f110155;

	public static final int ksad_page_loading_data_error_sub_title = 0x7f110156;

	public static final int ksad_page_loading_data_error_title = 0x7f110157;

	public static final int ksad_page_loading_error_retry = 0x7f110158;

	public static final int ksad_page_loading_network_error_sub_title = 0x7f110159;

	public static final int ksad_page_loading_network_error_title = 0x7f11015a;

	public static final int ksad_request_install_content = 0x7f11015b;

	public static final int ksad_request_install_nagative = 0x7f11015c;

	public static final int ksad_request_install_positive = 0x7f11015d;

	public static final int ksad_request_install_title = 0x7f11015e;

	public static final int ksad_reward_playable_load_error_toast = 0x7f11015f;

	public static final int ksad_reward_success_tip = 0x7f110160;

	public static final int ksad_right_slide_to_return = 0x7f110161;

	public static final int ksad_see_detail = 0x7f110162;

	public static final int ksad_skip_text = 0x7f110163;

	public static final int ksad_splash_preload_tips_text = 0x7f110164;

	public static final int ksad_watch_continue = 0x7f110165;

	public static final int label = 0x7f110166;

	/**
	 * This is the one camel-case name in the list, and it still sits in sort order: it comes after
	 * label because 's' sorts after 'b', and before later because 's' sorts before 't' in the
	 * fourth letter.
	 */
	public static final int lastUpdateTime = 0x7f110167;

	public static final int later = 0x7f110168;

	public static final int link_description = 0x7f110169;

	public static final int live_in_loading = 0x7f11016a;

	public static final int live_in_loading_failed = 0x7f11016b;

	public static final int load_fail = 0x7f11016c;

	public static final int load_fail_msg = 0x7f11016d;

	public static final int load_full = 0x7f11016e;

	public static final int load_win_message = 0x7f11016f;

	public static final int loading = 0x7f110170;

	public static final int loadview_message = 0x7f110171;

	public static final int login_by_auth_code = 0x7f110172;

	public static final int login_by_password = 0x7f110173;

	public static final int login_final_error = 0x7f110174;

	public static final int login_hint_create = 0x7f110175;

	public static final int login_hint_expire = 0x7f110176;

	public static final int login_on_other_client = 0x7f110177;

	public static final int login_privacy_confirm = 0x7f110178;

	public static final int login_privacy_message = 0x7f110179;

	public static final int login_privacy_negative = 0x7f11017a;

	public static final int login_privacy_title = 0x7f11017b;

	public static final int login_promotional_loading_tips = 0x7f11017c;

	public static final int login_sheet_title = 0x7f11017d;

	public static final int login_start_btn = 0x7f11017e;

	public static final int login_with_other_way = 0x7f11017f;

	public static final int logout = 0x7f110180;

	/**
	 * The prefix groups names in the sort order only; every field in this block is still just an
	 * int ID of the same resource type as all the others.
	 */
	public static final int m3_ref_typeface_brand_medium = 0x7f110181;

	public static final int m3_ref_typeface_brand_regular = 0x7f110182;

	public static final int m3_ref_typeface_plain_medium = 0x7f110183;

	public static final int m3_ref_typeface_plain_regular = 0x7f110184;

	public static final int m3_sys_motion_easing_emphasized = 0x7f110185;

	public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f110186;

	public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f110187;

	public static final int m3_sys_motion_easing_emphasized_path_data = 0x7f110188;

	public static final int m3_sys_motion_easing_legacy = 0x7f110189;

	public static final int m3_sys_motion_easing_legacy_accelerate = 0x7f11018a;

	public static final int m3_sys_motion_easing_legacy_decelerate = 0x7f11018b;

	public static final int m3_sys_motion_easing_linear = 0x7f11018c;

	public static final int m3_sys_motion_easing_standard = 0x7f11018d;

	public static final int m3_sys_motion_easing_standard_accelerate = 0x7f11018e;

	public static final int m3_sys_motion_easing_standard_decelerate = 0x7f11018f;

	public static final int main_notify_cloud_ring_once = 0x7f110190;

	public static final int main_notify_ring_once = 0x7f110191;

	public static final int marker_type_finance = 0x7f110192;

	public static final int marker_type_recruit = 0x7f110193;

	public static final int marker_type_taxi = 0x7f110194;

	public static final int material_clock_display_divider = 0x7f110195;

	public static final int material_clock_toggle_content_description = 0x7f110196;

	public static final int material_hour_selection = 0x7f110197;

	public static final int material_hour_suffix = 0x7f110198;

	public static final int material_minute_selection = 0x7f110199;

	public static final int material_minute_suffix = 0x7f11019a;

	public static final int material_motion_easing_accelerated = 0x7f11019b;

	public static final int material_motion_easing_decelerated = 0x7f11019c;

	public static final int material_motion_easing_emphasized = 0x7f11019d;

	public static final int material_motion_easing_linear = 0x7f11019e;

	public static final int material_motion_easing_standard = 0x7f11019f;

	public static final int material_slider_range_end = 0x7f1101a0;

	public static final int material_slider_range_start = 0x7f1101a1;

	public static final int material_timepicker_am = 0x7f1101a2;

	public static final int material_timepicker_clock_mode_description = 0x7f1101a3;

	public static final int material_timepicker_hour = 0x7f1101a4;

	public static final int material_timepicker_minute = 0x7f1101a5;

	public static final int material_timepicker_pm = 0x7f1101a6;

	public static final int material_timepicker_select_time = 0x7f1101a7;

	public static final int material_timepicker_text_input_mode_description = 0x7f1101a8;

	public static final int menu_description = 0x7f1101a9;

	public static final int menubar_description = 0x7f1101aa;

	public static final int menuitem_description = 0x7f1101ab;

	public static final int message_on_free_role_get_failed = 0x7f1101ac;

	public static final int miscall = 0x7f1101ad;

	public static final int miss_opportunity = 0x7f1101ae;

	public static final int mobad_compliance_author = 0x7f1101af;

	public static final int mobad_compliance_version = 0x7f1101b0;

	public static final int mobile = 0x7f1101b1;

	public static final int more = 0x7f1101b2;

	public static final int msp_load_fail = 0x7f1101b3;

	public static final int mtrl_badge_numberless_content_description = 0x7f1101b4;

	public static final int mtrl_chip_close_icon_content_description = 0x7f1101b5;

	public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1101b6;

	public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1101b7;

	public static final int mtrl_picker_a11y_next_month = 0x7f1101b8;

	public static final int mtrl_picker_a11y_prev_month = 0x7f1101b9;

	public static final int mtrl_picker_announce_current_selection = 0x7f1101ba;

	public static final int mtrl_picker_cancel = 0x7f1101bb;

	public static final int mtrl_picker_confirm = 0x7f1101bc;

	public static final int mtrl_picker_date_header_selected = 0x7f1101bd;

	public static final int mtrl_picker_date_header_title = 0x7f1101be;

	public static final int mtrl_picker_date_header_unselected = 0x7f1101bf;

	public static final int mtrl_picker_day_of_week_column_header = 0x7f1101c0;

	public static final int mtrl_picker_invalid_format = 0x7f1101c1;

	public static final int mtrl_picker_invalid_format_example = 0x7f1101c2;

	public static final int mtrl_picker_invalid_format_use = 0x7f1101c3;

	public static final int mtrl_picker_invalid_range = 0x7f1101c4;

	public static final int mtrl_picker_navigate_to_year_description = 0x7f1101c5;

	public static final int mtrl_picker_out_of_range = 0x7f1101c6;

	public static final int mtrl_picker_range_header_only_end_selected = 0x7f1101c7;

	public static final int mtrl_picker_range_header_only_start_selected = 0x7f1101c8;

	public static final int mtrl_picker_range_header_selected = 0x7f1101c9;

	public static final int mtrl_picker_range_header_title = 0x7f1101ca;

	public static final int mtrl_picker_range_header_unselected = 0x7f1101cb;

	public static final int mtrl_picker_save = 0x7f1101cc;

	public static final int mtrl_picker_text_input_date_hint = 0x7f1101cd;

	public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1101ce;

	public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1101cf;

	public static final int mtrl_picker_text_input_day_abbr = 0x7f1101d0;

	public static final int mtrl_picker_text_input_month_abbr = 0x7f1101d1;

	public static final int mtrl_picker_text_input_year_abbr = 0x7f1101d2;

	public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1101d3;

	public static final int mtrl_picker_toggle_to_day_selection = 0x7f1101d4;

	public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1101d5;

	public static final int mtrl_picker_toggle_to_year_selection = 0x7f1101d6;

	public static final int mtrl_timepicker_confirm = 0x7f1101d7;

	public static final int nav_app_bar_navigate_up_description = 0x7f1101d8;

	public static final int nav_app_bar_open_drawer_description = 0x7f1101d9;

	public static final int navigation_menu = 0x7f1101da;

	public static final int network_error = 0x7f1101db;

	public static final int network_not_good = 0x7f1101dc;

	public static final int network_not_stable = 0x7f1101dd;

	public static final int no_data = 0x7f1101de;

	public static final int no_user_cant_login = 0x7f1101df;

	public static final int not_agree = 0x7f1101e0;

	public static final int not_login = 0x7f1101e1;

	public static final int not_selected = 0x7f1101e2;

	public static final int notify_title_unread_blocked_call = 0x7f1101e3;

	public static final int notify_title_unread_blocked_message = 0x7f1101e4;

	public static final int notify_title_web_push_message = 0x7f1101e5;

	public static final int oauth = 0x7f1101e6;

	public static final int oauth_login = 0x7f1101e7;

	public static final int oauth_title = 0x7f1101e8;

	public static final int off = 0x7f1101e9;

	public static final int on = 0x7f1101ea;

	public static final int open_btn = 0x7f1101eb;

	public static final int opos_mob_feedback = 0x7f1101ec;

	public static final int opos_mob_install_success_tips = 0x7f1101ed;

	public static final int opos_mob_permission_title = 0x7f1101ee;

	public static final int opos_mob_privacy_title = 0x7f1101ef;

	public static final int opos_mob_reward_count = 0x7f1101f0;

	public static final int opos_mob_reward_count_install = 0x7f1101f1;

	public static final int opos_mob_reward_count_open = 0x7f1101f2;

	public static final int opos_mob_reward_count_open_without_install = 0x7f1101f3;

	public static final int opos_mob_reward_install_key = 0x7f1101f4;

	public static final int opos_mob_reward_key = 0x7f1101f5;

	public static final int opos_mob_reward_open_key = 0x7f1101f6;

	public static final int opos_mob_reward_open_without_install_key = 0x7f1101f7;

	public static final int opos_mob_reward_spilt_key = 0x7f1101f8;

	public static final int opos_mob_reward_tips = 0x7f1101f9;

	public static final int opos_mob_reward_video_complete_key = 0x7f1101fa;

	public static final int opos_mob_reward_without_video_complete_key = 0x7f1101fb;

	public static final int opos_mob_web_return = 0x7f1101fc;

	public static final int opos_mob_web_ssl_error_cancel = 0x7f1101fd;

	public static final int opos_mob_web_ssl_error_confirm = 0x7f1101fe;

	public static final int opos_mob_web_ssl_error_tips = 0x7f1101ff;

	public static final int opos_mobad_logo_txt = 0x7f110200;

	public static final int opos_mobad_reward_count = 0x7f110201;

	public static final int other_login = 0x7f110202;

	public static final int password = 0x7f110203;

	public static final int password_invalid = 0x7f110204;

	public static final int password_not_equal = 0x7f110205;

	public static final int password_toggle_content_description = 0x7f110206;

	public static final int password_validation_hint = 0x7f110207;

	public static final int path_password_eye = 0x7f110208;

	public static final int path_password_eye_mask_strike_through = 0x7f110209;

	public static final int path_password_eye_mask_visible = 0x7f11020a;

	public static final int path_password_strike_through = 0x7f11020b;

	public static final int pay_sheet_title = 0x7f11020c;

	public static final int payment_failed_with_code = 0x7f11020d;

	public static final int payment_success = 0x7f11020e;

	public static final int pendant_bubble_broke_up = 0x7f11020f;

	public static final int pendant_bubble_broke_up_mine = 0x7f110210;

	public static final int phone_already_bind_other_account = 0x7f110211;

	public static final int phone_state_permission_purpose = 0x7f110212;

	/**
	 * As with h5_server_url, the value found through this ID is resolved from resources at run
	 * time, so the string can differ per configuration while this constant stays fixed.
	 */
	public static final int ping_server_url = 0x7f110213;

	public static final int please_input_correct_number = 0x7f110214;

	public static final int please_login_with_phone_number = 0x7f110215;

	public static final int policy_info = 0x7f110216;

	public static final int policy_statement_info = 0x7f110217;

	public static final int policy_statement_title = 0x7f110218;

	public static final int policy_title = 0x7f110219;

	public static final int privacy_check_message = 0x7f11021a;

	public static final int privacy_personal_info_protect = 0x7f11021b;

	public static final int privacy_terms_of_service = 0x7f11021c;

	public static final int progressbar_description = 0x7f11021d;

	public static final int pull_to_refresh = 0x7f11021e;

	public static final int push_cat_body = 0x7f11021f;

	public static final int push_cat_head = 0x7f110220;

	public static final int radiogroup_description = 0x7f110221;

	public static final int range_end = 0x7f110222;

	public static final int range_start = 0x7f110223;

	public static final int reality_show_captcha = 0x7f110224;

	public static final int refuse = 0x7f110225;

	public static final int release_to_refresh = 0x7f110226;

	public static final int reload = 0x7f110227;

	public static final int replace_special_chars = 0x7f110228;

	public static final int request_sd_card_permission_tip = 0x7f110229;

	public static final int request_set_wallpaper_permission_tip = 0x7f11022a;

	public static final int reset_password = 0x7f11022b;

	public static final int reset_pwd_token_timeout = 0x7f11022c;

	public static final int resim = 0x7f11022d;

	public static final int retry = 0x7f11022e;

	public static final int rn_tab_description = 0x7f11022f;

	public static final int role_trial_time_left_of_your_role = 0x7f110230;

	/**
	 * Holds 0x7f110231, the last value before the step of two that follows.
	 */
	public static final int role_trial_time_less_of_your_role = 0x7f110231;

	/**
	 * Jumps from 0x7f110231 on the field above to 0x7f110233, a step of two, so code must never
	 * derive an ID by adding to a neighbour's value; always name the field.
	 */
	public static final int scrollbar_description = 0x7f110233;

	public static final int sdk_set_feature_failed = 0x7f110234;

	public static final int sdk_set_feature_success = 0x7f110235;

	public static final int sdk_set_wallpaper_err_no_data = 0x7f110236;

	public static final int sdk_set_wallpaper_save_data_success = 0x7f110237;

	public static final int sdk_success = 0x7f110238;

	public static final int search_menu_title = 0x7f110239;

	public static final int selected = 0x7f11023a;

	public static final int send_auth_code = 0x7f11023b;

	public static final int server_error = 0x7f11023c;

	public static final int service_and_privacy = 0x7f11023d;

	public static final int service_and_privacy_ctc = 0x7f11023e;

	public static final int service_name = 0x7f11023f;

	public static final int service_name_ctc = 0x7f110240;

	public static final int service_provider_permission_desc = 0x7f110241;

	public static final int set_callshow_and_pendant_failed = 0x7f110242;

	public static final int set_callshow_failed = 0x7f110243;

	public static final int set_desk_wallpaper_failed = 0x7f110244;

	public static final int set_desk_wp_and_callshow_failed = 0x7f110245;

	public static final int set_desk_wp_and_pendant_failed = 0x7f110246;

	public static final int set_feature_failed_try_again = 0x7f110247;

	public static final int set_lock_wallpaper_failed = 0x7f110248;

	public static final int set_lock_wp_and_callshow_failed = 0x7f110249;

	public static final int set_lock_wp_and_pendant_failed = 0x7f11024a;

	public static final int set_password = 0x7f11024b;

	public static final int set_pendant_failed = 0x7f11024c;

	public static final int set_wallpaper_failed = 0x7f11024d;

	public static final int setting_network = 0x7f11024e;

	public static final int short_time_ring = 0x7f11024f;

	public static final int shou_qi_ask = 0x7f110250;

	public static final int sms_auth = 0x7f110251;

	public static final int something_wrong = 0x7f110252;

	public static final int spam_call = 0x7f110253;

	public static final int special_chars = 0x7f110254;

	public static final int spinbutton_description = 0x7f110255;

	public static final int state_busy_description = 0x7f110256;

	public static final int state_collapsed_description = 0x7f110257;

	public static final int state_expanded_description = 0x7f110258;

	public static final int state_mixed_description = 0x7f110259;

	public static final int state_off_description = 0x7f11025a;

	public static final int state_on_description = 0x7f11025b;

	public static final int state_unselected_description = 0x7f11025c;

	public static final int status_bar_notification_info_overflow = 0x7f11025d;

	public static final int summary_description = 0x7f11025e;

	public static final int switch_role = 0x7f11025f;

	public static final int sys_not_supported = 0x7f110260;

	public static final int tab = 0x7f110261;

	public static final int tablist_description = 0x7f110262;

	/**
	 * Whatever the resource behind this ID holds is read through the lookup; this class carries no
	 * format rules of its own.
	 */
	public static final int template_percent = 0x7f110263;

	public static final int tester_page = 0x7f110264;

	public static final int time_limit_trial_about_to_expired = 0x7f110265;

	public static final int time_limit_trial_expired = 0x7f110266;

	public static final int time_limit_trial_expired_of_role = 0x7f110267;

	public static final int time_limit_trial_expired_of_role_desc = 0x7f110268;

	public static final int time_out_fail = 0x7f110269;

	public static final int timer_description = 0x7f11026a;

	public static final int tinker_copy_apk_to_scope_storage = 0x7f11026b;

	public static final int tip_monthcard_expired = 0x7f11026c;

	public static final int tip_trial_expired = 0x7f11026d;

	public static final int toolbar_description = 0x7f11026e;

	public static final int trial_about_to_expired = 0x7f11026f;

	public static final int trial_expired = 0x7f110270;

	public static final int trial_expired_desc = 0x7f110271;

	public static final int trial_expired_desc_month_card = 0x7f110272;

	public static final int trial_no_trial_time_left_of_role = 0x7f110273;

	public static final int try_flush = 0x7f110274;

	/**
	 * Starts a long block sharing one prefix, running at steps of one from 0x7f110275 up to
	 * 0x7f1102a5.
	 */
	public static final int tt_appdownloader_button_cancel_download = 0x7f110275;

	public static final int tt_appdownloader_button_queue_for_wifi = 0x7f110276;

	public static final int tt_appdownloader_button_start_now = 0x7f110277;

	public static final int tt_appdownloader_download_percent = 0x7f110278;

	public static final int tt_appdownloader_download_remaining = 0x7f110279;

	public static final int tt_appdownloader_download_unknown_title = 0x7f11027a;

	public static final int tt_appdownloader_duration_hours = 0x7f11027b;

	public static final int tt_appdownloader_duration_minutes = 0x7f11027c;

	public static final int tt_appdownloader_duration_seconds = 0x7f11027d;

	public static final int tt_appdownloader_jump_unknown_source = 0x7f11027e;

	public static final int tt_appdownloader_label_cancel = 0x7f11027f;

	public static final int tt_appdownloader_label_cancel_directly = 0x7f110280;

	public static final int tt_appdownloader_label_ok = 0x7f110281;

	public static final int tt_appdownloader_label_reserve_wifi = 0x7f110282;

	public static final int tt_appdownloader_notification_download = 0x7f110283;

	public static final int tt_appdownloader_notification_download_complete_open = 0x7f110284;

	public static final int tt_appdownloader_notification_download_complete_with_install = 0x7f110285;

	public static final int tt_appdownloader_notification_download_complete_without_install = 0x7f110286;

	public static final int tt_appdownloader_notification_download_continue = 0x7f110287;

	public static final int tt_appdownloader_notification_download_delete = 0x7f110288;

	public static final int tt_appdownloader_notification_download_failed = 0x7f110289;

	public static final int tt_appdownloader_notification_download_install = 0x7f11028a;

	public static final int tt_appdownloader_notification_download_open = 0x7f11028b;

	public static final int tt_appdownloader_notification_download_pause = 0x7f11028c;

	public static final int tt_appdownloader_notification_download_restart = 0x7f11028d;

	public static final int tt_appdownloader_notification_download_resume = 0x7f11028e;

	public static final int tt_appdownloader_notification_download_space_failed = 0x7f11028f;

	public static final int tt_appdownloader_notification_download_waiting_net = 0x7f110290;

	public static final int tt_appdownloader_notification_download_waiting_wifi = 0x7f110291;

	public static final int tt_appdownloader_notification_downloading = 0x7f110292;

	public static final int tt_appdownloader_notification_install_finished_open = 0x7f110293;

	public static final int tt_appdownloader_notification_insufficient_space_error = 0x7f110294;

	public static final int tt_appdownloader_notification_need_wifi_for_size = 0x7f110295;

	public static final int tt_appdownloader_notification_no_internet_error = 0x7f110296;

	public static final int tt_appdownloader_notification_no_wifi_and_in_net = 0x7f110297;

	public static final int tt_appdownloader_notification_paused_in_background = 0x7f110298;

	public static final int tt_appdownloader_notification_pausing = 0x7f110299;

	public static final int tt_appdownloader_notification_prepare = 0x7f11029a;

	public static final int tt_appdownloader_notification_request_btn_no = 0x7f11029b;

	public static final int tt_appdownloader_notification_request_btn_yes = 0x7f11029c;

	public static final int tt_appdownloader_notification_request_message = 0x7f11029d;

	public static final int tt_appdownloader_notification_request_title = 0x7f11029e;

	public static final int tt_appdownloader_notification_waiting_download_complete_handler = 0x7f11029f;

	public static final int tt_appdownloader_resume_in_wifi = 0x7f1102a0;

	public static final int tt_appdownloader_tip = 0x7f1102a1;

	public static final int tt_appdownloader_wifi_recommended_body = 0x7f1102a2;

	public static final int tt_appdownloader_wifi_recommended_title = 0x7f1102a3;

	public static final int tt_appdownloader_wifi_required_body = 0x7f1102a4;

	public static final int tt_appdownloader_wifi_required_title = 0x7f1102a5;

	public static final int type_daily = 0x7f1102a6;

	public static final int type_month_card = 0x7f1102a7;

	public static final int type_push_role = 0x7f1102a8;

	public static final int type_trial = 0x7f1102a9;

	public static final int umcsdk_account_login = 0x7f1102aa;

	public static final int umcsdk_account_name = 0x7f1102ab;

	public static final int umcsdk_auto_login = 0x7f1102ac;

	public static final int umcsdk_auto_login_ing = 0x7f1102ad;

	public static final int umcsdk_capability = 0x7f1102ae;

	/**
	 * Holds 0x7f1102af, the value just before another gap in the sequence.
	 */
	public static final int umcsdk_capaids_text = 0x7f1102af;

	/**
	 * Steps from 0x7f1102af on the field above to 0x7f1102b1, skipping one value, which is another
	 * reason to reference IDs only by field name.
	 */
	public static final int umcsdk_cmcc_wap = 0x7f1102b1;

	public static final int umcsdk_cmcc_wifi = 0x7f1102b2;

	public static final int umcsdk_get = 0x7f1102b3;

	public static final int umcsdk_get_sms_code = 0x7f1102b4;

	public static final int umcsdk_getphonenumber_timeout = 0x7f1102b5;

	public static final int umcsdk_getsmscode_failure = 0x7f1102b6;

	public static final int umcsdk_hint_passwd = 0x7f1102b7;

	public static final int umcsdk_hint_username = 0x7f1102b8;

	public static final int umcsdk_local_mobile = 0x7f1102b9;

	public static final int umcsdk_login = 0x7f1102ba;

	public static final int umcsdk_login_account_info_expire = 0x7f1102bb;

	public static final int umcsdk_login_failure = 0x7f1102bc;

	public static final int umcsdk_login_ing = 0x7f1102bd;

	public static final int umcsdk_login_limit = 0x7f1102be;

	public static final int umcsdk_login_other_number = 0x7f1102bf;

	public static final int umcsdk_login_owner_number = 0x7f1102c0;

	public static final int umcsdk_login_success = 0x7f1102c1;

	public static final int umcsdk_network_error = 0x7f1102c2;

	public static final int umcsdk_oauth_version_name = 0x7f1102c3;

	public static final int umcsdk_openapi_error = 0x7f1102c4;

	public static final int umcsdk_other_wap = 0x7f1102c5;

	public static final int umcsdk_other_wifi = 0x7f1102c6;

	public static final int umcsdk_permission = 0x7f1102c7;

	public static final int umcsdk_permission_no = 0x7f1102c8;

	public static final int umcsdk_permission_ok = 0x7f1102c9;

	public static final int umcsdk_permission_tips = 0x7f1102ca;

	public static final int umcsdk_phonenumber_failure = 0x7f1102cb;

	public static final int umcsdk_pref_about = 0x7f1102cc;

	public static final int umcsdk_pref_item1 = 0x7f1102cd;

	public static final int umcsdk_pref_item2 = 0x7f1102ce;

	public static final int umcsdk_pref_value1 = 0x7f1102cf;

	public static final int umcsdk_pref_value2 = 0x7f1102d0;

	public static final int umcsdk_sms_login = 0x7f1102d1;

	public static final int umcsdk_smscode_error = 0x7f1102d2;

	public static final int umcsdk_smscode_wait_time = 0x7f1102d3;

	public static final int umcsdk_smslogin_failure = 0x7f1102d4;

	public static final int umcsdk_sure = 0x7f1102d5;

	public static final int umcsdk_switch_account = 0x7f1102d6;

	public static final int umcsdk_verify_identity = 0x7f1102d7;

	public static final int umcsdk_version_name = 0x7f1102d8;

	/**
	 * After the prefixed block above, plain names resume at 0x7f1102d9, again one past the block's
	 * last field at 0x7f1102d8.
	 */
	public static final int un_conn_network = 0x7f1102d9;

	public static final int unknown_error = 0x7f1102da;

	public static final int update_finish_msg = 0x7f1102db;

	public static final int user_month_card_role = 0x7f1102dc;

	public static final int user_month_card_role_success = 0x7f1102dd;

	public static final int ussd = 0x7f1102de;

	public static final int vsim = 0x7f1102df;

	public static final int wallpaper_preview_name = 0x7f1102e0;

	public static final int wallpaper_start_no_role_id = 0x7f1102e1;

	public static final int wap_push_danger_content = 0x7f1102e2;

	public static final int wap_push_message_header = 0x7f1102e3;

	public static final int web_request_time_out = 0x7f1102e4;

	public static final int wechatpay_label = 0x7f1102e5;

	public static final int wxpay_exception = 0x7f1102e6;

	public static final int you_can_buy_this_role = 0x7f1102e7;

	public static final int you_can_buy_this_role_or_buy_month_card = 0x7f1102e8;

	public static final int you_can_buy_this_role_or_buy_month_card_to_exp = 0x7f1102e9;

	public static final int you_can_buy_this_role_or_use_month_card = 0x7f1102ea;

	/**
	 * The highest ID in the class, 0x7f1102eb; its low 16 bits are 747 in decimal.
	 */
	public static final int you_can_buy_this_role_to_exp = 0x7f1102eb;

	/**
	 * Private and empty so no instance can be created; the class exists only as a namespace for
	 * the static fields above.
	 */
	private R$string() {
	}
}
