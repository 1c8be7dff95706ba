/*
 * RelativeLayout with four tab TextViews and a nav header, driven by a scroll position passed in
 * through onScroll. Each call first fades the tabs' text alpha as top moves through
 * fadeStart..fadeEnd. It then grows the nav header's left padding from 0 to maxPadding as top
 * moves through scrollStart..scrollEnd. The ranges come from onFinishInflate and are recomputed by
 * setMarginLeft; since marginLeft starts at 0, no padding appears until that method is called. Tab
 * clicks are bound through xUtils injection and reported as indices 0–3 to the
 * OnSelectItemListener.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.utils.OnSelectItemListener;
import org.xutils.x;
import org.xutils.view.annotation.Event;

public class TabView extends RelativeLayout {
	private static final String TAG = "TabView";
	private TextView tabAll;
	private TextView tabJoke;
	private TextView tabVideo;
	private TextView tabApp;
	// tab按钮的起始显示透明度和不显示的最小offset值
	private int fadeStart;
	/**
	 * At or beyond fadeEnd the tabs are transparent; at or below fadeStart they are opaque.
	 */
	private int fadeEnd;

	/**
	 * Alpha units per pixel of top, so 255 is spread over the width of the fade range.
	 */
	private float alphaRatio;
	/**
	 * Kept between calls because one branch adjusts it relative to its previous value.
	 */
	private int alpha;
	private View navHeader;
	private int maxPadding;
	private float paddingRatio;
	private int currentPadding;

	// left margin, used as the maximum left padding
	private int marginLeft = 0;
	// right padding, remain fixed
	private int rightPadding = 0;

	/**
	 * Right padding used by the intermediate padding branches; the full-padding branch uses
	 * rightPadding instead.
	 */
	private int rightOffset = 0;

	// when start change padding
	private int scrollStart;
	// when stop change padding
	private int scrollEnd;
	private OnSelectItemListener listener;

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tabAll = (TextView) findViewById(R.id.mypublish_tab_all);
		tabJoke = (TextView) findViewById(R.id.mypublish_tab_joke);
		tabVideo = (TextView) findViewById(R.id.mypublish_tab_video);
		tabApp = (TextView) findViewById(R.id.mypublish_tab_app);

		int appPadding = getResources()
				.getDimensionPixelSize(R.dimen.app_padding);

		// For example, with appPadding 20, fadeStart is 30 and alphaRatio is 12.75 per pixel.
		fadeEnd = 50;
		fadeStart = fadeEnd - appPadding;
		alphaRatio = 255f / appPadding;
		alpha = 255;

		navHeader = findViewById(R.id.index_header_nav);
		int offset = navHeader.getTop();
		int actionbarHeight = getResources().getDimensionPixelSize(
				R.dimen.actionbar_height);

		scrollStart = 0;
		scrollEnd = offset - actionbarHeight;

		maxPadding = marginLeft;
		// paddingRatio spreads maxPadding across the scrollStart..scrollEnd range.
		paddingRatio = (float) maxPadding / (offset - actionbarHeight);

		// Binds onTabClick to the four tabs through its @Event annotation.
		x.view().inject(this, this);
	}

	/**
	 * For example, with offset 300, an actionbar height of 100 and a margin of 50, scrollEnd
	 * becomes 200 and paddingRatio 0.25.
	 */
	public void setMarginLeft(int margin) {
		this.marginLeft = margin;

		// for padding
		int offset = navHeader.getTop();
		int actionbarHeight = getResources().getDimensionPixelSize(
				R.dimen.actionbar_height);
		scrollStart = 0;
		scrollEnd = offset - actionbarHeight;

		maxPadding = margin;
		paddingRatio = (float) maxPadding / (offset - actionbarHeight);
	}

	private void setTabAlpha(int value) {
		setTextAlpha(tabAll, value);
		setTextAlpha(tabJoke, value);
		setTextAlpha(tabVideo, value);
		setTextAlpha(tabApp, value);
	}

	private void setTextAlpha(TextView tab, int value) {
		// Keeps the colour state list's colours and replaces only their alpha.
		tab.setTextColor(tab.getTextColors().withAlpha(value));
	}

	private void updateAlpha(int firstVisibleItem, int top,
			int visibleItemCount, int lastTop) {
		// Branches are tested in order, and the first two snap to the limits. Entering the range
		// from below (lastTop 25, top 40, ratio 12.75) gives 255 - 10*12.75 = 127. Inside the
		// range, alpha changes by the step in top; for example, going from 33 to 35 lowers it by
		// 25.
		if (top >= fadeEnd) {
			alpha = 0;
			setTabAlpha(0);
		} else if (top <= fadeStart) {
			alpha = 255;
			setTabAlpha(255);
		} else if (fadeStart > lastTop && top > fadeStart) {
			alpha = (int) (255 - (top - fadeStart) * alphaRatio);
			clampAlpha(top, lastTop);
			setTabAlpha(alpha);
		} else if (fadeEnd < lastTop && top < fadeEnd) {
			alpha = (int) ((fadeEnd - lastTop) * alphaRatio);
			clampAlpha(top, lastTop);
			setTabAlpha(alpha);
		} else if (fadeStart <= lastTop && lastTop <= fadeEnd) {
			alpha = (int) (alpha - (top - lastTop) * alphaRatio);
			clampAlpha(top, lastTop);
			setTabAlpha(alpha);
		}
	}

	/**
	 * Clamps only the bound in the direction of travel: the floor when top rose, the ceiling when
	 * it fell.
	 */
	private void clampAlpha(int top, int lastTop) {
		if (top > lastTop) {
			alpha = alpha < 0 ? 0 : alpha;
		} else {
			alpha = alpha <= 255 ? alpha : 255;
		}
	}

	/**
	 * Only top and lastTop affect the result.
	 */
	public void onScroll(int firstVisibleItem, int top, int visibleItemCount,
			int lastTop) {
		updateAlpha(firstVisibleItem, top, visibleItemCount, lastTop);

		// Unlike the alpha branches, the in-range padding is recomputed from top. For example,
		// with ratio 0.25, top 120 gives 30.
		if (top >= scrollEnd) {
			applyPadding(maxPadding, rightPadding);
			currentPadding = maxPadding;
		} else if (top <= scrollStart) {
			applyPadding(0, 0);
			currentPadding = 0;
		} else if (scrollStart > lastTop && top > scrollStart) {
			currentPadding = (int) ((top - scrollStart) * paddingRatio);
			clampOffset(top, lastTop);
			applyPadding(currentPadding, rightOffset);
		} else if (scrollEnd < lastTop && top < scrollEnd) {
			// Entering from beyond scrollEnd, the padding is measured back from maxPadding.
			currentPadding = (int) (maxPadding - (scrollEnd - top)
					* paddingRatio);
			clampOffset(top, lastTop);
			applyPadding(currentPadding, rightOffset);
		} else if (scrollStart <= lastTop && lastTop <= scrollEnd) {
			// currentPadding follows top linearly across the padding range.
			currentPadding = (int) ((top - scrollStart) * paddingRatio);
			clampOffset(top, lastTop);
			applyPadding(currentPadding, rightOffset);
		}
	}

	/**
	 * Like clampAlpha, it clamps only in the direction top moved.
	 */
	private void clampOffset(int top, int lastTop) {
		if (top > lastTop) {
			currentPadding = currentPadding > maxPadding ? maxPadding
					: currentPadding;
		} else {
			currentPadding = currentPadding < 0 ? 0 : currentPadding;
		}
	}

	private void applyPadding(int left, int right) {
		// Only the left and right padding change; the top and bottom padding are kept.
		navHeader.setPadding(left, navHeader.getPaddingTop(), right,
				navHeader.getPaddingBottom());
	}

	public void setOnSelectItemListener(OnSelectItemListener listener) {
		this.listener = listener;
	}

	@Event({ R.id.mypublish_tab_all, R.id.mypublish_tab_joke,
			R.id.mypublish_tab_video, R.id.mypublish_tab_app })
	public void onTabClick(View v) {
		// An unmatched id stays -1, and the listener still receives it.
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

		// Without a listener the click is ignored.
		if (listener != null) {
			listener.onSelectItem(currentTab);
		}
	}
}
