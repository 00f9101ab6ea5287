/*
 * Maps resource names to fixed int resource identifiers, with one nested class per resource type:
 * id, integer, string, drawable, color, bool and attr. Each value packs the application package
 * byte 0x7f, a type byte and an entry index, so 0x7f0c0001 is entry 1 of the id table, 0x7f150001
 * entry 1 of the string table and 0x7f010001 entry 1 of the attr table. No code runs here and no
 * state changes; callers only read the fields. Each field is a static final int set from a
 * literal, so the number itself is copied into every class that reads it. Within each class the
 * entry index rises with the byte order of the names, whether the value is written in decimal or
 * hex.
 */
package com.tencent.qcloud.common;

import android.support.annotation.AttrRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;

/*
 * Resource constants grouped by type (id, integer, string, drawable, color, bool and attr), each
 * mapping a resource name to its numeric identifier.
 */
public final class R2 {
  /**
   * Identifiers for id resources, in ASCII name order, so the capitalised names come before the
   * lowercase ones. Values rise by one per entry, from 2131492865 for CropOverlayView to
   * 2131493029 for engine_stub; the hexadecimal entries after it run on to 0x7f0c024c, giving 588.
   */
  public static final class id {
    /**
     * 2131492865 is 0x7f0c0001. 0x7f0c0000 equals 2131492864, so subtracting 2131492864 from any
     * decimal value in this class gives its entry index. The conversion is needed because most ids
     * further down are written in hex, and a clash between two entries only shows once both are in
     * one notation. For example, end_padder at 2131493028 is entry 164, or 0x7f0c00a4.
     */
    @IdRes public static final int CropOverlayView = 2131492865;

    /**
     * CropOverlayView takes entry 1 and this name takes entry 2. After the shared prefix Crop, 'O'
     * (0x4f) sorts before 'P' (0x50); the order comes from byte values alone, not from word
     * meaning.
     */
    @IdRes public static final int CropProgressBar = 2131492866;

    @IdRes public static final int Down = 2131492867;

    @IdRes public static final int FixedBehind = 2131492868;

    @IdRes public static final int FixedFront = 2131492869;

    /**
     * ImageView_image mixes cases, but only its first byte, 'I' (0x49), places it. It falls
     * between FixedFront ('F', entry 5) and Left ('L', entry 7), so it is entry 6.
     */
    @IdRes public static final int ImageView_image = 2131492870;

    @IdRes public static final int Left = 2131492871;

    @IdRes public static final int MatchLayout = 2131492872;

    /**
     * None is 0x7f0c0009 and none is 0x7f0c0148, so both can be case labels in one switch over a
     * view id. Every field here is a constant expression, which is what lets it serve as a case
     * label or an annotation element value. Two labels that evaluate to the same number are
     * rejected at compile time, which is one way a duplicated entry would surface.
     */
    @IdRes public static final int None = 2131492873;

    @IdRes public static final int Right = 2131492874;

    /**
     * Scale (entry 11) comes before SelfBegin (entry 12) because 'c' (0x63) sorts before 'e'
     * (0x65). SelfBegin, SelfCenter and SelfEnd then follow their fifth letters B, C and E.
     */
    @IdRes public static final int Scale = 2131492875;

    @IdRes public static final int SelfBegin = 2131492876;

    @IdRes public static final int SelfCenter = 2131492877;

    @IdRes public static final int SelfEnd = 2131492878;

    @IdRes public static final int TargetCenter = 2131492879;

    @IdRes public static final int Translate = 2131492880;

    /**
     * Up is entry 17, 0x7f0c0011, the highest of the names with an uppercase first letter. The
     * lowercase names start right after it, so an id's position tells nothing about what the view
     * does; only the spelling of its name decides it.
     */
    @IdRes public static final int Up = 2131492881;

    /**
     * abuseMsg is the first lowercase name: 2131492882 minus 2131492864 is 18. Up holds 17, so the
     * seventeen capitalised names fill entries 1 to 17 with no gap.
     */
    @IdRes public static final int abuseMsg = 2131492882;

    /**
     * action0 (entry 19) comes before action_bar (entry 20) because the digit '0' is 0x30 and '_'
     * is 0x5f. Digits sort before uppercase letters, uppercase before '_', and '_' before
     * lowercase letters. That ranking settles every neighbouring pair in these classes.
     */
    @IdRes public static final int action0 = 2131492883;

    @IdRes public static final int action_bar = 2131492884;

    /**
     * A name that is a prefix of another sorts first. So action_bar (20) comes before
     * action_bar_activity_content (21), action_bar_container (22) and the rest of the action_bar_
     * group, which ends at action_bar_title (26).
     */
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

    /**
     * actions is entry 37, right after action_text at 36. The names agree up to "action", and then
     * '_' (0x5f) sorts below 's' (0x73).
     */
    @IdRes public static final int actions = 2131492901;

    @IdRes public static final int activity_chooser_view_content = 2131492902;

    /**
     * add (39) and addGroupLayout (40) are two separate ids. The shorter name comes first because
     * it is a prefix of the longer one.
     */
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

    /**
     * bottom (56), bottomBar (57) and bottom_bar (58) are three distinct ids that differ only in
     * how the words are joined. 'B' (0x42) sorts before '_', so the camel-case form gets the lower
     * entry. Writing the other spelling still compiles but names a different view.
     */
    @IdRes public static final int bottom = 2131492920;

    @IdRes public static final int bottomBar = 2131492921;

    @IdRes public static final int bottom_bar = 2131492922;

    @IdRes public static final int brightness = 2131492923;

    @IdRes public static final int brightness_layout = 2131492924;

    @IdRes public static final int brightness_title = 2131492925;

    /**
     * btn1, btn2 and btn3 (entries 62 to 64) come before btnDel (65) because digits sort below
     * capital letters. The btn_ names start only at btn_add (69), after btnHorizontal2 (68),
     * because '_' sorts above 'H'.
     */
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

    /**
     * button (81), button1 (82), button2 (83) and buttonPanel (84): the bare name comes first,
     * then the digits, then the capital P. The digits in a name add no numeric meaning to its
     * value.
     */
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

    /**
     * center (91), centerCrop (92), centerInside (93): after the shared prefix, 'C' (0x43) sorts
     * before 'I' (0x49).
     */
    @IdRes public static final int center = 2131492955;

    @IdRes public static final int centerCrop = 2131492956;

    @IdRes public static final int centerInside = 2131492957;

    @IdRes public static final int chains = 2131492958;

    /**
     * checkBox (95), checkButton (96), checkImg (97) and checkbox (98). checkBox and checkbox are
     * different ids three entries apart: 'B' and 'b' are different bytes, and every uppercase
     * letter sorts before every lowercase one.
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
     * R2.id.confirm is entry 105, 0x7f0c0069, while R2.string.confirm is 2132082739, 0x7f150033.
     * The name is the same, but the resource tables and the numbers are not.
     */
    @IdRes public static final int confirm = 2131492969;

    @IdRes public static final int connect_kefu = 2131492970;

    @IdRes public static final int container = 2131492971;

    /**
     * R2.id.content is entry 108, 0x7f0c006c; R2.attr.content is 2130772107, which is 0x7f01008b.
     * An id names a view and an attr names a slot a theme fills, so neither number can stand for
     * the other even though the names match.
     */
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

    /**
     * crop (124) and cropImageView (125) come before crop_image_menu_crop (126) because 'I' sorts
     * below '_'.
     */
    @IdRes public static final int crop = 2131492988;

    @IdRes public static final int cropImageView = 2131492989;

    /**
     * R2.id.crop_image_menu_crop is 0x7f0c007e and R2.drawable.crop_image_menu_crop is 0x7f090079:
     * one name, two resource types, two numbers. Passing the id field to a drawable loader asks
     * for entry 0x7e of type 0x0c, which will not give this drawable.
     */
    @IdRes public static final int crop_image_menu_crop = 2131492990;

    @IdRes public static final int crop_image_menu_restore = 2131492991;

    @IdRes public static final int crop_image_menu_rotate = 2131492992;

    @IdRes public static final int cs_button = 2131492993;

    @IdRes public static final int cs_content = 2131492994;

    /**
     * current_scene is entry 131, 0x7f0c0083. transition_current_scene, further down, is a
     * separate id at 0x7f0c0216. The shared suffix links nothing in the numbers.
     */
    @IdRes public static final int current_scene = 2131492995;

    @IdRes public static final int custom = 2131492996;

    @IdRes public static final int customPanel = 2131492997;

    @IdRes public static final int decor_content_parent = 2131492998;

    @IdRes public static final int default_activity_button = 2131492999;

    /**
     * delete (136) is followed by deleteImg, deleteLayout, deleteModeBar, deleteMsg and deleteText
     * (137 to 141), ordered by the capitals I, L, M, M and T. deleteModeBar comes before deleteMsg
     * because 'o' sorts before 's'.
     */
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

    /**
     * diaologVideoLayout (151) sorts right after dialog_list (150). The first three letters match,
     * and then 'l' (0x6c) sorts before 'o' (0x6f). Any reference has to use the name exactly as
     * declared.
     */
    @IdRes public static final int diaologVideoLayout = 2131493015;

    @IdRes public static final int dimensions = 2131493016;

    @IdRes public static final int direct = 2131493017;

    @IdRes public static final int disableHome = 2131493018;

    /**
     * R2.id.divider is entry 155, 0x7f0c009b; R2.attr.divider is 2130772172, which is 0x7f0100cc.
     * Their type bytes 0x0c and 0x01 keep the two apart at run time as well as in source.
     */
    @IdRes public static final int divider = 2131493019;

    @IdRes public static final int done = 2131493020;

    /**
     * drawable_callback_tag is an id, entry 157, even though its name starts with drawable. It
     * sits in the id table with type byte 0x0c, not in R2.drawable. A resource's kind comes from
     * its class here, never from its name.
     */
    @IdRes public static final int drawable_callback_tag = 2131493021;

    @IdRes public static final int editText = 2131493022;

    @IdRes public static final int edit_query = 2131493023;

    @IdRes public static final int emojicon = 2131493024;

    @IdRes public static final int emojicon_menu = 2131493025;

    @IdRes public static final int emptyTip = 2131493026;

    /**
     * end (163) and end_padder (164) sit directly before engine_stub (165). end is a prefix of
     * end_padder, and '_' sorts below 'g', so end_padder comes before engine_stub.
     */
    @IdRes public static final int end = 2131493027;

    @IdRes public static final int end_padder = 2131493028;

    /**
     * The types' ranges do not overlap: each type has its own second byte. So no number here names
     * two resources, and any added entry has to keep that true.
     */
    @IdRes public static final int engine_stub = 2131493029;

