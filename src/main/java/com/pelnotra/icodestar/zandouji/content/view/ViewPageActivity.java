/*
 * Full-screen viewer for a list of image URLs passed in the "imgs" intent extra, one pager page
 * per URL. GIF URLs are shown animated in a Fresco drawee, and all others in a zoomable PhotoView
 * filled through ImageLoader2. An overlay inflated on top of the pager holds the page counter,
 * back button, loading indicator and download button. Saving runs SaveImageTask off the UI thread:
 * it calls downloadImage to stream the URL to external storage, register it with the media store,
 * and report the outcome in a toast. The pager's lock flag survives recreation through the
 * saved-state bundle.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.excellent.view.HackyViewPager;
import com.pelnotra.icodestar.zandouji.utils.ImageLoader2;
import com.pelnotra.icodestar.zandouji.utils.ScreenUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galvomex.common.util.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;

/**
 * 放大观看查看图片
 * 
 * @ClassName: ViewPageActivity
 */
public class ViewPageActivity extends Activity {
	/**
	 * Bundle key under which onSaveInstanceState stores the pager's lock flag and onCreate reads
	 * it back.
	 */
	private static final String	LOCKED_KEY				= "isLocked";
	private static final String	TAG						= "ShowImageActivity";

	private Context	context;
	
	private View downloadLayout;
	private LinearLayout		progressLayout;
	TextView picNumText;
	private TextView picNumAllText;
	TextView draweeText;

	/**
	 * Scratch list that computeImageSize fills with width then height; the GIF branch of
	 * createPageView reads indices 0 and 1 and then clears it, so each call must be followed by a
	 * clear or later reads return stale sizes.
	 */
	ArrayList<Integer> sizes = new ArrayList<Integer>();
	/**
	 * Declared as LazyViewPager, but initViews always assigns a HackyViewPager, which the casts in
	 * onCreate and onSaveInstanceState rely on.
	 */
	LazyViewPager				viewPager;
	/**
	 * Hold the most recently created page view; createPageView replaces them on every page, so
	 * they do not follow the page on screen.
	 */
	PhotoView								photoView;
	SimpleDraweeView			draweeView;
	ArrayList<String>			imageUrls				= null;
	
	private LinearLayout picNumLayout;
	private MenuItem						menuItem;
	
	/**
	 * Loading views from the overlay layout, shown by the GIF branch and handed to ImageLoader2
	 * for still images.
	 */
	RelativeLayout											loadingLayout;
	ProgressBar									loadingProgress;
	TextView											loadingText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		context = ViewPageActivity.this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before the adapter is set, since it creates viewPager and finds the overlay
		// views the adapter writes to.
		initViews();

		Fresco.initialize(this);

