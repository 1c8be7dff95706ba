/*
 * Extends MyCollectContentListView with three header rows built in onFinishInflate: a back button,
 * a row of four tabs, and a row with the App.tgCount and App.jxCount totals. The back button
 * finishes the Activity given through setViews or setPublishActivity. A tab click disables the
 * clicked tab, colors it color40 and re-enables the other three in black. It then shows only the
 * matching image from setArrayListView, by index 0 all, 1 joke, 2 video, 3 app. The Activity and
 * at least four images must be supplied before the first click, because the listeners read those
 * fields only then.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.view.MyCollectContentListView;

import java.util.ArrayList;

public class PublishListView extends MyCollectContentListView {
	/**
	 * Kept as a field so getViewHeadr can return the count row.
	 */
	View headerItemView;
	ArrayList<ImageView> imageViews;
	TextView tabAll, tabJoke, tabVideo, tabApp;
	TextView tgCountText, jxCountText;
	View noDataView2, noNetworkView;
	Activity publishActivity;
	/**
	 * Filled in the order all, joke, video, app, which matches the image indices the tab listeners
	 * use.
	 */
	ArrayList<TextView> tabViews = new ArrayList<TextView>();
	private final String tag = "PublishListView";

	public PublishListView(Context context) {
		super(context);
	}

	public PublishListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PublishListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		
		// Each header is inflated with no parent and added with addHeaderView, so the list shows
		// them top to bottom in the order they are added.
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView2;
		// 添加返回
		headerView2 = inflater.inflate(R.layout.my_publish_listview_header_image, null);
		headerView2.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// publishActivity stays null until setViews or setPublishActivity runs, so a click
				// before then throws.
				publishActivity.finish();
			}
		});
		addHeaderView(headerView2);
		// 添加全部,段子和应用
		headerView2 = inflater.inflate(R.layout.my_publish_listview_header_ll, null);
		tabAll = (TextView) headerView2.findViewById(R.id.tv_my_publish_all);
		// The all tab starts selected, and because a disabled view does not fire its click
		// listener, the selected tab cannot be clicked again until another one is chosen.
		tabAll.setEnabled(false);
		tabAll.setTextColor(getResources().getColor(R.color.color40));
		tabViews.add(tabAll);
		
		tabJoke = (TextView) headerView2.findViewById(R.id.tv_my_publish_joke);
		tabViews.add(tabJoke);
		
		tabVideo = (TextView) headerView2.findViewById(R.id.tv_my_publish_video);
		tabViews.add(tabVideo);
		
		tabApp = (TextView) headerView2.findViewById(R.id.tv_my_publish_app);
		tabViews.add(tabApp);
		// 添加已投稿和精品
		headerItemView = inflater.inflate(R.layout.my_publish_listview_header_item, null);
		tgCountText = (TextView) headerItemView.findViewById(R.id.tv_my_publish_tg);
		// The totals are read once at inflation, and nothing here updates the text if App.tgCount
		// or App.jxCount change.
		tgCountText.setText("已投稿" + App.tgCount);
		
		jxCountText = (TextView) headerItemView.findViewById(R.id.tv_my_publish_jx);
		jxCountText.setText("精选" + App.jxCount);
		

		// The four listeners differ only in which tab and which image index they select, so adding
		// a tab means editing every listener and supplying one more image.
		tabAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabAll.setEnabled(false);
				tabAll.setTextColor(getResources().getColor(R.color.color40));
				tabJoke.setEnabled(true);
				tabJoke.setTextColor(Color.BLACK);
				tabVideo.setEnabled(true);
				tabVideo.setTextColor(Color.BLACK);
				tabApp.setEnabled(true);
				tabApp.setTextColor(Color.BLACK);
				// imageViews must already hold at least four entries, or this throws.
				imageViews.get(0).setVisibility(View.VISIBLE);
				imageViews.get(1).setVisibility(View.INVISIBLE);
				imageViews.get(2).setVisibility(View.INVISIBLE);
				imageViews.get(3).setVisibility(View.INVISIBLE);
			}
		});
		
		tabJoke.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabAll.setEnabled(true);
				tabAll.setTextColor(Color.BLACK);
				tabJoke.setEnabled(false);
				tabJoke.setTextColor(getResources().getColor(R.color.color40));
				tabVideo.setEnabled(true);
				tabVideo.setTextColor(Color.BLACK);
				tabApp.setEnabled(true);
				tabApp.setTextColor(Color.BLACK);
				imageViews.get(0).setVisibility(View.INVISIBLE);
				imageViews.get(1).setVisibility(View.VISIBLE);
				imageViews.get(2).setVisibility(View.INVISIBLE);
				imageViews.get(3).setVisibility(View.INVISIBLE);
			}
		});
		
		tabVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabAll.setEnabled(true);
				tabAll.setTextColor(Color.BLACK);
				tabJoke.setEnabled(true);
				tabJoke.setTextColor(Color.BLACK);
				tabVideo.setEnabled(false);
				tabVideo.setTextColor(getResources().getColor(R.color.color40));
				tabApp.setEnabled(true);
				tabApp.setTextColor(Color.BLACK);
				imageViews.get(0).setVisibility(View.INVISIBLE);
				imageViews.get(1).setVisibility(View.INVISIBLE);
				imageViews.get(2).setVisibility(View.VISIBLE);
				imageViews.get(3).setVisibility(View.INVISIBLE);
			}
		});
		
		tabApp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabAll.setEnabled(true);
				tabAll.setTextColor(Color.BLACK);
				tabJoke.setEnabled(true);
				tabJoke.setTextColor(Color.BLACK);
				tabVideo.setEnabled(true);
				tabVideo.setTextColor(Color.BLACK);
				tabApp.setEnabled(false);
				tabApp.setTextColor(getResources().getColor(R.color.color40));
				imageViews.get(0).setVisibility(View.INVISIBLE);
				imageViews.get(1).setVisibility(View.INVISIBLE);
				imageViews.get(2).setVisibility(View.INVISIBLE);
				imageViews.get(3).setVisibility(View.VISIBLE);
			}
		});
		// The tab row is added second, so it sits between the back row and the count row.
		addHeaderView(headerView2);
		addHeaderView(headerItemView);
		
		super.onFinishInflate();
	}

	/**
	 * Only the Activity argument is used inside this class, as the target of the back button.
	 */
	public void setViews(View view, View view2, Activity mActivity) {
		noDataView2 = view;
		noNetworkView = view2;
		publishActivity = mActivity;
	}

	public void setPublishActivity(Activity mActivity) {
		publishActivity = mActivity;
	}

	/**
	 * Returns null until onFinishInflate has run.
	 */
	public View getViewHeadr() {
		return headerItemView;
	}	
	
	public void setArrayListView(ArrayList<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	/**
	 * Returns the field itself, so any change the caller makes alters this view's list.
	 */
	public ArrayList<TextView> getArrayListViewFromPublish() {
		return tabViews;
	}

	class ViewHolder {

		TextView titleText;

		TextView authorText;

		TextView timeText;

		TextView contentText;

		TextView countText;

		TextView extraText;

		View itemView;

	}
}
