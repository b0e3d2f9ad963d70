/*
 * Maps several hundred text-entry names to fixed int identifiers through public static final
 * fields that callers read directly; there are no methods and nothing is computed. Most fields
 * carry a literal initializer, which makes them compile-time constants that javac copies into each
 * calling class when that class is compiled. The other 56 fields are declared without a value and
 * get theirs from the static initializer at the end, which the JVM runs once, before the first
 * read of any of them. Every field is final, so the class holds no state that can change, and the
 * only order it relies on is that initialization finishes before those 56 fields are read.
 */
package com.sb.sdk;

/**
 * Being final, the class cannot be subclassed. No constructor is declared, so javac adds a public
 * no-argument one and instances can be created, but they carry nothing because every member is
 * static. Callers reach a field as StringResources.name, so renaming a field breaks each caller at
 * compile time rather than at run time.
 */
public final class StringResources {
    /**
     * A literal initializer makes this a constant variable. A caller compiled against 2131886109
     * keeps that number in its own class file, even if this line later changes, until the caller
     * is recompiled. Reading it also does not cause this class to be initialized. The value rises
     * by one to 2131886110 on the next field, but the step between neighbours is not fixed.
     */
    public static final int abc_action_bar_home_description = 2131886109;

    public static final int abc_action_bar_up_description = 2131886110;

    public static final int abc_action_menu_overflow_description = 2131886111;

    public static final int abc_action_mode_done = 2131886112;

    public static final int abc_activity_chooser_view_see_all = 2131886113;

    public static final int abc_activitychooserview_choose_application = 2131886114;

    public static final int abc_capital_off = 2131886115;

    public static final int abc_capital_on = 2131886116;

    public static final int abc_menu_alt_shortcut_label = 2131886117;

    public static final int abc_menu_ctrl_shortcut_label = 2131886118;

    public static final int abc_menu_delete_shortcut_label = 2131886119;

    public static final int abc_menu_enter_shortcut_label = 2131886120;

    public static final int abc_menu_function_shortcut_label = 2131886121;

    public static final int abc_menu_meta_shortcut_label = 2131886122;

    public static final int abc_menu_shift_shortcut_label = 2131886123;

    public static final int abc_menu_space_shortcut_label = 2131886124;

    public static final int abc_menu_sym_shortcut_label = 2131886125;

    public static final int abc_prepend_shortcut_label = 2131886126;

    public static final int abc_search_hint = 2131886127;

    public static final int abc_searchview_description_clear = 2131886128;

    public static final int abc_searchview_description_query = 2131886129;

    public static final int abc_searchview_description_search = 2131886130;

    public static final int abc_searchview_description_submit = 2131886131;

    public static final int abc_searchview_description_voice = 2131886132;

    public static final int abc_shareactionprovider_share_with = 2131886133;

    public static final int abc_shareactionprovider_share_with_application = 2131886134;

    public static final int abc_toolbar_collapse_description = 2131886135;

    /**
     * The step from abc_toolbar_collapse_description (2131886135) to this value is 7, not 1. An id
     * therefore cannot be derived by adding an offset to a neighbour, and each one has to be read
     * by its own name.
     */
    public static final int accept = 2131886142;

    public static final int account_already_exists = 2131886143;

    public static final int account_details = 2131886144;

    public static final int account_image_description = 2131886146;

    public static final int account_settings_confirm_password = 2131886155;

    public static final int account_settings_example_jabber_id = 2131886156;

    public static final int account_settings_hostname = 2131886157;

    public static final int account_settings_jabber_id = 2131886158;

    public static final int account_settings_password = 2131886159;

    public static final int account_settings_port = 2131886160;

    public static final int account_status_bind_failure = 2131886162;

    public static final int account_status_connecting = 2131886163;

    public static final int account_status_disabled = 2131886164;

    public static final int account_status_host_unknown = 2131886165;

    public static final int account_status_incompatible_server = 2131886167;

    public static final int account_status_no_internet = 2131886170;

    public static final int account_status_not_found = 2131886171;

    public static final int account_status_offline = 2131886172;

    public static final int account_status_online = 2131886173;

    public static final int account_status_policy_violation = 2131886174;

    public static final int account_status_regis_conflict = 2131886175;

    public static final int account_status_regis_fail = 2131886176;

    public static final int account_status_regis_not_sup = 2131886177;

    public static final int account_status_regis_success = 2131886178;

    public static final int account_status_regis_web = 2131886179;

    public static final int account_status_stream_error = 2131886180;

    public static final int account_status_stream_opening_error = 2131886181;

    public static final int account_status_tls_error = 2131886182;

    public static final int account_status_tor_unavailable = 2131886183;

    public static final int account_status_unauthorized = 2131886184;

    public static final int account_status_unknown = 2131886185;

    public static final int action_accounts = 2131886188;

    public static final int action_add = 2131886189;

    public static final int action_add_account = 2131886190;

    public static final int action_add_account_with_certificate = 2131886191;

    public static final int action_add_phone_book = 2131886193;

    public static final int action_block_buddy = 2131886194;

    public static final int action_block_domain = 2131886195;

    public static final int action_buddy_details = 2131886196;

    public static final int action_contact_details = 2131886198;

    public static final int action_delete_buddy = 2131886199;

    public static final int action_edit_buddy = 2131886200;

    public static final int action_edit_subject = 2131886201;

    public static final int action_end_conversation = 2131886202;

    public static final int action_muc_details = 2131886203;

    public static final int action_renew_certificate = 2131886204;

    public static final int action_search = 2131886205;

    public static final int action_secure = 2131886206;

    public static final int action_unblock_buddy = 2131886210;

    public static final int action_unblock_domain = 2131886211;

    public static final int add = 2131886218;

    public static final int add_account = 2131886219;

    public static final int add_anway = 2131886220;

    public static final int add_back = 2131886221;

    public static final int add_buddy = 2131886222;

    public static final int add_contact = 2131886224;

    public static final int add_phone_book_text = 2131886227;

    public static final int add_to_buddy = 2131886230;

    public static final int admin = 2131886233;

    public static final int advanced_mode = 2131886234;

    public static final int all_accounts_on_this_device = 2131886235;

    public static final int all_omemo_keys_have_been_verified = 2131886236;

    public static final int allow = 2131886238;

    public static final int also_end_conversation = 2131886239;

    public static final int always = 2131886240;

    /**
     * This is a blank final, and the static block below sets it to 2131886249. That places it
     * between always (2131886240) and appbar_scrolling_view_behavior (2131886255). It is not a
     * constant expression, so it cannot serve as a switch case label or as an annotation element
     * value.
     */
    public static final int apk;

    /**
     * The static block sets this to 2131886253, four above apk. The first read of either field, or
     * of any other blank final here, triggers class initialization if it has not yet run, and all
     * 56 assignments happen at that point.
     */
    public static final int app_name;

