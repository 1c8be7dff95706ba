/*
 * A RelativeLayout that keeps the last animation it started. When that animation is a
 * ToggleAnimation, the layout becomes visible as it starts and ends visible after SHOW or gone
 * otherwise. Any other animation leaves visibility unchanged.
 */
package com.pelnotra.icodestar.zandouji.excellent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class ShrinkRelativeLayout extends RelativeLayout{
	private Animation animation;
	public ShrinkRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShrinkRelativeLayout(Context context) {
		super(context);
	}

	
	public ShrinkRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		this.animation = animation;
		// postInvalidate on the root view redraws the full window and may be called off the UI
		// thread.
		this.getRootView().postInvalidate();
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if(animation instanceof ToggleAnimation){
			// VISIBLE after SHOW, GONE after any other mode.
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
