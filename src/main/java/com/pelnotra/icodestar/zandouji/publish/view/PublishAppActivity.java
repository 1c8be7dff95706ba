/*
 * Collects an app submission: the user picks an installed app, writes a description and attaches
 * preview images, then publishes them. Tapping the app box opens AppSearchActivity for a result;
 * the returned name and package are turned into an icon bitmap, written to a PNG by saveBitmap and
 * uploaded with FileUploader. Preview images come from an ImagePicker, and on an upload-success
 * message ImageHandler appends the server path to the static previewPaths list and puts a
 * thumbnail at the front of previewGrid. PublishTask reads the description on the UI thread, sends
 * name, package, description, iconPath and previewPaths through PublishRequest in the background,
 * and on status 0 closes the screen and may share the post.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.publish.api.PublishRequest;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.utils.BitmapUtils;
import com.pelnotra.icodestar.zandouji.utils.CommentInputFilter;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.FileUploader;
import com.pelnotra.icodestar.zandouji.utils.ImageLoader2;
import com.pelnotra.icodestar.zandouji.utils.ShareHelper;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PublishAppActivity extends Activity {

    private static final String TAG = "PublishAppActivity";
    /**
     * Tells the app-picking result apart from the image picker's own requests in onActivityResult.
     */
    private static final int REQUEST_PICK_APP = 1004;

    /**
     * Kept so the AsyncTask's callback can hand the activity to ShareHelper.
     */
    private PublishAppActivity self;
    /**
     * Read once in onCreate; only the "is_share_model" flag is taken from it, defaulting to true
     * when absent.
     */
    private SharedPreferences prefs;
    /** 分享开关 默认true */
    private boolean shareModel;

    @ViewInject(R.id.titleBar)
    private RelativeLayout titleBar;
    
    /** 选择app的入口框 */
    @ViewInject(R.id.publish_app_add_RL)
    private RelativeLayout addRL;

    /** 选择应用后的名称textview */
    @ViewInject(R.id.publish_app_name_tv)
    TextView nameText;

    @ViewInject(R.id.publish_app_icon_iv)
    private ImageView iconImage;

    /** 描述框 */
    @ViewInject(R.id.publish_app_word_et)
    EditText descEdit;

    /** 添加图片按钮 */
    @ViewInject(R.id.publish_app_add_img_iv)
    ImageView addImageButton;

    /** ScrollView */
    @ViewInject(R.id.sv_scrollview)
    private ScrollView scrollView;

    /** divider */
    @ViewInject(R.id.tv_divider)
    private TextView divider;

    /**
     * Replaced with a new dialog on each image pick; it is configured but not shown here.
     */
    LoadingDialog loadingDialog = null;

    /** app名称 */
    private String appName;
    /** app包名 */
    private String appPkg;
    /** app描述 */
    private String appDesc;
    /** app icon */
    String iconPath;
    /**
     * Local PNG path of the selected app's icon, assigned by saveBitmap before any file work, so
     * it holds a path even when writing failed; this is the file handed to FileUploader.
     */
    private String iconFilePath;

    /** 返回按钮 */
    @ViewInject(R.id.iv_title_back)
    private ImageView backButton;

    /** 发布按钮 */
    @ViewInject(R.id.tv_title_btn)
    private TextView titleButton;

    /** title字 */
    @ViewInject(R.id.tv_title_name)
    private TextView titleName;

    /** 图片 */
    @ViewInject(R.id.publish_app_previews)
    GridLayout previewGrid = null;
    /**
     * Width and height, in pixels, that ImageHandler gives each preview cell; while it is 0 the
     * cells get zero size.
     */
    int previewSize = 0;

    ImagePicker imagePicker = null;

    private Menu menu = null;

    /**
     * Set on submit and cleared only when publishing fails, since success finishes the activity.
     */
    boolean submitting = false;
    Handler handler = new PublishHandler(this);
    
    ImageHandler imageHandler;
    /**
     * Holds server paths, not local ones, and is what PublishTask sends; it is static because the
     * static ImageHandler writes to it directly, and onCreate replaces it with an empty list so an
     * earlier screen's previews do not carry over.
     */
    static List<String> previewPaths;
    /**
     * Refers only to the most recently inflated preview; each upload-success message overwrites
     * both static fields.
     */
    private static View previewView;
    private static RelativeLayout previewLayout;
    
    Context context;

    @SuppressLint("NewApi") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window features; requesting a feature
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.activity_publish_app);
        context = this;
        previewPaths = new ArrayList<String>();
        
        ViewUtils.inject(this);
        self = this;
        prefs = this.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
        shareModel = prefs.getBoolean("is_share_model", true);

        // 过滤表情和特殊符号
        descEdit.setFilters(new InputFilter[] { new CommentInputFilter() });

        // The divider is optional in the layout, hence the null check before hiding it.
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        scrollView.smoothScrollTo(0, 20);

        // All theme colors come from App.colorsMap by key; Color.parseColor throws if a key maps
        // to no valid color string.
        titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
        scrollView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
        addRL.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
        nameText.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
        nameText.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
        descEdit.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
        titleButton.setTextColor(Color.parseColor(App.colorsMap.get("color30")));
        descEdit.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
        descEdit.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
        // Only skin 1 swaps the back icon; other values keep the layout's default drawable.
        if(App.skin == 1){
            backButton.setImageDrawable(this.getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
        }
        
        // 标题及发布按钮的设置
        backButton.setOnClickListener(new TitleBackListener(this));
        titleName.setText("应用投稿");
        titleButton.setText("发布");
        titleButton.setOnClickListener(new SubmitClickListener(this));

        imageHandler = new ImageHandler(this);

        // Posting defers PreviewGridPostRunnable until the grid is attached, rather than running
        // it inside onCreate before layout.
        previewGrid.post(new PreviewGridPostRunnable(this));
    }
    
    /** 用户点击listener */
    @OnClick({ R.id.publish_app_add_RL, R.id.publish_app_add_img_iv })
    public void userClick(View v) {
        // The app box opens AppSearchActivity and waits for its result under REQUEST_PICK_APP; the
        // add-image button opens the image picker unless the limit is reached.
        switch (v.getId()) {
            case R.id.publish_app_add_RL:
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), AppSearchActivity.class);
                startActivityForResult(intent, REQUEST_PICK_APP);
                break;
            case R.id.publish_app_add_img_iv:
                // The limit counts finished uploads only: with 7 entries the picker still opens,
                // and one more success brings the list to 8, after which the button only shows a
                // toast.
                if (previewPaths.size() >= 8) {
                    ToastUtils.getInstance().show(this, null, "最多只能选择8张图片喔~");
                    return;
                }
                pickPreviewImage();
            default:
                break;
        }
    }
    
    /**
     * A new ImagePicker is built on every tap, and onActivityResult forwards results to whichever
     * picker was built last.
     */
    private void pickPreviewImage() {
        imagePicker = new ImagePicker(this);
        loadingDialog = new LoadingDialog(this, R.style.mdialog);
        loadingDialog.setText("上传中...");
        loadingDialog.setCancelable(true);
        imagePicker.show();
        imagePicker.setPhotoType(ImagePicker.PhotoType.UserPhoto);

        imagePicker.setOnPickListener(new ImagePickCallback(this));
    }

    /**
     * 对压缩的图片进行存储
     */
    private String compressImage(String path){
    	if(path != null){
    	try {
    		File bitmapFile = new File(path);
    		Bitmap bitmap = BitmapUtils.getCompressedBitmap(path);
		    //构造图片的文件名
		    String bitmapName = bitmapFile.getName();
		    //存放新的bitmap的文件夹
		    String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zandouji/zandouji_images/";
		    FileOutputStream fos = new FileOutputStream(new File(fileDir , "small_" + bitmapName));
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		    path = fileDir + "small_" + bitmapName;
		} catch (Exception e) {
		    Log.e(TAG , "error" , e);
		}
    	}
		return path;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "#onActivityResult requestCode = " + requestCode + " and resultCode = " + resultCode);
        // if nothing chosen from camera or album then it will do nothing.
        if (Activity.RESULT_OK == resultCode) {
            // Any RESULT_OK result, including the app pick, is first offered to the image picker
            // when one exists; a cancelled result skips both branches.
            if (imagePicker != null) {
                imagePicker.onActivityResult(requestCode, resultCode, intent);
            }
            if (requestCode == REQUEST_PICK_APP) {
                Log.i(TAG, "#onActivityResult requestCode = " + requestCode);
                if (intent != null) {
                    // Reads the "name" and "pkg" extras from the returned intent; an absent extra
                    // yields null.
                    appName = intent.getStringExtra("name");
                    appPkg = intent.getStringExtra("pkg");
                    Log.i(TAG, "#onActivityResult name = " + appName);
                    Log.i(TAG, "#onActivityResult pkg = " + appPkg);

                    // Icon flow: the PackageManager drawable becomes a bitmap of its intrinsic
                    // size, then a PNG under /sdcard named after the app, and that file is then
                    // uploaded.
                    Drawable drawable = loadAppIcon(appPkg);
                    Bitmap icon = drawableToBitmap(drawable);
                    // saveBitmap assigns iconFilePath before any file work; when writing throws,
                    // nothing is uploaded.
                    try {
                        saveBitmap(icon, appName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The chosen name and icon appear only after the PNG was written; a failed
                    // write leaves the previous selection displayed.
                    nameText.setText(appName);
                    iconImage.setImageDrawable(drawable);
                    /*****************************上传iconImage图片****************************/
                    FileUploader uploader = new FileUploader(this.getBaseContext());
                    UploadCallback callback = new UploadCallback(this);
                    UserBean user = new UserBean();
                	user.setSessionId(App.SESSION_ID);
                	user.setId(App.USER_ID);
                    uploader.upload(user, iconFilePath, callback);
                }
            }
        }
    }

    private Drawable loadAppIcon(String pkg) {
        Drawable icon = null;
        PackageManager pm = this.getPackageManager();
        try {
            icon = pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * The bitmap matches the drawable's intrinsic size and drops alpha only for opaque drawables:
     * an opaque 96×96 icon becomes RGB_565 at 2 bytes per pixel (18,432 bytes) instead of
     * ARGB_8888's 36,864. setBounds has to precede draw so the drawable fills the whole canvas.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    public void saveBitmap(Bitmap bm, String fileName) throws IOException {
        // Built from the app label, e.g. "Notes" gives "/sdcard/Notes.png"; two apps with the same
        // label share and overwrite one file.
        iconFilePath = "/sdcard/"+  fileName + ".png";  //保存的路径
        File myCaptureFile = new File(iconFilePath);
        // createNewFile returns false if the file already exists, and the stream below then
        // truncates it; an IOException from here propagates to the caller.
        myCaptureFile.createNewFile();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    	// Paired with the onPause call below for the analytics page session.
    	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    	MobclickAgent.onPause(this);
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.pelnotra.icodestar.zandouji.refurbishDISCOVERY");
        sendBroadcast(intent);
    }

    /**
     * Runs the publish call off the UI thread: onPreExecute captures the trimmed description,
     * doInBackground delegates to doPublish, and onPostExecute treats result[0] as a status code,
     * where 0 means success, and passes result[1] on to ShareHelper.
     */
    class PublishTask extends AsyncTask<String, Integer, int[]> {

        protected int[] doPublish(String... params) {
        	
            submitting = true;
            
            PublishRequest request = new PublishRequest(getBaseContext());
            // previewPaths is the live static list, read here on the background thread.
            return request.publishApp(appName, appPkg, appDesc, iconPath, previewPaths);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here because onPreExecute runs on the UI thread, where the EditText may be
            // touched; doInBackground may not touch it.
            appDesc = descEdit.getText().toString().trim();
            submitting = true;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            if (result[0] == 0) {
                ToastUtils.getInstance().show(PublishAppActivity.this, null, PublishAppActivity.this.getResources().getString(R.string.publish_success));
                PublishAppActivity.this.finish();
                Log.i(TAG, "appName = " + appName + ", desc = " + appDesc 
                		+ ", previews.get(0) = " + previewPaths.get(0) 
                		+ ", icon = " + iconPath);
                // Sharing requires both the stored share switch and App.acType equal to 2.
                if (shareModel && App.acType == 2) {
                    ShareHelper.share(3, self, result[1], appName, appDesc, previewPaths.get(0), iconPath);
                }
            } else {
                // Clearing the flag allows another submission; the error text comes from
                // ErrorMessages for the returned code.
                submitting = false;
                ToastUtils.instance.show(PublishAppActivity.this.context, null, new ErrorMessages().getMessage(result[0], PublishAppActivity.this.context));
            }
        }

        @Override
        protected int[] doInBackground(String... params) {
            return doPublish(params);
        }
    }
    
    /** 控制预览图片删除 */
    private class PreviewDeleteListener implements View.OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.publish_app_img_del_iv:
                    Object tag = v.getTag();
                    Log.i(TAG, "$UserClick#onClick obj = " + tag);
                    if (tag != null) {
                        String tag1 = tag.toString();
                        int count = previewGrid.getChildCount();
                        View child;
                        Object tag2;
                        // skip the last child of the grid
                        for (int i = 0; i < count - 1; i++) {
                            child = previewGrid.getChildAt(i);
                            tag2 = child.getTag();
                            if (tag2 != null) {
                                String tmp = tag2.toString();
                                if (tag1.equals(tmp)) {
                                    Log.i(TAG, "$UserClick#onClick 删除 tag1为" + tmp);
                                    previewPaths.remove(tmp);
                                    previewGrid.removeViewAt(i);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
    
    /******************************************************************** 对iamge上传的异步处理 *********************************************************************************/
    static class ImageHandler extends Handler {
		
		/**
		 * MSG_UPLOAD_OK messages carry a Bundle with "serverPath" and "localPath"; MSG_UPLOAD_FAIL
		 * needs no data.
		 */
		public static final int MSG_UPLOAD_OK = 1000;
		public static final int MSG_UPLOAD_FAIL = 1001;
		
		/**
		 * A weak reference, so queued messages do not keep a closed activity alive; messages
		 * arriving after it is collected are dropped.
		 */
		WeakReference<PublishAppActivity> activityRef;
		
		ImageHandler(PublishAppActivity activity){
			activityRef = new WeakReference<PublishAppActivity>(activity);
		}
		
		@SuppressLint("NewApi") @Override
		public void handleMessage(Message msg) {
			PublishAppActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			
			switch(msg.what){
			case MSG_UPLOAD_OK:
				Bundle bundle = msg.getData();
				String serverPath = bundle.getString("serverPath");
				// Only the server path enters the publish list; the local path is used just to
				// draw the thumbnail.
				previewPaths.add(serverPath);
				String localPath = bundle.getString("localPath");
				Log.i(TAG, "$MyHandler#handleMessage serverPath = " + serverPath
                        + " and localPath = " + localPath);
                previewView = activity.getLayoutInflater().inflate(R.layout.image_del_view, null);
                previewLayout = (RelativeLayout) previewView.findViewById(R.id.publish_app_rl);
                
                // Square cell of previewSize pixels, e.g. previewSize 200 gives a 200×200 cell.
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = activity.previewSize;
                lp.height = activity.previewSize;
                previewView.setLayoutParams(lp);
                // The same server path tags the cell and its delete icon, so a delete handler can
                // find the cell by comparing tags.
                previewView.setTag(serverPath);

                ImageView imageView = (ImageView) previewView.findViewById(R.id.publish_app_img_iv);
                File localFile = new File(localPath);
                ImageLoader2.display("file:///" + localPath, imageView, previewLayout);
                ImageView delImage = (ImageView) previewView.findViewById(R.id.publish_app_img_del_iv);
                delImage.setOnClickListener(new PreviewDeleteClickListener(this, activity));
                delImage.setTag(serverPath);

                // Inserting at index 0 shows the newest preview first and keeps the grid's
                // existing last child at the end.
                activity.previewGrid.addView(previewView, 0);
				
				break;
			case MSG_UPLOAD_FAIL:
				// On failure nothing is added to previewPaths or to the grid.
				ToastUtils.getInstance().show(activity, null, "上传失败");
				break;
			}
		}
        
	}
}
