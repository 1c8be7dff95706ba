/*
 * Shows one advertisement entry: an image sized to the screen width, a loading placeholder with a
 * numbered progress bar while the image loads, and a collect view shown only for some ad types.
 * After inflation, xUtils ViewUtils.inject fills the @ViewInject fields and binds onAdvClick to
 * the image, so onFinishInflate has to run before onData or any click. onData takes the ad from a
 * ContentBean, sizes the image through computeImageSize and starts the load. computeImageSize
 * reads the aspect ratio from a "?<w>X<h>" suffix on the image URL. Tapping the image opens
 * SignInActivity with the ad's title and URL, and a receiver registered while the view is attached
 * swaps day and night drawables on skin broadcasts.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.AdvertisingBean;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.utils.HorizontalProgressBarWithNumber;
import com.pelnotra.icodestar.zandouji.utils.ImageLoader2;
import com.pelnotra.icodestar.zandouji.utils.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/** 广告页 */

public class ExDiscoveryContentAdvView extends LinearLayout implements
		OnSetDataListener {
	private static final String logTag = "ExDiscoveryContentAdvView";
	@ViewInject(R.id.context_adv_img)
	private ImageView advImage;

	@ViewInject(R.id.content_joke_rl)
	private RelativeLayout jokeLayout;
	@ViewInject(R.id.content_joke_default_pic)
	private ImageView loadingPic;
	@ViewInject(R.id.content_joke_pro)
	private HorizontalProgressBarWithNumber progressBar;
	private Drawable loadingDrawable;

	private AdvertisingBean advBean;
	/**
	 * Shared result of computeImageSize: index 0 holds the width and index 1 the height, both in
	 * pixels; each call clears and refills it.
	 */
	ArrayList<Integer> imageSize = new ArrayList<Integer>();
	@ViewInject(R.id.content_collect)
	private CollectView collectView;

	private Context context;
	AdvSkinReceiver skinReceiver;

	public ExDiscoveryContentAdvView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ExDiscoveryContentAdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ExDiscoveryContentAdvView(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Injection has to come first because the skin branch below touches loadingPic.
		ViewUtils.inject(this, this);
		loadingDrawable = getResources().getDrawable(R.drawable.pic_loading);
		// Only the night skin replaces the loading picture here; the day skin keeps what the
		// layout set.
		if(App.skin == 0){
			setBackgroundResource(R.drawable.listview_item_bg);
		}else{
			setBackgroundResource(R.drawable.listview_item_bg_night);
			loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
		}
		skinReceiver = new AdvSkinReceiver();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter skinFilter = new IntentFilter();
		skinFilter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// Registered on every attach and unregistered on detach, so skin broadcasts reach this
		// view only while it is attached.
		context.registerReceiver(skinReceiver, skinFilter);
	}
	@Override
	protected void onDetachedFromWindow() {
		// Same double-unregister guard as in the app view: registration happens on each attach,
		// in onAttachedToWindow.
		try {
			if (skinReceiver != null)
				context.unregisterReceiver(skinReceiver);
		} catch (Exception e) {
		}
		super.onDetachedFromWindow();
	}
	@Override
	public void onData(Object data) {
		// Null data returns before advBean is read.
		if (data == null) {
			return;
		}

		if (data instanceof ContentBean) {

			ContentBean bean = (ContentBean) data;
			advBean = bean.getAd();
			Log.i(logTag, "bean.getId() = " + " " + bean.getId()
					+ ", mABean.getAdvId() = " + advBean.getAdvId()
					+ ",mABean.getAdvType() = " + advBean.getAdvType());
			List<String> imgs = advBean.getImgs();
			// Without images, the layout params and picture stay as the previous bind left them.
			if (imgs != null && !imgs.isEmpty()) {
				computeImageSize(imgs.get(0));
				int mwidth = imageSize.get(0);
				int mheight = imageSize.get(1);
				Log.i(logTag, "mwidth:" + mwidth);
				Log.i(logTag, "mheight:" + mheight);
				// The computed size goes into the image's layout params before loading, so its box
				// already has the picture's ratio.
				ViewGroup.LayoutParams params = advImage.getLayoutParams();
				params.width = mwidth;
				params.height = mheight;
				advImage.setLayoutParams(params);

				Log.i(logTag, "imgs.get(0) = " + imgs.get(0));

				ImageLoader2.display(imgs.get(0), advImage, jokeLayout,
						progressBar);
			}

		}
		// Type 2 shows the collect view and passes it the data, type 1 hides it, and any other
		// type keeps the current visibility; advBean is the one from this or an earlier bind.
		if (advBean.getAdvType() == 2) {
			collectView.setVisibility(View.VISIBLE);
			collectView.onData(data);
		} else if (advBean.getAdvType() == 1) {
			collectView.setVisibility(View.GONE);
		}
	}

	/**
	 * xUtils binds this method to the image's clicks during inject; the switch has one case
	 * because only that id is bound.
	 */
	@OnClick(R.id.context_adv_img)
	public void onAdvClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.context_adv_img:
			intent = new Intent();
			intent.setClass(getContext(), SignInActivity.class);
			intent.putExtra("title", advBean.getTitle());
			intent.putExtra("url", advBean.getUrl());
			getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}

	/** 计算广告图片的大小 */
	public ArrayList<Integer> computeImageSize(String advV) {
		// drop the size of a previously bound image
		imageSize.clear();
		int width = ScreenUtils.getScreenWidth(getContext());
		// The suffix is read after the last "?", and matches needs the whole remainder to be
		// digits, a capital X and digits, so "?640x480" falls back to the default.
		int index = advV.lastIndexOf("?");
		Log.i(logTag, "index:" + index);
		// With no "?<w>X<h>" the height is 0.833 of the width; for example, a 1080 px screen gives
		// 899.
		if (index == -1 || !advV.substring(index + 1).matches("\\d+X\\d+")) {
			imageSize.add(width);
			imageSize.add((int) (width * .833));
		} else {
			String size = advV.substring(index + 1);
			Log.i(logTag, "size:" + size);

			// The suffix is "<w>X<h>" with a capital X. A zero width throws.
			String[] arr = size.split("X");
			// The regex check above ensures the split yields exactly two numeric parts.
			String imageWidth = arr[0];
			String imageHight = arr[1];
			Log.i(logTag, "imageWidth:" + imageWidth);
			Log.i(logTag, "imageHight:" + imageHight);
			Log.i(logTag, "width = " + width + ", imageHight = " + imageHight
					+ ", imageWidth = " + imageWidth);
			// The height scales with the screen width, and integer division truncates: a 1080 px
			// screen with "?640X480" gives 1080 × 480 / 640 = 810. A digit run too long for an int
			// makes parseInt throw NumberFormatException.
			int newHight = (width * Integer.parseInt(imageHight))
					/ Integer.parseInt(imageWidth);
			Log.i(logTag, "newHight:" + newHight);
			// After clear, inserting at 0 and then 1 gives the same order as the appends in the
			// other branch.
			imageSize.add(0, width);
			imageSize.add(1, newHight);

		}

		return imageSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	/**
	 * Unlike the app view's receiver, this one changes only the background and the loading
	 * picture, since the ad shows no themed text.
	 */
	class AdvSkinReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(App.skin == 0){
				setBackgroundResource(R.drawable.listview_item_bg);
				loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading));
			}else{
				setBackgroundResource(R.drawable.listview_item_bg_night);
				loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
			}
			
		}

	}
}
