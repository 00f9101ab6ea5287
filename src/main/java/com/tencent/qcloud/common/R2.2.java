package com.tencent.qcloud.common;

import android.support.annotation.IdRes;

/**
 * Generated resource class. It holds the nested id constants that identify view resources
 * by their numeric values.
 */
public final class R2 {

    /**
     * All fields here are compile-time constants (static final int with a literal value), so javac
     * copies the values into every class that reads them. A changed value only reaches those
     * classes after they are recompiled. Being constants also lets them serve as switch case
     * labels and annotation arguments, which a non-final field could not.
     */
    public static final class id {
        /**
         * Every constant in this class shares the upper 16 bits 0x7f0c, and only the low 16 bits
         * differ. For example, message (0x7f0c0131) and tip (0x7f0c0201) are 0x201 - 0x131 = 0xD0
         * = 208 apart, and the 209 constants from message to tip step by one in declaration order.
         * Each value must equal the id the resource table assigns to the same name. A value that
         * drifts from it makes a lookup by this name find a different view or none.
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
         * parentMatrix and parent_matrix have different values (0x7f0c015e and 0x7f0c0160). They
         * are not interchangeable: a view tagged with one is not found by the other.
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
         * retry_btn (0x7f0c0181) and retry_button (0x7f0c0182) are separate ids and do not refer
         * to the same view.
         */
        @IdRes
        public static final int retry_btn = 0x7f0c0181;
        @IdRes
        public static final int retry_button = 0x7f0c0182;
        @IdRes
        public static final int retry_layout = 0x7f0c0183;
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
         * scrollView (0x7f0c01a4) and scroll_view (0x7f0c01a5) are separate ids. Code looking up
         * one will not find a view declared with the other.
         */
        @IdRes
        public static final int scrollView = 0x7f0c01a4;
        @IdRes
        public static final int scroll_view = 0x7f0c01a5;
        @IdRes
        public static final int scrollable = 0x7f0c01a6;
        /**
         * searchEditText (0x7f0c01a7) and search_edittext (0x7f0c01b0) are separate ids despite
         * the similar names.
         */
        @IdRes
        public static final int searchEditText = 0x7f0c01a7;
        @IdRes
        public static final int searchLayout = 0x7f0c01a8;
        @IdRes
        public static final int searchProgress = 0x7f0c01a9;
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
        @IdRes
        public static final int sendError = 0x7f0c01bd;
        @IdRes
        public static final int sendStatus = 0x7f0c01be;
        /**
         * send_btn (0x7f0c01bf) and send_button (0x7f0c01c0) are separate ids, so a lookup must
         * use the same name the layout declares.
         */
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
        @IdRes
        public static final int subtitle = 0x7f0c01e0;
        @IdRes
        public static final int surface_layout = 0x7f0c01e1;
        @IdRes
        public static final int surface_view = 0x7f0c01e2;
        @IdRes
        public static final int swipeRefreshLayout = 0x7f0c01e3;
        @IdRes
        public static final int swipyrefreshlayout = 0x7f0c01e4;
        @IdRes
        public static final int systemMessage = 0x7f0c01e5;
        @IdRes
        public static final int tabMode = 0x7f0c01e6;
        @IdRes
        public static final int tab_bar = 0x7f0c01e7;
        @IdRes
        public static final int tab_container = 0x7f0c01e8;
        /**
         * tag_transition_group sits in the same id range as the view ids around it, so an id can
         * be used as a view tag key as well as a view id. The value still has to stay unique
         * within the class.
         */
        @IdRes
        public static final int tag_transition_group = 0x7f0c01e9;
        @IdRes
        public static final int take_photo = 0x7f0c01ea;
        @IdRes
        public static final int take_video = 0x7f0c01eb;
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
        @IdRes
        public static final int texture_view = 0x7f0c01f9;
        @IdRes
        public static final int three = 0x7f0c01fa;
        @IdRes
        public static final int thumbnail = 0x7f0c01fb;
        @IdRes
        public static final int thumbnail_view = 0x7f0c01fc;
        @IdRes
        public static final int time = 0x7f0c01fd;
        @IdRes
        public static final int timeText = 0x7f0c01fe;
        @IdRes
        public static final int time_current = 0x7f0c01ff;
        @IdRes
        public static final int timeline_area = 0x7f0c0200;
        @IdRes
        public static final int tip = 0x7f0c0201;
        /**
         * Declaration order is not value order: this run restarts at 0x7f0c00bd after the run
         * above ended at 0x7f0c0201. Nothing reads these fields by position, so the order can
         * change freely. Taken together, the constants cover every value from 0x7f0c00a6 to
         * 0x7f0c0201 exactly once: 0x201 - 0xa6 + 1 = 348 constants, made of runs of 209, 116, 20
         * and 3.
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
        @IdRes
        public static final int group_layouttransition_backup = 0x7f0c00de;
        @IdRes
        public static final int guide = 0x7f0c00df;
        @IdRes
        public static final int h_guideline1 = 0x7f0c00e0;
        @IdRes
        public static final int h_guideline2 = 0x7f0c00e1;
        @IdRes
        public static final int header = 0x7f0c00e2;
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
        @IdRes
        public static final int ic_mute = 0x7f0c00ea;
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
        @IdRes
        public static final int menu_text2 = 0x7f0c0130;
        /**
         * This run steps by one from 0x7f0c00a9 through 0x7f0c00b9, which is 0xb9 - 0xa9 + 1 = 17
         * constants. The run then continues without a gap into expand_activities_button at
         * 0x7f0c00ba.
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
        @IdRes
        public static final int expand_activities_button = 0x7f0c00ba;
        @IdRes
        public static final int expanded_menu = 0x7f0c00bb;
        @IdRes
        public static final int fade_in = 0x7f0c00bc;
        /**
         * error_layout and error_text fill 0x7f0c00a7 and 0x7f0c00a8. Together with error_icon
         * below, they close the range just under the run that starts at 0x7f0c00a9.
         */
        @IdRes
        public static final int error_layout = 0x7f0c00a7;
        @IdRes
        public static final int error_text = 0x7f0c00a8;
        /**
         * error_icon holds the lowest value in the class, 0x7f0c00a6, even though it is declared
         * after error_layout (0x7f0c00a7) and error_text (0x7f0c00a8).
         */
        @IdRes
        public static final int error_icon = 0x7f0c00a6;
    }
}
