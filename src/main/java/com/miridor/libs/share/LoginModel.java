/*
 * Runs a third-party login in two asynchronous stages. First, login checks the platform and, for
 * WEIXIN and QQ, that the client app is installed, then starts OAuth verification. Next, on auth
 * success, oAuthListener requests the user's platform profile, and platformInfoListener copies
 * platform-specific keys into uid, thirdName and avatar before passing the map to the
 * LoginCallBack. The singleton keeps the activity, UMShareAPI and callback between these steps.
 * Every terminal path ends in releaseRefs. The host activity must forward its onActivityResult to
 * dealActivityResult so the SDK can deliver results.
 */
package com.miridor.libs.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Disc: 登陆模块
 */
public class LoginModel {

    private static final String TAG = "LoginModel {";
    /**
     * Volatile so that a thread seeing a non-null instance in getInstance's unlocked first check
     * also sees a fully constructed object.
     */
    private static volatile LoginModel instance;
    private Activity activity;
    private UMShareAPI umShareAPI;
    private LoginCallBack loginCallBack;

    private LoginModel() {
    }

    public static LoginModel getInstance() {
        if (instance == null) {
            synchronized (LoginModel.class)
            {
                // Second check under the lock: two threads that both passed the first null check
                // still create only one instance.
                if (instance == null) {
                    instance = new LoginModel();
                }
            }
        }
        return instance;
    }

    /**
     * 三方账号登陆入口
     *
     * @param media     登陆的平台
     * @param activity
     * @param callBack
     * @return 是否已开始授权
     */
    public boolean login(SHARE_MEDIA media, Activity activity, LoginCallBack callBack) {
        // Activity and callback live on the shared instance, so a newer login call replaces them
        // and any pending result reaches the newest callback; both are cleared once the flow ends.
        umShareAPI = UMShareAPI.get(activity);
        loginCallBack = callBack;
        this.activity = activity;
        // Only WEIXIN and QQ are checked for an installed client; SINA passes straight through,
        // and every other platform is rejected below.
        if (media == SHARE_MEDIA.WEIXIN) {
            if (!umShareAPI.isInstall(this.activity, SHARE_MEDIA.WEIXIN)) {
                Toast.makeText(this.activity, activity.getResources().getString(R.string.missing_weixin_client), Toast.LENGTH_SHORT).show();
                releaseRefs();
                return false;
            }
        }
        else if (media == SHARE_MEDIA.SINA) {
            // 新浪微博不检查客户端是否安装
        }
        else if (media == SHARE_MEDIA.QQ) {
            if (!umShareAPI.isInstall(this.activity, SHARE_MEDIA.QQ)) {
                Toast.makeText(this.activity, activity.getResources().getString(R.string.missing_qq_client), Toast.LENGTH_SHORT).show();
                releaseRefs();
                return false;
            }
        } else {
            // Unsupported platforms show a toast, drop the references and return false, so the
            // caller's callback receives nothing at all.
            Toast.makeText(this.activity,
                    this.activity.getResources().getString(R.string.missing_support_platform), Toast.LENGTH_SHORT).show();
            releaseRefs();
            return false;
        }
        // Reached only after the checks pass, so onStart is never followed by silence: each later
        // outcome calls onNotifyDismiss.
        loginCallBack.onStart();
        // 开始授权操作
        umShareAPI.doOauthVerify(this.activity, media, oAuthListener);
        return true;
    }

    /** * 授权结果回调处理 */
    private UMAuthListener oAuthListener = new UMAuthListener() {

        // Keeps the references because the flow continues. The same activity and the platform
        // reported here are used to fetch the profile, which lands in platformInfoListener.
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.e(TAG, "###auth onComplete: " + map);
            loginCallBack.onNotifyDismiss();
            loginCallBack.onAuthSucceed();
            umShareAPI.getPlatformInfo(activity, share_media, platformInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Log.e(TAG, "###auth onError: ");
            loginCallBack.onNotifyDismiss();
            loginCallBack.onAuthFailed();
            releaseRefs();
        }

        // A cancelled auth only dismisses, with no failure callback, so the caller must treat a
        // lone onNotifyDismiss as a cancel.
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Log.e(TAG, "###auth onCancel: ");
            loginCallBack.onNotifyDismiss();
            releaseRefs();
        }
    };


    /**
     * 获取服务器上的用户信息操作 *
     */
    private UMAuthListener platformInfoListener = new UMAuthListener() {
        // Adds normalised keys to the SDK's map next to the originals. For example, a WEIXIN map
        // with openid "abc" gains uid "abc". For SINA, uid comes from idstr and avatar from
        // avatar_large. A null map throws inside the try and takes the error path.
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.e(TAG, "###platform onComplete: " + map);
            boolean isError = false;
            try {
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    map.put("uid", map.get("openid"));
                    map.put("thirdName", map.get("screen_name"));
                    map.put("avatar", map.get("profile_image_url"));
                }
                else if (share_media == SHARE_MEDIA.SINA) {
                    map.put("uid", map.get("idstr"));
                    map.put("thirdName", map.get("screen_name"));
                    map.put("avatar", map.get("avatar_large"));
                }
                else if (share_media == SHARE_MEDIA.QQ) {
                    map.put("uid", map.get("openid"));
                    map.put("thirdName", map.get("screen_name"));
                    map.put("avatar", map.get("profile_image_url"));
                }
            } catch (Exception e) {
                // On a parse failure the caller gets only onNotifyDismiss, neither onSucceed nor
                // onFailed, and the toast is the only signal.
                isError = true;
                Toast.makeText(activity, "第三方登录已经成功，但解析第三方用户信息失败", Toast.LENGTH_SHORT).show();
                loginCallBack.onNotifyDismiss();
            }
            if (!isError) {
                loginCallBack.onNotifyDismiss();
                loginCallBack.onSucceed((HashMap<String, String>) map);
            }
            releaseRefs();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Log.e(TAG, "###platform onError: ");
            loginCallBack.onNotifyDismiss();
            loginCallBack.onFailed();
            releaseRefs();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Log.e(TAG, "###platform onCancel: ");
            loginCallBack.onNotifyDismiss();
            releaseRefs();
        }
    };

    /**
     * Call order seen by an implementer: onStart first, then onNotifyDismiss, which precedes
     * onAuthSucceed or onAuthFailed. After auth success, onNotifyDismiss precedes onSucceed or
     * onFailed.
     */
    public interface LoginCallBack {
        /**
         * 获取第三方用户信息成功
         *
         * @param platformInfo
         */
        void onSucceed(HashMap<String, String> platformInfo);

        void onFailed();

        void onAuthSucceed();

        void onAuthFailed();

        void onStart();

        void onNotifyDismiss();
    }

    /**
     * 注意了登陆的模块,可能会兼容多个平台登陆的返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // login must have run at least once, because umShareAPI is assigned only there;
        // releaseRefs leaves it set.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears only the activity and callback, so a later stray SDK callback that reaches a listener
     * would find loginCallBack null.
     */
    private void releaseRefs() {
        activity = null;
        loginCallBack = null;
    }
}
