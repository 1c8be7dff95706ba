/*
 * Robolectric tests that drive SwipeMenuListView with synthetic touch gestures and check which
 * row's swipe menu is open. One helper builds a three-row list whose menu creator adds a single
 * 200-pixel "删除" item and whose click listener records "position:index" strings. Another helper
 * replays a horizontal swipe and drains the main looper, so the list has settled before each
 * assertion.
 */
package com.evrotro.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	/**
	 * JUnit creates a new instance for each test, so this list starts empty in every test.
	 */
	private final List<String> clicks = new ArrayList<String>();

	private SwipeMenuListView list(Activity activity) {
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				TextView delete = new TextView(menu.getContext());
				delete.setText("删除");
				delete.setWidth(200);
				menu.addMenuItem(delete);
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicks.add(position + ":" + index);
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[]{"a", "b", "c"}));
		activity.setContentView(list);
		// Idling the main looper lets layout run, so getChildAt returns row views in the tests.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private void swipe(SwipeMenuListView list, float y, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The gesture is one DOWN, then ten evenly spaced MOVEs 10 ms apart, then UP at 120 ms;
		// for a swipe from 300 to 20, each move steps 28 pixels to the left.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipingARowLeftOpensItsMenuAndAMenuClickReportsTheRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = list(activity);
		SwipeMenuLayout second = (SwipeMenuLayout) list.getChildAt(1);
		float y = second.getTop() + second.getHeight() / 2f;

		// A 280-pixel swipe to the left, wider than the 200-pixel menu item.
		swipe(list, y, 300, 20);
		assertTrue(second.isOpen());
		assertFalse(((SwipeMenuLayout) list.getChildAt(0)).isOpen());

		second.getMenuView().getChildAt(0).performClick();
		assertEquals("[1:0]", clicks.toString());
		assertFalse(second.isOpen());
	}

	@Test
	public void aShortSwipeLeavesTheMenuClosedAndOpenMenuOpensOneRowOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = list(activity);
		SwipeMenuLayout first = (SwipeMenuLayout) list.getChildAt(0);

		// A 60-pixel swipe, well short of the 200-pixel menu width.
		swipe(list, first.getTop() + first.getHeight() / 2f, 300, 240);
		assertFalse(first.isOpen());

		list.openMenu(0);
		// Opening row 2 after row 0 is expected to close row 0.
		list.openMenu(2);
		assertFalse(first.isOpen());
		assertTrue(((SwipeMenuLayout) list.getChildAt(2)).isOpen());
	}
}
