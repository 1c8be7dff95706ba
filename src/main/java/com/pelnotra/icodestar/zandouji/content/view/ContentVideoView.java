/*
 * A RelativeLayout that shows one video item. onData takes a ContentBean, shows videoLayout only
 * while the device is offline, sets the caption, applies the skin colours from App.colorsMap and
 * App.skin, configures the embedded web view, and loads the video's HTML into it. The test button
 * is throttled and checks the network first. On a non-wifi connection it asks for confirmation
 * through a WifiTipDialog; on wifi it starts VideoTestActivity with the video's url and HTML.
 * Fields and the click method are bound by xUtils in onFinishInflate, so onData and clicks only
 * work on an inflated view.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.bean.VideoBean;
import com.pelnotra.icodestar.zandouji.excellent.view.VideoEnabledWebView;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ContentVideoView extends RelativeLayout implements OnSetDataListener {

	VideoBean mVideo;
	Context context;
	private String videoUrl = null;
	private static final String TAG = "ContentVideoView";
	@ViewInject(R.id.content_video_text)
	private TextView contentText;

	@ViewInject(R.id.content_video_web)
	private VideoEnabledWebView webView;

	@ViewInject(R.id.video_test_button)
	private TextView testButton;

	@ViewInject(R.id.video_rl)
	private RelativeLayout videoLayout;
	
	@ViewInject(R.id.video_def_Im)
	private ImageView defaultImage;

	ContentVideoViewReceiver receiver;

	public ContentVideoView(Context context) {
		super(context);
		this.context = context;
	}

	public ContentVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ContentVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Fills every @ViewInject field and wires the @OnClick method, so it must run before
		// contentText is used on the next line; otherwise contentText is still null.
		ViewUtils.inject(this, this);
		contentText.setOnLongClickListener(new ContentVideoLongClickListener(this));

	}

	@SuppressLint("NewApi")
	@Override
	public void onData(Object data) {
		// This runs for any data, even a non-ContentBean, so the offline panel is updated on every
		// call.
		if(!NetworkUtils.isNetworkAvailable(context)){
			videoLayout.setVisibility(View.VISIBLE);
		}else{
			videoLayout.setVisibility(View.GONE);
		}


		// Any other type leaves the caption and the web view untouched.
		if (data instanceof ContentBean) {
			ContentBean bean = (ContentBean) data;
			mVideo = bean.getVideo();
			videoUrl = "http://devimages.apple.com/iphone/samples/bipbop/gear4/prog_index.m3u8";
			// With no video the caption keeps whatever text it had before.
			if (mVideo != null) {
				contentText.setText(mVideo.getWord());
			}
			
			//皮肤适配
			contentText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			// colorsMap must hold color5 and color7 as colour strings that parseColor accepts, or
			// the call throws.
			videoLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
			// Only skin 1 changes the placeholder here. Other values leave its current background,
			// whereas applySkin and the receiver also set the day image.
			if(App.skin==1){
				defaultImage.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
			}

			// 相关设置
			WebSettings settings = webView.getSettings();
			// 以下支持缩放
			settings.setBuiltInZoomControls(true); // 可以缩放
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新排版  
			settings.setUseWideViewPort(false);
			settings.setLoadWithOverviewMode(true);
			settings.setSaveFormData(true);
			settings.setJavaScriptEnabled(true);
			settings.setGeolocationEnabled(true);
			// The geolocation database goes in the app-private "geolocation" directory, created by
			// getDir if it is absent.
			settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
			settings.setDomStorageEnabled(true);

			webView.setWebChromeClient(new VideoWebChromeClient(this));

			// loadData gets a null encoding, so the charset in the MIME type decides how the HTML
			// is read.
			if (mVideo != null) {
				webView.loadData(mVideo.getWebData(), "text/html; charset=UTF-8",
						null);
			}

			webView.setWebViewClient(new VideoWebViewClient(this));
		}
	}

	/**
	 * Reapplies the same colour and placeholder choice as applySkin whenever its broadcast
	 * arrives.
	 */
	class ContentVideoViewReceiver extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i(TAG, "接收到广播");
			contentText.setTextColor(Color.parseColor(App.colorsMap
					.get("color5")));
			videoLayout.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color7")));
			if(App.skin==1){
				defaultImage.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
			}else{
				defaultImage.setBackground(getResources().getDrawable(R.drawable.pic_loading));
			}
		}

	}

	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		
	}

	// 测试点击

	@OnClick({ R.id.video_test_button })
	public void onVideoTestClick(View v) {
		switch (v.getId()) {
		case R.id.video_test_button:
			// The click only goes on when isFastClick returns false; otherwise it is dropped
			// silently.
			if (!ClickThrottle.isFastClick()) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					ToastUtils.getInstance().showToast(context,null, "请先检测网络连接哟~");
				} else {
					// A connection that is up but not wifi goes through the dialog, whose confirm
					// and cancel listeners get this view and the dialog.
					if (!NetworkUtils.isWifiConnected(context)) {
						final WifiTipDialog dialog = new WifiTipDialog(context);
						// 播放模式确认监听
						dialog.setOnConfirmListener(new ConfirmListener(ContentVideoView.this,
								dialog));
						// 播放模式取消监听
						dialog.setOnCancelListener(new CancelListener(ContentVideoView.this,
								dialog));
						dialog.show();
					} else if (mVideo != null) {
						final String videoData = mVideo.getWebData();
						final String url = mVideo.getUrl();
						// 点击播放
						final Bundle bundle = new Bundle();
						bundle.putString("videoUrl", url);
						bundle.putString("videoData", videoData);
						final Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(getContext(),VideoTestActivity.class );
						getContext().startActivity(intent);
					}
				}
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Use this after App.skin or App.colorsMap change. It sets both placeholder variants, unlike
	 * onData.
	 */
	@SuppressLint("NewApi")
	public void applySkin() {
		//皮肤适配
		contentText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
		videoLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
		if(App.skin==1){
			defaultImage.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
		}else{
			defaultImage.setBackground(getResources().getDrawable(R.drawable.pic_loading));
		}
	}
	
}
