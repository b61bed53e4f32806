package com.solrivo.whatsappimages.wp;

public final class R {

    public static final class array {
        public static final int time_choices_human_readable = 2131296258;
        public static final int time_choices_values = 2131296259;
        public static final int transition_choices_human_readable = 2131296256;
        public static final int transition_choices_values = 2131296257;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837514;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int choose_wp = 2131165205;
        public static final int click_to_change_pref = 2131165201;
        public static final int click_to_change_pref_off = 2131165203;
        public static final int click_to_change_pref_on = 2131165202;
        public static final int help = 2131165195;
        public static final int help_summary = 2131165196;
        public static final int time_between_pictures = 2131165199;
        public static final int time_between_pictures_summary = 2131165200;
        public static final int transition_pref = 2131165197;
        public static final int transition_pref_summary = 2131165198;
        public static final int wallpaper = 2131165193;
        public static final int wallpaper_desc = 2131165204;
        public static final int wallpaper_settings = 2131165194;
    }

    public static final class xml {
        public static final int wallpaper = 2130968577;
        public static final int wallpaper_settings = 2130968578;
    }
}
