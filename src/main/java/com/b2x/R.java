package com.b2x;

public final class R {
    private R() {
    }

    public static final class color {
        public static int b2x_color_white = 2131099698;
        public static int b2x_white = 2131099699;

        private color() {
        }
    }

    public static final class drawable {
        public static int ad_break_cup = 2131230849;
        public static int b2x_back_time = 2131230905;
        public static int b2x_inters_bg = 2131230906;
        public static int b2x_inters_btn_bg = 2131230907;
        public static int b2x_inters_btn_close = 2131230908;
        public static int b2x_paster_big_bg = 2131230909;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_inters_click_btn = 2131361867;
        public static int ad_inters_desc = 2131361868;
        public static int ad_inters_icon_img = 2131361869;
        public static int ad_inters_streamer_img = 2131361870;
        public static int ad_inters_title = 2131361871;
        public static int ad_media_content = 2131361872;
        public static int b2x_inters_close_left = 2131361911;
        public static int b2x_inters_close_right = 2131361912;
        public static int body_text_layout = 2131361999;
        public static int bottom_layout = 2131362001;
        public static int cta_button_layout = 2131362080;
        public static int delay_time = 2131362090;
        public static int inters_layout = 2131362503;
        public static int media_layout = 2131362752;
        public static int native_content = 2131362799;
        public static int native_layout = 2131362802;
        public static int title_layout = 2131363010;
        public static int top_layout = 2131363015;
        public static int xa_inters_click_btn = 2131363063;
        public static int xa_inters_desc = 2131363064;
        public static int xa_inters_icon_img = 2131363065;
        public static int xa_inters_streamer_img = 2131363066;
        public static int xa_inters_title = 2131363067;
        public static int xa_media_content = 2131363068;

        private id() {
        }
    }

    public static final class layout {
        public static int b2x_native_inter_half_style = 2131558431;
        public static int b2x_native_inter_half_style_fb = 2131558432;
        public static int b2x_native_inter_style = 2131558433;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ad_break_cup = 2131755008;
        public static int b2x_ad_close = 2131755011;
        public static int b2x_ad_logo = 2131755012;
        public static int b2x_inters_bg = 2131755013;
        public static int b2x_inters_btn_bg1 = 2131755014;
        public static int b2x_inters_title_bg = 2131755015;
        public static int b2x_paster_bg1 = 2131755016;

        private mipmap() {
        }
    }
}
