package com.tencent.qcloud.common;

import android.support.annotation.IdRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;

/*
 * Resource constants grouped by type (string, integer and id), each mapping a resource
 * name to its numeric identifier.
 */
public final class R2 {
  /**
   * Identifiers for id resources, in ASCII name order, so the capitalised names come before the
   * lowercase ones. Values rise by one per entry, from 2131492865 for CropOverlayView to
   * 2131493029 for engine_stub, giving 165 entries.
   */
  public static final class id {
    /**
     * Every field is a static final int with a constant initializer, so javac copies the number
     * into each class that reads it. A changed value here reaches those classes only after they
     * are recompiled. The same rule lets these fields appear in switch case labels and annotation
     * arguments, where only compile-time constants are allowed.
     */
    @IdRes public static final int CropOverlayView = 2131492865;

    @IdRes public static final int CropProgressBar = 2131492866;

    @IdRes public static final int Down = 2131492867;

    @IdRes public static final int FixedBehind = 2131492868;

    @IdRes public static final int FixedFront = 2131492869;

    @IdRes public static final int ImageView_image = 2131492870;

    @IdRes public static final int Left = 2131492871;

    @IdRes public static final int MatchLayout = 2131492872;

    @IdRes public static final int None = 2131492873;

    @IdRes public static final int Right = 2131492874;

    @IdRes public static final int Scale = 2131492875;

    @IdRes public static final int SelfBegin = 2131492876;

    @IdRes public static final int SelfCenter = 2131492877;

    @IdRes public static final int SelfEnd = 2131492878;

    @IdRes public static final int TargetCenter = 2131492879;

    @IdRes public static final int Translate = 2131492880;

    @IdRes public static final int Up = 2131492881;

    @IdRes public static final int abuseMsg = 2131492882;

    @IdRes public static final int action0 = 2131492883;

    @IdRes public static final int action_bar = 2131492884;

    @IdRes public static final int action_bar_activity_content = 2131492885;

    @IdRes public static final int action_bar_container = 2131492886;

    @IdRes public static final int action_bar_root = 2131492887;

    @IdRes public static final int action_bar_spinner = 2131492888;

    @IdRes public static final int action_bar_subtitle = 2131492889;

    @IdRes public static final int action_bar_title = 2131492890;

    @IdRes public static final int action_container = 2131492891;

    @IdRes public static final int action_context_bar = 2131492892;

    @IdRes public static final int action_divider = 2131492893;

    @IdRes public static final int action_image = 2131492894;

    @IdRes public static final int action_menu_divider = 2131492895;

    @IdRes public static final int action_menu_presenter = 2131492896;

    @IdRes public static final int action_mode_bar = 2131492897;

    @IdRes public static final int action_mode_bar_stub = 2131492898;

    @IdRes public static final int action_mode_close_button = 2131492899;

    @IdRes public static final int action_text = 2131492900;

    @IdRes public static final int actions = 2131492901;

    @IdRes public static final int activity_chooser_view_content = 2131492902;

    @IdRes public static final int add = 2131492903;

    @IdRes public static final int addGroupLayout = 2131492904;

    @IdRes public static final int alertTitle = 2131492905;

    @IdRes public static final int allSelectImage = 2131492906;

    @IdRes public static final int allSelectLayout = 2131492907;

    @IdRes public static final int allSelectText = 2131492908;

    @IdRes public static final int always = 2131492909;

    @IdRes public static final int async = 2131492910;

    @IdRes public static final int auto = 2131492911;

    @IdRes public static final int avatar = 2131492912;

    @IdRes public static final int back = 2131492913;

    @IdRes public static final int barrier = 2131492914;

    @IdRes public static final int beginning = 2131492915;

    @IdRes public static final int bgImg = 2131492916;

    @IdRes public static final int bgRecyclerView = 2131492917;

    @IdRes public static final int blocking = 2131492918;

    @IdRes public static final int both = 2131492919;

    @IdRes public static final int bottom = 2131492920;

    /**
     * bottomBar (2131492921) and bottom_bar on the next entry (2131492922) are likewise distinct
     * identifiers despite the similar names.
     */
    @IdRes public static final int bottomBar = 2131492921;

    @IdRes public static final int bottom_bar = 2131492922;

    @IdRes public static final int brightness = 2131492923;

    @IdRes public static final int brightness_layout = 2131492924;

    @IdRes public static final int brightness_title = 2131492925;

    @IdRes public static final int btn1 = 2131492926;

