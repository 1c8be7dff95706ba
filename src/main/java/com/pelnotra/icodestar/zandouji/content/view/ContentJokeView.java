/*
 * Shows one joke item. onData takes a ContentBean, puts the joke text into a TextView and, when
 * the joke has image URLs, shows the first one. It is shown as a still picture through Universal
 * Image Loader or as an animated GIF through a Fresco drawee. computeSizes works out the display
 * width and height from a "digitsXdigits" suffix after the last "?" in the URL and writes them
 * into the shared sizes list, which onData reads right after each call. A wifi-mode preference and
 * the network type decide whether a GIF plays or its .jpg counterpart is shown. Tapping an image
 * opens ViewPageActivity with all URLs.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.bean.JokeBean;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ScreenUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Implements OnSetDataListener so callers can push item data through onData; onFinishInflate must
 * run first, since it injects the child views and loads the preferences that onData uses.
 */
public class ContentJokeView extends RelativeLayout implements OnSetDataListener{

	private static final String TAG = "ContentJokeView";

	@ViewInject(R.id.content_joke_pic)
	ImageView jokePic; // 一张图片
	@ViewInject(R.id.content_joke_gif)
	private SimpleDraweeView jokeGif; // gif图实现
	@ViewInject(R.id.draweeRl)
	private RelativeLayout draweeLayout;
	@ViewInject(R.id.content_joke_text)
	private TextView jokeText;
	@ViewInject(R.id.content_joke_rl)
	RelativeLayout jokeLayout;
	@ViewInject(R.id.joke_iv_loading)
	private ImageView loadingImage;
	@ViewInject(R.id.content_joke_default_pic)
	private ImageView defaultImage;
	@ViewInject(R.id.content_joke_pro)
	ProgressBar progressBar;
	@ViewInject(R.id.joke_rl_loading)
	RelativeLayout loadingLayout;
	@ViewInject(R.id.joke_pb_loading)
	ProgressBar loadingProgress;
	
	/**
	 * Set by onData and read by the click handler, so a tap opens the URLs of the item bound last.
	 */
	ArrayList<String> imageUrls; // 图片连接集合
	String jokeWord;
	/**
	 * Equals sizes.get(1) after computeSizes, or 0 when the joke has no images.
	 */
	private int imageHeight; // 压缩后图片的高度，设置给内容view
	private SharedPreferences preferences; // 判断wifi接入
	@ViewInject(R.id.content_joke_tv_gif)
	TextView gifLabel;

	/**
	 * Parsed from the URL suffix by computeSizes and reset to 0 when there is no suffix; the
	 * Fresco listener overwrites them after a GIF loads, and onData compares them with 1024.
	 */
	private int originalHeight = 0;
	private int originalWidth = 0;
	/**
	 * Output buffer of computeSizes, cleared and refilled on each call with exactly two entries:
	 * display width, then display height.
	 */
	ArrayList<Integer> sizes = new ArrayList<Integer>();
	
	/**
	 * Kept from the constructor for the preference lookup, dp conversion and wifi check.
	 */
	Context context;

	public ContentJokeView(Context context) {
		super(context);
		this.context = context;
	}

