/*
 * A LinearLayout that keeps its Context in a field. Its three constructors match the framework's,
 * so it can be built in code or inflated from XML with or without a default style. Nothing in this
 * class runs an injector, so the two @ViewInject fields stay null unless an xUtils injector is
 * applied.
 */
package com.pelnotra.icodestar.zandouji.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import org.xutils.view.annotation.ViewInject;

public class DiscoveryMenuView extends LinearLayout {
	public DiscoveryMenuView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
	}
	
	public DiscoveryMenuView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}
	
	public DiscoveryMenuView(Context context) {
		super(context);
		this.context = context;
	}

	@ViewInject(R.id.discovery_menu_publish_joke)
	private TextView publishJokeText;
	@ViewInject(R.id.DisMenuLY)
	private LinearLayout disMenuLayout;
     Context context;
	private static final String TAG = "DiscoveryMenuView";
	
}
