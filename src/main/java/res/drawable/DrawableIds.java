/*
 * Holds a flat table of named int constants that other code reads by name in place of the raw
 * numbers. The class has no state or methods, and each field is a compile-time constant, so its
 * number is copied into any class that uses it when that class is compiled. The fields appear in
 * alphabetical order of name, and their values rise strictly with that order, so every value is
 * distinct.
 */
package res.drawable;

/**
 * Every member is static, so callers write DrawableIds.name and need no instance. Because the
 * constants are copied into callers at compile time, a changed value here reaches a caller only
 * after that caller is recompiled too.
 */
public final class DrawableIds {
    /**
     * This is the smallest value in the table. The values do not form a dense range starting here:
     * the last field holds 2131231606, which is 878 above this one, yet only 131 fields exist, so
     * a name cannot be found by subtracting this value and indexing.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;
    public static final int abc_action_bar_item_background_material = 2131230729;
    public static final int abc_btn_borderless_material = 2131230730;
    public static final int abc_btn_check_material = 2131230731;
    /**
     * A name with an added suffix sorts right after its base name, so this value is exactly one
     * above abc_btn_check_material; the radio pair below works the same way.
     */
    public static final int abc_btn_check_material_anim = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;
    public static final int abc_btn_colored_material = 2131230735;
    public static final int abc_btn_default_mtrl_shape = 2131230736;
    public static final int abc_btn_radio_material = 2131230737;
    public static final int abc_btn_radio_material_anim = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;
    /**
     * Numbered suffixes sort as text, so 00001 comes before 00012, and each takes the next value
     * in turn.
     */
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
     * The values jump here from 2131230790 to 2131230793, and no field in this table holds the two
     * numbers between them; code must not assume that a value one above another is also an entry.
     */
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    /**
     * Another gap runs from 2131230797 to 2131230801. The underscore in abc_text_cursor_material
     * sorts before the letter f, so that field comes before the textfield entries and has the
     * smaller value.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230801;
    public static final int abc_textfield_default_mtrl_alpha = 2131230802;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230803;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230804;
    public static final int abc_textfield_search_material = 2131230805;
    public static final int abc_vector_test = 2131230806;
    /**
     * Wider gaps start here between name groups, for example from 2131230806 to 2131230833, so
     * values inside a group are mostly consecutive while groups are spaced apart.
     */
    public static final int avd_hide_password = 2131230833;
    public static final int avd_show_password = 2131230834;
    /**
     * The four checkbox fields take 2131230864 through 2131230867, and the radio fields start at
     * 2131230869, skipping 2131230868.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230864;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230865;
    public static final int btn_checkbox_unchecked_mtrl = 2131230866;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230867;
    public static final int btn_radio_off_mtrl = 2131230869;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230870;
    public static final int btn_radio_on_mtrl = 2131230871;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230872;
    /**
     * Since these are constant variables, they can serve directly as case labels in a switch on an
     * int. The compiler rejects two labels with the same value, and the strictly rising order here
     * already rules that out.
     */
    public static final int design_fab_background = 2131231009;
    public static final int design_ic_visibility = 2131231010;
    public static final int design_ic_visibility_off = 2131231011;
    public static final int design_password_eye = 2131231012;
    public static final int design_snackbar_background = 2131231013;
    /**
     * These two fields hold 2131231170 and 2131231221, a step of 51 even though both names share
     * the ic_ prefix.
     */
    public static final int ic_clock_black_24dp = 2131231170;
    public static final int ic_keyboard_black_24dp = 2131231221;
    public static final int ic_mtrl_checked_circle = 2131231257;
    public static final int ic_mtrl_chip_checked_black = 2131231258;
    public static final int ic_mtrl_chip_checked_circle = 2131231259;
    public static final int ic_mtrl_chip_close_circle = 2131231260;
    /**
     * The ten material_ fields take consecutive values from 2131231381 to 2131231390, one per name
     * in alphabetical order.
     */
    public static final int material_cursor_drawable = 2131231381;
    public static final int material_ic_calendar_black_24dp = 2131231382;
    public static final int material_ic_clear_black_24dp = 2131231383;
    public static final int material_ic_edit_black_24dp = 2131231384;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231385;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231386;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231387;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231388;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231389;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231390;
    /**
     * The mtrl_ fields likewise run without a gap, from 2131231425 to 2131231434.
     */
    public static final int mtrl_dialog_background = 2131231425;
    public static final int mtrl_dropdown_arrow = 2131231426;
    public static final int mtrl_ic_arrow_drop_down = 2131231427;
    public static final int mtrl_ic_arrow_drop_up = 2131231428;
    public static final int mtrl_ic_cancel = 2131231429;
    public static final int mtrl_ic_error = 2131231430;
    public static final int mtrl_navigation_bar_item_background = 2131231431;
    public static final int mtrl_popupmenu_background = 2131231432;
    public static final int mtrl_popupmenu_background_dark = 2131231433;
    public static final int mtrl_tabs_default_indicator = 2131231434;
    public static final int navigation_empty_icon = 2131231456;
    /**
     * The notification_ fields run from 2131231460 to 2131231470.
     * notify_panel_notification_icon_bg follows at 2131231471 because notification sorts before
     * notify.
     */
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
    public static final int test_custom_background = 2131231588;
    /**
     * The last two fields differ only in their final word and take adjacent values, ending the
     * table at its largest value.
     */
    public static final int tooltip_frame_dark = 2131231605;
    public static final int tooltip_frame_light = 2131231606;
}