    /**
     * Declaration order jumps here. message is 0x7f0c0131 (entry 305), while the entry right after
     * engine_stub's 0xa5 is error_icon at 0xa6, declared further down. The ids fit together as
     * 0x01–0xa5, 0xa6–0xa8, 0xa9–0xbc, 0xbd–0x130, 0x131–0x201 and 0x202–0x24c. Java ignores
     * declaration order for constants, but a search for a free or duplicated value has to cover
     * every block.
     */
    @IdRes
    public static final int message = 0x7f0c0131;
    @IdRes
    public static final int messageLayout = 0x7f0c0132;
    @IdRes
    public static final int messageRecyclerView = 0x7f0c0133;
    @IdRes
    public static final int messageText = 0x7f0c0134;
    @IdRes
    public static final int message_time = 0x7f0c0135;
    @IdRes
    public static final int microphone = 0x7f0c0136;
    @IdRes
    public static final int middle = 0x7f0c0137;
    @IdRes
    public static final int mini = 0x7f0c0138;
    @IdRes
    public static final int morePanel = 0x7f0c0139;
    @IdRes
    public static final int multiChoice = 0x7f0c013a;
    @IdRes
    public static final int multiply = 0x7f0c013b;
    @IdRes
    public static final int name = 0x7f0c013c;
    @IdRes
    public static final int nameCardImage = 0x7f0c013d;
    @IdRes
    public static final int nameCardLayout = 0x7f0c013e;
    @IdRes
    public static final int nameCardTitle = 0x7f0c013f;
    @IdRes
    public static final int navigation = 0x7f0c0140;
    @IdRes
    public static final int navigation_header_container = 0x7f0c0141;
    @IdRes
    public static final int networkErrImg = 0x7f0c0142;
    @IdRes
    public static final int networkErrText = 0x7f0c0143;
    @IdRes
    public static final int never = 0x7f0c0144;
    @IdRes
    public static final int newMessageTip = 0x7f0c0145;
    @IdRes
    public static final int noLastMsgTip = 0x7f0c0146;
    @IdRes
    public static final int no_data = 0x7f0c0147;
    /**
     * none is entry 328 and None is entry 9. A search by name has to match case, or it lands on
     * the other constant.
     */
    @IdRes
    public static final int none = 0x7f0c0148;
    @IdRes
    public static final int normal = 0x7f0c0149;
    @IdRes
    public static final int notification_background = 0x7f0c014a;
    @IdRes
    public static final int notification_main_column = 0x7f0c014b;
    @IdRes
    public static final int notification_main_column_container = 0x7f0c014c;
    @IdRes
    public static final int ntoast_layout_id = 0x7f0c014d;
    @IdRes
    public static final int off = 0x7f0c014e;
    @IdRes
    public static final int on = 0x7f0c014f;
    /**
     * onTouch (0x150) comes before one (0x151) because 'T' (0x54) sorts below 'e' (0x65). A
     * dictionary that ignores case would put one first, but these values follow raw byte order.
     */
    @IdRes
    public static final int onTouch = 0x7f0c0150;
    @IdRes
    public static final int one = 0x7f0c0151;
    @IdRes
    public static final int openSetting = 0x7f0c0152;
    @IdRes
    public static final int oval = 0x7f0c0153;
    @IdRes
    public static final int overlay = 0x7f0c0154;
    @IdRes
    public static final int overlay_layout_params_backup = 0x7f0c0155;
    @IdRes
    public static final int overlay_view = 0x7f0c0156;
    @IdRes
    public static final int packed = 0x7f0c0157;
    @IdRes
    public static final int page_number = 0x7f0c0158;
    @IdRes
    public static final int pager = 0x7f0c0159;
    @IdRes
    public static final int pager_view = 0x7f0c015a;
    @IdRes
    public static final int paintview = 0x7f0c015b;
    @IdRes
    public static final int parallax = 0x7f0c015c;
    @IdRes
    public static final int parent = 0x7f0c015d;
    /**
     * parentMatrix (0x15e) and parent_matrix (0x160) are two different ids. parentPanel (0x15f)
     * sits between them because 'M' < 'P' < '_'. Picking one spelling over the other selects a
     * different resource.
     */
    @IdRes
    public static final int parentMatrix = 0x7f0c015e;
    @IdRes
    public static final int parentPanel = 0x7f0c015f;
    @IdRes
    public static final int parent_matrix = 0x7f0c0160;
    @IdRes
    public static final int percent = 0x7f0c0161;
    @IdRes
    public static final int permissionItemList = 0x7f0c0162;
    @IdRes
    public static final int permissionTip = 0x7f0c0163;
    @IdRes
    public static final int photo_view = 0x7f0c0164;
    @IdRes
    public static final int pin = 0x7f0c0165;
    @IdRes
    public static final int play = 0x7f0c0166;
    @IdRes
    public static final int play_duration_view = 0x7f0c0167;
    @IdRes
    public static final int play_time_view = 0x7f0c0168;
    @IdRes
    public static final int play_view = 0x7f0c0169;
    /**
     * player_view (0x16a) comes after play_view (0x169) because, after "play", '_' sorts below
     * 'e'. play_duration_view (0x167) and play_time_view (0x168) come before both because 'd' and
     * 't' sort below 'v'.
     */
    @IdRes
    public static final int player_view = 0x7f0c016a;
    @IdRes
    public static final int point = 0x7f0c016b;
    @IdRes
    public static final int preview = 0x7f0c016c;
    @IdRes
    public static final int progress = 0x7f0c016d;
    @IdRes
    public static final int progressBar = 0x7f0c016e;
    @IdRes
    public static final int progress_circular = 0x7f0c016f;
    @IdRes
    public static final int progress_horizontal = 0x7f0c0170;
    @IdRes
    public static final int progress_view = 0x7f0c0171;
    @IdRes
    public static final int radio = 0x7f0c0172;
    @IdRes
    public static final int rb_crop = 0x7f0c0173;
    @IdRes
    public static final int rb_frog = 0x7f0c0174;
    @IdRes
    public static final int rb_mosaic = 0x7f0c0175;
    @IdRes
    public static final int rb_paint = 0x7f0c0176;
    @IdRes
    public static final int rb_text = 0x7f0c0177;
    @IdRes
    public static final int reason = 0x7f0c0178;
    @IdRes
    public static final int reasonRecyclerView = 0x7f0c0179;
    @IdRes
    public static final int record_view = 0x7f0c017a;
    @IdRes
    public static final int rect = 0x7f0c017b;
    @IdRes
    public static final int rectangle = 0x7f0c017c;
    @IdRes
    public static final int recyclerView = 0x7f0c017d;
    @IdRes
    public static final int remarkLayout = 0x7f0c017e;
    @IdRes
    public static final int remarkText = 0x7f0c017f;
    @IdRes
    public static final int remoteDeleteMsg = 0x7f0c0180;
    /**
     * retry_btn (0x181), retry_button (0x182) and retry_layout (0x183) are three ids. retry_btn
     * comes first because 't' sorts before 'u' at the eighth byte.
     */
    @IdRes
    public static final int retry_btn = 0x7f0c0181;
    @IdRes
    public static final int retry_button = 0x7f0c0182;
    @IdRes
    public static final int retry_layout = 0x7f0c0183;
    /**
     * right is entry 388, 0x7f0c0184, far from Right at entry 10. All the rightX names that follow
     * keep this prefix and so group right after it.
     */
    @IdRes
    public static final int right = 0x7f0c0184;
    @IdRes
    public static final int rightAvatar = 0x7f0c0185;
    @IdRes
    public static final int rightDesc = 0x7f0c0186;
    @IdRes
    public static final int rightImg = 0x7f0c0187;
    @IdRes
    public static final int rightLayout = 0x7f0c0188;
    @IdRes
    public static final int rightMessage = 0x7f0c0189;
    @IdRes
    public static final int rightPanel = 0x7f0c018a;
    @IdRes
    public static final int rightProgress = 0x7f0c018b;
    @IdRes
    public static final int rightText = 0x7f0c018c;
    @IdRes
    public static final int rightVideoIcon = 0x7f0c018d;
    /**
     * right_icon (0x18e) comes after rightVideoIcon (0x18d): every capital letter sorts below '_',
     * so each camel-case rightX name precedes each right_ name.
     */
    @IdRes
    public static final int right_icon = 0x7f0c018e;
    @IdRes
    public static final int right_share_content = 0x7f0c018f;
    @IdRes
    public static final int right_share_image = 0x7f0c0190;
    @IdRes
    public static final int right_share_layout = 0x7f0c0191;
    @IdRes
    public static final int right_share_title = 0x7f0c0192;
    @IdRes
    public static final int right_side = 0x7f0c0193;
    @IdRes
    public static final int rl_move = 0x7f0c0194;
    @IdRes
    public static final int root = 0x7f0c0195;
    @IdRes
    public static final int rotate_left = 0x7f0c0196;
    @IdRes
    public static final int rotate_right = 0x7f0c0197;
    @IdRes
    public static final int runningTransitions = 0x7f0c0198;
    /**
     * R2.id.save is 0x7f0c0199 and R2.string.save is 2132082788, or 0x7f150064. Passing the id to
     * a string lookup asks the string table for nothing with that number, so the class chosen at
     * the call site matters.
     */
    @IdRes
    public static final int save = 0x7f0c0199;
    @IdRes
    public static final int save_bar = 0x7f0c019a;
    @IdRes
    public static final int save_btn = 0x7f0c019b;
    @IdRes
    public static final int save_image_matrix = 0x7f0c019c;
    @IdRes
    public static final int save_non_transition_alpha = 0x7f0c019d;
    @IdRes
    public static final int save_scale_type = 0x7f0c019e;
    @IdRes
    public static final int scanner = 0x7f0c019f;
    @IdRes
    public static final int scene_layoutid_cache = 0x7f0c01a0;
    @IdRes
    public static final int screen = 0x7f0c01a1;
    @IdRes
    public static final int scrollIndicatorDown = 0x7f0c01a2;
    @IdRes
    public static final int scrollIndicatorUp = 0x7f0c01a3;
    /**
     * scrollView (0x1a4), scroll_view (0x1a5) and scrollable (0x1a6) are three distinct ids,
     * ordered 'V' < '_' < 'a' at the seventh byte.
     */
    @IdRes
    public static final int scrollView = 0x7f0c01a4;
    @IdRes
    public static final int scroll_view = 0x7f0c01a5;
    @IdRes
    public static final int scrollable = 0x7f0c01a6;
    @IdRes
    public static final int searchEditText = 0x7f0c01a7;
    @IdRes
    public static final int searchLayout = 0x7f0c01a8;
    @IdRes
    public static final int searchProgress = 0x7f0c01a9;
    /**
     * search_badge (0x1aa) follows searchProgress (0x1a9) because 'P' sorts below '_'.
     * searchEditText, searchLayout and searchProgress (0x1a7 to 0x1a9) come before every search_
     * name for the same reason.
     */
    @IdRes
    public static final int search_badge = 0x7f0c01aa;
    @IdRes
    public static final int search_bar = 0x7f0c01ab;
    @IdRes
    public static final int search_button = 0x7f0c01ac;
    @IdRes
    public static final int search_close = 0x7f0c01ad;
    @IdRes
    public static final int search_close_btn = 0x7f0c01ae;
    @IdRes
    public static final int search_edit_frame = 0x7f0c01af;
    @IdRes
    public static final int search_edittext = 0x7f0c01b0;
    @IdRes
    public static final int search_go_btn = 0x7f0c01b1;
    @IdRes
    public static final int search_mag_icon = 0x7f0c01b2;
    @IdRes
    public static final int search_plate = 0x7f0c01b3;
    @IdRes
    public static final int search_src_text = 0x7f0c01b4;
    @IdRes
    public static final int search_voice_btn = 0x7f0c01b5;
    @IdRes
    public static final int seek_bar = 0x7f0c01b6;
    @IdRes
    public static final int seek_title = 0x7f0c01b7;
    /**
     * seek_bar (0x1b6) and seekbar (0x1b8) are different ids. seek_title (0x1b7) sits between them
     * because '_' sorts below 'b'.
     */
    @IdRes
    public static final int seekbar = 0x7f0c01b8;
    @IdRes
    public static final int segment_control = 0x7f0c01b9;
    @IdRes
    public static final int select_checkbox = 0x7f0c01ba;
    @IdRes
    public static final int select_dialog_listview = 0x7f0c01bb;
    @IdRes
    public static final int selectedMsgNum = 0x7f0c01bc;
    /**
     * sendError (0x1bd) and sendStatus (0x1be) precede send_btn (0x1bf) and send_button (0x1c0)
     * because 'E' < 'S' < '_'. sender (0x1c1) comes after them all since 'e' is lowercase.
     */
    @IdRes
    public static final int sendError = 0x7f0c01bd;
    @IdRes
    public static final int sendStatus = 0x7f0c01be;
    @IdRes
    public static final int send_btn = 0x7f0c01bf;
    @IdRes
    public static final int send_button = 0x7f0c01c0;
    @IdRes
    public static final int sender = 0x7f0c01c1;
    @IdRes
    public static final int sending = 0x7f0c01c2;
    @IdRes
    public static final int sequential = 0x7f0c01c3;
    @IdRes
    public static final int share_content = 0x7f0c01c4;
    @IdRes
    public static final int share_image = 0x7f0c01c5;
    @IdRes
    public static final int share_layout = 0x7f0c01c6;
    @IdRes
    public static final int share_title = 0x7f0c01c7;
    @IdRes
    public static final int shortcut = 0x7f0c01c8;
    @IdRes
    public static final int showCustom = 0x7f0c01c9;
    @IdRes
    public static final int showHome = 0x7f0c01ca;
    @IdRes
    public static final int showTitle = 0x7f0c01cb;
    @IdRes
    public static final int shutter = 0x7f0c01cc;
    @IdRes
    public static final int simple_back = 0x7f0c01cd;
    @IdRes
    public static final int size = 0x7f0c01ce;
    @IdRes
    public static final int size_picker = 0x7f0c01cf;
    /**
     * smallLabel is 0x7f0c01d0 and largeLabel is 0x7f0c0108. The pair is 200 entries apart only
     * because of their first letters.
     */
    @IdRes
    public static final int smallLabel = 0x7f0c01d0;
    @IdRes
    public static final int snackbar_action = 0x7f0c01d1;
    @IdRes
    public static final int snackbar_text = 0x7f0c01d2;
    @IdRes
    public static final int spacer = 0x7f0c01d3;
    @IdRes
    public static final int split_action_bar = 0x7f0c01d4;
    @IdRes
    public static final int spread = 0x7f0c01d5;
    @IdRes
    public static final int spread_inside = 0x7f0c01d6;
    @IdRes
    public static final int src_atop = 0x7f0c01d7;
    @IdRes
    public static final int src_in = 0x7f0c01d8;
    @IdRes
    public static final int src_over = 0x7f0c01d9;
    @IdRes
    public static final int standard = 0x7f0c01da;
    @IdRes
    public static final int start = 0x7f0c01db;
    @IdRes
    public static final int status_bar_latest_event_content = 0x7f0c01dc;
    @IdRes
    public static final int status_bar_layout = 0x7f0c01dd;
    @IdRes
    public static final int submenuarrow = 0x7f0c01de;
    @IdRes
    public static final int submit_area = 0x7f0c01df;
    /**
     * R2.id.subtitle is 0x7f0c01e0 and R2.attr.subtitle is 0x7f010226. One names a view; the other
     * names a theme attribute resolved through a theme.
     */
    @IdRes
    public static final int subtitle = 0x7f0c01e0;
    @IdRes
    public static final int surface_layout = 0x7f0c01e1;
    @IdRes
    public static final int surface_view = 0x7f0c01e2;
    /**
     * swipeRefreshLayout (0x1e3) and swipyrefreshlayout (0x1e4) are separate ids whose names first
     * differ at the fifth byte, 'e' versus 'y'.
     */
    @IdRes
    public static final int swipeRefreshLayout = 0x7f0c01e3;
    @IdRes
    public static final int swipyrefreshlayout = 0x7f0c01e4;
    @IdRes
    public static final int systemMessage = 0x7f0c01e5;
    /**
     * R2.id.tabMode is 0x7f0c01e6 and R2.attr.tabMode is 0x7f010237. The same field name lives in
     * both classes without conflict because each is reached through its own nested class.
     */
    @IdRes
    public static final int tabMode = 0x7f0c01e6;
    @IdRes
    public static final int tab_bar = 0x7f0c01e7;
    @IdRes
    public static final int tab_container = 0x7f0c01e8;
    @IdRes
    public static final int tag_transition_group = 0x7f0c01e9;
    @IdRes
    public static final int take_photo = 0x7f0c01ea;
    @IdRes
    public static final int take_video = 0x7f0c01eb;
    /**
     * text (0x1ec) is followed by text1 to text6 (0x1ed to 0x1f2), then textSpacerNoButtons
     * (0x1f3). Digits sort below capitals, so all the numbered forms come before the camel-case
     * ones.
     */
    @IdRes
    public static final int text = 0x7f0c01ec;
    @IdRes
    public static final int text1 = 0x7f0c01ed;
    @IdRes
    public static final int text2 = 0x7f0c01ee;
    @IdRes
    public static final int text3 = 0x7f0c01ef;
    @IdRes
    public static final int text4 = 0x7f0c01f0;
    @IdRes
    public static final int text5 = 0x7f0c01f1;
    @IdRes
    public static final int text6 = 0x7f0c01f2;
    @IdRes
    public static final int textSpacerNoButtons = 0x7f0c01f3;
    @IdRes
    public static final int textSpacerNoTitle = 0x7f0c01f4;
    @IdRes
    public static final int text_input_password_toggle = 0x7f0c01f5;
    @IdRes
    public static final int text_panel = 0x7f0c01f6;
    @IdRes
    public static final int textinput_counter = 0x7f0c01f7;
    @IdRes
    public static final int textinput_error = 0x7f0c01f8;
    /**
     * texture_view (0x1f9) comes after textinput_error (0x1f8) because 'i' sorts below 'u' at the
     * fifth byte. text_input_password_toggle (0x1f5) and textinput_counter (0x1f7) are different
     * ids whose names differ by the underscore.
     */
    @IdRes
    public static final int texture_view = 0x7f0c01f9;
    @IdRes
    public static final int three = 0x7f0c01fa;
    @IdRes
    public static final int thumbnail = 0x7f0c01fb;
    @IdRes
    public static final int thumbnail_view = 0x7f0c01fc;
    /**
     * time (0x1fd), timeText (0x1fe), time_current (0x1ff) and timeline_area (0x200) are ordered
     * 'T' < '_' < 'l' after the shared prefix.
     */
    @IdRes
    public static final int time = 0x7f0c01fd;
    @IdRes
    public static final int timeText = 0x7f0c01fe;
    @IdRes
    public static final int time_current = 0x7f0c01ff;
    @IdRes
    public static final int timeline_area = 0x7f0c0200;
    /**
     * R2.id.tip, 0x7f0c0201, is the highest value in this block; the next entry, tipText at 0x202,
     * is declared in the block after fade_in. R2.string.tip is 2132082830, which is 0x7f15008e.
     */
    @IdRes
    public static final int tip = 0x7f0c0201;
    /**
     * This block starts at 0x7f0c00bd. fade_in, one lower at 0x7f0c00bc, is declared in the block
     * after this one. fade_in sorts before fade_in_out as its prefix, and fade_out follows because
     * 'i' sorts below 'o'.
     */
    @IdRes
    public static final int fade_in_out = 0x7f0c00bd;
    @IdRes
    public static final int fade_out = 0x7f0c00be;
    @IdRes
    public static final int fill = 0x7f0c00bf;
    @IdRes
    public static final int fit = 0x7f0c00c0;
    @IdRes
    public static final int fitCenter = 0x7f0c00c1;
    /**
     * The number words get entries by spelling, not by size: five (0xc2) < four (0xcc) < one
     * (0x151) < three (0x1fa) < two (0x229). Code that relies on these ids rising with the number
     * they spell would get the wrong order.
     */
    @IdRes
    public static final int five = 0x7f0c00c2;
    @IdRes
    public static final int fixed = 0x7f0c00c3;
    @IdRes
    public static final int fixed_height = 0x7f0c00c4;
    @IdRes
    public static final int fixed_width = 0x7f0c00c5;
    @IdRes
    public static final int fl_noWiFi_hint = 0x7f0c00c6;
    @IdRes
    public static final int fl_noWiFi_text = 0x7f0c00c7;
    @IdRes
    public static final int footer = 0x7f0c00c8;
    @IdRes
    public static final int footer_progress_bar = 0x7f0c00c9;
    @IdRes
    public static final int footer_root_layout = 0x7f0c00ca;
    /**
     * forever (0xcb) comes before four (0xcc) because 'e' sorts below 'u' at the third byte.
     */
    @IdRes
    public static final int forever = 0x7f0c00cb;
    @IdRes
    public static final int four = 0x7f0c00cc;
    @IdRes
    public static final int freshBtn = 0x7f0c00cd;
    @IdRes
    public static final int friendType = 0x7f0c00ce;
    @IdRes
    public static final int fromPhone = 0x7f0c00cf;
    @IdRes
    public static final int fromRecord = 0x7f0c00d0;
    @IdRes
    public static final int fullScreenView = 0x7f0c00d1;
    @IdRes
    public static final int ghost_view = 0x7f0c00d2;
    @IdRes
    public static final int gone = 0x7f0c00d3;
    @IdRes
    public static final int grid = 0x7f0c00d4;
    @IdRes
    public static final int gridview = 0x7f0c00d5;
    @IdRes
    public static final int groupLayout = 0x7f0c00d6;
    @IdRes
    public static final int groupList = 0x7f0c00d7;
    @IdRes
    public static final int groupManager = 0x7f0c00d8;
    @IdRes
    public static final int groupName = 0x7f0c00d9;
    @IdRes
    public static final int groupNameText = 0x7f0c00da;
    @IdRes
    public static final int groupRecyclerView = 0x7f0c00db;
    @IdRes
    public static final int groupTag = 0x7f0c00dc;
    @IdRes
    public static final int groupText = 0x7f0c00dd;
    /**
     * group_layouttransition_backup (0xde) comes after groupText (0xdd), as each camel-case groupX
     * name sorts before the underscore form.
     */
    @IdRes
    public static final int group_layouttransition_backup = 0x7f0c00de;
    @IdRes
    public static final int guide = 0x7f0c00df;
    /**
     * h_guideline1 (0xe0) follows guide (0xdf) on its first letter, 'g' < 'h'. v_guideline1 sits
     * much higher, at 0x232.
     */
    @IdRes
    public static final int h_guideline1 = 0x7f0c00e0;
    @IdRes
    public static final int h_guideline2 = 0x7f0c00e1;
    @IdRes
    public static final int header = 0x7f0c00e2;
    /**
     * heart_img_one (0xe3), heart_img_three (0xe4) and heart_img_two (0xe5) follow the spelling of
     * the words: "o" < "th" < "tw".
     */
    @IdRes
    public static final int heart_img_one = 0x7f0c00e3;
    @IdRes
    public static final int heart_img_three = 0x7f0c00e4;
    @IdRes
    public static final int heart_img_two = 0x7f0c00e5;
    @IdRes
    public static final int heart_layout = 0x7f0c00e6;
    @IdRes
    public static final int home = 0x7f0c00e7;
    @IdRes
    public static final int homeAsUp = 0x7f0c00e8;
    @IdRes
    public static final int horizontalBtnLayout = 0x7f0c00e9;
    /**
     * ic_mute (0xea) comes before icon (0xeb) because '_' sorts below 'o'. icon_group (0xec)
     * follows icon as a longer name with the same prefix.
     */
    @IdRes
    public static final int ic_mute = 0x7f0c00ea;
    /**
     * R2.id.icon is 0x7f0c00eb, while R2.attr.icon is 2130772254, which is 0x7f01011e.
     */
    @IdRes
    public static final int icon = 0x7f0c00eb;
    @IdRes
    public static final int icon_group = 0x7f0c00ec;
    @IdRes
    public static final int ifRoom = 0x7f0c00ed;
    @IdRes
    public static final int image = 0x7f0c00ee;
    @IdRes
    public static final int image_large = 0x7f0c00ef;
    @IdRes
    public static final int indicator = 0x7f0c00f0;
    @IdRes
    public static final int indicator_view = 0x7f0c00f1;
    @IdRes
    public static final int info = 0x7f0c00f2;
    @IdRes
    public static final int infoLayout = 0x7f0c00f3;
    @IdRes
    public static final int input = 0x7f0c00f4;
    @IdRes
    public static final int input_panel = 0x7f0c00f5;
    @IdRes
    public static final int invisible = 0x7f0c00f6;
    @IdRes
    public static final int italic = 0x7f0c00f7;
    /**
     * item1 to item5 hold 0xf8 to 0xfc and item_touch_helper_previous_elevation holds 0xfd,
     * because digits sort below '_'.
     */
    @IdRes
    public static final int item1 = 0x7f0c00f8;
    @IdRes
    public static final int item2 = 0x7f0c00f9;
    @IdRes
    public static final int item3 = 0x7f0c00fa;
    @IdRes
    public static final int item4 = 0x7f0c00fb;
    @IdRes
    public static final int item5 = 0x7f0c00fc;
    @IdRes
    public static final int item_touch_helper_previous_elevation = 0x7f0c00fd;
    @IdRes
    public static final int iv_backout = 0x7f0c00fe;
    @IdRes
    public static final int iv_close = 0x7f0c00ff;
    @IdRes
    public static final int iv_content = 0x7f0c0100;
    @IdRes
    public static final int iv_cover = 0x7f0c0101;
    @IdRes
    public static final int iv_expression = 0x7f0c0102;
    @IdRes
    public static final int iv_head = 0x7f0c0103;
    @IdRes
    public static final int iv_icon = 0x7f0c0104;
    @IdRes
    public static final int iv_next = 0x7f0c0105;
    @IdRes
    public static final int iv_play_pause = 0x7f0c0106;
    @IdRes
    public static final int iv_previous = 0x7f0c0107;
    @IdRes
    public static final int largeLabel = 0x7f0c0108;
    @IdRes
    public static final int lastMessageTip = 0x7f0c0109;
    @IdRes
    public static final int last_message = 0x7f0c010a;
    /**
     * left is entry 267, 0x7f0c010b; Left near the top is entry 7. The leftX and left_ names that
     * follow keep the same camel-before-underscore order as the right group.
     */
    @IdRes
    public static final int left = 0x7f0c010b;
    @IdRes
    public static final int leftAvatar = 0x7f0c010c;
    @IdRes
    public static final int leftImg = 0x7f0c010d;
    @IdRes
    public static final int leftLayout = 0x7f0c010e;
    @IdRes
    public static final int leftMessage = 0x7f0c010f;
    @IdRes
    public static final int leftPanel = 0x7f0c0110;
    @IdRes
    public static final int leftProgress = 0x7f0c0111;
    @IdRes
    public static final int leftText = 0x7f0c0112;
    @IdRes
    public static final int leftVideoIcon = 0x7f0c0113;
    @IdRes
    public static final int left_menu = 0x7f0c0114;
    @IdRes
    public static final int left_menu_img1 = 0x7f0c0115;
    @IdRes
    public static final int left_menu_text1 = 0x7f0c0116;
    @IdRes
    public static final int left_share_content = 0x7f0c0117;
    @IdRes
    public static final int left_share_image = 0x7f0c0118;
    @IdRes
    public static final int left_share_layout = 0x7f0c0119;
    @IdRes
    public static final int left_share_title = 0x7f0c011a;
    /**
     * line1 and line3 hold adjacent entries 0x11c and 0x11d. Entries count names in sort order,
     * and a digit inside a name plays no part in the value. R2.color.line is a different resource,
     * 0x7f060063.
     */
    @IdRes
    public static final int line = 0x7f0c011b;
    @IdRes
    public static final int line1 = 0x7f0c011c;
    @IdRes
    public static final int line3 = 0x7f0c011d;
    @IdRes
    public static final int list = 0x7f0c011e;
    @IdRes
    public static final int listMode = 0x7f0c011f;
    @IdRes
    public static final int list_item = 0x7f0c0120;
    @IdRes
    public static final int list_item_check = 0x7f0c0121;
    @IdRes
    public static final int ll_face_container = 0x7f0c0122;
    @IdRes
    public static final int loading_anim = 0x7f0c0123;
    @IdRes
    public static final int lock_unlock = 0x7f0c0124;
    @IdRes
    public static final int mask = 0x7f0c0125;
    @IdRes
    public static final int masked = 0x7f0c0126;
    @IdRes
    public static final int media_actions = 0x7f0c0127;
    @IdRes
    public static final int media_controller = 0x7f0c0128;
    @IdRes
    public static final int media_switcher = 0x7f0c0129;
    @IdRes
    public static final int mediacontroller_progress = 0x7f0c012a;
    /**
     * menu1 (0x12b) and menu2 (0x12c) precede menu_img1 and the other menu_ names because digits
     * sort below '_'.
     */
    @IdRes
    public static final int menu1 = 0x7f0c012b;
    @IdRes
    public static final int menu2 = 0x7f0c012c;
    @IdRes
    public static final int menu_img1 = 0x7f0c012d;
    @IdRes
    public static final int menu_img2 = 0x7f0c012e;
    @IdRes
    public static final int menu_text1 = 0x7f0c012f;
    /**
     * menu_text2 at 0x7f0c0130 ends this block. The next value, 0x7f0c0131 for message, opens the
     * block declared first after engine_stub.
     */
    @IdRes
    public static final int menu_text2 = 0x7f0c0130;
    /**
     * exo_artwork is 0x7f0c00a9, directly after error_text at 0xa8, and this block runs to fade_in
     * at 0xbc. The exo_ names group together only because they share a prefix.
     */
    @IdRes
    public static final int exo_artwork = 0x7f0c00a9;
    @IdRes
    public static final int exo_content_frame = 0x7f0c00aa;
    @IdRes
    public static final int exo_controller = 0x7f0c00ab;
    @IdRes
    public static final int exo_controller_placeholder = 0x7f0c00ac;
    @IdRes
    public static final int exo_duration = 0x7f0c00ad;
    @IdRes
    public static final int exo_ffwd = 0x7f0c00ae;
    @IdRes
    public static final int exo_next = 0x7f0c00af;
    @IdRes
    public static final int exo_overlay = 0x7f0c00b0;
    @IdRes
    public static final int exo_pause = 0x7f0c00b1;
    @IdRes
    public static final int exo_play = 0x7f0c00b2;
    @IdRes
    public static final int exo_position = 0x7f0c00b3;
    @IdRes
    public static final int exo_prev = 0x7f0c00b4;
    @IdRes
    public static final int exo_progress = 0x7f0c00b5;
    @IdRes
    public static final int exo_repeat_toggle = 0x7f0c00b6;
    @IdRes
    public static final int exo_rew = 0x7f0c00b7;
    @IdRes
    public static final int exo_shutter = 0x7f0c00b8;
    @IdRes
    public static final int exo_subtitles = 0x7f0c00b9;
    /**
     * expand_activities_button (0xba) follows exo_subtitles (0xb9) because "exo" sorts before
     * "exp".
     */
    @IdRes
    public static final int expand_activities_button = 0x7f0c00ba;
    @IdRes
    public static final int expanded_menu = 0x7f0c00bb;
    /**
     * fade_in at 0x7f0c00bc closes this block. fade_in_out at 0xbd opens the block declared second
     * in the hex run.
     */
    @IdRes
    public static final int fade_in = 0x7f0c00bc;
    /**
     * error_layout (0xa7) and error_text (0xa8) come right after error_icon (0xa6), which is
     * declared below them.
     */
    @IdRes
    public static final int error_layout = 0x7f0c00a7;
    @IdRes
    public static final int error_text = 0x7f0c00a8;
    /**
     * Declared last of the three but numbered first. error_icon sorts before error_layout and
     * error_text ('i' < 'l' < 't'), so it takes 0xa6, the entry right after engine_stub's 0xa5.
     */
    @IdRes
    public static final int error_icon = 0x7f0c00a6;

