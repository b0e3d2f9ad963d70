/*
 * Maps names to fixed, distinct int values that rise in declaration order from 2131361826 to
 * 2131363376, and holds nothing else. Every field but toast_text is initialized with a literal, so
 * each is a compile-time constant that the compiler copies into each class reading it; a changed
 * value reaches a reader only after that reader is recompiled. toast_text is a blank final
 * assigned in the static initializer, so it is read from this class at run time. No value here
 * equals one in the other constant tables shown, since each table's values fall in their own
 * range.
 */
package com.sb.sdk;

public final class ViewIds {
  /**
   * The four TAG_ fields hold consecutive values from 2131361826 to 2131361829; they are the only
   * upper-case names and come first because their values are the lowest in the table.
   */
  public static final int TAG_ACCOUNT = 2131361826;
  public static final int TAG_AUDIO_PLAYER_VIEW_HOLDER = 2131361827;
  public static final int TAG_FINGERPRINT = 2131361828;
  public static final int TAG_FINGERPRINT_STATUS = 2131361829;
  /**
   * From here the values keep rising to the end, but the steps between neighbours vary from 1 up
   * to 57, so no field's value can be computed from another's.
   */
  public static final int account = 2131361881;
  public static final int action0 = 2131361902;
  /**
   * Fields sharing a name prefix often hold consecutive values, as action_bar through
   * action_bar_title at 2131361910 to 2131361916, but that is not a rule: action_container follows
   * at 2131361921, five past action_bar_title.
   */
  public static final int action_bar = 2131361910;
  public static final int action_bar_activity_content = 2131361911;
  public static final int action_bar_container = 2131361912;
  public static final int action_bar_root = 2131361913;
  public static final int action_bar_spinner = 2131361914;
  public static final int action_bar_subtitle = 2131361915;
  public static final int action_bar_title = 2131361916;
  public static final int action_container = 2131361921;
  public static final int action_context_bar = 2131361922;
  public static final int action_divider = 2131361926;
  public static final int action_image = 2131361928;
  public static final int action_menu_divider = 2131361929;
  public static final int action_menu_presenter = 2131361930;
  public static final int action_mode_bar = 2131361931;
  public static final int action_mode_bar_stub = 2131361932;
  public static final int action_mode_close_button = 2131361933;
  public static final int action_text = 2131361938;
  public static final int actions = 2131361939;
  public static final int activity_chooser_view_content = 2131361944;
  public static final int add = 2131361945;
  public static final int alertTitle = 2131361959;
  public static final int all = 2131361961;
  public static final int always = 2131361968;
  public static final int async = 2131361987;
  public static final int auto = 2131361991;
  public static final int beginning = 2131362013;
  public static final int blocking = 2131362022;
  public static final int bottom = 2131362025;
  public static final int buttonPanel = 2131362061;
  public static final int button_bar = 2131362065;
  public static final int button_remove = 2131362084;
  public static final int cancel_action = 2131362115;
  public static final int cancel_button = 2131362117;
  public static final int center = 2131362122;
  public static final int checkbox = 2131362151;
  public static final int chronometer = 2131362162;
  public static final int clamp = 2131362164;
  public static final int collapseActionView = 2131362173;
  public static final int container = 2131362212;
  public static final int content = 2131362213;
  public static final int contentPanel = 2131362214;
  public static final int coordinator = 2131362226;
  public static final int custom = 2131362246;
  public static final int customPanel = 2131362247;
  public static final int decor_content_parent = 2131362258;
  public static final int defaultStrategy = 2131362259;
  public static final int default_activity_button = 2131362260;
  public static final int design_bottom_sheet = 2131362267;
  public static final int design_menu_item_action_area = 2131362268;
  public static final int design_menu_item_action_area_stub = 2131362269;
  public static final int design_menu_item_text = 2131362270;
  public static final int design_navigation_view = 2131362271;
  /**
   * The step from design_navigation_view at 2131362271 to this field at 2131362328 is 57, the
   * largest in the table.
   */
  public static final int disableHome = 2131362328;
  public static final int edit_query = 2131362382;
  public static final int end = 2131362406;
  public static final int end_padder = 2131362409;
  public static final int expand_activities_button = 2131362418;
  public static final int expanded_menu = 2131362420;
  public static final int fill = 2131362448;
  public static final int filled = 2131362451;
  public static final int fixed = 2131362456;
  public static final int foreign_keys = 2131362460;
  public static final int foreign_keys_card = 2131362461;
  public static final int foreign_keys_details = 2131362462;
  public static final int foreign_keys_title = 2131362463;
  public static final int forever = 2131362464;
  public static final int ghost_view = 2131362476;
  public static final int gone = 2131362479;
  public static final int group_divider = 2131362483;
  public static final int home = 2131362507;
  public static final int homeAsUp = 2131362508;
  public static final int icon = 2131362512;
  public static final int icon_group = 2131362513;
  public static final int ifRoom = 2131362515;
  public static final int image = 2131362520;
  public static final int info = 2131362555;
  public static final int inputExtractAccessories = 2131362558;
  public static final int inputExtractAction = 2131362559;
  public static final int invisible = 2131362560;
  public static final int issuer_cn = 2131362563;
  public static final int issuer_o = 2131362564;
  public static final int italic = 2131362565;
  public static final int item_touch_helper_previous_elevation = 2131362567;
  public static final int jabber_id = 2131362571;
  public static final int jid = 2131362572;
  /**
   * key through key_type form an unbroken run from 2131362575 to 2131362581, one of the longer
   * consecutive stretches here.
   */
  public static final int key = 2131362575;
  public static final int key_data = 2131362576;
  public static final int key_error_message = 2131362577;
  public static final int key_error_message_card = 2131362578;
  public static final int key_error_message_title = 2131362579;
  public static final int key_trust = 2131362580;
  public static final int key_type = 2131362581;
  public static final int labeled = 2131362589;
  public static final int left = 2131362596;
  public static final int line1 = 2131362604;
  public static final int line3 = 2131362606;
  public static final int listMode = 2131362639;
  public static final int list_item = 2131362641;
  public static final int masked = 2131362660;
  public static final int media_actions = 2131362683;
  public static final int message = 2131362701;
  public static final int middle = 2131362713;
  public static final int mini = 2131362714;
  public static final int mirror = 2131362715;
  public static final int mtrl_child_content_container = 2131362742;
  public static final int mtrl_internal_children_alpha_tag = 2131362743;
  public static final int multiply = 2131362764;
  public static final int navigation_header_container = 2131362789;
  public static final int never = 2131362791;
  public static final int no_keys_to_accept = 2131362811;
  public static final int nonExistent = 2131362814;
  public static final int none = 2131362815;
  public static final int normal = 2131362816;
  public static final int notification_background = 2131362820;
  public static final int notification_main_column = 2131362821;
  public static final int notification_main_column_container = 2131362822;
  public static final int outline = 2131362850;
  public static final int own_keys_card = 2131362853;
  public static final int own_keys_details = 2131362854;
  public static final int own_keys_title = 2131362855;
  public static final int packed = 2131362858;
  public static final int parallax = 2131362864;
  public static final int parent = 2131362865;
  public static final int parentPanel = 2131362866;
  public static final int parent_matrix = 2131362869;
  public static final int percent = 2131362879;
  public static final int pin = 2131362894;
  public static final int progress_circular = 2131362947;
  public static final int progress_horizontal = 2131362949;
  public static final int radio = 2131362957;
  public static final int repeat = 2131362991;
  public static final int report_spam = 2131362992;
  public static final int right = 2131363004;
  public static final int right_icon = 2131363006;
  public static final int right_side = 2131363007;
  public static final int save_button = 2131363025;
  public static final int save_non_transition_alpha = 2131363027;
  public static final int screen = 2131363032;
  public static final int scrollIndicatorDown = 2131363036;
  public static final int scrollIndicatorUp = 2131363037;
  public static final int scrollView = 2131363038;
  public static final int scrollable = 2131363042;
  public static final int search_badge = 2131363045;
  public static final int search_bar = 2131363046;
  public static final int search_button = 2131363047;
  public static final int search_close_btn = 2131363048;
  public static final int search_edit_frame = 2131363049;
  public static final int search_go_btn = 2131363051;
  public static final int search_mag_icon = 2131363052;
  public static final int search_plate = 2131363053;
  public static final int search_src_text = 2131363054;
  public static final int search_voice_btn = 2131363055;
  public static final int select_dialog_listview = 2131363073;
  public static final int selected = 2131363075;
  public static final int sha1 = 2131363087;
  public static final int shortcut = 2131363090;
  public static final int showCustom = 2131363091;
  public static final int showHome = 2131363092;
  public static final int showTitle = 2131363093;
  public static final int snackbar_action = 2131363109;
  public static final int snackbar_text = 2131363112;
  public static final int spacer = 2131363116;
  public static final int split_action_bar = 2131363131;
  public static final int spread = 2131363132;
  public static final int spread_inside = 2131363133;
  public static final int src_atop = 2131363136;
  public static final int src_in = 2131363137;
  public static final int src_over = 2131363138;
  public static final int start = 2131363140;
  public static final int status_bar_latest_event_content = 2131363150;
  public static final int stretch = 2131363162;
  public static final int subject_cn = 2131363164;
  public static final int subject_o = 2131363165;
  public static final int submenuarrow = 2131363166;
  public static final int submit_area = 2131363167;
  public static final int tabMode = 2131363180;
  public static final int tag_transition_group = 2131363191;
  public static final int tag_unhandled_key_event_manager = 2131363192;
  public static final int tag_unhandled_key_listeners = 2131363193;
  public static final int text = 2131363204;
  public static final int text2 = 2131363206;
  public static final int textSpacerNoButtons = 2131363208;
  public static final int textSpacerNoTitle = 2131363209;
  public static final int textinput_counter = 2131363242;
  public static final int textinput_error = 2131363243;
  public static final int textinput_helper_text = 2131363244;
  public static final int tgl_trust = 2131363250;
  public static final int time = 2131363252;
  public static final int title = 2131363254;
  public static final int titleDividerNoCustom = 2131363255;
  public static final int title_template = 2131363257;
  public static final int toast_layout_root = 2131363259;
  /**
   * The only blank field in this table; the static initializer assigns it 2131363260, one above
   * toast_layout_root, so it is fetched at run time and, unlike every other field here, cannot
   * serve as a switch case label.
   */
  public static final int toast_text;
  public static final int top = 2131363269;
  public static final int topPanel = 2131363270;
  public static final int touch_outside = 2131363277;
  public static final int transition_current_scene = 2131363280;
  public static final int transition_layout_save = 2131363281;
  public static final int transition_position = 2131363282;
  public static final int transition_scene_layoutid_cache = 2131363283;
  public static final int transition_transform = 2131363284;
  public static final int undo = 2131363300;
  public static final int uniform = 2131363301;
  public static final int unlabeled = 2131363302;
  public static final int up = 2131363304;
  public static final int useLogo = 2131363308;
  public static final int verified_fingerprint = 2131363317;
  public static final int view_offset_helper = 2131363338;
  public static final int visible = 2131363345;
  public static final int withText = 2131363366;
  public static final int wrap = 2131363375;
  /**
   * The last and highest value, 2131363376, sits 16120271 below Integer.MAX_VALUE, so adding a
   * larger offset to any value here would overflow int.
   */
  public static final int wrap_content = 2131363376;

  static {
    // Runs during class initialization, which the first read of toast_text from another class
    // triggers; reads of the literal-initialized fields are compiled into the reading class and do
    // not initialize this one.
    toast_text = 2131363260;
  }
}