    @IdRes public static final int btn2 = 2131492927;

    @IdRes public static final int btn3 = 2131492928;

    @IdRes public static final int btnDel = 2131492929;

    @IdRes public static final int btnEmoticon = 2131492930;

    @IdRes public static final int btnHorizontal1 = 2131492931;

    @IdRes public static final int btnHorizontal2 = 2131492932;

    @IdRes public static final int btn_add = 2131492933;

    @IdRes public static final int btn_card = 2131492934;

    @IdRes public static final int btn_image = 2131492935;

    @IdRes public static final int btn_keyboard = 2131492936;

    @IdRes public static final int btn_record = 2131492937;

    @IdRes public static final int btn_send = 2131492938;

    @IdRes public static final int btn_shake = 2131492939;

    @IdRes public static final int btn_video = 2131492940;

    @IdRes public static final int btn_voice = 2131492941;

    @IdRes public static final int bubbleLayout = 2131492942;

    @IdRes public static final int bubbleLinearLayout = 2131492943;

    @IdRes public static final int buffer_text = 2131492944;

    @IdRes public static final int button = 2131492945;

    @IdRes public static final int button1 = 2131492946;

    @IdRes public static final int button2 = 2131492947;

    @IdRes public static final int buttonPanel = 2131492948;

    @IdRes public static final int cameraSwitcher = 2131492949;

    @IdRes public static final int camera_preview = 2131492950;

    @IdRes public static final int cancel = 2131492951;

    @IdRes public static final int cancel_action = 2131492952;

    @IdRes public static final int cancel_btn = 2131492953;

    @IdRes public static final int category_btn = 2131492954;

    @IdRes public static final int center = 2131492955;

    @IdRes public static final int centerCrop = 2131492956;

    @IdRes public static final int centerInside = 2131492957;

    @IdRes public static final int chains = 2131492958;

    /**
     * checkBox and checkbox, further down, differ only in case. They hold different identifiers,
     * 2131492959 and 2131492962, and Java names are case-sensitive, so they are two separate id
     * resources.
     */
    @IdRes public static final int checkBox = 2131492959;

    @IdRes public static final int checkButton = 2131492960;

    @IdRes public static final int checkImg = 2131492961;

    @IdRes public static final int checkbox = 2131492962;

    @IdRes public static final int checkedImg = 2131492963;

    @IdRes public static final int checkmark = 2131492964;

    @IdRes public static final int chronometer = 2131492965;

    @IdRes public static final int close = 2131492966;

    @IdRes public static final int close_large = 2131492967;

    @IdRes public static final int collapseActionView = 2131492968;

    /**
     * The name confirm is also declared in string, as 2132082739 against 2131492969 here. As with
     * cancel, only the nested class qualifier tells the two apart.
     */
    @IdRes public static final int confirm = 2131492969;

    @IdRes public static final int connect_kefu = 2131492970;

    @IdRes public static final int container = 2131492971;

    @IdRes public static final int content = 2131492972;

    @IdRes public static final int contentLayout = 2131492973;

    @IdRes public static final int contentMedia = 2131492974;

    @IdRes public static final int contentNum = 2131492975;

    @IdRes public static final int contentPanel = 2131492976;

    @IdRes public static final int contentThumb = 2131492977;

    @IdRes public static final int contentTxt = 2131492978;

    @IdRes public static final int contractRecyclerView = 2131492979;

    @IdRes public static final int control = 2131492980;

    @IdRes public static final int control_bar = 2131492981;

    @IdRes public static final int controls_root = 2131492982;

    @IdRes public static final int conversationRecyclerView = 2131492983;

    @IdRes public static final int coordinator = 2131492984;

    @IdRes public static final int copyText = 2131492985;

    @IdRes public static final int cover = 2131492986;

    @IdRes public static final int createConversation = 2131492987;

    @IdRes public static final int crop = 2131492988;

    @IdRes public static final int cropImageView = 2131492989;

    @IdRes public static final int crop_image_menu_crop = 2131492990;

    @IdRes public static final int crop_image_menu_restore = 2131492991;

    @IdRes public static final int crop_image_menu_rotate = 2131492992;

    @IdRes public static final int cs_button = 2131492993;

    @IdRes public static final int cs_content = 2131492994;

    @IdRes public static final int current_scene = 2131492995;

    @IdRes public static final int custom = 2131492996;

    @IdRes public static final int customPanel = 2131492997;

    @IdRes public static final int decor_content_parent = 2131492998;

    @IdRes public static final int default_activity_button = 2131492999;

