package com.tencent.qcloud.common;

import android.support.annotation.AttrRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorRes;

/**
 * Holder for integer resource ids, grouped by resource type into nested classes. Every field is a
 * static final int set from a literal, so Java treats it as a compile-time constant. That makes it
 * usable where a constant expression is required, such as annotation arguments and switch case
 * labels. It also means callers copy the value into their own class files when they compile, so a
 * changed value only reaches callers after they are recompiled.
 */
public final class R2 {

  /**
   * Color resource ids. Each value uses the standard Android resource id layout: package byte,
   * then type byte, then entry index. For example, 0x7f060001 splits into package 0x7f, type 0x06
   * and entry 0x0001. Every id in this class shares the 0x7f06 prefix.
   */
  public static final class color {
    /**
     * Entry indexes in this class start at 0x0001 and rise by one per field, in the order the
     * names are listed. Each value must match the id the packaged resource table gives the same
     * name. Changing a number here does not move the resource; it only makes this constant point
     * at whatever else has that id.
     */
    @ColorRes
    public static final int abc_background_cache_hint_selector_material_dark=0x7f060001;

    @ColorRes
    public static final int abc_background_cache_hint_selector_material_light=0x7f060002;

    @ColorRes
    public static final int abc_btn_colored_borderless_text_material=0x7f060003;

    @ColorRes
    public static final int abc_btn_colored_text_material=0x7f060004;

    @ColorRes
    public static final int abc_color_highlight_material=0x7f060005;

    @ColorRes
    public static final int abc_hint_foreground_material_dark=0x7f060006;

    @ColorRes
    public static final int abc_hint_foreground_material_light=0x7f060007;

    @ColorRes
    public static final int abc_input_method_navigation_guard=0x7f060008;

    @ColorRes
    public static final int abc_primary_text_disable_only_material_dark=0x7f060009;

    @ColorRes
    public static final int abc_primary_text_disable_only_material_light=0x7f06000a;

    @ColorRes
    public static final int abc_primary_text_material_dark=0x7f06000b;

    @ColorRes
    public static final int abc_primary_text_material_light=0x7f06000c;

    @ColorRes
    public static final int abc_search_url_text=0x7f06000d;

    @ColorRes
    public static final int abc_search_url_text_normal=0x7f06000e;

    @ColorRes
    public static final int abc_search_url_text_pressed=0x7f06000f;

    @ColorRes
    public static final int abc_search_url_text_selected=0x7f060010;

    @ColorRes
    public static final int abc_secondary_text_material_dark=0x7f060011;

    @ColorRes
    public static final int abc_secondary_text_material_light=0x7f060012;

    @ColorRes
    public static final int abc_tint_btn_checkable=0x7f060013;

    @ColorRes
    public static final int abc_tint_default=0x7f060014;

    @ColorRes
    public static final int abc_tint_edittext=0x7f060015;

    @ColorRes
    public static final int abc_tint_seek_thumb=0x7f060016;

    @ColorRes
    public static final int abc_tint_spinner=0x7f060017;

    @ColorRes
    public static final int abc_tint_switch_thumb=0x7f060018;

    @ColorRes
    public static final int abc_tint_switch_track=0x7f060019;

    @ColorRes
    public static final int accent_material_dark=0x7f06001a;

    @ColorRes
    public static final int accent_material_light=0x7f06001b;

    @ColorRes
    public static final int action_mode_bg=0x7f06001c;

    @ColorRes
    public static final int actionbar_bg=0x7f06001d;

    @ColorRes
    public static final int actionbar_menu_color=0x7f06001e;

    @ColorRes
    public static final int actionbar_subtitle_color=0x7f06001f;

    @ColorRes
    public static final int actionbar_title_color=0x7f060020;

    @ColorRes
    public static final int aiengine_bg_color=0x7f060021;

    @ColorRes
    public static final int aiengine_time_color=0x7f060022;

    @ColorRes
    public static final int aiengine_title_color=0x7f060023;

