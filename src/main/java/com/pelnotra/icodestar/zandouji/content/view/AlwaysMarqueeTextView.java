/*
 * A TextView that always reports itself as focused, so behaviour that depends on focus, such as
 * marquee scrolling, runs even when the view has no real focus.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

/**
 * 
 *始终处于焦点状态、一直滚动显示的文字
 */
public class AlwaysMarqueeTextView extends TextView 
{
    public AlwaysMarqueeTextView(Context context)
    {
		super(context);
	}
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	}
	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
    /**
     * Returns true whatever the real focus state is. The ViewDebug annotation keeps the value
     * under the focus category in view debugging tools.
     */
    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() 
    {
    	return true;
    }
}
