/*
 * Lets the user publish an installed app: pick the app on a search screen, attach screenshots from
 * the gallery or camera, write a description, then upload. Publishing is a chain of requests. Each
 * screenshot is uploaded on its own through uploadCallBack, which collects the returned server
 * paths in appImg. Once every screenshot has answered, the app icon is uploaded, and its answer
 * calls publishAppInfo, whose reply reaches this activity's own onSuccess. Network events from
 * EventBus cancel the requests when the network drops and restart the publish when it returns.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.ImageItemDecoration;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.PublishAppImageAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.receiver.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ShareUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.CommonPopupDialog;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.ImageUtlis;
import com.lorvito.fanaolibs.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布App
 */
@ContentView(R.layout.activity_publish_app)
public class PublishAppActivity extends BaseActivity {

    /**
     * Read once in initUI; isShareModel defaults to true and decides whether a successful publish
     * is shared.
     */
    private SharedPreferences sp;
    private boolean isShareModel;

    /**
     * Request code for the app picker; the gallery and camera use the literal codes 1 and 2, so
     * all three must stay distinct.
     */
    private final int RESULT_APP = 3;
    @ViewInject(R.id.Publish_Back_But)
    private Button backBut = null;
    @ViewInject(R.id.Publish_But)
    public Button publishBut = null;
    @ViewInject(R.id.PublishApp_Select)
    private Button selectApp = null;
    @ViewInject(R.id.PublishApp_Content)
    private EditText content = null;
    @ViewInject(R.id.PublishApp_ImageList)
    private RecyclerView imgList = null;

    private PublishAppImageAdapter adapter = null;

    /**
     * Server paths of uploaded images, appended in the order the answers arrive; cleared at the
     * start of each publish so a retry does not mix in old results.
     */
    private JSONArray appImg = new JSONArray();
    private PackageInfo packageInfo = null;
    /**
     * Path of the image picked or captured most recently; for the camera it is set before capture
     * starts, because the camera writes the file and returns no path.
     */
    private String picturePath = null;

    public CommonPopupDialog photoDialog = null;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Publish_Back_But:
                    finish();
                    break;
                case R.id.Publish_But:
                    publishApp();
                    break;

                case R.id.PublishApp_Select:
                    startActivityForResult(new Intent(PublishAppActivity.this, SearchAppActivity.class), RESULT_APP);
                    break;

