package com.miridor.libs.share;

public final class R {
    public static final class drawable {
        public static final int sina_web_default = 2130837809;
        public static final int sina_web_default2 = 2130837810;
        public static final int umeng_socialize_share_music = 2130837825;
        public static final int umeng_socialize_share_pic = 2130837826;
        public static final int umeng_socialize_share_video = 2130837827;

		public static final int ico_wechat_app = 2130837741;
		public static final int ico_wechat_jokes = 2130837742;
		public static final int ico_wechat_video = 2130837743;
		public static final int ico_wechat_voice = 2130837744;
    }

    public static final class string {

		public static final int missing_qq_client = 2131165479;
		public static final int missing_sina_client = 2131165480;
		public static final int missing_support_platform = 2131165481;
		public static final int missing_weixin_client = 2131165482;

		public static final int share_app_title = 2131165669;
		public static final int share_cancel = 2131165670;
		public static final int share_fail = 2131165671;
		public static final int share_intent_title = 2131165672;
		public static final int share_jiyu_voice = 2131165673;
		public static final int share_jiyu_voice_title = 2131165674;
		public static final int share_jiyu_word_title = 2131165675;
		public static final int share_joke_title = 2131165676;
		public static final int share_link_name = 2131165677;
		public static final int share_more = 2131165678;
		public static final int share_ok = 2131165679;
		public static final int share_qq = 2131165680;
		public static final int share_qqzone = 2131165681;
		public static final int share_sms = 2131165682;
		public static final int share_tencentwb = 2131165683;
		public static final int share_title = 2131165684;
		public static final int share_video_title = 2131165686;
		public static final int share_weibo = 2131165687;
		public static final int share_weibo_ing = 2131165688;
		public static final int share_weixin_circle_ing = 2131165689;
		public static final int share_wx = 2131165690;
		public static final int share_wxcircle = 2131165691;

		public static final int screen_shot_progress = 2131165653;
    }
}