    public static final int appbar_scrolling_view_behavior = 2131886255;

    public static final int application_found_to_open_website = 2131886256;

    public static final int are_you_sure_verify_fingerprint = 2131886257;

    public static final int ask_for_presence_updates = 2131886258;

    public static final int ask_question = 2131886260;

    public static final int attach_choose_picture = 2131886262;

    public static final int attach_file = 2131886263;

    public static final int attach_record_video = 2131886264;

    public static final int attach_record_voice = 2131886265;

    public static final int attach_take_picture = 2131886266;

    /**
     * The static block sets this to 2131886267, one above attach_take_picture (2131886266).
     * Callers load this field at run time, so changing its value reaches them without recompiling
     * them, unlike the literal fields around it.
     */
    public static final int audio;

    public static final int authenticate_with_certificate = 2131886269;

    public static final int autodiscovery_offline_empty_notice = 2131886279;

    public static final int autodiscovery_online_empty_notice = 2131886280;

    public static final int automatically = 2131886282;

    public static final int avatar_has_been_published = 2131886283;

    /**
     * The static block sets this to 2131886286, between avatar_has_been_published (2131886283) and
     * ban_from_conference (2131886287). Removing its assignment there would not compile, because a
     * blank static final must be definitely assigned by the end of class initialization.
     */
    public static final int backup_channel_name;

    public static final int ban_from_conference = 2131886287;

    public static final int ban_now = 2131886288;

    public static final int barcode_does_not_contain_fingerprints_for_this_conversation = 2131886290;

    public static final int battery_optimizations_enabled = 2131886294;

    public static final int battery_optimizations_enabled_dialog = 2131886295;

    public static final int battery_optimizations_enabled_explained = 2131886296;

    public static final int blindly_trusted_omemo_keys = 2131886298;

    public static final int block = 2131886299;

    public static final int block_buddy = 2131886301;

    public static final int block_buddy_text = 2131886302;

    public static final int block_domain_text = 2131886305;

    public static final int block_entire_domain = 2131886306;

    public static final int block_jabber_id = 2131886310;

    public static final int block_stranger = 2131886311;

    public static final int blocked = 2131886312;

    public static final int bookmark_already_exists = 2131886313;

    public static final int bottom_sheet_behavior = 2131886314;

    public static final int buddy = 2131886327;

    public static final int buddy_added_you = 2131886328;

    public static final int buddy_already_exists = 2131886329;

    public static final int buddy_are_typing = 2131886330;

    public static final int buddy_asks_for_presence_subscription = 2131886331;

    public static final int buddy_blocked = 2131886332;

    public static final int buddy_blocked_past_tense = 2131886333;

    public static final int buddy_full_name = 2131886334;

    public static final int buddy_has_no_pgp_key = 2131886335;

    public static final int buddy_has_stopped_typing = 2131886336;

    public static final int buddy_have_no_pgp_keys = 2131886337;

    public static final int buddy_have_stopped_typing = 2131886338;

    public static final int buddy_is_typing = 2131886339;

    public static final int buddy_list_btn = 2131886340;

    public static final int buddy_of = 2131886341;

    /**
     * This value is 52 above buddy_of (2131886341), which shows how far apart consecutive names in
     * this class can be.
     */
    public static final int cancel = 2131886393;

    public static final int cancel_transmission = 2131886396;

    public static final int cancelled = 2131886397;

    public static final int captcha_hint = 2131886398;

    public static final int captcha_required = 2131886399;

    public static final int certicate_info_not_available = 2131886401;

    public static final int certificate_chain_is_not_trusted = 2131886402;

    public static final int certificate_cn = 2131886403;

    public static final int certificate_does_not_contain_jid = 2131886404;

    public static final int certificate_information = 2131886405;

    public static final int certificate_issuer = 2131886406;

    public static final int certificate_not_found = 2131886407;

    public static final int certificate_o = 2131886408;

    public static final int certificate_sha1 = 2131886409;

    public static final int certificate_subject = 2131886410;

    public static final int change_password = 2131886416;

    public static final int change_password_on_server = 2131886431;

    public static final int change_presence = 2131886442;

    public static final int character_counter_content_description = 2131886446;

    public static final int character_counter_pattern = 2131886448;

    public static final int check_x_filesize = 2131886451;

    public static final int check_x_filesize_on_host = 2131886452;

    /**
     * The static block sets this to 2131886453, between check_x_filesize_on_host (2131886452) and
     * choose_file (2131886455). A second assignment anywhere would be rejected, because a final
     * field can be assigned only once.
     */
    public static final int checking_x;

    public static final int choose_file = 2131886455;

    public static final int choose_participants = 2131886456;

    public static final int choose_presence = 2131886457;

    public static final int choose_quick_action = 2131886458;

    public static final int clear_history_msg = 2131886461;

    public static final int clear_other_devices = 2131886462;

    public static final int clear_other_devices_desc = 2131886463;

    public static final int conference_address = 2131886489;

    /**
     * The static block supplies 2131886490. With conference_address (2131886489) before it and
     * conference_banned (2131886491) after it, the three form a consecutive run split across
     * literal and blank finals.
     */
    public static final int conference_address_example;

    public static final int conference_banned = 2131886491;

    public static final int conference_creation_failed = 2131886493;

    public static final int conference_kicked = 2131886494;

    public static final int conference_members_only = 2131886495;

    public static final int conference_options = 2131886496;

    public static final int conference_requires_password = 2131886497;

    public static final int conference_shutdown = 2131886498;

    public static final int conference_subject = 2131886499;

    public static final int conference_unknown_error = 2131886500;

    public static final int conferences = 2131886501;

    public static final int confirm = 2131886502;

    public static final int confirm_password = 2131886503;

    public static final int connect = 2131886506;

    public static final int connected_accounts = 2131886507;

    public static final int contact_added_you = 2131886510;

    public static final int contact_already_exists = 2131886511;

    public static final int contact_asks_for_presence_subscription = 2131886512;

    public static final int contact_has_read_up_to_this_point = 2131886517;

    public static final int contact_has_stopped_typing = 2131886518;

    public static final int contact_is_typing = 2131886520;

    public static final int contact_number = 2131886523;

    public static final int conversations_list_btn_text = 2131886528;

    public static final int copy_fingerprint = 2131886530;

    public static final int copy_omemo_clipboard_description = 2131886532;

    public static final int copy_original_url = 2131886533;

    public static final int copy_otr_clipboard_description = 2131886534;

    public static final int copy_to_clipboard = 2131886535;

    public static final int correct_message = 2131886540;

    public static final int corresponding_conversations_closed = 2131886541;

    public static final int could_not_change_affiliation = 2131886542;

    public static final int could_not_change_password = 2131886543;

    public static final int could_not_change_role = 2131886544;

    public static final int could_not_modify_conference_options = 2131886545;

