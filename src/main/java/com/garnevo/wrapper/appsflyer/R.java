package com.garnevo.wrapper.appsflyer;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 2130837565;
        public static final int circleCrop = 2130837578;
        public static final int colorScheme = 2130837593;
        public static final int imageAspectRatio = 2130837674;
        public static final int imageAspectRatioAdjust = 2130837675;
        public static final int scopeUris = 2130837738;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2130968631;
        public static final int common_google_signin_btn_text_dark_default = 2130968632;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968633;
        public static final int common_google_signin_btn_text_dark_focused = 2130968634;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968635;
        public static final int common_google_signin_btn_text_light = 2130968636;
        public static final int common_google_signin_btn_text_light_default = 2130968637;
        public static final int common_google_signin_btn_text_light_disabled = 2130968638;
        public static final int common_google_signin_btn_text_light_focused = 2130968639;
        public static final int common_google_signin_btn_text_light_pressed = 2130968640;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131099751;
        public static final int common_google_signin_btn_icon_dark = 2131099752;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131099753;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099754;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099755;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131099756;
        public static final int common_google_signin_btn_icon_light = 2131099757;
        public static final int common_google_signin_btn_icon_light_disabled = 2131099758;
        public static final int common_google_signin_btn_icon_light_focused = 2131099759;
        public static final int common_google_signin_btn_icon_light_normal = 2131099760;
        public static final int common_google_signin_btn_icon_light_pressed = 2131099761;
        public static final int common_google_signin_btn_text_dark = 2131099762;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099763;
        public static final int common_google_signin_btn_text_dark_focused = 2131099764;
        public static final int common_google_signin_btn_text_dark_normal = 2131099765;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099766;
        public static final int common_google_signin_btn_text_light = 2131099767;
        public static final int common_google_signin_btn_text_light_disabled = 2131099768;
        public static final int common_google_signin_btn_text_light_focused = 2131099769;
        public static final int common_google_signin_btn_text_light_normal = 2131099770;
        public static final int common_google_signin_btn_text_light_pressed = 2131099771;
        public static final int common_ic_googleplayservices = 2131099772;
    }

    public static final class id {
        private id() {}

        public static final int adjust_height = 2131165204;
        public static final int adjust_width = 2131165205;
        public static final int auto = 2131165209;
        public static final int button = 2131165215;
        public static final int center = 2131165219;
        public static final int dark = 2131165244;
        public static final int icon_only = 2131165271;
        public static final int light = 2131165280;
        public static final int none = 2131165293;
        public static final int normal = 2131165294;
        public static final int radio = 2131165306;
        public static final int standard = 2131165340;
        public static final int text = 2131165345;
        public static final int text2 = 2131165346;
        public static final int wide = 2131165358;
        public static final int wrap_content = 2131165360;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 2131230726;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 2131361843;
        public static final int common_google_play_services_enable_text = 2131361844;
        public static final int common_google_play_services_enable_title = 2131361845;
        public static final int common_google_play_services_install_button = 2131361846;
        public static final int common_google_play_services_install_text_phone = 2131361847;
        public static final int common_google_play_services_install_text_tablet = 2131361848;
        public static final int common_google_play_services_install_title = 2131361849;
        public static final int common_google_play_services_notification_ticker = 2131361850;
        public static final int common_google_play_services_unknown_issue = 2131361851;
        public static final int common_google_play_services_unsupported_text = 2131361852;
        public static final int common_google_play_services_unsupported_title = 2131361853;
        public static final int common_google_play_services_update_button = 2131361854;
        public static final int common_google_play_services_update_text = 2131361855;
        public static final int common_google_play_services_update_title = 2131361856;
        public static final int common_google_play_services_updating_text = 2131361857;
        public static final int common_google_play_services_updating_title = 2131361858;
        public static final int common_google_play_services_wear_update_text = 2131361859;
        public static final int common_open_on_phone = 2131361860;
        public static final int common_signin_button_text = 2131361861;
        public static final int common_signin_button_text_long = 2131361862;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] LoadingImageView = {2130837578, 2130837674, 2130837675};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130837565, 2130837593, 2130837738};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
