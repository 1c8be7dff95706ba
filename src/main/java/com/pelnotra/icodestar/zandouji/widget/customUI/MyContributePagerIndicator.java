/*
 * Builds a row of equal-width tabs, each a TextView with a label and an icon above it, and links
 * them to a ViewPager. setTitles stores title and icon arrays that are read in parallel by index,
 * then rebuilds every tab. The first tab starts highlighted. Tapping a tab sends its index to the
 * ViewPager. setTextColor switches the highlight to one tab, swapping its text color and its
 * normal or pressed icon, and setText blanks or restores all labels.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.lorvito.fanaolibs.utils.AppUtils;

import java.util.ArrayList;

/**
 * 自定义indicator
 */
public class MyContributePagerIndicator extends LinearLayout{
	
	private static final String TAG = "MyPagerIndicator";
	/**
	 * These colors are read from resources in field initializers, which run after the LinearLayout
	 * constructor, so getResources() is already usable here.
	 */
	private final int COLOR_TEXT_NORMAL = getResources().getColor(R.color.color3);
	private final int COLOR_TEXT_SELECT = getResources().getColor(R.color.color42);
	private final int COLOR_INDICATOR_COLOR = getResources().getColor(R.color.color13);
	
	private String[] mTitles;
	private Integer[] mImagesNor,mImagesPrs;
	private Drawable drawableNor,drawablePrs;
	/**
	 * drawableNorList and drawablePrsList run parallel to textViews: entry i of each belongs to
	 * tab i, and highlightTab indexes all three lists by tab position.
	 */
	private ArrayList<Drawable> drawableNorList = new ArrayList<Drawable>();
	private ArrayList<Drawable> drawablePrsList = new ArrayList<Drawable>();
	private int mTabCount;
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	private float mTranslationX;
	private int mTabWidth;
	private ViewPager mViewPager;
	
	public MyContributePagerIndicator(Context context) {
		this(context,null);
	}
	
	public MyContributePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This is integer division, so any remainder is dropped: for example 1080 px over 4 tabs
		// gives 270 px.
		mTabWidth = w / mTabCount;
		
	}
	/**
	 * 设置显示的内容
	 * @param titles
	 */
	public void setTitles(String[] titles,Integer[] imagesNor,Integer[] imagePre) {
		// titles, imagesNor and imagePre are read by the same index in generateTitleView, so both
		// image arrays need at least titles.length entries.
		mTitles = titles;
		mImagesNor = imagesNor;
		mImagesPrs = imagePre;
		mTabCount = titles.length;
		generateTitleView();
		
	};
	
	public void scroll(int position, float offset) {
		
		// getWidth() / mTabCount is integer division before the float multiply. For example, width
		// 1080, 4 tabs, position 1 and offset 0.5 gives 270 * 1.5 = 405.
		mTranslationX = getWidth() / mTabCount * (position + offset);
		invalidate();
	}
	
	private void generateTitleView() {
		// Clearing children and the three lists lets a second setTitles call replace the tabs
		// instead of appending to them.
		if (getChildCount() > 0) {
			this.removeAllViews();
		}
		// 重新生成时丢弃旧的tab
		textViews.clear();
		drawableNorList.clear();
		drawablePrsList.clear();
		int count = mTitles.length;
		// The weight sum equals the tab count and each child has width 0 with weight 1, so every
		// tab gets an equal share of the row.
		setWeightSum(count);
		// The icon edge length is 40 dp converted to pixels and is used for both width and height.
		int h = AppUtils.dpTopx(getContext(), 40);
		for (int i = 0; i < count; i++) {
			final TextView tv = new TextView(getContext());
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(COLOR_TEXT_NORMAL);
			tv.setText(mTitles[i]);
			drawableNor = getResources().getDrawable(mImagesNor[i]);
			drawablePrs = getResources().getDrawable(mImagesPrs[i]);
			drawableNorList.add(drawableNor);
			drawablePrsList.add(drawablePrs);
			// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
			// set before the icon is attached.
			drawableNor.setBounds(0, 0,h,h); //设置图标宽高
			drawablePrs.setBounds(0, 0,h,h); //设置图标宽高
			tv.setCompoundDrawables(null, drawableNor, null, null);//设置图标位置
			if (i == 0) 
			{
				tv.setTextColor(COLOR_TEXT_SELECT);
				tv.setCompoundDrawables(null, drawablePrsList.get(0), null, null);
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// The view id is the tab index; the click listener reads it back as the ViewPager page
			// to show.
			tv.setId(i);
			textViews.add(tv);
			tv.setLayoutParams(lp);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Until setViewPager has been called, tapping a tab does nothing.
					if (mViewPager != null) {
						mViewPager.setCurrentItem(v.getId());
					}
					
				}
			});
			addView(tv);
		}
		
	}

	/**
	 * true blanks every label; false restores each label from mTitles by index.
	 */
	public void setText(boolean isSet)
	{
		for (int i = 0; i < textViews.size(); i++) {
			if (isSet) {
				
				textViews.get(i).setText("");
			}else {
				textViews.get(i).setText(mTitles[i]);
			}
		}
	}


	public void setViewPager(ViewPager viewPager) {
		this.mViewPager = viewPager;
	}


	public void setTextColor(int position){
		
		// Only positions 0 to 3 change the highlight; any other position leaves every tab as it
		// was.
		switch (position) {
		case 0:
			highlightTab(0);
			break;
		case 1:
			highlightTab(1);
			break;
		case 2:
			highlightTab(2);
			break;
		case 3:
			highlightTab(3);
			break;

		}
	
	}
	/**
	 * The chosen tab gets the selected color and its pressed icon, and every other tab gets the
	 * normal color and its normal icon.
	 */
	private void highlightTab(int curPosion) {
		for (int i = 0; i < textViews.size(); i++) {
			if (i == curPosion) {
				textViews.get(curPosion).setTextColor(COLOR_TEXT_SELECT);
				textViews.get(curPosion).setCompoundDrawables(null, drawablePrsList.get(curPosion), null, null);
			}
			else {
				textViews.get(i).setTextColor(COLOR_TEXT_NORMAL);
				textViews.get(i).setCompoundDrawables(null, drawableNorList.get(i), null, null);//设置图标位置

			}
		}
	}

}
