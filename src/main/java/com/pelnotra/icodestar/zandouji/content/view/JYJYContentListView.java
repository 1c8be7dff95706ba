/*
 * ContentListView subclass whose three constructors each call addLoadingText after the superclass
 * constructor.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JYJYContentListView extends ContentListView {

	public JYJYContentListView(Context context) {
		super(context);
		addLoadingText();
	}
	
	public JYJYContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addLoadingText();
	}
	
	public JYJYContentListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addLoadingText();
	}
	
	/**
	 * 创建加载中文字（未添加到视图）
	 */
	private void addLoadingText() {
		// tv is a local that is neither stored nor added to the view tree, so nothing of it
		// remains after the call.
		TextView tv = new TextView(context);
		tv.setText("加载中...");
	}
	
}
