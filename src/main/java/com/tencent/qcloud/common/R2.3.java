package com.tencent.qcloud.common;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

/**
 * Holds the numeric resource IDs as public static final int fields. That makes each one a
 * compile-time constant expression, so it can be used where Java demands constants: annotation
 * attributes and switch case labels. The compiler copies these values into every class that reads
 * them, so a changed value only reaches callers once those callers are recompiled too.
 */
public final class R2 {
  /**
   * Each value follows the Android resource ID layout 0xPPTTEEEE: package byte, type byte, then a
   * 16-bit entry index. Every field here shares 0x7f0c, so each must be an ID-type entry of the
   * same package. A value from another type's block would make a view lookup find nothing or the
   * wrong view.
   */
  public static final class id {
    @IdRes
    public static final int tipText=0x7f0c0202;
    @IdRes
    public static final int tips=0x7f0c0203;
    @IdRes
    public static final int title=0x7f0c0204;
    @IdRes
    public static final int titleDividerNoCustom=0x7f0c0205;
    @IdRes
    public static final int titleLayout=0x7f0c0206;
    @IdRes
    public static final int title_bar_layout=0x7f0c0207;
    @IdRes
    public static final int title_template=0x7f0c0208;
    @IdRes
    public static final int together=0x7f0c0209;
    @IdRes
    public static final int tool_bar=0x7f0c020a;
    @IdRes
    public static final int toolbar=0x7f0c020b;
    @IdRes
    public static final int toolbar_layout=0x7f0c020c;
    @IdRes
    public static final int top=0x7f0c020d;
    @IdRes
    public static final int topPanel=0x7f0c020e;
    @IdRes
    public static final int top_shadow=0x7f0c020f;
    @IdRes
    public static final int touch_outside=0x7f0c0210;
    @IdRes
    public static final int transMsg=0x7f0c0211;
    @IdRes
    public static final int transitionAlpha=0x7f0c0212;
    @IdRes
    public static final int transitionName=0x7f0c0213;
    @IdRes
    public static final int transitionPosition=0x7f0c0214;
    @IdRes
    public static final int transitionTransform=0x7f0c0215;
    @IdRes
    public static final int transition_current_scene=0x7f0c0216;
    @IdRes
    public static final int transition_layout_save=0x7f0c0217;
    @IdRes
    public static final int transition_position=0x7f0c0218;
    @IdRes
    public static final int transition_scene_layoutid_cache=0x7f0c0219;
    @IdRes
    public static final int transition_transform=0x7f0c021a;
    @IdRes
    public static final int tv_audio_name=0x7f0c021b;
    @IdRes
    public static final int tv_content=0x7f0c021c;
    @IdRes
    public static final int tv_continue_play=0x7f0c021d;
    @IdRes
    public static final int tv_current_time=0x7f0c021e;
    @IdRes
    public static final int tv_exit_play=0x7f0c021f;
    @IdRes
    public static final int tv_guide=0x7f0c0220;
    @IdRes
    public static final int tv_im_add=0x7f0c0221;
    @IdRes
    public static final int tv_im_change_bg=0x7f0c0222;
    @IdRes
    public static final int tv_im_change_bubble=0x7f0c0223;
    @IdRes
    public static final int tv_im_scanner=0x7f0c0224;
    @IdRes
    public static final int tv_name=0x7f0c0225;
    @IdRes
    public static final int tv_title=0x7f0c0226;
    @IdRes
    public static final int tv_total_time=0x7f0c0227;
    @IdRes
    public static final int tv_video_info=0x7f0c0228;
    @IdRes
    public static final int two=0x7f0c0229;
    @IdRes
    public static final int under_view=0x7f0c022a;
    @IdRes
    public static final int uniform=0x7f0c022b;
    @IdRes
    public static final int unread_num=0x7f0c022c;
    @IdRes
    public static final int up=0x7f0c022d;
    @IdRes
    public static final int useHeader=0x7f0c022e;
    @IdRes
    public static final int useLogo=0x7f0c022f;
    /**
     * userName sorts after useLogo because 'r' is greater than 'L' in ASCII. The same ordering
     * places vType before v_guideline1 and verticalBtnLayout.
     */
    @IdRes
    public static final int userName=0x7f0c0230;
    @IdRes
    public static final int vType=0x7f0c0231;
    @IdRes
    public static final int v_guideline1=0x7f0c0232;
    @IdRes
    public static final int v_guideline2=0x7f0c0233;
    @IdRes
    public static final int verticalBtnLayout=0x7f0c0234;
    @IdRes
    public static final int videoIcon=0x7f0c0235;
    @IdRes
    public static final int videoTag=0x7f0c0236;
    @IdRes
    public static final int video_frame=0x7f0c0237;
    @IdRes
    public static final int view_divider=0x7f0c0238;
    @IdRes
    public static final int view_divider2=0x7f0c0239;
    @IdRes
    public static final int view_divider3=0x7f0c023a;
    @IdRes
    public static final int view_offset_helper=0x7f0c023b;
    @IdRes
    public static final int view_pager=0x7f0c023c;
    @IdRes
    public static final int viewpager=0x7f0c023d;
    @IdRes
    public static final int visible=0x7f0c023e;
    @IdRes
    public static final int voiceDuration=0x7f0c023f;
    @IdRes
    public static final int voiceImage=0x7f0c0240;
    @IdRes
    public static final int voiceLayout=0x7f0c0241;
    @IdRes
    public static final int voiceText=0x7f0c0242;
    @IdRes
    public static final int voiceTime=0x7f0c0243;
    @IdRes
    public static final int voice_panel=0x7f0c0244;
    @IdRes
    public static final int voice_sending=0x7f0c0245;
    @IdRes
    public static final int volume=0x7f0c0246;
    @IdRes
    public static final int volume_layout=0x7f0c0247;
    @IdRes
    public static final int volume_title=0x7f0c0248;
    @IdRes
    public static final int vpb_color=0x7f0c0249;
    @IdRes
    public static final int withText=0x7f0c024a;
    @IdRes
    public static final int wrap=0x7f0c024b;
    /**
     * Last ID entry: 0x024c is 588. The block therefore runs from index 514 to 588, which is 75
     * consecutive values, one per field, with no gaps or duplicates.
     */
    @IdRes
    public static final int wrap_content=0x7f0c024c;
  }
  public static final class drawable {
    @DrawableRes
    public static final int ab_picker_camera=0x7f090001;
    @DrawableRes
    public static final int ab_picker_camera2=0x7f090002;
    @DrawableRes
    public static final int ab_picker_video=0x7f090003;
    @DrawableRes
    public static final int ab_picker_video_2=0x7f090004;
    @DrawableRes
    public static final int abc_ab_share_pack_mtrl_alpha=0x7f090005;
    @DrawableRes
    public static final int abc_action_bar_item_background_material=0x7f090006;
    @DrawableRes
    public static final int abc_btn_borderless_material=0x7f090007;
    @DrawableRes
    public static final int abc_btn_check_material=0x7f090008;
    @DrawableRes
    public static final int abc_btn_check_to_on_mtrl_000=0x7f090009;
    @DrawableRes
    public static final int abc_btn_check_to_on_mtrl_015=0x7f09000a;
    @DrawableRes
    public static final int abc_btn_colored_material=0x7f09000b;
    @DrawableRes
    public static final int abc_btn_default_mtrl_shape=0x7f09000c;
    @DrawableRes
    public static final int abc_btn_radio_material=0x7f09000d;
    @DrawableRes
    public static final int abc_btn_radio_to_on_mtrl_000=0x7f09000e;
    @DrawableRes
    public static final int abc_btn_radio_to_on_mtrl_015=0x7f09000f;
    @DrawableRes
    public static final int abc_btn_rating_star_off_mtrl_alpha=0x7f090010;
    @DrawableRes
    public static final int abc_btn_rating_star_on_mtrl_alpha=0x7f090011;
    @DrawableRes
    public static final int abc_btn_switch_to_on_mtrl_00001=0x7f090012;
    @DrawableRes
    public static final int abc_btn_switch_to_on_mtrl_00012=0x7f090013;
    @DrawableRes
    public static final int abc_cab_background_internal_bg=0x7f090014;
    @DrawableRes
    public static final int abc_cab_background_top_material=0x7f090015;
    @DrawableRes
    public static final int abc_cab_background_top_mtrl_alpha=0x7f090016;
    @DrawableRes
    public static final int abc_control_background_material=0x7f090017;
    @DrawableRes
    public static final int abc_dialog_material_background=0x7f090018;
    @DrawableRes
    public static final int abc_dialog_material_background_dark=0x7f090019;
    @DrawableRes
    public static final int abc_dialog_material_background_light=0x7f09001a;
    @DrawableRes
    public static final int abc_edit_text_material=0x7f09001b;
    @DrawableRes
    public static final int abc_ic_ab_back_material=0x7f09001c;
    @DrawableRes
    public static final int abc_ic_ab_back_mtrl_am_alpha=0x7f09001d;
    @DrawableRes
    public static final int abc_ic_arrow_drop_right_black_24dp=0x7f09001e;
    @DrawableRes
    public static final int abc_ic_clear_material=0x7f09001f;
    @DrawableRes
    public static final int abc_ic_clear_mtrl_alpha=0x7f090020;
    @DrawableRes
    public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f090021;
    @DrawableRes
    public static final int abc_ic_go_search_api_material=0x7f090022;
    @DrawableRes
    public static final int abc_ic_go_search_api_mtrl_alpha=0x7f090023;
    @DrawableRes
    public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f090024;
    @DrawableRes
    public static final int abc_ic_menu_cut_mtrl_alpha=0x7f090025;
    @DrawableRes
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha=0x7f090026;
    @DrawableRes
    public static final int abc_ic_menu_overflow_material=0x7f090027;
    @DrawableRes
    public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f090028;
    @DrawableRes
    public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f090029;
    @DrawableRes
    public static final int abc_ic_menu_share_mtrl_alpha=0x7f09002a;
    @DrawableRes
    public static final int abc_ic_search_api_material=0x7f09002b;
    @DrawableRes
    public static final int abc_ic_search_api_mtrl_alpha=0x7f09002c;
    @DrawableRes
    public static final int abc_ic_star_black_16dp=0x7f09002d;
    @DrawableRes
    public static final int abc_ic_star_black_36dp=0x7f09002e;
    @DrawableRes
    public static final int abc_ic_star_black_48dp=0x7f09002f;
    @DrawableRes
    public static final int abc_ic_star_half_black_16dp=0x7f090030;
    @DrawableRes
    public static final int abc_ic_star_half_black_36dp=0x7f090031;
    @DrawableRes
    public static final int abc_ic_star_half_black_48dp=0x7f090032;
    @DrawableRes
    public static final int abc_ic_voice_search_api_material=0x7f090033;
    @DrawableRes
    public static final int abc_ic_voice_search_api_mtrl_alpha=0x7f090034;
    @DrawableRes
    public static final int abc_item_background_holo_dark=0x7f090035;
    @DrawableRes
    public static final int abc_item_background_holo_light=0x7f090036;
    @DrawableRes
    public static final int abc_list_divider_mtrl_alpha=0x7f090037;
    @DrawableRes
    public static final int abc_list_focused_holo=0x7f090038;
    @DrawableRes
    public static final int abc_list_longpressed_holo=0x7f090039;
    @DrawableRes
    public static final int abc_list_pressed_holo_dark=0x7f09003a;
    @DrawableRes
    public static final int abc_list_pressed_holo_light=0x7f09003b;
    @DrawableRes
    public static final int abc_list_selector_background_transition_holo_dark=0x7f09003c;
    @DrawableRes
    public static final int abc_list_selector_background_transition_holo_light=0x7f09003d;
    @DrawableRes
    public static final int abc_list_selector_disabled_holo_dark=0x7f09003e;
    @DrawableRes
    public static final int abc_list_selector_disabled_holo_light=0x7f09003f;
    @DrawableRes
    public static final int abc_list_selector_holo_dark=0x7f090040;
    @DrawableRes
    public static final int abc_list_selector_holo_light=0x7f090041;
    @DrawableRes
    public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f090042;
    @DrawableRes
    public static final int abc_popup_background_mtrl_mult=0x7f090043;
    @DrawableRes
    public static final int abc_ratingbar_full_material=0x7f090044;
    @DrawableRes
    public static final int abc_ratingbar_indicator_material=0x7f090045;
    @DrawableRes
    public static final int abc_ratingbar_material=0x7f090046;
    @DrawableRes
    public static final int abc_ratingbar_small_material=0x7f090047;
    @DrawableRes
    public static final int abc_scrubber_control_off_mtrl_alpha=0x7f090048;
    @DrawableRes
    public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7f090049;
    @DrawableRes
    public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7f09004a;
    @DrawableRes
    public static final int abc_scrubber_primary_mtrl_alpha=0x7f09004b;
    @DrawableRes
    public static final int abc_scrubber_track_mtrl_alpha=0x7f09004c;
    @DrawableRes
    public static final int abc_seekbar_thumb_material=0x7f09004d;
    @DrawableRes
    public static final int abc_seekbar_tick_mark_material=0x7f09004e;
    @DrawableRes
    public static final int abc_seekbar_track_material=0x7f09004f;
    @DrawableRes
    public static final int abc_spinner_mtrl_am_alpha=0x7f090050;
    @DrawableRes
    public static final int abc_spinner_textfield_background_material=0x7f090051;
    @DrawableRes
    public static final int abc_switch_thumb_material=0x7f090052;
    @DrawableRes
    public static final int abc_switch_track_mtrl_alpha=0x7f090053;
    @DrawableRes
    public static final int abc_tab_indicator_material=0x7f090054;
    @DrawableRes
    public static final int abc_tab_indicator_mtrl_alpha=0x7f090055;
    @DrawableRes
    public static final int abc_text_cursor_material=0x7f090056;
    @DrawableRes
    public static final int abc_text_select_handle_left_mtrl_dark=0x7f090057;
    @DrawableRes
    public static final int abc_text_select_handle_left_mtrl_light=0x7f090058;
    @DrawableRes
    public static final int abc_text_select_handle_middle_mtrl_dark=0x7f090059;
    @DrawableRes
    public static final int abc_text_select_handle_middle_mtrl_light=0x7f09005a;
    @DrawableRes
    public static final int abc_text_select_handle_right_mtrl_dark=0x7f09005b;
    @DrawableRes
    public static final int abc_text_select_handle_right_mtrl_light=0x7f09005c;
    @DrawableRes
    public static final int abc_textfield_activated_mtrl_alpha=0x7f09005d;
    @DrawableRes
    public static final int abc_textfield_default_mtrl_alpha=0x7f09005e;
    @DrawableRes
    public static final int abc_textfield_search_activated_mtrl_alpha=0x7f09005f;
    @DrawableRes
    public static final int abc_textfield_search_default_mtrl_alpha=0x7f090060;
    @DrawableRes
    public static final int abc_textfield_search_material=0x7f090061;
    @DrawableRes
    public static final int abc_vector_test=0x7f090062;
    @DrawableRes
    public static final int asy=0x7f090063;
    @DrawableRes
    public static final int avd_hide_password=0x7f090064;
    @DrawableRes
    public static final int avd_show_password=0x7f090065;
    @DrawableRes
    public static final int backout=0x7f090066;
    @DrawableRes
    public static final int bg_notify_radius_rect=0x7f090067;
    @DrawableRes
    public static final int bg_play_seekabr=0x7f090068;
    @DrawableRes
    public static final int bg_radius_rect=0x7f090069;
    @DrawableRes
    public static final int blur_selector=0x7f09006a;
    @DrawableRes
    public static final int btn_done_select_image=0x7f09006b;
    @DrawableRes
    public static final int common_btn_bg=0x7f09006c;
    @DrawableRes
    public static final int common_btn_blue_bg=0x7f09006d;
    @DrawableRes
    public static final int common_btn_yellow_bg=0x7f09006e;
    @DrawableRes
    public static final int common_emoj_delete_expression=0x7f09006f;
    @DrawableRes
    public static final int common_emoj_dot_selected=0x7f090070;
    @DrawableRes
    public static final int common_emoj_dot_unselected=0x7f090071;
    @DrawableRes
    public static final int common_emoj_smile=0x7f090072;
    @DrawableRes
    public static final int common_emoj_smile_default=0x7f090073;
    @DrawableRes
    public static final int common_ic_dialog_close=0x7f090074;
    @DrawableRes
    public static final int common_network_error_gif=0x7f090075;
    @DrawableRes
    public static final int common_nodata_gif=0x7f090076;
    @DrawableRes
    public static final int common_permission_close=0x7f090077;
    @DrawableRes
    public static final int control_bar_bg=0x7f090078;
    @DrawableRes
    public static final int crop_image_menu_crop=0x7f090079;
    @DrawableRes
    public static final int crop_selector=0x7f09007a;
    @DrawableRes
    public static final int default_check=0x7f09007b;
    @DrawableRes
    public static final int default_error=0x7f09007c;
    @DrawableRes
    public static final int default_video_thumbnail=0x7f09007d;
    @DrawableRes
    public static final int design_bottom_navigation_item_background=0x7f09007e;
    @DrawableRes
    public static final int design_fab_background=0x7f09007f;
    @DrawableRes
    public static final int design_ic_visibility=0x7f090080;
    @DrawableRes
    public static final int design_ic_visibility_off=0x7f090081;
    @DrawableRes
    public static final int design_password_eye=0x7f090082;
    @DrawableRes
    public static final int design_snackbar_background=0x7f090083;
    @DrawableRes
    public static final int dialog_background=0x7f090084;
    @DrawableRes
    public static final int dialog_btn_bg=0x7f090085;
    @DrawableRes
    public static final int dialog_btn_bg_left=0x7f090086;
    @DrawableRes
    public static final int dialog_btn_bg_mid=0x7f090087;
    @DrawableRes
    public static final int dialog_btn_bg_right=0x7f090088;
    @DrawableRes
    public static final int dialog_btn_negative_bg=0x7f090089;
    @DrawableRes
    public static final int dialog_btn_positive_bg=0x7f09008a;
    @DrawableRes
    public static final int dialog_content_background=0x7f09008b;
    @DrawableRes
    public static final int dialog_content_background2=0x7f09008c;
    @DrawableRes
    public static final int dialog_content_bottom_background=0x7f09008d;
    @DrawableRes
    public static final int dialog_edittext_bg=0x7f09008e;
    @DrawableRes
    public static final int dialog_header_backgroud=0x7f09008f;
    @DrawableRes
    public static final int dialog_icon_close=0x7f090090;
    @DrawableRes
    public static final int dialog_icon_error=0x7f090091;
    @DrawableRes
    public static final int dialog_icon_fish=0x7f090092;
    @DrawableRes
    public static final int dialog_icon_success=0x7f090093;
    @DrawableRes
    public static final int dialog_icon_waring=0x7f090094;
    @DrawableRes
    public static final int enlarge_video=0x7f090095;
    /**
     * exo_controls_* values run from 0x7f090096 to 0x7f09009e, nine adjacent entries. Code must
     * still refer to each one by its field, because the numbers shift whenever an earlier name is
     * added.
     */
    @DrawableRes
    public static final int exo_controls_fastforward=0x7f090096;
    @DrawableRes
    public static final int exo_controls_next=0x7f090097;
    @DrawableRes
    public static final int exo_controls_pause=0x7f090098;
    @DrawableRes
    public static final int exo_controls_play=0x7f090099;
    @DrawableRes
    public static final int exo_controls_previous=0x7f09009a;
    @DrawableRes
    public static final int exo_controls_repeat_all=0x7f09009b;
    @DrawableRes
    public static final int exo_controls_repeat_off=0x7f09009c;
    @DrawableRes
    public static final int exo_controls_repeat_one=0x7f09009d;
    @DrawableRes
    public static final int exo_controls_rewind=0x7f09009e;
    @DrawableRes
    public static final int exo_edit_mode_logo=0x7f09009f;
    @DrawableRes
    public static final int frog_selector=0x7f0900a0;
    @DrawableRes
    public static final int guide_tip_tool_edit=0x7f0900a1;
    @DrawableRes
    public static final int ic_action_arrow_back=0x7f0900a2;
    @DrawableRes
    public static final int ic_action_arrow_back_gray=0x7f0900a3;
    @DrawableRes
    public static final int ic_aiengine_tape=0x7f0900a4;
    @DrawableRes
    public static final int ic_aiengine_tape_down=0x7f0900a5;
    @DrawableRes
    public static final int ic_aiengine_volume1=0x7f0900a6;
    @DrawableRes
    public static final int ic_aiengine_volume2=0x7f0900a7;
    @DrawableRes
    public static final int ic_aiengine_volume3=0x7f0900a8;
    @DrawableRes
    public static final int ic_aiengine_volume4=0x7f0900a9;
    @DrawableRes
    public static final int ic_aiengine_volume5=0x7f0900aa;
    @DrawableRes
    public static final int ic_aiengine_volume6=0x7f0900ab;
    @DrawableRes
    public static final int ic_arrow_back_black=0x7f0900ac;
    @DrawableRes
    public static final int ic_arrow_back_white=0x7f0900ad;
    @DrawableRes
    public static final int ic_audio_cover_default=0x7f0900ae;
    @DrawableRes
    public static final int ic_brightness_high=0x7f0900af;
    @DrawableRes
    public static final int ic_brightness_low=0x7f0900b0;
    @DrawableRes
    public static final int ic_brightness_medium=0x7f0900b1;
    @DrawableRes
    public static final int ic_btn_close=0x7f0900b2;
    @DrawableRes
    public static final int ic_close=0x7f0900b3;
    @DrawableRes
    public static final int ic_delete=0x7f0900b4;
    @DrawableRes
    public static final int ic_fast_forward=0x7f0900b5;
    @DrawableRes
    public static final int ic_fast_rewind=0x7f0900b6;
    @DrawableRes
    public static final int ic_heart_normal=0x7f0900b7;
    @DrawableRes
    public static final int ic_heart_selected=0x7f0900b8;
    @DrawableRes
    public static final int ic_html_page_error=0x7f0900b9;
    @DrawableRes
    public static final int ic_image_blur_normal=0x7f0900ba;
    @DrawableRes
    public static final int ic_image_blur_selected=0x7f0900bb;
    @DrawableRes
    public static final int ic_image_crop_normal=0x7f0900bc;
    @DrawableRes
    public static final int ic_image_crop_selected=0x7f0900bd;
    @DrawableRes
    public static final int ic_image_frog_normal=0x7f0900be;
    @DrawableRes
    public static final int ic_image_frog_selected=0x7f0900bf;
    @DrawableRes
    public static final int ic_image_paint_normal=0x7f0900c0;
    @DrawableRes
    public static final int ic_image_paint_selected=0x7f0900c1;
    @DrawableRes
    public static final int ic_image_text_normal=0x7f0900c2;
    /**
     * Last drawable entry: 0x00c3 is 195. The block therefore holds entries 1 through 195, one per
     * field. Every value here must stay unique within the drawable type and agree with the
     * resource table built alongside it.
     */
    @DrawableRes
    public static final int ic_image_text_selected=0x7f0900c3;
  }
}