		// The adapter is attached before imageUrls is read, so getCount returns 0 until the
		// notifyDataSetChanged call below.
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(LOCKED_KEY, false);
			((HackyViewPager) viewPager).setLocked(isLocked);
		}

		// Each string in this extra becomes one page.
		imageUrls = getIntent().getStringArrayListExtra("imgs");
		for (int i = 0; i < imageUrls.size(); i++) {
			Log.i(TAG, "mImg = " + imageUrls.get(i));
		}
		// getCount has changed from 0 to the list size, and the pager must be told so that it
		// instantiates pages.
		viewPager.getAdapter().notifyDataSetChanged();
		
		downloadLayout = findViewById(R.id.download_layout);
		// With no URLs there is nothing to save, so the download button is hidden.
		if (imageUrls == null || imageUrls.isEmpty())
			downloadLayout.setVisibility(View.GONE);

		// A single image needs no page counter.
		if (imageUrls.size() == 1) {
			picNumLayout.setVisibility(View.GONE);
		}

		photoView = new PhotoView(this);
		photoView.setMaxScale(50f);

		draweeView = new SimpleDraweeView(this);

	}

	/**
	 * 按屏幕宽度和地址中 "?宽X高" 的比例算出显示尺寸
	 */
	public ArrayList<Integer> computeImageSize(String bitmapUrl) {	
			// Expects the text after the URL's last "?" to be "<width>X<height>", and scales the
			// height so the image fills the screen width at its own aspect ratio. For a 1080-pixel
			// screen and "...?400X300", height = 1080 * 300 / 400 = 810. Without a "?" the whole
			// URL is parsed, and non-numeric text makes parseInt throw.
			int width2 = ScreenUtils.getScreenWidth(this);
			String url = bitmapUrl.substring(bitmapUrl.lastIndexOf("?") +1 ,bitmapUrl.length());
			String[] wh = url.split("X"); 
			int w = Integer.parseInt(wh[0]);
			int h = Integer.parseInt(wh[1]);
			int height = (width2 * h) /w;
			// Appends rather than replaces, so the result sits at indices 0 and 1 only when the
			// list was empty before the call.
			sizes.add(width2);
			sizes.add(height);		
		return sizes;
	}

	private void initViews() {
		viewPager = new HackyViewPager(this);
		setContentView(viewPager);
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout dwbtn = (RelativeLayout)inflater.inflate(this.getResources().getLayout(R.layout.layout_download_pic), null);
		// The pager is the content view, and the overlay is added over it at full size, so the
		// findViewById calls below find the overlay's views in the same window.
		addContentView(dwbtn, new RelativeLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.MATCH_PARENT));
		
		loadingLayout = (RelativeLayout) findViewById(R.id.draweeView_rl_loading);
		loadingProgress = (ProgressBar) findViewById(R.id.draweeView_pb_loading);
		loadingText = (TextView) findViewById(R.id.draweeView_tv_loading);
		draweeText = (TextView) findViewById(R.id.draweeView_tv);
		
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		
		RelativeLayout dwbtnLayout = (RelativeLayout) findViewById(R.id.download_layout);

		dwbtnLayout.setOnClickListener(new DownloadClickListener(this));
		
		findViewById(R.id.imgs_view_back_iv).setOnClickListener(new BackClickListener2(this));
		
		picNumText = (TextView) findViewById(R.id.tv_pic_num);
		picNumAllText = (TextView) findViewById(R.id.tv_pic_num_all);

		picNumLayout = (LinearLayout) findViewById(R.id.ll_pic_num);

	}

	class ImagePagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			// A null list yields zero pages, which is the state until onCreate reads the intent
			// extra.
			return imageUrls == null ? 0 : imageUrls.size();
		}

		/**
		 * Each page gets a new photoView or draweeView, kept in the field. The page content depends
		 * only on the URL at this position.
		 */
		public View createPageView(ViewGroup container, final int position) {
			View imageLayout = null;
			Uri imgUri = Uri.parse(imageUrls.get(position));
			Log.v(TAG, "imgUri =" + imgUri);

			// Every page creation rewrites the total count shown in the overlay.
			picNumAllText.setText(imageUrls.size() + "");
			

				// Any URL containing ".gif" anywhere, query included, takes the animated Fresco
				// path; all others go to PhotoView.
				if (imageUrls.get(position).contains(".gif")) {
					loadingLayout.setVisibility(View.VISIBLE);
					final ControllerListener controllerListener = new GifControllerListener(this);	
					ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imgUri).build();
					// Animations start by themselves once loaded, and the listener is attached to
					// the same controller.
					AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).setControllerListener(controllerListener).build();
					
					draweeView = new SimpleDraweeView(ViewPageActivity.this);
					draweeView.setController(draweeController);

					container.addView(draweeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					// The size comes from the URL's "?WxH" suffix, not from the decoded image.
					computeImageSize(imageUrls.get(position));
					Log.i(TAG, "mImgUrl2 = " + imageUrls.get(position));	
					
					int width1 = sizes.get(0);
					int hight1 = sizes.get(1);
					sizes.clear();
				
					 FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
							 (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					 layoutParams.gravity = Gravity.CENTER_VERTICAL;
					 layoutParams.width   = width1;
					 layoutParams.height  = hight1; 
					 // The size is applied to the whole pager, not to the drawee. Each page
					 // creation overwrites the pager's layout params, so the page instantiated
					 // last decides the pager's size.
					 viewPager.setLayoutParams(layoutParams);
					
					Log.i(TAG, "width1 = " + width1);
					Log.i(TAG, "hight1 = " + hight1);
					draweeView.setOnClickListener(new GifClickListener(this));
					imageLayout = draweeView;
				} else {
					// A View can have only one parent. Each page gets a new photoView; one that
					// already has a parent is detached before being added; removeAllViews also
					// empties that container.
					photoView = new PhotoView(ViewPageActivity.this);
					photoView.setMaxScale(50f);
					ViewParent vp = photoView.getParent();
					if (vp != null) {
						ViewGroup parent = (ViewGroup) vp;
						parent.removeAllViews();
					}
					
					Log.i(TAG, "mImgs.get(position) = " + imageUrls.get(position));
					
					// ImageLoader2 receives the loading layout and progress bar along with the
					// target view.
					ImageLoader2.displayImage(imageUrls.get(position), (ImageView) photoView, loadingLayout, loadingProgress);
					container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
							 (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					 layoutParams.gravity = Gravity.CENTER_VERTICAL;			
					 // Resets the pager to wrap content, replacing any fixed size left by a GIF
					 // page.
					 viewPager.setLayoutParams(layoutParams);
					
					photoView.setOnPhotoTapListener(new PhotoTapListener(this));
					imageLayout = photoView;
				}
			
			return imageLayout;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page key is the view itself, so removing the object removes the page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the added view as the page
			// key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

	}



	private boolean hasHackyPager() {
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (hasHackyPager()) {
			outState.putBoolean(LOCKED_KEY, ((HackyViewPager) viewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * onPreExecute shows the progress layout, doInBackground downloads, and onPostExecute hides
	 * the layout and shows a toast with the outcome.
	 */
	class SaveImageTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... p) {
			// Only the first element is used, as the image URL.
			return saveImage((String[])p);
		}

		@Override
		protected void onPostExecute(Object result) {
			showSaveResult((String)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * 下载图片
		 *
		 * @param imgUrls 图片地址,取第一个
		 * @return 图片路径,失败时为 null
		 */
		protected String saveImage(String... imgUrls) {
			String imgUrl = imgUrls[0];
			String str = null;
			String uuid;
			String sdCard;
			String savePath;
			try {
				// A random 32-character name (UUID without dashes) keeps repeated saves of the
				// same URL from overwriting each other.
				uuid = UUID.randomUUID().toString().replace("-", "");
				sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
				savePath = sdCard + "/zandouji" + "/zandouji_images";
				
				String imgTitle = UrlUtils.getFileName(imgUrl);
				// The extension is chosen from the URL's file name, checked in the order .gif,
				// .png, .jpg, .jpeg, with .png when none matches; "a.jpeg" does not contain
				// ".jpg", so it keeps ".jpeg".
				String imgName = "/" + uuid + ".png";
				if (imgTitle.contains(".gif")) {
					   imgName = "/" + uuid + ".gif";
				} else if (imgTitle.contains(".png")) {
					   imgName = "/" + uuid + ".png";
				} else if (imgTitle.contains(".jpg")) {
					imgName = "/" + uuid + ".jpg";
				} else if (imgTitle.contains(".jpeg")) {
					imgName = "/" + uuid + ".jpeg";
				}
				
				downloadImage(imgUrl, imgName, savePath);
				// The path is set only after downloadImage returns normally. Any exception leaves
				// str null, which showSaveResult reports as a failure.
				str = savePath + imgName;
				Log.i(TAG, "result = " + str);	
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return str;
		}
		
		protected void showSaveResult(String path){
			super.onPostExecute(path);
			progressLayout.setVisibility(View.GONE);		
			String msg;
			// A null path means the save failed; otherwise the saved location is shown.
			if (path != null) {
				msg = "图片已保存到" + path;
			} else {
				msg = "图片保存失败";
			}
			Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 下载图片到手机
	 * 
	 * @param imgUrl 图片路径
	 * @param fileName 图片名称
	 * @param savePath 保存路径
	 * @throws Exception
	 */
	public void downloadImage(String imgUrl, String fileName, String savePath) throws Exception { 		

		// Runs on the task's background thread; the only limit set on the connection is a 5-second
		// connect timeout.
		URL url = new URL(imgUrl);

		URLConnection con = url.openConnection();
		con.setConnectTimeout(5 * 1000); 

		InputStream is = con.getInputStream();

		byte[] bs = new byte[1024];

		int len;

		// The folder is created on first use.
		File sf = new File(savePath);
		if (!sf.exists()) {
			sf.mkdirs();
		}

		// fileName begins with "/", so it joins directly to the directory path.
		String filePath = sf.getPath() + fileName;
		OutputStream os = null;
		try {
			os = new FileOutputStream(filePath);

			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
		} finally {
			// Both streams are closed whether or not the copy fails, and the error still
			// propagates to saveImage.
			if (os != null) {
				os.close();
			}
			is.close();
		}
		
		try {
		     // Also inserts the file into the system image gallery. A FileNotFoundException here
		     // is only logged, so the scanner broadcast below still runs.
		     MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后将保存的图片广播至媒体库中
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
	}
	

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// Rounds the estimate up to a power of two while it is at most 8, and to a multiple of 8
		// above that: 3 gives 4, 5 gives 8, 13 gives 16, 17 gives 24.
		int initialSize = computeSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// Reads bounds already stored in options, so they must be decoded before this call.
		double w = options.outWidth;
		double h = options.outHeight;

	
		// lowerBound keeps the decoded pixel count under maxNumOfPixels, and upperBound keeps both
		// sides at least minSideLength; -1 turns either limit off. For 4000x3000 with a budget of
		// 1,000,000, sqrt(12) ≈ 3.46 gives 4, and with minSideLength -1 the result is 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With both limits off the image is not subsampled.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	private Bitmap downloadBitmap(String url) {
		// Fetches the URL and decodes the whole body at once; bitmap stays null when an
		// IOException occurs or the stream cannot be decoded.
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is); 
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the analytics agent sees each visible
		// period of this activity.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
