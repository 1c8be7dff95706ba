/*
 * Empty LinearLayout subclass that offers only the two-argument constructor used when inflating
 * from XML.
 */
package com.pelnotra.icodestar.zandouji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CenterTitleBarView extends LinearLayout{

	private static final String TAG = "CenterTitleBarView";
	

	private int mWidth =0;
	


	public CenterTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