    /**
     * The name background is also declared in attr with the id 0x7f030036. The nested classes keep
     * the two apart: R2.color.background and R2.attr.background are different constants with
     * different type bytes. Always qualify the name with its class.
     */
    @ColorRes
    public static final int background=0x7f060024;

    @ColorRes
    public static final int background_floating_material_dark=0x7f060025;

    @ColorRes
    public static final int background_floating_material_light=0x7f060026;

    @ColorRes
    public static final int background_gray1=0x7f060027;

    @ColorRes
    public static final int background_gray3=0x7f060028;

    @ColorRes
    public static final int background_gray5=0x7f060029;

    @ColorRes
    public static final int background_material_dark=0x7f06002a;

    @ColorRes
    public static final int background_material_light=0x7f06002b;

    @ColorRes
    public static final int black=0x7f06002c;

    @ColorRes
    public static final int bright_foreground_disabled_material_dark=0x7f06002d;

    @ColorRes
    public static final int bright_foreground_disabled_material_light=0x7f06002e;

    @ColorRes
    public static final int bright_foreground_inverse_material_dark=0x7f06002f;

    @ColorRes
    public static final int bright_foreground_inverse_material_light=0x7f060030;

    @ColorRes
    public static final int bright_foreground_material_dark=0x7f060031;

    @ColorRes
    public static final int bright_foreground_material_light=0x7f060032;

    @ColorRes
    public static final int btn_red=0x7f060033;

    @ColorRes
    public static final int btn_red_hover=0x7f060034;

    @ColorRes
    public static final int btn_text=0x7f060035;

    @ColorRes
    public static final int btn_text_hover=0x7f060036;

    @ColorRes
    public static final int button_material_dark=0x7f060037;

    @ColorRes
    public static final int button_material_light=0x7f060038;

    @ColorRes
    public static final int cardview_dark_background=0x7f060039;

    @ColorRes
    public static final int cardview_light_background=0x7f06003a;

    @ColorRes
    public static final int cardview_shadow_end_color=0x7f06003b;

    @ColorRes
    public static final int cardview_shadow_start_color=0x7f06003c;

    /**
     * Mixed-case names such as colorAccent sit in plain byte order next to the lowercase ones.
     * Keep them exactly as spelled, since the resource is looked up by this exact name.
     */
    @ColorRes
    public static final int colorAccent=0x7f06003d;

    @ColorRes
    public static final int colorMask=0x7f06003e;

    @ColorRes
    public static final int colorPrimary=0x7f06003f;

    @ColorRes
    public static final int colorPrimaryDark=0x7f060040;

    @ColorRes
    public static final int common_permission_tip_division=0x7f060041;

    @ColorRes
    public static final int common_text_black=0x7f060042;

    @ColorRes
    public static final int crop_actionbar_bg=0x7f060043;

    @ColorRes
    public static final int default_text_color=0x7f060044;

    @ColorRes
    public static final int design_bottom_navigation_shadow_color=0x7f060045;

    @ColorRes
    public static final int design_error=0x7f060046;

    @ColorRes
    public static final int design_fab_shadow_end_color=0x7f060047;

    @ColorRes
    public static final int design_fab_shadow_mid_color=0x7f060048;

    @ColorRes
    public static final int design_fab_shadow_start_color=0x7f060049;

    @ColorRes
    public static final int design_fab_stroke_end_inner_color=0x7f06004a;

    @ColorRes
    public static final int design_fab_stroke_end_outer_color=0x7f06004b;

    @ColorRes
    public static final int design_fab_stroke_top_inner_color=0x7f06004c;

    @ColorRes
    public static final int design_fab_stroke_top_outer_color=0x7f06004d;

    @ColorRes
    public static final int design_snackbar_background_color=0x7f06004e;

    @ColorRes
    public static final int design_tint_password_toggle=0x7f06004f;

    @ColorRes
    public static final int dialog_error_text_color=0x7f060050;

    @ColorRes
    public static final int dialog_success_text_color=0x7f060051;

    @ColorRes
    public static final int dialog_waring_text_color=0x7f060052;

    @ColorRes
    public static final int dim_foreground_disabled_material_dark=0x7f060053;

