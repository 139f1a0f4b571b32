/*
 * Integer resource IDs for views (Id) and layouts (Layout). SafeguardRedirectionActivity uses
 * activity_redirection, ibRedirectButton and ivAppICon. Each field is a static final int set from
 * a constant, so Java copies its value into the classes that use it, and those classes must be
 * recompiled whenever a value changes. The values have to match the IDs the packaged resources
 * actually use. Otherwise setContentView throws Resources.NotFoundException and findViewById
 * returns null.
 */
package com.sybefen.safeguard;

public final class SafeguardResources {

    /**
     * View IDs, passed to findViewById.
     */
    public static final class Id {
        public final static int action0 = 0x7f090000;
        public final static int action_bar = 0x7f090003;
        public final static int action_bar_activity_content = 0x7f090004;
        public final static int action_bar_container = 0x7f090005;
        public final static int action_bar_root = 0x7f090006;
        public final static int action_bar_spinner = 0x7f090007;
        public final static int action_bar_subtitle = 0x7f090008;
        public final static int action_bar_title = 0x7f090009;
        public final static int action_container = 0x7f09000a;
        public final static int action_context_bar = 0x7f09000b;
        public final static int action_divider = 0x7f09000c;
        public final static int action_image = 0x7f09000d;
        public final static int action_menu_divider = 0x7f09000e;
        public final static int action_menu_presenter = 0x7f09000f;
        public final static int action_mode_bar = 0x7f090010;
        public final static int action_mode_bar_stub = 0x7f090011;
        public final static int action_mode_close_button = 0x7f090012;
        public final static int action_text = 0x7f090016;
        public final static int actions = 0x7f090017;
        public final static int activity_chooser_view_content = 0x7f090018;
        public final static int add = 0x7f090019;
        public final static int adjust_height = 0x7f09001a;
        public final static int adjust_width = 0x7f09001b;
        public final static int alertTitle = 0x7f09001d;
        public final static int always = 0x7f09001f;
        public final static int auto = 0x7f090020;
        public final static int beginning = 0x7f090022;
        public final static int bottom = 0x7f090023;
        public final static int buttonPanel = 0x7f090024;
        public final static int cancel_action = 0x7f090025;
        public final static int checkbox = 0x7f09002c;
        public final static int chronometer = 0x7f09002d;
        public final static int collapseActionView = 0x7f090030;
        public final static int contentPanel = 0x7f090033;
        public final static int custom = 0x7f090035;
        public final static int customPanel = 0x7f090036;
        public final static int dark = 0x7f090037;
        public final static int decor_content_parent = 0x7f090038;
        public final static int default_activity_button = 0x7f090039;
        public final static int disableHome = 0x7f09003f;
        public final static int edit_query = 0x7f090040;
        public final static int end = 0x7f090041;
        public final static int end_padder = 0x7f090042;
        public final static int expand_activities_button = 0x7f090046;
        public final static int expanded_menu = 0x7f090047;
        public final static int home = 0x7f09004c;
        public final static int homeAsUp = 0x7f09004d;
        /**
         * The button whose click launches the target app or opens its store page.
         */
        public final static int ibRedirectButton = 0x7f09004e;
        public final static int icon = 0x7f09004f;
        public final static int icon_group = 0x7f090050;
        public final static int icon_only = 0x7f090051;
        public final static int ifRoom = 0x7f090052;
        public final static int image = 0x7f090053;
        public final static int info = 0x7f090055;
        /**
         * The view into which Glide loads the icon URL.
         */
        public final static int ivAppICon = 0x7f090057;
        public final static int light = 0x7f090064;
        public final static int line1 = 0x7f090066;
        public final static int line3 = 0x7f090067;
        public final static int listMode = 0x7f090068;
        public final static int list_item = 0x7f090069;
        public final static int media_actions = 0x7f09006d;
        public final static int middle = 0x7f09006e;
        public final static int multiply = 0x7f090070;
        public final static int never = 0x7f090074;
        public final static int none = 0x7f090075;
        public final static int normal = 0x7f090076;
        public final static int notification_background = 0x7f090077;
        public final static int notification_main_column = 0x7f090078;
        public final static int notification_main_column_container = 0x7f090079;
        public final static int parentPanel = 0x7f09007d;
        public final static int progress_circular = 0x7f090081;
        public final static int progress_horizontal = 0x7f090082;
        public final static int radio = 0x7f090083;
        public final static int right_icon = 0x7f090087;
        public final static int right_side = 0x7f090088;
        public final static int screen = 0x7f090089;
        public final static int scrollIndicatorDown = 0x7f09008b;
        public final static int scrollIndicatorUp = 0x7f09008c;
        public final static int scrollView = 0x7f09008d;
        public final static int search_badge = 0x7f09008f;
        public final static int search_bar = 0x7f090090;
        public final static int search_button = 0x7f090091;
        public final static int search_close_btn = 0x7f090092;
        public final static int search_edit_frame = 0x7f090093;
        public final static int search_go_btn = 0x7f090094;
        public final static int search_mag_icon = 0x7f090095;
        public final static int search_plate = 0x7f090096;
        public final static int search_src_text = 0x7f090097;
        public final static int search_voice_btn = 0x7f090098;
        public final static int select_dialog_listview = 0x7f090099;
        public final static int shortcut = 0x7f09009a;
        public final static int showCustom = 0x7f09009b;
        public final static int showHome = 0x7f09009c;
        public final static int showTitle = 0x7f09009d;
        public final static int spacer = 0x7f0900a2;
        public final static int split_action_bar = 0x7f0900a3;
        public final static int src_atop = 0x7f0900a6;
        public final static int src_in = 0x7f0900a7;
        public final static int src_over = 0x7f0900a8;
        public final static int standard = 0x7f0900a9;
        public final static int status_bar_latest_event_content = 0x7f0900ab;
        public final static int submenuarrow = 0x7f0900ac;
        public final static int submit_area = 0x7f0900ad;
        public final static int tabMode = 0x7f0900af;
        public final static int text = 0x7f0900b0;
        public final static int text2 = 0x7f0900b1;
        public final static int textSpacerNoButtons = 0x7f0900b2;
        public final static int textSpacerNoTitle = 0x7f0900b3;
        public final static int time = 0x7f0900b8;
        public final static int title = 0x7f0900b9;
        public final static int titleDividerNoCustom = 0x7f0900ba;
        public final static int title_template = 0x7f0900bb;
        public final static int top = 0x7f0900bc;
        public final static int topPanel = 0x7f0900bd;
        public final static int tvDescription = 0x7f0900c1;
        public final static int tvTitle = 0x7f0900c2;
        public final static int up = 0x7f0900c4;
        public final static int useLogo = 0x7f0900c5;
        public final static int wide = 0x7f0900c9;
        public final static int withText = 0x7f0900ca;
        public final static int wrap_content = 0x7f0900cc;
    }

