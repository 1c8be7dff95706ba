/*
 * Shows a horizontal strip with one title TextView per page above a ViewPager, and draws a line
 * under the current page. The constructor reads titles, sizes and colors from XML attributes and
 * builds the tabs. setViewPage links the pager: clicking a title finds its index by tag and
 * switches pages. Scroll callbacks move the line's x offset and redraw it, and selection callbacks
 * recolor the titles.
 */
package com.lorvito.fanaolibs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvito.fanaolibs.R;
import com.lorvito.fanaolibs.utils.AppUtils;

/**
 * ViewPage Indicator 标签指标
 */
public class TitlePageIndicator extends LinearLayout {

	/**
	 * Stays null until setViewPage is called, so a title click before that call throws
	 * NullPointerException.
	 */
	private ViewPager viewPage = null;// ViewPager控件
	private Paint mPaint = null;// 画笔

	// 属性
	private CharSequence[] titles = null;// 标题
	/**
	 * Taken as sp when no attribute is given and converted to pixels in the constructor.
	 */
	private int titleSize = 16;// 标题文字大小
	/**
	 * A color of 0 is fully transparent, which is what these three colors become when their
	 * attributes are absent.
	 */
	private int titleColorLight = 0;// 标题文字选中颜色
	private int titleColorDefault = 0;// 标题文字默认颜色
	private int indicatorColor = 0;// 指标线颜色
	private int indicatorHeight = 0;// 指标线高度

	/**
	 * Left x of the indicator line in pixels, set by scroll and read by dispatchDraw.
	 */
	private int offset = 0;// View滑动的偏移量
	/**
	 * Makes the first scroll callback highlight the current title once, so a title is colored
	 * before any page is selected.
	 */
	private boolean isFirst = true;

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			for (int i = 0; i < titles.length; i++) {
				// Tags hold the title text, so duplicate titles always map to the first matching
				// index.
				if (view.getTag().equals(titles[i])) {
					viewPage.setCurrentItem(i);
					break;
				}
			}
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			selectTextColor(position);// 选择标题文字颜色
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			scroll(position, positionOffset);

			if (isFirst == true) {
				selectTextColor(position);// 选择标题文字颜色
				isFirst = false;
			}

		}
	};

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The titles attribute is required, because initTab iterates the array it yields.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.TitlePageIndicator);

		// 设置属性
		titles = array.getTextArray(R.styleable.TitlePageIndicator_titles);
		// An sp value becomes pixels through the display metrics, so 16 sp with a scaled density
		// of 2 gives 32 px.
		titleSize = array.getDimensionPixelSize(
				R.styleable.TitlePageIndicator_titleSize,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
						titleSize, context.getResources().getDisplayMetrics()));
		titleColorLight = array.getColor(
				R.styleable.TitlePageIndicator_titleColorLight,
				titleColorLight);
		titleColorDefault = array
				.getColor(R.styleable.TitlePageIndicator_titleColorDefault,
						titleColorDefault);
		indicatorColor = array.getColor(
				R.styleable.TitlePageIndicator_indicatorColor, indicatorColor);
		// Defaults to 5 dp in pixels; init uses it as the line's stroke width.
		indicatorHeight = array
				.getDimensionPixelSize(
						R.styleable.TitlePageIndicator_indicatorHeight,
						AppUtils.dpTopx(context, 5));

		// The TypedArray is released only after every attribute has been read.
		array.recycle();

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.setOrientation(HORIZONTAL);

		// 设置画笔
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(indicatorColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(indicatorHeight);

		// 初始化标题文字
		initTab();
	}

	/**
	 * 初始化Tab标签文字
	 */
	private void initTab() {

		for (CharSequence title : titles) {
			this.addView(addTitleTab(title.toString()));
		}
	}

	/**
	 * 添加Tab标签
	 * 
	 * @params title 标签文字
	 */
	private TextView addTitleTab(String title) {

		// Gives each tab a 5 dp margin on both sides.
		int padding = AppUtils.dpTopx(getContext(), 5);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(padding, 0, padding, 0);

		TextView titleView = new TextView(getContext());
		titleView.setText(title);// 标题
		// titleSize is already in pixels, so the unit is set to PX to keep it from being scaled a
		// second time.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);// 文字大小
		titleView.setTextColor(titleColorDefault);// 默认颜色
		titleView.setGravity(Gravity.CENTER);
		titleView.setLayoutParams(lp);
		titleView.setOnClickListener(onClickListener);
		// The tag links the view back to its title for onClickListener.
		titleView.setTag(title);

		return titleView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first so the line lies on top of them. It is one title slot wide,
		// the width divided by the title count, and Math.max keeps an empty title list from
		// dividing by zero.
		super.dispatchDraw(canvas);

		// 画线
		canvas.drawLine(offset, getHeight(),
				(getWidth() / Math.max(1, titles.length) + offset), getHeight(), mPaint);
	}

	/**
	 * 滑动
	 * 
	 * @params position 当前所在的页面 positionOffset 小于1的位置偏移量，即滑向下一页的比例
	 */
	private void scroll(int position, float positionOffset) {

		// Each page moves the line by the view width divided by the title count, matching the
		// line length in dispatchDraw. For example, width 720 with two titles at position 1 with
		// offset 0.5 gives 360 * 1.5 = 540.
		int width = getWidth() / Math.max(1, titles.length);// View的平分

		// 计算偏移量
		offset = (int) (width * (position + positionOffset));

		// Triggers a redraw so dispatchDraw paints the line at the new offset.
		invalidate();
	}

	/**
	 * 重置文字的颜色
	 */
	private void resetTextColor() {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View view = getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(titleColorDefault);
			}
		}
	}

	/**
	 * 选择文字颜色
	 */
	private void selectTextColor(int position) {

		// Tabs are added in title order, so page position equals child index; all titles are reset
		// before the selected one is highlighted.
		resetTextColor();

		View view = getChildAt(position);
		if (view instanceof TextView) {
			((TextView) view).setTextColor(titleColorLight);
		}
	}

	public void setViewPage(ViewPager viewPage) {

		// A null pager throws. Each call adds the listener again, so calling twice with the same
		// pager delivers every callback twice.
		if (viewPage != null) {
			this.viewPage = viewPage;
			this.viewPage.addOnPageChangeListener(onPageChangeListener);
		} else {
			throw new NullPointerException("ViewPage不能为空！");
		}
	}

}
