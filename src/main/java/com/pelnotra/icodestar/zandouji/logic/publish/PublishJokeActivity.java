/*
 * Lets the user write a joke, optionally attach one image from the gallery or camera, and post it
 * to the server. Tapping publish runs publish(), which checks the network and the trimmed text.
 * With no picture it sends the text directly. With a picture it first uploads the file, and
 * uploadCallBack then sends the text together with the returned image paths. publishCallBack
 * reports the result, may share the new post, and closes the screen on success. Network events
 * from EventBus cancel a request in flight and resend it once the network returns.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.receiver.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ShareUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.CommonPopupDialog;
import com.lorvito.fanaolibs.utils.ImageUtlis;
import com.lorvito.fanaolibs.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发表整个段子界面
 */
@ContentView(R.layout.activity_publish_joke)
public class PublishJokeActivity extends BaseActivity {
    private static final String TAG = "PublishJokeActivity";

    @ViewInject(R.id.Publish_But)
    private Button publishBut = null;

    @ViewInject(R.id.PublishJoke_Content)
    private EditText jokeContent = null;

    @ViewInject(R.id.PublishAdd_Delete_Btn)
    private Button imgDelete = null;

    @ViewInject(R.id.PublishAdd_Image)
    private ImageView img = null;

    /**
     * Built once in initUI and used to show the chosen picture fit-centered at up to 1080 by 1080,
     * with the add-button drawable shown while loading.
     */
    private ImageOptions imgOpt = null;
    private CommonPopupDialog photoDialog = null;
    private SharedPreferences sp;
    /**
     * Read from the "is_share_model" preference, defaulting to true; sharing after publishing also
     * requires BaseConstant.AC_TYPE to be 2.
     */
    private boolean isShareModel;

    /** 选择相册图片请求码 */
    public static final int REQUEST_CODE_PHOTOS = 1;
    /** 照相请求码 */
    public static final int REQUEST_CODE_PHOTOGRAPH = 2;
    /** 选择或拍摄的图片路径 */
    private String picturePath = null;
    /** 照相待保存的图片路径 */
    private String photographPath = null;

