/*
 * A LinearLayout container for one discovery item. After inflation it binds a head, body and tail
 * view plus a background layout, and creates a skin receiver. onData passes the same object to the
 * head, body and tail, then applies the night background when App.skin is 1. The receiver is
 * registered for the "com.pelnotra.icodestar.zandouji.skin" action on every attach and
 * unregistered on detach. It switches the background between the night and day drawables.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.excellent.view.ExcellentContentHeadView;

/**
 * 
 * 内容条目视图容器
 * 
 */
public class DiscoveryContentView extends LinearLayout implements OnSetDataListener {

	ExcellentContentHeadView headView;
	ContentJYJYView bodyView;
	ContentTailView tailView;
	Context context;

	private static final String TAG = "DiscoveryContentView";
	private LinearLayout jyjyLayout;

	DiscoveryContentSkinReceiver skinReceiver;

	public DiscoveryContentView(Context context) {
		super(context);
		this.context = context;
	}

	public DiscoveryContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		// Created once per view, then registered on each attach and removed on each detach, so the
		// two calls pair up.
		this.skinReceiver = new DiscoveryContentSkinReceiver();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// Registers on the constructor's context, which must also be the context used in
		// onDetachedFromWindow.
		context.registerReceiver(this.skinReceiver, filter);
	}
// 绑定视图
	private void bindViews() {
		// Each cast throws ClassCastException if the layout holds a different type under that id.
		this.headView = ((ExcellentContentHeadView) findViewById(R.id.content_head));
		this.bodyView = ((ContentJYJYView) findViewById(R.id.content_body));
		this.tailView = ((ContentTailView) findViewById(R.id.content_tail));
		this.jyjyLayout = (LinearLayout)findViewById(R.id.discover_content_jyjy_Li);
	}
//扇形传递数据
	@Override
	public void onData(Object object) {
		// Children are updated in head, body, tail order with the same object.
		headView.onData(object);
		bodyView.onData(object);
		tailView.onData(object);
		
		//皮肤适配
		if (App.skin == 1) {
			// setBackgroundResource replaces the colour set just before, so the night drawable is
			// what shows.
			this.jyjyLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
			jyjyLayout.setBackgroundResource(R.drawable.listview_item_bg_night);
		}
		
	}
	
	/**
	 * 皮肤广播
	 * 
	 * 
	 */
	class DiscoveryContentSkinReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i("ContentView", "接到广播");
			// Both branches set color7 and then replace it with the night or day drawable,
			// matching App.skin.
			if (App.skin == 1) {
				DiscoveryContentView.this.jyjyLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
				jyjyLayout.setBackgroundResource(R.drawable.listview_item_bg_night);
			} else {
				DiscoveryContentView.this.jyjyLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color7")));
				jyjyLayout.setBackgroundResource(R.drawable.listview_item_bg);
			}
		}

	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Any exception is swallowed, for example the IllegalArgumentException Android throws when
		// the receiver is not registered.
		try {
			if (this.skinReceiver != null) {
				context.unregisterReceiver(this.skinReceiver);
			}
		} catch (Exception e) {
		}
	}


}
