/*
 * Holds integer identifiers for drawable resources, one public static final int per name, for
 * other code to pass wherever a drawable id is expected. The class has no methods and no state
 * beyond these constants. Every value here is distinct. Apart from the last two declarations, the
 * values rise in the same order as the names sort alphabetically. Because each is a compile-time
 * constant, Java copies the number into any class that reads it, so a changed value only takes
 * effect in classes compiled again against this one.
 */
package com.calvimex.chatbase;

/**
 * Only static members are declared, so the type serves purely as a namespace of constants; being
 * final, it cannot be subclassed, and no method reads instance state.
 */
public final class R$drawable {
  /**
   * Adjacent names often differ by exactly one, as here with 2131230726 followed by 2131230727.
   * Callers should still use each named constant rather than arithmetic on a neighbour, because
   * the step is not always one further down.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

  public static final int abc_action_bar_item_background_material = 2131230727;

  public static final int abc_btn_borderless_material = 2131230728;

  public static final int abc_btn_check_material = 2131230729;

  /**
   * The two frame-style names are consecutive, 2131230730 for _000 and 2131230731 for _015, only
   * because 000 sorts before 015 as text.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

  public static final int abc_btn_colored_material = 2131230732;

  public static final int abc_btn_default_mtrl_shape = 2131230733;

  public static final int abc_btn_radio_material = 2131230734;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

  public static final int abc_cab_background_internal_bg = 2131230739;

  public static final int abc_cab_background_top_material = 2131230740;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

  public static final int abc_control_background_material = 2131230742;

  public static final int abc_dialog_material_background = 2131230743;

  public static final int abc_edit_text_material = 2131230744;

  public static final int abc_ic_ab_back_material = 2131230745;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

  public static final int abc_ic_clear_material = 2131230747;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

  public static final int abc_ic_go_search_api_material = 2131230749;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

  public static final int abc_ic_menu_overflow_material = 2131230752;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

  public static final int abc_ic_search_api_material = 2131230756;

  public static final int abc_ic_star_black_16dp = 2131230757;

  public static final int abc_ic_star_black_36dp = 2131230758;

  public static final int abc_ic_star_black_48dp = 2131230759;

  public static final int abc_ic_star_half_black_16dp = 2131230760;

  public static final int abc_ic_star_half_black_36dp = 2131230761;

  public static final int abc_ic_star_half_black_48dp = 2131230762;

  public static final int abc_ic_voice_search_api_material = 2131230763;

  public static final int abc_item_background_holo_dark = 2131230764;

  public static final int abc_item_background_holo_light = 2131230765;

  public static final int abc_list_divider_material = 2131230766;

  public static final int abc_list_divider_mtrl_alpha = 2131230767;

  public static final int abc_list_focused_holo = 2131230768;

  public static final int abc_list_longpressed_holo = 2131230769;

  public static final int abc_list_pressed_holo_dark = 2131230770;

  public static final int abc_list_pressed_holo_light = 2131230771;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

  public static final int abc_list_selector_background_transition_holo_light = 2131230773;

  public static final int abc_list_selector_disabled_holo_dark = 2131230774;

  public static final int abc_list_selector_disabled_holo_light = 2131230775;

  public static final int abc_list_selector_holo_dark = 2131230776;

  public static final int abc_list_selector_holo_light = 2131230777;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;

  public static final int abc_popup_background_mtrl_mult = 2131230779;

  public static final int abc_ratingbar_indicator_material = 2131230780;

  public static final int abc_ratingbar_material = 2131230781;

  public static final int abc_ratingbar_small_material = 2131230782;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

  public static final int abc_seekbar_thumb_material = 2131230788;

  public static final int abc_seekbar_tick_mark_material = 2131230789;

  public static final int abc_seekbar_track_material = 2131230790;

  public static final int abc_spinner_mtrl_am_alpha = 2131230791;

  public static final int abc_spinner_textfield_background_material = 2131230792;

  public static final int abc_switch_thumb_material = 2131230793;

  public static final int abc_switch_track_mtrl_alpha = 2131230794;

  public static final int abc_tab_indicator_material = 2131230795;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

  public static final int abc_text_cursor_material = 2131230797;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230799;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230803;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230804;

  public static final int abc_textfield_default_mtrl_alpha = 2131230805;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;

  public static final int abc_textfield_search_material = 2131230808;

  /**
   * This is the last of the abc_ entries; the next group starts right after at 2131230810.
   */
  public static final int abc_vector_test = 2131230809;

  public static final int anim_progress = 2131230810;

  /**
   * The value jumps by five from anim_progress (2131230810) to here (2131230815). No constant here
   * holds 2131230811 through 2131230814, so code must not assume that a name exists for every
   * number in the range.
   */
  public static final int avd_hide_password = 2131230815;

  public static final int avd_show_password = 2131230816;

  /**
   * Another gap follows: chat_attendance_bg is 2131230819 but the next name,
   * chat_voice_content_bg, is 2131230821.
   */
  public static final int chat_attendance_bg = 2131230819;

  public static final int chat_voice_content_bg = 2131230821;

  public static final int chat_voice_record_bg = 2131230822;

  public static final int chat_voice_unread_tips = 2131230823;

  public static final int common_item_click_bg = 2131230824;

  public static final int common_item_gray_click_bg = 2131230825;

  public static final int crop_image_menu_flip = 2131230827;

  public static final int crop_image_menu_rotate_left = 2131230828;

  public static final int crop_image_menu_rotate_right = 2131230829;

  public static final int cursor_drawable_white = 2131230830;

  public static final int design_bottom_navigation_item_background = 2131230832;