	public ContentJokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ContentJokeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Binds the @ViewInject fields and the @OnClick handler; every field access below depends
		// on this running first.
		ViewUtils.inject(this, this);
		// 长按复制段子
		jokeText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(ContentJokeView.this.getContext(), "添加剪贴板成功",
						Toast.LENGTH_SHORT).show();
				ClipboardManager clip = (ClipboardManager) ContentJokeView.this
						.getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Returning false leaves the long press unconsumed.
				clip.setText(jokeText.getText().toString()); // 复制
				return false;
			}
		});
		// Colors come from the current skin palette; updateSkin and SkinReceiver reapply the same
		// keys later.
		jokeText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
		jokeLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
		// Only the night skin (1) swaps the placeholders here; otherwise they keep whatever
		// drawable they already had.
		if(App.skin == 1){
			defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading_night));
			loadingImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading_night));
		}
		// Holds the is_wifi_model flag read in onData.
		preferences = context.getSharedPreferences("sp_name", context.MODE_PRIVATE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onData(Object obj) {
		// Anything that is not a ContentBean, including null, is ignored, and the view keeps its
		// previous content.
		if (!(obj instanceof ContentBean)) {
			return;
		}
		// 获得内容bean，获取数据
		ContentBean bean = (ContentBean) obj;
		Log.i(TAG, "#onData type = " + bean.getType() + " and id = "
				+ bean.getId());
		JokeBean joke = bean.getJoke();
		if (joke == null) { // 数据为空，返回
			return;
		}
		jokeWord = joke.getWord(); // 拿到段子字符串
		// The cast needs getImgs to return an ArrayList; the same list later goes to the viewer
		// intent.
		imageUrls = (ArrayList<String>) joke.getImgs(); // 拿到图片连接集合
		jokeText.setText(jokeWord); // 设置文本值
		// 文本排版，计算文本高度
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		jokeText.measure(width, height);
		jokeText.getMeasuredHeight();

		if (imageUrls != null && !imageUrls.isEmpty()) {
			// 图片
			jokeLayout.setVisibility(View.VISIBLE);
			jokeGif.setVisibility(View.VISIBLE);
			// The Fresco Uri is built from the first URL only; further images are reachable only
			// through the viewer.
			Uri uri = ImageUtils.getUri(null, imageUrls.get(0));

			String url = imageUrls.get(0);
			// This is a substring test, so ".gif" anywhere in the URL, including its query,
			// selects the GIF branch.
			if (url.contains(".gif")) {
				// Fills sizes; e.g. on a 1080 px screen where 20 dp is 60 px, max is 1020, and a
				// "?400X300" suffix gives 1020 by 765.
				computeSizes(url);

				int width1 = sizes.get(0);
				imageHeight = sizes.get(1);
				Log.i(TAG, "width:" + width1);
				Log.i(TAG, "height:" + imageHeight);
				
				// 开启wifi模式且当前不是wifi时只显示静态图
				if (preferences.getBoolean("is_wifi_model", true)
						&& !NetworkUtils.isWifi(context)) {
					// The wifi flag defaults to true, so with no stored value a GIF on a non-wifi
					// network shows only its still image and the GIF label.
					draweeLayout.setVisibility(View.GONE);
					jokePic.setVisibility(View.VISIBLE);
					gifLabel.setVisibility(View.VISIBLE);
					
					RelativeLayout.LayoutParams pic_params =
							(LayoutParams) jokePic.getLayoutParams();
					pic_params.width = width1;
					pic_params.height = imageHeight;
					
					if (imageUrls.get(0) != " ") {
						// The still-image URL replaces every ".gif" with ".jpg", e.g.
						// "a/b.gif?400X300" becomes "a/b.jpg?400X300"; it is final so the Runnable
						// can capture it.
						final String newimgUrl = imageUrls.get(0).replace(".gif", ".jpg");
						Log.i(TAG, "newimgUrl = " + newimgUrl);
						// 加载gif对应的静态jpg图
						jokePic.post(new Runnable() {
							@Override
							public void run() {
								ImageLoader.getInstance().displayImage(newimgUrl,
										jokePic, ImageUtils.options, null);
							}
						});
					}
					// The posted load runs later on the UI thread, so these params are set before
					// it runs.
					jokePic.setLayoutParams(pic_params);

				} else {
					// 添加了布局内容drawee
					draweeLayout.setVisibility(View.VISIBLE);
					// Shows the drawee container and hides the still picture and its label, the
					// reverse of the branch above.
					jokePic.setVisibility(View.GONE);
					gifLabel.setVisibility(View.GONE);
					
					// fresco的属性设置并加载
					RelativeLayout.LayoutParams pic_params =
							(LayoutParams) jokeGif.getLayoutParams();
					pic_params.width = width1;
					pic_params.height = imageHeight;
					jokeGif.setLayoutParams(pic_params);
					// On success the listener replaces originalWidth/originalHeight with the
					// decoded size; failures only reach the base class.
					final ControllerListener listener =
							new BaseControllerListener<ImageInfo>() {
								
								@Override  
								public void onFailure(String arg0, Throwable arg1) {
									super.onFailure(arg0, arg1);  
								}
								
								// 记录加载完成的图片尺寸
								@Override
								public void onFinalImageSet(String arg0,
										ImageInfo arg1, Animatable arg2) {
									super.onFinalImageSet(arg0, arg1, arg2);
									// A null ImageInfo keeps the values computeSizes set.
									if (arg1 == null) {
										return;
									}
									originalHeight = arg1.getHeight();
									originalWidth = arg1.getWidth();
								}
							};

					// The listener records the image size only after Fresco delivers it, so the
					// over-1024 check below
					// reads values from computeSizes, not from this load.
					AbstractDraweeController controller = Fresco
							.newDraweeControllerBuilder()
							.setImageRequest(
									ImageRequestBuilder
											.newBuilderWithSource(uri).build())
							.setAutoPlayAnimations(true)
							.setControllerListener(listener).build();

					// 宽高都超过1024时不交给fresco显示
					if (originalWidth > 1024 && originalHeight > 1024) {
						// When both stored sides exceed 1024, the controller is built but never
						// attached; e.g. "?2000X1500" takes this path, while "?2000X800" goes to
						// Fresco.
						Log.i(TAG, "ximageWidth=" + originalWidth);
						Log.i(TAG, "ximageHight=" + originalHeight);
					} else {
						jokeGif.setController(controller);
					}

				}
			} else {
				// 不是gif的普通图片
				draweeLayout.setVisibility(View.GONE);
				// Ordinary images always take the ImageLoader path, whatever the wifi setting.
				jokePic.setVisibility(View.VISIBLE);
				gifLabel.setVisibility(View.GONE);
				
				Log.i(TAG, "imgUrl:" + url);

				computeSizes(url);
				int width2 = sizes.get(0);
				imageHeight = sizes.get(1);
				Log.i(TAG, "width:" + width2);
				Log.i(TAG, "height:" + imageHeight);
				if (imageUrls.get(0) != " ") {
					// 加载图片
					jokePic.post(new Runnable() {
						@Override
						public void run() {
							// imageUrls is read when the Runnable runs, not when it is posted, so
							// binding another item first loads that item's first URL.
							ImageLoader.getInstance().displayImage(imageUrls.get(0),
									jokePic, ImageUtils.options, null);

						}
					});
				}
				RelativeLayout.LayoutParams pic_params =
						(LayoutParams) jokePic.getLayoutParams();
				pic_params.width = width2;
				pic_params.height = imageHeight;
				jokePic.setLayoutParams(pic_params);
			}
		} else {
			//没有图片也把使用的图片布局设置为不可见
			imageHeight = 0;
			// With no images, every image-related view is hidden and imageHeight is 0, leaving
			// only the text.
			jokePic.setVisibility(View.GONE);
			jokeGif.setVisibility(View.GONE);
			jokeLayout.setVisibility(View.GONE);
			defaultImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
		// 回收内存空间
		System.gc();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@OnClick({ R.id.content_joke_pic, R.id.content_joke_gif,
			R.id.content_joke_text })
	public void onClick(View view) {
		// Text taps are only logged; picture and GIF taps both open the viewer with the current
		// imageUrls.
		switch (view.getId()) {
		case R.id.content_joke_text:
			Log.i(TAG, "content_joke_text");
			break;
		case R.id.content_joke_pic:
			Log.i(TAG, "点击图片");
			openImages(imageUrls);
			break;
		case R.id.content_joke_gif:
			openImages(imageUrls);
			break;
		}
	}

	private void openImages(ArrayList<String> imageUrls) {
		// The viewer gets the whole URL list under the "imgs" extra, not just the tapped image.
		Intent intent = new Intent(getContext(), ViewPageActivity.class);
		intent.putStringArrayListExtra("imgs", imageUrls);
		getContext().startActivity(intent);
	}
	
	/**
	 * 计算图片尺寸
	 * 
	 * @param url
	 */
	public ArrayList<Integer> computeSizes(String url) {
		// 图片链接可在"?"后带上尺寸，格式为 宽X高
		sizes.clear();
		// A 20 dp margin is subtracted from the screen width to get max, the display width used in
		// both cases.
		int width = DensityUtils.dip2px(context, 20.0F);
		int max = ScreenUtils.getScreenWidth(getContext()) - width;
		// Only the text after the last "?" is parsed, and all of it must be digits, an uppercase
		// X, then digits; "?400x300" or "?400X300&a=1" fall back to the defaults.
		int index = url.lastIndexOf("?");
		Log.i(TAG, "index:" + index);
		if (index == -1 || !url.substring(index + 1).matches("\\d+X\\d+")) {
			// 默认尺寸
			originalHeight = 0;
			originalWidth = 0;
			// The default is max wide and 83.3% of max tall, truncated; e.g. max 1020 gives 849.
			sizes.add(max);
			sizes.add((int)(max*0.833));
		} else {
			// url地址包括尺寸
			String size = url.substring(index + 1);
			Log.i(TAG, "size:" + size);
			String[] sizeArr = size.split("X");
			String imageWidth = sizeArr[0];
			String imageHight = sizeArr[1];
			Log.i(TAG, "imageWidth:" + imageWidth);
			Log.i(TAG, "imageHight:" + imageHight);

			// Digit runs too large for an int make parseInt throw NumberFormatException.
			originalHeight = Integer.parseInt(imageHight);
			originalWidth = Integer.parseInt(imageWidth);

			// Keeps the aspect ratio at width max with integer division; a width of 0 in the
			// suffix throws ArithmeticException.
			int height = (originalHeight * max) / originalWidth;
			Log.i(TAG, "height:" + height);
			sizes.add(max);
			sizes.add(height);
		}
		// Returns the shared sizes list itself, so its contents change on the next call.
		return sizes;
	}
	
	//内容页变更皮肤需要改变相应的样式
		public void updateSkin(){
			//设置背景颜色
			jokeLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
			//设置字体颜色
			jokeText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			// Unlike onFinishInflate, this also puts back the day drawables when the skin is not
			// 1.
			if(App.skin == 1){
				//更换夜间模式图片
				defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading_night));
				loadingImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading_night));
			}else {
				//更换日间模式图片
				defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading));
				loadingImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading));
			}
		}
		/**
		 * Receiver instance that reapplies skin colors and placeholders when a broadcast arrives.
		 */
		SkinReceiver skinReceiver;
		//设置广播接收器，监听皮肤变化
		class SkinReceiver extends BroadcastReceiver{

			@SuppressLint("NewApi")
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Repeats updateSkin's steps and does not read the intent's contents.
				Log.i("ContentVideoView", "接收到广播");
				//设置背景颜色
				jokeLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
				//设置字体颜色
				jokeText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
				if(App.skin == 1){
					//更换夜间模式图片
					defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading_night));
					loadingImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading_night));
				}else {
					//更换日间模式图片
					defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading));
					loadingImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading));
				}
			}
			
		}
}
