package com.norterix.net.microsearchclient;

public final class R {

	/**
	 * 定义在attrs.xml中的属性
	 */
	public static final class styleable {

		public static final int[] ActionSheet = { 0x7f010001,
				0x7f010002,
				0x7f010003,
				0x7f010004,
				0x7f010005,
				0x7f010006,
				0x7f010007, 0x7f010008,
				0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c };

		public static final int ActionSheet_actionSheetBackground = 0x00000000;
		public static final int ActionSheet_actionSheetPadding = 0x00000008;

		public static final int ActionSheet_actionSheetTextSize = 0x0000000b;

		public static final int ActionSheet_cancelButtonBackground = 0x00000001;
		public static final int ActionSheet_cancelButtonMarginTop = 0x0000000a;
		public static final int ActionSheet_cancelButtonTextColor = 0x00000006;
		public static final int ActionSheet_otherButtonBottomBackground = 0x00000004;
		public static final int ActionSheet_otherButtonMiddleBackground = 0x00000003;
		public static final int ActionSheet_otherButtonSingleBackground = 0x00000005;
		public static final int ActionSheet_otherButtonSpacing = 0x00000009;
		public static final int ActionSheet_otherButtonTextColor = 0x00000007;
		public static final int ActionSheet_otherButtonTopBackground = 0x00000002;
		public static final int[] ActionSheets = { 0x7f010000 };

		public static final int ActionSheets_actionSheetStyle = 0x00000000;

		public static final int[] CanRefreshLayout = { 0x7f010052,
				0x7f010053, 0x7f010054,
				0x7f010055, 0x7f010056,
				0x7f010057, 0x7f010058,
				0x7f010059 };

		public static final int CanRefreshLayout_can_duration = 0x00000005;

		public static final int CanRefreshLayout_can_enabled_down = 0x00000001;

		public static final int CanRefreshLayout_can_enabled_up = 0x00000000;
		public static final int CanRefreshLayout_can_friction = 0x00000004;
		public static final int CanRefreshLayout_can_smooth_duration = 0x00000007;
		public static final int CanRefreshLayout_can_smooth_length = 0x00000006;

		public static final int CanRefreshLayout_can_style_down = 0x00000003;

		public static final int CanRefreshLayout_can_style_up = 0x00000002;
		public static final int[] GoogleCircleProgressView = {
				0x7f01005a, 0x7f01005b,
				0x7f01005c, 0x7f01005d,
				0x7f01005e, 0x7f01005f,
				0x7f010060, 0x7f010061,
				0x7f010062, 0x7f010063,
				0x7f010064, 0x7f010065,
				0x7f010066 };

		public static final int GoogleCircleProgressView_gcp_arrow_height = 0x00000007;
		public static final int GoogleCircleProgressView_gcp_arrow_width = 0x00000006;

		public static final int GoogleCircleProgressView_gcp_background_color = 0x00000001;
		public static final int GoogleCircleProgressView_gcp_enable_circle_background = 0x00000005;

		public static final int GoogleCircleProgressView_gcp_inner_radius = 0x00000000;
		public static final int GoogleCircleProgressView_gcp_max = 0x00000009;
		public static final int GoogleCircleProgressView_gcp_progress = 0x00000008;
		public static final int GoogleCircleProgressView_gcp_progress_color = 0x00000002;
		public static final int GoogleCircleProgressView_gcp_progress_stoke_width = 0x00000003;
		public static final int GoogleCircleProgressView_gcp_progress_text_color = 0x0000000b;
		public static final int GoogleCircleProgressView_gcp_progress_text_size = 0x0000000a;
		public static final int GoogleCircleProgressView_gcp_progress_text_visibility = 0x0000000c;

		public static final int GoogleCircleProgressView_gcp_show_arrow = 0x00000004;
		public static final int[] HorizontalListView = {
				android.R.attr.fadingEdgeLength, android.R.attr.divider,
				android.R.attr.requiresFadingEdge, 0x7f01000d };
		public static final int HorizontalListView_android_divider = 0x00000001;
		public static final int HorizontalListView_android_fadingEdgeLength = 0x00000000;
		public static final int HorizontalListView_android_requiresFadingEdge = 0x00000002;

		public static final int HorizontalListView_dividerWidth = 0x00000003;

		public static final int[] IndexableStickyListView = {
				0x7f010012, 0x7f010013,
				0x7f010014, 0x7f010015,
				0x7f010016 };

		public static final int IndexableStickyListView_indexBar_selected_textColor = 0x00000000;

		public static final int IndexableStickyListView_indexBar_textColor = 0x00000001;
		public static final int IndexableStickyListView_indexBar_textSize = 0x00000002;

		public static final int IndexableStickyListView_indexListView_rightOverlayColor = 0x00000004;

