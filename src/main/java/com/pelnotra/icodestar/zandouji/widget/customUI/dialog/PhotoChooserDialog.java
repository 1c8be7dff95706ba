/*
 * Offers a small dialog for picking a profile picture from the gallery or the camera, then passes
 * it through the system crop activity and reports the resulting file path to an ImagePathListener.
 * Every external step is started with startActivityForResult on the hosting Activity, so the
 * owning Activity must forward its onActivityResult calls to doInActivityResult, which dispatches
 * on the three request codes. The momentFile field carries the current image file from the camera
 * or gallery step into the crop step, and then holds the crop output that is saved. On API 24 and
 * above the cropped file is rewritten and reported directly; below that, the cropped bitmap
 * returned in the intent is shown in a preview dialog with rotation before it is saved.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.utils.AppConfig;
import com.pelnotra.icodestar.zandouji.utils.FCache;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.galvomex.common.util.PathUtil;

import java.io.File;

/**
 * 用于头像存档选择
 */
public class PhotoChooserDialog extends Dialog {
	private String TAG = "PhotoChooserDialog";
	/**
	 * Must be an Activity, since every launch casts it to Activity to start activities for result.
	 */
	private Context mContext = null;

	/**
	 * Request codes passed to startActivityForResult and matched again in doInActivityResult; the
	 * host should not use these values for its own requests.
	 */
	private final int By_Gallery = 1001;
	private final int By_TakePhoto = 1002;
	private final int DealPhoto = 1003;
	/**
	 * Image file shared between steps: set to the new camera target or the picked gallery file,
	 * then replaced by the crop output file in startPhotoZoom(File), and read back by
	 * savePhotoZoom.
	 */
	private File momentFile;

	/**
	 * Path the final image is written to on the pre-24 path; it must be non-empty before
	 * openDealDialog does anything, and getPhotoOver fills it with the picked path.
	 */
	private String mResultPhotoPath = "";

	/**
	 * Bitmap returned by the pre-24 crop; mTempResultBitmap holds its latest rotated copy until
	 * the user confirms or cancels.
	 */
	private Bitmap mResultBitmap = null;
	private Bitmap mTempResultBitmap = null;
	private PhotoChooserType mType = null;
	/**
	 * Quarter turns applied in the preview, cycling 0 to 3 for 0, 90, 180 and 270 degrees.
	 */
	private int mTurnRoundStatus = 0;// 旋转状态
	private ImagePathListener mImagePathListener;

	public PhotoChooserDialog(Context context) {
		super(context, R.style.choose_photo_dialog);
		mContext = context;
	}

