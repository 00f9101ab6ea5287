package com.tencent.qcloud.common;

/**
 * Holds only compile-time int constants grouped in a nested class, with no state and no methods.
 * Every field is static final and set from a literal, so the Java compiler copies each value into
 * any class that uses it. Editing a number here therefore reaches those callers only after they
 * are recompiled as well.
 */
public final class R2 {

	/**
	 * Because these are constant expressions, they can be used where Java requires one, such as
	 * switch case labels and annotation element values. Making any of them non-final, or computing
	 * one at runtime, would break those uses at compile time.
	 */
	public static final class attr {
		/**
		 * Values rise by exactly one per line in listed order, from 2130968655 here to 2130968941
		 * on the last entry. That gives 286 steps and 287 entries, with no gaps and no repeated
		 * value.
		 */
		public static final int bb_fillColor = 2130968655;
		public static final int bb_fillPadding = 2130968656;
		public static final int behavior_autoHide = 2130968657;
		public static final int behavior_hideable = 2130968658;
		public static final int behavior_overlapTop = 2130968659;
		public static final int behavior_peekHeight = 2130968660;
		public static final int behavior_skipCollapsed = 2130968661;
		public static final int bigEmojiconRows = 2130968662;
		/**
		 * Names are sorted by character code, not by a case-insensitive rule. Uppercase letters
		 * sort before an underscore, and an underscore sorts before lowercase letters. That is why
		 * borderWidth comes before border_color, which comes before borderlessButtonStyle. The
		 * same rule puts layout before layoutManager and layoutManager before layout_anchor.
		 */
		public static final int borderWidth = 2130968663;
		public static final int border_color = 2130968664;
		public static final int border_width = 2130968665;
		public static final int borderlessButtonStyle = 2130968666;
		public static final int bottomSheetDialogTheme = 2130968667;
		public static final int bottomSheetStyle = 2130968668;
		public static final int boundWidth = 2130968669;
		public static final int buffered_color = 2130968670;
		public static final int buttonBarButtonStyle = 2130968671;
		public static final int buttonBarNegativeButtonStyle = 2130968672;
		public static final int buttonBarNeutralButtonStyle = 2130968673;
		public static final int buttonBarPositiveButtonStyle = 2130968674;
		public static final int buttonBarStyle = 2130968675;
		public static final int buttonGravity = 2130968676;
		public static final int buttonIconDimen = 2130968677;
		public static final int buttonPanelSideLayout = 2130968678;
		public static final int buttonStyle = 2130968679;
		public static final int buttonStyleSmall = 2130968680;
		public static final int buttonTint = 2130968681;
		public static final int buttonTintMode = 2130968682;
		public static final int cardBackgroundColor = 2130968683;
		public static final int cardCornerRadius = 2130968684;
		public static final int cardElevation = 2130968685;
		public static final int cardMaxElevation = 2130968686;


