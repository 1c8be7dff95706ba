package com.pelnotra.icodestar.zandouji.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.executor.AsyncExecutor;
import com.pelnotra.icodestar.zandouji.executor.BackgroundExecutor;
import com.pelnotra.icodestar.zandouji.executor.DelayedTaskRunner;

/**
 * Base for screens. It hides the title, tints the status bar on API 19+ according to App.skin, and
 * re-tints when the skin broadcast arrives.
 */
public class BaseActivity extends FragmentActivity {
	SkinReceiver skinRrceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, so subclasses have to call super.onCreate before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			if (App.skin == 1)
				tintManager.setStatusBarTintResource(R.color.color67);
			else
				tintManager.setStatusBarTintResource(R.color.top_bg_color);
		}
		// Each instance registers its own receiver, so every live activity repaints its status bar
		// on the skin action; it is unregistered in onDestroy.
		skinRrceiver = new SkinReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelnotra.icodestar.zandouji.skin");

		// 注册BroadcastReceiver
		registerReceiver(skinRrceiver, intentFilter);
	}

	class SkinReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			swithStatusBarTintResource();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from unregistering are discarded, e.g. when the receiver is no longer
		// registered.
		try {
			if (skinRrceiver != null){
				unregisterReceiver(skinRrceiver);
			}
		} catch (Exception e) {
		}
	}

	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 动态设置状态栏的背景色
	public void swithStatusBarTintResource() {
		// Each call builds a new SystemBarTintManager instead of reusing one.
		setTranslucentStatus(true);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		if (App.skin == 1) {
			tintManager.setStatusBarTintResource(R.color.color67);
		} else
			tintManager.setStatusBarTintResource(R.color.top_bg_color);
	}

	public void setStatusBarTintResource(int color) {
		setTranslucentStatus(true);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(color);
	}

	public void swithStatusBarTintResource(int status) {
		setTranslucentStatus(true);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// Status 1 forces black; otherwise the skin decides, and a skin other than 0 or 1 leaves
		// the tint color unchanged.
		if (status == 1)
			tintManager.setStatusBarTintResource(R.color.black);
		else if (App.skin == 1)
			tintManager.setStatusBarTintResource(R.color.color67);
		else if (App.skin == 0)
			tintManager.setStatusBarTintResource(R.color.top_bg_color);
	}

	/**
	 * Overloads rather than overrides Activity.runOnUiThread; the task goes through
	 * DelayedTaskRunner after _delay.
	 */
	public void runOnUiThread(Runnable _runnable, long _delay) {
		if (_runnable == null) {
			return;
		}
		DelayedTaskRunner.getInstance().postDelayed(_runnable, _delay);
	}

	// 开启线程执行任务
	public void runOnBackgroundThread(Runnable _runnable) {
		// A null task is dropped without error, as in every helper below.
		if (_runnable == null) {
			return;
		}
		BackgroundExecutor.getInstance().execute(_runnable);
	}

	// 开启线程延时执行任务
	public void runOnBackgroundThread(Runnable _runnable, long _delay) {
		if (_runnable == null) {
			return;
		}
		BackgroundExecutor.getInstance().executeDelayed(_runnable, _delay);
	}

	// 开启线程执行任务
	public void runOnAsyncThread(Runnable _runnable) {
		if (_runnable == null) {
			return;
		}
		AsyncExecutor.getInstance().execute(_runnable);
	}

	// 开启线程延时执行任务
	public void runOnAsyncThread(Runnable _runnable, long _delay) {
		if (_runnable == null) {
			return;
		}
		AsyncExecutor.getInstance().executeDelayed(_runnable, _delay);
	}
}