    public static final int could_not_verify_fingerprint = 2131886546;

    public static final int crash_report_message = 2131886551;

    public static final int crash_report_title = 2131886552;

    public static final int create = 2131886553;

    public static final int create_account = 2131886554;

    public static final int create_buddy = 2131886555;

    public static final int create_conference = 2131886556;

    public static final int creating_conference = 2131886557;

    public static final int current_password = 2131886558;

    public static final int data_saver_enabled = 2131886561;

    public static final int data_saver_enabled_explained = 2131886562;

    public static final int decrypt = 2131886565;

    /**
     * The static block sets this to 2131886566, one above decrypt (2131886565). A switch over ids
     * cannot use this field as a case label, so code that matches it needs an equality test read
     * at run time.
     */
    public static final int decryption_failed;

    /**
     * The static block sets this to 2131886569, three above decryption_failed and two below
     * define_roundedimageview (2131886571).
     */
    public static final int default_resource;

    public static final int define_roundedimageview = 2131886571;

    public static final int delete = 2131886572;

    public static final int delete_bookmark = 2131886573;

    public static final int delete_buddy = 2131886574;

    public static final int delete_contact = 2131886575;

    public static final int delete_fingerprint = 2131886587;

    public static final int delete_message = 2131886588;

    public static final int delete_messages = 2131886589;

    public static final int delete_selected_keys = 2131886590;

    public static final int delete_single_message = 2131886591;

    public static final int delete_x_file = 2131886592;

    public static final int demo_email = 2131886593;

    public static final int demo_password = 2131886594;

    public static final int device_does_not_support_battery_op = 2131886603;

    public static final int device_does_not_support_certificates = 2131886604;

    public static final int device_does_not_support_data_saver = 2131886605;

    public static final int dialog_manage_certs_negativebutton = 2131886631;

    public static final int dialog_manage_certs_positivebutton = 2131886632;

    public static final int dialog_manage_certs_title = 2131886633;

    public static final int dialog_title_create_buddy = 2131886636;

    public static final int dialog_title_create_conference = 2131886637;

    public static final int dialog_title_join_conference = 2131886639;

    public static final int disable = 2131886653;

    public static final int disable_all_accounts = 2131886656;

    public static final int disable_encryption = 2131886659;

    public static final int disable_encryption_message = 2131886660;

    public static final int disable_foreground_service = 2131886661;

    public static final int disable_notifications = 2131886662;

    public static final int disable_now = 2131886663;

    public static final int distrust_omemo_key = 2131886669;

    public static final int distrust_omemo_key_text = 2131886670;

    public static final int document = 2131886673;

    public static final int done = 2131886679;

    /**
     * This is the first of five blank finals in a row. The static block gives them 2131886683
     * through 2131886687 in declaration order, a few above done (2131886679).
     */
    public static final int download_failed_could_not_connect;

    /**
     * The static block sets this to 2131886684. The order of the assignments there does not
     * matter, since each one writes a different field and none reads another.
     */
    public static final int download_failed_could_not_write_file;

    /**
     * The static block sets this to 2131886685. None of the 56 assignments reads another field, so
     * moving this one within the block changes nothing.
     */
    public static final int download_failed_file_not_found;

    /**
     * The static block sets this to 2131886686, one below download_x_file.
     */
    public static final int download_failed_server_not_found;

    /**
     * The static block sets this to 2131886687, the last value in the five-field run. Then ebook,
     * also a blank final, takes 2131886697 before the literals resume with edit at 2131886698.
     */
    public static final int download_x_file;

    /**
     * The static block sets this to 2131886697, one below edit (2131886698), so the numbers still
     * rise with the names even though the value is written far from this declaration.
     */
    public static final int ebook;

    public static final int edit = 2131886698;

    public static final int edit_subject_hint = 2131886699;

    public static final int eight_hours = 2131886700;

    public static final int elv_item_deleted = 2131886701;

    public static final int elv_n_items_deleted = 2131886702;

    public static final int elv_undo = 2131886703;

    public static final int elv_undo_all = 2131886704;

    public static final int email = 2131886705;

    public static final int enable = 2131886716;

    public static final int enable_all_accounts = 2131886719;

    public static final int enable_notifications = 2131886720;

    public static final int encrypting_message = 2131886721;

    public static final int encryption_choice_omemo = 2131886722;

    public static final int encryption_choice_otr = 2131886723;

    public static final int encryption_choice_pgp = 2131886724;

    public static final int encryption_choice_unencrypted = 2131886725;

    public static final int enter_buddy = 2131886728;

    public static final int enter_password = 2131886729;

    public static final int error = 2131886730;

    /**
     * The static block sets this to 2131886734, after error (2131886730). The next field takes
     * 2131886735, and error_compressing_image follows at 2131886736.
     */
    public static final int error_channel_description;

    /**
     * The value is 2131886735, assigned during class initialization. The JVM finishes
     * initialization before any other thread may use the class, so a read from another thread sees
     * this value and not the default 0.
     */
    public static final int error_channel_name;

    public static final int error_compressing_image = 2131886736;

    public static final int error_fetching_omemo_key = 2131886739;

    public static final int error_file_not_found = 2131886741;

    public static final int error_io_exception = 2131886746;

    public static final int error_message = 2131886747;

    public static final int error_no_keys_to_trust = 2131886753;

    public static final int error_no_keys_to_trust_presence = 2131886754;

    public static final int error_no_keys_to_trust_server_error = 2131886755;

    public static final int error_not_an_image_file = 2131886756;

    public static final int error_out_of_memory = 2131886757;

    public static final int error_publish_avatar_converting = 2131886761;

    public static final int error_publish_avatar_no_server_support = 2131886762;

    public static final int error_publish_avatar_offline = 2131886763;

    public static final int error_publish_avatar_server_reject = 2131886764;

    public static final int error_saving_avatar = 2131886765;

    public static final int error_security_exception_during_image_copy = 2131886766;

    public static final int error_trustkey_bundle = 2131886769;

    public static final int error_trustkey_device_list = 2131886770;

    public static final int error_trustkey_general = 2131886771;

    public static final int error_trustkey_hint_mutual = 2131886772;

    public static final int error_trustkeys_title = 2131886773;

    public static final int error_unable_to_create_temporary_file = 2131886774;

    public static final int fab_transformation_scrim_behavior = 2131886798;

    public static final int fab_transformation_sheet_behavior = 2131886799;

    public static final int feature_not_implemented = 2131886813;

    public static final int fetching_history_from_server = 2131886814;

    public static final int fetching_keys = 2131886815;

    public static final int fetching_mam_prefs = 2131886816;

    /**
     * The static block sets this to 2131886817, one above fetching_mam_prefs (2131886816). It is
     * the first of three blank finals that interleave with the literal fields file_too_large and
     * file_url.
     */
    public static final int file;

