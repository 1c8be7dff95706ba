/*
 * Publishes a chosen video with a text description. The VideoInfo from the intent decides the
 * path. A network video (type 1) is published at once with its own URL, title and image. Any other
 * type is uploaded first, the file and then its cover if one exists, with uploadCallBack chaining
 * each step and the last step calling the publish request with the returned paths. The publish
 * answer arrives in this activity's onSuccess and onError. A network loss during a publish cancels
 * the request, and the next network-available event starts the whole publish again.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.basebean.SearchBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.VideoInfo;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.receiver.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ShareUtil;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.utils.ImageUtlis;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发布视频界面：VideoListActivity 选好的视频（extra "videoInfo"）加上一段描述
 */
@ContentView(R.layout.activity_publish_video)
public class PublishVideoActivity extends BaseActivity {
    private static final String TAG = "PublishVideoActivity";

    /**
     * Endpoint for both the upload requests and the setVideo publish request.
     */
    private static final String URL = "http://api.example/api/index.php";

    @ViewInject(R.id.Publish_But)
    private Button publishBut = null;

    @ViewInject(R.id.PublishVideo_Content)
    private EditText videoContent = null;

    @ViewInject(R.id.PublishVideo_Image)
    private ImageView videoImage = null;

    @ViewInject(R.id.PublishVideo_Title)
    private TextView videoTitle = null;

    private SharedPreferences sp;
    /**
     * Read once in initUI (default true); together with BaseConstant.AC_TYPE it decides whether a
     * successful publish is shared.
     */
    private boolean isShareModel;

    /** 选中的视频，没有选时为 null */
    private VideoInfo videoInfo = null;
    /** 本地视频没有录制缩略图时，从视频里取的一帧封面 */
    private Bitmap localCover = null;
    /** 本地视频上传后的地址 */
    private String videoPath = null;
    /** 本地视频封面上传后的地址 */
    private String coverPath = null;

