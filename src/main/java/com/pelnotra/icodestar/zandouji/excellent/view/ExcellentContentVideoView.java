/*
 * Gives a video card a LinearLayout that accepts data through OnSetDataListener. onData ignores
 * whatever it is passed, so the view shows only what its layout declares.
 */
package com.pelnotra.icodestar.zandouji.excellent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.content.view.OnSetDataListener;

/**
 * 视频
 *
 */
public class ExcellentContentVideoView extends LinearLayout implements
		OnSetDataListener {
	
	public ExcellentContentVideoView(Context context) {
		super(context);
	}

	public ExcellentContentVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExcellentContentVideoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onData(Object data) {
	}

}