    /**
     * The static block sets this to 2131886818. A read from another class compiles to a real field
     * access, so this class must be loadable at run time. The literal file_too_large just below
     * would instead be inlined by the compiler.
     */
    public static final int file_deleted;

    public static final int file_too_large = 2131886819;

    /**
     * The static block sets this to 2131886820, the one value between the literals file_too_large
     * (2131886819) and file_url (2131886821).
     */
    public static final int file_transmission_failed;

    public static final int file_url = 2131886821;

    public static final int finish = 2131886822;

    /**
     * The static block sets this to 2131886825, three above finish (2131886822).
     */
    public static final int foreground_service_channel_description;

    /**
     * The static block sets this to 2131886826, one above the field before it.
     */
    public static final int foreground_service_channel_name;

    /**
     * The static block sets this to 2131886841, six below gp_long (2131886847).
     */
    public static final int gif;

    public static final int gp_long = 2131886847;

    public static final int gp_medium = 2131886848;

    public static final int gp_short = 2131886849;

    public static final int grant_admin_privileges = 2131886850;

    public static final int grant_membership = 2131886851;

    public static final int hide_bottom_view_on_scroll_behavior = 2131886854;

    public static final int hide_inactive_devices = 2131886856;

    public static final int hide_offline = 2131886858;

    public static final int honeywell_offline_empty_notice = 2131886860;

    public static final int honeywell_online_empty_notice = 2131886861;

    public static final int hostname = 2131886862;

    public static final int hostname_example = 2131886863;

    public static final int hostname_or_onion = 2131886864;

    public static final int i_followed_this_link_from_a_trusted_source = 2131886867;

    public static final int ignore = 2131886869;

    /**
     * The static block sets this to 2131886870, between ignore (2131886869) and in_progress
     * (2131886871).
     */
    public static final int image;

    public static final int in_progress = 2131886871;

    public static final int install = 2131886879;

    public static final int install_openkeychain = 2131886880;

    public static final int invalid_barcode = 2131886882;

    public static final int invalid_jid = 2131886883;

    public static final int invalid_username = 2131886884;

    public static final int invite_again = 2131886885;

    public static final int invite_buddy = 2131886886;

    public static final int jid_does_not_match_certificate = 2131886889;

    public static final int join = 2131886891;

    public static final int join_conference = 2131886892;

    public static final int join_or_create_conference = 2131886893;

    public static final int joining_conference = 2131886894;

    public static final int just_now = 2131886895;

    public static final int key_xmpp_offline_text = 2131886898;

    public static final int key_xmpp_online_text = 2131886899;

    public static final int label_accept = 2131886901;

    public static final int label_account = 2131886902;

    public static final int label_buddy_id = 2131886907;

    public static final int label_cancel = 2131886909;

    public static final int label_display_name = 2131886917;

    public static final int label_xmpp_account = 2131886931;

    public static final int last_seen_day = 2131886933;

    public static final int last_seen_days = 2131886934;

    public static final int last_seen_hour = 2131886935;

    public static final int last_seen_hours = 2131886936;

    public static final int last_seen_min = 2131886937;

    public static final int last_seen_mins = 2131886938;

    public static final int last_seen_now = 2131886939;

    public static final int leave = 2131886942;

    public static final int library_roundedimageview_author = 2131886943;

    public static final int library_roundedimageview_authorWebsite = 2131886944;

    public static final int library_roundedimageview_isOpenSource = 2131886945;

    public static final int library_roundedimageview_libraryDescription = 2131886946;

    public static final int library_roundedimageview_libraryName = 2131886947;

    public static final int library_roundedimageview_libraryVersion = 2131886948;

    public static final int library_roundedimageview_libraryWebsite = 2131886949;

    public static final int library_roundedimageview_licenseId = 2131886950;

    public static final int library_roundedimageview_repositoryLink = 2131886951;

    public static final int load_more_messages = 2131886952;

    public static final int location = 2131886954;

    public static final int login = 2131886956;

    public static final int logout = 2131886957;

    public static final int magic_create_text = 2131886961;

    public static final int mam_prefs = 2131886963;

    public static final int manual_verification_explanation = 2131886967;

    public static final int manually_verify = 2131886970;

    /**
     * The static block sets this to 2131886977, seven above manually_verify (2131886970).
     */
    public static final int mark_as_read;

    /**
     * The static block sets this to 2131886999, one below member (2131887000).
     */
    public static final int me;

    public static final int member = 2131887000;

    public static final int members_only = 2131887001;

    public static final int message_copied_to_clipboard = 2131887016;

    public static final int message_decrypting = 2131887017;

    public static final int message_failed_to_secure_text = 2131887018;

    public static final int message_options = 2131887035;

    /**
     * The static block sets this to 2131887036, between message_options (2131887035) and
     * mgmt_account_are_you_sure (2131887038).
     */
    public static final int messages_channel_name;

    public static final int mgmt_account_are_you_sure = 2131887038;

    public static final int mgmt_account_delete = 2131887039;

    public static final int mgmt_account_delete_confirm_text = 2131887040;

    public static final int mgmt_account_disable = 2131887041;

    public static final int mgmt_account_enable = 2131887042;

    public static final int mgmt_account_publish_avatar = 2131887043;

    public static final int mgmt_account_publish_pgp = 2131887044;

    public static final int minute_ago = 2131887047;

    public static final int minutes_ago = 2131887048;

    public static final int missing_internet_permission = 2131887050;

    public static final int missing_keys_from_x = 2131887051;

    public static final int missing_omemo_keys = 2131887052;

    public static final int missing_presence_subscription = 2131887053;

    public static final int missing_presence_subscription_with_x = 2131887054;

    public static final int missing_public_keys = 2131887055;

    public static final int moderated = 2131887060;

    public static final int moderator = 2131887061;

    public static final int modified_conference_options = 2131887062;

    public static final int msg_has_delivered = 2131887065;

    public static final int msg_has_seen = 2131887066;

    /**
     * This is the first of six blank finals with the mtm_ prefix. The static block gives them
     * 2131887072 through 2131887077 in declaration order, and
     * mtrl_chip_close_icon_content_description follows at 2131887079.
     */
    public static final int mtm_accept_cert;

    /**
     * The static block sets this to 2131887073.
     */
    public static final int mtm_accept_servername;

    /**
     * The static block sets this to 2131887074. Like the rest of the run, it is usable only where
     * a run-time int is allowed, not where a constant expression is required.
     */
    public static final int mtm_cert_details;

    /**
     * The static block sets this to 2131887075.
     */
    public static final int mtm_connect_anyway;

    /**
     * The static block sets this to 2131887076.
     */
    public static final int mtm_hostname_mismatch;

    /**
     * The static block sets this to 2131887077, the end of the six-field run.
     */
    public static final int mtm_trust_anchor;

