package com.evrotro.swipemenulistview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row: the views shown to the right of the row when it is swiped left.
 * SwipeMenuCreator fills it for each row.
 */
public class SwipeMenu {

	private Context mContext;
	private List<View> mItems = new ArrayList<View>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(View item) {
		mItems.add(item);
	}

	public List<View> getMenuItems() {
		return mItems;
	}
}
