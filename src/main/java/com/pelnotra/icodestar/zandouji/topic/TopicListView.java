/*
 * XListView subclass used for the topic list; it adds only constructors, and the AttributeSet one
 * lets the layout inflate it.
 */
package com.pelnotra.icodestar.zandouji.topic;

import android.content.Context;
import android.util.AttributeSet;

import com.markmao.pulltorefresh.widget.XListView;

public class TopicListView extends XListView {

	public TopicListView(Context context) {
		super(context);
	}

	public TopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