    public static final int mtrl_chip_close_icon_content_description = 2131887079;

    public static final int network_is_unreachable = 2131887133;

    public static final int never = 2131887134;

    public static final int new_password = 2131887138;

    public static final int next = 2131887143;

    public static final int nick_in_use = 2131887145;

    public static final int no_accounts = 2131887146;

    public static final int no_affiliation = 2131887148;

    public static final int no_application_found_to_display_location = 2131887150;

    public static final int no_application_found_to_open_file = 2131887151;

    public static final int no_application_found_to_open_link = 2131887152;

    public static final int no_application_to_share_uri = 2131887153;

    public static final int no_camera_permission = 2131887157;

    public static final int no_conference_server_found = 2131887158;

    public static final int no_keys_just_confirm = 2131887167;

    public static final int no_message_found = 2131887169;

    /**
     * The static block sets this to 2131887171, between no_message_found (2131887169) and
     * no_otr_session_found (2131887175).
     */
    public static final int no_more_history_on_server;

    public static final int no_otr_session_found = 2131887175;

    public static final int no_permission_to_access_x = 2131887176;

    public static final int no_pgp_key = 2131887177;

    public static final int no_pgp_keys = 2131887178;

    public static final int no_role = 2131887180;

    public static final int no_storage_permission = 2131887181;

    public static final int non_anonymous = 2131887182;

    public static final int none = 2131887183;

    public static final int not_a_valid_port = 2131887184;

    public static final int not_connected_try_again = 2131887185;

    /**
     * The static block sets this to 2131887186, between not_connected_try_again (2131887185) and
     * not_fetching_history_retention_period (2131887187).
     */
    public static final int not_encrypted_for_this_device;

    public static final int not_fetching_history_retention_period = 2131887187;

    public static final int not_in_roster = 2131887189;

    public static final int not_trusted = 2131887191;

    public static final int not_valid_hostname = 2131887192;

    public static final int notification_export_logs_title = 2131887194;

    /**
     * The static block sets this to 2131887195. From notification_export_logs_title (2131887194)
     * to notify_never (2131887198), the values are consecutive even though the three fields in the
     * middle are blank finals.
     */
    public static final int notification_group_messages;

    /**
     * The static block sets this to 2131887196.
     */
    public static final int notification_group_status_information;

    /**
     * The static block sets this to 2131887197, one below notify_never.
     */
    public static final int notification_ringtone;

    public static final int notify_never = 2131887198;

    public static final int notify_on_all_messages = 2131887199;

    public static final int notify_only_when_highlighted = 2131887200;

    public static final int notify_paused = 2131887201;

    public static final int offering = 2131887211;

    /**
     * The static block sets this to 2131887212, between offering (2131887211) and ok (2131887214).
     */
    public static final int offering_x_file;

    public static final int ok = 2131887214;

    /**
     * The static block sets this to 2131887221, one below omemo_fingerprint (2131887222).
     */
    public static final int omemo_decryption_failed;

    public static final int omemo_fingerprint = 2131887222;

    public static final int omemo_fingerprint_selected_message = 2131887223;

    public static final int omemo_fingerprint_x509 = 2131887224;

    public static final int omemo_fingerprint_x509_selected_message = 2131887225;

    /**
     * The static block sets this to 2131887226, between omemo_fingerprint_x509_selected_message
     * (2131887225) and once (2131887227).
     */
    public static final int omemo_setting_default;

    public static final int once = 2131887227;

    public static final int one_hour = 2131887228;

    public static final int online_right_now = 2131887230;

    public static final int open_website = 2131887231;

    public static final int open_x_file = 2131887232;

    public static final int openkeychain_not_installed = 2131887233;

    public static final int openkeychain_required = 2131887234;

    public static final int openkeychain_required_long = 2131887235;

    public static final int openpgp_error = 2131887236;

    public static final int openpgp_has_been_published = 2131887237;

    public static final int openpgp_install_openkeychain_via = 2131887238;

    public static final int openpgp_key_id = 2131887239;

    public static final int openpgp_key_selected = 2131887240;

    public static final int openpgp_list_preference_none = 2131887241;

    public static final int openpgp_messages_found = 2131887242;

    public static final int openpgp_no_key_selected = 2131887243;

    public static final int or_long_press_for_default = 2131887247;

    public static final int other_devices = 2131887249;

    public static final int otr_fingerprint = 2131887250;

    public static final int otr_fingerprint_selected_message = 2131887251;

    public static final int otr_session_not_started = 2131887252;

    public static final int outcast = 2131887253;

    public static final int owner = 2131887256;

    public static final int participant = 2131887259;

    public static final int password = 2131887260;

    public static final int password_changed = 2131887261;

    public static final int password_should_not_be_empty = 2131887277;

    public static final int password_toggle_content_description = 2131887279;

    public static final int passwords_do_not_match = 2131887281;

    public static final int path_password_eye = 2131887282;

    public static final int path_password_eye_mask_strike_through = 2131887283;

    public static final int path_password_eye_mask_visible = 2131887284;

    public static final int path_password_strike_through = 2131887285;

    public static final int payment_required = 2131887289;

    /**
     * The static block sets this to 2131887290, between payment_required (2131887289) and
     * perform_action_with (2131887292).
     */
    public static final int pdf_document;

    public static final int perform_action_with = 2131887292;

    public static final int pgp_message = 2131887309;

    public static final int pick_your_username = 2131887320;

    public static final int picture_compression = 2131887321;

    public static final int please_wait_for_keys_to_be_fetched = 2131887331;

    public static final int preemptively_grant = 2131887340;

    public static final int pref_accept_files = 2131887341;

    public static final int pref_accept_files_summary = 2131887342;

    public static final int pref_advanced_options = 2131887343;

    public static final int pref_allow_message_correction = 2131887344;

    public static final int pref_allow_message_correction_summary = 2131887345;

    public static final int pref_attachments = 2131887346;

    public static final int pref_autojoin = 2131887347;

    public static final int pref_autojoin_summary = 2131887348;

    public static final int pref_automatically_delete_messages = 2131887349;

    public static final int pref_automatically_delete_messages_description = 2131887350;

    public static final int pref_away_when_screen_off = 2131887351;

    public static final int pref_away_when_screen_off_summary = 2131887352;

    public static final int pref_blind_trust_before_verification = 2131887353;

    public static final int pref_blind_trust_before_verification_summary = 2131887354;

    public static final int pref_broadcast_last_activity = 2131887355;

    public static final int pref_broadcast_last_activity_summary = 2131887356;

    public static final int pref_chat_states = 2131887357;

    public static final int pref_chat_states_summary = 2131887358;

    public static final int pref_clean_cache = 2131887359;

    public static final int pref_clean_cache_summary = 2131887360;

    public static final int pref_clean_private_storage = 2131887361;

    public static final int pref_clean_private_storage_summary = 2131887362;

