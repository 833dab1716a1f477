package com.gartenix;

public final class R {
    public static final class anim {
        public static final int rotate_down = 0x7f04000c;
        public static final int rotate_up = 0x7f04000d;
    }
    public static final class attr {
        public static final int actions_layout = 0x7f010015;
        public static final int actions_spacing = 0x7f010014;
        public static final int abstractWheelViewStyle = 0x7f01002f;
        public static final int isAllVisible = 0x7f010025;
        public static final int toolViewId = 0x7f010021;
        public static final int shadow_drawable = 0x7f010017;
        public static final int fade_type = 0x7f010010;
        public static final int isCyclic = 0x7f01002c;
        public static final int selectionDividerActiveAlpha = 0x7f010029;
        public static final int itemOffsetPercent = 0x7f010026;
        public static final int actionViewId = 0x7f010020;
        public static final int visibleItems = 0x7f010024;
        public static final int border_width = 0x7f010022;
        public static final int spacing = 0x7f010013;
        public static final int itemsPadding = 0x7f010027;
        public static final int swiping_edge_width = 0x7f01001b;
        public static final int border_color = 0x7f010023;
        public static final int swiping_enabled = 0x7f01001c;
        public static final int itemsDimmedAlpha = 0x7f01002b;
        public static final int selectionDividerWidth = 0x7f01002e;
        public static final int content_layout = 0x7f010016;
        public static final int swiping_type = 0x7f010012;
        public static final int effects_interpolator = 0x7f01001f;
        public static final int effects = 0x7f010011;
        public static final int fade_max_value = 0x7f010019;
        public static final int fling_duration = 0x7f01001a;
        public static final int effect_actions = 0x7f01001d;
        public static final int effect_content = 0x7f01001e;
        public static final int spacing_type = 0x7f01000f;
        public static final int selectionDividerHeightForAbstractWheelView = 0x7f01002d;
        public static final int selectionDividerForAbstractWheelView = 0x7f01002a;
        public static final int selectionDividerDimmedAlpha = 0x7f010028;
        public static final int shadow_width = 0x7f010018;
    }
    public static final class color {
        public static final int dividing_line = 0x7f070011;
        public static final int color_f1f3f7 = 0x7f070012;
        public static final int voicepath = 0x7f070010;
    }
    public static final class dimen {
        public static final int m1_text_size_15 = 0x7f0a000a;
        public static final int m1_text_size_25 = 0x7f0a000f;
        public static final int m1_text_size_19 = 0x7f0a000c;
        public static final int default_actionscontentview_swiping_edge_width = 0x7f0a0005;
        public static final int photo_size_96 = 0x7f0a0008;
        public static final int m1_text_size_17 = 0x7f0a000b;
        public static final int m1_text_size_22 = 0x7f0a000e;
        public static final int default_actionscontentview_actions_spacing = 0x7f0a0004;
        public static final int photo_size_48 = 0x7f0a0007;
        public static final int m1_text_size_20 = 0x7f0a000d;
        public static final int photo_size_144 = 0x7f0a0009;
        public static final int photo_size_72 = 0x7f0a0006;
        public static final int m1_text_size_26 = 0x7f0a0010;
        public static final int default_actionscontentview_spacing = 0x7f0a0003;
    }
    public static final class drawable {
        public static final int recording_background = 0x7f0201bf;
        public static final int recording_right_btn_bg = 0x7f0201c2;
        public static final int jpush_notification_icon = 0x7f0200e7;
        public static final int recording_check_ok = 0x7f0201c0;
        public static final int richpush_btn_selector = 0x7f0201ce;
        public static final int ic_edit_name = 0x7f020098;
        public static final int icon_loading_anim = 0x7f0200c3;
        public static final int ic_richpush_actionbar_back = 0x7f02009f;
        public static final int corners_bg = 0x7f020075;
        public static final int loading_1 = 0x7f0200f0;
        public static final int loading_5 = 0x7f0200f7;
        public static final int ic_launcher = 0x7f020099;
        public static final int recording_volume_4 = 0x7f0201c7;
        public static final int alert_btn_left_pressed = 0x7f020019;
        public static final int ic_play = 0x7f02009a;
        public static final int icon_warnning = 0x7f0200dc;
        public static final int rp_no_del = 0x7f0201d5;
        public static final int top_bg = 0x7f0201f0;
        public static final int recording_volume_3 = 0x7f0201c6;
        public static final int ic_play_pause = 0x7f02009c;
        public static final int recording_volume_6 = 0x7f0201c9;
        public static final int recording_left_btn_bg = 0x7f0201c1;
        public static final int recording_volume_0 = 0x7f0201c3;
        public static final int recording_volume_1 = 0x7f0201c4;
        public static final int recording_volume_2 = 0x7f0201c5;
        public static final int loading_3 = 0x7f0200f5;
        public static final int alert_btn_single_pressed = 0x7f02001b;
        public static final int tiledstripes = 0x7f0201ef;
        public static final int alertdialog_single_selector = 0x7f02001e;
        public static final int ic_record_stop = 0x7f02009e;
        public static final int loading_11 = 0x7f0200f2;
        public static final int ic_play_dis = 0x7f02009b;
        public static final int ic_pulldown_arrow = 0x7f02009d;
        public static final int loading_8 = 0x7f0200fa;
        public static final int ic_richpush_actionbar_divider = 0x7f0200a0;
        public static final int ic_tape = 0x7f0200a1;
        public static final int loading_10 = 0x7f0200f1;
        public static final int loading_2 = 0x7f0200f4;
        public static final int trans_bg = 0x7f0201f1;
        public static final int rp_discard = 0x7f0201d4;
        public static final int stripes = 0x7f0201eb;
        public static final int rp_del = 0x7f0201d3;
        public static final int alert_btn_right_pressed = 0x7f02001a;
        public static final int recording_volume_7 = 0x7f0201ca;
        public static final int icon_success = 0x7f0200d9;
        public static final int loading_7 = 0x7f0200f9;
        public static final int alert_bg = 0x7f020018;
        public static final int loading_12 = 0x7f0200f3;
        public static final int loading_6 = 0x7f0200f8;
        public static final int bg_loading_dialog = 0x7f020031;
        public static final int alertdialog_left_selector = 0x7f02001c;
        public static final int bottom_bg = 0x7f02003e;
        public static final int alertdialog_right_selector = 0x7f02001d;
        public static final int recording_volume_5 = 0x7f0201c8;
        public static final int loading_9 = 0x7f0200fb;
        public static final int loading_4 = 0x7f0200f6;
        public static final int bg_set_label = 0x7f020033;
        public static final int border_bg = 0x7f02003d;
    }
    public static final class id {
        public static final int et_recode_edite_name = 0x7f0c01a8;
        public static final int fling = 0x7f0c004e;
        public static final int fling_opening = 0x7f0c0050;
        public static final int all = 0x7f0c004d;
        public static final int actions = 0x7f0c0049;
        public static final int edge = 0x7f0c0054;
        public static final int text = 0x7f0c0227;
        public static final int none = 0x7f0c004c;
        public static final int actionbarLayoutId = 0x7f0c01ff;
        public static final int expandable_toggle_button = 0x7f0c0032;
        public static final int expandable = 0x7f0c0033;
        public static final int content = 0x7f0c004b;
        public static final int show_img = 0x7f0c020b;
        public static final int pull_note = 0x7f0c023c;
        public static final int tv_videoTitle = 0x7f0c01ad;
        public static final int actions_width = 0x7f0c0047;
        public static final int close_btn = 0x7f0c020d;
        public static final int tv_videoTime = 0x7f0c01ae;
        public static final int tvRichpushTitle = 0x7f0c0202;
        public static final int item_section_layout = 0x7f0c0034;
        public static final int full = 0x7f0c0055;
        public static final int btn_record_cancel = 0x7f0c01b2;
        public static final int fling_closing = 0x7f0c004f;
        public static final int iv_volume_recording = 0x7f0c01af;
        public static final int both = 0x7f0c004a;
        public static final int scroll = 0x7f0c0051;
        public static final int btn_record_instert = 0x7f0c01b1;
        public static final int imgRichpushBtnBack = 0x7f0c0200;
        public static final int rl_record_bg = 0x7f0c01ab;
        public static final int tv_dialogtitle = 0x7f0c01a7;
        public static final int tool_view = 0x7f0c0036;
        public static final int scroll_opening = 0x7f0c0053;
        public static final int refresh_time = 0x7f0c023d;
        public static final int right_offset = 0x7f0c0048;
        public static final int img_paly = 0x7f0c01b0;
        public static final int imgView = 0x7f0c0201;
        public static final int vp_voide_bg = 0x7f0c01ac;
        public static final int img_record_edite_name = 0x7f0c01a9;
        public static final int scroll_closing = 0x7f0c0052;
        public static final int img_record = 0x7f0c01aa;
        public static final int action_view = 0x7f0c0035;
        public static final int ll_recode_edite_name = 0x7f0c01a6;
        public static final int show_text = 0x7f0c020c;
    }
    public static final class integer {
        public static final int default_actionscontentview_fade_max_value = 0x7f080004;
        public static final int default_actionscontentview_fling_duration = 0x7f080005;
    }
    public static final class layout {
        public static final int jpush_richpush_actionbar_layout = 0x7f030049;
        public static final int common_record_video_2 = 0x7f030036;
        public static final int wheel_text_centered_dark_back = 0x7f0300ec;
        public static final int wheel_text_centered = 0x7f0300eb;
        public static final int pull_refresh_refresh_layout = 0x7f030069;
        public static final int pull_refresh_tool_layout = 0x7f03006a;
        public static final int layout_loading_toast = 0x7f03004b;
        public static final int wheel_text_item = 0x7f0300ed;
    }
    public static final class string {
        public static final int common_recode_playing = 0x7f0d006d;
        public static final int common_recode_tip_3 = 0x7f0d0074;
        public static final int common_rename_tip_4 = 0x7f0d007b;
        public static final int note_pull_down = 0x7f0d0066;
        public static final int common_rename_tip_2 = 0x7f0d0079;
        public static final int common_recode_recoding = 0x7f0d0070;
        public static final int common_recode_play = 0x7f0d006b;
        public static final int common_recode_tip_4 = 0x7f0d0075;
        public static final int common_recode_stopPlay = 0x7f0d006e;
        public static final int common_recode_recodeStop = 0x7f0d006c;
        public static final int app_name = 0x7f0d0065;
        public static final int common_recode_playEnd = 0x7f0d006f;
        public static final int common_rename_tip_1 = 0x7f0d0078;
        public static final int common_recode_tip_1 = 0x7f0d0072;
        public static final int common_use = 0x7f0d0077;
        public static final int common_recode_tip_2 = 0x7f0d0073;
        public static final int common_rename_tip_3 = 0x7f0d007a;
        public static final int note_pull_refresh = 0x7f0d0067;
        public static final int note_not_update = 0x7f0d006a;
        public static final int common_recode_stopRecode = 0x7f0d0071;
        public static final int note_pull_loading = 0x7f0d0068;
        public static final int note_update_at = 0x7f0d0069;
        public static final int common_cancel = 0x7f0d0076;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0e000e;
        public static final int AppTheme = 0x7f0e000f;
        public static final int CustomDialog = 0x7f0e0010;
        public static final int Theme_CustomDialog = 0x7f0e0012;
        public static final int et_style_all = 0x7f0e0011;
    }
    public static final class styleable {
        public static final int[] AbstractWheelView = new int[]{
                0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
                0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
                0x7f01002c
        };
        public static final int[] ActionsContentView = new int[]{
                0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
                0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
                0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
                0x7f01001f
        };
        public static final int[] CircleImageView = new int[]{
                0x7f010022, 0x7f010023
        };
        public static final int[] WheelHorizontalView = new int[]{
                0x7f01002e
        };
        public static final int[] WheelVerticalView = new int[]{
                0x7f01002d
        };
        public static final int pullrefresh_toolViewId = 0x1;
        public static final int AbstractWheelView_itemsPadding = 0x00000003;
        public static final int ActionsContentView_fade_max_value = 0x0000000a;
        public static final int[] pullrefresh = new int[]{
                0x7f010020, 0x7f010021
        };
        public static final int ActionsContentView_effects_interpolator = 0x00000010;
        public static final int AbstractWheelView_visibleItems = 0x00000000;
        public static final int ActionsContentView_effect_content = 0x0000000f;
        public static final int ActionsContentView_spacing_type = 0x00000000;
        public static final int WheelHorizontalView_selectionDividerWidth = 0x00000000;
        public static final int AbstractWheelView_itemsDimmedAlpha = 0x00000007;
        public static final int ActionsContentView_content_layout = 0x00000007;
        public static final int ActionsContentView_swiping_type = 0x00000003;
        public static final int ActionsContentView_effect_actions = 0x0000000e;
        public static final int AbstractWheelView_selectionDividerActiveAlpha = 0x00000005;
        public static final int AbstractWheelView_selectionDividerDimmedAlpha = 0x00000004;
        public static final int ActionsContentView_effects = 0x00000002;
        public static final int ActionsContentView_swiping_enabled = 0x0000000d;
        public static final int AbstractWheelView_isAllVisible = 0x00000001;
        public static final int ActionsContentView_spacing = 0x00000004;
        public static final int AbstractWheelView_isCyclic = 0x00000008;
        public static final int ActionsContentView_fade_type = 0x00000001;
        public static final int AbstractWheelView_selectionDividerForAbstractWheelView = 0x00000006;
        public static final int AbstractWheelView_itemOffsetPercent = 0x00000002;
        public static final int CircleImageView_border_color = 0x00000001;
        public static final int pullrefresh_actionViewId = 0x0;
        public static final int WheelVerticalView_selectionDividerHeightForAbstractWheelView = 0x00000000;
        public static final int ActionsContentView_actions_spacing = 0x00000005;
        public static final int ActionsContentView_actions_layout = 0x00000006;
        public static final int CircleImageView_border_width = 0x00000000;
        public static final int ActionsContentView_swiping_edge_width = 0x0000000c;
        public static final int ActionsContentView_fling_duration = 0x0000000b;
        public static final int ActionsContentView_shadow_drawable = 0x00000008;
        public static final int ActionsContentView_shadow_width = 0x00000009;
    }
}