		public static final int IndexableStickyListView_indexListView_type_overlay = 0x00000003;
		public static final int[] LoadingView = { 0x7f010067,
				0x7f010068 };
		public static final int LoadingView_loadingText = 0x00000000;
		public static final int LoadingView_loadingTextAppearance = 0x00000001;
		public static final int[] MyCircleImageView = { 0x7f01000e,
				0x7f01000f, 0x7f010010,
				0x7f010011 };
		public static final int MyCircleImageView_civ_border_color = 0x00000001;
		public static final int MyCircleImageView_civ_border_overlay = 0x00000002;
		public static final int MyCircleImageView_civ_border_width = 0x00000000;
		public static final int MyCircleImageView_civ_fill_color = 0x00000003;

		public static final int[] PercentLayout_Layout = {
				0x7f01001c, 0x7f01001d,
				0x7f01001e, 0x7f01001f,
				0x7f010020,
				0x7f010021,
				0x7f010022,
				0x7f010023,
				0x7f010024, 0x7f010025,
				0x7f010026, 0x7f010027,
				0x7f010028, 0x7f010029,
				0x7f01002a, 0x7f01002b,
				0x7f01002c,
				0x7f01002d,
				0x7f01002e };

		public static final int PercentLayout_Layout_layout_heightPercent = 0x00000001;
		public static final int PercentLayout_Layout_layout_marginBottomPercent = 0x00000006;
		public static final int PercentLayout_Layout_layout_marginEndPercent = 0x00000008;
		public static final int PercentLayout_Layout_layout_marginLeftPercent = 0x00000003;
		public static final int PercentLayout_Layout_layout_marginPercent = 0x00000002;
		public static final int PercentLayout_Layout_layout_marginRightPercent = 0x00000005;
		public static final int PercentLayout_Layout_layout_marginStartPercent = 0x00000007;
		public static final int PercentLayout_Layout_layout_marginTopPercent = 0x00000004;
		public static final int PercentLayout_Layout_layout_maxHeightPercent = 0x0000000b;
		public static final int PercentLayout_Layout_layout_maxWidthPercent = 0x0000000a;
		public static final int PercentLayout_Layout_layout_minHeightPercent = 0x0000000d;
		public static final int PercentLayout_Layout_layout_minWidthPercent = 0x0000000c;
		public static final int PercentLayout_Layout_layout_paddingBottomPercent = 0x00000010;
		public static final int PercentLayout_Layout_layout_paddingLeftPercent = 0x00000011;
		public static final int PercentLayout_Layout_layout_paddingPercent = 0x0000000e;
		public static final int PercentLayout_Layout_layout_paddingRightPercent = 0x00000012;
		public static final int PercentLayout_Layout_layout_paddingTopPercent = 0x0000000f;

		public static final int PercentLayout_Layout_layout_textSizePercent = 0x00000009;

		public static final int PercentLayout_Layout_layout_widthPercent = 0x00000000;
		public static final int[] PullToRefresh = {
				0x7f01002f,
				0x7f010030, 0x7f010031,
				0x7f010032, 0x7f010033,
				0x7f010034, 0x7f010035,
				0x7f010036, 0x7f010037,
				0x7f010038, 0x7f010039,
				0x7f01003a, 0x7f01003b,
				0x7f01003c,
				0x7f01003d,
				0x7f01003e,
				0x7f01003f, 0x7f010040,
				0x7f010041 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000010;
		public static final int PullToRefresh_ptrAnimationStyle = 0x0000000c;
		public static final int PullToRefresh_ptrDrawable = 0x00000006;
		public static final int PullToRefresh_ptrDrawableBottom = 0x00000012;
		public static final int PullToRefresh_ptrDrawableEnd = 0x00000008;
		public static final int PullToRefresh_ptrDrawableStart = 0x00000007;
		public static final int PullToRefresh_ptrDrawableTop = 0x00000011;
		public static final int PullToRefresh_ptrHeaderBackground = 0x00000001;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000003;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 0x0000000a;
		public static final int PullToRefresh_ptrHeaderTextColor = 0x00000002;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 0x0000000e;
		public static final int PullToRefresh_ptrMode = 0x00000004;
		public static final int PullToRefresh_ptrOverScroll = 0x00000009;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0x00000000;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x0000000f;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0x0000000d;
		public static final int PullToRefresh_ptrShowIndicator = 0x00000005;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0x0000000b;
		public static final int[] RefreshView = { 0x7f010042 };
		public static final int RefreshView_type = 0x00000000;
		public static final int[] SVCircleProgressBar = { 0x7f01004d,
				0x7f01004e, 0x7f01004f,
				0x7f010050, 0x7f010051 };
		public static final int SVCircleProgressBar_max = 0x00000003;

		/**
		 * 进度条效果属性
		 */
		public static final int SVCircleProgressBar_roundColor = 0x00000000;
		public static final int SVCircleProgressBar_roundProgressColor = 0x00000001;
		public static final int SVCircleProgressBar_roundWidth = 0x00000002;
		public static final int SVCircleProgressBar_style = 0x00000004;
		public static final int[] SlidingLayout = { 0x7f01004a,
				0x7f01004b, 0x7f01004c };
		public static final int SlidingLayout_background_view = 0x00000000;
		public static final int SlidingLayout_sliding_mode = 0x00000001;
		public static final int SlidingLayout_sliding_pointer_mode = 0x00000002;
		public static final int[] TabButton = { 0x7f010017, 0x7f010018,
				0x7f010019, 0x7f01001a, 0x7f01001b };
		public static final int TabButton_clickcolor = 0x00000002;
		public static final int TabButton_clickimage = 0x00000001;

		public static final int TabButton_image = 0x00000000;
		public static final int TabButton_text = 0x00000003;
		public static final int TabButton_text_size = 0x00000004;
		public static final int[] WaterDropView = { 0x7f010043,
				0x7f010044, 0x7f010045,
				0x7f010046, 0x7f010047, 0x7f010048,
				0x7f010049 };
		public static final int WaterDropView_bottomcircle_x = 0x00000005;
		public static final int WaterDropView_bottomcircle_y = 0x00000006;

		public static final int WaterDropView_max_circle_radius = 0x00000000;
		public static final int WaterDropView_min_circle_radius = 0x00000001;
		public static final int WaterDropView_topcircle_x = 0x00000003;
		public static final int WaterDropView_topcircle_y = 0x00000004;
		public static final int WaterDropView_waterdrop_color = 0x00000002;
	}