    public static final int pref_conference_name = 2131887363;

    public static final int pref_conference_name_summary = 2131887364;

    public static final int pref_confirm_messages = 2131887365;

    public static final int pref_confirm_messages_summary = 2131887366;

    public static final int pref_connection_options = 2131887367;

    public static final int pref_delete_omemo_identities = 2131887368;

    public static final int pref_delete_omemo_identities_summary = 2131887369;

    public static final int pref_display_enter_key = 2131887370;

    public static final int pref_display_enter_key_summary = 2131887371;

    public static final int pref_dnd_on_silent_mode = 2131887372;

    public static final int pref_dnd_on_silent_mode_summary = 2131887373;

    public static final int pref_dont_trust_system_cas_summary = 2131887374;

    public static final int pref_dont_trust_system_cas_title = 2131887375;

    public static final int pref_enter_is_send = 2131887376;

    public static final int pref_enter_is_send_summary = 2131887377;

    public static final int pref_expert_options = 2131887378;

    public static final int pref_expert_options_other = 2131887379;

    public static final int pref_expert_options_summary = 2131887380;

    public static final int pref_export_logs = 2131887381;

    public static final int pref_export_logs_summary = 2131887382;

    public static final int pref_general = 2131887383;

    public static final int pref_grant_presence_updates = 2131887384;

    public static final int pref_grant_presence_updates_summary = 2131887385;

    public static final int pref_headsup_notifications = 2131887386;

    public static final int pref_headsup_notifications_summary = 2131887387;

    public static final int pref_input_options = 2131887388;

    public static final int pref_keep_foreground_service = 2131887389;

    public static final int pref_keep_foreground_service_summary = 2131887390;

    public static final int pref_led = 2131887391;

    public static final int pref_led_summary = 2131887392;

    public static final int pref_manually_change_presence = 2131887393;

    public static final int pref_manually_change_presence_summary = 2131887394;

    public static final int pref_never_send_crash = 2131887395;

    public static final int pref_never_send_crash_summary = 2131887396;

    public static final int pref_notification_grace_period = 2131887397;

    public static final int pref_notification_grace_period_summary = 2131887398;

    public static final int pref_notification_settings = 2131887399;

    public static final int pref_notifications = 2131887400;

    public static final int pref_notifications_from_strangers = 2131887401;

    public static final int pref_notifications_from_strangers_summary = 2131887402;

    public static final int pref_notifications_summary = 2131887403;

    public static final int pref_picture_compression = 2131887404;

    public static final int pref_picture_compression_summary = 2131887405;

    public static final int pref_presence_settings = 2131887406;

    public static final int pref_privacy = 2131887407;

    public static final int pref_quick_action = 2131887408;

    public static final int pref_quick_action_summary = 2131887409;

    public static final int pref_quiet_hours_summary = 2131887410;

    public static final int pref_remove_trusted_certificates_summary = 2131887411;

    public static final int pref_remove_trusted_certificates_title = 2131887412;

    public static final int pref_return_to_previous = 2131887413;

    public static final int pref_return_to_previous_summary = 2131887414;

    public static final int pref_security_settings = 2131887415;

    public static final int pref_show_connection_options = 2131887416;

    public static final int pref_show_connection_options_summary = 2131887417;

    public static final int pref_show_dynamic_tags = 2131887418;

    public static final int pref_show_dynamic_tags_summary = 2131887419;

    public static final int pref_sound = 2131887420;

    public static final int pref_sound_summary = 2131887421;

    public static final int pref_theme_dark = 2131887422;

    public static final int pref_theme_light = 2131887423;

    public static final int pref_theme_options = 2131887424;

    public static final int pref_theme_options_summary = 2131887425;

    public static final int pref_treat_vibrate_as_dnd_summary = 2131887426;

    public static final int pref_treat_vibrate_as_silent = 2131887427;

    public static final int pref_ui_options = 2131887428;

    public static final int pref_use_green_background = 2131887429;

    public static final int pref_use_green_background_summary = 2131887430;

    public static final int pref_use_indicate_received = 2131887431;

    public static final int pref_use_indicate_received_summary = 2131887432;

    public static final int pref_use_larger_font = 2131887433;

    public static final int pref_use_larger_font_summary = 2131887434;

    public static final int pref_use_send_button_to_indicate_status = 2131887435;

    public static final int pref_use_send_button_to_indicate_status_summary = 2131887436;

    public static final int pref_use_tor = 2131887437;

    public static final int pref_use_tor_summary = 2131887438;

    public static final int pref_validate_hostname = 2131887439;

    public static final int pref_validate_hostname_summary = 2131887440;

    public static final int pref_vibrate = 2131887441;

    public static final int pref_vibrate_summary = 2131887442;

    public static final int pref_xmpp_resource = 2131887443;

    public static final int pref_xmpp_resource_summary = 2131887444;

    public static final int preparing_file = 2131887446;

    public static final int preparing_image = 2131887447;

    public static final int preparing_images = 2131887448;

    public static final int presence_away = 2131887449;

    public static final int presence_chat = 2131887450;

    public static final int presence_dnd = 2131887451;

    public static final int presence_online = 2131887452;

    public static final int presence_xa = 2131887453;

    public static final int private_conference = 2131887458;

    public static final int private_message = 2131887459;

    public static final int private_message_to = 2131887460;

    public static final int problem_connecting_to_account = 2131887461;

    public static final int problem_connecting_to_accounts = 2131887462;

    public static final int public_conference = 2131887488;

    public static final int publish = 2131887489;

    public static final int publish_avatar_explanation = 2131887490;

    public static final int publishing = 2131887491;

    public static final int quick_action = 2131887492;

    public static final int quote = 2131887493;

    public static final int receive_presence_updates = 2131887497;

    public static final int received_location = 2131887498;

    public static final int received_message_from_stranger = 2131887499;

    public static final int received_x_file = 2131887500;

    /**
     * The static block sets this to 2131887501, one above received_x_file (2131887500).
     */
    public static final int receiving_x_file;

    public static final int recently_used = 2131887505;

    public static final int regenerate_omemo_key = 2131887512;

    public static final int register_account = 2131887514;

    public static final int registration_password_too_weak = 2131887515;

    public static final int registration_please_wait = 2131887516;

    public static final int reject_request = 2131887517;

    public static final int remote_fingerprint = 2131887518;

    public static final int remote_server_not_found = 2131887519;

    public static final int remove_admin_privileges = 2131887520;

    public static final int remove_bookmark_text = 2131887521;

    public static final int remove_buddy_text = 2131887522;

    public static final int remove_contact_text = 2131887523;

    public static final int remove_from_room = 2131887524;

    public static final int remove_membership = 2131887525;

    public static final int removing_from_public_conference = 2131887527;

    public static final int rename_contact = 2131887528;

