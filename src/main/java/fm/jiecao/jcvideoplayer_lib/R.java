package fm.jiecao.jcvideoplayer_lib;

public final class R {
    public static final class layout {
        public static final int jc_layout_base=0x7f0400b5;
        public static final int jc_layout_standard=0x7f0400b6;
        public static final int jc_progress_dialog=0x7f0400b7;
        public static final int jc_volume_dialog=0x7f0400b8;
    }
    public static final class id {
        public static final int back=0x7f0e0317;
        public static final int bottom_progressbar=0x7f0e0316;
        public static final int cover=0x7f0e0314;
        public static final int current=0x7f0e030e;
        public static final int duration_image_tip=0x7f0e0318;
        public static final int duration_progressbar=0x7f0e031b;
        public static final int fullscreen=0x7f0e0311;
        public static final int layout_bottom=0x7f0e030d;
        public static final int layout_top=0x7f0e0312;
        public static final int loading=0x7f0e0313;
        public static final int progress=0x7f0e030f;
        public static final int start=0x7f0e0062;
        public static final int surface_container=0x7f0e030c;
        public static final int thumb=0x7f0e0315;
        public static final int title=0x7f0e0086;
        public static final int total=0x7f0e0310;
        public static final int tv_current=0x7f0e0319;
        public static final int tv_duration=0x7f0e031a;
        public static final int volume_progressbar=0x7f0e031c;
    }
    public static final class drawable {
        public static final int jc_back=0x7f0200fd;
        public static final int jc_backward_icon=0x7f0200fe;
        public static final int jc_click_error_selector=0x7f0200ff;
        public static final int jc_click_pause_selector=0x7f020100;
        public static final int jc_click_play_selector=0x7f020101;
        public static final int jc_dialog_progress=0x7f020102;
        public static final int jc_dialog_progress_bg=0x7f020103;
        public static final int jc_enlarge=0x7f020104;
        public static final int jc_error_normal=0x7f020105;
        public static final int jc_error_pressed=0x7f020106;
        public static final int jc_forward_icon=0x7f020107;
        public static final int jc_loading=0x7f020108;
        public static final int jc_loading_bg=0x7f020109;
        public static final int jc_pause_normal=0x7f02010a;
        public static final int jc_pause_pressed=0x7f02010b;
        public static final int jc_play_normal=0x7f02010c;
        public static final int jc_play_pressed=0x7f02010d;
        public static final int jc_progress=0x7f02010e;
        public static final int jc_seek_progress=0x7f02010f;
        public static final int jc_seek_thumb=0x7f020110;
        public static final int jc_seek_thumb_normal=0x7f020111;
        public static final int jc_seek_thumb_pressed=0x7f020112;
        public static final int jc_shrink=0x7f020113;
        public static final int jc_title_bg=0x7f020114;
        public static final int jc_volume_icon=0x7f020115;
        public static final int jc_volume_progress_bg=0x7f020116;
    }
    public static final class string {
        public static final int no_url=0x7f070073;
        public static final int tips_not_wifi=0x7f070074;
        public static final int tips_not_wifi_cancel=0x7f070075;
        public static final int tips_not_wifi_confirm=0x7f070076;
    }
    public static final class style {
        public static final int jc_popup_toast_anim=0x7f0b0183;
        public static final int jc_style_dialog_progress=0x7f0b0184;
        public static final int jc_vertical_progressBar=0x7f0b0185;
    }
    public static final class dimen {
        public static final int jc_progress_dialog_margin_top=0x7f0a0089;
        public static final int jc_volume_dialog_margin_left=0x7f0a008a;
    }
}
