package com.android.databinding.library;

public final class R {
    public static final class attr {
        public static final int font = 2130968938;
        public static final int fontProviderAuthority = 2130968940;
        public static final int fontProviderCerts = 2130968941;
        public static final int fontProviderFetchStrategy = 2130968942;
        public static final int fontProviderFetchTimeout = 2130968943;
        public static final int fontProviderPackage = 2130968944;
        public static final int fontProviderQuery = 2130968945;
        public static final int fontStyle = 2130968946;
        public static final int fontWeight = 2130968948;
        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099798;
        public static final int notification_icon_bg_color = 2131099799;
        public static final int ripple_material_light = 2131099810;
        public static final int secondary_text_default_material_light = 2131099812;
        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165267;
        public static final int compat_button_inset_vertical_material = 2131165268;
        public static final int compat_button_padding_horizontal_material = 2131165269;
        public static final int compat_button_padding_vertical_material = 2131165270;
        public static final int compat_control_corner_material = 2131165271;
        public static final int notification_action_icon_size = 2131165484;
        public static final int notification_action_text_size = 2131165485;
        public static final int notification_big_circle_margin = 2131165486;
        public static final int notification_content_margin_start = 2131165487;
        public static final int notification_large_icon_height = 2131165488;
        public static final int notification_large_icon_width = 2131165489;
        public static final int notification_main_column_padding_top = 2131165490;
        public static final int notification_media_narrow_margin = 2131165491;
        public static final int notification_right_icon_size = 2131165492;
        public static final int notification_right_side_padding_top = 2131165493;
        public static final int notification_small_icon_background_padding = 2131165494;
        public static final int notification_small_icon_size_as_large = 2131165495;
        public static final int notification_subtext_size = 2131165496;
        public static final int notification_top_pad = 2131165497;
        public static final int notification_top_pad_large_text = 2131165498;
        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230957;
        public static final int notification_bg = 2131230958;
        public static final int notification_bg_low = 2131230959;
        public static final int notification_bg_low_normal = 2131230960;
        public static final int notification_bg_low_pressed = 2131230961;
        public static final int notification_bg_normal = 2131230962;
        public static final int notification_bg_normal_pressed = 2131230963;
        public static final int notification_icon_background = 2131230964;
        public static final int notification_template_icon_bg = 2131230965;
        public static final int notification_template_icon_low_bg = 2131230966;
        public static final int notification_tile_bg = 2131230967;
        public static final int notify_panel_notification_icon_bg = 2131230968;
        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 2131296285;
        public static final int action_divider = 2131296287;
        public static final int action_image = 2131296288;
        public static final int action_text = 2131296294;
        public static final int actions = 2131296295;
        public static final int async = 2131296317;
        public static final int blocking = 2131296330;
        public static final int chronometer = 2131296383;
        public static final int dataBinding;
        public static final int forever = 2131296516;
        public static final int icon = 2131296550;
        public static final int icon_group = 2131296551;
        public static final int info = 2131296561;
        public static final int italic = 2131296563;
        public static final int line1 = 2131296590;
        public static final int line3 = 2131296591;
        public static final int normal = 2131296653;
        public static final int notification_background = 2131296656;
        public static final int notification_main_column = 2131296657;
        public static final int notification_main_column_container = 2131296658;
        public static final int right_icon = 2131296722;
        public static final int right_side = 2131296723;
        public static final int text = 2131296819;
        public static final int text2 = 2131296820;
        public static final int time = 2131296829;
        public static final int title = 2131296830;

        static {
            dataBinding = 2131296416;
        }

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361811;
        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131492972;
        public static final int notification_action_tombstone = 2131492973;
        public static final int notification_template_custom_big = 2131492980;
        public static final int notification_template_icon_group = 2131492981;
        public static final int notification_template_part_chronometer = 2131492985;
        public static final int notification_template_part_time = 2131492986;
        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689862;
        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755360;
        public static final int TextAppearance_Compat_Notification_Info = 2131755361;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755363;
        public static final int TextAppearance_Compat_Notification_Time = 2131755366;
        public static final int TextAppearance_Compat_Notification_Title = 2131755368;
        public static final int Widget_Compat_NotificationActionContainer = 2131755540;
        public static final int Widget_Compat_NotificationActionText = 2131755541;
        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily = {
            2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945
        };
        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968938, 2130968946, 2130968947, 2130968948, 2130969421
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        private styleable() {}
    }
}