    @IdRes public static final int delete = 2131493000;

    @IdRes public static final int deleteImg = 2131493001;

    @IdRes public static final int deleteLayout = 2131493002;

    @IdRes public static final int deleteModeBar = 2131493003;

    @IdRes public static final int deleteMsg = 2131493004;

    @IdRes public static final int deleteText = 2131493005;

    @IdRes public static final int design_bottom_sheet = 2131493006;

    @IdRes public static final int design_menu_item_action_area = 2131493007;

    @IdRes public static final int design_menu_item_action_area_stub = 2131493008;

    @IdRes public static final int design_menu_item_text = 2131493009;

    @IdRes public static final int design_navigation_view = 2131493010;

    @IdRes public static final int dialogMain = 2131493011;

    @IdRes public static final int dialog_close = 2131493012;

    @IdRes public static final int dialog_header_image = 2131493013;

    @IdRes public static final int dialog_list = 2131493014;

    @IdRes public static final int diaologVideoLayout = 2131493015;

    @IdRes public static final int dimensions = 2131493016;

    @IdRes public static final int direct = 2131493017;

    @IdRes public static final int disableHome = 2131493018;

    @IdRes public static final int divider = 2131493019;

    @IdRes public static final int done = 2131493020;

    @IdRes public static final int drawable_callback_tag = 2131493021;

    @IdRes public static final int editText = 2131493022;

    @IdRes public static final int edit_query = 2131493023;

    @IdRes public static final int emojicon = 2131493024;

    @IdRes public static final int emojicon_menu = 2131493025;

    @IdRes public static final int emptyTip = 2131493026;

    @IdRes public static final int end = 2131493027;

    @IdRes public static final int end_padder = 2131493028;

    /**
     * This is the last id. The three groups' ranges do not overlap: ids 2131492865 to 2131493029,
     * integers 2131558401 to 2131558413, strings 2132082689 to 2132082831. So no number here names
     * two resources, and any added entry has to keep that true.
     */
    @IdRes public static final int engine_stub = 2131493029;
  }

  /**
   * Each value in this group identifies an integer resource; it is not the integer itself. The
   * configured number is read with Resources.getInteger and this constant. There are 13 entries,
   * one apart, from 2131558401 to 2131558413.
   */
  public static final class integer {
    @IntegerRes public static final int abc_config_activityDefaultDur = 2131558401;

    @IntegerRes public static final int abc_config_activityShortDur = 2131558402;

    @IntegerRes public static final int abc_max_action_buttons = 2131558403;

    @IntegerRes public static final int app_bar_elevation_anim_duration = 2131558404;

    @IntegerRes public static final int bottom_sheet_slide_duration = 2131558405;

    @IntegerRes public static final int cancel_button_image_alpha = 2131558406;

    @IntegerRes public static final int config_tooltipAnimTime = 2131558407;

    @IntegerRes public static final int design_snackbar_text_max_lines = 2131558408;

    @IntegerRes public static final int hide_password_duration = 2131558409;

    @IntegerRes public static final int show_password_duration = 2131558410;

    /**
     * This is an integer resource identifier. The string status_bar_notification_info_overflow is
     * a different resource with a different number, 2132082814, so one cannot stand in for the
     * other.
     */
    @IntegerRes public static final int status_bar_notification_info_maxnum = 2131558411;

    /**
     * viewfinder_border_length and viewfinder_border_width are identifiers one apart, 2131558412
     * and 2131558413. Used directly as a size, either would give a figure in the billions rather
     * than the value the resource holds.
     */
    @IntegerRes public static final int viewfinder_border_length = 2131558412;

    @IntegerRes public static final int viewfinder_border_width = 2131558413;
  }

  /**
   * Each value in this group identifies a string resource, not the text. The text is obtained
   * through Resources.getString or Context.getString with this constant. There are 143 entries,
   * one apart, from 2132082689 to 2132082831.
   */
  public static final class string {
    @StringRes public static final int abc_action_bar_home_description = 2132082689;

    @StringRes public static final int abc_action_bar_home_description_format = 2132082690;

    @StringRes public static final int abc_action_bar_home_subtitle_description_format = 2132082691;

    @StringRes public static final int abc_action_bar_up_description = 2132082692;

    @StringRes public static final int abc_action_menu_overflow_description = 2132082693;

    @StringRes public static final int abc_action_mode_done = 2132082694;

    @StringRes public static final int abc_activity_chooser_view_see_all = 2132082695;

