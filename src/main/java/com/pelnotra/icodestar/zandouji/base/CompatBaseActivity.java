package com.pelnotra.icodestar.zandouji.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvito.fanaolibs.network.HttpConnect;

/**
 * Base for screens that keep their own title bar and do no xUtils injection; like BaseActivity it
 * holds the screen's network connector.
 */
public class CompatBaseActivity extends FragmentActivity {

	/**
	 * 网络链接器
	 */
	public HttpConnect mHttpConnect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpConnect = new HttpConnect(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHttpConnect.cancel();
	}
}