    /**
     * Layout IDs, passed to setContentView.
     */
    public static final class Layout {
        public final static int abc_action_bar_title_item = 0x7f0b0000;
        public final static int abc_action_bar_up_container = 0x7f0b0001;
        public final static int abc_action_bar_view_list_nav_layout = 0x7f0b0002;
        public final static int abc_action_menu_item_layout = 0x7f0b0003;
        public final static int abc_action_menu_layout = 0x7f0b0004;
        public final static int abc_action_mode_bar = 0x7f0b0005;
        public final static int abc_action_mode_close_item_material = 0x7f0b0006;
        public final static int abc_activity_chooser_view = 0x7f0b0007;
        public final static int abc_activity_chooser_view_list_item = 0x7f0b0008;
        public final static int abc_alert_dialog_button_bar_material = 0x7f0b0009;
        public final static int abc_alert_dialog_material = 0x7f0b000a;
        public final static int abc_alert_dialog_title_material = 0x7f0b000b;
        public final static int abc_dialog_title_material = 0x7f0b000c;
        public final static int abc_expanded_menu_layout = 0x7f0b000d;
        public final static int abc_list_menu_item_checkbox = 0x7f0b000e;
        public final static int abc_list_menu_item_icon = 0x7f0b000f;
        public final static int abc_list_menu_item_layout = 0x7f0b0010;
        public final static int abc_list_menu_item_radio = 0x7f0b0011;
        public final static int abc_popup_menu_header_item_layout = 0x7f0b0012;
        public final static int abc_popup_menu_item_layout = 0x7f0b0013;
        public final static int abc_screen_content_include = 0x7f0b0014;
        public final static int abc_screen_simple = 0x7f0b0015;
        public final static int abc_screen_simple_overlay_action_mode = 0x7f0b0016;
        public final static int abc_screen_toolbar = 0x7f0b0017;
        public final static int abc_search_dropdown_item_icons_2line = 0x7f0b0018;
        public final static int abc_search_view = 0x7f0b0019;
        public final static int abc_select_dialog_material = 0x7f0b001a;
        /**
         * The content view of SafeguardRedirectionActivity. It must contain both views that the
         * activity looks up by ID.
         */
        public final static int activity_redirection = 0x7f0b001f;
        public final static int notification_action = 0x7f0b0036;
        public final static int notification_action_tombstone = 0x7f0b0037;
        public final static int notification_media_action = 0x7f0b0038;
        public final static int notification_media_cancel_action = 0x7f0b0039;
        public final static int notification_template_big_media = 0x7f0b003a;
        public final static int notification_template_big_media_custom = 0x7f0b003b;
        public final static int notification_template_big_media_narrow = 0x7f0b003c;
        public final static int notification_template_big_media_narrow_custom = 0x7f0b003d;
        public final static int notification_template_custom_big = 0x7f0b003e;
        public final static int notification_template_icon_group = 0x7f0b003f;
        public final static int notification_template_lines_media = 0x7f0b0040;
        public final static int notification_template_media = 0x7f0b0041;
        public final static int notification_template_media_custom = 0x7f0b0042;
        public final static int notification_template_part_chronometer = 0x7f0b0043;
        public final static int notification_template_part_time = 0x7f0b0044;
        public final static int select_dialog_item_material = 0x7f0b0045;
        public final static int select_dialog_multichoice_material = 0x7f0b0046;
        public final static int select_dialog_singlechoice_material = 0x7f0b0047;
        public final static int support_simple_spinner_dropdown_item = 0x7f0b0048;
    }
}
