/*
 * Shows one video entry in a feed card. onData hands the same ContentBean to the head view, to
 * showVideo and to the tail view. showVideo sets the caption and configures the WebView with
 * JavaScript, DOM storage and geolocation. It then loads the entry's HTML, with chrome and page
 * clients built around this view. A SkinReceiver registered while the view is attached reapplies
 * the caption colour, background and loading image on each skin broadcast.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.bean.VideoBean;
import com.pelnotra.icodestar.zandouji.excellent.view.ExcellentContentHeadView;
import com.pelnotra.icodestar.zandouji.excellent.view.VideoEnabledWebView;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;

public class ExVideoDiscoveryContentView extends LinearLayout implements OnSetDataListener{	

	ExcellentContentHeadView headView;//头部（日期头像名称等）
	ContentTailView tailView;//尾部（点赞转发评论按钮）
	private VideoEnabledWebView webView;// HTML5播放器
	private RelativeLayout videoLayout;
	private String url = null;//视频链接
	VideoBean video;
	private static final String TAG = "ContentView";
	private TextView wordView;//文字描述
	private ImageView loadingPic;
	Context context;
	private TextView testButton;
	SkinReceiver receiver;
	
	public ExVideoDiscoveryContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ExVideoDiscoveryContentView(Context context){
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		// Created before attachment, so the null check in onAttachedToWindow passes once inflation
		// has finished.
		receiver = new SkinReceiver();
		
		if(App.skin == 0){
			setBackgroundResource(R.drawable.listview_item_bg);
		}else{
			setBackgroundResource(R.drawable.listview_item_bg_night);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(receiver!=null){
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.pelnotra.icodestar.zandouji.skin");
			context.registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which the catch absorbs.
			if(receiver!=null){
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			
		}
	}
	
	
	@SuppressLint("NewApi")
	private void initViews(){
		headView = (ExcellentContentHeadView) findViewById(R.id.content_head);
		tailView = (ContentTailView) findViewById(R.id.content_tail);
		wordView =  (TextView) findViewById(R.id.content_video_text);
		wordView.setOnLongClickListener(new VideoTextLongClickListener(this));
		
		webView = (VideoEnabledWebView) findViewById(R.id.content_video_web);
		testButton = (TextView)findViewById(R.id.video_test_button);
		videoLayout = (RelativeLayout)findViewById(R.id.video_rl);
		loadingPic = (ImageView)findViewById(R.id.dis_pic_loading_img);
		
		// Only the night branch replaces the loading image's background here; the day branch
		// leaves it as inflated until a skin broadcast sets it.
		if(App.skin == 0){
			setBackgroundResource(R.drawable.listview_item_bg);
		}else{
			setBackgroundResource(R.drawable.listview_item_bg_night);
			loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
		}
		
		
		testButton.setOnClickListener(new TestButtonClickListener(this));
	}

	@Override
	public void onData(Object data) {
		headView.onData(data);
		showVideo(data);
		tailView.onData(data);
	}
	public void showVideo(Object data){
		
		// The video layout is shown only when there is no network connection and hidden otherwise.
		if(!NetworkUtils.isNetworkConnected(context)){
			videoLayout.setVisibility(View.VISIBLE);
		}else{
			videoLayout.setVisibility(View.GONE);
		}
		ContentBean contentBean = (ContentBean)data;
		video = contentBean.getVideo();
		
		url = "http://devimages.apple.com/iphone/samples/bipbop/gear4/prog_index.m3u8";
		
		// A null video leaves the caption text and the WebView content unchanged, but the colour,
		// settings and clients below are still applied.
		if(video != null){
			wordView.setText(video.getWord());
		}
		wordView.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// Geolocation data goes to a private app directory named geolocation, which getDir creates
		// if it is absent.
		webSettings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSettings.setDomStorageEnabled(true);

		webView.setWebChromeClient(new VideoChromeClient(this));
		
		if(video != null){
			// The HTML comes from the bean itself, and the MIME string carries the UTF-8 charset.
			webView.loadData(video.getWebData(), "text/html; charset=UTF-8", null);
		}
		webView.setWebViewClient(new VideoWebViewClient(this));
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	class SkinReceiver extends BroadcastReceiver{

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("ExVideoDiscoveryContentView", "接到广播");

			// In the day branch only, the video layout's background colour is also reset from the
			// colour map.
			wordView.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			
			
			if(App.skin == 0){
				setBackgroundResource(R.drawable.listview_item_bg);
				videoLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
				loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading));
			}else{
				setBackgroundResource(R.drawable.listview_item_bg_night);
				loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
			}
		}
		
	}



}
