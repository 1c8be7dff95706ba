/*
 * Remembers the last animation started on this LinearLayout so the start and end callbacks can
 * drive visibility when it is a ToggleAnimation. The view is visible while the animation runs,
 * then visible after SHOW or gone otherwise. Other animations leave visibility alone.
 */
package com.pelnotra.icodestar.zandouji.excellent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class ExcellentMenuItemView extends LinearLayout{
	private Animation animation;
	public ExcellentMenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExcellentMenuItemView(Context context) {
		super(context);
	}

	
	public ExcellentMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		this.animation = animation;
		// Invalidating from the root view redraws the whole window, not only this item.
		this.getRootView().postInvalidate();
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if(animation instanceof ToggleAnimation){
			// The view is visible after SHOW and gone after any other mode.
			setVisibility(((ToggleAnimation)animation).mode == ToggleAnimation.AnimMode.SHOW ? VISIBLE : GONE);
		}
	}
	
	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		if(animation instanceof ToggleAnimation){
			setVisibility(VISIBLE);
		}
	}
}