		public static final int cardPreventCornerOverlap = 2130968687;
		public static final int cardUseCompatPadding = 2130968688;
		public static final int cardViewStyle = 2130968689;
		public static final int chainUseRtl = 2130968690;
		public static final int checkboxStyle = 2130968691;
		public static final int checkedTextViewStyle = 2130968692;
		public static final int closeIcon = 2130968693;
		public static final int closeItemLayout = 2130968694;
		public static final int collapseContentDescription = 2130968695;
		public static final int collapseIcon = 2130968696;
		public static final int collapsedTitleGravity = 2130968697;
		public static final int collapsedTitleTextAppearance = 2130968698;
		/**
		 * Plain-word names such as color, content, duration, height, icon and layout sit in the
		 * same class as the prefixed names. Java allows each field name only once per class, so a
		 * second entry with an existing name will not compile. Any two uses of one name must
		 * therefore share a single value.
		 */
		public static final int color = 2130968699;
		public static final int colorAccent = 2130968700;
		public static final int colorBackgroundFloating = 2130968701;
		public static final int colorButtonNormal = 2130968702;
		public static final int colorControlActivated = 2130968703;
		public static final int colorControlHighlight = 2130968704;
		public static final int colorControlNormal = 2130968705;
		public static final int colorError = 2130968706;
		public static final int colorPrimary = 2130968707;
		public static final int colorPrimaryDark = 2130968708;
		public static final int colorSwitchThumbNormal = 2130968709;
		public static final int commitIcon = 2130968710;
		public static final int connectingLineColor = 2130968711;
		public static final int connectingLineWeight = 2130968712;
		public static final int constraintSet = 2130968713;
		public static final int constraint_referenced_ids = 2130968714;
		public static final int content = 2130968715;
		public static final int contentDescription = 2130968716;
		public static final int contentInsetEnd = 2130968717;
		public static final int contentInsetEndWithActions = 2130968718;
		public static final int contentInsetLeft = 2130968719;
		public static final int contentInsetRight = 2130968720;
		public static final int contentInsetStart = 2130968721;
		public static final int contentInsetStartWithNavigation = 2130968722;
		public static final int contentPadding = 2130968723;
		public static final int contentPaddingBottom = 2130968724;
		public static final int contentPaddingLeft = 2130968725;
		public static final int contentPaddingRight = 2130968726;
		public static final int contentPaddingTop = 2130968727;
		public static final int contentScrim = 2130968728;
		public static final int controlBackground = 2130968729;
		public static final int controller_layout_id = 2130968730;
		public static final int coordinatorLayoutStyle = 2130968731;
		public static final int cornerRadius = 2130968732;
		public static final int counterEnabled = 2130968733;
		public static final int counterMaxLength = 2130968734;
		public static final int counterOverflowTextAppearance = 2130968735;
		public static final int counterTextAppearance = 2130968736;
		public static final int cpb_background_progressbar_color = 2130968737;
		public static final int cpb_background_progressbar_width = 2130968738;
		public static final int cpb_progress = 2130968739;
		public static final int cpb_progressbar_color = 2130968740;
		public static final int cpb_progressbar_width = 2130968741;
		/**
		 * The crop entries run from cropAspectRatioX to cropTouchRadius as one unbroken block of
		 * consecutive values. Because the block is sorted, an entry added between two of them
		 * shifts the value of every later name in the class, not just the names in this block.
		 */
		public static final int cropAspectRatioX = 2130968742;
		public static final int cropAspectRatioY = 2130968743;
		public static final int cropAutoZoomEnabled = 2130968744;
		public static final int cropBackgroundColor = 2130968745;
		public static final int cropBorderCornerColor = 2130968746;
		public static final int cropBorderCornerLength = 2130968747;
		public static final int cropBorderCornerOffset = 2130968748;
		public static final int cropBorderCornerThickness = 2130968749;
		public static final int cropBorderLineColor = 2130968750;
		public static final int cropBorderLineThickness = 2130968751;
		public static final int cropFixAspectRatio = 2130968752;
		public static final int cropGuidelines = 2130968753;
		public static final int cropGuidelinesColor = 2130968754;
		public static final int cropGuidelinesThickness = 2130968755;
		public static final int cropInitialCropWindowPaddingRatio = 2130968756;
		public static final int cropMaxCropResultHeightPX = 2130968757;
		public static final int cropMaxCropResultWidthPX = 2130968758;
		public static final int cropMaxZoom = 2130968759;
		public static final int cropMinCropResultHeightPX = 2130968760;
		public static final int cropMinCropResultWidthPX = 2130968761;
		public static final int cropMinCropWindowHeight = 2130968762;
		public static final int cropMinCropWindowWidth = 2130968763;
		public static final int cropScaleType = 2130968764;
		public static final int cropShape = 2130968765;
		public static final int cropShowCropOverlay = 2130968766;
		public static final int cropShowProgressBar = 2130968767;
		public static final int cropSnapRadius = 2130968768;
		public static final int cropTouchRadius = 2130968769;
		public static final int customNavigationLayout = 2130968770;
		public static final int defaultQueryHint = 2130968771;
		public static final int default_artwork = 2130968772;
		public static final int dhDrawable1 = 2130968773;
		public static final int dhDrawable2 = 2130968774;
		public static final int dhDrawable3 = 2130968775;
		public static final int dialogPreferredPadding = 2130968776;
		public static final int dialogTheme = 2130968777;
		public static final int disappearedScale = 2130968778;
		public static final int displayOptions = 2130968779;
		public static final int divider = 2130968780;
		public static final int dividerHorizontal = 2130968781;
		public static final int dividerPadding = 2130968782;
		public static final int dividerVertical = 2130968783;
		public static final int drawableSize = 2130968784;
		public static final int drawerArrowStyle = 2130968785;
		public static final int dropDownListViewStyle = 2130968786;
		public static final int dropdownListPreferredItemHeight = 2130968787;
		public static final int duration = 2130968788;
		public static final int editTextBackground = 2130968789;
		public static final int editTextColor = 2130968790;
		public static final int editTextStyle = 2130968791;
		public static final int elevation = 2130968792;
		public static final int emojiconColumns = 2130968793;
		public static final int emptyVisibility = 2130968794;
		public static final int errorEnabled = 2130968795;
		public static final int errorTextAppearance = 2130968796;
		public static final int excludeClass = 2130968797;
		public static final int excludeId = 2130968798;
		public static final int excludeName = 2130968799;
		public static final int expandActivityOverflowButtonDrawable = 2130968800;
		public static final int expanded = 2130968801;
		public static final int expandedTitleGravity = 2130968802;
		public static final int expandedTitleMargin = 2130968803;
		public static final int expandedTitleMarginBottom = 2130968804;
		public static final int expandedTitleMarginEnd = 2130968805;
		public static final int expandedTitleMarginStart = 2130968806;
		public static final int expandedTitleMarginTop = 2130968807;
		public static final int expandedTitleTextAppearance = 2130968808;
		public static final int fabCustomSize = 2130968809;
		public static final int fabSize = 2130968810;
		public static final int fadingMode = 2130968811;
		public static final int fastScrollEnabled = 2130968812;
		public static final int fastScrollHorizontalThumbDrawable = 2130968813;
		public static final int fastScrollHorizontalTrackDrawable = 2130968814;
		public static final int fastScrollVerticalThumbDrawable = 2130968815;
		public static final int fastScrollVerticalTrackDrawable = 2130968816;
		public static final int fastforward_increment = 2130968817;
		/**
		 * Names in this block that share a prefix stay together only because of the sort order.
		 * Their values carry no extra grouping beyond being consecutive.
		 */
		public static final int fghBackColor = 2130968818;
		public static final int fghBallSpeed = 2130968819;
		public static final int fghBlockHorizontalNum = 2130968820;
		public static final int fghLeftColor = 2130968821;
		public static final int fghMaskTextBottom = 2130968822;
		public static final int fghMaskTextSizeBottom = 2130968823;
		public static final int fghMaskTextSizeTop = 2130968824;
		public static final int fghMaskTextTop = 2130968825;
		public static final int fghMaskTextTopPull = 2130968826;
		public static final int fghMaskTextTopRelease = 2130968827;
		public static final int fghMiddleColor = 2130968828;
		public static final int fghRightColor = 2130968829;
		public static final int fghTextGameOver = 2130968830;
		public static final int fghTextLoading = 2130968831;
		public static final int fghTextLoadingFailed = 2130968832;
		public static final int fghTextLoadingFinished = 2130968833;
		public static final int fineness = 2130968834;
		public static final int font = 2130968835;
		public static final int fontFamily = 2130968836;
		public static final int fontProviderAuthority = 2130968837;
		public static final int fontProviderCerts = 2130968838;
		public static final int fontProviderFetchStrategy = 2130968839;
		public static final int fontProviderFetchTimeout = 2130968840;
		public static final int fontProviderPackage = 2130968841;
		public static final int fontProviderQuery = 2130968842;
		public static final int fontStyle = 2130968843;
		public static final int fontWeight = 2130968844;
		public static final int foregroundInsidePadding = 2130968845;
		public static final int freezesAnimation = 2130968846;
		public static final int fromScene = 2130968847;
		public static final int gapBetweenBars = 2130968848;
		public static final int gaps = 2130968849;
		public static final int gifSource = 2130968850;
		public static final int goIcon = 2130968851;
		public static final int headerLayout = 2130968852;
		public static final int height = 2130968853;
		public static final int hideOnContentScroll = 2130968854;
		public static final int hide_on_touch = 2130968855;
		public static final int hintAnimationEnabled = 2130968856;
		public static final int hintEnabled = 2130968857;
		public static final int hintTextAppearance = 2130968858;
		public static final int homeAsUpIndicator = 2130968859;
		public static final int homeLayout = 2130968860;
		public static final int horizonGap = 2130968861;
		public static final int icon = 2130968862;
		public static final int iconTint = 2130968863;
		public static final int iconTintMode = 2130968864;
		public static final int iconifiedByDefault = 2130968865;
		public static final int imageButtonStyle = 2130968866;
		public static final int indeterminateProgressStyle = 2130968867;
		public static final int initialActivityCount = 2130968868;
		public static final int insetForeground = 2130968869;
		public static final int interpolator = 2130968870;
		public static final int isLightTheme = 2130968871;
		public static final int isOpaque = 2130968872;
		public static final int itemBackground = 2130968873;
		public static final int itemIconTint = 2130968874;
		public static final int itemPadding = 2130968875;
		public static final int itemTextAppearance = 2130968876;
		public static final int itemTextColor = 2130968877;
		public static final int keylines = 2130968878;
		public static final int layout = 2130968879;
		public static final int layoutManager = 2130968880;
		public static final int layout_anchor = 2130968881;
		public static final int layout_anchorGravity = 2130968882;
		public static final int layout_behavior = 2130968883;
		public static final int layout_collapseMode = 2130968884;
		public static final int layout_collapseParallaxMultiplier = 2130968885;
		public static final int layout_constrainedHeight = 2130968886;
		public static final int layout_constrainedWidth = 2130968887;
		public static final int layout_constraintBaseline_creator = 2130968888;
		public static final int layout_constraintBaseline_toBaselineOf = 2130968889;
		public static final int layout_constraintBottom_creator = 2130968890;
		public static final int layout_constraintBottom_toBottomOf = 2130968891;
		public static final int layout_constraintBottom_toTopOf = 2130968892;
		public static final int layout_constraintCircle = 2130968893;
		public static final int layout_constraintCircleAngle = 2130968894;
		public static final int layout_constraintCircleRadius = 2130968895;
		/**
		 * Constraint names nest a side and a target after the prefix, such as Bottom_toTopOf or
		 * Start_toEndOf. The underscores inside them take part in the character-code sort, so the
		 * top/bottom and start/end pairs keep their relative order.
		 */
		public static final int layout_constraintDimensionRatio = 2130968896;
		public static final int layout_constraintEnd_toEndOf = 2130968897;
		public static final int layout_constraintEnd_toStartOf = 2130968898;
		public static final int layout_constraintGuide_begin = 2130968899;
		public static final int layout_constraintGuide_end = 2130968900;
		public static final int layout_constraintGuide_percent = 2130968901;
		public static final int layout_constraintHeight_default = 2130968902;
		public static final int layout_constraintHeight_max = 2130968903;






