/*
 * Maps names to fixed int values, one public static final field per name, with no methods and no
 * state beyond these constants. Most fields are initialized inline with a literal, which makes
 * them compile-time constants that the Java compiler copies into every class that reads them, so a
 * changed value reaches a reader only once that reader is recompiled. Three fields are left blank
 * and assigned in the static initializer at the end, so they are not constant expressions: readers
 * fetch them at run time, which triggers initialization of this class. Values are distinct and
 * rise in declaration order, with gaps between many neighbours.
 */
package com.sb.sdk;

public final class DrawableIds {
  /**
   * Every value in this table lies between 2131230728 and 2131231606, a range that shares no value
   * with the other constant tables shown. Code that adds an offset to one of these values has
   * limited room: 2147483647 minus 2131231606 leaves 16252041 before int overflow.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;
  public static final int abc_action_bar_item_background_material = 2131230729;
  public static final int abc_btn_borderless_material = 2131230730;
  public static final int abc_btn_check_material = 2131230731;
  /**
   * The numbering skips 2131230732 between the previous field and this one, so code must not find
   * a neighbouring field by adding one to a value.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;
  public static final int abc_btn_colored_material = 2131230735;
  public static final int abc_btn_default_mtrl_shape = 2131230736;
  public static final int abc_btn_radio_material = 2131230737;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230741;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230742;
  public static final int abc_cab_background_internal_bg = 2131230743;
  public static final int abc_cab_background_top_material = 2131230744;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230745;
  public static final int abc_control_background_material = 2131230746;
  public static final int abc_dialog_material_background = 2131230747;
  public static final int abc_edit_text_material = 2131230748;
  public static final int abc_ic_ab_back_material = 2131230749;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230750;
  public static final int abc_ic_clear_material = 2131230751;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230752;
  public static final int abc_ic_go_search_api_material = 2131230753;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230755;
  public static final int abc_ic_menu_overflow_material = 2131230756;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230758;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230759;
  public static final int abc_ic_search_api_material = 2131230760;
  public static final int abc_ic_voice_search_api_material = 2131230761;
  public static final int abc_item_background_holo_dark = 2131230762;
  public static final int abc_item_background_holo_light = 2131230763;
  public static final int abc_list_divider_material = 2131230764;
  public static final int abc_list_divider_mtrl_alpha = 2131230765;
  public static final int abc_list_focused_holo = 2131230766;
  public static final int abc_list_longpressed_holo = 2131230767;
  public static final int abc_list_pressed_holo_dark = 2131230768;
  public static final int abc_list_pressed_holo_light = 2131230769;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230770;
  public static final int abc_list_selector_background_transition_holo_light = 2131230771;
  public static final int abc_list_selector_disabled_holo_dark = 2131230772;
  public static final int abc_list_selector_disabled_holo_light = 2131230773;
  public static final int abc_list_selector_holo_dark = 2131230774;
  public static final int abc_list_selector_holo_light = 2131230775;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230776;
  public static final int abc_popup_background_mtrl_mult = 2131230777;
  public static final int abc_ratingbar_indicator_material = 2131230778;
  public static final int abc_ratingbar_material = 2131230779;
  public static final int abc_ratingbar_small_material = 2131230780;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230781;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230782;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230783;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230784;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230785;
  public static final int abc_seekbar_thumb_material = 2131230786;
  public static final int abc_seekbar_tick_mark_material = 2131230787;
  public static final int abc_seekbar_track_material = 2131230788;
  public static final int abc_spinner_mtrl_am_alpha = 2131230789;
  public static final int abc_spinner_textfield_background_material = 2131230790;
  /**
   * Values jump from 2131230790 to 2131230793 here; gaps like this recur through the table,
   * including larger ones such as 2131230806 to 2131230833 just below.
   */
  public static final int abc_switch_thumb_material = 2131230793;
  public static final int abc_switch_track_mtrl_alpha = 2131230794;
  public static final int abc_tab_indicator_material = 2131230795;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
  public static final int abc_text_cursor_material = 2131230797;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230801;
  public static final int abc_textfield_default_mtrl_alpha = 2131230802;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230803;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230804;
  public static final int abc_textfield_search_material = 2131230805;
  public static final int abc_vector_test = 2131230806;
  public static final int avd_hide_password = 2131230833;
  public static final int avd_show_password = 2131230834;
  public static final int design_fab_background = 2131231009;
  public static final int design_ic_visibility = 2131231010;
  public static final int design_ic_visibility_off = 2131231011;
  public static final int design_password_eye = 2131231012;
  public static final int design_snackbar_background = 2131231013;
  public static final int elv_ic_action_undo = 2131231037;
  public static final int elv_popup_bg = 2131231038;
  public static final int elv_toast_frame = 2131231039;
  public static final int elv_undo_btn_bg = 2131231040;
  public static final int elv_undo_btn_bg_focused = 2131231041;
  public static final int elv_undo_btn_bg_pressed = 2131231042;
  public static final int ic_action_cancel_launchersize = 2131231077;
  public static final int ic_action_cancel_launchersize_light = 2131231078;
  /**
   * The step from 2131231078 to 2131231258 here is 180, the widest gap in this table.
   */
  public static final int ic_mtrl_chip_checked_black = 2131231258;
  public static final int ic_mtrl_chip_checked_circle = 2131231259;
  public static final int ic_mtrl_chip_close_circle = 2131231260;
  public static final int md_back_off = 2131231391;
  public static final int md_back_on = 2131231392;
  public static final int md_switch_thumb_disable = 2131231393;
  public static final int md_switch_thumb_off_normal = 2131231394;
  public static final int md_switch_thumb_off_pressed = 2131231395;
  public static final int md_switch_thumb_on_normal = 2131231396;
  public static final int md_switch_thumb_on_pressed = 2131231397;
  public static final int md_thumb = 2131231398;
  /**
   * Declared blank and assigned 2131231409 in the static initializer, so unlike the
   * literal-initialized fields it is not a constant expression: it cannot label a switch case or
   * serve as an annotation element value, and classes that read it get its value at run time
   * instead of having it copied in when they are compiled.
   */
  public static final int msg_action_download;
  public static final int msg_action_remove = 2131231410;
  public static final int msg_autorenew_white_24dp = 2131231411;
  public static final int msg_file_download_white_24dp = 2131231412;
  public static final int msg_greybackground = 2131231413;
  public static final int msg_hourglass_empty_white_24dp = 2131231414;
  public static final int msg_link_white_24dp = 2131231415;
  public static final int msg_received_indicator = 2131231416;
  public static final int msg_room_white_24dp = 2131231417;
  /**
   * Also blank; its static assignment of 2131231418 keeps the ascending order between
   * msg_room_white_24dp and msg_stat_alert_warning.
   */
  public static final int msg_send_text_offline;
  public static final int msg_stat_alert_warning = 2131231419;
  public static final int msg_verified_fingerprint = 2131231420;
  public static final int msg_verified_user_black_18dp = 2131231421;
  public static final int msg_verified_user_white_18dp = 2131231422;
  public static final int msg_warning_white_24dp = 2131231423;
  /**
   * Blank like the two above; it is given 2131231424, one more than the field before it.
   */
  public static final int msg_wear_reply;
  public static final int mtrl_tabs_default_indicator = 2131231434;
  public static final int navigation_empty_icon = 2131231456;
  public static final int notification_action_background = 2131231460;
  public static final int notification_bg = 2131231461;
  public static final int notification_bg_low = 2131231462;
  public static final int notification_bg_low_normal = 2131231463;
  public static final int notification_bg_low_pressed = 2131231464;
  public static final int notification_bg_normal = 2131231465;
  public static final int notification_bg_normal_pressed = 2131231466;
  public static final int notification_icon_background = 2131231467;
  public static final int notification_template_icon_bg = 2131231468;
  public static final int notification_template_icon_low_bg = 2131231469;
  public static final int notification_tile_bg = 2131231470;
  public static final int notify_panel_notification_icon_bg = 2131231471;
  public static final int toast_background = 2131231592;
  public static final int tooltip_frame_dark = 2131231605;
  public static final int tooltip_frame_light = 2131231606;

  static {
    // Each blank final must be assigned exactly once here for the class to compile. Until this
    // block runs the three fields read as 0, but no field initializer above reads them, since all
    // use plain literals.
    msg_action_download = 2131231409;
    msg_send_text_offline = 2131231418;
    msg_wear_reply = 2131231424;
  }
}
