/*
 * Shows the bitmap that PictureActivity left in MadeImg.bitmap and offers saving, publishing, or
 * going back to make it again. A long press on the image writes it as a JPEG to a random-named
 * file under external storage. Publishing needs a nonzero BaseConstant.USER_ID; it writes the
 * bitmap to the same path, checks that the file is there and not empty, then uploads it with the
 * user and session ids while a loading dialog blocks the screen. Going back and remaking both
 * start a new PictureActivity with the same params extra and finish this one.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.MadeImg;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_preview_picture)
public class PreviewPictureActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "PreviewPictureActivity";
    @ViewInject(R.id.but_pictureBack)
    private Button but_pictureBack;
    @ViewInject(R.id.tv_pictureDescription)
    private TextView tv_desc;
    @ViewInject(R.id.but_publishPhoto)
    private Button but_publishPhoto;
    @ViewInject(R.id.tv_restartPhoto)
    private TextView tv_restartPhoto;
    @ViewInject(R.id.iv_listImg)
    private ImageView iv_listImg;

    private Context context;
    /**
     * Chosen once in initUI, so repeated saves and a later publish all write to the same file.
     */
    private String sdPath;
    /**
     * Holds the same bitmap as MadeImg.bitmap at the time initUI runs.
     */
    private Bitmap bm;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        initUI();
        saveImg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only if it is no longer the shared MadeImg.bitmap, so the shared
        // one stays usable.
        if (bm != null && bm != MadeImg.bitmap) {
            bm.recycle();
        }
    }

    private void initUI() {
        but_pictureBack.setOnClickListener(this);
        tv_desc.setText("预览");
        but_publishPhoto.setOnClickListener(this);
        tv_restartPhoto.setOnClickListener(this);
        // getSDPath also creates the image directory.
        sdPath = getSDPath();
        bm = MadeImg.bitmap;
        iv_listImg.setImageBitmap(bm);
    }

    private void saveImg() {
        iv_listImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveImgToSD();
                return false;
            }
        });
    }


    private void saveImgToSD() {
        // Any existing file is deleted before the write; the result of delete is ignored.
        File file = new File(sdPath);
        if (file != null) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(sdPath);
            if (fos != null) {
                // Written as JPEG at quality 90; any stream error shows the failure toast.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            }
            ZandoJiToast.shows(context, "保存图片成功！", Toast.LENGTH_SHORT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ZandoJiToast.shows(context, "保存图片失败！", Toast.LENGTH_SHORT);
        } catch (IOException e) {
            e.printStackTrace();
            ZandoJiToast.shows(context, "保存图片失败！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns <external storage>/zandouji/zandouji_images/<32 hex chars>.png, made from a UUID
     * with its dashes removed; the mkdirs result is not checked.
     */
    public String getSDPath() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirPath = sdCardPath + "/zandouji/zandouji_images";
        String fileName = "/" + uuid + ".png";
        File sf = new File(dirPath);
        if (!sf.exists()) {
            sf.mkdirs();
        }
        return sf.getPath() + fileName;
    }

    /**
     * Writes a JPEG at quality 100; exceptions are only printed, so callers must check the file
     * themselves, as publishPicture does.
     */
    public void savePic(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            if (fos != null) {
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.but_publishPhoto://  发布图片
                publishPicture();
                break;
            // The new PictureActivity fetches the image list again, because it runs its request in
            // onCreate.
            case R.id.tv_restartPhoto://  重新制作图片
                goToPictureActivityUI();
                finish();
                break;
            case R.id.but_pictureBack://  返回
                goToPictureActivityUI();
                finish();
                break;
        }
    }

    private void publishPicture() {
        // A USER_ID of 0 counts as not logged in, and nothing is saved or sent.
        if (BaseConstant.USER_ID == 0){
            ZandoJiToast.shows(context, "请先登录哦！", Toast.LENGTH_SHORT);
        }else {
            loadingDialog = new LoadingDialog(this, R.style.mdialog);
            loadingDialog.show();
            // Outside taps cannot close the dialog. It is dismissed on success, on error, or if the
            // file cannot be written.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setText("正在发布中...");
            // Because savePic swallows its errors, the existence and length check that follows is
            // the only way a failed write is detected.
            savePic(bm, sdPath);
            File picFile = new File(sdPath);
            if (!picFile.exists() || picFile.length() == 0) {
                loadingDialog.dismiss();
                ZandoJiToast.shows(context, "图片保存失败，无法发布！", Toast.LENGTH_SHORT);
                return;
            }
            upLoadToService(sdPath);

        }
    }

    private void upLoadToService(String path) {
        // Sends the file as "uploadFile" to the setCreate interface, together with the user id and
        // the session id.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.service.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "setCreate");
        params.upload("uploadFile", path);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.commit();
        mHttpConnect.post(params, upLoadCallBack);
    }

    private Callback.CommonCallback<ZanDouJiDataBean> upLoadCallBack = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            // A successful upload also starts a new PictureActivity, but this activity is not
            // finished here.
            if (result.getResult().isSuccess()){
                ZandoJiToast.shows(context, "上传图片成功！", Toast.LENGTH_SHORT);
                goToPictureActivityUI();
            }else {
                String resultDescr = result.getResult().getResultDescr();
                ZandoJiToast.shows(context, resultDescr, Toast.LENGTH_SHORT);
            }
            // The dialog is dismissed for both outcomes of the server reply.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError:   ====连接错误");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ZandoJiToast.shows(context, "发布失败，请检查网络！", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            Log.i(TAG, "##### onCancelled: == 取消连接");
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "##### onFinished: == 连接结束" );
        }
    };

    /**
     * Forwards this screen's own "params" extra, which PictureActivity set, so the new screen asks
     * for the same title.
     */
    private void goToPictureActivityUI() {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("params", getIntent().getStringExtra("params"));
        startActivity(intent);
    }

    /**
     * 压缩图片
     *
     * @param beforeBitmap 压缩前的图片
     * @return
     */
    private Bitmap compressImage(final Bitmap beforeBitmap) {
        Bitmap afterBitmap = null;
        // Compresses once at quality 100; while the result is over 100 KB it tries again at 50,
        // 40, 30 and so on, going down 10 each pass. Integer division means 103423 bytes (100)
        // stops the loop while 103424 bytes (101) does not. If the quality goes below 0,
        // Bitmap.compress throws. A null input returns null.
        int i = 0;
        final int length = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (beforeBitmap != null) {
            beforeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 50;
            while (baos.toByteArray().length / 1024 > length) {
                baos.reset();
                beforeBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
                i++;
            }
            Log.i(TAG, "##### compressImage:  =======循环次数==" + i);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            afterBitmap = BitmapFactory.decodeStream(bais);
        }
        return afterBitmap;
    }
}