    @ColorRes
    public static final int dim_foreground_disabled_material_light=0x7f060054;

    @ColorRes
    public static final int dim_foreground_material_dark=0x7f060055;

    @ColorRes
    public static final int dim_foreground_material_light=0x7f060056;

    @ColorRes
    public static final int emojicon_tab_nomal=0x7f060057;

    @ColorRes
    public static final int emojicon_tab_selected=0x7f060058;

    @ColorRes
    public static final int error_color_material=0x7f060059;

    @ColorRes
    public static final int exo_edit_mode_background_color=0x7f06005a;

    @ColorRes
    public static final int folder_text_color=0x7f06005b;

    @ColorRes
    public static final int foreground_material_dark=0x7f06005c;

    @ColorRes
    public static final int foreground_material_light=0x7f06005d;

    @ColorRes
    public static final int gray_normal=0x7f06005e;

    @ColorRes
    public static final int highlighted_text_material_dark=0x7f06005f;

    @ColorRes
    public static final int highlighted_text_material_light=0x7f060060;

    @ColorRes
    public static final int hint_foreground_material_dark=0x7f060061;

    @ColorRes
    public static final int hint_foreground_material_light=0x7f060062;

    @ColorRes
    public static final int line=0x7f060063;

    @ColorRes
    public static final int line_btn=0x7f060064;

    @ColorRes
    public static final int material_blue_grey_800=0x7f060065;

    @ColorRes
    public static final int material_blue_grey_900=0x7f060066;

    @ColorRes
    public static final int material_blue_grey_950=0x7f060067;

    @ColorRes
    public static final int material_deep_teal_200=0x7f060068;

    @ColorRes
    public static final int material_deep_teal_500=0x7f060069;

    @ColorRes
    public static final int material_grey_100=0x7f06006a;

    @ColorRes
    public static final int material_grey_300=0x7f06006b;

    @ColorRes
    public static final int material_grey_50=0x7f06006c;

    @ColorRes
    public static final int material_grey_600=0x7f06006d;

    @ColorRes
    public static final int material_grey_800=0x7f06006e;

    @ColorRes
    public static final int material_grey_850=0x7f06006f;

    @ColorRes
    public static final int material_grey_900=0x7f060070;

    @ColorRes
    public static final int notification_action_color_filter=0x7f060071;

    @ColorRes
    public static final int notification_icon_bg_color=0x7f060072;

    @ColorRes
    public static final int notification_material_background_media_default_color=0x7f060073;

    @ColorRes
    public static final int picker_color=0x7f060074;

    @ColorRes
    public static final int picker_grid_state_focused=0x7f060075;

    @ColorRes
    public static final int picker_grid_state_pressed=0x7f060076;

    @ColorRes
    public static final int picker_imageloading=0x7f060077;

    @ColorRes
    public static final int preview_actionbar_bg=0x7f060078;

    @ColorRes
    public static final int primary_dark_material_dark=0x7f060079;

    @ColorRes
    public static final int primary_dark_material_light=0x7f06007a;

    @ColorRes
    public static final int primary_material_dark=0x7f06007b;

    @ColorRes
    public static final int primary_material_light=0x7f06007c;

    @ColorRes
    public static final int primary_text_default_material_dark=0x7f06007d;

    @ColorRes
    public static final int primary_text_default_material_light=0x7f06007e;

    @ColorRes
    public static final int primary_text_disabled_material_dark=0x7f06007f;

    @ColorRes
    public static final int primary_text_disabled_material_light=0x7f060080;

    @ColorRes
    public static final int rb_text_color_selector=0x7f060081;

    @ColorRes
    public static final int ripple_material_dark=0x7f060082;

    @ColorRes
    public static final int ripple_material_light=0x7f060083;

    @ColorRes
    public static final int secondary_text_default_material_dark=0x7f060084;

    @ColorRes
    public static final int secondary_text_default_material_light=0x7f060085;

    @ColorRes
    public static final int secondary_text_disabled_material_dark=0x7f060086;

    @ColorRes
    public static final int secondary_text_disabled_material_light=0x7f060087;