    /**
     * The run resumes after tip at 0x7f0c0201. tipText sorts after tip as a longer name, and
     * before tips because 'T' (0x54) is below 's' (0x73). Writing "=" without spaces changes
     * nothing.
     */
    @IdRes
    public static final int tipText=0x7f0c0202;
    @IdRes
    public static final int tips=0x7f0c0203;
    /**
     * R2.id.title is 0x7f0c0204 and R2.attr.title is 0x7f010264. titleDividerNoCustom and
     * titleLayout come before title_bar_layout because 'D' < 'L' < '_'.
     */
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
    /**
     * tool_bar (0x20a) and toolbar (0x20b) are two separate ids; '_' sorts below 'b', so tool_bar
     * comes first.
     */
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
    /**
     * transitionPosition (0x214) and transition_position (0x218) are different ids, as are
     * transitionTransform (0x215) and transition_transform (0x21a). Each camel-case name sorts
     * before its underscore twin because uppercase letters are below '_'.
     */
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
    /**
     * two is 0x229. three is 0x1fa, one 0x151, four 0xcc and five 0xc2; the spelling orders them,
     * not the number each word names.
     */
    @IdRes
    public static final int two=0x7f0c0229;
    @IdRes
    public static final int under_view=0x7f0c022a;
    @IdRes
    public static final int uniform=0x7f0c022b;
    @IdRes
    public static final int unread_num=0x7f0c022c;
    /**
     * up is 0x7f0c022d, entry 557, while Up is 0x7f0c0011, entry 17. useHeader, useLogo and
     * userName follow because 'p' sorts below 's'.
     */
    @IdRes
    public static final int up=0x7f0c022d;
    @IdRes
    public static final int useHeader=0x7f0c022e;
    @IdRes
    public static final int useLogo=0x7f0c022f;
    @IdRes
    public static final int userName=0x7f0c0230;
    /**
     * vType (0x231) precedes v_guideline1 (0x232), which precedes verticalBtnLayout (0x234),
     * following 'T' < '_' < 'e' at the second byte.
     */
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
    /**
     * view_pager (0x23c) and viewpager (0x23d) are two ids. view_divider, view_divider2,
     * view_divider3 and view_offset_helper all come first because '_' sorts below 'p'.
     */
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
     * wrap_content is 0x7f0c024c, entry 588, the highest id. wrap sorts just before it as its
     * prefix.
     */
    @IdRes
    public static final int wrap_content=0x7f0c024c;
  }

