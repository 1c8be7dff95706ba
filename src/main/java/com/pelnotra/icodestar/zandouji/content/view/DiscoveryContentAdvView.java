/*
 * A LinearLayout that shows the first image of a ContentBean's advertisement. The image is sized
 * to the full screen width, with a height taken from an optional "?WxH" suffix on its URL. It is
 * then loaded with a progress bar. Tapping it opens AdvActivity with the ad's title and url.
 * computeImageSize writes its result into the shared sizes list, which onData reads right after
 * calling it.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

/**
 * 内容详情页广告视图
 * 
 */
public class DiscoveryContentAdvView extends
LinearLayout implements
OnSetDataListener {

	private static final String TAG = "ContentAdvView";
	
	@ViewInject(R.id.context_adv_img)
	private ImageView advImage;
	
	/**
	 * Set by onData and read by the click handler for the title and url extras.
	 */
	private AdvertisingBean advertising;
	
	//测量图片尺寸（获取缩放后宽高）
	ArrayList<Integer> sizes = new ArrayList<Integer>();
	
	//占位图
	private Drawable loadingDrawable;
	
	@ViewInject(R.id.content_joke_rl)
	private RelativeLayout contentLayout;

	@ViewInject(R.id.content_joke_pro)
	private HorizontalProgressBarWithNumber progressBar;
	
	@ViewInject(R.id.content_joke_default_pic)
	private ImageView defaultPic;
	
	//绑定修饰
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//ViewUtils初始化
		ViewUtils.inject(this, this);
		loadingDrawable = getResources().getDrawable(R.drawable.pic_loading);
	}
	
	/**设置广告数据并显示图片
	 * 
	 */
	@Override
	public void onData(Object data) {
		if (data == null) return;
		
		if (data instanceof ContentBean) {
			// Only the first image URL is used. A null or empty list returns before the layout is
			// touched.
			advertising = ((ContentBean)data).getAd();
			
			List<String> imgs = advertising.getImgs();
			
			if (imgs == null || imgs.isEmpty()) return;
			
			// 将源资源url中的数字定义取出来
			computeImageSize(imgs.get(0));
			
			//计算图片宽高，使图片显示铺满屏幕宽度 且 根据原图宽高比放大保持原比例
			int width = sizes.get(0);
			// The height comes from computeImageSize, either from the URL suffix or 0.833 of the
			// width.
			int height = sizes.get(1);
			Log.i(TAG, "width:" + width);
			Log.i(TAG, "height:" + height);
			
			//截取屏幕宽度
			ViewGroup.LayoutParams params = advImage.getLayoutParams();
			// The width is always the full screen width, with no margin, unlike the joke view.
			params.width = width;
			params.height = height;
			advImage.setLayoutParams(params);
			Log.i(TAG, "imgs.get(0) = " + imgs.get(0));
			//调用图片加载工具把图片url异步加载到imageview上, 并打开控件显示（progress用于模拟加载进度条）
			ImageLoader2.loadImageWithProgress(imgs.get(0), advImage,contentLayout,progressBar);
		}
	}
	
	/**
	 * [广告内容点击事件]
	 */
	@OnClick({ R.id.context_adv_img
		})
		public void onAdvClick(View v) {
			switch (v.getId()) {
			case R.id.context_adv_img:
				//打开广告内容详情
				Intent intent = new Intent();
				intent.setClass(getContext(), AdvActivity.class);
				intent.putExtra("title", advertising.getTitle());
				intent.putExtra("url", advertising.getUrl());
				getContext().startActivity(intent);
				break;

			default:
				break;
			}
		}
	
	public DiscoveryContentAdvView(Context context) {
		super(context);
	}

	public DiscoveryContentAdvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DiscoveryContentAdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 计算图片尺寸
	 * 
	 * @param url
	 * @return
	 */
	public ArrayList<Integer> computeImageSize(String url) {
		
		// Cleared first, so each call leaves exactly two entries: width, then height.
		sizes.clear();
		int screenWidth = ScreenUtils.getScreenWidth(getContext());
		
		//index为-1代表url中不含有关于所需大小的自定义参数
		int index = url.lastIndexOf("?");
		Log.i(TAG, "index:" + index);

		// The suffix must be digits, an uppercase X, then digits. For example, "?640x480" with a
		// lowercase x falls back to the default. With a 1080 px screen the default gives 1080 *
		// 0.833 = 899.64, truncated to 899.
		if (index == -1 || !url.substring(index + 1).matches("\\d+X\\d+")) {
			sizes.add(screenWidth);
			//默认高度为宽度的 0.833
			sizes.add((int) (screenWidth * 0.833));
		} else {
			String sizeStr = url.substring(index + 1);
			Log.i(TAG, "size:" + sizeStr);
			// 中间的x
			String[] sizeData = sizeStr.split("X");
			String imageWidth = sizeData[0];
			String imageHigh = sizeData[1];
			Log.i(TAG, "imageWidth:" + imageWidth);
			Log.i(TAG, "imageHight:" + imageHigh);
			// The multiplication comes before the division to keep precision. For example,
			// "?640X480" on a 1080 px screen gives 480 * 1080 / 640 = 810. A width of 0 makes this
			// division throw ArithmeticException.
			int height = Integer.parseInt(imageHigh) * screenWidth/ Integer.parseInt(imageWidth);
			Log.i(TAG, "height:" + height);
			//设置图片高宽
			sizes.add(0, screenWidth);
			sizes.add(1, height);
		}
		// Returns the field itself, so a later call overwrites what an earlier caller holds.
		return sizes;
	}
	
	//onDraw绘制列表项合适的背景
	@Override
	protected void onDraw(Canvas canvas) {
		// Sets the item background again on every draw pass.
		super.onDraw(canvas);
		//背景
		this.setBackgroundResource(R.drawable.listview_item_bg);
	}
}