		/**
		 * Blank lines between entries carry no meaning. The value still rises by one from the
		 * entry above, 2130968903 to 2130968904, regardless of spacing.
		 */
		public static final int layout_constraintHeight_min = 2130968904;






		public static final int layout_constraintHeight_percent = 2130968905;






		public static final int layout_constraintHorizontal_bias = 2130968906;






		public static final int layout_constraintHorizontal_chainStyle = 2130968907;





		public static final int layout_constraintHorizontal_weight = 2130968908;
		public static final int layout_constraintLeft_creator = 2130968909;




		public static final int layout_constraintLeft_toLeftOf = 2130968910;
		public static final int layout_constraintLeft_toRightOf = 2130968911;




		public static final int layout_constraintRight_creator = 2130968912;




		public static final int layout_constraintRight_toLeftOf = 2130968913;


		public static final int layout_constraintRight_toRightOf = 2130968914;
		public static final int layout_constraintStart_toEndOf = 2130968915;
		public static final int layout_constraintStart_toStartOf = 2130968916;
		public static final int layout_constraintTop_creator = 2130968917;



		public static final int layout_constraintTop_toBottomOf = 2130968918;


		public static final int layout_constraintTop_toTopOf = 2130968919;
		public static final int layout_constraintVertical_bias = 2130968920;