  public static final int design_fab_background = 2131230833;

  public static final int design_ic_visibility = 2131230834;

  public static final int design_ic_visibility_off = 2131230835;

  public static final int design_password_eye = 2131230836;

  public static final int design_snackbar_background = 2131230837;

  public static final int dotted_line = 2131230839;

  public static final int ease_msg_state_failed_resend = 2131230840;

  /**
   * The three header_back variants are 2131230843, 2131230844 and 2131230845. A caller picks
   * plain, black or white by naming the constant, since no variant is computed from another.
   */
  public static final int header_back = 2131230843;

  public static final int header_back_black = 2131230844;

  public static final int header_back_white = 2131230845;

  public static final int ic_button_background = 2131230853;

  public static final int ic_mtrl_chip_checked_black = 2131230860;

  public static final int ic_mtrl_chip_checked_circle = 2131230861;

  public static final int ic_mtrl_chip_close_circle = 2131230862;

  public static final int mtrl_snackbar_background = 2131230877;

  public static final int mtrl_tabs_default_indicator = 2131230878;

  public static final int navigation_empty_icon = 2131230879;

  public static final int notification_action_background = 2131230880;

  public static final int notification_bg = 2131230881;

  public static final int notification_bg_low = 2131230882;

  public static final int notification_bg_low_normal = 2131230883;

  public static final int notification_bg_low_pressed = 2131230884;

  public static final int notification_bg_normal = 2131230885;

  public static final int notification_bg_normal_pressed = 2131230886;

  public static final int notification_icon_background = 2131230887;

  public static final int notification_template_icon_bg = 2131230888;

  public static final int notification_template_icon_low_bg = 2131230889;

  public static final int notification_tile_bg = 2131230890;

  public static final int notify_panel_notification_icon_bg = 2131230891;

  /**
   * Frame numbers sort as text, not as numbers. progress_1 is 2131230893, progress_10 is
   * 2131230894, and progress_2 only comes at 2131230899. Code that steps through the frames must
   * look up each named constant, or list them in an array in frame order, rather than add an
   * offset to progress_0. For example, progress_0 plus 2 gives 2131230894, which is progress_10,
   * not progress_2.
   */
  public static final int progress_0 = 2131230892;

  public static final int progress_1 = 2131230893;

  public static final int progress_10 = 2131230894;

  public static final int progress_11 = 2131230895;

  public static final int progress_12 = 2131230896;

  public static final int progress_13 = 2131230897;

  public static final int progress_14 = 2131230898;

  public static final int progress_2 = 2131230899;

  public static final int progress_3 = 2131230900;

  public static final int progress_4 = 2131230901;

  public static final int progress_5 = 2131230902;

  public static final int progress_6 = 2131230903;

  public static final int progress_7 = 2131230904;

  public static final int progress_8 = 2131230905;

  /**
   * progress_9 is 2131230906, the highest of the numbered frames, even though progress_14
   * (2131230898) names a later frame.
   */
  public static final int progress_9 = 2131230906;

  /**
   * origin sorts after every digit, so this id, 2131230907, follows all fifteen numbered frames
   * rather than coming before progress_0.
   */
  public static final int progress_origin = 2131230907;

  public static final int progressbar = 2131230908;

  public static final int ripple_click_bg = 2131230910;

  public static final int ripple_click_gray_bg = 2131230911;

  /**
   * Its value is 2131230915. The neighbouring ids 2131230914 and 2131230916 belong to constants
   * declared at the end of the class, not here.
   */
  public static final int shape_chat_send_bg = 2131230915;

  public static final int shape_chat_time_bg = 2131230917;

  public static final int shape_round_dialog = 2131230919;

  /**
   * shape_round_red is 2131230921, and shape_round_theme follows at 2131230922. The theme-named
   * shapes keep name order, so shape_round_theme_color, a longer name with the same prefix, comes
   * after at 2131230923.
   */
  public static final int shape_round_red = 2131230921;

  public static final int shape_round_theme = 2131230922;

  public static final int shape_round_theme_color = 2131230923;

  /**
   * The two unread-message backgrounds, 2131230925 and 2131230926, are separate ids. Code choosing
   * a badge colour must pass one of them explicitly.
   */
  public static final int shape_unread_msg_cambridge_blue_bg = 2131230925;

  public static final int shape_unread_msg_red_bg = 2131230926;

  public static final int theme_app_bg = 2131230934;

  public static final int theme_common_item_click_bg = 2131230935;

  public static final int theme_ripple_click_bg = 2131230936;

  public static final int tooltip_frame_dark = 2131230937;

  public static final int tooltip_frame_light = 2131230938;

  /**
   * upload_file_progress (2131230939) is the highest value in the alphabetical run. The next value
   * is 2131230945, a gap of six.
   */
  public static final int upload_file_progress = 2131230939;

  /**
   * The received and send animations are distinct ids (2131230945 and 2131230946). Code choosing
   * by message direction must pass the matching constant.
   */
  public static final int voice_received_play_anim = 2131230945;

  public static final int voice_send_play_anim = 2131230946;

  /**
   * Declared out of alphabetical order, yet its value 2131230916 falls between shape_chat_send_bg
   * (2131230915) and shape_chat_time_bg (2131230917). The numbers follow the names, not the
   * position of a line in this class.
   */
  public static final int shape_chat_send_bg_white = 2131230916;
  /**
   * 2131230914 sits just below shape_chat_send_bg, as its name sorts first. Reordering these
   * declarations would change no value seen by callers.
   */
  public static final int shape_chat_receive_bg = 2131230914;
}