                case R.id.Publish_Dialog_Photo_Btn:
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                    break;
                case R.id.Publish_Dialog_Photograph_Btn:
                    // The camera is told to write into a new file, named by the current time, in
                    // the app's pictures directory.
                    File savePaht = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                    picturePath = savePaht.getAbsolutePath();
                    Log.i("TSET", "###onClick: picturePath = " + picturePath);
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(savePaht)), 2);
                    break;
            }
            // Runs after every click handled here, including the back, publish and select buttons,
            // so the photo dialog closes whatever the click started.
            photoDialog.dismiss();
        }
    };
    /**
     * Receives the answers to every uploadImage call, screenshots and icon alike, and tells them
     * apart only by counting.
     */
    private Callback.CommonCallback<ZanDouJiDataBean> uploadCallBack = new Callback.CommonCallback<ZanDouJiDataBean>() {

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                // Only the first returned path is kept, since each upload sends one file.
                JSONArray jsonArray = JSON.parseObject(result.getData()).getJSONObject("System").getJSONArray("imagePaths");
                appImg.add(jsonArray.get(0));
                // All screenshots uploaded: upload the app icon next; the extra entry is the icon
                if (appImg.size() == adapter.getImagePath().size()) {
                    Bitmap bitmap = ImageUtlis.drawableToBitmap(packageInfo.applicationInfo.loadIcon(getPackageManager()));
                    byte[] bytes = ImageUtlis.BitmapToBytes(bitmap);
                    uploadImage(bytes);
                } else if (appImg.size() > adapter.getImagePath().size()) {
                    appImg.remove(appImg.size() - 1);
                    publishAppInfo(jsonArray.get(0).toString(), appImg);
                }
            } else {
                // A rejected upload ends the chain with no icon upload or publish, and the dialog
                // is closed so the user can try again.
                proDialog.dismiss();
                ZandoJiToast.shows(PublishAppActivity.this, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            proDialog.dismiss();
            ZandoJiToast.shows(PublishAppActivity.this, getString(R.string.network_slow), Toast.LENGTH_LONG);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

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
        // Registered only between onResume and onPause, so network events reach onEventMainThread
        // only while this screen is in the foreground.
        EventBus.getDefault().register(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        EventBus.getDefault().unregister(this);

    }

    private void initUI() {

        sp = getSharedPreferences("sp_name", Context.MODE_PRIVATE);
        isShareModel = sp.getBoolean("is_share_model", true);

        backBut.setText(getResources().getString(R.string.contribute_app));
        backBut.setOnClickListener(onClickListener);
        publishBut.setOnClickListener(onClickListener);
        publishBut.setTextColor(getResources().getColor(R.color.color5));
        selectApp.setOnClickListener(onClickListener);

        adapter = new PublishAppImageAdapter(this);
        imgList.setAdapter(adapter);
        // Screenshots are shown in a vertical staggered grid of three columns, spaced 20 dp apart.
        imgList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        imgList.addItemDecoration(new ImageItemDecoration(AppUtils.dpTopx(this, 20)));

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The publish button is recolored after every edit to the description.
                updatePublishButton();
            }
        });

        // The photo dialog is built once and uses onClickListener, whose Photo and Photograph
        // cases open the gallery and the camera.
        View view = LayoutInflater.from(this).inflate(R.layout.view_publish_dialog, null);
        view.findViewById(R.id.Publish_Dialog_Photo_Btn).setOnClickListener(onClickListener);
        view.findViewById(R.id.Publish_Dialog_Photograph_Btn).setOnClickListener(onClickListener);
        photoDialog = CommonPopupDialog.builder(this, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_APP:
                    // A null package info puts the select prompt back on the button, and isPublish
                    // then refuses to publish because packageInfo is null.
                    packageInfo = data.getParcelableExtra("info");
                    selectApp.setText(packageInfo == null ? getResources().getString(R.string.select_application) : packageInfo.applicationInfo.loadLabel(getPackageManager()));
                    break;

                case 1:
                    picturePath = ImageUtlis.getAlbumPhotos(this, data.getData());
                    Log.i("TEST", "###onActivityResult: picturePath = " + picturePath);
                    // Any path containing .gif is rejected with a toast; the return skips
                    // updatePublishButton.
                    if (picturePath.contains(".gif")) {
                        ZandoJiToast.shows(this, "不可添加gif图喔~", Toast.LENGTH_SHORT);
                        return;
                    }
                    adapter.updateItem(picturePath);
                    break;

                case 2:
                    // The camera result carries no path, so the one stored when capture began is
                    // added.
                    adapter.updateItem(picturePath);
                    break;
            }
            updatePublishButton();
        }
    }

    /**
     * Only recolors the button: color4 when an app is chosen, the description is not empty and the
     * last picked image file exists, color5 otherwise. Publishing itself is gated by isPublish,
     * not by this color.
     */
    public void updatePublishButton() {
        if (packageInfo != null
                && content.getText() != null
                && !TextUtils.isEmpty(content.getText().toString())
                && picturePath != null && new File(picturePath).exists()) {
            publishBut.setTextColor(getResources().getColor(R.color.color4));
        } else {
            publishBut.setTextColor(getResources().getColor(R.color.color5));
        }
    }

    /**
     * @return 检测输入是否完整，如果不完整提醒用户
     */
    private boolean isPublish() {
        String msg = null;
        String appName = selectApp.getText().toString();
        String appDescribe = content.getText().toString().trim();

        // 没选应用时按钮显示的是提示文字，不为空，所以看有没有选中的应用
        if (packageInfo == null || StringUtils.isEmpty(appName)) {
            msg = getResources().getString(R.string.select_app);
        } else if (StringUtils.isEmpty(appDescribe)) {
            msg = getResources().getString(R.string.content_donot_null);
        } else if (adapter.getImagePath().size() >= 1) {
            return true;
        } else {
            msg = getResources().getString(R.string.need_add_img);
        }
        ZandoJiToast.shows(this, msg, Toast.LENGTH_LONG);
        return false;
    }

    /**
     * 上传应用图片和图标
     */
    private void uploadImage(Object value) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, "http://api.example/app/api/index.php");
        params.addRequestParams("interfaceName", "upload");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        // The value may be a compressed File, the original path string, or the icon bytes.
        params.upload("uploadFile", value);
        params.commit();
        mHttpConnect.post(params, uploadCallBack);
    }

    /**
     * 发布app
     */
    private void publishApp() {
        if (!NetworkUtils.isConnectInternet(this)) {
            ZandoJiToast.shows(this, getResources().getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
            return;
        }

        if (!isPublish()) {
            return;
        }

        // The progress dialog stays up for the whole upload chain and is closed by a failure
        // callback or by the final onSuccess.
        proDialog.show(getResources().getString(R.string.publishing));
        appImg.clear();
        for (String path : adapter.getImagePath()) {
            // Each screenshot is compressed into a new file named by the time, with 900 passed to
            // compressToFile; if compression fails, the original path is uploaded instead.
            File comp = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            if (ImageUtlis.compressToFile(new File(path), comp, 900)) {
                // The loop does not wait between uploads; the callback counts answers instead of
                // matching them to paths.
                uploadImage(comp);
            } else {
                uploadImage(path);
            }
        }
    }

    /**
     * 发布应用信息
     */
    private void publishAppInfo(String iconPath, JSONArray jsonArray) {
        // The last request in the chain, called only from uploadCallBack after the icon is
        // uploaded; its reply goes to this activity's onSuccess and onError, not to
        // uploadCallBack.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, "http://api.example/app/api/index.php");
        params.addRequestParams("interfaceName", "setApp");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);

        params.addInfoParams("content", content.getText().toString().trim());
        // imgPath holds only the screenshot server paths, because the icon path was removed from
        // the array and is sent as icon.
        params.addInfoParams("imgPath", jsonArray);
        params.addInfoParams("appName", packageInfo.applicationInfo.loadLabel(getPackageManager()));
        params.addInfoParams("packageName", packageInfo.packageName);
        params.addInfoParams("icon", iconPath);

        params.commit();
        mHttpConnect.post(params, this);
    }

    @Override
    public void onSuccess(ZanDouJiDataBean result) {
        proDialog.dismiss();
        if (result.getResult().isSuccess()) {
            ZandoJiToast.shows(this, getResources().getString(R.string.publish_success), Toast.LENGTH_LONG);
            JSONObject object = JSON.parseObject(result.getData());
            // Sharing happens only when AC_TYPE is 2 and the stored share setting is on; it uses
            // the new infoId and the first local screenshot path.
            if (BaseConstant.AC_TYPE == 2 && isShareModel) {
                int infoId = object.getJSONObject("Info").getIntValue("infoId");
                ShareUtil.publishShare(3, content.getText().toString().trim(), infoId, adapter.getImagePath().get(0), this);
            }
            finish();
        } else {
            ZandoJiToast.shows(this, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // The base class handles the error first, then the progress dialog is closed.
        super.onError(ex, isOnCallback);
        proDialog.dismiss();
    }

    /**
     * Set when the network drops during a publish, so the next NETWORK_AVAILABLE event starts the
     * publish again.
     */
    private boolean isCanceledPublish = false;

    public void onEventMainThread(String updateUI) {
        if (updateUI.equals(NetBroadcastReceiver.NETWORK_AVAILABLE)) {
            if (isCanceledPublish) {
                isCanceledPublish = false;
                // publishApp runs from the top: it clears appImg and uploads every screenshot
                // again.
                publishApp();
            }
        } else if (updateUI.equals(NetBroadcastReceiver.NETWORK_UNAVAILABLE)) {
            // Only a publish in progress, shown by the visible dialog, is marked for retry;
            // pending requests are cancelled either way.
            if (proDialog.isShowing()) {
                proDialog.dismiss();
                isCanceledPublish = true;
            }
            mHttpConnect.cancel();
        }
    }

}