    @ColorRes
    public static final int segment_text_color=0x7f060088;

    @ColorRes
    public static final int statusbar_color=0x7f060089;

    @ColorRes
    public static final int switch_thumb_disabled_material_dark=0x7f06008a;

    @ColorRes
    public static final int switch_thumb_disabled_material_light=0x7f06008b;

    @ColorRes
    public static final int switch_thumb_material_dark=0x7f06008c;

    @ColorRes
    public static final int switch_thumb_material_light=0x7f06008d;

    @ColorRes
    public static final int switch_thumb_normal_material_dark=0x7f06008e;

    @ColorRes
    public static final int switch_thumb_normal_material_light=0x7f06008f;

    @ColorRes
    public static final int text_blue1=0x7f060090;

    @ColorRes
    public static final int text_gray1=0x7f060091;

    @ColorRes
    public static final int text_subtitle=0x7f060092;

    @ColorRes
    public static final int text_time=0x7f060093;

    @ColorRes
    public static final int theme_color=0x7f060094;

    @ColorRes
    public static final int theme_color_dark=0x7f060095;

    @ColorRes
    public static final int tim_background_main=0x7f060096;

    @ColorRes
    public static final int tim_bg_color_default=0x7f060097;

    @ColorRes
    public static final int tim_dark_divider_color=0x7f060098;

    @ColorRes
    public static final int tim_gray_pressed=0x7f060099;

    @ColorRes
    public static final int tim_groupmember_name_color_dark=0x7f06009a;

    @ColorRes
    public static final int tim_groupmember_name_color_light=0x7f06009b;

    @ColorRes
    public static final int tim_longpress_menu_bgcolor=0x7f06009c;

    @ColorRes
    public static final int tim_name_card_text_color_0=0x7f06009d;

    @ColorRes
    public static final int tim_name_card_text_color_1=0x7f06009e;

    @ColorRes
    public static final int tim_name_card_text_color_2=0x7f06009f;

    @ColorRes
    public static final int tim_name_card_text_color_3=0x7f0600a0;

    @ColorRes
    public static final int tim_share_bg_stroke=0x7f0600a1;

    @ColorRes
    public static final int tim_text_black=0x7f0600a2;

    @ColorRes
    public static final int tim_text_btn=0x7f0600a3;

    @ColorRes
    public static final int tim_text_left_0=0x7f0600a4;

    @ColorRes
    public static final int tim_text_left_1=0x7f0600a5;

    @ColorRes
    public static final int tim_text_left_2=0x7f0600a6;

    @ColorRes
    public static final int tim_text_left_3=0x7f0600a7;

    @ColorRes
    public static final int tim_text_red=0x7f0600a8;

    @ColorRes
    public static final int tim_text_right_0=0x7f0600a9;

    @ColorRes
    public static final int tim_text_right_1=0x7f0600aa;

    @ColorRes
    public static final int tim_text_right_2=0x7f0600ab;

    @ColorRes
    public static final int tim_text_right_3=0x7f0600ac;

    @ColorRes
    public static final int toolbar_color=0x7f0600ad;

    @ColorRes
    public static final int toolbar_content_color=0x7f0600ae;

    @ColorRes
    public static final int toolbar_content_light_color=0x7f0600af;

    @ColorRes
    public static final int tooltip_background_dark=0x7f0600b0;

    @ColorRes
    public static final int tooltip_background_light=0x7f0600b1;

    @ColorRes
    public static final int transparent=0x7f0600b2;

    @ColorRes
    public static final int video_gray=0x7f0600b3;

    @ColorRes
    public static final int video_toolbar_text=0x7f0600b4;

    @ColorRes
    public static final int viewfinder_border=0x7f0600b5;

    @ColorRes
    public static final int viewfinder_laser=0x7f0600b6;

    @ColorRes
    public static final int viewfinder_mask=0x7f0600b7;

    @ColorRes
    public static final int white=0x7f0600b8;

    @ColorRes
    public static final int whiteTextMaskBg=0x7f0600b9;

    @ColorRes
    public static final int window_background=0x7f0600ba;

