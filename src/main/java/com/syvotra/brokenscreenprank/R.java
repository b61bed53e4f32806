package com.syvotra.brokenscreenprank;

public final class R {
    public static final class array {
        public static final int time_choices_human_readable = 2131296258;
        public static final int time_choices_values = 2131296259;
        public static final int transition_choices_human_readable = 2131296256;
        public static final int transition_choices_values = 2131296257;
    }
    public static final class attr {
    }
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
        public static final int broken = 2130837505;
        public static final int broken1 = 2130837506;
        public static final int broken2 = 2130837507;
        public static final int broken3 = 2130837508;
        public static final int broken4 = 2130837509;
        public static final int broken5 = 2130837510;
        public static final int broken6 = 2130837511;
        public static final int close = 2130837512;
        public static final int ic_action_search = 2130837513;
        public static final int ic_launcher = 2130837514;
    }
    public static final class id {
        public static final int action_settings = 2131492875;
        public static final int background = 2131492870;
        public static final int dialog_body = 2131492866;
        public static final int dialog_new_version_layout = 2131492864;
        public static final int dialog_title = 2131492865;
        public static final int download_button = 2131492867;
        public static final int full_widget = 2131492872;
        public static final int house_ads = 2131492868;
        public static final int house_ads_close = 2131492869;
        public static final int img_notifi = 2131492871;
        public static final int logo = 2131492873;
        public static final int menu_settings = 2131492874;
    }
    public static final class layout {
        public static final int dialog_new_version = 2130903040;
        public static final int house_ads = 2130903041;
        public static final int main = 2130903042;
        public static final int notification_custom_remote = 2130903043;
        public static final int widget_layout = 2130903044;
    }
    public static final class menu {
        public static final int main = 2131427328;
        public static final int widget_n = 2131427329;
    }
    public static final class raw {
        public static final int glass = 2131034112;
    }
    public static final class string {
        public static final int action_settings = 2131165186;
        public static final int app_name = 2131165184;
        public static final int bad = 2131165224;
        public static final int btnTxt = 2131165232;
        public static final int choose_wp = 2131165205;
        public static final int click_to_change_pref = 2131165201;
        public static final int click_to_change_pref_off = 2131165203;
        public static final int click_to_change_pref_on = 2131165202;
        public static final int closing = 2131165214;
        public static final int dialog_ok = 2131165235;
        public static final int dialog_title = 2131165233;
        public static final int dialog_txt = 2131165234;
        public static final int excellent = 2131165222;
        public static final int facebook = 2131165189;
        public static final int ga_trackingId = 2131165206;
        public static final int good = 2131165223;
        public static final int googleplus = 2131165191;
        public static final int hello = 2131165229;
        public static final int hello_world = 2131165187;
        public static final int help = 2131165195;
        public static final int help_summary = 2131165196;
        public static final int if_enjoy = 2131165217;
        public static final int instructions = 2131165230;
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
        public static final int time_between_pictures = 2131165199;
        public static final int time_between_pictures_summary = 2131165200;
        public static final int title = 2131165231;
        public static final int title_activity_widget_n = 2131165185;
        public static final int transition_pref = 2131165197;
        public static final int transition_pref_summary = 2131165198;
        public static final int twitter = 2131165190;
        public static final int txt_edit = 2131165188;
        public static final int wallpaper = 2131165193;
        public static final int wallpaper_desc = 2131165204;
        public static final int wallpaper_settings = 2131165194;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int Theme_Transparent = 2131230722;
    }
    public static final class xml {
        public static final int appwidget = 2130968576;
        public static final int wallpaper = 2130968577;
        public static final int wallpaper_settings = 2130968578;
    }
}