  /**
   * Integer resource ids with type byte 0x0d. 0x7f0d0000 is 2131558400, so
   * abc_config_activityDefaultDur at 2131558401 is entry 1, and the 13 entries run to 2131558413,
   * or 0x7f0d000d. A value is read with Resources.getInteger, which returns the stored number.
   * Using the field directly as a duration or count would apply the id, a number above two
   * billion.
   */
  public static final class integer {
    /**
     * abc_config_activityDefaultDur (entry 1) comes before abc_config_activityShortDur (entry 2)
     * because 'D' sorts below 'S'.
     */
    @IntegerRes public static final int abc_config_activityDefaultDur = 2131558401;

    @IntegerRes public static final int abc_config_activityShortDur = 2131558402;

    /**
     * abc_max_action_buttons is 2131558403, which is 0x7f0d0003. The abc_config_ names come first
     * because 'c' sorts below 'm'.
     */
    @IntegerRes public static final int abc_max_action_buttons = 2131558403;

    @IntegerRes public static final int app_bar_elevation_anim_duration = 2131558404;

    @IntegerRes public static final int bottom_sheet_slide_duration = 2131558405;

    @IntegerRes public static final int cancel_button_image_alpha = 2131558406;

    @IntegerRes public static final int config_tooltipAnimTime = 2131558407;

    @IntegerRes public static final int design_snackbar_text_max_lines = 2131558408;

    @IntegerRes public static final int hide_password_duration = 2131558409;

    @IntegerRes public static final int show_password_duration = 2131558410;

    /**
     * status_bar_notification_info_maxnum is entry 11, 0x7f0d000b.
     * R2.string.status_bar_notification_info_overflow is a different resource with a different
     * type byte, 0x7f15007e.
     */
    @IntegerRes public static final int status_bar_notification_info_maxnum = 2131558411;

    /**
     * viewfinder_border_length (0x7f0d000c) and viewfinder_border_width (0x7f0d000d) are the two
     * highest integer ids; 'l' sorts below 'w'.
     */
    @IntegerRes public static final int viewfinder_border_length = 2131558412;

    @IntegerRes public static final int viewfinder_border_width = 2131558413;
  }

  /**
   * String resource ids with type byte 0x15. 0x7f150000 is 2132082688, so
   * abc_action_bar_home_description at 2132082689 is entry 1, and waiting at 2132082831 is entry
   * 143, or 0x8f. TextView.setText has an int overload that resolves one of these ids to its text,
   * but joining the field into a String with + shows only its digits.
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

    /**
     * abc_font_family_body_1_material (2132082699, entry 11) and abc_font_family_body_2_material
     * (entry 12) keep numeric order because their digits sit at the same position.
     */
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

    /**
     * add_text_hint is 2132082720, entry 32 (0x20). It follows abc_toolbar_collapse_description at
     * entry 31 because "abc" sorts before "add".
     */
    @StringRes public static final int add_text_hint = 2132082720;

    @StringRes public static final int android_animations_lib_name = 2132082721;

    /**
     * app_name is 2132082722, which is 0x7f150022, entry 34. It precedes
     * appbar_scrolling_view_behavior because '_' sorts below 'b'.
     */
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

    /**
     * R2.string.confirm is 2132082739, 0x7f150033, entry 51.
     */
    @StringRes public static final int confirm = 2132082739;

    @StringRes public static final int conversation_draft = 2132082740;

    @StringRes public static final int default_group_name = 2132082741;

    @StringRes public static final int download_fail = 2132082742;

    @StringRes public static final int download_success = 2132082743;

    @StringRes public static final int edit_image = 2132082744;

    /**
     * The ten exo_controls_ strings hold 0x39 to 0x42 (2132082745 to 2132082754). pause < play <
     * previous, and repeat_all < repeat_off < repeat_one, follow the letters after the shared
     * prefixes.
     */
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

    /**
     * fgh_text_loading is 2132082759, entry 71 (0x47). fgh_text_loading_failed (0x48) and
     * fgh_text_loading_finish (0x49) follow it, since the bare name is their prefix and "fa" sorts
     * before "fi".
     */
    @StringRes public static final int fgh_text_loading = 2132082759;

    @StringRes public static final int fgh_text_loading_failed = 2132082760;

    @StringRes public static final int fgh_text_loading_finish = 2132082761;

    @StringRes public static final int folder_all = 2132082762;

    @StringRes public static final int gravity_center = 2132082763;

    @StringRes public static final int gravity_left = 2132082764;

    @StringRes public static final int gravity_right = 2132082765;

    @StringRes public static final int msg_amount_limit = 2132082766;

    @StringRes public static final int msg_no_camera = 2132082767;

    /**
     * notification_number is 2132082768, 0x7f150050, and number_format follows at 0x51; 'o' sorts
     * below 'u' at the second byte.
     */
    @StringRes public static final int notification_number = 2132082768;

    @StringRes public static final int number_format = 2132082769;

    /**
     * ok is 2132082770, entry 82, or 0x7f150052.
     */
    @StringRes public static final int ok = 2132082770;

    @StringRes public static final int origin_photo = 2132082771;

    @StringRes public static final int password_toggle_content_description = 2132082772;

    /**
     * path_password_eye (0x55) comes before path_password_eye_mask_strike_through (0x56) and
     * path_password_eye_mask_visible (0x57). path_password_strike_through (0x58) follows them
     * because 'e' sorts below 's'.
     */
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

    /**
     * R2.string.preview is 2132082784, 0x7f150060; R2.id.preview is 0x7f0c016c. preview_image
     * follows at 0x61 as the longer name.
     */
    @StringRes public static final int preview = 2132082784;

    @StringRes public static final int preview_image = 2132082785;

    @StringRes public static final int profile_del = 2132082786;

    @StringRes public static final int retry = 2132082787;

    /**
     * R2.string.save is entry 100, 0x7f150064. save_exist, save_fail, save_photo and save_succ
     * follow at 0x65 to 0x68 in the order 'e' < 'f' < 'p' < 's'.
     */
    @StringRes public static final int save = 2132082788;

    @StringRes public static final int save_exist = 2132082789;

    @StringRes public static final int save_fail = 2132082790;

    @StringRes public static final int save_photo = 2132082791;

    @StringRes public static final int save_succ = 2132082792;

    @StringRes public static final int search_menu_title = 2132082793;

    @StringRes public static final int select = 2132082794;

    @StringRes public static final int send_image = 2132082795;

    @StringRes public static final int share_photo = 2132082796;

    /**
     * srl_component_falsify is 2132082797, 0x7f15006d. It precedes the srl_content_ and
     * srl_footer_ names because "com" sorts before "con" and "f".
     */
    @StringRes public static final int srl_component_falsify = 2132082797;

    @StringRes public static final int srl_content_empty = 2132082798;

    /**
     * srl_footer_failed is 2132082799, 0x6f. The seven srl_footer_ strings take 0x6f to 0x75 and
     * the eight srl_header_ strings take 0x76 to 0x7d, since 'f' sorts below 'h'.
     */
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
     * status_bar_notification_info_overflow is 2132082814, 0x7f15007e, entry 126.
     */
    @StringRes public static final int status_bar_notification_info_overflow = 2132082814;

    /**
     * summary_file is 2132082815, 0x7f15007f. The six summary_group_ strings take 0x80 to 0x85,
     * then summary_image, summary_video and summary_voice take 0x86 to 0x88.
     */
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

    /**
     * time_day is 2132082825, 0x89. time_month (0x8a) comes before time_more (0x8b) because 'n'
     * sorts below 'r', and time_year (0x8c) before time_yesterday (0x8d) because 'a' sorts below
     * 's'.
     */
    @StringRes public static final int time_day = 2132082825;

    @StringRes public static final int time_month = 2132082826;

    @StringRes public static final int time_more = 2132082827;

    @StringRes public static final int time_year = 2132082828;

    @StringRes public static final int time_yesterday = 2132082829;

    /**
     * R2.string.tip is 2132082830, 0x7f15008e; R2.id.tip is 0x7f0c0201.
     */
    @StringRes public static final int tip = 2132082830;

