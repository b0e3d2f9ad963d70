/*
 * Holds named int constants rising from 2131427332 to 2131427373. Most are set by literal and so
 * are inlined into reading classes at compile time; auto_accept_filesize,
 * automatic_message_deletion and grace_period are blank and get their values in the static
 * initializer, so readers fetch them at run time.
 */
package com.sb.sdk;

public final class IntegerValues {
  public static final int abc_config_activityDefaultDur = 2131427332;
  public static final int abc_config_activityShortDur = 2131427333;
  public static final int app_bar_elevation_anim_duration = 2131427335;
  public static final int auto_accept_filesize;
  public static final int automatic_message_deletion;
  public static final int bottom_sheet_slide_duration = 2131427338;
  public static final int cancel_button_image_alpha = 2131427339;
  public static final int config_tooltipAnimTime = 2131427341;
  public static final int design_snackbar_text_max_lines = 2131427344;
  public static final int design_tab_indicator_anim_duration_ms = 2131427345;
  public static final int grace_period;
  public static final int hide_password_duration = 2131427352;
  public static final int mtrl_btn_anim_delay_ms = 2131427363;
  public static final int mtrl_btn_anim_duration_ms = 2131427364;
  public static final int mtrl_chip_anim_duration = 2131427370;
  public static final int mtrl_tab_indicator_anim_duration_ms = 2131427371;
  public static final int show_password_duration = 2131427372;
  public static final int status_bar_notification_info_maxnum = 2131427373;

  static {
    // These three values, 2131427336, 2131427337 and 2131427351, keep the ascending order between
    // their literal-initialized neighbours.
    auto_accept_filesize = 2131427336;
    automatic_message_deletion = 2131427337;
    grace_period = 2131427351;
  }
}