    /**
     * The static block sets this to 2131887529, between rename_contact (2131887528) and
     * report_jid_as_spammer (2131887530).
     */
    public static final int reply;

    public static final int report_jid_as_spammer = 2131887530;

    public static final int republish_pgp_keys = 2131887531;

    public static final int request_now = 2131887532;

    public static final int request_presence_updates = 2131887533;

    public static final int respond = 2131887537;

    public static final int restart = 2131887538;

    public static final int retry_decryption = 2131887548;

    public static final int sasl_downgrade = 2131887556;

    public static final int save = 2131887557;

    public static final int save_as_bookmark = 2131887558;

    public static final int scan_qr_code = 2131887559;

    public static final int search = 2131887560;

    public static final int search_for_buddy_or_groups = 2131887561;

    public static final int search_menu_title = 2131887562;

    public static final int secrets_do_not_match = 2131887564;

    public static final int secure_password_generated = 2131887573;

    public static final int security_error_invalid_file_access = 2131887580;

    public static final int security_violation_not_attaching_file = 2131887582;

    public static final int select = 2131887583;

    public static final int select_image_and_crop = 2131887588;

    public static final int selection_too_large = 2131887594;

    public static final int send = 2131887595;

    public static final int send_again = 2131887596;

    public static final int send_again_unsecured = 2131887597;

    public static final int send_corrected_message = 2131887598;

    public static final int send_failed = 2131887599;

    public static final int send_location = 2131887600;

    public static final int send_message = 2131887603;

    /**
     * The static block sets this to 2131887604, between send_message (2131887603) and send_never
     * (2131887605).
     */
    public static final int send_message_to_x;

    public static final int send_never = 2131887605;

    public static final int send_now = 2131887606;

    /**
     * The static block sets this to 2131887607, one above send_now (2131887606).
     */
    public static final int send_omemo_message;

    /**
     * The static block sets this to 2131887608, one below send_otr_message (2131887609).
     */
    public static final int send_omemo_x509_message;

    public static final int send_otr_message = 2131887609;

    public static final int send_pgp_message = 2131887610;

    public static final int send_presence_updates = 2131887611;

    public static final int send_private_message = 2131887612;

    public static final int send_private_message_to = 2131887613;

    public static final int send_unencrypted = 2131887615;

    /**
     * The static block sets this to 2131887616, one above send_unencrypted (2131887615).
     */
    public static final int send_unencrypted_message;

    public static final int sending = 2131887618;

    public static final int sending_file = 2131887619;

    /**
     * The static block sets this to 2131887620, between sending_file (2131887619) and sent
     * (2131887621).
     */
    public static final int sending_x_file;

    public static final int sent = 2131887621;

    public static final int server_info_available = 2131887623;

    public static final int server_info_blocking = 2131887624;

    public static final int server_info_broken = 2131887625;

    public static final int server_info_carbon_messages = 2131887626;

    public static final int server_info_csi = 2131887627;

    public static final int server_info_http_upload = 2131887628;

    public static final int server_info_mam = 2131887629;

    public static final int server_info_partial = 2131887630;

    public static final int server_info_pep = 2131887631;

    public static final int server_info_push = 2131887632;

    public static final int server_info_roster_version = 2131887633;

    public static final int server_info_session_established = 2131887634;

    public static final int server_info_show_more = 2131887635;

    public static final int server_info_stream_management = 2131887636;

    public static final int server_info_unavailable = 2131887637;

    public static final int server_side_mam_prefs = 2131887638;

    public static final int session_failure = 2131887639;

    public static final int set = 2131887640;

    public static final int share_as_barcode = 2131887641;

    public static final int share_as_http = 2131887642;

    public static final int share_as_uri = 2131887643;

    public static final int share_uri_with = 2131887644;

    public static final int share_with = 2131887645;

    public static final int shared_file_with_x = 2131887646;

    public static final int shared_image_with_x = 2131887647;

    public static final int shared_images_with_x = 2131887648;

    public static final int shared_secret_can_not_be_empty = 2131887649;

    public static final int shared_secret_hint = 2131887650;

    public static final int shared_secret_hint_should_not_be_empty = 2131887651;

    public static final int shared_secret_secret = 2131887652;

    public static final int shared_text_with_x = 2131887653;

    public static final int sharing_files_please_wait = 2131887654;

    public static final int show_block_list = 2131887655;

    public static final int show_error_message = 2131887656;

    public static final int show_inactive_devices = 2131887657;

    public static final int show_location = 2131887658;

    public static final int show_password = 2131887659;

    public static final int show_qr_code = 2131887660;

    /**
     * The static block sets this to 2131887670, ten above show_qr_code (2131887660).
     */
    public static final int silent_messages_channel_description;

    /**
     * The static block sets this to 2131887671, four below skip (2131887675).
     */
    public static final int silent_messages_channel_name;

    public static final int skip = 2131887675;

    public static final int smp_explain_answer = 2131887676;

    public static final int smp_explain_question = 2131887677;

    public static final int smp_requested = 2131887678;

    public static final int start_conversation = 2131887691;

    public static final int status = 2131887692;

    public static final int status_bar_notification_info_overflow = 2131887693;

    public static final int status_message = 2131887694;

    public static final int sure_delete_fingerprint = 2131887704;

    public static final int sync_with_buddy = 2131887706;

    public static final int sync_with_buddy_long = 2131887707;

    public static final int theme = 2131887712;

    public static final int thirty_minutes = 2131887713;

    public static final int this_account_is_disabled = 2131887714;

    public static final int this_conference_has_no_members = 2131887715;

    public static final int this_device_has_been_verified = 2131887716;

    public static final int this_device_is_no_longer_in_use = 2131887717;

    public static final int this_field_is_required = 2131887718;

    public static final int this_looks_like_a_domain = 2131887719;

    public static final int this_looks_like_channel = 2131887720;

    public static final int time = 2131887722;

    public static final int timeout_24_hours = 2131887724;

    public static final int timeout_30_days = 2131887725;

    public static final int timeout_6_months = 2131887726;

    public static final int timeout_7_days = 2131887727;

    public static final int title_activity_block_list = 2131887732;

    public static final int title_activity_choose_buddy = 2131887734;

    public static final int title_activity_manage_accounts = 2131887738;

    public static final int title_activity_settings = 2131887743;

    public static final int title_activity_sharewith = 2131887744;

    public static final int title_activity_start_conversation = 2131887745;

    public static final int title_buddy_details = 2131887748;

    public static final int title_pref_enable_quiet_hours = 2131887769;

    /**
     * The static block sets this to 2131887770. That is the only value between
     * title_pref_enable_quiet_hours (2131887769) and title_pref_quiet_hours_end_time (2131887771).
     */
    public static final int title_pref_quiet_hours;

    public static final int title_pref_quiet_hours_end_time = 2131887771;

    public static final int title_pref_quiet_hours_start_time = 2131887772;