	public void setDialogType(PhotoChooserType type) {
		//区别 要上传图片的 路径变量
		mType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(R.layout.view_dialog_choode_photo);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Shifts the window 20 pixels on the y axis from the centered position set below.
			lp.y = 20;
			window.setAttributes(lp);
			window.setGravity(Gravity.CENTER);
			setCancelable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showDialog() {
		// show() must come first: the dialog's onCreate, which sets the content view, runs on the
		// first show, and the findViewById calls below need that view.
		show();
		// 从本地选取
		findViewById(R.id.tv_byLocal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断相册位置的版本
				if (Build.VERSION.SDK_INT >= 24) {//7.0系统
					openGallery24();
				} else {
					openGallery();
				}
				// The chooser closes right after launching; the result arrives later through
				// doInActivityResult, not through this dialog's views.
				dismiss();
			}
		});
		// 拍照上传
		findViewById(R.id.tv_byTakePhoto).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Build.VERSION.SDK_INT >= 24) {//7.0系统
							// On API 24 and above the photo goes to a new timestamped file in the
							// photo cache directory, remembered in momentFile so the result step
							// can find it.
							openCamera24();
						} else {
							openCamera();
						}
						dismiss();
					}
				});
	}

	/**
	 * 打开相册选择
	 */
	private void openGallery() {
		// Asks any openable-content provider for an image of any type; the result comes back under
		// By_Gallery.
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		((Activity) mContext).startActivityForResult(getImage, By_Gallery);
	}

	/**
	 * 打开相册选择
	 */
	private void openGallery24() {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		((Activity) mContext).startActivityForResult(getImage, By_Gallery);
	}

	/**
	 * 拍照上传
	 */
	private void openCamera() {
		// Creates the head cache directory first so the camera app has a place to write the fixed
		// name cache_photo.jpg.
		File dirFile = new File(AppConfig.HeadCachePath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//设置图片的位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(AppConfig.HeadCachePath, "cache_photo.jpg")));
		((Activity) mContext).startActivityForResult(intent, By_TakePhoto);
	}

	/**
	 * 7.0系统拍照上传
	 */
	private void openCamera24() {
		String cacheDir = FCache.getInstance().getPhotoCacheDir();
		// The millisecond timestamp gives each capture its own file name, of the form
		// head_<millis>.jpg.
		momentFile = new File(cacheDir, "head_" + System.currentTimeMillis()
				+ ".jpg");

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(momentFile));
		((Activity) mContext).startActivityForResult(intent, By_TakePhoto);
	}

	/**
	 * 回传数据
	 */
	public void doInActivityResult(int requestCode, int resultCode, Intent intent) {
		// Ignores canceled or failed results, so nothing after a back press touches momentFile or
		// the listener.
		if (resultCode != Activity.RESULT_OK)
			return;
		String resultUrl;
		switch (requestCode) {
			case By_Gallery: //相册
				if (Build.VERSION.SDK_INT >= 24) {//7.0系统
					resultUrl = ImageUtils.getImagePath(intent.getData(),getContext());
					Log.i(TAG, "##### doInActivityResult:  =====打开相册路径==" + resultUrl);
					// Keeps the picked file so startPhotoZoom(File) can take its extension for the
					// crop output name.
					momentFile = new File(resultUrl);
					getPhotoOver(resultUrl);
				} else {
					//获得路径
					resultUrl = ImageUtils.getImagePath(intent.getData(),getContext());
					//处理逻辑
					getPhotoOver(resultUrl);
				}
				break;
			case By_TakePhoto://照相

				if (Build.VERSION.SDK_INT >= 24) {//7.0系统
					// If the camera wrote nothing, the result is dropped without any message.
					if (momentFile != null && momentFile.exists()) {
						resultUrl = momentFile.getPath();
						Log.i(TAG, "##### doInActivityResult:  === 拍照保存的路径==" +resultUrl);
						getPhotoOver(resultUrl);
					}
				} else {
					File file = new File(AppConfig.HeadCachePath + "cache_photo.jpg");
					if (file.exists()) {
						resultUrl = file.getPath();
						getPhotoOver(resultUrl);
					}else {
						Log.i(TAG, "##### doInActivityResult: 拍照文件不存在！");
						return;
					}
				}
				break;
			case DealPhoto://裁剪
				if (Build.VERSION.SDK_INT >= 24) {//7.0系统
					// On API 24 and above the crop wrote to momentFile; below that, the cropped
					// bitmap travels in the intent extras under data, because return-data was
					// requested.
					savePhotoZoom(intent);
				}else {
					//显示调整结果界面
					openDealDialog(intent);
				}

				break;
			default:
				break;
		}

	}

	/**
	 * 显示调整结果界面
	 *
	 * @param intent
	 */
	private void openDealDialog(Intent intent) {
		//初始化路径
		if(!mResultPhotoPath.equals("")) {
			// Runs only after getPhotoOver stored a non-empty picked path; the path is then
			// replaced by the fixed head path, so the cropped image is saved there rather than
			// over the source.
			mResultPhotoPath = AppConfig.HeadPath;
			final File file = PathUtil.createnNewFile(mResultPhotoPath);

			//保存图片
			if (intent != null && file != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// With return-data, the crop result carries a small bitmap under the data key,
					// sized 150 by 150 as requested in startPhotoZoom(Uri).
					mResultBitmap = (Bitmap) extras.get("data");
				}

				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(
						R.layout.view_layout_photo_preview_dialog,
						(ViewGroup) findViewById(R.id.layout_preview_dialog));
				final ImageView icon = (ImageView) layout.findViewById(R.id.photo);
				Button agree = (Button) layout.findViewById(R.id.agree);
				Button cancel = (Button) layout.findViewById(R.id.cancle);
				Button rotation = (Button) layout.findViewById(R.id.rotation);


				final Dialog tips = new Dialog(mContext,
						R.style.choose_photo_dialog);

				icon.setImageBitmap(mResultBitmap);
				tips.setContentView(layout);
				Window dialogWindow = tips.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();

				WindowManager windowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();

				int width = display.getWidth();

				// Makes the preview 20 pixels narrower than the screen; for a 1080 pixel display
				// the width is 1060.
				lp.width = width - 20;
				dialogWindow.setAttributes(lp);
				tips.show();

				//取消
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel frees only the rotated copy; mResultBitmap stays until
						// releaseResource.
						releaseSource();
						tips.dismiss();

					}
				});
				agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {//保存

						tips.dismiss();
						//替换

						if (mTempResultBitmap != null) {
							// A rotated copy, if any, replaces the original so the saved file
							// matches what the preview shows.
							mResultBitmap = mTempResultBitmap;
							mTempResultBitmap = null;
						}

						PathUtil.saveMyBitmap(file, mResultBitmap);
						if (mImagePathListener != null) {
							// Reports the fixed head path, not the picked source path.
							mImagePathListener.execute(mResultPhotoPath);
						}
					}
				});
				//旋转
				rotation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Cycles 0, 1, 2, 3, 0; each press rotates the unrotated mResultBitmap to
						// the new absolute angle, so turns do not compound.
						if (mTurnRoundStatus != 3) {// 3：最大值切换

							mTurnRoundStatus++;
						} else {
							mTurnRoundStatus = 0;
						}

						icon.setImageBitmap(setRotation(mResultBitmap,
								mTurnRoundStatus));
					}
				});
			}
		}

	}

	/**
	 * 图片处理逻辑
	 *
	 * @param resultUrl
	 *            路径
	 */
	private void getPhotoOver(String resultUrl) {
		// Rejects paths without an extension or with one outside jpg, png, gif, bmp and jpeg,
		// compared case-insensitively, so PHOTO.JPG passes.
		String ext = PathUtil.getExtName(resultUrl);
		if (ext != null) {
			ext = ext.toLowerCase();
		}else {
			return;
		}
		//图片格式有误
		if (!ext.equals(".jpg") && !ext.equals(".png") && !ext.equals(".gif") && !ext.equals(".bmp") && !ext.equals(".jpeg")) {
			ZandoJiToast.shows(mContext, "图片格式有误，请选择正确格式的图片！",Toast.LENGTH_SHORT);
			return;
		}

		if (Build.VERSION.SDK_INT >= 24) {//7.0系统
			/** 使用File照相获取uri 需要如下处理 */
			File oldPic = new File(resultUrl);
			// On API 24 and above the file is cropped through a content URI looked up in
			// MediaStore rather than a file URI.
			startPhotoZoom(oldPic);
		} else {
			if (!resultUrl.equals("")) {
				//路径保存起来
				mResultPhotoPath = resultUrl;

				// If PathUtil.checkPhoto refuses the path, no crop starts and nothing is reported.
				if (PathUtil.checkPhoto(resultUrl)) {
					File oldPic = new File(resultUrl);
					//直接跳转到裁剪界面
					startPhotoZoom(Uri.fromFile(oldPic));

				}
			}
		}

	}

	/**
	 * 调用系统的裁剪
	 *
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop scaled to 150 by 150 with the bitmap returned in the result
		// intent; openDealDialog reads it under the data key.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);//可根据界面大小改变
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		((Activity) mContext).startActivityForResult(intent, DealPhoto);
	}


	/**
	 * 调用系统的裁剪
	 * 7.0系统
	 *
	 * @param file
	 */
	private void startPhotoZoom(File file) {
		//获取uri
		Uri mImageCaptureUri = null;
		if (Build.VERSION.SDK_INT >= 24) {
			// getImageContentUri may insert a new MediaStore row when the file is not indexed yet;
			// a null URI means the file was missing.
			mImageCaptureUri = getImageContentUri(mContext, file);
		} else {
			mImageCaptureUri = Uri.fromFile(file);
		}
		//打开裁剪界面
		if (mImageCaptureUri == null) {
			ZandoJiToast.shows(mContext, "打开系统内置裁剪程序失败",Toast.LENGTH_SHORT);
			return;
		} else {
			//地址传递
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(mImageCaptureUri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 150);//可根据界面大小改变
			intent.putExtra("outputY", 150);

			// The crop output reuses the source extension: for a source ending in .png and a
			// millisecond value of 123, the output is <crop cache>/123.png, and momentFile now
			// points there for savePhotoZoom.
			String ext = getExtName(momentFile.getAbsolutePath());
			Log.i(TAG, "##### startPhotoZoom:  ===" + ext);
			if (ext != null) {
				String cacheDir = FCache.getInstance().getCropCacheDir();
				String filename = cacheDir + File.separator + System.currentTimeMillis() + ext;
				momentFile = new File(filename);
				//添加输出
				mImageCaptureUri = Uri.parse("file://" + filename);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				//输出
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

				intent.putExtra("noFaceDetection", true);
				((Activity) mContext).startActivityForResult(intent, DealPhoto);
			}
		}
	}

	/**
	 * 裁剪完毕，保存数据
	 *
	 * @param intent
	 */
	private void savePhotoZoom(Intent intent) {
		//保存图片
		if (momentFile != null && momentFile.exists()) {
			//获取扩展名
			String ext = getExtName(momentFile.getAbsolutePath());
			if (ext != null) {
				String fileName = momentFile.getAbsolutePath();
				//将图片保存，获得bitmap
				Log.i(TAG, "##### savePhotoZoom:  ==" + fileName);
				// Decodes the crop output before deleting it, then writes the bitmap back under
				// the same name as PNG; the quality 90 has no effect on lossless PNG, and the name
				// keeps whatever extension it had.
				Bitmap bitmap = BitmapFactory.decodeFile(fileName);
				File f = new File(fileName);
				if (f.exists()) {
					f.delete();
				}
				java.io.FileOutputStream out = null;
				try {
					out = new java.io.FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
					Log.i(TAG, "### 已经保存");
					if (mImagePathListener != null) {
						// The listener gets the crop output path only after the write and flush
						// succeed; on an exception a toast is shown instead.
						mImagePathListener.execute(fileName);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ZandoJiToast.shows(mContext, "图片保存失败", Toast.LENGTH_SHORT);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (java.io.IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 获取扩展名
	 *
	 * @param allname
	 * @return 扩展名
	 */
	private static String getExtName(String allname) {
		// Returns the text from the last dot, dot included: a.jpg gives .jpg, while "a.", a name
		// with no dot, null or empty gives null.
		String ext = null;
		if (!TextUtils.isEmpty(allname)) {
			int i = allname.lastIndexOf('.');
			if (i > -1 && i < allname.length() - 1) {
				ext = "." + allname.substring(i + 1);
			}
		}
		return ext;
	}

	/**
	 * 获取图片文件的content uri
	 * @param context
	 * @param imageFile 图片文件
	 * @return
	 */
	private static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// With no row found, an existing file is registered as a new row and the insert URI is
			// returned; a missing file yields null.
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * 按旋转状态旋转位图
	 *
	 * @param bt
	 *            位图
	 * @param turnRoundStatus
	 *            旋转状态
	 * @return 位图
	 */
	private Bitmap setRotation(Bitmap bt, int turnRoundStatus) {
		// Status values outside 0 to 3 leave the matrix as identity, so the copy is unrotated; the
		// new bitmap is kept in mTempResultBitmap for the agree button.
		mTempResultBitmap = bt;
		Matrix m = new Matrix();
		switch (turnRoundStatus) {
			case 0:
				m.setRotate(0);
				break;
			case 1:
				m.setRotate(90);// 顺时针旋转90度
				break;
			case 2:
				m.setRotate(180);
				break;
			case 3:
				m.setRotate(270);
				break;
		}
		mTempResultBitmap = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(),
				bt.getHeight(), m, true);
		return mTempResultBitmap;
	}

	/**
	 * 释放本界面资源
	 */
	private void releaseSource() {
		// Used on cancel: recycles just the rotated copy and clears the field.
		if (mTempResultBitmap != null && !mTempResultBitmap.isRecycled()) {
			mTempResultBitmap.recycle();
			mTempResultBitmap = null;
			System.gc();
		}

	}

	/**
	 * 注销资源
	 */
	public void releaseResource() {
		// Recycles both bitmaps and drops the context; after this the dialog cannot launch
		// anything, since each launch casts mContext to Activity.
		if (mResultBitmap != null && !mResultBitmap.isRecycled()) {
			mResultBitmap.recycle();
		}
		if (mTempResultBitmap != null && !mTempResultBitmap.isRecycled()) {
			mTempResultBitmap.recycle();
		}
		mResultBitmap = null;
		mTempResultBitmap = null;
		mContext = null;
	}

	/**
	 * Receives the final image path: the rewritten crop file on API 24 and above, the fixed head
	 * path below.
	 */
	public interface ImagePathListener {
		/**
		 * 回传图片路径
		 *
		 * @param mPath
		 *             路径
		 */
		void execute(String mPath);
	}

	public enum PhotoChooserType {
		/**
		 * 用户图像类型
		 */
		UserPhoto,
		/**
		 * 车队图像类型
		 */
		TeamPhoto
	}

	/**
	 * 回调
	 *
	 * @param imagePathListener
	 */
	public void setCallback(ImagePathListener imagePathListener) {
		// Set this before any result arrives; without a listener the image is still saved but no
		// path is reported.
		mImagePathListener = imagePathListener;

	}
}
