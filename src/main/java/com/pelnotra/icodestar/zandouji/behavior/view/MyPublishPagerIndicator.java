/*
 * Builds a row of equal-width tabs, each a TextView with a title and a left icon, and keeps
 * exactly one tab in the highlighted colour and icon. setData stores the titles and two parallel
 * icon-id arrays, then rebuilds the tabs. A click on a tab moves the attached ViewPager to that
 * page and restyles every tab through setTextColor. setViewPager must therefore be called before
 * any tab can be clicked. setScrollOffset and onSizeChanged derive per-tab widths from count, so
 * setData has to run before either is used.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;

import java.util.ArrayList;

public class MyPublishPagerIndicator extends LinearLayout {

	/**
	 * Parallel to titles: entry i is the resource id of tab i's icon. Both arrays must be at least
	 * titles.length long, or buildTabs fails with an index error.
	 */
	private Integer[] normalIconIds;
	private Integer[] selectedIconIds;
	private String[] titles;
	private int count;
	private float scrollOffset;
	private int tabWidth;
	/**
	 * These colours are read from resources while the view is constructed, so the context's
	 * resources must already be usable at that point.
	 */
	private final int normalColor = this.getResources().getColor(R.color.color41);
	private final int selectedColor = this.getResources().getColor(R.color.color40);
    private final int backgroundColor = this.getResources().getColor(R.color.color10);
	
	private Drawable normalIcon;
	/**
	 * Drawables are kept per tab so that setTextColor can swap icons without loading them again.
	 * Index i always matches tabViews index i.
	 */
	private ArrayList<Drawable> normalIcons = new ArrayList<Drawable>();
	private Drawable selectedIcon;
	private ArrayList<Drawable> selectedIcons = new ArrayList<Drawable>();
	private String TAG = "SimpleViewPagerIndicator";
	
	public MyPublishPagerIndicator(Context context) {
		this(context, null);
	}

	public MyPublishPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i(TAG, "w = " + w + " and h = " + h + " and oldw = " + oldw + " and oldh = " + oldh);
		// count is 0 until setData runs, so this integer division throws if the size changes
		// first. Example: w = 1080 and 4 tabs gives 270.
		tabWidth = w / count;
	}
	
	public void setData(String [] titles, Integer[] normalIconIds, Integer[] selectedIconIds)
	{
		this.titles = titles;
		this.normalIconIds = normalIconIds;
		this.selectedIconIds = selectedIconIds;
		count = titles.length;
		buildTabs();
	}

	public void setScrollOffset(int position, float positionOffset)
	{
		// getWidth() / count is an integer division done before the multiply. Example: width 1080,
		// 4 tabs, position 1, offset 0.5 gives 270 * 1.5 = 405.
		scrollOffset = getWidth() / count * (position + positionOffset);
		invalidate();
	}
	
	ArrayList<TextView> tabViews = new ArrayList<TextView>();
	
	/**
	 * 根据标题和图标创建各个tab
	 */
	public void buildTabs()
	{
		// Old tabs, views and drawables are all discarded so that list indices and view ids line
		// up again with the new titles.
		if(  getChildCount() > 0 )
		{
			this.removeAllViews();
		}
		tabViews.clear();
		normalIcons.clear();
		selectedIcons.clear();
		
		int tabCount = titles.length;
		// With weightSum equal to the tab count, zero width and weight 1 per tab, each tab gets an
		// equal share of the width.
		this.setWeightSum(tabCount);
		// The 40 dp size is converted to pixels for the icon bounds. setCompoundDrawables draws
		// nothing sensible unless bounds are set first.
		int iconSize = DensityUtils.dip2px(getContext(), 40.0F);
		for (int i = 0; i < tabCount; i++) {
			TextView tabView = new TextView(getContext());
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextColor(normalColor);

			tabView.setText(titles[i]);
			normalIcon = getResources().getDrawable(normalIconIds[i]);
			selectedIcon = getResources().getDrawable(selectedIconIds[i]);
			normalIcons.add(normalIcon);
			selectedIcons.add(selectedIcon);
			normalIcon.setBounds(0, 0, iconSize, iconSize);
			selectedIcon.setBounds(0, 0, iconSize, iconSize);
			tabView.setCompoundDrawables(normalIcon, null, null, null);
			// The first tab starts out highlighted, which matches the pager's initial page.
			if (i == 0) {
				tabView.setTextColor(selectedColor);
				tabView.setCompoundDrawables(selectedIcons.get(0), null, null,
						null);
			}
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			// The id is the tab index, and the click listener switches on it. Only ids 0 to 3 are
			// handled, so a fifth or later tab does nothing when clicked.
			tabView.setId(i);
			tabViews.add(tabView);
			tabView.setLayoutParams(lp);

			// 设置点击事件
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 0:
						viewPager.setCurrentItem(0);
						setTextColor(0);
						break;
					case 1:
						viewPager.setCurrentItem(1);
						setTextColor(1);
						break;
					case 2:
						viewPager.setCurrentItem(2);
						setTextColor(2);
						break;
					case 3:
						viewPager.setCurrentItem(3);
						setTextColor(3);
						break;

					default:
						break;
					}
				}
			});

			addView(tabView);
		}
	}
	
	/**
	 * Passing true clears every title, leaving only the icons. Passing false restores each title
	 * from the titles array.
	 */
	public void setText(boolean show)
	{
		for( int i = 0;i < tabViews.size() ; i++ )
		{
			if( show )
			{
				tabViews.get(i).setText("");
			}
			else
			{
				tabViews.get(i).setText(titles[i]);
			}
		}
	}
	
	ViewPager viewPager;

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}
	
	/**
	 * Highlights the tab at position and resets all the others to the normal colour and icon. Each
	 * case does the same thing for its own index. A position outside 0 to 3 changes nothing, and a
	 * position at or past the tab count throws from tabViews.get.
	 */
	public void setTextColor(int position)
	{
		switch (position) {
		case 0:
			for( int i = 0 ; i < tabViews.size() ; i++ )
			{
				if( i == 0 )
				{
					tabViews.get(0).setTextColor(selectedColor);					
					tabViews.get(0).setCompoundDrawables(selectedIcons.get(0), null, null,
							null);
				}
				else
				{
					tabViews.get(i).setTextColor(normalColor);
					tabViews.get(i).setCompoundDrawables(normalIcons.get(i), null,
							null, null);
				}
			}
			break;
		case 1:
			for( int i = 0 ; i < tabViews.size() ; i++ )
			{
				if( i == 1 )
				{
					tabViews.get(1).setTextColor(selectedColor);	
					tabViews.get(1).setCompoundDrawables(selectedIcons.get(1),null, null, null);
				}
				else
				{
					tabViews.get(i).setTextColor(normalColor);					
					tabViews.get(i).setCompoundDrawables(normalIcons.get(i),null, null, null);
				}
			}
			break;
		case 2:
			for( int i = 0 ; i < tabViews.size() ; i++ )
			{
				if( i == 2 )
				{
					tabViews.get(2).setTextColor(selectedColor);				
					tabViews.get(2).setCompoundDrawables(selectedIcons.get(2),null, null, null);
				}
				else
				{
					tabViews.get(i).setTextColor(normalColor);					
					tabViews.get(i).setCompoundDrawables(normalIcons.get(i),null, null, null);
				}
			}
			break;
			
		case 3:
			for( int i = 0 ; i < tabViews.size() ; i++ )
			{
				if( i == 3 )
				{
					tabViews.get(3).setTextColor(selectedColor);					
					tabViews.get(3).setCompoundDrawables(selectedIcons.get(3),null, null, null);
				}
				else
				{
					tabViews.get(i).setTextColor(normalColor);					
					tabViews.get(i).setCompoundDrawables(normalIcons.get(i),null, null, null);
				}
			}
			break;
		default:
			break;
		}
	}
	
}
