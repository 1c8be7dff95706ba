/*
 * Shows a bottom-aligned chooser that lets the user pick a picture from the gallery or take one
 * with the camera, then crops it to a 150 by 150 square and previews it. The context must be an
 * Activity, because each step is launched with startActivityForResult on it, and the host must
 * forward its onActivityResult calls to doInActivityResult. Gallery and camera results pass
 * through getPhotoOver to the crop intent. The crop result opens a preview whose save button
 * writes the bitmap to the crop path and hands that path to the registered Callback.
 * mResultPhotoPath and the two bitmap fields carry state between these steps.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnotra.icodestar.zandouji.Constants;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.utils.ImagesUtil;
import com.pelnotra.icodestar.zandouji.utils.UriUtil;
import com.galvomex.util.io.FileUtil;

import java.io.File;

/**
 * 选择照片用的dialog 可以选择本地 或照相
 * <p>
 * <p>
 * 可操作旋转图片
 */
public class PhotoChooserDialog extends Dialog {

    private Context mContext = null;

    /**
     * Request codes that doInActivityResult uses to tell which launched activity is returning.
     */
    private final int By_Gallery = 1001;
    private final int By_TakePhoto = 1002;
    private final int DealPhoto = 1003;

    String mResultPhotoPath = "";
    private String mServiceImgName = "";
    Bitmap mResultBitmap = null;
    Bitmap mTempResultBitmap = null;
    private PhotoChooserType mType = null;
    int mTurnRoundStatus = 0;
    String TAG = "PhotoChooserDialog";

    public PhotoChooserDialog(Context context) {
        super(context, R.style.choose_photo_dialog);
        mContext = context;
    }

