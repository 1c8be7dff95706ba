/*
 * Shows a share sheet as a title-less activity that turns its launch extras into a ShareBundle,
 * sends it to one of four social targets through the ShareModel singleton, and can also delete or
 * report the shown post on the server. initData builds the bundle and ids, initAction picks which
 * extra buttons appear and registers the share listener, and onClick routes each tap. Delete and
 * report run as NetworkAsyncTask instances tied to the resume/pause cycle. Their results go to
 * toasts, the static Callback, an EventBus message and finish(). Any resume after the first closes
 * the screen.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseApplication;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeAllFragment;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.miridor.libs.share.ShareBundle;
import com.miridor.libs.share.ShareModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class SocialShareActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SocialShareActivity";

    /**
     * Values for the SET_ACTION extra. ACTION_CANCEL is the default when the extra is absent and
     * leaves the report and delete buttons as the layout defines them.
     */
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_INFORM_AGAINST = 2;
    public static final int ACTION_DELETE = 3;
    /**
     * Intent extra keys that initData checks one after another.
     */
    public static final String SET_SHARE_BUNDLE = "share_bundle";
    public static final String SET_ACTION = "action";
    public static final String SET_INFO_ID = "info_id";
    public static final String SET_SHARE_INFO = "share_info";
    public static final String SET_SHARE_JIYU = "share_jiyu";
    public static final String SET_POSITION = "position";

    public static final String SET_DELETE = "delete";

    /**
     * Static, so it is set before launching and outlives any one instance. Only the delete task
     * calls it, passing the position extra.
     */
    private static Callback callback;

    private Activity activity;
    private ShareBundle shareBundle;
    private Context mContext;
    /**
     * Computed once in initUI and gates both the chat and moments targets.
     */
    private boolean weixinAvilible;

    private Button but_share_action;
    private Button but_share_delete;
    private Button but_share_cancel;

    private int action = ACTION_CANCEL;
    private InfoBean info;
    private int infoId;
    /**
     * Stays -1 when no position extra is given and is passed unchanged to the Callback.
     */
    private int position = -1;


    public static void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_share_popupwindow);

        activity = this;
        mContext = this;

        // Order matters: initAction reads the action that initData fills and toggles buttons that
        // initUI looked up.
        initUI();
        initData();
        initAction();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // The first resume attaches both tasks. Any later resume, for example when the user comes
        // back from the app a share opened, finishes the activity instead.
        if (firstResume) {
            deleteTask.come(this);
            informAgainstTask.come(this);
        } else {
            finish();
        }

        firstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

        // After the first pause the tasks stay detached, since later resumes finish rather than
        // re-attach.
        deleteTask.leave(this);
        informAgainstTask.leave(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs the codes; nothing is forwarded.
        Log.e(TAG, "###onActivityResult: requestCode = " + requestCode
                + ", resultCode = " + resultCode);
    }

    private void initUI() {
        // The package scan happens once here, so installing the app while this screen is open does
        // not change the gate.
        weixinAvilible = isWeixinAvilible(mContext);
        TextView tv_share_weiBo = (TextView) findViewById(R.id.tv_share_weiBo);
        TextView tv_share_weiXin = (TextView) findViewById(R.id.tv_share_weiXin);
        TextView tv_share_quan = (TextView) findViewById(R.id.tv_share_quan);
        TextView tv_share_QQ = (TextView) findViewById(R.id.tv_share_QQ);
        but_share_action = (Button) findViewById(R.id.but_share_action);
        but_share_delete = (Button) findViewById(R.id.but_share_delete);
        but_share_cancel = (Button) findViewById(R.id.but_share_cancel);

        tv_share_weiBo.setOnClickListener(this);
        tv_share_weiXin.setOnClickListener(this);
        tv_share_quan.setOnClickListener(this);
        tv_share_QQ.setOnClickListener(this);
        but_share_action.setOnClickListener(this);
        but_share_delete.setOnClickListener(this);
        but_share_cancel.setOnClickListener(this);

        // 去默认的窗口进出动画
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        // Two-step lookup: first the theme's windowAnimationStyle resource, then the close enter
        // and exit animations inside that style. Either id falls back to 0 when absent.
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();
        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation
        });
        // Stored for finish(), which applies them as the pending transition.
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
    }

    private void initData() {
        // Extras are read in a fixed order, and later ones overwrite earlier ones: a share-info
        // extra replaces any bundle extra, and a share-text extra replaces both.
        Bundle args = getIntent().getExtras();

        if (args != null) {
            if (args.containsKey(SET_SHARE_BUNDLE)) {
                shareBundle = args.getParcelable(SET_SHARE_BUNDLE);
            }
            if (args.containsKey(SET_ACTION)) {
                action = args.getInt(SET_ACTION);
            }
            if (args.containsKey(SET_INFO_ID)) {
                infoId = args.getInt(SET_INFO_ID);
            }
            if (args.containsKey(SET_POSITION)) {
                position = args.getInt(SET_POSITION);
            }

            if (args.containsKey(SET_SHARE_INFO)) {
                // info must be non-null here; its content text becomes the share text.
                info = args.getParcelable(SET_SHARE_INFO);

                shareBundle = new ShareBundle();
                shareBundle.setText(info.getContent());
                // Maps the post type id to a ShareBundle type: 2, 7 and 10 give 1, 3 gives 7, 6
                // gives 99, and every other id gives 3. For example, type id 10 yields 1, which
                // informAgainstTask later turns into report type 4.
                switch (info.getTypeId()) {
                    case 2:
                    case 7:
                    case 10:
                        shareBundle.setType(1);
                        break;
                    case 3:
                        shareBundle.setType(7);
                        break;
                    case 6:
                        shareBundle.setType(99);
                        break;
                    default:
                        shareBundle.setType(3);
                        break;
                }

                // Only the first image path is used, and only if that image is already in a local
                // disk cache; otherwise no image URI is set.
                List<String> url = info.getImgPath();
                if (url != null && url.size() > 0) {
                    String imgUrl = url.get(0);
                    // Type ids 1, 3, 8 and 11 look the image up in Fresco's main disk cache; every
                    // other id uses the Universal Image Loader disk cache.
                    if (info.getTypeId() != 1
                            && info.getTypeId() != 3
                            && info.getTypeId() != 11
                            && info.getTypeId() != 8) {
                        File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
                        Log.i(TAG, "###initData[2]: file = " + file);
                        if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                            shareBundle.setImgUri(file.getAbsolutePath());
                        }
                    } else {
                        ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(imgUrl));
                        // Builds the encoded cache key Fresco uses for this request, so the stored
                        // file can be found by key.
                        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, this);
                        BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
                        Log.i(TAG, "###initData[1]: imgUrl = " + imgUrl + ", resource = " + resource);
                        if (resource != null) {
                            // The cast assumes the main disk cache hands back file-backed
                            // resources.
                            File file = ((FileBinaryResource) resource).getFile();
                            Log.i(TAG, "###initData[1]: file = " + file);
                            if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                                shareBundle.setImgUri(file.getAbsolutePath());
                            }
                        }
                    }

                }

                // The post id replaces the %d placeholder; for example, an info id of 42 puts
                // id=42 into the query.
                shareBundle.setTargetUrl("http://share.example/index.php?m=Index&a=index&id=%d&from=singlemessage&isappinstalled=1"
                        .replace("%d", String.valueOf(info.getInfoId())));

                // Overrides any info-id extra, so the delete and report tasks and a later
                // share-text bundle all use the post's own id.
                infoId = info.getInfoId();
            }

            // Share-text bundles get type 6 and use infoId as already set, from the info-id extra
            // or from the share-info post.
            if (args.containsKey(SET_SHARE_JIYU)) {
                String text = args.getString(SET_SHARE_JIYU);
                shareBundle = new ShareBundle();
                shareBundle.setText(text);
                shareBundle.setType(6);
                shareBundle.setTargetUrl("http://share.example/index.php?m=Index&a=index&id=%d&from=singlemessage&isappinstalled=1"
                        .replace("%d", String.valueOf(infoId)));
            }
        }
    }

    private void initAction() {
        // ACTION_INFORM_AGAINST shows only the report button, while ACTION_DELETE shows both
        // report and delete.
        if (action == ACTION_INFORM_AGAINST) {
            but_share_action.setVisibility(View.VISIBLE);
            but_share_delete.setVisibility(View.GONE);
        }

        if (action == ACTION_DELETE) {
            but_share_action.setVisibility(View.VISIBLE);
            but_share_delete.setVisibility(View.VISIBLE);
        }

        // The listener is set on the ShareModel singleton once here, not per share call.
        ShareModel.getInstance().setShareListener(umShareListener);
    }

    @Override
    public void onClick(View v) {
        // With no bundle every tap is ignored, cancel included.
        if (shareBundle != null) {
            switch (v.getId()) {
                case R.id.tv_share_weiBo:
                    shareToWeiBo();
                    break;
                case R.id.tv_share_weiXin:
                    shareToWeiXin();
                    break;
                case R.id.tv_share_quan:
                    shareToQuan();
                    break;
                case R.id.tv_share_QQ:
                    shareToQQ();
                    break;
                case R.id.but_share_action:
                    informAgainst();
                    break;
                case R.id.but_share_delete:
                    delete();
                    break;
                case R.id.but_share_cancel:
                    cancel();
                    break;
            }
        }
    }

    private void shareToWeiBo() {
        ShareModel.getInstance().shareToWeiBo(activity, shareBundle);
    }

    private void shareToWeiXin() {
        // Both chat targets share this install gate; weibo and QQ are sent without any check.
        if (weixinAvilible) {
            ShareModel.getInstance().shareToWeiXin(activity, shareBundle);
        } else {
            Toast.makeText(activity, "你没有安装最新版本的微信，请先下载并安装！", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToQuan() {
        if (weixinAvilible) {
            ShareModel.getInstance().shareToQuan(activity, shareBundle);
        } else {
            Toast.makeText(activity, "你没有安装最新版本的微信，请先下载并安装！", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToQQ() {
        ShareModel.getInstance().shareToQQ(activity, shareBundle);
    }

    private void cancel() {
        finish();
    }

    private void informAgainst() {
        informAgainstTask.execute();
    }

    private void delete() {
        deleteTask.execute();
    }

    /**
     * Posts a delInfo request carrying the stored user and session ids and the current infoId.
     */
    private NetworkAsyncTask<ResponseResultResponse> deleteTask = new NetworkAsyncTask<ResponseResultResponse>() {

        @Override
        public ResponseResultResponse postInBackground(Object... params) {
            ServerRequest serverRequest = new ServerRequest("delInfo");
            serverRequest.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
            serverRequest.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);
            serverRequest.getDataRequest().getInfo().setInfoId(infoId);

            return (ResponseResultResponse) ZanDouJiSDK.getInstance().post(serverRequest, ResponseResultResponse.class);
        }

        @Override
        public boolean onSuccess(ResponseResultResponse response) {
            boolean flag = true;
            // A null response reports failure to the callback but shows no toast and keeps the
            // screen open.
            if (null == response) {
                if (callback != null) {
                    callback.onFailed(position);
                }
            } else if (response.getResult().getResultCode() != ServerResponseState.OK) {
                // context comes from NetworkAsyncTask; HintUtil turns the result code into a
                // message.
                String errMessage = HintUtil.hintLanguage(response.getResult().getResultCode(), context);
                ZandoJiToast.shows(context, errMessage, Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onFailed(position);
                }
                SocialShareActivity.this.finish();
            } else {
                if (callback != null) {
                    callback.onSuccess(position);
                }

                // Other screens receive the deleted id through EventBus.
                EvenMessage msg = new EvenMessage(MyContributeAllFragment.MYCONTRI_REFRESH);
                // Set before posting, since receivers read the deleted id from the message.
                msg.setInfoId(infoId);
                EventBus.getDefault().post(msg);

                ZandoJiToast.shows(context, SocialShareActivity.this.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT);

                SocialShareActivity.this.finish();
                // The flag is false only after a successful delete; every other path returns true.
                flag = false;
            }
            return flag;
        }

        @Override
        public void onFailed(int errNo) {
            super.onFailed(errNo);

            // A network failure shows a toast, keeps the screen open and does not notify the
            // callback.
            ZandoJiToast.shows(context, context.getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
        }

    };

    /**
     * Posts a report request; unlike delete, it never calls the Callback.
     */
    private NetworkAsyncTask<ResponseResultResponse> informAgainstTask = new NetworkAsyncTask<ResponseResultResponse>() {

        @Override
        public ResponseResultResponse postInBackground(Object... params) {
            ServerRequest serverRequest = new ServerRequest("report");
            serverRequest.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
            serverRequest.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);
            serverRequest.getDataRequest().getInfo().setInfoId(infoId);

            // The report type comes from the bundle type and post type id. Share text (6) gives 3,
            // bundle 3 with id 8 gives 5, and bundle 1 with id 10 or bundle 3 with id 11 or 12
            // gives 4. Anything else gives 2. A bundle from the bundle extra has a null info, so
            // it gives 3 or 2.
            if (shareBundle.getType() == 6) {
                serverRequest.getDataRequest().getRequestParams().setReportType(3);
            } else if (shareBundle.getType() == 3 && info != null && info.getTypeId() == 8) {
                serverRequest.getDataRequest().getRequestParams().setReportType(5);
            } else if (shareBundle.getType() == 1 && info != null && info.getTypeId() == 10) {
                serverRequest.getDataRequest().getRequestParams().setReportType(4);
            } else if (shareBundle.getType() == 3 && info != null && (info.getTypeId() == 11 || info.getTypeId() == 12)) {
                serverRequest.getDataRequest().getRequestParams().setReportType(4);
            } else {
                serverRequest.getDataRequest().getRequestParams().setReportType(2);
            }

            return (ResponseResultResponse) ZanDouJiSDK.getInstance().post(serverRequest, ResponseResultResponse.class);
        }

        @Override
        public boolean onSuccess(ResponseResultResponse response) {
            boolean flag = true;
            // A null response does nothing and leaves the screen open.
            if (null != response) {
                if (response.getResult().getResultCode() != ServerResponseState.OK) {
                    String errMessage = HintUtil.hintLanguage(response.getResult().getResultCode(), context);
                    ZandoJiToast.shows(context, errMessage, Toast.LENGTH_SHORT);

                    SocialShareActivity.this.finish();
                } else {
                    ZandoJiToast.shows(context, SocialShareActivity.this.getResources().getString(R.string.inform_against_success), Toast.LENGTH_SHORT);

                    SocialShareActivity.this.finish();

                    flag = false;
                }
            }
            return flag;
        }

        @Override
        public void onFailed(int errNo) {
            super.onFailed(errNo);

            ZandoJiToast.shows(context, context.getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
        }

    };

    /**
     * position is the SET_POSITION extra, or -1 if none was given.
     */
    public interface Callback {
        void onSuccess(int position);

        void onFailed(int position);
    }

    // ------------- 去默认的窗口进出动画
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;

    /**
     * Every close path, namely cancel, task results and a repeat resume, goes through here so the
     * theme's close animations apply.
     */
    @Override
    public void finish() {
        super.finish();

        // Called after super.finish to replace the exit transition; ids of 0 mean no animation.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    /**
     * Package-private and starts true; the first onResume clears it.
     */
    boolean firstResume = true;

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Uses the application context, so the toast can still show after this activity has
            // finished.
            ZandoJiToast.shows(BaseApplication.getInstance().getBaseContext(), "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i(TAG, "###onError: platform = " + platform);
            if (t != null) {
                Log.d(TAG, "###onError: ---------------------->");
                t.printStackTrace();
                Log.d(TAG, "###onError: <----------------------");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i(TAG, "###onCancel: platform = " + platform);
        }
    };

    /**
     * Scans every installed package for an exact name match. Returns false if the list is null or
     * nothing matches.
     */
    private boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }
}