    @ColorRes
    public static final int wx_score_name_color=0x7f0600bb;

    @ColorRes
    public static final int wx_score_notice_color=0x7f0600bc;

    @ColorRes
    public static final int wx_zuoye_diliver_color=0x7f0600bd;

    @ColorRes
    public static final int wx_zuoye_item_jiafen_text_color=0x7f0600be;

    @ColorRes
    public static final int wx_zuoye_item_title_text_color=0x7f0600bf;

    @ColorRes
    public static final int wx_zuoye_text_color=0x7f0600c0;
  }

  /**
   * Boolean resource ids. They use type byte 0x05, so all values here start with 0x7f05.
   */
  public static final class bool {
    @BoolRes
    public static final int abc_action_bar_embed_tabs=0x7f050001;

    @BoolRes
    public static final int abc_action_bar_embed_tabs_pre_jb=0x7f050002;

    @BoolRes
    public static final int abc_action_bar_expanded_action_views_exclusive=0x7f050003;

    @BoolRes
    public static final int abc_allow_stacked_button_bar=0x7f050004;

    @BoolRes
    public static final int abc_config_actionMenuItemAllCaps=0x7f050005;

    @BoolRes
    public static final int abc_config_allowActionMenuItemTextWithIcon=0x7f050006;

    @BoolRes
    public static final int abc_config_closeDialogWhenTouchOutside=0x7f050007;

    @BoolRes
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent=0x7f050008;
  }

  /**
   * Theme attribute ids. They use type byte 0x03, so every value starts with 0x7f03. An attribute
   * id names a slot that a theme or style fills in. It is not a value itself, so it has to be
   * resolved against a theme before use rather than loaded directly as a color or boolean.
   */
  public static final class attr {

    @AttrRes
    public static final int actionBarDivider=0x7f030001;

    @AttrRes
    public static final int actionBarItemBackground=0x7f030002;

    @AttrRes
    public static final int actionBarPopupTheme=0x7f030003;

    @AttrRes
    public static final int actionBarSize=0x7f030004;

    @AttrRes
    public static final int actionBarSplitStyle=0x7f030005;

    @AttrRes
    public static final int actionBarStyle=0x7f030006;

    @AttrRes
    public static final int actionBarTabBarStyle=0x7f030007;

    @AttrRes
    public static final int actionBarTabStyle=0x7f030008;

    @AttrRes
    public static final int actionBarTabTextStyle=0x7f030009;

    @AttrRes
    public static final int actionBarTheme=0x7f03000a;

    @AttrRes
    public static final int actionBarWidgetTheme=0x7f03000b;

    @AttrRes
    public static final int actionButtonStyle=0x7f03000c;

    @AttrRes
    public static final int actionDropDownStyle=0x7f03000d;

    @AttrRes
    public static final int actionLayout=0x7f03000e;

    @AttrRes
    public static final int actionMenuTextAppearance=0x7f03000f;

    @AttrRes
    public static final int actionMenuTextColor=0x7f030010;

    @AttrRes
    public static final int actionModeBackground=0x7f030011;

    @AttrRes
    public static final int actionModeCloseButtonStyle=0x7f030012;

    @AttrRes
    public static final int actionModeCloseDrawable=0x7f030013;

    @AttrRes
    public static final int actionModeCopyDrawable=0x7f030014;

    @AttrRes
    public static final int actionModeCutDrawable=0x7f030015;

    @AttrRes
    public static final int actionModeFindDrawable=0x7f030016;

    @AttrRes
    public static final int actionModePasteDrawable=0x7f030017;

    @AttrRes
    public static final int actionModePopupWindowStyle=0x7f030018;

    @AttrRes
    public static final int actionModeSelectAllDrawable=0x7f030019;

    @AttrRes
    public static final int actionModeShareDrawable=0x7f03001a;

    @AttrRes
    public static final int actionModeSplitBackground=0x7f03001b;

    @AttrRes
    public static final int actionModeStyle=0x7f03001c;

    @AttrRes
    public static final int actionModeWebSearchDrawable=0x7f03001d;

