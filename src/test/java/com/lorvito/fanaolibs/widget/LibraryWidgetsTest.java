/*
 * Robolectric tests for the library's widgets: PullAndSlideListView's pull-to-refresh and
 * load-more, its refresh lock and its attribute captions, TitlePageIndicator paired with a
 * ViewPager, and ZandoJiToast. The list tests record listener callbacks as strings in events. They
 * drive the list with synthetic vertical drags, idling the main looper between moves and for a
 * long time after release, so the list has settled before each assertion.
 */
package com.lorvito.fanaolibs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.lorvito.fanaolibs.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryWidgetsTest {

	private final List<String> events = new ArrayList<String>();

	@Before
	public void initImageLoader() {
		// The app's Application does this; the list pauses image loading while it scrolls.
		if (!ImageLoader.getInstance().isInited()) {
			// ImageLoader is a process-wide singleton, so init is skipped once an earlier test has
			// run it.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	private PullAndSlideListView listOf(Activity activity, int rows) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("row " + i);
		}
		PullAndSlideListView list = new PullAndSlideListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setOnRefreshListener(new PullAndSlideListView.OnRefreshListener() {
			public void onRefresh() { events.add("refresh"); }
			public void onLoading() { events.add("loading"); }
			public void onFinish() { events.add("finish"); }
			public void onLoadFinish() { events.add("loadFinish"); }
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// x stays at 100 while ten MOVEs split the distance evenly; for example, a drag from 50 to
		// 1000 steps 95 pixels each time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
			// 16 ms of looper time per move lets frame-timed work run between touch events.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		// Ten seconds of looper time after release lets delayed work started by the release
		// complete before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@Test
	public void pullingTheTopDownRefreshesAndPullingTheEndUpLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 40 rows make the list taller than the screen, so its top and its end are distinct
		// positions.
		PullAndSlideListView list = listOf(activity, 40);

		// After a 950-pixel drag down from the top, only onRefresh has fired; onFinish waits until
		// refreshFinish is called.
		drag(list, 50, 1000);
		assertEquals("[refresh]", events.toString());
		assertTrue(list.isRefreshing());
		list.refreshFinish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("[refresh, finish]", events.toString());
		// isRequesting reads false after the finish has settled, whereas isRefreshing read true
		// during the refresh.
		assertFalse(list.isRequesting());

		// Jumping to the last row puts the list at its end, so the following 1000-pixel upward
		// drag triggers a load rather than a refresh.
		list.setSelection(39);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 400, -600);
		assertEquals("[refresh, finish, loading]", events.toString());
		list.loadFinish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("[refresh, finish, loading, loadFinish]", events.toString());
	}

	@Test
	public void aLockedListDoesNotRefreshWhenPulled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullAndSlideListView list = listOf(activity, 40);
		// With the refresh locked, the same drag that refreshed in the previous test fires no
		// callback at all.
		list.lockRefresh();
		drag(list, 50, 1000);
		assertEquals("[]", events.toString());
	}

	@Test
	public void theHeaderShowsItsOwnRefreshingCaptionFromTheLayout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The captions come from attributes, so this list is built directly rather than through
		// the listOf helper.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.titleRefresh, "刷新中…")
				.addAttribute(R.attr.loadTitleRefresh, "加载中…")
				.build();
		PullAndSlideListView list = new PullAndSlideListView(activity, attrs);
		// pullRefresh switches the header into its refreshing state without any touch events,
		// which is when the titleRefresh caption shows.
		list.pullRefresh();
		TextView header = (TextView) list.findViewById(R.id.SlideItemHead_Title);
		assertEquals("刷新中…", header.getText().toString());
	}

	@Test
	public void titleIndicatorFollowsThePagerAndSwitchesItOnATap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The layout is inflated with no parent, and only its indicator and pager are used.
		View root = activity.getLayoutInflater().inflate(R.layout.activity_publish_jiyu, null);
		TitlePageIndicator indicator = (TitlePageIndicator) root.findViewById(R.id.PublishJiYu_TitleIndicator);
		ViewPager pager = (ViewPager) root.findViewById(R.id.PublishJiYu_ViewPager);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() { return 2; }
			public boolean isViewFromObject(View view, Object object) { return view == object; }
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				container.addView(page);
				return page;
			}
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The pager is linked before the root is attached, and the looper is then idled so the
		// indicator lays out its two tabs.
		indicator.setViewPage(pager);
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();

		TextView text = (TextView) indicator.getChildAt(0);
		TextView voice = (TextView) indicator.getChildAt(1);
		assertEquals("文字", text.getText().toString());
		assertEquals("语音", voice.getText().toString());
		int light = activity.getResources().getColor(R.color.color1);
		int normal = activity.getResources().getColor(R.color.color5);

		// The page switches without a smooth scroll, so the page change and the tab colours apply
		// as soon as the looper idles.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(light, voice.getCurrentTextColor());
		assertEquals(normal, text.getCurrentTextColor());

		// Tapping the first tab moves the pager back to page 0 and lights that tab.
		text.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(light, text.getCurrentTextColor());
	}

	@Test
	public void toastShowsItsTextOnTheSharedToast() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZandoJiToast.shows(activity, "已收藏", Toast.LENGTH_SHORT);
		Toast shown = ShadowToast.getLatestToast();
		TextView text = (TextView) shown.getView().findViewById(R.id.tv_toastShow);
		assertEquals("已收藏", text.getText().toString());
		assertEquals(Toast.LENGTH_SHORT, shown.getDuration());

		ZandoJiToast.shows(activity, "网络不给力", Toast.LENGTH_LONG);
		// The TextView found in the first toast now shows the second message, so both calls use
		// the same toast view; the duration is updated as well.
		assertEquals("网络不给力", text.getText().toString());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
