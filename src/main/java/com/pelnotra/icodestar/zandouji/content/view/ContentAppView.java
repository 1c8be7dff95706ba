/*
 * Fills an app-recommendation card from the AppBean inside a ContentBean: it shows the icon, name
 * and text, loads the first of the bean's image URLs with a count badge, and builds a full-screen
 * popup from a markets layout that receives the same bean. onFinishInflate must run before onData,
 * because it injects the annotated view fields and the click handler through ViewUtils. Tapping
 * the image opens ViewPageActivity with the URL list. Tapping the download button shows the popup.
 * Text colours and the placeholder come from App.colorsMap and App.skin, and refreshSkinColors and
 * AppThemeReceiver reapply them.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.AppBean;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.ImageLoader2;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ContentAppView extends RelativeLayout implements OnSetDataListener
{
	private static final String TAG = "ContentAppView";

	@ViewInject(R.id.content_app_icon_iv)
	private ImageView iconView;

	@ViewInject(R.id.content_app_name_tv)
	private TextView nameView;
	
	@ViewInject(R.id.content_app_download_btn)
	private TextView downloadButton;

	@ViewInject(R.id.content_app_desc_tv)
	private TextView descView;

	// 图片
	@ViewInject(R.id.content_app_img_iv)
	private ImageView imageView;
	@ViewInject(R.id.content_app_imgs)
	private RelativeLayout imagesLayout;//图片区域
	
	@ViewInject(R.id.content_app_img_count_tv)
	private TextView imageCountView;	// 图片的总数
	
	@ViewInject(R.id.content_joke_rl)
	private RelativeLayout jokeLayout;	
	@ViewInject(R.id.content_joke_default_pic)
	private ImageView defaultPicView;
	@ViewInject(R.id.content_joke_pro)
	private ProgressBar progressBar;
	
	private Drawable defaultDrawable;

	private PopupWindow popupWindow = null;
	
	private ArrayList<String> imageUrls = null;
	/**
	 * Each call of computeImageSizes appends a width and a height to this list, and the list is
	 * not cleared anywhere here.
	 */
	ArrayList<Integer> imageSizes = new ArrayList<Integer>();//图片大小
	
	
	AppBean appBean;	// 完整数据的引用
	
	Context context;
	public ContentAppView(Context context)
	{
		super(context);
		this.context = context;
	}

	public ContentAppView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public ContentAppView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Fills every @ViewInject field and binds onViewClick through @OnClick, so the long-click
		// listener below can only be attached after this call.
		ViewUtils.inject(this, this);
		
		//接收长按事件
		this.descView.setOnLongClickListener(new LongClickListener(this));

	}

	@SuppressLint("NewApi")
	@Override
	public void onData(Object obj)
	{
		// Any object that is not a ContentBean returns early and leaves the card as it was.
		if (obj == null || !(obj instanceof ContentBean))
		{
			return;
		}

		final ContentBean content = (ContentBean) obj;
		// getApp() must not be null, because the log line after it dereferences appBean at once.
		appBean = content.getApp();
		
		Log.i(TAG, "pkg = " + appBean.getPkg());
		
		
		Uri iconUri = ImageUtils.getUri(null, appBean.getIcon());
		Log.i(TAG,"appBean.getIcon() = " + appBean.getIcon());
		Log.i(TAG,"iconUri = " + iconUri);
		
		ImageLoader2.loadImage(appBean.getIcon(), this.iconView);

		
		nameView.setText(appBean.getName());
		
		descView.setText(appBean.getWord());
		
		
		// Both colour keys must exist in App.colorsMap and hold parsable colour strings, otherwise
		// Color.parseColor throws.
		nameView.setTextColor(Color.parseColor(App.colorsMap.get("color2")));
		descView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		
		// A skin value of 1 picks the night placeholder, and any other value picks the day one.
		if (App.skin == 1)
			defaultPicView.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
		else
			defaultPicView.setBackground(getResources().getDrawable(R.drawable.pic_loading));
		
		Log.i(TAG, "#onData name = " + appBean.getName() + " and word = " + appBean.getWord() + " and url = " + appBean.getIcon());
		
		// 多图的推荐方案
		imageUrls = (ArrayList<String>) appBean.getImgs();
		// The getImgs result is cast to ArrayList, so another List type would throw. Only the
		// first URL is loaded here, and the badge shows the total only when there is more than one
		// image, e.g. three URLs show "3".
		if (imageUrls != null && !imageUrls.isEmpty())
		{
			imagesLayout.setVisibility(View.VISIBLE);
			String url = imageUrls.get(0);
			ImageLoader2.loadImageWithProgress(url, imageView,jokeLayout,progressBar);
			if (imageUrls.size() == 1)
				imageCountView.setVisibility(View.GONE);
			else
			{
				imageCountView.setVisibility(View.VISIBLE);
				imageCountView.setText(Integer.toString(imageUrls.size()));
			}
			
		}
		else
			imagesLayout.setVisibility(View.GONE);//没有图片时隐藏图片区域
		

		List<?> markets = appBean.getMarket();
		if (null != markets)
		{
			Log.i(TAG, "#onData markets.size = " + markets.size());
		}

		
		// 下载弹出专用
		View contentView = inflate(getContext(), R.layout.content_app_markets_view, null);
		// Each onData call replaces the previous popup with a new one over a newly inflated
		// markets layout, sized to match the parent in both directions.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// ColorDrawable(0) is fully transparent, so only the inflated layout is seen.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置允许在外点击消失 
		popupWindow.setOutsideTouchable(true);
		// 使其聚集 
		popupWindow.setFocusable(true);
		
		// The markets layout receives the original ContentBean only if its root view implements
		// OnSetDataListener.
		if (contentView instanceof OnSetDataListener)
		{
			OnSetDataListener onsetData = (OnSetDataListener) contentView;
			onsetData.onData(obj);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@OnClick(value =
	{ R.id.content_app_img_iv, R.id.content_app_download_btn })
	public void onViewClick(View v)
	{
		switch (v.getId())
		{
			case R.id.content_app_img_iv:
			{
				//点击图片查看图片
				Intent intent = new Intent(this.getContext(), ViewPageActivity.class);
				// Passes the URL list stored by the most recent onData under the extra key "imgs".
				intent.putStringArrayListExtra("imgs", imageUrls);
				this.getContext().startActivity(intent);
				break;
			}
			case R.id.content_app_download_btn:
			{
				//弹出下载页面
				if(!popupWindow.isShowing())
					popupWindow.showAtLocation(downloadButton, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Returns a display width and height in pixels, using the screen width minus 20 dp. If the
	 * text after the last "?" has the form digitsXdigits, the height keeps that ratio; otherwise
	 * it is 0.833 of the width. Example: with 1020 px available, "?600X400" gives 1020 and 680,
	 * and a URL without a size gives 1020 and 849.
	 */
	public ArrayList<Integer> computeImageSizes(String url)
	{
		
		int linerSpace = DensityUtils.dip2px(context, 20.0F);
		final int ww = ScreenUtils.getScreenWidth(getContext()) - linerSpace;
		int index = url.lastIndexOf("?");
		Log.i(TAG, "index:" + index);

		if(index==-1 || !url.substring(index + 1).matches("\\d+X\\d+"))
		{
			imageSizes.add(ww);
			imageSizes.add((int) (ww * 0.833));
			return imageSizes;
		}
		String size = url.substring(index + 1);
		Log.i(TAG, "size:" + size);
		
		String[] sizes=size.split("X");
		String width=sizes[0];
		String height=sizes[1];
		Log.i(TAG, "imageWidth:"+width);
		Log.i(TAG, "imageHight:"+height);

		// Multiplication happens before division, so the ratio stays in integers. A width of "0"
		// throws ArithmeticException, and very long digit strings make parseInt throw.
		int th = Integer.parseInt(height) * ww / Integer.parseInt(width);
		Log.i(TAG, "height:"+th);
		
		imageSizes.add(ww);
		imageSizes.add(th);
		return imageSizes;
	}
	
	
	/**
	 * Reapplies the same colours and placeholder that onData sets, without touching content.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void refreshSkinColors()
	{
		nameView.setTextColor(Color.parseColor(App.colorsMap.get("color2")));
		descView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		if (App.skin == 1)
			defaultPicView.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
		else
			defaultPicView.setBackground(getResources().getDrawable(R.drawable.pic_loading));
	}
	
	AppThemeReceiver dynamicReceiver;
	/**
	 * When a broadcast arrives, applies the same skin update as refreshSkinColors to this card's
	 * views.
	 */
	class AppThemeReceiver extends BroadcastReceiver
	{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i("ExcellentContentHeadView","接收到广播");
			nameView.setTextColor(Color.parseColor(App.colorsMap.get("color2")));
			descView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
			if (App.skin == 1)
				defaultPicView.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
			else
				defaultPicView.setBackground(getResources().getDrawable(R.drawable.pic_loading));
		
		}
		
	}
}
