/*
 * RelativeLayout that moves its RadioGroup vertically from a scroll position passed in, and
 * reports tab clicks. setScope defines the window scopeStart..scopeEnd. onScroll shifts top and
 * lastTop by 26, then places the group's top between scopeRange (at or below scopeStart) and 0 (at
 * or beyond scopeEnd). Tab clicks bound through xUtils give indices 0–3 to the listener.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.utils.OnSelectItemListener;
import org.xutils.x;
import org.xutils.view.annotation.Event;

public class TitleBarView extends RelativeLayout {
	private static final String TAG = "TitleBarView";

	private OnSelectItemListener listener;
	private RadioGroup radioGroup;
	private int scopeStart = 0;
	private int scopeEnd;
	private int scopeRange = 0;
	/**
	 * The group's last top. It is kept between calls because the in-range branch moves it relative
	 * to its previous value.
	 */
	private int currentTop = 0;

	public TitleBarView(Context context) {
		super(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		radioGroup = (RadioGroup) findViewById(R.id.middle_tab_group);

		x.view().inject(this, this);

		Log.i(TAG, "#onFinishInflate");
	}

	public void setScope(int start, int end) {
		Log.i(TAG, "#setScope");
		scopeStart = start;
		scopeEnd = end;

		scopeRange = end - start;
		// The group starts fully lowered; for example, setScope(100, 300) puts it at 200.
		currentTop = scopeRange;
	}

	public void onScroll(int firstVisibleItem, int top, int visibleItemCount,
			int lastTop) {

		int actionBarHeight = 16;
		int shadowHeight = 10;

		// For example, a top of 90 becomes 116.
		top = top + actionBarHeight + shadowHeight;
		lastTop = lastTop + actionBarHeight + shadowHeight;

		if (top >= scopeEnd) {
			currentTop = 0;

			moveView(radioGroup, 0);
		} else if (top <= scopeStart) {
			currentTop = scopeRange;

			moveView(radioGroup, scopeRange);
		} else if (scopeStart > lastTop && top > scopeStart) {
			currentTop = scopeRange - (top - scopeStart);

			moveView(radioGroup, currentTop);
		} else if (scopeStart < lastTop && lastTop <= scopeEnd) {
			// Inside the window, the group moves opposite to the step, so a top that grows by 20
			// raises it by 20.
			currentTop = currentTop - (top - lastTop);

			moveView(radioGroup, currentTop);
		}
	}

	/**
	 * change the top of given view
	 * 
	 * @param view
	 *            the view to move
	 * @param top
	 *            the target top
	 */
	private void moveView(View view, int top) {
		// setTop moves only the top edge, so the view's height changes with it, and the next
		// layout pass repositions the view.
		view.setTop(top);
	}

	public void setOnSelectItemListener(OnSelectItemListener listener) {
		this.listener = listener;
	}

	@Event({ R.id.mypublish_tab_all, R.id.mypublish_tab_joke,
			R.id.mypublish_tab_video, R.id.mypublish_tab_app })
	public void onTabClick(View v) {
		// An unmatched id stays -1 and is still passed to the listener.
		int currentTab = -1;
		switch (v.getId()) {
		case R.id.mypublish_tab_all:
			currentTab = 0;
			break;
		case R.id.mypublish_tab_joke:
			currentTab = 1;
			break;
		case R.id.mypublish_tab_video:
			currentTab = 2;
			break;
		case R.id.mypublish_tab_app:
			currentTab = 3;
			break;
		default:
			break;
		}

		if (listener != null) {
			listener.onSelectItem(currentTab);
		}
	}
}