    @StringRes public static final int abc_activitychooserview_choose_application = 2132082696;

    @StringRes public static final int abc_capital_off = 2132082697;

    @StringRes public static final int abc_capital_on = 2132082698;

    @StringRes public static final int abc_font_family_body_1_material = 2132082699;

    @StringRes public static final int abc_font_family_body_2_material = 2132082700;

    @StringRes public static final int abc_font_family_button_material = 2132082701;

    @StringRes public static final int abc_font_family_caption_material = 2132082702;

    @StringRes public static final int abc_font_family_display_1_material = 2132082703;

    @StringRes public static final int abc_font_family_display_2_material = 2132082704;

    @StringRes public static final int abc_font_family_display_3_material = 2132082705;

    @StringRes public static final int abc_font_family_display_4_material = 2132082706;

    @StringRes public static final int abc_font_family_headline_material = 2132082707;

    @StringRes public static final int abc_font_family_menu_material = 2132082708;

    @StringRes public static final int abc_font_family_subhead_material = 2132082709;

    @StringRes public static final int abc_font_family_title_material = 2132082710;

    @StringRes public static final int abc_search_hint = 2132082711;

    @StringRes public static final int abc_searchview_description_clear = 2132082712;

    @StringRes public static final int abc_searchview_description_query = 2132082713;

    @StringRes public static final int abc_searchview_description_search = 2132082714;

    @StringRes public static final int abc_searchview_description_submit = 2132082715;

    @StringRes public static final int abc_searchview_description_voice = 2132082716;

    @StringRes public static final int abc_shareactionprovider_share_with = 2132082717;

    @StringRes public static final int abc_shareactionprovider_share_with_application = 2132082718;

    @StringRes public static final int abc_toolbar_collapse_description = 2132082719;

    @StringRes public static final int add_text_hint = 2132082720;

    @StringRes public static final int android_animations_lib_name = 2132082721;

    @StringRes public static final int app_name = 2132082722;

    @StringRes public static final int appbar_scrolling_view_behavior = 2132082723;

    @StringRes public static final int bottom_sheet_behavior = 2132082724;

    @StringRes public static final int cancel = 2132082725;

    @StringRes public static final int cannot_load_image = 2132082726;

    @StringRes public static final int cant_start = 2132082727;

    @StringRes public static final int character_counter_pattern = 2132082728;

    @StringRes public static final int chat_content_bad = 2132082729;

    @StringRes public static final int chat_file_not_exist = 2132082730;

    @StringRes public static final int chat_file_too_large = 2132082731;

    @StringRes public static final int chat_press_talk = 2132082732;

    @StringRes public static final int chat_release_send = 2132082733;

    @StringRes public static final int chat_up_finger = 2132082734;

    @StringRes public static final int chat_video_too_short = 2132082735;

    @StringRes public static final int choose_image = 2132082736;

    @StringRes public static final int common_permission_detail_tip = 2132082737;

    @StringRes public static final int common_permission_tip = 2132082738;

    @StringRes public static final int confirm = 2132082739;

    @StringRes public static final int conversation_draft = 2132082740;

    @StringRes public static final int default_group_name = 2132082741;

    @StringRes public static final int download_fail = 2132082742;

    @StringRes public static final int download_success = 2132082743;

    @StringRes public static final int edit_image = 2132082744;

    @StringRes public static final int exo_controls_fastforward_description = 2132082745;

    @StringRes public static final int exo_controls_next_description = 2132082746;

    @StringRes public static final int exo_controls_pause_description = 2132082747;

    @StringRes public static final int exo_controls_play_description = 2132082748;

    @StringRes public static final int exo_controls_previous_description = 2132082749;

    @StringRes public static final int exo_controls_repeat_all_description = 2132082750;

    @StringRes public static final int exo_controls_repeat_off_description = 2132082751;

    @StringRes public static final int exo_controls_repeat_one_description = 2132082752;

    @StringRes public static final int exo_controls_rewind_description = 2132082753;

    @StringRes public static final int exo_controls_stop_description = 2132082754;

    @StringRes public static final int fgh_mask_bottom = 2132082755;

    @StringRes public static final int fgh_mask_top_pull = 2132082756;

    @StringRes public static final int fgh_mask_top_release = 2132082757;

    @StringRes public static final int fgh_text_game_over = 2132082758;

    @StringRes public static final int fgh_text_loading = 2132082759;

    @StringRes public static final int fgh_text_loading_failed = 2132082760;