    /** 内容输入框监听 */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Recolours the publish button on every edit.
            updatePublishButton();
        }
    };

    /** 上传本地视频及其封面回调 */
    private Callback.CommonCallback<ZanDouJiDataBean> uploadCallBack = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                // Takes the first entry of Data.System.imagePaths from the upload answer; for
                // {"System":{"imagePaths":["p"]}} the path is "p".
                String path = JSON.parseObject(result.getData()).getJSONObject("System").getJSONArray("imagePaths")
                    .getString(0);
                // publish() resets both paths to null before the video upload, so the first
                // success is always the video and the second is its cover; this relies on only one
                // upload running at a time.
                if (videoPath == null) {
                    // The video went up first; its cover, if there is one, goes next.
                    videoPath = path;
                    // The cover is either the recorded thumbnail path or the extracted frame as
                    // bytes; with no cover the publish goes ahead at once.
                    Object cover = getLocalCover();
                    if (cover != null) {
                        uploadFile(cover);
                        return;
                    }
                } else {
                    coverPath = path;
                }
                // coverPath is still null when no cover was uploaded, and the publish then sends
                // no imgPath.
                publish(videoContent.getText().toString().trim(), videoPath, videoInfo.getVideoName(), coverPath);
            } else {
                // A server-side failure stops the chain; the dialog closes and the result code is
                // shown as a hint.
                proDialog.dismiss();
                ZandoJiToast.shows(PublishVideoActivity.this,
                    HintUtil.hintLanguage(result.getResult().getResultCode(), PublishVideoActivity.this), Toast.LENGTH_LONG);
            }
            Log.i(TAG, "##### onSuccess:  ===============上传视频文件结束");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A network failure of either upload ends the chain as well; nothing is retried here.
            proDialog.dismiss();
            ZandoJiToast.shows(PublishVideoActivity.this, getString(R.string.network_slow), Toast.LENGTH_LONG);
            Log.i(TAG, "##### onError:  ==============上传视频文件失败");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * Set when the network drops while the progress dialog is showing; cleared when the publish
     * restarts.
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
        // Registered only while resumed, so network events that arrive while the screen is paused
        // are not seen.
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
        proDialog.dismiss();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        sp = getSharedPreferences("sp_name", MODE_PRIVATE);
        isShareModel = sp.getBoolean("is_share_model", true);
        videoContent.addTextChangedListener(textWatcher);
        // Null when the activity starts without the extra; showVideo, updatePublishButton and
        // publish each handle that.
        videoInfo = getIntent().getParcelableExtra("videoInfo");
        showVideo();
        updatePublishButton();
    }

    /**
     * 显示选中视频的标题和封面
     */
    private void showVideo() {
        if (videoInfo == null) {
            return;
        }
        ImageOptions imgOpt = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.btn_publish_add)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        // Type 1 is a network video with a SearchBean; any other type is a local or recorded file.
        if (videoInfo.getType() == 1) {
            // 网络视频
            SearchBean searchBean = videoInfo.getSearchBean();
            videoTitle.setText(searchBean.getTitle());
            x.image().bind(videoImage, searchBean.getImgUrl(), imgOpt);
        } else {
            // 本地或录制的视频
            videoTitle.setText(videoInfo.getVideoName());
            String[] thumbs = videoInfo.getVideoImageUrl();
            // A recorded thumbnail is preferred; otherwise a frame is taken from the file, and
            // createVideoThumbnail returns null when it cannot read one.
            if (thumbs != null && thumbs.length > 0) {
                x.image().bind(videoImage, thumbs[0], imgOpt);
            } else {
                localCover = ThumbnailUtils.createVideoThumbnail(videoInfo.getVideoUrl(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
                if (localCover != null) {
                    videoImage.setImageBitmap(localCover);
                }
            }
        }
    }

    /**
     * @return 本地视频要上传的封面：录制的缩略图路径、取出的一帧，或者 null
     */
    private Object getLocalCover() {
        // Same preference as showVideo: the thumbnail path, then the extracted frame as bytes,
        // else null, meaning no cover upload.
        String[] thumbs = videoInfo.getVideoImageUrl();
        if (thumbs != null && thumbs.length > 0) {
            return thumbs[0];
        }
        if (localCover != null) {
            return ImageUtlis.BitmapToBytes(localCover);
        }
        return null;
    }

    private void updatePublishButton() {
        // 设置发布按钮的颜色
        publishBut.setTextColor(videoInfo != null && videoContent.getText().length() > 0
            ? getResources().getColor(R.color.color4) : getResources().getColor(R.color.color5));
    }

    @Event(type = View.OnClickListener.class,
           value = {R.id.Publish_Back_But, R.id.Publish_But, R.id.PublishVideo_Select_Layout})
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
            case R.id.PublishVideo_Select_Layout:
                // 重新选择视频：选中后 VideoListActivity 会打开新的发布界面
                startActivity(new Intent(this, VideoListActivity.class));
                // This screen closes; VideoListActivity opens a new publish screen for the next
                // choice.
                finish();
                break;
        }
    }

    /**
     * 点击发布按钮
     */
    private void publish() {
        // Checks run in this order: network, chosen video, then description; the first failing one
        // shows its toast and nothing is sent.
        if (!NetworkUtils.isConnectInternet(this)) {
            ZandoJiToast.shows(this, getResources().getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
        } else if (videoInfo == null) {
            ZandoJiToast.shows(this, "请先选择视频", Toast.LENGTH_LONG);
        } else {
            String content = videoContent.getText().toString().trim();
            // The text is trimmed first, so a description of only spaces is rejected.
            if (content.length() < 1) {
                ZandoJiToast.shows(this, getResources().getString(R.string.content_donot_null), Toast.LENGTH_LONG);
            } else {
                // The dialog stays up until the publish answer or an upload failure dismisses it.
                proDialog.show(getResources().getString(R.string.publishing));
                if (videoInfo.getType() == 1) {
                    SearchBean searchBean = videoInfo.getSearchBean();
                    // Network videos need no upload; their URL, title and image go straight into
                    // the publish request.
                    publish(content, searchBean.getUrl(), searchBean.getTitle(), searchBean.getImgUrl());
                } else {
                    // A local file has to be uploaded before the server can play it.
                    videoPath = null;
                    coverPath = null;
                    // Starts the upload chain with the video file path; uploadCallBack takes it
                    // from there.
                    uploadFile(videoInfo.getVideoUrl());
                }
            }
        }
    }

    /**
     * 发布视频
     */
    private void publish(String content, String url, String title, String icon) {
        // Builds the setVideo request and passes this activity as the callback, so the answer
        // lands in onSuccess and onError below.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, URL);
        params.addRequestParams("interfaceName", "setVideo");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams("content", content);
        params.addInfoParams("url", url);
        params.addInfoParams("title", title);
        // 网络视频发成 web 视频（typeId 2），本地视频发成 7；封面是条目的第一张图
        params.addInfoParams("typeId", videoInfo.getType() == 1 ? 2 : 7);
        // imgPath is sent as a one-element JSON array, and only when an image exists.
        if (!TextUtils.isEmpty(icon)) {
            JSONArray imgPath = new JSONArray();
            imgPath.add(icon);
            params.addInfoParams("imgPath", imgPath);
        }
        // The parameters are committed before the post.
        params.commit();
        mHttpConnect.post(params, this);
    }

    /**
     * 上传本地视频或封面
     */
    private void uploadFile(Object value) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, URL);
        params.addRequestParams("interfaceName", "upload");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        // The value is either a file path string or the cover bytes, sent under the key
        // "uploadFile".
        params.upload("uploadFile", value);
        params.commit();
        // Upload answers go to uploadCallBack, not to this activity's onSuccess.
        mHttpConnect.post(params, uploadCallBack);
    }

    @Override
    public void onSuccess(ZanDouJiDataBean result) {
        // Handles only the setVideo answer.
        proDialog.dismiss();
        if (result.getResult().isSuccess()) {
            ZandoJiToast.shows(this, getResources().getString(R.string.publish_success), Toast.LENGTH_LONG);
            JSONObject object = JSON.parseObject(result.getData());
            // 分享发表的视频
            if (BaseConstant.AC_TYPE == 2 && isShareModel) {
                // The new post's id comes from Data.Info.infoId and is needed for sharing.
                int infoId = object.getJSONObject("Info").getIntValue("infoId");
                // A network video shares its own image; a local one shares the uploaded cover
                // path, which is null when no cover was uploaded.
                String cover = videoInfo.getType() == 1 ? videoInfo.getSearchBean().getImgUrl() : coverPath;
                ShareUtil.publishShare(2, videoContent.getText().toString().trim(), infoId, cover, this);
            }
            // Closes only on success; on failure the screen stays, so the user can try again.
            finish();
        } else {
            ZandoJiToast.shows(this, HintUtil.hintLanguage(result.getResult().getResultCode(), this), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        ZandoJiToast.shows(this, getString(R.string.Error_Network), Toast.LENGTH_LONG);
    }

    /**
     * Called by EventBus on the main thread for String events while this activity is registered.
     */
    public void onEventMainThread(String updateUI) {
        // 网络状态变化
        if (updateUI.equals(NetBroadcastReceiver.NETWORK_AVAILABLE)) {
            if (isCanceledPublish) {
                isCanceledPublish = false;
                // Restarts from the checks in publish(), so a local video is uploaded again from
                // the start.
                publish();
            }
        } else if (updateUI.equals(NetBroadcastReceiver.NETWORK_UNAVAILABLE)) {
            // Only a publish under way is taken up again when the network comes back.
            if (proDialog.isShowing()) {
                proDialog.dismiss();
                isCanceledPublish = true;
            }
            // Cancel is called on every network loss, even when no request is running.
            mHttpConnect.cancel();
        }
    }
}