    public void setDialogType(PhotoChooserType type) {
        this.mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setContentView(R.layout.layout_dialog_choose_photo);
            Window window = this.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // With bottom gravity, y lifts the dialog 20 pixels off the bottom edge.
            // setCancelable(false) stops back presses and outside touches from closing it, leaving
            // the cancel button or a successful save.
            wl.y = 20;
            window.setAttributes(wl);
            window.setGravity(Gravity.BOTTOM);
            this.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        // show() triggers onCreate and its setContentView, so the views can be found and given
        // listeners only after this call.
        this.show();
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoChooserDialog.this.cancel();
            }
        });

        findViewById(R.id.tv_byLocal).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        findViewById(R.id.tv_byTakePhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
    }

    final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        ((Activity) mContext).startActivityForResult(intent, By_Gallery);
    }

    final void openCamera() {
        // The directory is created first so the camera app can write cache_photo.jpg into it; the
        // result is later read from that file, not from the returned intent.
        File constantDir = new File(Constants.PHOTO_DIR);
        if (!constantDir.exists()) {
            constantDir.mkdirs();
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.PHOTO_DIR, "cache_photo.jpg")));
        ((Activity) mContext).startActivityForResult(intent, By_TakePhoto);
    }

    /**
     * 需要在调用此dialog的activity ResultCode回调中调用
     */
    public void doInActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled or failed result is ignored for every request
        // code.
        if (resultCode == -1) {
            switch (requestCode) {
                case By_Gallery:
                    String resultUrl = UriUtil.getPath(data.getData(), getContext());
                    Log.i(TAG, "resultUrl By_Gallery = " + resultUrl);
                    getPhotoOver(resultUrl);
                    break;
                case By_TakePhoto:
                    
                    File file = new File(Constants.PHOTO_DIR + "cache_photo.jpg");
                    if (file.exists()) {
                        String resultUrl_1 = file.getPath();
                        Log.i(TAG, "resultUrl By_TakePhoto = " + resultUrl_1);
                        getPhotoOver(resultUrl_1);
                    }
                    break;
                case DealPhoto:
                    openDealDialog(data);
                    break;
                default:
                    break;
            }
        }

    }

    private void openDealDialog(Intent data) {
        // mResultPhotoPath is non-empty only after getPhotoOver accepted a picture; from here on
        // it points at CROP_PHOTO_PATH, the path the callback receives.
        if (!mResultPhotoPath.equals("")) {
            mResultPhotoPath = Constants.CROP_PHOTO_PATH;//裁减完的照片所在地址
            final File resultFile = FileUtil.createFile(mResultPhotoPath);//新建的地址
            if (data != null && resultFile != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The crop intent asked for return-data, so the cropped bitmap arrives in the
                    // "data" extra instead of a file.
                    mResultBitmap = (Bitmap) extras.get("data");
                }
                LayoutInflater inflater = getLayoutInflater();
                View myLayout = inflater.inflate(R.layout.layout_photo_preview_dialog, (ViewGroup) findViewById(R.id.layout_preview_dialog));
                final ImageView imageView = (ImageView) myLayout.findViewById(R.id.photo);
                final Button saveButton = (Button) myLayout.findViewById(R.id.agree);
                final Button cancleButton = (Button) myLayout.findViewById(R.id.cancle);
                final Button rotateButton = (Button) myLayout.findViewById(R.id.rotation);
                final Dialog dialog = new Dialog(mContext, R.style.choose_photo_dialog);
                imageView.setImageBitmap(mResultBitmap);
                dialog.setContentView(myLayout);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                WindowManager m = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
                // The preview is as wide as the display minus 20 pixels.
                lp.width = (int) m.getDefaultDisplay().getWidth() - 20;
                dialogWindow.setAttributes(lp);
                dialog.show();
                //取消图片
                cancleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mResultBitmap = null;
                        mTempResultBitmap = null;
                        dialog.dismiss();
                    }
                });
                //保存图片
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the rotated bitmap if there is one, otherwise the cropped
                        // original. It then calls the callback, recycles both bitmaps, and closes
                        // the preview and the chooser.
                        if (mTempResultBitmap != null || mResultBitmap != null) {
                            ImagesUtil.compressImage(mTempResultBitmap != null ? mTempResultBitmap : mResultBitmap, resultFile);
                            if (mCallback != null) {
                                mCallback.execute(mResultPhotoPath);
                            }
                            releaseResource();
                            dialog.dismiss();
                            cancel();
                        }
                    }
                });
                //旋转图片
                rotateButton.setOnClickListener(new View.OnClickListener() {
                    int option = 1;

                    @Override
                    public void onClick(View v) {
                        // setRotation stores its result in mTempResultBitmap, so later clicks
                        // rotate the bitmap shown last and the turns add up; save then writes that
                        // rotated copy.
                        Bitmap rotateToBitmap = setRotation(mTempResultBitmap != null ? mTempResultBitmap : mResultBitmap, option);
                        if (mTempResultBitmap == null) {
                            imageView.setImageBitmap(rotateToBitmap);
                            option++;
                            if (option == 4) {
                                option = 0;
                            }
                        } else {
                            imageView.setImageBitmap(rotateToBitmap);
                            mTempResultBitmap = rotateToBitmap;
                        }
                    }
                });
            }
        }
    }

    /**
     * Frees only the rotated bitmap, and clears mContext only when that bitmap existed.
     */
    final void releaseSource() {
        if (mTempResultBitmap != null && !mTempResultBitmap.isRecycled()) {
            mTempResultBitmap.recycle();
            mTempResultBitmap = null;
            mContext = null;
            System.gc();
        }
    }

    private void getPhotoOver(String resultUrl) {
        // Only .jpg, .png, .gif, .bmp and .jpeg pass, compared after lower-casing, so a name
        // ending in .JPG is accepted. The path is stored before the existence check, so it is kept
        // even when the file is missing.
        String extName = FileUtil.getExtName(resultUrl);
        if (extName != null) {
            Log.i(TAG, "extName1 = " +extName);
            extName = extName.toLowerCase();
            Log.i(TAG, "extName2 = " +extName);
            if (extName.equals(".jpg") || extName.equals(".png")
                    || extName.equals(".gif")
                    || extName.equals(".bmp") || extName.equals(".jpeg")) {
                if (!resultUrl.equals("")) {
                    mResultPhotoPath = resultUrl;
                    if (FileUtil.isFileExist(resultUrl)) {
                        startPhotoZoom(Uri.fromFile(new File(resultUrl)));
                    }
                }
            }
        }
    }

    /**
     * @param uri
     * @TODO 裁剪方法
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的Intent中设置显示的view可以剪裁，如果在MediaStore.EXTRA_OUTPUT有值，则裁剪完之后会存在mediaOutput的文件中
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高切忌不要太大,默认会占用很多内存导致产生oom，一定要加以控制，
        // 例如：设置出粗值后加属性 android：largeHeap="true"
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // return-data true makes the crop activity put the bitmap in the result extras, which
        // openDealDialog reads; outputX and outputY keep it at 150 by 150.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        ((Activity) mContext).startActivityForResult(intent, DealPhoto);
    }

    /**
     * @param option 0操作为不动,1操作为顺时针方向旋转90度,2操作为顺时针方向旋转180度,3操作为顺时针方向旋转270度
     */
    final Bitmap setRotation(Bitmap b, int option) {
        mTempResultBitmap = b;
        Matrix netMatrix = new Matrix();
        int i = 0;
        // Maps option 0 to 3 to 0, 90, 180 or 270 degrees clockwise, and any other value to 0.
        // createBitmap returns a new bitmap sized to the rotated image, so 150x100 becomes 100x150
        // at 90 degrees.
        switch (option) {
            case 0:
                i = 0;
                break;
            case 1:
                i = 90;
                break;
            case 2:
                i = 180;
                break;
            case 3:
                i = 270;
                break;
            default:
                break;
        }
        netMatrix.setRotate(i);
        mTempResultBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), netMatrix, true);
        return mTempResultBitmap;
    }

    /**
     * 释放资源
     */
    public void releaseResource() {
        // Recycles each bitmap before dropping its reference so the pixel memory is freed at once.
        // Clearing mContext means openGallery, openCamera and startPhotoZoom can no longer run on
        // this instance.
        if (mResultBitmap != null && !mResultBitmap.isRecycled()) {
            mResultBitmap.recycle();
        }
        if (mTempResultBitmap != null && !mTempResultBitmap.isRecycled()) {
            mTempResultBitmap.recycle();
        }
        if (mResultBitmap != null) {
            mResultBitmap = null;
        }
        if (mTempResultBitmap != null) {
            mTempResultBitmap = null;
        }
        mContext = null;
    }

    Callback mCallback;

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Receives the path of the saved cropped file once the user taps save in the preview.
     */
    public interface Callback {
        void execute(String photoPath);
    }

    /**
     * 照片模块类型 普通 和战队照片
     */
    public static enum PhotoChooserType {
        UserPhoto, TeamPhoto
    }
}