    public static final int title_undo_swipe_out_conversation = 2131887773;

    public static final int title_undo_swipe_out_muc = 2131887774;

    public static final int toast_message_omemo_fingerprint = 2131887777;

    public static final int toast_message_otr_fingerprint = 2131887778;

    public static final int toast_no_trusted_certs = 2131887779;

    public static final int today = 2131887780;

    public static final int touch_to_choose_picture = 2131887786;

    public static final int touch_to_fix = 2131887787;

    public static final int touch_to_open = 2131887788;

    public static final int transcoding_video = 2131887789;

    public static final int trust_omemo_fingerprints = 2131887793;

    public static final int try_again = 2131887794;

    public static final int two_hours = 2131887801;

    public static final int type_console = 2131887804;

    public static final int type_pc = 2131887806;

    public static final int type_phone = 2131887807;

    public static final int type_tablet = 2131887809;

    public static final int type_web = 2131887810;

    public static final int unable_to_connect_to_keychain = 2131887812;

    public static final int unable_to_fetch_mam_prefs = 2131887813;

    public static final int unable_to_parse_certificate = 2131887814;

    public static final int unable_to_update_account = 2131887815;

    public static final int unblock = 2131887816;

    public static final int unblock_buddy = 2131887817;

    public static final int unblock_buddy_text = 2131887818;

    public static final int unblock_domain_text = 2131887819;

    public static final int unknown_otr_fingerprint = 2131887820;

    public static final int unpublish_pgp = 2131887821;

    public static final int unpublish_pgp_message = 2131887822;

    /**
     * The static block sets this to 2131887823, between unpublish_pgp_message (2131887822) and
     * unread_messages (2131887824).
     */
    public static final int unread_conversations;

    public static final int unread_messages = 2131887824;

    public static final int until_further_notice = 2131887825;

    public static final int updating = 2131887828;

    public static final int url_copied_to_clipboard = 2131887829;

    public static final int use_camera_icon_to_scan_barcode = 2131887830;

    public static final int use_own_provider = 2131887831;

    public static final int user_has_left_conference = 2131887835;

    public static final int username = 2131887840;

    public static final int username_hint = 2131887841;

    public static final int using_account = 2131887842;

    /**
     * The static block sets this to 2131887844, between using_account (2131887842) and verified
     * (2131887845).
     */
    public static final int vcard;

    public static final int verified = 2131887845;

    public static final int verified_fingerprints = 2131887846;

    public static final int verified_omemo_key_with_certificate = 2131887847;

    public static final int verify = 2131887848;

    public static final int verify_omemo_keys = 2131887849;

    public static final int verify_otr = 2131887850;

    public static final int verifying_omemo_keys_trusted_source = 2131887851;

    /**
     * The static block sets this to 2131887853, two above verifying_omemo_keys_trusted_source
     * (2131887851).
     */
    public static final int video;

    /**
     * The static block sets this to 2131887854, one below view_buddy_details (2131887855).
     */
    public static final int video_compression_channel_name;

    public static final int view_buddy_details = 2131887855;

    public static final int visitor = 2131887856;

    public static final int waiting = 2131887862;

    public static final int welcome_header = 2131887864;

    public static final int without_mutual_presence_updates = 2131887869;

    public static final int wrong_conference_configuration = 2131887878;

    /**
     * The static block sets this to 2131887883, one below yes (2131887884). It is the last of the
     * 56 blank finals.
     */
    public static final int x_file_offered_for_download;

    /**
     * The compiler does not check that values differ. A new field reusing 2131887884 would
     * compile, but a switch with case labels for both constants would then fail with a duplicate
     * case label error.
     */
    public static final int yes = 2131887884;

    public static final int yesterday = 2131887885;

    public static final int you_are_not_participating = 2131887886;

    public static final int your_account = 2131887888;

    public static final int your_fingerprint = 2131887889;

    public static final int your_full_jid_will_be = 2131887890;

    /**
     * This is the highest value in the class. It is 15595756 below Integer.MAX_VALUE (2147483647),
     * so every id here is a positive int.
     */
    public static final int your_nick_has_been_changed = 2131887891;

    // Ids assigned at class initialization rather than as compile-time constants
    static {
        // The assignments run once, from top to bottom, during class initialization. Each one
        // writes a different blank final and reads nothing else, so reordering them has no effect.
        // Dropping one leaves a field unassigned, which fails compilation.
        apk = 2131886249;
        app_name = 2131886253;
        audio = 2131886267;
        backup_channel_name = 2131886286;
        checking_x = 2131886453;
        conference_address_example = 2131886490;
        decryption_failed = 2131886566;
        default_resource = 2131886569;
        download_failed_could_not_connect = 2131886683;
        download_failed_could_not_write_file = 2131886684;
        download_failed_file_not_found = 2131886685;
        download_failed_server_not_found = 2131886686;
        download_x_file = 2131886687;
        ebook = 2131886697;
        error_channel_description = 2131886734;
        error_channel_name = 2131886735;
        file = 2131886817;
        file_deleted = 2131886818;
        file_transmission_failed = 2131886820;
        foreground_service_channel_description = 2131886825;
        foreground_service_channel_name = 2131886826;
        gif = 2131886841;
        image = 2131886870;
        // Here mark_as_read receives 2131886977. Until this block has run, no code outside the
        // class can read the field.
        mark_as_read = 2131886977;
        me = 2131886999;
        messages_channel_name = 2131887036;
        mtm_accept_cert = 2131887072;
        mtm_accept_servername = 2131887073;
        mtm_cert_details = 2131887074;
        mtm_connect_anyway = 2131887075;
        mtm_hostname_mismatch = 2131887076;
        mtm_trust_anchor = 2131887077;
        no_more_history_on_server = 2131887171;
        not_encrypted_for_this_device = 2131887186;
        notification_group_messages = 2131887195;
        notification_group_status_information = 2131887196;
        notification_ringtone = 2131887197;
        offering_x_file = 2131887212;
        omemo_decryption_failed = 2131887221;
        omemo_setting_default = 2131887226;
        pdf_document = 2131887290;
        receiving_x_file = 2131887501;
        reply = 2131887529;
        send_message_to_x = 2131887604;
        send_omemo_message = 2131887607;
        send_omemo_x509_message = 2131887608;
        send_unencrypted_message = 2131887616;
        sending_x_file = 2131887620;
        silent_messages_channel_description = 2131887670;
        silent_messages_channel_name = 2131887671;
        title_pref_quiet_hours = 2131887770;
        unread_conversations = 2131887823;
        vcard = 2131887844;
        video = 2131887853;
        video_compression_channel_name = 2131887854;
        // This is the last assignment. Once it completes, initialization is done and all 56 blank
        // finals hold their fixed values for the life of the class.
        x_file_offered_for_download = 2131887883;
    }
}