    @StringRes public static final int fgh_text_loading_finish = 2132082761;

    @StringRes public static final int folder_all = 2132082762;

    @StringRes public static final int gravity_center = 2132082763;

    @StringRes public static final int gravity_left = 2132082764;

    @StringRes public static final int gravity_right = 2132082765;

    @StringRes public static final int msg_amount_limit = 2132082766;

    @StringRes public static final int msg_no_camera = 2132082767;

    @StringRes public static final int notification_number = 2132082768;

    @StringRes public static final int number_format = 2132082769;

    @StringRes public static final int ok = 2132082770;

    @StringRes public static final int origin_photo = 2132082771;

    @StringRes public static final int password_toggle_content_description = 2132082772;

    @StringRes public static final int path_password_eye = 2132082773;

    @StringRes public static final int path_password_eye_mask_strike_through = 2132082774;

    @StringRes public static final int path_password_eye_mask_visible = 2132082775;

    @StringRes public static final int path_password_strike_through = 2132082776;

    @StringRes public static final int people = 2132082777;

    @StringRes public static final int photo_view_fail = 2132082778;

    @StringRes public static final int picker_done_capital = 2132082779;

    @StringRes public static final int picker_no_items = 2132082780;

    @StringRes public static final int picker_record_video = 2132082781;

    @StringRes public static final int picker_switch_media = 2132082782;

    @StringRes public static final int picker_take_photo = 2132082783;

    @StringRes public static final int preview = 2132082784;

    @StringRes public static final int preview_image = 2132082785;

    @StringRes public static final int profile_del = 2132082786;

    @StringRes public static final int retry = 2132082787;

    @StringRes public static final int save = 2132082788;

    @StringRes public static final int save_exist = 2132082789;

    @StringRes public static final int save_fail = 2132082790;

    @StringRes public static final int save_photo = 2132082791;

    @StringRes public static final int save_succ = 2132082792;

    @StringRes public static final int search_menu_title = 2132082793;

    @StringRes public static final int select = 2132082794;

    @StringRes public static final int send_image = 2132082795;

    @StringRes public static final int share_photo = 2132082796;

    @StringRes public static final int srl_component_falsify = 2132082797;

    @StringRes public static final int srl_content_empty = 2132082798;

    @StringRes public static final int srl_footer_failed = 2132082799;

    @StringRes public static final int srl_footer_finish = 2132082800;

    @StringRes public static final int srl_footer_loading = 2132082801;

    @StringRes public static final int srl_footer_nothing = 2132082802;

    @StringRes public static final int srl_footer_pulling = 2132082803;

    @StringRes public static final int srl_footer_refreshing = 2132082804;

    @StringRes public static final int srl_footer_release = 2132082805;

    @StringRes public static final int srl_header_failed = 2132082806;

    @StringRes public static final int srl_header_finish = 2132082807;

    @StringRes public static final int srl_header_loading = 2132082808;

    @StringRes public static final int srl_header_pulling = 2132082809;

    @StringRes public static final int srl_header_refreshing = 2132082810;

    @StringRes public static final int srl_header_release = 2132082811;

    @StringRes public static final int srl_header_secondary = 2132082812;

    @StringRes public static final int srl_header_update = 2132082813;

    /**
     * This entry shares its stem with the integer status_bar_notification_info_maxnum
     * (2131558411), but it is a separate resource of another type with its own identifier,
     * 2132082814.
     */
    @StringRes public static final int status_bar_notification_info_overflow = 2132082814;

    @StringRes public static final int summary_file = 2132082815;

    @StringRes public static final int summary_group_admin_change = 2132082816;

    @StringRes public static final int summary_group_info_change = 2132082817;

    @StringRes public static final int summary_group_mem_add = 2132082818;

    @StringRes public static final int summary_group_mem_kick = 2132082819;

    @StringRes public static final int summary_group_mem_modify = 2132082820;

    @StringRes public static final int summary_group_mem_quit = 2132082821;

    @StringRes public static final int summary_image = 2132082822;

    @StringRes public static final int summary_video = 2132082823;

    @StringRes public static final int summary_voice = 2132082824;

    @StringRes public static final int time_day = 2132082825;

    @StringRes public static final int time_month = 2132082826;

    @StringRes public static final int time_more = 2132082827;

    @StringRes public static final int time_year = 2132082828;

    @StringRes public static final int time_yesterday = 2132082829;

    @StringRes public static final int tip = 2132082830;

    @StringRes public static final int waiting = 2132082831;
  }
}
