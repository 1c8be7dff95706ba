/*
 * Builds and sends shares to Sina Weibo, WeChat friends, WeChat moments and QQ. Each shareTo
 * method creates a ShareAction for one platform with the stored listener, then startShare fills
 * title, text, link and image from a ShareBundle by type and platform, and calls share().
 * autoShareToWeibo skips the share UI and posts directly through the Weibo open API using a saved
 * access token. init must run first, since it sets the platform keys and SinaWeiboAPI.APP_KEY.
 * setShareListener must precede sharing, because the listener is read when each ShareAction is
 * built.
 */
package com.miridor.libs.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miridor.libs.share.weibo.AccessTokenKeeper;
import com.miridor.libs.share.weibo.SinaWeiboAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.openapi.ShareWeiboApi;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareModel {

    private static final String TAG = "ShareModel {";
    private static volatile ShareModel instance;
    /**
     * Read when each ShareAction is built; null until setShareListener is called.
     */
    private UMShareListener umShareListener;
    /**
     * Replaced with a fresh, log-only listener on every autoShareToWeibo call.
     */
    private RequestListener weiboRequestListener;

    private ShareModel() {
    }

    public static ShareModel getInstance() {
        if (instance == null) {
            synchronized (ShareModel.class)
            {
                if (instance == null) {
                    instance = new ShareModel();
                }
            }
        }
        return instance;
    }

    /**
     * 注意尽量能放到application中
     */
    public void init(String wx_appid, String wx_appsecret,
                     String tentent_appid, String tentent_appkey,
                     String sina_appkey, String sina_appsecret) {
        // 关闭友盟的对话框和Toast提示
        Config.dialogSwitch = false;
        Config.IsToastTip = false;
        //微信 appkey, appsecret
        PlatformConfig.setWeixin(wx_appid, wx_appsecret);
        //QQ和Qzone appid appkey
        PlatformConfig.setQQZone(tentent_appid, tentent_appkey);
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo(sina_appkey, sina_appsecret);
        // ready 4 sina auth
        SinaWeiboAPI.APP_KEY = sina_appkey;
    }

    /**
     * 设置分享结果回调
     * @param shareListener
     */
    public void setShareListener(UMShareListener shareListener) {
        // Only ShareActions created after this call use the new listener; one already built keeps
        // the old one.
        umShareListener = shareListener;
    }

    /** 分享到新浪微博 */
    public void shareToWeiBo(Activity activity, ShareBundle shareBundle) {
        ShareAction share =
                new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener);
        startShare(activity, shareBundle, share);
    }

    /** 自动分享到新浪微博 */
    public void autoShareToWeibo(Activity activity, ShareBundle shareBundle) {
        // 初始化回调
        initShareListenerIfNeed();

        String targetUrl = shareBundle.getTargetUrl();
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(activity);
        // A missing or expired token only logs, so nothing is posted and the caller is not told.
        if (token != null && token.isSessionValid()) {
            ShareWeiboApi shareWeiboApi = ShareWeiboApi.create(activity, SinaWeiboAPI.APP_KEY, token.getToken());

            String imgUrl = shareBundle.getImgUri();
            String text = shareBundle.getText();
            // A JIYU share with empty text uses the voice title string, skipping trimming and
            // truncation.
            if (shareBundle.getType() == ShareBundle.TYPE_JIYU && TextUtils.isEmpty(text)) {
                text = activity.getResources().getString(R.string.share_jiyu_voice_title);
            } else {
                // for weibo only, do some extra action
                if (text != null && !TextUtils.isEmpty(text)) {
                    text = text.trim();
                }
                // Texts over 140 characters are cut to 100 plus "...". For example, 150 characters
                // become 103, while a text of exactly 140 is left whole.
                if (text != null && text.length() > 140) {
                    text = text.substring(0, 100) + "...";
                }
            }
            // A null text becomes empty, then the fixed mention and the target URL are appended.
            // Text "hi" with link u gives "hi @示例账号 u".
            text = (text == null ? "" : text) + " @示例账号 " + targetUrl;

            // imgUri is treated as a local file path. With one, the post goes through upload with
            // the decoded bitmap; without one, it goes through a text-only update.
            if (!TextUtils.isEmpty(imgUrl)) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);
                    shareWeiboApi.upload(text, bitmap, null, null, weiboRequestListener);
                } catch (Exception e) {
                    Log.d(TAG, "###onError: ---------------------->");
                    e.printStackTrace();
                    Log.d(TAG, "###onError: <----------------------");
                }
            } else {
                shareWeiboApi.update(text, null, null, weiboRequestListener);
            }
        } else {
            Log.i(TAG, "###autoShareToWeibo: [err]token = {" + token + "}");
        }
    }

    /** 分享到微信好友 */
    public void shareToWeiXin(Activity activity, ShareBundle shareBundle) {
        ShareAction share =
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener);
        startShare(activity, shareBundle, share);
    }

    /** 分享到微信朋友圈 */
    public void shareToQuan(Activity activity, ShareBundle shareBundle) {
        ShareAction share =
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener);
        startShare(activity, shareBundle, share);
    }

    /** 分享到QQ */
    public void shareToQQ(Activity activity, ShareBundle shareBundle) {
        ShareAction share = new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener);
        startShare(activity, shareBundle, share);
    }

    /**
     * 初始化[微博]自动分享回调
     */
    private void initShareListenerIfNeed() {
        // Creates a new listener on every call. Results are only logged, so success or failure of
        // an automatic post never reaches the caller.
        weiboRequestListener = new RequestListener() {
            @Override
            public void onComplete(String s) {
                Log.i(TAG, "###autoShare onComplete: ");
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Log.i(TAG, "###onWeiboException: ");
                if (e != null) {
                    Log.d(TAG, "###onWeiboException: ---------------------->");
                    e.printStackTrace();
                    Log.d(TAG, "###onWeiboException: <----------------------");
                }
            }
        };
    }

    private void startShare(Activity activity, ShareBundle shareBundle, ShareAction share) {
        Log.e(TAG, "###startShare: shareBundle = " + shareBundle.toString());
        String text = shareBundle.getText();
        // modify text
        if (text != null && !TextUtils.isEmpty(text)) {
            text = text.trim();
        }
        // Branch order matters. TWO_CODE gets no title at all. An empty-text JIYU or GAME gets
        // default title and text on every platform. Only after those does a non-SINA platform get
        // a title chosen by type.
        if (shareBundle.getType() == ShareBundle.TYPE_TWO_CODE) {
            // 二维码分享不设置标题
        } else if (shareBundle.getType() == ShareBundle.TYPE_JIYU && TextUtils.isEmpty(text)) {
            share.withTitle(activity.getResources().getString(R.string.share_jiyu_voice_title));
            // Empty JIYU text differs by platform: Sina gets the title string as its text, others
            // get the voice string.
            if (share.getPlatform() != SHARE_MEDIA.SINA) {
                text = activity.getResources().getString(R.string.share_jiyu_voice);
            } else {
                text = activity.getResources().getString(R.string.share_jiyu_voice_title);
            }
        } else if (shareBundle.getType() == ShareBundle.TYPE_GAME && TextUtils.isEmpty(text)) {
            share.withTitle(activity.getResources().getString(R.string.share_app_title));
            text = "这是一款很好玩的游戏噢噢！";
        } else if (share.getPlatform() != SHARE_MEDIA.SINA) {
            if (shareBundle.getType() == ShareBundle.TYPE_APP) {
                share.withTitle(activity.getResources().getString(R.string.share_app_title));
            } else if (shareBundle.getType() == ShareBundle.TYPE_JOKES) {
                share.withTitle(activity.getResources().getString(R.string.share_joke_title));
            } else if (shareBundle.getType() == ShareBundle.TYPE_VIDEO) {
                share.withTitle(activity.getResources().getString(R.string.share_video_title));
            } else if (shareBundle.getType() == ShareBundle.TYPE_JIYU) {
                share.withTitle(activity.getResources().getString(R.string.share_jiyu_word_title));
            } else {
                share.withTitle(activity.getResources().getString(R.string.share_title));
            }
        }

        if (share.getPlatform() == SHARE_MEDIA.SINA) {
            // for weibo only, do some extra action
            if (text != null && text.length() > 140) {
                text = text.substring(0, 100) + "...";
            }
            text = (text == null ? "" : text) + " @示例账号 ";

            // 分享链接
            if (shareBundle.getType() != ShareBundle.TYPE_TWO_CODE) {
                share.withTargetUrl(shareBundle.getTargetUrl());
            }
            // Overrides any title set above, so Sina shares always carry a single-space title. A
            // JIYU title chosen earlier is discarded here.
            share.withTitle(" ");
            share.withText(text);
        } else {
            // A TWO_CODE share on non-Sina platforms sends only the link, dropping the text even
            // when the bundle has some.
            if (shareBundle.getType() == ShareBundle.TYPE_TWO_CODE) {
                // 二维码分享只设置链接
                share.withTargetUrl(shareBundle.getTargetUrl());
            } else {
                // 分享文本
                share.withText(text);
                // 分享链接
                share.withTargetUrl(shareBundle.getTargetUrl());
            }
        }


        String imgUrl = shareBundle.getImgUri();
        Log.i(TAG, "##### startShare:  ==" + imgUrl);
        // An empty path is treated like a missing one. Any exception shows a toast and
        // returns before share() is called.
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                Bitmap background = BitmapFactory.decodeFile(imgUrl);
                share.withMedia(new UMImage(activity, background));
            } catch (Exception e) {
                Log.d(TAG, "###onError: ---------------------->");
                e.printStackTrace();
                Log.d(TAG, "###onError: <----------------------");
                Toast.makeText(activity, "分享参数出错" , Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // 非新浪平台添加默认图片
            if (share.getPlatform() != SHARE_MEDIA.SINA) {
                if (shareBundle.getType() == ShareBundle.TYPE_APP) {
                    share.withMedia(new UMImage(activity, R.drawable.ico_wechat_app));
                } else if (shareBundle.getType() == ShareBundle.TYPE_JOKES) {
                    share.withMedia(new UMImage(activity, R.drawable.ico_wechat_jokes));
                } else if (shareBundle.getType() == ShareBundle.TYPE_VIDEO) {
                    share.withMedia(new UMImage(activity, R.drawable.ico_wechat_video));
                } else if (shareBundle.getType() == ShareBundle.TYPE_JIYU) {
                    // Tests the bundle's original text, not the defaulted text, so an empty-text
                    // JIYU gets the voice icon and any other JIYU gets the jokes icon.
                    if (TextUtils.isEmpty(shareBundle.getText())) {
                        share.withMedia(new UMImage(activity, R.drawable.ico_wechat_voice));
                    } else {
                        share.withMedia(new UMImage(activity, R.drawable.ico_wechat_jokes));
                    }
                }
            }
        }

        // 朋友圈以分享文本作为标题
        if (share.getPlatform() == SHARE_MEDIA.WEIXIN_CIRCLE) {
            // Moments use the processed text as the title, overriding any type-based title set
            // earlier, and a null text gives a null title.
            share.withTitle(text);
        }

        share.share();
    }

    /**
     * 叠加图片
     * @param background
     * @param foreground
     * @return
     */
    private Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        // Draws foreground over background, both at the origin, onto a new ARGB_8888 bitmap the
        // size of the background. The foreground is not scaled, so any part beyond the
        // background's bounds is cut off.
        if(background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        // 创建一个相同大小的位图
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        // 在 0，0坐标开始画入背景
        cv.drawBitmap(background, 0, 0, null);
        /* 画入前景 */
        cv.drawBitmap(foreground, 0, 0, null);
        // 保存
        cv.save(Canvas.ALL_SAVE_FLAG);
        // 恢复
        cv.restore();
        return newbmp;
    }
}