    @AttrRes
    public static final int actionOverflowButtonStyle=0x7f03001e;

    @AttrRes
    public static final int actionOverflowMenuStyle=0x7f03001f;

    @AttrRes
    public static final int actionProviderClass=0x7f030020;

    @AttrRes
    public static final int actionViewClass=0x7f030021;

    @AttrRes
    public static final int activityChooserViewStyle=0x7f030022;

    @AttrRes
    public static final int ad_marker_color=0x7f030023;

    @AttrRes
    public static final int ad_marker_width=0x7f030024;

    @AttrRes
    public static final int alertDialogButtonGroupStyle=0x7f030025;

    @AttrRes
    public static final int alertDialogCenterButtons=0x7f030026;

    @AttrRes
    public static final int alertDialogStyle=0x7f030027;

    @AttrRes
    public static final int alertDialogTheme=0x7f030028;

    @AttrRes
    public static final int allowStacking=0x7f030029;

    @AttrRes
    public static final int alpha=0x7f03002a;

    @AttrRes
    public static final int alphabeticModifiers=0x7f03002b;

    @AttrRes
    public static final int arrowHeadLength=0x7f03002c;

    @AttrRes
    public static final int arrowShaftLength=0x7f03002d;

    @AttrRes
    public static final int aspectRatio=0x7f03002e;

    @AttrRes
    public static final int autoCompleteTextViewStyle=0x7f03002f;

    @AttrRes
    public static final int autoSizeMaxTextSize=0x7f030030;

    @AttrRes
    public static final int autoSizeMinTextSize=0x7f030031;

    @AttrRes
    public static final int autoSizePresetSizes=0x7f030032;

    @AttrRes
    public static final int autoSizeStepGranularity=0x7f030033;

    @AttrRes
    public static final int autoSizeTextType=0x7f030034;

    @AttrRes
    public static final int auto_show=0x7f030035;

    /**
     * This is the attribute counterpart of color.background. Here the id refers to the attribute
     * slot, not to a color value.
     */
    @AttrRes
    public static final int background=0x7f030036;

    @AttrRes
    public static final int backgroundColors=0x7f030037;

    @AttrRes
    public static final int backgroundSplit=0x7f030038;

    @AttrRes
    public static final int backgroundStacked=0x7f030039;

    @AttrRes
    public static final int backgroundTint=0x7f03003a;

    @AttrRes
    public static final int backgroundTintMode=0x7f03003b;

    @AttrRes
    public static final int barColor=0x7f03003c;

    @AttrRes
    public static final int barLength=0x7f03003d;

    @AttrRes
    public static final int barWeight=0x7f03003e;

    @AttrRes
    public static final int bar_height=0x7f03003f;

    @AttrRes
    public static final int barrierAllowsGoneWidgets=0x7f030040;

    @AttrRes
    public static final int barrierDirection=0x7f030041;

    /**
     * The bb_ attributes keep their prefix exactly as given. Their ids continue the same sequence
     * as the rest of this class.
     */
    @AttrRes
    public static final int bb_arrowDirection=0x7f030042;

    @AttrRes
    public static final int bb_arrowHeight=0x7f030043;

    @AttrRes
    public static final int bb_arrowPosDelta=0x7f030044;

    @AttrRes
    public static final int bb_arrowPosPolicy=0x7f030045;

    @AttrRes
    public static final int bb_arrowTo=0x7f030046;

    @AttrRes
    public static final int bb_arrowWidth=0x7f030047;

    @AttrRes
    public static final int bb_borderColor=0x7f030048;

    @AttrRes
    public static final int bb_borderWidth=0x7f030049;

    @AttrRes
    public static final int bb_cornerBottomLeftRadius=0x7f03004a;

    @AttrRes
    public static final int bb_cornerBottomRightRadius=0x7f03004b;

    @AttrRes
    public static final int bb_cornerRadius=0x7f03004c;

    @AttrRes
    public static final int bb_cornerTopLeftRadius=0x7f03004d;

    @AttrRes
    public static final int bb_cornerTopRightRadius=0x7f03004e;
  }
}
