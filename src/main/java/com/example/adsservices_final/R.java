package com.example.adsservices_final;

public final class R {
    public static final class bool {
        public static final int ga_autoActivityTracking = 2131361792;
        public static final int ga_reportUncaughtExceptions = 2131361793;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }
    public static final class drawable {
        public static final int ads = 2130837504;
        public static final int close = 2130837512;
        public static final int ic_launcher = 2130837514;
    }
    public static final class id {
        public static final int dialog_body = 2131492866;
        public static final int dialog_new_version_layout = 2131492864;
        public static final int dialog_title = 2131492865;
        public static final int download_button = 2131492867;
        public static final int house_ads = 2131492868;
        public static final int house_ads_close = 2131492869;
        public static final int img_notifi = 2131492871;
    }
    public static final class layout {
        public static final int dialog_new_version = 2130903040;
        public static final int house_ads = 2130903041;
        public static final int notification_custom_remote = 2130903043;
    }
    public static final class string {
        public static final int app_name = 2131165184;
        public static final int bad = 2131165224;
        public static final int closing = 2131165214;
        public static final int excellent = 2131165222;
        public static final int ga_trackingId = 2131165206;
        public static final int good = 2131165223;
        public static final int if_enjoy = 2131165217;
        public static final int like_it = 2131165221;
        public static final int new_app_body = 2131165226;
        public static final int new_app_download = 2131165227;
        public static final int new_app_title = 2131165225;
        public static final int no_thanks = 2131165220;
        public static final int notifi_class = 2131165192;
        public static final int notification_text = 2131165212;
        public static final int notification_title1 = 2131165207;
        public static final int notification_title2 = 2131165208;
        public static final int notification_title3 = 2131165209;
        public static final int notification_title4 = 2131165210;
        public static final int notification_title5 = 2131165211;
        public static final int package_name = 2131165228;
        public static final int please_rate = 2131165218;
        public static final int press_back = 2131165215;
        public static final int rate = 2131165216;
        public static final int remind = 2131165219;
        public static final int share_text = 2131165213;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
