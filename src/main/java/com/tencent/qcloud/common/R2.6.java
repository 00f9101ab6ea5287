package com.tencent.qcloud.common;

import android.support.annotation.AttrRes;

/**
 * Holds attribute ids as compile-time constants. Every field is static final with a literal
 * initializer, so javac copies the value into each class that reads it. A changed value here
 * reaches only callers that are recompiled with it, and callers keep no runtime link back to this
 * field.
 */
public final class R2 {
    public static final class attr {
        /**
         * The ids form one unbroken run. Each field is exactly one greater than the one before it,
         * from 0x7f04016e here to 0x7f040293 on the last field. That gives 0x293 - 0x16e + 1 = 294
         * fields, one for every annotated declaration below.
         */
        @AttrRes
        public static final int layout_srlSpinnerStyle = 0x7f04016e;
        @AttrRes
        public static final int lineSpeed = 0x7f04016f;
        @AttrRes
        public static final int listChoiceBackgroundIndicator = 0x7f040170;
        @AttrRes
        public static final int listDividerAlertDialog = 0x7f040171;
        @AttrRes
        public static final int listItemLayout = 0x7f040172;
        @AttrRes
        public static final int listLayout = 0x7f040173;
        @AttrRes
        public static final int listMenuViewStyle = 0x7f040174;
        @AttrRes
        public static final int listPopupWindowStyle = 0x7f040175;
        @AttrRes
        public static final int listPreferredItemHeight = 0x7f040176;
        @AttrRes
        public static final int listPreferredItemHeightLarge = 0x7f040177;
        @AttrRes
        public static final int listPreferredItemHeightSmall = 0x7f040178;
        @AttrRes
        public static final int listPreferredItemPaddingLeft = 0x7f040179;
        @AttrRes
        public static final int listPreferredItemPaddingRight = 0x7f04017a;
        @AttrRes
        public static final int logo = 0x7f04017b;
        @AttrRes
        public static final int logoDescription = 0x7f04017c;
        @AttrRes
        public static final int matchOrder = 0x7f04017d;
        @AttrRes
        public static final int maxActionInlineWidth = 0x7f04017e;
        @AttrRes
        public static final int maxButtonHeight = 0x7f04017f;
        @AttrRes
        public static final int maxVolume = 0x7f040180;
        /**
         * This name sits after maxVolume and before maximumAngle because '_' sorts between 'V' and
         * 'i' in byte order. That is why max_select is 0x7f040181, between 0x7f040180 and
         * 0x7f040182.
         */
        @AttrRes
        public static final int max_select = 0x7f040181;
        @AttrRes
        public static final int maximumAngle = 0x7f040182;
        @AttrRes
        public static final int measureWithLargestChild = 0x7f040183;
        @AttrRes
        public static final int menu = 0x7f040184;
        @AttrRes
        public static final int mhPrimaryColor = 0x7f040185;
        @AttrRes
        public static final int mhShadowColor = 0x7f040186;
        @AttrRes
        public static final int mhShadowRadius = 0x7f040187;
        @AttrRes
        public static final int mhShowBezierWave = 0x7f040188;
        @AttrRes
        public static final int middleLine = 0x7f040189;
        @AttrRes
        public static final int middleLineHeight = 0x7f04018a;
        @AttrRes
        public static final int minimumHorizontalAngle = 0x7f04018b;
        @AttrRes
        public static final int minimumVerticalAngle = 0x7f04018c;
        @AttrRes
        public static final int msvPrimaryColor = 0x7f04018d;
        @AttrRes
        public static final int msvViewportHeight = 0x7f04018e;
        @AttrRes
        public static final int multiChoiceItemLayout = 0x7f04018f;
        @AttrRes
        public static final int navigationContentDescription = 0x7f040190;
        @AttrRes
        public static final int navigationIcon = 0x7f040191;
        @AttrRes
        public static final int navigationMode = 0x7f040192;
        @AttrRes
        public static final int normalColor = 0x7f040193;
        @AttrRes
        public static final int numericModifiers = 0x7f040194;
        @AttrRes
        public static final int overlapAnchor = 0x7f040195;
        @AttrRes
        public static final int paddingBottomNoButtons = 0x7f040196;
        @AttrRes
        public static final int paddingEnd = 0x7f040197;
        @AttrRes
        public static final int paddingStart = 0x7f040198;
        @AttrRes
        public static final int paddingTopNoTitle = 0x7f040199;
        @AttrRes
        public static final int panelBackground = 0x7f04019a;
        @AttrRes
        public static final int panelMenuListTheme = 0x7f04019b;
        @AttrRes
        public static final int panelMenuListWidth = 0x7f04019c;
        @AttrRes
        public static final int passwordToggleContentDescription = 0x7f04019d;
        @AttrRes
        public static final int passwordToggleDrawable = 0x7f04019e;
        @AttrRes
        public static final int passwordToggleEnabled = 0x7f04019f;
        @AttrRes
        public static final int passwordToggleTint = 0x7f0401a0;
        @AttrRes
        public static final int passwordToggleTintMode = 0x7f0401a1;
        @AttrRes
        public static final int patternPathData = 0x7f0401a2;
        @AttrRes
        public static final int phAccentColor = 0x7f0401a3;
        @AttrRes
        public static final int phPrimaryColor = 0x7f0401a4;
        /**
         * The pi_ names sort after phPrimaryColor and before played_ad_marker_color by their first
         * differing byte, 'h' < 'i' < 'l'. This holds even though the underscore splits the words.
         */
        @AttrRes
        public static final int pi_currentColor = 0x7f0401a5;
        @AttrRes
        public static final int pi_dotGap = 0x7f0401a6;
        @AttrRes
        public static final int pi_dotRadius = 0x7f0401a7;
        @AttrRes
        public static final int pi_normalColor = 0x7f0401a8;
        @AttrRes
        public static final int played_ad_marker_color = 0x7f0401a9;
        @AttrRes
        public static final int played_color = 0x7f0401aa;
        @AttrRes
        public static final int player_layout_id = 0x7f0401ab;
        @AttrRes
        public static final int popupMenuStyle = 0x7f0401ac;
        @AttrRes
        public static final int popupTheme = 0x7f0401ad;
        @AttrRes
        public static final int popupWindowStyle = 0x7f0401ae;
        @AttrRes
        public static final int preserveIconSpacing = 0x7f0401af;
        @AttrRes
        public static final int pressedTranslationZ = 0x7f0401b0;
        @AttrRes
        public static final int progressBarPadding = 0x7f0401b1;
        @AttrRes
        public static final int progressBarStyle = 0x7f0401b2;
        @AttrRes
        public static final int queryBackground = 0x7f0401b3;
        @AttrRes
        public static final int queryHint = 0x7f0401b4;
        @AttrRes
        public static final int radioButtonStyle = 0x7f0401b5;
        @AttrRes
        public static final int ratingBarStyle = 0x7f0401b6;
        @AttrRes
        public static final int ratingBarStyleIndicator = 0x7f0401b7;
        @AttrRes
        public static final int ratingBarStyleSmall = 0x7f0401b8;
        @AttrRes
        public static final int rectInitHeight = 0x7f0401b9;
        @AttrRes
        public static final int rectSpace = 0x7f0401ba;
        @AttrRes
        public static final int rectWidth = 0x7f0401bb;
        @AttrRes
        public static final int reparent = 0x7f0401bc;
        @AttrRes
        public static final int reparentWithOverlay = 0x7f0401bd;
        @AttrRes
        public static final int repeat_toggle_modes = 0x7f0401be;
        @AttrRes
        public static final int resizeClip = 0x7f0401bf;
        @AttrRes
        public static final int resize_mode = 0x7f0401c0;
        @AttrRes
        public static final int reverseLayout = 0x7f0401c1;
        @AttrRes
        public static final int rewind_increment = 0x7f0401c2;
        @AttrRes
        public static final int rippleColor = 0x7f0401c3;
        @AttrRes
        public static final int scrimAnimationDuration = 0x7f0401c4;
        @AttrRes
        public static final int scrimVisibleHeightTrigger = 0x7f0401c5;
        @AttrRes
        public static final int scrubber_color = 0x7f0401c6;
        @AttrRes
        public static final int scrubber_disabled_size = 0x7f0401c7;
        @AttrRes
        public static final int scrubber_dragged_size = 0x7f0401c8;
        @AttrRes
        public static final int scrubber_enabled_size = 0x7f0401c9;
        @AttrRes
        public static final int searchHintIcon = 0x7f0401ca;
        @AttrRes
        public static final int searchIcon = 0x7f0401cb;
        @AttrRes
        public static final int searchViewStyle = 0x7f0401cc;
        @AttrRes
        public static final int seekBarStyle = 0x7f0401cd;
        @AttrRes
        public static final int selectableItemBackground = 0x7f0401ce;
        @AttrRes
        public static final int selectableItemBackgroundBorderless = 0x7f0401cf;
        @AttrRes
        public static final int selectedColor = 0x7f0401d0;
        @AttrRes
        public static final int sensibility = 0x7f0401d1;
        @AttrRes
        public static final int separatorWidth = 0x7f0401d2;
        @AttrRes
        public static final int shhDropHeight = 0x7f0401d3;
        @AttrRes
        public static final int shhEnableFadeAnimation = 0x7f0401d4;
        @AttrRes
        public static final int shhLineWidth = 0x7f0401d5;
        @AttrRes
        public static final int shhText = 0x7f0401d6;
        @AttrRes
        public static final int shouldScaleToFill = 0x7f0401d7;
        @AttrRes
        public static final int showAsAction = 0x7f0401d8;
        @AttrRes
        public static final int showDividers = 0x7f0401d9;
        @AttrRes
        public static final int showText = 0x7f0401da;
        @AttrRes
        public static final int showTitle = 0x7f0401db;
        @AttrRes
        public static final int show_timeout = 0x7f0401dc;
        @AttrRes
        public static final int singleChoiceItemLayout = 0x7f0401dd;
        @AttrRes
        public static final int slideEdge = 0x7f0401de;
        @AttrRes
        public static final int spanCount = 0x7f0401df;
        @AttrRes
        public static final int spinBars = 0x7f0401e0;
        @AttrRes
        public static final int spinnerDropDownItemStyle = 0x7f0401e1;
        @AttrRes
        public static final int spinnerStyle = 0x7f0401e2;
        @AttrRes
        public static final int splitTrack = 0x7f0401e3;
        @AttrRes
        public static final int srcCompat = 0x7f0401e4;
        @AttrRes
        public static final int srlAccentColor = 0x7f0401e5;
        @AttrRes
        public static final int srlAnimatingColor = 0x7f0401e6;
        @AttrRes
        public static final int srlClassicsSpinnerStyle = 0x7f0401e7;
        @AttrRes
        public static final int srlDisableContentWhenLoading = 0x7f0401e8;
        @AttrRes
        public static final int srlDisableContentWhenRefresh = 0x7f0401e9;
        @AttrRes
        public static final int srlDragRate = 0x7f0401ea;
        @AttrRes
        public static final int srlDrawableArrow = 0x7f0401eb;
        @AttrRes
        public static final int srlDrawableArrowSize = 0x7f0401ec;
        @AttrRes
        public static final int srlDrawableMarginRight = 0x7f0401ed;
        @AttrRes
        public static final int srlDrawableProgress = 0x7f0401ee;
        @AttrRes
        public static final int srlDrawableProgressSize = 0x7f0401ef;
        @AttrRes
        public static final int srlDrawableSize = 0x7f0401f0;
        @AttrRes
        public static final int srlEnableAutoLoadMore = 0x7f0401f1;
        @AttrRes
        public static final int srlEnableClipFooterWhenFixedBehind = 0x7f0401f2;
        @AttrRes
        public static final int srlEnableClipHeaderWhenFixedBehind = 0x7f0401f3;
        @AttrRes
        public static final int srlEnableFooterFollowWhenLoadFinished = 0x7f0401f4;
        @AttrRes
        public static final int srlEnableFooterTranslationContent = 0x7f0401f5;
        @AttrRes
        public static final int srlEnableHeaderTranslationContent = 0x7f0401f6;
        @AttrRes
        public static final int srlEnableHorizontalDrag = 0x7f0401f7;
        @AttrRes
        public static final int srlEnableLastTime = 0x7f0401f8;
        @AttrRes
        public static final int srlEnableLoadMore = 0x7f0401f9;
        @AttrRes
        public static final int srlEnableLoadMoreWhenContentNotFull = 0x7f0401fa;
        @AttrRes
        public static final int srlEnableNestedScrolling = 0x7f0401fb;
        @AttrRes
        public static final int srlEnableOverScrollBounce = 0x7f0401fc;
        @AttrRes
        public static final int srlEnableOverScrollDrag = 0x7f0401fd;
        @AttrRes
        public static final int srlEnablePreviewInEditMode = 0x7f0401fe;
        @AttrRes
        public static final int srlEnablePullToCloseTwoLevel = 0x7f0401ff;
        @AttrRes
        public static final int srlEnablePureScrollMode = 0x7f040200;
        @AttrRes
        public static final int srlEnableRefresh = 0x7f040201;
        @AttrRes
        public static final int srlEnableScrollContentWhenLoaded = 0x7f040202;
        @AttrRes
        public static final int srlEnableScrollContentWhenRefreshed = 0x7f040203;
        @AttrRes
        public static final int srlEnableTwoLevel = 0x7f040204;
        @AttrRes
        public static final int srlFinishDuration = 0x7f040205;
        @AttrRes
        public static final int srlFixedFooterViewId = 0x7f040206;
        @AttrRes
        public static final int srlFixedHeaderViewId = 0x7f040207;
        @AttrRes
        public static final int srlFloorDuration = 0x7f040208;
        /**
         * srlFloorRage, srlMaxRage and srlRefreshRage keep their spelling as it stands. Renaming
         * any of them changes every reference, and the new name must still fall into the ordered
         * run with its id adjusted to match.
         */
        @AttrRes
        public static final int srlFloorRage = 0x7f040209;
        @AttrRes
        public static final int srlFooterHeight = 0x7f04020a;
        @AttrRes
        public static final int srlFooterInsetStart = 0x7f04020b;
        @AttrRes
        public static final int srlFooterMaxDragRate = 0x7f04020c;
        @AttrRes
        public static final int srlFooterTranslationViewId = 0x7f04020d;
        @AttrRes
        public static final int srlFooterTriggerRate = 0x7f04020e;
        @AttrRes
        public static final int srlHeaderHeight = 0x7f04020f;
        @AttrRes
        public static final int srlHeaderInsetStart = 0x7f040210;
        @AttrRes
        public static final int srlHeaderMaxDragRate = 0x7f040211;
        @AttrRes
        public static final int srlHeaderTranslationViewId = 0x7f040212;
        @AttrRes
        public static final int srlHeaderTriggerRate = 0x7f040213;
        @AttrRes
        public static final int srlMaxRage = 0x7f040214;
        @AttrRes
        public static final int srlNormalColor = 0x7f040215;
        @AttrRes
        public static final int srlPrimaryColor = 0x7f040216;
        @AttrRes
        public static final int srlReboundDuration = 0x7f040217;
        @AttrRes
        public static final int srlRefreshRage = 0x7f040218;
        @AttrRes
        public static final int srlTextSizeTime = 0x7f040219;
        @AttrRes
        public static final int srlTextSizeTitle = 0x7f04021a;
        @AttrRes
        public static final int srlTextTimeMarginTop = 0x7f04021b;
        /**
         * srl_direction comes after every srl name with an uppercase fourth byte, because '_'
         * sorts after 'A' through 'Z'. So it takes 0x7f04021c, right after srlTextTimeMarginTop at
         * 0x7f04021b.
         */
        @AttrRes
        public static final int srl_direction = 0x7f04021c;
        @AttrRes
        public static final int stackFromEnd = 0x7f04021d;
        @AttrRes
        public static final int startDelay = 0x7f04021e;
        @AttrRes
        public static final int state_above_anchor = 0x7f04021f;
        @AttrRes
        public static final int state_collapsed = 0x7f040220;
        @AttrRes
        public static final int state_collapsible = 0x7f040221;
        @AttrRes
        public static final int statusBarBackground = 0x7f040222;
        @AttrRes
        public static final int statusBarScrim = 0x7f040223;
        @AttrRes
        public static final int subMenuArrow = 0x7f040224;
        @AttrRes
        public static final int submitBackground = 0x7f040225;
        @AttrRes
        public static final int subtitle = 0x7f040226;
        @AttrRes
        public static final int subtitleTextAppearance = 0x7f040227;
        @AttrRes
        public static final int subtitleTextColor = 0x7f040228;
        @AttrRes
        public static final int subtitleTextStyle = 0x7f040229;
        @AttrRes
        public static final int suggestionRowLayout = 0x7f04022a;
        @AttrRes
        public static final int surface_type = 0x7f04022b;
        @AttrRes
        public static final int switchMinWidth = 0x7f04022c;
        @AttrRes
        public static final int switchPadding = 0x7f04022d;
        @AttrRes
        public static final int switchStyle = 0x7f04022e;
        @AttrRes
        public static final int switchTextAppearance = 0x7f04022f;
        @AttrRes
        public static final int tabBackground = 0x7f040230;
        @AttrRes
        public static final int tabContentStart = 0x7f040231;
        @AttrRes
        public static final int tabGravity = 0x7f040232;
        @AttrRes
        public static final int tabIndicatorColor = 0x7f040233;
        @AttrRes
        public static final int tabIndicatorHeight = 0x7f040234;
        @AttrRes
        public static final int tabMaxWidth = 0x7f040235;
        @AttrRes
        public static final int tabMinWidth = 0x7f040236;
        @AttrRes
        public static final int tabMode = 0x7f040237;
        @AttrRes
        public static final int tabPadding = 0x7f040238;
        @AttrRes
        public static final int tabPaddingBottom = 0x7f040239;
        @AttrRes
        public static final int tabPaddingEnd = 0x7f04023a;
        @AttrRes
        public static final int tabPaddingStart = 0x7f04023b;
        @AttrRes
        public static final int tabPaddingTop = 0x7f04023c;
        @AttrRes
        public static final int tabSelectedTextColor = 0x7f04023d;
        @AttrRes
        public static final int tabTextAppearance = 0x7f04023e;
        @AttrRes
        public static final int tabTextColor = 0x7f04023f;
        @AttrRes
        public static final int tag_gravity = 0x7f040240;
        @AttrRes
        public static final int targetClass = 0x7f040241;
        @AttrRes
        public static final int targetId = 0x7f040242;
        @AttrRes
        public static final int targetName = 0x7f040243;
        @AttrRes
        public static final int textAllCaps = 0x7f040244;
        @AttrRes
        public static final int textAppearanceLargePopupMenu = 0x7f040245;
        @AttrRes
        public static final int textAppearanceListItem = 0x7f040246;
        @AttrRes
        public static final int textAppearanceListItemSecondary = 0x7f040247;
        @AttrRes
        public static final int textAppearanceListItemSmall = 0x7f040248;
        @AttrRes
        public static final int textAppearancePopupMenuHeader = 0x7f040249;
        @AttrRes
        public static final int textAppearanceSearchResultSubtitle = 0x7f04024a;
        @AttrRes
        public static final int textAppearanceSearchResultTitle = 0x7f04024b;
        @AttrRes
        public static final int textAppearanceSmallPopupMenu = 0x7f04024c;
        @AttrRes
        public static final int textColorAlertDialogListItem = 0x7f04024d;
        @AttrRes
        public static final int textColorError = 0x7f04024e;
        @AttrRes
        public static final int textColorSearchUrl = 0x7f04024f;
        @AttrRes
        public static final int textColors = 0x7f040250;
        @AttrRes
        public static final int texts = 0x7f040251;
        @AttrRes
        public static final int thPrimaryColor = 0x7f040252;
        /**
         * theme is an ordinary entry in the run, 0x7f040253. It sits between thPrimaryColor and
         * thickness because 'P' < 'e' < 'i' at the third byte.
         */
        @AttrRes
        public static final int theme = 0x7f040253;
        @AttrRes
        public static final int thickness = 0x7f040254;
        @AttrRes
        public static final int thumbColorNormal = 0x7f040255;
        @AttrRes
        public static final int thumbColorPressed = 0x7f040256;
        @AttrRes
        public static final int thumbImageNormal = 0x7f040257;
        @AttrRes
        public static final int thumbImagePressed = 0x7f040258;
        @AttrRes
        public static final int thumbRadius = 0x7f040259;
        @AttrRes
        public static final int thumbTextPadding = 0x7f04025a;
        @AttrRes
        public static final int thumbTint = 0x7f04025b;
        @AttrRes
        public static final int thumbTintMode = 0x7f04025c;
        @AttrRes
        public static final int tickCount = 0x7f04025d;
        @AttrRes
        public static final int tickHeight = 0x7f04025e;
        @AttrRes
        public static final int tickMark = 0x7f04025f;
        @AttrRes
        public static final int tickMarkTint = 0x7f040260;
        @AttrRes
        public static final int tickMarkTintMode = 0x7f040261;
        @AttrRes
        public static final int tint = 0x7f040262;
        @AttrRes
        public static final int tintMode = 0x7f040263;
        @AttrRes
        public static final int title = 0x7f040264;
        @AttrRes
        public static final int titleEnabled = 0x7f040265;
        @AttrRes
        public static final int titleMargin = 0x7f040266;
        @AttrRes
        public static final int titleMarginBottom = 0x7f040267;
        @AttrRes
        public static final int titleMarginEnd = 0x7f040268;
        @AttrRes
        public static final int titleMarginStart = 0x7f040269;
        @AttrRes
        public static final int titleMarginTop = 0x7f04026a;
        @AttrRes
        public static final int titleMargins = 0x7f04026b;
        @AttrRes
        public static final int titleTextAppearance = 0x7f04026c;
        @AttrRes
        public static final int titleTextColor = 0x7f04026d;
        @AttrRes
        public static final int titleTextStyle = 0x7f04026e;
        @AttrRes
        public static final int toScene = 0x7f04026f;
        @AttrRes
        public static final int toolbarId = 0x7f040270;
        @AttrRes
        public static final int toolbarNavigationButtonStyle = 0x7f040271;
        @AttrRes
        public static final int toolbarStyle = 0x7f040272;
        @AttrRes
        public static final int tooltipForegroundColor = 0x7f040273;
        @AttrRes
        public static final int tooltipFrameBackground = 0x7f040274;
        @AttrRes
        public static final int tooltipText = 0x7f040275;
        @AttrRes
        public static final int touch_target_height = 0x7f040276;
        @AttrRes
        public static final int track = 0x7f040277;
        @AttrRes
        public static final int trackTint = 0x7f040278;
        @AttrRes
        public static final int trackTintMode = 0x7f040279;
        @AttrRes
        public static final int transition = 0x7f04027a;
        @AttrRes
        public static final int transitionOrdering = 0x7f04027b;
        @AttrRes
        public static final int transitionVisibilityMode = 0x7f04027c;
        @AttrRes
        public static final int unplayed_color = 0x7f04027d;
        @AttrRes
        public static final int useCompatPadding = 0x7f04027e;
        @AttrRes
        public static final int use_artwork = 0x7f04027f;
        @AttrRes
        public static final int use_controller = 0x7f040280;
        @AttrRes
        public static final int verticalGap = 0x7f040281;
        @AttrRes
        public static final int viewInflaterClass = 0x7f040282;
        @AttrRes
        public static final int viewMode = 0x7f040283;
        @AttrRes
        public static final int voiceIcon = 0x7f040284;
        @AttrRes
        public static final int voiceLine = 0x7f040285;
        @AttrRes
        public static final int windowActionBar = 0x7f040286;
        @AttrRes
        public static final int windowActionBarOverlay = 0x7f040287;
        @AttrRes
        public static final int windowActionModeOverlay = 0x7f040288;
        @AttrRes
        public static final int windowFixedHeightMajor = 0x7f040289;
        @AttrRes
        public static final int windowFixedHeightMinor = 0x7f04028a;
        @AttrRes
        public static final int windowFixedWidthMajor = 0x7f04028b;
        @AttrRes
        public static final int windowFixedWidthMinor = 0x7f04028c;
        @AttrRes
        public static final int windowMinWidthMajor = 0x7f04028d;
        @AttrRes
        public static final int windowMinWidthMinor = 0x7f04028e;
        @AttrRes
        public static final int windowNoTitle = 0x7f04028f;
        @AttrRes
        public static final int wshAccentColor = 0x7f040290;
        @AttrRes
        public static final int wshPrimaryColor = 0x7f040291;
        @AttrRes
        public static final int wshShadowColor = 0x7f040292;
        /**
         * This is the last id of the run, 0x7f040293. A new field added after it would take
         * 0x7f040294 only if its name sorts after wshShadowRadius. Otherwise it belongs earlier,
         * and every later id moves up by one.
         */
        @AttrRes
        public static final int wshShadowRadius = 0x7f040293;
    }
}