	/**
	 * 定义在style.xml中的css
	 */
	public static final class style {
		public static final int ActionSheetDialogAnimation = 0x7f06001e;
		public static final int ActionSheetDialogStyle = 0x7f06001d;
		public static final int ActionSheetStyleIOS6 = 0x7f060000;
		public static final int ActionSheetStyleIOS7 = 0x7f060001;
		public static final int AlertActivity_AlertStyle = 0x7f06002a;
		public static final int AlertDialogStyle = 0x7f06001c;
		public static final int AppBaseTheme = 0x7f060002;
		public static final int AppTheme = 0x7f060003;
		public static final int ClinicRatingStyle = 0x7f060019;
		public static final int Dialog = 0x7f060011;
		public static final int DialogStyle = 0x7f06002b;
		public static final int Dialog_Fullscreen = 0x7f060032;
		public static final int Page_Albums = 0x7f06000c;
		public static final int PopupAnimation = 0x7f06001a;
		public static final int REDProgress = 0x7f06000f;
		public static final int RatdingStyle = 0x7f060016;
		public static final int ShopRatdingStyle = 0x7f060017;
		public static final int ShopRatdingStyle1 = 0x7f060018;
		public static final int Theme_AudioDialog = 0x7f06001f;
		public static final int Theme_BackgroundTranslucent = 0x7f060006;
		public static final int TranslucentTheme = 0x7f060021;
		public static final int clinc_layout_style = 0x7f06002e;
		public static final int clinc_score_style = 0x7f06002d;
		public static final int clinc_tv_dec_style = 0x7f06002c;
		public static final int commentProgress = 0x7f060010;
		public static final int custom_dialog = 0x7f060020;
		public static final int customdialog = 0x7f060005;
		public static final int dialog = 0x7f060004;
		public static final int dividing_line_style = 0x7f060023;
		public static final int hos_radio_item = 0x7f06000d;
		public static final int listViewMultiImageView = 0x7f060024;
		public static final int main_tabbutton = 0x7f06001b;
		public static final int me_item_imageview_left = 0x7f060009;
		public static final int me_item_imageview_right = 0x7f06000b;
		public static final int me_item_layout = 0x7f060008;
		public static final int me_item_text = 0x7f06000a;
		public static final int myorder_rl_or_iv_style = 0x7f060026;
		public static final int myorder_rl_style = 0x7f060025;
		public static final int myorder_tv_style = 0x7f060027;
		public static final int myorder_tv_style_y = 0x7f060028;
		public static final int myorder_view_style = 0x7f060029;
		public static final int pop_drug_Layout = 0x7f060012;
		public static final int pop_drug_cb = 0x7f060014;
		public static final int pop_drug_line = 0x7f060015;
		public static final int pop_drug_tv = 0x7f060013;
		public static final int popwin_anim_style = 0x7f06000e;
		public static final int progress_dialog = 0x7f060022;
		public static final int title_text = 0x7f060007;
		public static final int vsun_wealthsystem_line = 0x7f06002f;
		public static final int vsun_wealthsystem_line_v = 0x7f060031;
		public static final int vsun_wealthsystem_text = 0x7f060030;
	}
}
