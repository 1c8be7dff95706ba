/*
 * Classifies a press by the time between its down and up events, reporting onClick or onLongClick.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下到抬起少于150毫秒视为点击，少于3秒视为长按。
 */
public abstract class TouchClickListener implements View.OnTouchListener {
	private long lastTime;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTime = System.currentTimeMillis();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			long thisTime = System.currentTimeMillis();
			// For example, 100 ms gives onClick and 1200 ms gives onLongClick. At 3000 ms or more,
			// or on an up with no recorded down, it returns false without resetting.
			if (thisTime - lastTime < 150) {
				lastTime = 0;
				onClick(v);
				return true;
			} else if ((thisTime - lastTime) < 3000) {
				lastTime = 0;
				onLongClick(v);
				return true;
			}
		}

		return false;
	}

	public abstract void onClick(View view);

	public void onLongClick(View view){}
}
