package org.koin.android.architecture;

public final class R {

    public static final class styleable {
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903211, 2130903219, 2130903220};

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        public static final int[] FontFamily = {2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903218};

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification_Info = 2131624183;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624185;
        public static final int TextAppearance_Compat_Notification_Time = 2131624188;
        public static final int TextAppearance_Compat_Notification = 2131624182;
        public static final int TextAppearance_Compat_Notification_Title = 2131624190;
        public static final int Widget_Compat_NotificationActionText = 2131624319;
        public static final int Widget_Compat_NotificationActionContainer = 2131624318;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558771;
    }

    public static final class layout {
        public static final int notification_template_part_chronometer = 2131427446;
        public static final int notification_template_custom_big = 2131427441;
        public static final int notification_action = 2131427433;
        public static final int notification_action_tombstone = 2131427434;
        public static final int notification_template_part_time = 2131427447;
        public static final int notification_template_icon_group = 2131427442;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class id {
        public static final int action_divider = 2131296272;
        public static final int text2 = 2131296792;
        public static final int blocking = 2131296321;
        public static final int notification_main_column = 2131296614;
        public static final int async = 2131296313;
        public static final int normal = 2131296612;
        public static final int line3 = 2131296528;
        public static final int forever = 2131296463;
        public static final int icon_group = 2131296496;
        public static final int action_image = 2131296273;
        public static final int italic = 2131296521;
        public static final int info = 2131296512;
        public static final int action_container = 2131296270;
        public static final int line1 = 2131296527;
        public static final int icon = 2131296494;
        public static final int notification_background = 2131296613;
        public static final int text = 2131296790;
        public static final int chronometer = 2131296363;
        public static final int right_icon = 2131296699;
        public static final int notification_main_column_container = 2131296615;
        public static final int right_side = 2131296700;
        public static final int title = 2131296808;
        public static final int actions = 2131296280;
        public static final int time = 2131296806;
        public static final int action_text = 2131296279;
    }

    public static final class drawable {
        public static final int notification_template_icon_low_bg = 2131165373;
        public static final int notification_bg_low = 2131165366;
        public static final int notification_action_background = 2131165364;
        public static final int notification_tile_bg = 2131165374;
        public static final int notification_bg = 2131165365;
        public static final int notification_bg_normal_pressed = 2131165370;
        public static final int notification_bg_low_pressed = 2131165368;
        public static final int notification_bg_normal = 2131165369;
        public static final int notification_template_icon_bg = 2131165372;
        public static final int notification_bg_low_normal = 2131165367;
        public static final int notify_panel_notification_icon_bg = 2131165375;
        public static final int notification_icon_background = 2131165371;
    }

    public static final class dimen {
        public static final int notification_right_side_padding_top = 2131100560;
        public static final int notification_large_icon_height = 2131100555;
        public static final int notification_main_column_padding_top = 2131100557;
        public static final int notification_media_narrow_margin = 2131100558;
        public static final int compat_button_padding_horizontal_material = 2131100430;
        public static final int notification_right_icon_size = 2131100559;
        public static final int notification_content_margin_start = 2131100554;
        public static final int notification_small_icon_size_as_large = 2131100562;
        public static final int compat_control_corner_material = 2131100432;
        public static final int notification_big_circle_margin = 2131100553;
        public static final int compat_button_inset_vertical_material = 2131100429;
        public static final int notification_action_text_size = 2131100552;
        public static final int notification_action_icon_size = 2131100551;
        public static final int notification_top_pad_large_text = 2131100565;
        public static final int notification_small_icon_background_padding = 2131100561;
        public static final int notification_top_pad = 2131100564;
        public static final int compat_button_inset_horizontal_material = 2131100428;
        public static final int notification_subtext_size = 2131100563;
        public static final int notification_large_icon_width = 2131100556;
        public static final int compat_button_padding_vertical_material = 2131100431;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034262;
        public static final int notification_icon_bg_color = 2131034263;
        public static final int ripple_material_light = 2131034276;
        public static final int secondary_text_default_material_light = 2131034278;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class attr {
        public static final int fontProviderCerts = 2130903214;
        public static final int fontStyle = 2130903219;
        public static final int fontProviderAuthority = 2130903213;
        public static final int font = 2130903211;
        public static final int fontProviderFetchTimeout = 2130903216;
        public static final int fontProviderFetchStrategy = 2130903215;
        public static final int fontProviderPackage = 2130903217;
        public static final int fontProviderQuery = 2130903218;
        public static final int fontWeight = 2130903220;
    }
}