    /** 内容输入框监听 */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // Only the button color follows the text; the button stays clickable, and publish()
        // rejects text that trims to empty even though whitespace turns the button to color4.
        @Override
        public void afterTextChanged(Editable s) {
            // 设置发布按钮的颜色
            publishBut.setTextColor(
                s.length() > 0 ? getResources().getColor(R.color.color4) : getResources().getColor(R.color.color5));
        }
    };

    /** 弹出dialog中按钮的点击监听 */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Publish_Dialog_Photo_Btn:
                    // 打开相册
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        REQUEST_CODE_PHOTOS);
                    break;
                case R.id.Publish_Dialog_Photograph_Btn:
                    // 调用照相机
                    File savePaht = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        System.currentTimeMillis() + ".jpg");
                    photographPath = savePaht.getAbsolutePath();
                    startActivityForResult(
                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(savePaht)),
                        REQUEST_CODE_PHOTOGRAPH);
                    break;
            }
            // 无论如何都将dialog取消了
            photoDialog.dismiss();
        }
    };

    /** 上传整个段子回调 */
    private Callback.CommonCallback<ZanDouJiDataBean> publishCallBack = new Callback.CommonCallback<ZanDouJiDataBean>() {

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            proDialog.dismiss();
            // Only a server-side success shows the success toast and finishes; on failure the
            // screen and its text stay, so the user can publish again.
            if (result.getResult().isSuccess()) {
                ZandoJiToast.shows(PublishJokeActivity.this, getResources().getString(R.string.publish_success), Toast.LENGTH_LONG);
                JSONObject object = JSON.parseObject(result.getData());
                // 分享发表的段子
                if (BaseConstant.AC_TYPE == 2 && isShareModel) {
                    // infoId is read from the "Info" object of the response data; picturePath
                    // passed to the share call is null when no image was attached.
                    int infoId = object.getJSONObject("Info").getIntValue("infoId");
                    ShareUtil.publishShare(1, jokeContent.getText().toString(), infoId, picturePath,
                        PublishJokeActivity.this);
                }
                finish();
            } else {
                ZandoJiToast.shows(PublishJokeActivity.this, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
            }
            Log.i(TAG, "##### onSuccess: =============上传整个段子成功");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            proDialog.dismiss();
            ZandoJiToast.shows(PublishJokeActivity.this, getString(R.string.Error_Network), Toast.LENGTH_LONG);
            Log.i(TAG, "##### onError: ==========上传整个段子失败");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Nothing is dismissed here because the network-lost handler dismisses proDialog
            // itself before calling cancel.
            Log.i(TAG, "##### onCancelled: ==========取消上传整个段子");
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "##### onFinished: ============上传整个段子结束");
        }
    };

    /** 上传图片回调 */
    private Callback.CommonCallback<ZanDouJiDataBean> uploadCallBack = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            // On success the request is chained straight into the text upload, and proDialog stays
            // up until publishCallBack ends it; the paths come from data.System.imagePaths.
            if (result.getResult().isSuccess()) {
                JSONObject jsonObj = JSON.parseObject(result.getData());
                publish(jokeContent.getText().toString().trim(),
                    jsonObj.getJSONObject("System").getJSONArray("imagePaths"));
            } else {
                proDialog.dismiss();
                ZandoJiToast.shows(PublishJokeActivity.this, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
            }
            Log.i(TAG, "##### onSuccess:  ===============上传段子中的图片成功");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            proDialog.dismiss();
            ZandoJiToast.shows(PublishJokeActivity.this, getString(R.string.network_slow), Toast.LENGTH_LONG);
            Log.i(TAG, "##### onError:  ==============上传段子中的图片失败");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            Log.i(TAG, "##### onCancelled: ==========取消上传段子中的图片");
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "##### onFinished: =============上传段子中的图片结束");
        }
    };

    /**
     * Set only when the network drops while proDialog is showing, and cleared when the network
     * returns and publish() is run again.
     */
    private boolean isCanceledPublish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registering in onResume and unregistering in onPause means network events are handled
        // only while this screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog if the screen is stopped mid-request, so it is not left showing.
        proDialog.dismiss();
    }

    /**
     * 初始化界面
     */
    private void initUI() {

        sp = getSharedPreferences("sp_name", MODE_PRIVATE);
        isShareModel = sp.getBoolean("is_share_model", true);
        // 添加edt监听，对发布按钮进行设置
        jokeContent.addTextChangedListener(textWatcher);
        // 创建dialog
        View view = LayoutInflater.from(this).inflate(R.layout.view_publish_dialog, null);
        view.findViewById(R.id.Publish_Dialog_Photo_Btn).setOnClickListener(onClickListener);
        view.findViewById(R.id.Publish_Dialog_Photograph_Btn).setOnClickListener(onClickListener);
        // The dialog is built once here and reused each time the image area is tapped.
        photoDialog = CommonPopupDialog.builder(this, view);
        imgOpt = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.btn_publish_add)
            .setImageScaleType(ImageView.ScaleType.FIT_CENTER).setUseMemCache(true).setIgnoreGif(false).setSize(1080,
                1080)
            .build();
    }

    /**
     * xUtils binds this method to the four view ids listed in the annotation.
     */
    @Event(type = View.OnClickListener.class,
           value = {R.id.Publish_Back_But, R.id.Publish_But, R.id.PublishAdd_Delete_Btn, R.id.PublishAdd_Image})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.Publish_Back_But:
                // 返回
                finish();
                break;
            case R.id.Publish_But:
                // 发布
                publish();
                break;
            case R.id.PublishAdd_Delete_Btn:
                // 删除选择的图片
                img.setImageResource(R.drawable.btn_publish_add);
                imgDelete.setVisibility(View.GONE);
                // Clearing the path makes the next publish() skip the image upload and send
                // imgPath as null.
                picturePath = null;
                break;
            case R.id.PublishAdd_Image:
                // 添加图片
                photoDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture leaves any previously chosen picture in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTOS) {
                // 关联相册
                picturePath = ImageUtlis.getAlbumPhotos(this, data.getData());
            } else if (requestCode == REQUEST_CODE_PHOTOGRAPH) {
                picturePath = photographPath;
            }
            // 相册 与 照相的path都获取了之后
            x.image().bind(img, picturePath, imgOpt);
            imgDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击发布按钮
     */
    private void publish() {
        // Checks run in order: network first, then non-empty trimmed content, then whether an
        // image needs uploading.
        if (!NetworkUtils.isConnectInternet(this)) {
            ZandoJiToast.shows(this, getResources().getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
        } else {
            String content = jokeContent.getText().toString().trim();
            if (content.length() < 1) {
                ZandoJiToast.shows(this, getResources().getString(R.string.content_donot_null), Toast.LENGTH_LONG);
            } else {
                if (StringUtils.isEmpty(picturePath)) {
                    publish(content, null);
                } else {
                    uploadImg();
                }
                // The dialog is shown after the request is issued; the callbacks' success and
                // error paths are what dismiss it.
                proDialog.show(getResources().getString(R.string.publishing));
            }
        }
    }

    /**
     * 上传整个段子
     */
    private void publish(String content, JSONArray imgPath) {
        // Sends the "setDuan" request with the user id, session id, text and image paths, which
        // may be null. Parameters must be committed before posting.
        ZanDouJiRequestParams params =
            new ZanDouJiRequestParams(this, "http://app-server.example/api/index.php");
        params.addRequestParams("interfaceName", "setDuan");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams("content", content);
        params.addInfoParams("imgPath", imgPath);
        params.commit();
        mHttpConnect.post(params, publishCallBack);
    }

    /**
     * 上传图片
     */
    private void uploadImg() {
        ZanDouJiRequestParams params =
            new ZanDouJiRequestParams(this, "http://app-server.example/api/index.php");
        params.addRequestParams("interfaceName", "upload");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        // The selected file is attached under the form key "uploadFile"; the server's returned
        // paths feed publish(content, imgPath).
        params.upload("uploadFile", picturePath);
        params.commit();
        mHttpConnect.post(params, uploadCallBack);
    }

    /**
     * EventBus delivers String events here on the main thread; only the two NetBroadcastReceiver
     * network values are acted on.
     */
    public void onEventMainThread(String updateUI) {
        // 网络状态变化
        if (updateUI.equals(NetBroadcastReceiver.NETWORK_AVAILABLE)) {
            if (isCanceledPublish) {
                isCanceledPublish = false;
                // The resend runs the whole publish() again, rechecking network and content and
                // re-uploading any image, because paths from an earlier upload are not kept.
                publish();
            }
            Log.i(TAG, "##### onEventMainThread: ===========网络状态可用");
        } else if (updateUI.equals(NetBroadcastReceiver.NETWORK_UNAVAILABLE)) {
            // A showing proDialog is taken to mean a request is in flight, so only then is the
            // publish marked for a later retry.
            if (proDialog.isShowing()) {
                proDialog.dismiss();
                isCanceledPublish = true;
            }
            // Cancel is called on every loss of network, whether or not a publish was in progress.
            mHttpConnect.cancel();
            Log.i(TAG, "##### onEventMainThread: =============网络状态不可用");
        }
    }
}
