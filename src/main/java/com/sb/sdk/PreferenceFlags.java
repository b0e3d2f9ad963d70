/*
 * Defines named int constants whose values rise from 2131034112 to 2131034155 in declaration
 * order, with gaps. Twenty-five of the thirty-six fields are initialized with literals and so are
 * compile-time constants; the other eleven are blank finals assigned in the static initializer,
 * which makes them run-time values that cannot be switch case labels.
 */
package com.sb.sdk;

public final class PreferenceFlags {
  public static final int abc_action_bar_embed_tabs = 2131034112;
  public static final int abc_config_actionMenuItemAllCaps = 2131034113;
  /**
   * Blank final: its value, 2131034114, comes from the static initializer, and any class reading
   * it causes this class to be initialized first.
   */
  public static final int allow_message_correction;
  public static final int autojoin = 2131034115;
  public static final int away_when_screen_off = 2131034116;
  public static final int btbv = 2131034117;
  public static final int chat_states;
  public static final int confirm_messages;
  public static final int display_enter_key = 2131034120;
  public static final int dnd_on_silent_mode = 2131034121;
  public static final int dont_trust_system_cas;
  public static final int enable_foreground_service = 2131034123;
  public static final int enable_quiet_hours;
  public static final int enter_is_send = 2131034125;
  public static final int grant_new_contacts = 2131034126;
  public static final int headsup_notifications;
  public static final int indicate_received;
  public static final int last_activity = 2131034133;
  public static final int led;
  public static final int manually_change_presence = 2131034135;
  public static final int mtrl_btn_textappearance_all_caps = 2131034136;
  public static final int never_send = 2131034137;
  public static final int notifications_from_strangers;
  public static final int portrait_only = 2131034139;
  public static final int return_to_previous = 2131034141;
  public static final int send_button_status = 2131034142;
  public static final int show_connection_options = 2131034144;
  public static final int show_dynamic_tags = 2131034145;
  public static final int show_notification = 2131034146;
  public static final int treat_vibrate_as_silent = 2131034147;
  public static final int use_green_background = 2131034149;
  public static final int use_larger_font = 2131034150;
  public static final int use_subject = 2131034152;
  public static final int use_tor = 2131034153;
  public static final int validate_hostname;
  public static final int vibrate_on_notification;

  static {
    // Assignments follow declaration order and keep the ascending sequence; each blank final must
    // be set exactly once here or the class will not compile.
    allow_message_correction = 2131034114;
    chat_states = 2131034118;
    confirm_messages = 2131034119;
    dont_trust_system_cas = 2131034122;
    enable_quiet_hours = 2131034124;
    headsup_notifications = 2131034127;
    indicate_received = 2131034128;
    led = 2131034134;
    notifications_from_strangers = 2131034138;
    validate_hostname = 2131034154;
    vibrate_on_notification = 2131034155;
  }
}
