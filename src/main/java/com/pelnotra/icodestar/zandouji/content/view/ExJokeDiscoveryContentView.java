/*
 * Renders one joke entry in a feed card. onData passes the same ContentBean to the head view, to
 * showJoke for the text and picture, and to the tail view. showJoke picks one of three layouts: no
 * picture; a still picture posted through JokeImageRunnable; or a GIF. The GIF is either played by
 * the Fresco drawee or, when the wifi-only preference is on and wifi is off, shown as a still from
 * a .jpg URL. computeSize turns an optional "?WxH" URL suffix into display pixels and keeps the
 * raw numbers for the GIF size check. A SkinReceiver registered while attached repaints the card
 * on each skin broadcast.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.bean.JokeBean;
import com.pelnotra.icodestar.zandouji.excellent.view.ExcellentContentHeadView;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ScreenUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ExJokeDiscoveryContentView extends LinearLayout implements View.OnClickListener, OnSetDataListener{	

	ExcellentContentHeadView headView;
	ContentTailView tailView;
	ImageView jokePic;//默认的静态图
	private static final String TAG = "ContentView";
	private SimpleDraweeView gifView;
	private RelativeLayout draweeLayout;
	private RelativeLayout showImgLayout;
	private TextView jokeText;
	/**
	 * Picture URLs of the current joke. The click handler opens the viewer with the whole list,
	 * and the list is set to null when a GIF is too large to play, which turns those clicks off.
	 */
	private ArrayList<String> images;
	Context context;
	String word;
	RelativeLayout jokeLayout;
	private ImageView defaultPic;
	ProgressBar progressBar;
	TextView gifTextView;
	TextView tipView;
	SkinReceiver receiver;
	/**
	 * Opened in initViews; showJoke reads the is_wifi_model flag from it, so initViews must have
	 * run before data arrives.
	 */
	private SharedPreferences prefs;
	@ViewInject(R.id.joke_rl_loading)
	RelativeLayout loadingLayout;		//进度条布局
	@ViewInject(R.id.joke_pb_loading)
	ProgressBar loadingProgress;	//图片加载时出现的进度条
	
	public ExJokeDiscoveryContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ExJokeDiscoveryContentView(Context context){
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views are looked up first because the skin branch below uses defaultPic.
		initViews();
		// Created here but registered only in onAttachedToWindow.
		receiver = new SkinReceiver();
		
		// Skin 0 selects the day background and placeholder; any other value selects the night
		// ones, the same rule SkinReceiver applies.
		if(App.skin == 0){
			setBackgroundResource(R.drawable.listview_item_bg);
			defaultPic.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading));
		}else{
			setBackgroundResource(R.drawable.listview_item_bg_night);
			defaultPic.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading_night));
		}
	}

	@Override
	public void onData(Object data) {
		// All three parts receive the same object; showJoke casts it to ContentBean, so any other
		// type throws ClassCastException.
		headView.onData(data);
		showJoke(data);
		tailView.onData(data);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// Paired with the unregister in onDetachedFromWindow, so skin broadcasts reach this view
		// only while it is attached.
		context.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch swallows that and any other exception.
		try {
			if(receiver!=null){
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			
		}
	}
	
	private int imageHeight = 0;
	/**
	 * Raw height and width read from the URL suffix by computeSize, both 0 when there is no valid
	 * suffix; only the GIF branch reads them.
	 */
	private int parsedHeight = 0;
	private int parsedWidth = 0;
	public void showJoke(Object data){
		
		ContentBean contentBean = (ContentBean) data;
		//清空图片高度集合
		if(sizes!=null && !sizes.isEmpty()){
			sizes.clear();
		}
		JokeBean joke = contentBean.getJoke();
		// A null joke leaves every view untouched, so whatever the previous call showed stays on
		// screen.
		if(joke!=null){
			word = joke.getWord();				
			images = (ArrayList<String>)joke.getImgs();
			
			jokeText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			jokeText.setText(word);
			
			if(images!=null && !images.isEmpty()){
				jokeLayout.setVisibility(View.VISIBLE);
				final Uri uri = ImageUtils.toUri(null, images.get(0));
				final String imgUrl = images.get(0);
				// A URL containing ".gif" anywhere, not just at the end, takes the GIF path.
				if(imgUrl.contains(".gif")){
					Log.i(TAG, "gif");
					/**
					 * 指定图片尺寸
					 */
					//解析图片尺寸
					ArrayList<Integer> sizeLarge = computeSize(imgUrl);
					int imageWidth = sizeLarge.get(0);
					imageHeight = sizeLarge.get(1);
					//wifi
					if(!(prefs.getBoolean("is_wifi_model", true)) || (NetworkUtils.isWifi(context))){
						Log.i(TAG, "gif 加载动态的GIF图");
						draweeLayout.setVisibility(View.VISIBLE);
						gifView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						loadingProgress.setVisibility(View.VISIBLE);
						gifTextView.setVisibility(View.GONE);
						jokePic.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
						
						params.width = imageWidth;
						params.height = imageHeight;
						// 400dp in pixels, the height cap for long pictures.
						int maxSize = DensityUtils.dpToPx(context, 400);
						// The test uses the scaled height, not the raw one. A 600X900 suffix in a
						// 1038px-wide slot gives 1557, which is over 1500, so the box is capped at
						// maxSize, center-cropped, and the tip view is shown.
						if(imageHeight > 1500){//长图
							Log.i(TAG, "gif 加载动态的GIF图  长图处理");
							params.height = maxSize;
							gifView.setMaxHeight(maxSize);
							gifView.setMaxWidth(maxSize);
							gifView.setScaleType(ScaleType.CENTER_CROP);
							tipView.setVisibility(View.VISIBLE);
						}else{//普通图
							tipView.setVisibility(View.GONE);
							params.height = imageHeight;
						}
						gifView.setLayoutParams(params);
						AnimatedControllerListener l = new AnimatedControllerListener(this);
						ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
						// setAutoPlayAnimations makes Fresco start the animation once it is
						// loaded, with no separate start call.
						AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).setControllerListener(l).build();
						
						
						// The controller is set unless both raw sides exceed 1024. A 1200X800 GIF
						// still plays because its height is 800, and with no suffix both sides are
						// 0, so it plays.
						if(parsedWidth <= 1024 || parsedHeight <= 1024){
							gifView.setController(controller);
						}else{
							//宽高都超过1024时取消显示
							Log.i(TAG, "ximageWidth="+parsedWidth);
							Log.i(TAG, "ximageHight="+parsedHeight);
							// Nulling images makes later taps on this item's picture do nothing.
							images = null;
						}
					}
					//不是wifi
					else{
					
						Log.i(TAG,"gif 开关开启且是非WIFI下");
						draweeLayout.setVisibility(View.GONE);
						jokePic.setVisibility(View.VISIBLE);
						// Same sizing rules as the animated branch, applied to jokePic instead of
						// the drawee.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) jokePic.getLayoutParams();
						params.width = imageWidth;
						params.height = imageHeight;
						int maxSize = DensityUtils.dpToPx(context, 400);
						if(imageHeight > 1500){//长图
							Log.i(TAG, "gif 加载动态的GIF图  长图处理");
							params.height = maxSize;
							jokePic.setMaxHeight(maxSize);
							jokePic.setMaxWidth(maxSize);
							jokePic.setScaleType(ScaleType.CENTER_CROP);
							tipView.setVisibility(View.VISIBLE);
						}else{//普通图
							tipView.setVisibility(View.GONE);
							params.height = imageHeight;
						}
						jokePic.setLayoutParams(params);
						if(images.get(0)!=" "){
						// Every ".gif" in the URL becomes ".jpg". The load is then queued on
						// jokePic's message queue through JokeGifRunnable instead of running here.
						String newimgUrl = images.get(0).replace(".gif", ".jpg");
						Log.i(TAG, "gif 开关开启且是非WIFI下 newimgUrl = "+newimgUrl);
						
						jokePic.post(new JokeGifRunnable(this, newimgUrl));
						}
						
					}
					
					
					
				}else{
					//显示普通图片
					Log.i(TAG, "普通图");
					// Still pictures use jokePic only, so the drawee area is hidden and the
					// progress bar is made visible.
					gifTextView.setVisibility(View.GONE);
					jokePic.setVisibility(View.VISIBLE);
					draweeLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					ArrayList<Integer> size = computeSize(imgUrl);
					int imageWidth = size.get(0);
					imageHeight = size.get(1);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)jokePic.getLayoutParams();
					params.width = imageWidth;
					params.height = imageHeight;
					int maxSize = DensityUtils.dpToPx(context, 400);
					Log.i(TAG, "imageHight = imageHight");
					if(imageHeight > 1500){//长图
						Log.i(TAG, "普通图  长图处理");
						params.height = maxSize;
						jokePic.setMaxHeight(maxSize);
						jokePic.setMaxWidth(maxSize);
						jokePic.setScaleType(ScaleType.CENTER_CROP);
						tipView.setVisibility(View.VISIBLE);
					}else{//普通图
						tipView.setVisibility(View.GONE);
						params.height = imageHeight;
					}
					jokePic.setLayoutParams(params);
					
					if(images.size()>0){
						// Empty or single-space URLs are not loaded, though the box has already
						// been sized.
						if(!TextUtils.isEmpty(imgUrl) && !imgUrl.equals(" ")){
							jokePic.post(new JokeImageRunnable(this, imgUrl));
						}
					}
					
				}

			}else{
				Log.i(TAG, "无图状态");
				// Resetting imageHeight and hiding the whole picture block keeps a text-only joke
				// from keeping the picture layout of an earlier call.
				imageHeight = 0;
				draweeLayout.setVisibility(View.GONE);
				jokePic.setVisibility(View.GONE);
				gifTextView.setVisibility(View.GONE);
				tipView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				jokeLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public void initViews(){
		// This colour is set first; onFinishInflate then replaces it with the skin drawable.
		setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		headView = (ExcellentContentHeadView) findViewById(R.id.content_head);
		tailView = (ContentTailView) findViewById(R.id.content_tail);
		jokePic = (ImageView) findViewById(R.id.content_joke_pic);
		
		draweeLayout = (RelativeLayout)findViewById(R.id.draweeRl);
		showImgLayout = (RelativeLayout)findViewById(R.id.showImg);
		jokeText = (TextView) findViewById(R.id.content_joke_text);
		jokeText.setOnLongClickListener(new JokeTextLongClickListener(this));
		jokeLayout = (RelativeLayout)findViewById(R.id.content_joke_rl);
		
		defaultPic = (ImageView) findViewById(R.id.content_joke_default_pic);
		progressBar = (ProgressBar) findViewById(R.id.content_joke_pro);
		gifView = (SimpleDraweeView)findViewById(R.id.content_joke_gif);
		gifTextView = (TextView)findViewById(R.id.content_joke_tv_gif);
		tipView = (TextView)findViewById(R.id.showIM_TV);
		// These two fields carry @ViewInject but are also looked up here, so they are filled even
		// without an injection pass.
		loadingLayout = (RelativeLayout) findViewById(R.id.joke_rl_loading);
		loadingProgress = (ProgressBar) findViewById(R.id.joke_pb_loading);
		
		// The preferences file that holds the is_wifi_model flag read in showJoke.
		prefs = context.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
		
		jokePic.setOnClickListener(this);
		// jokeText also gets this listener, but onClick has no case for its id, so a tap on the
		// text does nothing here.
		jokeText.setOnClickListener(this);
		gifView.setOnClickListener(this);
		
	}
	
	/**
	 * Reused result list. Callers must clear it before each computeSize call, because computeSize
	 * only appends.
	 */
	ArrayList<Integer> sizes = new ArrayList<Integer>();
	public ArrayList<Integer> computeSize(String url){
		// The slot width is the screen width minus 14dp.
		int dp14Px = DensityUtils.dpToPx(context, 14);
		int screenWidth = ScreenUtils.getScreenWidth(getContext()) - dp14Px;
		int index_= url.lastIndexOf("?");
		// Only the part after the last '?' counts. It must be digits, a capital X, then digits;
		// anything else falls back to the default box.
		if(index_ == -1 || !url.substring(index_ + 1).matches("\\d+X\\d+")){
			parsedHeight = 0;
			parsedWidth = 0;
			sizes.add(screenWidth);
			// The default box is as wide as the slot and 0.326 of that as its height: a 1038px
			// slot gives 338px after the int cast.
			sizes.add((int)(screenWidth * 0.326));
		}else{
			String size = url.substring(index_ + 1);
			String[] split = size.split("X");
			// Digits beyond the int range make parseInt throw NumberFormatException.
			int height = Integer.parseInt(split[1]);
			parsedHeight = height;
			int width = Integer.parseInt(split[0]);
			parsedWidth = width;
			// Scales the raw height to the slot width in integer math, multiplying before
			// dividing: 900 * 1038 / 600 = 1557. A width of 0 throws ArithmeticException.
			height = height * screenWidth / width;
			sizes.add(screenWidth);
			sizes.add(height);
		}
		return sizes;
	}
	
	private void openImageViewer(ArrayList<String> imgs){
		Intent intent = new Intent(getContext(), ViewPageActivity.class);
		// The viewer receives the full URL list under the key imgs.
		intent.putStringArrayListExtra("imgs", imgs);
		getContext().startActivity(intent);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Taps on the still picture and on the GIF both open the viewer with every URL of the
		// joke, and only when images is not null.
		case R.id.content_joke_pic://普通图
			Log.i(TAG, "点击图片");
			if(null != images){
				openImageViewer(images);
			}
			break;
			
		case R.id.content_joke_gif:
			if(null != images){
				openImageViewer(images);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads App.skin and the colour map at broadcast time, then reapplies the same text colour,
	 * background and placeholder choices as inflation.
	 */
	class SkinReceiver extends BroadcastReceiver{

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("ExJokeDiscoveryContentView", "接到广播");

			jokeText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			
			if(App.skin == 0){
				setBackgroundResource(R.drawable.listview_item_bg);
				defaultPic.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading));
			}else{
				setBackgroundResource(R.drawable.listview_item_bg_night);
				defaultPic.setImageDrawable(getResources().getDrawable(R.drawable.pic_loading_night));
			}
		}
		
	}

	

}