		public static final int layout_constraintVertical_chainStyle = 2130968921;
		public static final int layout_constraintVertical_weight = 2130968922;


		public static final int layout_constraintWidth_default = 2130968923;


		public static final int layout_constraintWidth_max = 2130968924;


		public static final int layout_constraintWidth_min = 2130968925;
		public static final int layout_constraintWidth_percent = 2130968926;



		public static final int layout_dodgeInsetEdges = 2130968927;



		/**
		 * layout_editor_absoluteX and layout_editor_absoluteY are adjacent only because of the
		 * sort. Their values, 2130968928 and 2130968929, follow the same step of one as every
		 * other entry.
		 */
		public static final int layout_editor_absoluteX = 2130968928;

		public static final int layout_editor_absoluteY = 2130968929;
		public static final int layout_goneMarginBottom = 2130968930;


		public static final int layout_goneMarginEnd = 2130968931;


		public static final int layout_goneMarginLeft = 2130968932;



		public static final int layout_goneMarginRight = 2130968933;
		public static final int layout_goneMarginStart = 2130968934;
		public static final int layout_goneMarginTop = 2130968935;
		public static final int layout_insetEdge = 2130968936;
		public static final int layout_keyline = 2130968937;
		public static final int layout_optimizationLevel = 2130968938;
		public static final int layout_scrollFlags = 2130968939;
		public static final int layout_scrollInterpolator = 2130968940;
		/**
		 * This is the highest value in the class. A name that sorts after it would take 2130968942
		 * under the same step-by-one pattern. A name that sorts earlier would instead push this
		 * value and the ones before it up by one, changing what each already-compiled caller of
		 * those names holds.
		 */
		public static final int layout_srlBackgroundColor = 2130968941;
	}

}
