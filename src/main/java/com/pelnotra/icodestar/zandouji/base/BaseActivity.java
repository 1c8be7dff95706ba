package com.pelnotra.icodestar.zandouji.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lorvito.fanaolibs.network.HttpConnect;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiProgress;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Base for screens. It hides the title, injects the xUtils views of the subclass and serves as a
 * default network callback whose hooks do nothing except on error, as BaseFragment does.
 */
public class BaseActivity extends FragmentActivity implements Callback.CommonCallback<ZanDouJiDataBean> {

	private static final String TAG = "BaseActivity";

	/**
	 * 网络链接框
	 */
	public ZandoJiProgress proDialog = null;

	/**
	 * 网络链接器
	 */
	public HttpConnect mHttpConnect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, so subclasses have to call super.onCreate before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHttpConnect = new HttpConnect(this);
		proDialog = new ZandoJiProgress(this);
		x.view().inject(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests when the screen goes away.
		mHttpConnect.cancel();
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

	/**
	 * 隐藏状态栏，全屏显示
	 */
	public void setConcealTitle() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 动态设置状态栏的背景色（5.0 以上）
	 */
	public void setStatusBarColor(int colorRes) {
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(colorRes));
		}
	}

	@Override
	public void onSuccess(ZanDouJiDataBean result) {
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		// Dismisses the progress dialog on any error; success paths dismiss it themselves.
		proDialog.dismiss();
		Log.i(TAG, "onError: ------------------------------------>");
		ex.printStackTrace();
		Log.i(TAG, "onError: <------------------------------------");
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}
}
