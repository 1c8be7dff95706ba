/*
 * Activity base whose onCreate calls super.onCreate, then initView, initData and initListener in
 * that order, so every subclass must supply all three.
 */
package com.pelnotra.icodestar.zandouji;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
		initListener();
	}
	public abstract void initView();
	public abstract void initData();
	public abstract void initListener();
}
