/*
 * Shows a MyPublishListView fed by data provider 0 under a custom action bar header, and hands
 * that header to the list once the window gets focus. The shared App.IS_DEL flag is set true in
 * onCreate and onResume and false in onPause, and MobclickAgent reports each visit.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.umeng.analytics.MobclickAgent;

public class MyPublishActivity1 extends Activity {

	private static final String TAG = "MyPublishActivity";

	private MyPublishListView listView; //  发布的列表

	//ActionBar 操作栏
	private android.app.ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();

		if (actionBar != null) {
			// The mask covers title, home and custom while only custom is set, so the title and
			// home icon are hidden and the custom view is shown.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
			View contentView = getLayoutInflater().inflate(R.layout.header_main_nav, null);
			actionBar.setCustomView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		}
		setContentView(R.layout.activity_mypublish);
		App appContext = (App)this.getApplication();
		App.IS_DEL = true;


		App app = (App)this.getApplication();
		Log.i(TAG, "#onCreate IS_DEL = " + App.IS_DEL);
		listView = (MyPublishListView)findViewById(R.id.mypublish_list); //  发布的列表

		ContentDaoManager contentDaoManager = ContentDaoManager.getInstance(getBaseContext());

		listView.setDataProvider(contentDaoManager.getDataProvider(0));
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		App appContext = (App)this.getApplication();
		App.IS_DEL = true;

		App app = (App)this.getApplication();
		Log.i(TAG, "#onResume IS_DEL = " + App.IS_DEL);
	}

	/**
	 * The header is passed here instead of in onCreate, once the window has focus; this runs again
	 * on every focus gain or loss.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		listView.setCustomActionBarView(getActionBar().getCustomView());

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		App appContext = (App)this.getApplication();
		App.IS_DEL = false;
	}
}