    /**
     * waiting is 2132082831, 0x7f15008f, entry 143, the highest string id.
     */
    @StringRes public static final int waiting = 2132082831;
  }

  public static final class drawable {
    /**
     * ab_picker_camera2 (0x02) has no underscore before its digit, while ab_picker_video_2 (0x04)
     * has one, so each must be written exactly as declared.
     */
    @DrawableRes
    public static final int ab_picker_camera=0x7f090001;
    @DrawableRes
    public static final int ab_picker_camera2=0x7f090002;
    @DrawableRes
    public static final int ab_picker_video=0x7f090003;
    @DrawableRes
    public static final int ab_picker_video_2=0x7f090004;
    /**
     * abc_ab_share_pack_mtrl_alpha is 0x05, after the four ab_picker_ names, because '_' sorts
     * below 'c' at the third byte.
     */
    @DrawableRes
    public static final int abc_ab_share_pack_mtrl_alpha=0x7f090005;
    @DrawableRes
    public static final int abc_action_bar_item_background_material=0x7f090006;
    @DrawableRes
    public static final int abc_btn_borderless_material=0x7f090007;
    @DrawableRes
    public static final int abc_btn_check_material=0x7f090008;
    /**
     * abc_btn_check_to_on_mtrl_000 (0x09) and abc_btn_check_to_on_mtrl_015 (0x0a) keep numeric
     * order because their digits have equal width, so byte order and number order agree.
     */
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
    /**
     * abc_btn_switch_to_on_mtrl_00001 (0x12) and abc_btn_switch_to_on_mtrl_00012 (0x13) also use
     * equal-width digits. Without that, a name ending in 12 would sort before one ending in 2.
     */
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
    /**
     * abc_ic_star_black_16dp, 36dp and 48dp hold 0x2d to 0x2f, and the star_half group holds 0x30
     * to 0x32. "black" sorts before "half", so the full-star names come first.
     */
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
    /**
     * abc_vector_test at 0x62 is the last abc_ name. asy follows at 0x63 because 'b' sorts below
     * 's'.
     */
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
    /**
     * common_btn_bg is 0x7f09006c. The common_ drawables run from here to common_permission_close
     * at 0x77.
     */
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
    /**
     * R2.drawable.crop_image_menu_crop is 0x7f090079; the id with the same name is 0x7f0c007e.
     * Each has to be used with the call that expects its kind.
     */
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
    /**
     * dialog_icon_close is 0x90, and the dialog_icon_ names run to dialog_icon_waring at 0x94.
     * That name is used exactly as declared.
     */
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
     * exo_controls_fastforward is a drawable at 0x7f090096.
     * R2.string.exo_controls_fastforward_description, 0x7f150039, is a separate string with a
     * longer name.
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
    /**
     * ic_aiengine_tape (0xa4) and ic_aiengine_tape_down (0xa5) are followed by ic_aiengine_volume1
     * to ic_aiengine_volume6 at 0xa6 to 0xab. The volume ids are adjacent only because of sorting;
     * a new name in between would break any arithmetic that steps from volume1.
     */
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
    /**
     * ic_brightness_high (0xaf), ic_brightness_low (0xb0) and ic_brightness_medium (0xb1) follow
     * spelling, not level: high < low < medium.
     */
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
    /**
     * Each ic_image_X_normal sits one entry below ic_image_X_selected, e.g. 0xbc and 0xbd for
     * crop, because "normal" sorts before "selected". The pairing holds only while no name falls
     * between them, so each state should be referenced by its own field.
     */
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
     * ic_image_text_selected, 0x7f0900c3, is the highest drawable id.
     */
    @DrawableRes
    public static final int ic_image_text_selected=0x7f0900c3;
  }

  public static final class color {
    /**
     * Each _dark name sits directly before its _light partner, here 0x01 and 0x02, because 'd'
     * sorts below 'l'. The same one-step pairing recurs through the material names of this class.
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
     * The name background is also declared in attr with the id 0x7f010036. The nested classes keep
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
     * R2.color.colorAccent is 0x7f06003d and R2.attr.colorAccent is 2130772092, 0x7f01007c. The
     * color entry holds a fixed value; the attr is only a slot a theme may fill.
     */
    @ColorRes
    public static final int colorAccent=0x7f06003d;

    @ColorRes
    public static final int colorMask=0x7f06003e;

    /**
     * R2.color.colorPrimary is 0x7f06003f, and colorPrimaryDark follows at 0x40. Their attr
     * namesakes are 0x7f010083 and 0x7f010084. colorMask (0x3e) sits between colorAccent and
     * colorPrimary because 'A' < 'M' < 'P'.
     */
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

    /**
     * R2.color.line is 0x7f060063 and line_btn follows at 0x64; R2.id.line is a different
     * resource, 0x7f0c011b.
     */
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

    /**
     * material_grey_50 is 0x6c, between material_grey_300 (0x6b) and material_grey_600 (0x6d).
     * Byte order compares '5' with '3' and '6' rather than the numbers 50, 300 and 600.
     */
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

    /**
     * theme_color is 0x7f060094 and theme_color_dark follows at 0x95. R2.attr.theme, 0x7f010253,
     * is an attribute id in a different table.
     */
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

    /**
     * tim_name_card_text_color_0 to tim_name_card_text_color_3 hold 0x9d to 0xa0, a run of four
     * that follows the trailing digit.
     */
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

    /**
     * tim_text_red (0xa8) sits between tim_text_left_3 (0xa7) and tim_text_right_0 (0xa9) because
     * "le" < "re" < "ri".
     */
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

    /**
     * white is 0x7f0600b8 and whiteTextMaskBg follows at 0xb9 as the longer name. black is 0x2c
     * and transparent 0xb2.
     */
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

    /**
     * wx_zuoye_text_color, 0x7f0600c0, is the highest color id, entry 192. The wx_ names come last
     * because 'w' is the latest first letter here.
     */
    @ColorRes
    public static final int wx_zuoye_text_color=0x7f0600c0;
  }

  /**
   * Boolean resource ids with type byte 0x05, entries 1 to 8. A value is read with
   * Resources.getBoolean. The field itself is a positive id, never 0, so testing it as a flag
   * would always see it as set.
   */
  public static final class bool {
    /**
     * abc_action_bar_embed_tabs (0x7f050001) comes before abc_action_bar_embed_tabs_pre_jb (0x02)
     * as its prefix.
     */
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

    /**
     * abc_config_showMenuShortcutsWhenKeyboardPresent is 0x7f050008, the highest bool id. "show"
     * sorts after "close" and "allow" on its first letter.
     */
    @BoolRes
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent=0x7f050008;
  }

  /**
   * Theme attribute ids. They use type byte 0x01, so every value starts with 0x7f01. An attribute
   * id names a slot that a theme or style fills in. It is not a value itself, so it has to be
   * resolved against a theme before use rather than loaded directly as a color or boolean.
   */
  public static final class attr {
    /**
     * actionBarDivider is 0x7f010001, entry 1 of the attr table. Within the actionBar group, "Di"
     * < "It" < "Po" < "Si" < "Sp" < "St" < "Ta" < "Th" < "Wi" sets the order up to
     * actionBarWidgetTheme at 0x0b.
     */
    @AttrRes
    public static final int actionBarDivider=0x7f010001;

    @AttrRes
    public static final int actionBarItemBackground=0x7f010002;

    @AttrRes
    public static final int actionBarPopupTheme=0x7f010003;

    @AttrRes
    public static final int actionBarSize=0x7f010004;

    @AttrRes
    public static final int actionBarSplitStyle=0x7f010005;

    @AttrRes
    public static final int actionBarStyle=0x7f010006;

    @AttrRes
    public static final int actionBarTabBarStyle=0x7f010007;

    @AttrRes
    public static final int actionBarTabStyle=0x7f010008;

    @AttrRes
    public static final int actionBarTabTextStyle=0x7f010009;

    @AttrRes
    public static final int actionBarTheme=0x7f01000a;

    @AttrRes
    public static final int actionBarWidgetTheme=0x7f01000b;

    /**
     * actionButtonStyle (0x0c) follows actionBarWidgetTheme (0x0b) because "Ba" sorts before "Bu".
     */
    @AttrRes
    public static final int actionButtonStyle=0x7f01000c;

    @AttrRes
    public static final int actionDropDownStyle=0x7f01000d;

    @AttrRes
    public static final int actionLayout=0x7f01000e;

    @AttrRes
    public static final int actionMenuTextAppearance=0x7f01000f;

    @AttrRes
    public static final int actionMenuTextColor=0x7f010010;

    @AttrRes
    public static final int actionModeBackground=0x7f010011;

    @AttrRes
    public static final int actionModeCloseButtonStyle=0x7f010012;

    @AttrRes
    public static final int actionModeCloseDrawable=0x7f010013;

    @AttrRes
    public static final int actionModeCopyDrawable=0x7f010014;

    @AttrRes
    public static final int actionModeCutDrawable=0x7f010015;

    @AttrRes
    public static final int actionModeFindDrawable=0x7f010016;

    @AttrRes
    public static final int actionModePasteDrawable=0x7f010017;

    @AttrRes
    public static final int actionModePopupWindowStyle=0x7f010018;

    @AttrRes
    public static final int actionModeSelectAllDrawable=0x7f010019;

    @AttrRes
    public static final int actionModeShareDrawable=0x7f01001a;

    @AttrRes
    public static final int actionModeSplitBackground=0x7f01001b;

    @AttrRes
    public static final int actionModeStyle=0x7f01001c;

    @AttrRes
    public static final int actionModeWebSearchDrawable=0x7f01001d;

    @AttrRes
    public static final int actionOverflowButtonStyle=0x7f01001e;

    @AttrRes
    public static final int actionOverflowMenuStyle=0x7f01001f;

    @AttrRes
    public static final int actionProviderClass=0x7f010020;

    @AttrRes
    public static final int actionViewClass=0x7f010021;

    @AttrRes
    public static final int activityChooserViewStyle=0x7f010022;

    /**
     * ad_marker_color is 0x7f010023, after activityChooserViewStyle (0x22), because 'c' sorts
     * below 'd'. played_ad_marker_color, 0x7f0101a9, is a separate attr with a longer name.
     */
    @AttrRes
    public static final int ad_marker_color=0x7f010023;

    @AttrRes
    public static final int ad_marker_width=0x7f010024;

    @AttrRes
    public static final int alertDialogButtonGroupStyle=0x7f010025;

    @AttrRes
    public static final int alertDialogCenterButtons=0x7f010026;

    @AttrRes
    public static final int alertDialogStyle=0x7f010027;

    @AttrRes
    public static final int alertDialogTheme=0x7f010028;

    @AttrRes
    public static final int allowStacking=0x7f010029;

    /**
     * alpha (0x2a) comes before alphabeticModifiers (0x2b) as its prefix. Both are attr ids, not
     * opacity values.
     */
    @AttrRes
    public static final int alpha=0x7f01002a;

    @AttrRes
    public static final int alphabeticModifiers=0x7f01002b;

    @AttrRes
    public static final int arrowHeadLength=0x7f01002c;

    @AttrRes
    public static final int arrowShaftLength=0x7f01002d;

    @AttrRes
    public static final int aspectRatio=0x7f01002e;

    @AttrRes
    public static final int autoCompleteTextViewStyle=0x7f01002f;

    @AttrRes
    public static final int autoSizeMaxTextSize=0x7f010030;

    @AttrRes
    public static final int autoSizeMinTextSize=0x7f010031;

    @AttrRes
    public static final int autoSizePresetSizes=0x7f010032;

    @AttrRes
    public static final int autoSizeStepGranularity=0x7f010033;

    @AttrRes
    public static final int autoSizeTextType=0x7f010034;

    /**
     * auto_show (0x35) comes after all the autoSize names (0x30 to 0x34) because 'S' sorts below
     * '_'. background follows at 0x36.
     */
    @AttrRes
    public static final int auto_show=0x7f010035;

    @AttrRes
    public static final int background=0x7f010036;

    @AttrRes
    public static final int backgroundColors=0x7f010037;

    @AttrRes
    public static final int backgroundSplit=0x7f010038;

    @AttrRes
    public static final int backgroundStacked=0x7f010039;

    @AttrRes
    public static final int backgroundTint=0x7f01003a;

    @AttrRes
    public static final int backgroundTintMode=0x7f01003b;

    @AttrRes
    public static final int barColor=0x7f01003c;

    @AttrRes
    public static final int barLength=0x7f01003d;

    @AttrRes
    public static final int barWeight=0x7f01003e;

    /**
     * bar_height (0x3f) follows barColor, barLength and barWeight (0x3c to 0x3e) because capitals
     * sort below '_'. barrierAllowsGoneWidgets (0x40) comes after it, since '_' sorts below 'r'.
     */
    @AttrRes
    public static final int bar_height=0x7f01003f;

    @AttrRes
    public static final int barrierAllowsGoneWidgets=0x7f010040;

    @AttrRes
    public static final int barrierDirection=0x7f010041;

    /**
     * bb_arrowDirection opens the fifteen bb_ attrs at 0x42. The group runs through
     * bb_cornerTopRightRadius at 0x4e here and ends with bb_fillColor and bb_fillPadding, written
     * in decimal as 2130772047 and 2130772048 (0x4f and 0x50).
     */
    @AttrRes
    public static final int bb_arrowDirection=0x7f010042;

    @AttrRes
    public static final int bb_arrowHeight=0x7f010043;

    @AttrRes
    public static final int bb_arrowPosDelta=0x7f010044;

    @AttrRes
    public static final int bb_arrowPosPolicy=0x7f010045;

    @AttrRes
    public static final int bb_arrowTo=0x7f010046;

    @AttrRes
    public static final int bb_arrowWidth=0x7f010047;

    @AttrRes
    public static final int bb_borderColor=0x7f010048;

    @AttrRes
    public static final int bb_borderWidth=0x7f010049;

    @AttrRes
    public static final int bb_cornerBottomLeftRadius=0x7f01004a;

    @AttrRes
    public static final int bb_cornerBottomRightRadius=0x7f01004b;

    @AttrRes
    public static final int bb_cornerRadius=0x7f01004c;

    @AttrRes
    public static final int bb_cornerTopLeftRadius=0x7f01004d;

    /**
     * bb_cornerTopRightRadius, 0x7f01004e, is the last hex value before the decimal run. The next
     * entry, bb_fillColor, is 2130772047, which equals 0x7f01004f, so the notation changes but the
     * count does not.
     */
    @AttrRes
    public static final int bb_cornerTopRightRadius=0x7f01004e;

    /**
     * Values rise by exactly one per line in listed order, from 2130772047 here to 2130772333
     * on the last entry. That gives 286 steps and 287 entries, with no gaps and no repeated
     * value.
     */
    public static final int bb_fillColor = 2130772047;
    /**
     * bb_fillPadding is 2130772048, or 0x7f010050 (2130772048 minus 2130771968 gives 80). These
     * decimal fields are plain int constants without a resource annotation. Lint treats them as
     * ordinary ints, though each value is still an attr id of the same 0x7f01 form.
     */
    public static final int bb_fillPadding = 2130772048;
    public static final int behavior_autoHide = 2130772049;
    public static final int behavior_hideable = 2130772050;
    public static final int behavior_overlapTop = 2130772051;
    public static final int behavior_peekHeight = 2130772052;
    public static final int behavior_skipCollapsed = 2130772053;
    public static final int bigEmojiconRows = 2130772054;
    /**
     * borderWidth (0x57), border_color (0x58), border_width (0x59) and borderlessButtonStyle
     * (0x5a) are four attrs. borderWidth and border_width differ only by the underscore and name
     * different slots.
     */
    public static final int borderWidth = 2130772055;
    public static final int border_color = 2130772056;
    public static final int border_width = 2130772057;
    public static final int borderlessButtonStyle = 2130772058;
    public static final int bottomSheetDialogTheme = 2130772059;
    public static final int bottomSheetStyle = 2130772060;
    public static final int boundWidth = 2130772061;
    public static final int buffered_color = 2130772062;
    /**
     * buttonBarButtonStyle is 2130772063, which is 0x7f01005f. The five buttonBar names precede
     * buttonGravity because 'B' sorts below 'G'.
     */
    public static final int buttonBarButtonStyle = 2130772063;
    public static final int buttonBarNegativeButtonStyle = 2130772064;
    public static final int buttonBarNeutralButtonStyle = 2130772065;
    public static final int buttonBarPositiveButtonStyle = 2130772066;
    public static final int buttonBarStyle = 2130772067;
    public static final int buttonGravity = 2130772068;
    public static final int buttonIconDimen = 2130772069;
    public static final int buttonPanelSideLayout = 2130772070;
    public static final int buttonStyle = 2130772071;
    public static final int buttonStyleSmall = 2130772072;
    public static final int buttonTint = 2130772073;
    public static final int buttonTintMode = 2130772074;
    /**
     * cardBackgroundColor is 2130772075, 0x7f01006b. cardUseCompatPadding at 0x70 and
     * useCompatPadding at 0x7f01027e are separate attrs.
     */
    public static final int cardBackgroundColor = 2130772075;
    public static final int cardCornerRadius = 2130772076;
    public static final int cardElevation = 2130772077;
    public static final int cardMaxElevation = 2130772078;


    public static final int cardPreventCornerOverlap = 2130772079;
    public static final int cardUseCompatPadding = 2130772080;
    public static final int cardViewStyle = 2130772081;
    public static final int chainUseRtl = 2130772082;
    public static final int checkboxStyle = 2130772083;
    public static final int checkedTextViewStyle = 2130772084;
    public static final int closeIcon = 2130772085;
    public static final int closeItemLayout = 2130772086;
    public static final int collapseContentDescription = 2130772087;
    public static final int collapseIcon = 2130772088;
    public static final int collapsedTitleGravity = 2130772089;
    public static final int collapsedTitleTextAppearance = 2130772090;
    /**
     * R2.attr.color is a field, 2130772091 or 0x7f01007b, and R2.color is a nested class. Java
     * keeps the two names apart, but inside class attr a bare color resolves to this int field. An
     * expression like color.white written there would not compile, so use R2.color.white.
     */
    public static final int color = 2130772091;
    /**
     * R2.attr.colorAccent is 2130772092, 0x7f01007c; R2.color.colorAccent is 0x7f06003d.
     */
    public static final int colorAccent = 2130772092;
    public static final int colorBackgroundFloating = 2130772093;
    public static final int colorButtonNormal = 2130772094;
    public static final int colorControlActivated = 2130772095;
    public static final int colorControlHighlight = 2130772096;
    public static final int colorControlNormal = 2130772097;
    public static final int colorError = 2130772098;
    public static final int colorPrimary = 2130772099;
    public static final int colorPrimaryDark = 2130772100;
    public static final int colorSwitchThumbNormal = 2130772101;
    public static final int commitIcon = 2130772102;
    public static final int connectingLineColor = 2130772103;
    public static final int connectingLineWeight = 2130772104;
    /**
     * constraintSet (2130772105, 0x89) and constraint_referenced_ids (0x8a) are ordered by 'S' <
     * '_'.
     */
    public static final int constraintSet = 2130772105;
    public static final int constraint_referenced_ids = 2130772106;
    /**
     * R2.attr.content is 2130772107, 0x7f01008b. contentDescription and the other contentX names
     * follow it as longer names with the same prefix.
     */
    public static final int content = 2130772107;
    public static final int contentDescription = 2130772108;
    public static final int contentInsetEnd = 2130772109;
    public static final int contentInsetEndWithActions = 2130772110;
    public static final int contentInsetLeft = 2130772111;
    public static final int contentInsetRight = 2130772112;
    public static final int contentInsetStart = 2130772113;
    public static final int contentInsetStartWithNavigation = 2130772114;
    public static final int contentPadding = 2130772115;
    public static final int contentPaddingBottom = 2130772116;
    public static final int contentPaddingLeft = 2130772117;
    public static final int contentPaddingRight = 2130772118;
    public static final int contentPaddingTop = 2130772119;
    public static final int contentScrim = 2130772120;
    /**
     * controlBackground (2130772121, 0x99) precedes controller_layout_id (0x9a) because 'B' sorts
     * below 'l'. player_layout_id is a separate attr at 0x7f0101ab.
     */
    public static final int controlBackground = 2130772121;
    public static final int controller_layout_id = 2130772122;
    public static final int coordinatorLayoutStyle = 2130772123;
    public static final int cornerRadius = 2130772124;
    public static final int counterEnabled = 2130772125;
    public static final int counterMaxLength = 2130772126;
    public static final int counterOverflowTextAppearance = 2130772127;
    public static final int counterTextAppearance = 2130772128;
    /**
     * cpb_background_progressbar_color is 2130772129, 0xa1. The five cpb_ attrs run to 0xa5 and
     * sit between counterTextAppearance and cropAspectRatioX, because "cou" < "cpb" < "cro".
     */
    public static final int cpb_background_progressbar_color = 2130772129;
    public static final int cpb_background_progressbar_width = 2130772130;
    public static final int cpb_progress = 2130772131;
    public static final int cpb_progressbar_color = 2130772132;
    public static final int cpb_progressbar_width = 2130772133;
    /**
     * cropAspectRatioX is 2130772134, 0xa6. The 28 crop attrs run to cropTouchRadius at
     * 2130772161, 0xc1; 0xc1 - 0xa6 + 1 = 28.
     */
    public static final int cropAspectRatioX = 2130772134;
    public static final int cropAspectRatioY = 2130772135;
    public static final int cropAutoZoomEnabled = 2130772136;
    public static final int cropBackgroundColor = 2130772137;
    public static final int cropBorderCornerColor = 2130772138;
    public static final int cropBorderCornerLength = 2130772139;
    public static final int cropBorderCornerOffset = 2130772140;
    public static final int cropBorderCornerThickness = 2130772141;
    public static final int cropBorderLineColor = 2130772142;
    public static final int cropBorderLineThickness = 2130772143;
    public static final int cropFixAspectRatio = 2130772144;
    public static final int cropGuidelines = 2130772145;
    public static final int cropGuidelinesColor = 2130772146;
    public static final int cropGuidelinesThickness = 2130772147;
    public static final int cropInitialCropWindowPaddingRatio = 2130772148;
    public static final int cropMaxCropResultHeightPX = 2130772149;
    public static final int cropMaxCropResultWidthPX = 2130772150;
    public static final int cropMaxZoom = 2130772151;
    public static final int cropMinCropResultHeightPX = 2130772152;
    public static final int cropMinCropResultWidthPX = 2130772153;
    public static final int cropMinCropWindowHeight = 2130772154;
    public static final int cropMinCropWindowWidth = 2130772155;
    public static final int cropScaleType = 2130772156;
    public static final int cropShape = 2130772157;
    public static final int cropShowCropOverlay = 2130772158;
    public static final int cropShowProgressBar = 2130772159;
    public static final int cropSnapRadius = 2130772160;
    public static final int cropTouchRadius = 2130772161;
    public static final int customNavigationLayout = 2130772162;
    /**
     * defaultQueryHint (2130772163, 0xc3) precedes default_artwork (0xc4) because 'Q' sorts below
     * '_'.
     */
    public static final int defaultQueryHint = 2130772163;
    public static final int default_artwork = 2130772164;
    public static final int dhDrawable1 = 2130772165;
    public static final int dhDrawable2 = 2130772166;
    public static final int dhDrawable3 = 2130772167;
    public static final int dialogPreferredPadding = 2130772168;
    public static final int dialogTheme = 2130772169;
    public static final int disappearedScale = 2130772170;
    public static final int displayOptions = 2130772171;
    /**
     * R2.attr.divider is 2130772172, 0x7f0100cc; R2.id.divider is 0x7f0c009b.
     */
    public static final int divider = 2130772172;
    public static final int dividerHorizontal = 2130772173;
    public static final int dividerPadding = 2130772174;
    public static final int dividerVertical = 2130772175;
    public static final int drawableSize = 2130772176;
    public static final int drawerArrowStyle = 2130772177;
    public static final int dropDownListViewStyle = 2130772178;
    public static final int dropdownListPreferredItemHeight = 2130772179;
    /**
     * duration is 2130772180, which is 0x7f0100d4; elevation is 2130772184, which is 0x7f0100d8.
     */
    public static final int duration = 2130772180;
    public static final int editTextBackground = 2130772181;
    public static final int editTextColor = 2130772182;
    public static final int editTextStyle = 2130772183;
    public static final int elevation = 2130772184;
    public static final int emojiconColumns = 2130772185;
    public static final int emptyVisibility = 2130772186;
    public static final int errorEnabled = 2130772187;
    public static final int errorTextAppearance = 2130772188;
    public static final int excludeClass = 2130772189;
    public static final int excludeId = 2130772190;
    public static final int excludeName = 2130772191;
    public static final int expandActivityOverflowButtonDrawable = 2130772192;
    public static final int expanded = 2130772193;
    public static final int expandedTitleGravity = 2130772194;
    public static final int expandedTitleMargin = 2130772195;
    public static final int expandedTitleMarginBottom = 2130772196;
    public static final int expandedTitleMarginEnd = 2130772197;
    public static final int expandedTitleMarginStart = 2130772198;
    public static final int expandedTitleMarginTop = 2130772199;
    public static final int expandedTitleTextAppearance = 2130772200;
    public static final int fabCustomSize = 2130772201;
    public static final int fabSize = 2130772202;
    public static final int fadingMode = 2130772203;
    public static final int fastScrollEnabled = 2130772204;
    public static final int fastScrollHorizontalThumbDrawable = 2130772205;
    public static final int fastScrollHorizontalTrackDrawable = 2130772206;
    public static final int fastScrollVerticalThumbDrawable = 2130772207;
    public static final int fastScrollVerticalTrackDrawable = 2130772208;
    /**
     * fastforward_increment (2130772209, 0xf1) follows the fastScroll names because 'S' (0x53)
     * sorts below 'f' (0x66).
     */
    public static final int fastforward_increment = 2130772209;
    /**
     * fghBackColor is 2130772210, 0xf2. The sixteen fgh attrs run to fghTextLoadingFinished at
     * 0x101 and have no numeric link to the fgh_ strings, which use type byte 0x15.
     */
    public static final int fghBackColor = 2130772210;
    public static final int fghBallSpeed = 2130772211;
    public static final int fghBlockHorizontalNum = 2130772212;
    public static final int fghLeftColor = 2130772213;
    public static final int fghMaskTextBottom = 2130772214;
    public static final int fghMaskTextSizeBottom = 2130772215;
    public static final int fghMaskTextSizeTop = 2130772216;
    public static final int fghMaskTextTop = 2130772217;
    public static final int fghMaskTextTopPull = 2130772218;
    public static final int fghMaskTextTopRelease = 2130772219;
    public static final int fghMiddleColor = 2130772220;
    public static final int fghRightColor = 2130772221;
    public static final int fghTextGameOver = 2130772222;
    public static final int fghTextLoading = 2130772223;
    public static final int fghTextLoadingFailed = 2130772224;
    public static final int fghTextLoadingFinished = 2130772225;
    public static final int fineness = 2130772226;
    /**
     * font is 2130772227, which is 0x7f010103. fontFamily and the fontProvider names follow it as
     * longer names.
     */
    public static final int font = 2130772227;
    public static final int fontFamily = 2130772228;
    public static final int fontProviderAuthority = 2130772229;
    public static final int fontProviderCerts = 2130772230;
    public static final int fontProviderFetchStrategy = 2130772231;
    public static final int fontProviderFetchTimeout = 2130772232;
    public static final int fontProviderPackage = 2130772233;
    public static final int fontProviderQuery = 2130772234;
    public static final int fontStyle = 2130772235;
    public static final int fontWeight = 2130772236;
    public static final int foregroundInsidePadding = 2130772237;
    public static final int freezesAnimation = 2130772238;
    public static final int fromScene = 2130772239;
    public static final int gapBetweenBars = 2130772240;
    public static final int gaps = 2130772241;
    public static final int gifSource = 2130772242;
    public static final int goIcon = 2130772243;
    public static final int headerLayout = 2130772244;
    /**
     * height is 2130772245, 0x7f010115.
     */
    public static final int height = 2130772245;
    public static final int hideOnContentScroll = 2130772246;
    /**
     * hide_on_touch (0x117) follows hideOnContentScroll (0x116) because 'O' sorts below '_'.
     */
    public static final int hide_on_touch = 2130772247;
    public static final int hintAnimationEnabled = 2130772248;
    public static final int hintEnabled = 2130772249;
    public static final int hintTextAppearance = 2130772250;
    public static final int homeAsUpIndicator = 2130772251;
    public static final int homeLayout = 2130772252;
    public static final int horizonGap = 2130772253;
    /**
     * R2.attr.icon is 2130772254, 0x7f01011e; R2.id.icon is 0x7f0c00eb.
     */
    public static final int icon = 2130772254;
    public static final int iconTint = 2130772255;
    public static final int iconTintMode = 2130772256;
    public static final int iconifiedByDefault = 2130772257;
    public static final int imageButtonStyle = 2130772258;
    public static final int indeterminateProgressStyle = 2130772259;
    public static final int initialActivityCount = 2130772260;
    public static final int insetForeground = 2130772261;
    public static final int interpolator = 2130772262;
    public static final int isLightTheme = 2130772263;
    public static final int isOpaque = 2130772264;
    public static final int itemBackground = 2130772265;
    public static final int itemIconTint = 2130772266;
    public static final int itemPadding = 2130772267;
    public static final int itemTextAppearance = 2130772268;
    public static final int itemTextColor = 2130772269;
    public static final int keylines = 2130772270;
    /**
     * layout is 2130772271, 0x12f. layoutManager (0x130) comes before layout_anchor (0x131)
     * because 'M' sorts below '_'.
     */
    public static final int layout = 2130772271;
    public static final int layoutManager = 2130772272;
    public static final int layout_anchor = 2130772273;
    public static final int layout_anchorGravity = 2130772274;
    public static final int layout_behavior = 2130772275;
    public static final int layout_collapseMode = 2130772276;
    public static final int layout_collapseParallaxMultiplier = 2130772277;
    public static final int layout_constrainedHeight = 2130772278;
    public static final int layout_constrainedWidth = 2130772279;
    /**
     * layout_constraintBaseline_creator is 2130772280, 0x138. layout_constrainedHeight and
     * layout_constrainedWidth come before it because 'e' sorts below 't'.
     */
    public static final int layout_constraintBaseline_creator = 2130772280;
    public static final int layout_constraintBaseline_toBaselineOf = 2130772281;
    public static final int layout_constraintBottom_creator = 2130772282;
    public static final int layout_constraintBottom_toBottomOf = 2130772283;
    public static final int layout_constraintBottom_toTopOf = 2130772284;
    /**
     * layout_constraintCircle is 2130772285, 0x13d, followed by CircleAngle (0x13e) and
     * CircleRadius (0x13f).
     */
    public static final int layout_constraintCircle = 2130772285;
    public static final int layout_constraintCircleAngle = 2130772286;
    public static final int layout_constraintCircleRadius = 2130772287;
    public static final int layout_constraintDimensionRatio = 2130772288;
    public static final int layout_constraintEnd_toEndOf = 2130772289;
    public static final int layout_constraintEnd_toStartOf = 2130772290;
    public static final int layout_constraintGuide_begin = 2130772291;
    public static final int layout_constraintGuide_end = 2130772292;
    public static final int layout_constraintGuide_percent = 2130772293;
    public static final int layout_constraintHeight_default = 2130772294;
    /**
     * layout_constraintHeight_max is 2130772295, 0x147. The Height group runs _default (0x146),
     * _max, _min (0x148), _percent (0x149), ordered by the letters after the underscore.
     */
    public static final int layout_constraintHeight_max = 2130772295;






    /**
     * Blank lines between entries carry no meaning. The value still rises by one from the
     * entry above, 2130772295 to 2130772296, regardless of spacing.
     */
    public static final int layout_constraintHeight_min = 2130772296;






    /**
     * layout_constraintHeight_percent is 2130772297, 0x149.
     */
    public static final int layout_constraintHeight_percent = 2130772297;






    /**
     * layout_constraintHorizontal_bias is 2130772298, 0x14a. "Hei" sorts before "Hor", so the
     * Height attrs come first.
     */
    public static final int layout_constraintHorizontal_bias = 2130772298;






    public static final int layout_constraintHorizontal_chainStyle = 2130772299;





    public static final int layout_constraintHorizontal_weight = 2130772300;
    /**
     * layout_constraintLeft_creator is 2130772301, 0x14d. The Left, Right, Start, Top, Vertical
     * and Width groups follow in letter order.
     */
    public static final int layout_constraintLeft_creator = 2130772301;




    public static final int layout_constraintLeft_toLeftOf = 2130772302;
    public static final int layout_constraintLeft_toRightOf = 2130772303;




    public static final int layout_constraintRight_creator = 2130772304;




    public static final int layout_constraintRight_toLeftOf = 2130772305;


    public static final int layout_constraintRight_toRightOf = 2130772306;
    public static final int layout_constraintStart_toEndOf = 2130772307;
    public static final int layout_constraintStart_toStartOf = 2130772308;
    public static final int layout_constraintTop_creator = 2130772309;



    public static final int layout_constraintTop_toBottomOf = 2130772310;


    public static final int layout_constraintTop_toTopOf = 2130772311;
    public static final int layout_constraintVertical_bias = 2130772312;


    public static final int layout_constraintVertical_chainStyle = 2130772313;
    public static final int layout_constraintVertical_weight = 2130772314;


    /**
     * layout_constraintWidth_default is 2130772315, 0x15b. The four Width attrs run to _percent at
     * 0x15e.
     */
    public static final int layout_constraintWidth_default = 2130772315;


    public static final int layout_constraintWidth_max = 2130772316;


    public static final int layout_constraintWidth_min = 2130772317;
    public static final int layout_constraintWidth_percent = 2130772318;



    /**
     * layout_dodgeInsetEdges is 2130772319, 0x15f, directly before layout_editor_absoluteX at
     * 0x160.
     */
    public static final int layout_dodgeInsetEdges = 2130772319;



    /**
     * layout_editor_absoluteX and layout_editor_absoluteY are adjacent only because of the
     * sort. Their values, 2130772320 and 2130772321, follow the same step of one as every
     * other entry.
     */
    public static final int layout_editor_absoluteX = 2130772320;

    public static final int layout_editor_absoluteY = 2130772321;
    /**
     * layout_goneMarginBottom is 2130772322, 0x162. The six goneMargin attrs run Bottom, End,
     * Left, Right, Start, Top to 0x167.
     */
    public static final int layout_goneMarginBottom = 2130772322;


    public static final int layout_goneMarginEnd = 2130772323;


    public static final int layout_goneMarginLeft = 2130772324;



    public static final int layout_goneMarginRight = 2130772325;
    public static final int layout_goneMarginStart = 2130772326;
    public static final int layout_goneMarginTop = 2130772327;
    public static final int layout_insetEdge = 2130772328;
    public static final int layout_keyline = 2130772329;
    public static final int layout_optimizationLevel = 2130772330;
    public static final int layout_scrollFlags = 2130772331;
    /**
     * layout_scrollInterpolator is 2130772332, 0x16c.
     */
    public static final int layout_scrollInterpolator = 2130772332;
    /**
     * This is the highest value in the class. A name that sorts after it would take 2130772334
     * under the same step-by-one pattern. A name that sorts earlier would instead push this
     * value and the ones before it up by one, changing what each already-compiled caller of
     * those names holds.
     */
    public static final int layout_srlBackgroundColor = 2130772333;

    /**
     * The ids form one unbroken run. Each field is exactly one greater than the one before it,
     * from 0x7f01016e here to 0x7f010293 on the last field. That gives 0x293 - 0x16e + 1 = 294
     * fields, one for every annotated declaration below.
     */
    @AttrRes
    public static final int layout_srlSpinnerStyle = 0x7f01016e;
    /**
     * lineSpeed is 0x7f01016f. It follows layout_srlSpinnerStyle because 'a' sorts below 'i' at
     * the second byte.
     */
    @AttrRes
    public static final int lineSpeed = 0x7f01016f;
    @AttrRes
    public static final int listChoiceBackgroundIndicator = 0x7f010170;
    @AttrRes
    public static final int listDividerAlertDialog = 0x7f010171;
    @AttrRes
    public static final int listItemLayout = 0x7f010172;
    @AttrRes
    public static final int listLayout = 0x7f010173;
    @AttrRes
    public static final int listMenuViewStyle = 0x7f010174;
    @AttrRes
    public static final int listPopupWindowStyle = 0x7f010175;
    @AttrRes
    public static final int listPreferredItemHeight = 0x7f010176;
    @AttrRes
    public static final int listPreferredItemHeightLarge = 0x7f010177;
    @AttrRes
    public static final int listPreferredItemHeightSmall = 0x7f010178;
    @AttrRes
    public static final int listPreferredItemPaddingLeft = 0x7f010179;
    @AttrRes
    public static final int listPreferredItemPaddingRight = 0x7f01017a;
    /**
     * logo (0x17b) precedes logoDescription (0x17c) as its prefix.
     */
    @AttrRes
    public static final int logo = 0x7f01017b;
    @AttrRes
    public static final int logoDescription = 0x7f01017c;
    @AttrRes
    public static final int matchOrder = 0x7f01017d;
    @AttrRes
    public static final int maxActionInlineWidth = 0x7f01017e;
    @AttrRes
    public static final int maxButtonHeight = 0x7f01017f;
    @AttrRes
    public static final int maxVolume = 0x7f010180;
    /**
     * This name sits after maxVolume and before maximumAngle because '_' sorts between 'V' and
     * 'i' in byte order. That is why max_select is 0x7f010181, between 0x7f010180 and
     * 0x7f010182.
     */
    @AttrRes
    public static final int max_select = 0x7f010181;
    @AttrRes
    public static final int maximumAngle = 0x7f010182;
    @AttrRes
    public static final int measureWithLargestChild = 0x7f010183;
    /**
     * R2.attr.menu is 0x7f010184. R2.id has menu1 and menu2 but no field named menu.
     */
    @AttrRes
    public static final int menu = 0x7f010184;
    @AttrRes
    public static final int mhPrimaryColor = 0x7f010185;
    @AttrRes
    public static final int mhShadowColor = 0x7f010186;
    @AttrRes
    public static final int mhShadowRadius = 0x7f010187;
    @AttrRes
    public static final int mhShowBezierWave = 0x7f010188;
    @AttrRes
    public static final int middleLine = 0x7f010189;
    @AttrRes
    public static final int middleLineHeight = 0x7f01018a;
    @AttrRes
    public static final int minimumHorizontalAngle = 0x7f01018b;
    @AttrRes
    public static final int minimumVerticalAngle = 0x7f01018c;
    @AttrRes
    public static final int msvPrimaryColor = 0x7f01018d;
    @AttrRes
    public static final int msvViewportHeight = 0x7f01018e;
    @AttrRes
    public static final int multiChoiceItemLayout = 0x7f01018f;
    @AttrRes
    public static final int navigationContentDescription = 0x7f010190;
    @AttrRes
    public static final int navigationIcon = 0x7f010191;
    @AttrRes
    public static final int navigationMode = 0x7f010192;
    @AttrRes
    public static final int normalColor = 0x7f010193;
    @AttrRes
    public static final int numericModifiers = 0x7f010194;
    @AttrRes
    public static final int overlapAnchor = 0x7f010195;
    @AttrRes
    public static final int paddingBottomNoButtons = 0x7f010196;
    /**
     * paddingEnd (0x197) and paddingStart (0x198) sit between paddingBottomNoButtons (0x196) and
     * paddingTopNoTitle (0x199), ordered 'B' < 'E' < 'S' < 'T'.
     */
    @AttrRes
    public static final int paddingEnd = 0x7f010197;
    @AttrRes
    public static final int paddingStart = 0x7f010198;
    @AttrRes
    public static final int paddingTopNoTitle = 0x7f010199;
    @AttrRes
    public static final int panelBackground = 0x7f01019a;
    @AttrRes
    public static final int panelMenuListTheme = 0x7f01019b;
    @AttrRes
    public static final int panelMenuListWidth = 0x7f01019c;
    @AttrRes
    public static final int passwordToggleContentDescription = 0x7f01019d;
    @AttrRes
    public static final int passwordToggleDrawable = 0x7f01019e;
    @AttrRes
    public static final int passwordToggleEnabled = 0x7f01019f;
    @AttrRes
    public static final int passwordToggleTint = 0x7f0101a0;
    @AttrRes
    public static final int passwordToggleTintMode = 0x7f0101a1;
    @AttrRes
    public static final int patternPathData = 0x7f0101a2;
    @AttrRes
    public static final int phAccentColor = 0x7f0101a3;
    @AttrRes
    public static final int phPrimaryColor = 0x7f0101a4;
    /**
     * pi_currentColor (0x1a5) follows phPrimaryColor (0x1a4) because 'h' sorts below 'i'.
     */
    @AttrRes
    public static final int pi_currentColor = 0x7f0101a5;
    @AttrRes
    public static final int pi_dotGap = 0x7f0101a6;
    @AttrRes
    public static final int pi_dotRadius = 0x7f0101a7;
    @AttrRes
    public static final int pi_normalColor = 0x7f0101a8;
    /**
     * played_ad_marker_color (0x1a9) precedes played_color (0x1aa), and player_layout_id (0x1ab)
     * follows because 'd' sorts below 'r' after "playe".
     */
    @AttrRes
    public static final int played_ad_marker_color = 0x7f0101a9;
    @AttrRes
    public static final int played_color = 0x7f0101aa;
    @AttrRes
    public static final int player_layout_id = 0x7f0101ab;
    @AttrRes
    public static final int popupMenuStyle = 0x7f0101ac;
    @AttrRes
    public static final int popupTheme = 0x7f0101ad;
    @AttrRes
    public static final int popupWindowStyle = 0x7f0101ae;
    @AttrRes
    public static final int preserveIconSpacing = 0x7f0101af;
    @AttrRes
    public static final int pressedTranslationZ = 0x7f0101b0;
    @AttrRes
    public static final int progressBarPadding = 0x7f0101b1;
    @AttrRes
    public static final int progressBarStyle = 0x7f0101b2;
    @AttrRes
    public static final int queryBackground = 0x7f0101b3;
    @AttrRes
    public static final int queryHint = 0x7f0101b4;
    @AttrRes
    public static final int radioButtonStyle = 0x7f0101b5;
    @AttrRes
    public static final int ratingBarStyle = 0x7f0101b6;
    @AttrRes
    public static final int ratingBarStyleIndicator = 0x7f0101b7;
    @AttrRes
    public static final int ratingBarStyleSmall = 0x7f0101b8;
    @AttrRes
    public static final int rectInitHeight = 0x7f0101b9;
    @AttrRes
    public static final int rectSpace = 0x7f0101ba;
    @AttrRes
    public static final int rectWidth = 0x7f0101bb;
    @AttrRes
    public static final int reparent = 0x7f0101bc;
    @AttrRes
    public static final int reparentWithOverlay = 0x7f0101bd;
    @AttrRes
    public static final int repeat_toggle_modes = 0x7f0101be;
    /**
     * resizeClip (0x1bf) and resize_mode (0x1c0) are ordered 'C' < '_'.
     */
    @AttrRes
    public static final int resizeClip = 0x7f0101bf;
    @AttrRes
    public static final int resize_mode = 0x7f0101c0;
    @AttrRes
    public static final int reverseLayout = 0x7f0101c1;
    @AttrRes
    public static final int rewind_increment = 0x7f0101c2;
    @AttrRes
    public static final int rippleColor = 0x7f0101c3;
    @AttrRes
    public static final int scrimAnimationDuration = 0x7f0101c4;
    @AttrRes
    public static final int scrimVisibleHeightTrigger = 0x7f0101c5;
    @AttrRes
    public static final int scrubber_color = 0x7f0101c6;
    @AttrRes
    public static final int scrubber_disabled_size = 0x7f0101c7;
    @AttrRes
    public static final int scrubber_dragged_size = 0x7f0101c8;
    @AttrRes
    public static final int scrubber_enabled_size = 0x7f0101c9;
    @AttrRes
    public static final int searchHintIcon = 0x7f0101ca;
    @AttrRes
    public static final int searchIcon = 0x7f0101cb;
    @AttrRes
    public static final int searchViewStyle = 0x7f0101cc;
    @AttrRes
    public static final int seekBarStyle = 0x7f0101cd;
    /**
     * selectableItemBackground (0x1ce) precedes selectableItemBackgroundBorderless (0x1cf) as its
     * prefix.
     */
    @AttrRes
    public static final int selectableItemBackground = 0x7f0101ce;
    @AttrRes
    public static final int selectableItemBackgroundBorderless = 0x7f0101cf;
    @AttrRes
    public static final int selectedColor = 0x7f0101d0;
    @AttrRes
    public static final int sensibility = 0x7f0101d1;
    @AttrRes
    public static final int separatorWidth = 0x7f0101d2;
    @AttrRes
    public static final int shhDropHeight = 0x7f0101d3;
    @AttrRes
    public static final int shhEnableFadeAnimation = 0x7f0101d4;
    @AttrRes
    public static final int shhLineWidth = 0x7f0101d5;
    @AttrRes
    public static final int shhText = 0x7f0101d6;
    @AttrRes
    public static final int shouldScaleToFill = 0x7f0101d7;
    @AttrRes
    public static final int showAsAction = 0x7f0101d8;
    @AttrRes
    public static final int showDividers = 0x7f0101d9;
    @AttrRes
    public static final int showText = 0x7f0101da;
    /**
     * R2.attr.showTitle is 0x7f0101db; R2.id.showTitle is 0x7f0c01cb. show_timeout (0x1dc) follows
     * because 'T' sorts below '_'.
     */
    @AttrRes
    public static final int showTitle = 0x7f0101db;
    @AttrRes
    public static final int show_timeout = 0x7f0101dc;
    @AttrRes
    public static final int singleChoiceItemLayout = 0x7f0101dd;
    @AttrRes
    public static final int slideEdge = 0x7f0101de;
    @AttrRes
    public static final int spanCount = 0x7f0101df;
    @AttrRes
    public static final int spinBars = 0x7f0101e0;
    @AttrRes
    public static final int spinnerDropDownItemStyle = 0x7f0101e1;
    @AttrRes
    public static final int spinnerStyle = 0x7f0101e2;
    @AttrRes
    public static final int splitTrack = 0x7f0101e3;
    /**
     * srcCompat (0x1e4) precedes srlAccentColor (0x1e5) because 'c' sorts below 'l'.
     */
    @AttrRes
    public static final int srcCompat = 0x7f0101e4;
    @AttrRes
    public static final int srlAccentColor = 0x7f0101e5;
    @AttrRes
    public static final int srlAnimatingColor = 0x7f0101e6;
    @AttrRes
    public static final int srlClassicsSpinnerStyle = 0x7f0101e7;
    @AttrRes
    public static final int srlDisableContentWhenLoading = 0x7f0101e8;
    @AttrRes
    public static final int srlDisableContentWhenRefresh = 0x7f0101e9;
    @AttrRes
    public static final int srlDragRate = 0x7f0101ea;
    @AttrRes
    public static final int srlDrawableArrow = 0x7f0101eb;
    @AttrRes
    public static final int srlDrawableArrowSize = 0x7f0101ec;
    @AttrRes
    public static final int srlDrawableMarginRight = 0x7f0101ed;
    @AttrRes
    public static final int srlDrawableProgress = 0x7f0101ee;
    @AttrRes
    public static final int srlDrawableProgressSize = 0x7f0101ef;
    @AttrRes
    public static final int srlDrawableSize = 0x7f0101f0;
    /**
     * srlEnableAutoLoadMore opens the twenty srlEnable attrs at 0x1f1; the run ends with
     * srlEnableTwoLevel at 0x204.
     */
    @AttrRes
    public static final int srlEnableAutoLoadMore = 0x7f0101f1;
    @AttrRes
    public static final int srlEnableClipFooterWhenFixedBehind = 0x7f0101f2;
    @AttrRes
    public static final int srlEnableClipHeaderWhenFixedBehind = 0x7f0101f3;
    @AttrRes
    public static final int srlEnableFooterFollowWhenLoadFinished = 0x7f0101f4;
    @AttrRes
    public static final int srlEnableFooterTranslationContent = 0x7f0101f5;
    @AttrRes
    public static final int srlEnableHeaderTranslationContent = 0x7f0101f6;
    @AttrRes
    public static final int srlEnableHorizontalDrag = 0x7f0101f7;
    @AttrRes
    public static final int srlEnableLastTime = 0x7f0101f8;
    /**
     * srlEnableLoadMore (0x1f9) and srlEnableLoadMoreWhenContentNotFull (0x1fa) are separate
     * attrs; the shorter name sorts first.
     */
    @AttrRes
    public static final int srlEnableLoadMore = 0x7f0101f9;
    @AttrRes
    public static final int srlEnableLoadMoreWhenContentNotFull = 0x7f0101fa;
    @AttrRes
    public static final int srlEnableNestedScrolling = 0x7f0101fb;
    @AttrRes
    public static final int srlEnableOverScrollBounce = 0x7f0101fc;
    @AttrRes
    public static final int srlEnableOverScrollDrag = 0x7f0101fd;
    @AttrRes
    public static final int srlEnablePreviewInEditMode = 0x7f0101fe;
    @AttrRes
    public static final int srlEnablePullToCloseTwoLevel = 0x7f0101ff;
    @AttrRes
    public static final int srlEnablePureScrollMode = 0x7f010200;
    @AttrRes
    public static final int srlEnableRefresh = 0x7f010201;
    @AttrRes
    public static final int srlEnableScrollContentWhenLoaded = 0x7f010202;
    @AttrRes
    public static final int srlEnableScrollContentWhenRefreshed = 0x7f010203;
    @AttrRes
    public static final int srlEnableTwoLevel = 0x7f010204;
    @AttrRes
    public static final int srlFinishDuration = 0x7f010205;
    @AttrRes
    public static final int srlFixedFooterViewId = 0x7f010206;
    @AttrRes
    public static final int srlFixedHeaderViewId = 0x7f010207;
    @AttrRes
    public static final int srlFloorDuration = 0x7f010208;
    @AttrRes
    public static final int srlFloorRage = 0x7f010209;
    @AttrRes
    public static final int srlFooterHeight = 0x7f01020a;
    @AttrRes
    public static final int srlFooterInsetStart = 0x7f01020b;
    @AttrRes
    public static final int srlFooterMaxDragRate = 0x7f01020c;
    @AttrRes
    public static final int srlFooterTranslationViewId = 0x7f01020d;
    @AttrRes
    public static final int srlFooterTriggerRate = 0x7f01020e;
    @AttrRes
    public static final int srlHeaderHeight = 0x7f01020f;
    @AttrRes
    public static final int srlHeaderInsetStart = 0x7f010210;
    @AttrRes
    public static final int srlHeaderMaxDragRate = 0x7f010211;
    @AttrRes
    public static final int srlHeaderTranslationViewId = 0x7f010212;
    @AttrRes
    public static final int srlHeaderTriggerRate = 0x7f010213;
    @AttrRes
    public static final int srlMaxRage = 0x7f010214;
    @AttrRes
    public static final int srlNormalColor = 0x7f010215;
    @AttrRes
    public static final int srlPrimaryColor = 0x7f010216;
    @AttrRes
    public static final int srlReboundDuration = 0x7f010217;
    @AttrRes
    public static final int srlRefreshRage = 0x7f010218;
    @AttrRes
    public static final int srlTextSizeTime = 0x7f010219;
    @AttrRes
    public static final int srlTextSizeTitle = 0x7f01021a;
    @AttrRes
    public static final int srlTextTimeMarginTop = 0x7f01021b;
    /**
     * srl_direction comes after every srl name with an uppercase fourth byte, because '_'
     * sorts after 'A' through 'Z'. So it takes 0x7f01021c, right after srlTextTimeMarginTop at
     * 0x7f01021b.
     */
    @AttrRes
    public static final int srl_direction = 0x7f01021c;
    @AttrRes
    public static final int stackFromEnd = 0x7f01021d;
    @AttrRes
    public static final int startDelay = 0x7f01021e;
    @AttrRes
    public static final int state_above_anchor = 0x7f01021f;
    @AttrRes
    public static final int state_collapsed = 0x7f010220;
    @AttrRes
    public static final int state_collapsible = 0x7f010221;
    @AttrRes
    public static final int statusBarBackground = 0x7f010222;
    @AttrRes
    public static final int statusBarScrim = 0x7f010223;
    @AttrRes
    public static final int subMenuArrow = 0x7f010224;
    @AttrRes
    public static final int submitBackground = 0x7f010225;
    /**
     * R2.attr.subtitle is 0x7f010226; subtitleTextAppearance, subtitleTextColor and
     * subtitleTextStyle follow at 0x227 to 0x229.
     */
    @AttrRes
    public static final int subtitle = 0x7f010226;
    @AttrRes
    public static final int subtitleTextAppearance = 0x7f010227;
    @AttrRes
    public static final int subtitleTextColor = 0x7f010228;
    @AttrRes
    public static final int subtitleTextStyle = 0x7f010229;
    @AttrRes
    public static final int suggestionRowLayout = 0x7f01022a;
    @AttrRes
    public static final int surface_type = 0x7f01022b;
    @AttrRes
    public static final int switchMinWidth = 0x7f01022c;
    @AttrRes
    public static final int switchPadding = 0x7f01022d;
    @AttrRes
    public static final int switchStyle = 0x7f01022e;
    @AttrRes
    public static final int switchTextAppearance = 0x7f01022f;
    @AttrRes
    public static final int tabBackground = 0x7f010230;
    @AttrRes
    public static final int tabContentStart = 0x7f010231;
    @AttrRes
    public static final int tabGravity = 0x7f010232;
    @AttrRes
    public static final int tabIndicatorColor = 0x7f010233;
    @AttrRes
    public static final int tabIndicatorHeight = 0x7f010234;
    @AttrRes
    public static final int tabMaxWidth = 0x7f010235;
    @AttrRes
    public static final int tabMinWidth = 0x7f010236;
    /**
     * R2.attr.tabMode is 0x7f010237; R2.id.tabMode is 0x7f0c01e6.
     */
    @AttrRes
    public static final int tabMode = 0x7f010237;
    @AttrRes
    public static final int tabPadding = 0x7f010238;
    @AttrRes
    public static final int tabPaddingBottom = 0x7f010239;
    @AttrRes
    public static final int tabPaddingEnd = 0x7f01023a;
    @AttrRes
    public static final int tabPaddingStart = 0x7f01023b;
    @AttrRes
    public static final int tabPaddingTop = 0x7f01023c;
    @AttrRes
    public static final int tabSelectedTextColor = 0x7f01023d;
    @AttrRes
    public static final int tabTextAppearance = 0x7f01023e;
    @AttrRes
    public static final int tabTextColor = 0x7f01023f;
    /**
     * tag_gravity (0x240) follows tabTextColor (0x23f) because 'b' sorts below 'g'.
     */
    @AttrRes
    public static final int tag_gravity = 0x7f010240;
    @AttrRes
    public static final int targetClass = 0x7f010241;
    @AttrRes
    public static final int targetId = 0x7f010242;
    @AttrRes
    public static final int targetName = 0x7f010243;
    @AttrRes
    public static final int textAllCaps = 0x7f010244;
    @AttrRes
    public static final int textAppearanceLargePopupMenu = 0x7f010245;
    @AttrRes
    public static final int textAppearanceListItem = 0x7f010246;
    @AttrRes
    public static final int textAppearanceListItemSecondary = 0x7f010247;
    @AttrRes
    public static final int textAppearanceListItemSmall = 0x7f010248;
    @AttrRes
    public static final int textAppearancePopupMenuHeader = 0x7f010249;
    @AttrRes
    public static final int textAppearanceSearchResultSubtitle = 0x7f01024a;
    @AttrRes
    public static final int textAppearanceSearchResultTitle = 0x7f01024b;
    @AttrRes
    public static final int textAppearanceSmallPopupMenu = 0x7f01024c;
    @AttrRes
    public static final int textColorAlertDialogListItem = 0x7f01024d;
    @AttrRes
    public static final int textColorError = 0x7f01024e;
    @AttrRes
    public static final int textColorSearchUrl = 0x7f01024f;
    /**
     * textColors (0x250) precedes texts (0x251) because 'C' sorts below 's'.
     */
    @AttrRes
    public static final int textColors = 0x7f010250;
    @AttrRes
    public static final int texts = 0x7f010251;
    @AttrRes
    public static final int thPrimaryColor = 0x7f010252;
    /**
     * theme is an ordinary entry in the run, 0x7f010253. It sits between thPrimaryColor and
     * thickness because 'P' < 'e' < 'i' at the third byte.
     */
    @AttrRes
    public static final int theme = 0x7f010253;
    @AttrRes
    public static final int thickness = 0x7f010254;
    @AttrRes
    public static final int thumbColorNormal = 0x7f010255;
    @AttrRes
    public static final int thumbColorPressed = 0x7f010256;
    @AttrRes
    public static final int thumbImageNormal = 0x7f010257;
    @AttrRes
    public static final int thumbImagePressed = 0x7f010258;
    @AttrRes
    public static final int thumbRadius = 0x7f010259;
    @AttrRes
    public static final int thumbTextPadding = 0x7f01025a;
    @AttrRes
    public static final int thumbTint = 0x7f01025b;
    @AttrRes
    public static final int thumbTintMode = 0x7f01025c;
    @AttrRes
    public static final int tickCount = 0x7f01025d;
    @AttrRes
    public static final int tickHeight = 0x7f01025e;
    @AttrRes
    public static final int tickMark = 0x7f01025f;
    @AttrRes
    public static final int tickMarkTint = 0x7f010260;
    @AttrRes
    public static final int tickMarkTintMode = 0x7f010261;
    /**
     * tint (0x262) and tintMode (0x263) are consecutive. tickMarkTint and tickMarkTintMode (0x260,
     * 0x261) come just before them.
     */
    @AttrRes
    public static final int tint = 0x7f010262;
    @AttrRes
    public static final int tintMode = 0x7f010263;
    /**
     * R2.attr.title is 0x7f010264; R2.id.title is 0x7f0c0204.
     */
    @AttrRes
    public static final int title = 0x7f010264;
    @AttrRes
    public static final int titleEnabled = 0x7f010265;
    @AttrRes
    public static final int titleMargin = 0x7f010266;
    @AttrRes
    public static final int titleMarginBottom = 0x7f010267;
    @AttrRes
    public static final int titleMarginEnd = 0x7f010268;
    @AttrRes
    public static final int titleMarginStart = 0x7f010269;
    @AttrRes
    public static final int titleMarginTop = 0x7f01026a;
    /**
     * titleMargins (0x26b) is five entries from titleMargin (0x266): Bottom, End, Start and Top
     * sort between them, because capitals are below 's'.
     */
    @AttrRes
    public static final int titleMargins = 0x7f01026b;
    @AttrRes
    public static final int titleTextAppearance = 0x7f01026c;
    @AttrRes
    public static final int titleTextColor = 0x7f01026d;
    @AttrRes
    public static final int titleTextStyle = 0x7f01026e;
    /**
     * toScene is 0x26f and fromScene is 2130772239, 0x10f. The pair is far apart because only the
     * first letters place them.
     */
    @AttrRes
    public static final int toScene = 0x7f01026f;
    @AttrRes
    public static final int toolbarId = 0x7f010270;
    @AttrRes
    public static final int toolbarNavigationButtonStyle = 0x7f010271;
    @AttrRes
    public static final int toolbarStyle = 0x7f010272;
    @AttrRes
    public static final int tooltipForegroundColor = 0x7f010273;
    @AttrRes
    public static final int tooltipFrameBackground = 0x7f010274;
    @AttrRes
    public static final int tooltipText = 0x7f010275;
    /**
     * touch_target_height (0x276) follows tooltipText (0x275) because "too" sorts before "tou".
     */
    @AttrRes
    public static final int touch_target_height = 0x7f010276;
    @AttrRes
    public static final int track = 0x7f010277;
    @AttrRes
    public static final int trackTint = 0x7f010278;
    @AttrRes
    public static final int trackTintMode = 0x7f010279;
    @AttrRes
    public static final int transition = 0x7f01027a;
    @AttrRes
    public static final int transitionOrdering = 0x7f01027b;
    @AttrRes
    public static final int transitionVisibilityMode = 0x7f01027c;
    @AttrRes
    public static final int unplayed_color = 0x7f01027d;
    /**
     * useCompatPadding (0x27e) precedes use_artwork (0x27f) and use_controller (0x280) because 'C'
     * sorts below '_'.
     */
    @AttrRes
    public static final int useCompatPadding = 0x7f01027e;
    @AttrRes
    public static final int use_artwork = 0x7f01027f;
    @AttrRes
    public static final int use_controller = 0x7f010280;
    @AttrRes
    public static final int verticalGap = 0x7f010281;
    @AttrRes
    public static final int viewInflaterClass = 0x7f010282;
    @AttrRes
    public static final int viewMode = 0x7f010283;
    @AttrRes
    public static final int voiceIcon = 0x7f010284;
    @AttrRes
    public static final int voiceLine = 0x7f010285;
    /**
     * windowActionBar opens the ten window attrs at 0x286; they end with windowNoTitle at 0x28f.
     */
    @AttrRes
    public static final int windowActionBar = 0x7f010286;
    @AttrRes
    public static final int windowActionBarOverlay = 0x7f010287;
    @AttrRes
    public static final int windowActionModeOverlay = 0x7f010288;
    @AttrRes
    public static final int windowFixedHeightMajor = 0x7f010289;
    @AttrRes
    public static final int windowFixedHeightMinor = 0x7f01028a;
    @AttrRes
    public static final int windowFixedWidthMajor = 0x7f01028b;
    @AttrRes
    public static final int windowFixedWidthMinor = 0x7f01028c;
    @AttrRes
    public static final int windowMinWidthMajor = 0x7f01028d;
    @AttrRes
    public static final int windowMinWidthMinor = 0x7f01028e;
    @AttrRes
    public static final int windowNoTitle = 0x7f01028f;
    /**
     * wshAccentColor is 0x7f010290; wshPrimaryColor and wshShadowColor follow at 0x291 and 0x292.
     */
    @AttrRes
    public static final int wshAccentColor = 0x7f010290;
    @AttrRes
    public static final int wshPrimaryColor = 0x7f010291;
    /**
     * wshShadowColor (0x292) precedes wshShadowRadius (0x293) because 'C' sorts below 'R'.
     */
    @AttrRes
    public static final int wshShadowColor = 0x7f010292;
    /**
     * This is the last id of the run, 0x7f010293. A new field added after it would take
     * 0x7f010294 only if its name sorts after wshShadowRadius. Otherwise it belongs earlier,
     * and every later id moves up by one.
     */
    @AttrRes
    public static final int wshShadowRadius = 0x7f010293;
  }
}
