/*
 * Shows one app entry: a head view, the app's icon, name and description, its first screenshot
 * with a count badge, a download button and a tail view. The layout is inflated from XML, and
 * onFinishInflate looks up the child views and builds the popup. After that, onData can be called
 * again and again with a ContentBean; it passes the data to the head view, bindData and the tail
 * view, in that order. Tapping the screenshot opens a pager of all screenshots, and tapping
 * download shows the popup. A receiver registered while the view is attached recolors it when a
 * skin broadcast arrives.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.AppBean;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.excellent.view.ExcellentContentHeadView;
import com.pelnotra.icodestar.zandouji.utils.ImageLoader2;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ExAppDiscoveryContentView extends LinearLayout implements
		View.OnClickListener, OnSetDataListener {
	public ExAppDiscoveryContentView(Context context) {
		super(context);
		// The constructor's context is kept for registering and unregistering the skin receiver,
		// so both calls go through the same context.
		this.context = context;
	}

	public ExAppDiscoveryContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private static final String logTag = "ContentView";

	ExcellentContentHeadView headView;
	private ImageView iconView;
	private TextView nameView;
	private TextView downloadButton;

	private TextView descView;
	private ImageView imageView;
	private RelativeLayout imagesLayout;
	private TextView imageCountView;
	private RelativeLayout jokeLayout;
	private ImageView loadingPic;
	private ProgressBar progressBar;

	/**
	 * Screenshot URLs from the last bind, or null before any bind or when the app has none; the
	 * screenshot click hands this same list to the pager.
	 */
	private ArrayList<String> imageUrls = null;

	ContentTailView tailView;
	AppBean appBean;

	View popupContent = null;
	/**
	 * Full-window popup built once in initViews from the content_app_markets_view layout, then
	 * configured and given data on each bind.
	 */
	private PopupWindow popupWindow = null;
	Context context;
	AppSkinReceiver skinReceiver;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The receiver is registered on each attach, in onAttachedToWindow. The catch absorbs the
		// exception an unmatched unregister throws.
		try {
			if (skinReceiver != null)
				context.unregisterReceiver(skinReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		// The receiver is created once here and reused for every attach and detach pair.
		skinReceiver = new AppSkinReceiver();
		// Skin 0 selects the day background; any other value selects the night one.
		if (App.skin == 0) {
			this.setBackgroundResource(R.drawable.listview_item_bg);
		} else {
			this.setBackgroundResource(R.drawable.listview_item_bg_night);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter skinFilter = new IntentFilter();
		skinFilter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// Registering here and unregistering on detach means skin broadcasts reach this view only
		// while it is attached to a window.
		context.registerReceiver(skinReceiver, skinFilter);
	}

	/**
	 * Needs the inflated children, so it can only run from onFinishInflate or later; findViewById
	 * returns null for an id missing from the layout.
	 */
	private void initViews() {
		if (App.skin == 0) {
			this.setBackgroundResource(R.drawable.listview_item_bg);
		} else {
			this.setBackgroundResource(R.drawable.listview_item_bg_night);
		}
		headView = (ExcellentContentHeadView) this
				.findViewById(R.id.content_head);
		tailView = (ContentTailView) this.findViewById(R.id.content_tail);

		iconView = (ImageView) this.findViewById(R.id.content_app_icon_iv);
		nameView = (TextView) this.findViewById(R.id.content_app_name_tv);
		downloadButton = (TextView) this
				.findViewById(R.id.content_app_download_btn);
		descView = (TextView) this.findViewById(R.id.content_app_desc_tv);
		descView.setOnLongClickListener(new DescLongClickListener(this));

		imageView = (ImageView) this.findViewById(R.id.content_app_img_iv);
		imagesLayout = (RelativeLayout) this.findViewById(R.id.content_app_imgs);
		imageCountView = (TextView) this.findViewById(R.id.content_app_img_count_tv);
		jokeLayout = (RelativeLayout) findViewById(R.id.content_joke_rl);
		loadingPic = (ImageView) findViewById(R.id.content_joke_default_pic);
		progressBar = (ProgressBar) findViewById(R.id.content_joke_pro);
		// The popup content is inflated with no parent, and the popup fills the whole window.
		popupContent = inflate(getContext(),
				R.layout.content_app_markets_view, null);
		popupWindow = new PopupWindow(popupContent,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		imageView.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
	}

	@Override
	public void onData(Object data) {
		// Each of the three parts reads the same data object.
		headView.onData(data);
		bindData(data);
		tailView.onData(data);
	}

	@SuppressLint("NewApi")
public void bindData(Object data) {
		// Data that is not a ContentBean is ignored, so the views keep showing the previous bind.
		if (data instanceof ContentBean && data != null) {
			appBean = ((ContentBean) data).getApp();
			Log.i(logTag, "pkg = " + appBean.getPkg());
			Uri iconUri = ImageUtils.getImageUri(null, appBean.getIcon());
			Log.i(logTag, "appBean.getIcon() = " + appBean.getIcon());
			Log.i(logTag, "iconUri = " + iconUri);
			ImageLoader2.display(appBean.getIcon(), iconView);
			nameView.setText(appBean.getName());
			descView.setText(appBean.getWord());
			// Colors come from App.colorsMap under "color2" and "color3"; parseColor throws
			// IllegalArgumentException for a string it cannot read as a color.
			nameView.setTextColor(Color.parseColor(App.colorsMap.get("color2")));
			descView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
			// Here the night loading picture is chosen only for skin 1, while the backgrounds use
			// night for any non-zero skin.
			if(App.skin == 1){
				loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
			}else{
				loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading));
			}
			Log.i(logTag, "#onData name = " + appBean.getName()
					+ " and word = " + appBean.getWord() + " and url = "
					+ appBean.getIcon());
			// The cast needs getImgs to return an ArrayList, the type putStringArrayListExtra
			// takes in onClick.
			imageUrls = (ArrayList<String>) appBean.getImgs();

			if (imageUrls != null && !imageUrls.isEmpty()) {
				imagesLayout.setVisibility(View.VISIBLE);
				String url = imageUrls.get(0);

				ImageLoader2.display(url, imageView, jokeLayout, progressBar);
				// One screenshot hides the count badge; three screenshots, for example, show "3".
				if (imageUrls.size() == 1) {
					imageCountView.setVisibility(View.GONE);
				} else {
					imageCountView.setVisibility(View.VISIBLE);
					imageCountView.setText(Integer.toString(imageUrls.size()));
				}

			} else {
				// Without screenshots the image area is hidden, so a recycled view shows no
				// earlier app's image and the image cannot be clicked.
				imagesLayout.setVisibility(View.GONE);
			}
			List<?> markets = appBean.getMarket();

			if (markets != null) {
				Log.i(logTag, "#onData markets.size = " + markets.size());
			}
			// The transparent background with outside touch lets a tap outside the popup dismiss
			// it, and focus lets it receive keys such as back.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);

			// The popup content receives the whole ContentBean, not just the AppBean.
			if (popupContent instanceof OnSetDataListener) {
				((OnSetDataListener) popupContent).onData(data);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens the pager with whatever list the last bind stored.
		case R.id.content_app_img_iv:
			intent = new Intent(getContext(), ViewPageActivity.class);
			intent.putStringArrayListExtra("imgs", imageUrls);
			getContext().startActivity(intent);
			break;
		case R.id.content_app_download_btn:
			// The isShowing check keeps a second tap from showing the popup again while it is up.
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(downloadButton, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			}

			break;
		}

	}
	/**
	 * Reapplies the text colors from App.colorsMap and the day or night background and loading
	 * picture, chosen by App.skin with the same zero test as onFinishInflate.
	 */
	class AppSkinReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i("ExAppDiscoveryContentView", "接到广播");
			nameView.setTextColor(Color.parseColor(App.colorsMap.get("color2")));
			descView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
			if (App.skin == 0) {
				setBackgroundResource(R.drawable.listview_item_bg);
				loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading));
			} else {
				setBackgroundResource(R.drawable.listview_item_bg_night);
				loadingPic.setBackground(getResources().getDrawable(R.drawable.pic_loading_night));
			}
		}
	}

}
