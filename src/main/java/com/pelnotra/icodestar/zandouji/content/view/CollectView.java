/*
 * A collect toggle for a ContentBean. onData chooses the state to show from the bean and from a
 * static cache shared by all instances and keyed by article id. The cache holds results of
 * successful toggles, so other views of the same article show the latest state, and it is cleared
 * once after logout. A click plays a scale animation and, when a network is available, runs
 * CollectTask, which calls CollectDao off the main thread. On success the task updates the icon,
 * text, cache and toast, and may broadcast an intent. The receiver is registered on attach and
 * unregistered on detach. Every attached CollectView receives that broadcast and re-renders
 * through onData.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.common.result.ResponseResult;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.CollectDao;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ShareHelper;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class CollectView extends LinearLayout implements OnSetDataListener {
	private static final String TAG = "CollectView";
	Context context;
	// store the msgId and the state of collection
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, CollectState> stateCache = new HashMap<Integer, CollectState>();

	@ViewInject(R.id.content_collect_tv)
	private TextView collectText;

	private Drawable pressedIcon;
	private Drawable normalIcon;

	private int infoId = 0;
	private int collected = 0;
	private int initialCollect = 0;

	private ContentBean bean;

	private SyncReceiver receiver;
	private boolean shareModel;
	private SharedPreferences prefs;

	private String runningActivity;

	public CollectView(Context context) {

		super(context);
		this.context = context;
	}

	public CollectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CollectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Binds collectText and the @OnClick handler. The receiver is created after this, so an
		// attach that happens before inflation finishes registers nothing.
		ViewUtils.inject(this, this);

		// 获取共享参数
		prefs = context.getSharedPreferences("sp_name",
				Context.MODE_PRIVATE);

		receiver = new SyncReceiver();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (receiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.pelnotra.icodestar.zandouji.collectview");
			// Registered on every attach and unregistered on detach. Broadcasts from sendCollectBroadcast
			// reach every instance, which re-renders through onData.
			context.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onData(Object data) {
		Log.i(TAG, "#onData");
		if (data instanceof ContentBean) {
			// 退出登录后清空缓存的收藏状态
			if (App.isLongout && stateCache.size() > 0) {
				stateCache.clear();
				// Resetting the flag means only the first onData after logout clears the cache.
				App.isLongout = false;
			}
			bean = (ContentBean) data;
			infoId = bean.getId();
			// collected starts from the bean, and a cached entry for this id overrides it.
			// Example: the bean says 0 and the cache holds (true, 1), so the view shows the item
			// as collected.
			initialCollect = collected = bean.getIsCollect();

			boolean isAfterLogin = false;
			if (stateCache.size() > 0) {
				// the cache exists
				CollectState state = stateCache.get(bean.getId());
				if (state != null) {
					if (state.isCollected()) {
						collected = state.getCollectState();
					} else {
						collected = bean.getIsCollect();
					}
				} else {
					// the cache does not exists
					collected = bean.getIsCollect();
				}
			}
			Log.i(TAG, "#onData mInfoId = " + infoId + "  and isCollect = " + collected);
		}

		// The drawables are reloaded on every call, even when data is not a ContentBean. In that
		// case the view re-renders from the current collected field.
		pressedIcon = getResources().getDrawable(
				R.drawable.card_btn_collect_press);
		normalIcon = getResources().getDrawable(R.drawable.card_btn_collect_nor);

		pressedIcon.setBounds(0, 0, pressedIcon.getMinimumWidth(),
				pressedIcon.getMinimumHeight());
		normalIcon.setBounds(0, 0, normalIcon.getMinimumWidth(),
				normalIcon.getMinimumHeight());
		collectText.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
		// When not logged in, the view always shows the uncollected state, whatever collected
		// holds.
		if (App.isLogined()) {
			if (collected == 1) {
				collectText.setCompoundDrawables(pressedIcon, null, null,
						null);
				collectText.setText("已收藏");
			} else {
				collectText.setCompoundDrawables(normalIcon, null, null,
						null);
				collectText.setText("收藏");
			}
		} else {
			collectText.setCompoundDrawables(normalIcon, null, null,
					null);
			collectText.setText("收藏");
		}
	}

	@OnClick({ R.id.content_collect_tv})
	public void onCollectClick(View view) {
		switch (view.getId()) {
		case R.id.content_collect_tv:
			playAnimation();

			// no network
			if (!NetworkUtils.isNetworkAvailable(context))
			 {
				ToastUtils.getInstance()
						.showToast(context, null,
								getResources().getString(R.string.network_no));
			} else {
				// The request sends the current state: 0 (not collected) sends collect 0 with
				// action 0, and 1 sends collect 1 with action 1. Any other value sends nothing and
				// leaves the bean unchanged.
				int isCollect = collected;
				int action = -1;
				if (isCollect == 0) {
					action = 0;
					new CollectTask().execute(infoId, 0, action);
				} else if (isCollect == 1) {
					action = 1;
					new CollectTask().execute(infoId, 1,
							action);
				}

				if (action == 0) {
					isCollect = 1;
				} else if (action == 1) {
					isCollect = 0;
				}
				// The bean is flipped before the response arrives. collected changes only on
				// success, and onCollectDone uses it to roll the bean back on failure.
				bean.setIsCollect(isCollect);

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Parameters are passed as (article id, current collect state, action). The action is kept in
	 * a field so onCollectDone knows which way the toggle went.
	 */
	private class CollectTask extends AsyncTask<Integer, Void, ResponseResult> {

		int action = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clicks stay disabled until onCollectDone, so each view has at most one request
			// pending at a time.
			collectText.setClickable(false);
		}

		@Override
		protected ResponseResult doInBackground(
				Integer... params) {
			return collect(params);
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			onCollectDone(result);
		}

		protected ResponseResult collect(Integer... params) {
			int id = params[0];
			int collect = params[1];
			action = params[2];

			Log.i(TAG, "#doInBackground mInfoId = " + infoId);
			Log.i(TAG, "#doInBackgroundid = " + id);
			Log.i(TAG, "#doInBackgroundcollect = " + collect);

			CollectDao dao = new CollectDao(getContext());
			return dao.collect(id, collect);
		}

		protected void onCollectDone(
				ResponseResult result) {
			super.onPostExecute(result);

			collectText.setClickable(true);
			// On a null result or a non-zero code, the bean goes back to the last confirmed state.
			if (result == null || result.getCode() != 0) {
				bean.setIsCollect(collected);
			}
			if (result != null && result.getCode() == 0) {

				if (result.getCode() == 0) {
					Log.i(TAG, "# onPostExecute collect = "
							+ bean.getIsCollect()
							+ "  and isCollect = "
							+ collected);

					// Action 1 was a removal: the view shows uncollected and caches state 0, then
					// broadcasts only when one of the named listing activities is on top.
					if (action == 1) {
						collectText.setCompoundDrawables(normalIcon, null,
								null, null);
						collectText.setText("收藏");
						collected = 0;
						CollectState state = new CollectState(bean.getId(),
								true, 0);
						stateCache.put(bean.getId(), state);
						// 弹出已取消收藏的消息
						ToastUtils.getInstance().showToast(getContext(), null,
								getResources().getString(R.string.cellent_cancel));
						runningActivity = getRunningActivityName();
						if (runningActivity != null && (runningActivity.equals("MyCollectActivity") ||
								 runningActivity.equals("MyPsnPublishActivity") || 
								 		runningActivity.equals("MyJYJYActivity") ||
								 runningActivity.equals("PsnHomeActivity")) )
						{
							sendCollectBroadcast();
						}
					} else if (action == 0) {
						collectText.setCompoundDrawables(pressedIcon, null,
								null, null);
						collectText.setText("已收藏");
						collected = 1;
						CollectState state = new CollectState(bean.getId(),
								true, 1);
						stateCache.put(bean.getId(), state);
						// 弹出收藏成功的消息
						ToastUtils.getInstance().showToast(getContext(), null,
								getResources().getString(R.string.cellent_success));
						runningActivity = getRunningActivityName();
						if (runningActivity != null && (runningActivity.equals("MyCollectActivity") ||
								 runningActivity.equals("MyPsnPublishActivity") || 
								 		runningActivity.equals("MyJYJYActivity") ||
								 runningActivity.equals("PsnHomeActivity")) )
						{
							sendCollectBroadcast();
						}
						
						// After a successful collect, the item is shared when the share preference
						// is on (it defaults to true), the type is not 99 and App.acType is 2.
						int type = bean.getType();
						shareModel = prefs.getBoolean("is_share_model", true);
						if (shareModel && type != 99
								&& App.acType == 2) {
							ShareHelper.share(bean, context);
						}
					}
				} 
			} else if (result != null && result.getMessage() != null && result.getCode() == 1003) {
				ToastUtils.getInstance().showToast(getContext(), null,
						new ErrorMessages().getMessage(result.getCode(), context));
			}
		}
	}

	/**
	 * Scales from 1 to 1.3 around the right edge at mid height over 200 ms, then plays once in
	 * reverse. The view grows and shrinks back over 400 ms in total.
	 */
	private void playAnimation () {
		ScaleAnimation anim = new ScaleAnimation(1, 1.3f, 1, 1.3f, 
				ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(200);
		anim.setRepeatCount(1);
		
		anim.setFillBefore(true);
		anim.setRepeatMode(Animation.REVERSE);
		
		this.startAnimation(anim);
	}
	
	/**
	 * One cache entry: the article id, whether a state was recorded, and the collect value (1
	 * collected, 0 not).
	 */
	static class CollectState {
		int infoId = 0;
		boolean collected = false;
		int collectState = 0;

		public CollectState() {

		}

		public CollectState(int infoId, boolean collected, int collectState) {
			this.infoId = infoId;
			this.collected = collected;
			this.collectState = collectState;
		}

		public int getInfoId() {
			return infoId;
		}

		public void setInfoId(int infoId) {
			this.infoId = infoId;
		}

		public boolean isCollected() {
			return collected;
		}

		public void setCollected(boolean collected) {
			this.collected = collected;
		}

		public int getCollectState() {
			return collectState;
		}

		public void setCollectState(int collectState) {
			this.collectState = collectState;
		}
	}

	/**
	 * Ignores the intent's extras and re-renders this view's own bean, which picks up the cache
	 * entry written by the sender.
	 */
	class SyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			onData(bean);
		}

	}
	
	class ThemeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "接收到广播");

			collectText.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		}

	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Each attach registers and each detach unregisters. An unmatched
		// unregister throws IllegalArgumentException, which is swallowed here.
		try
		{
			if(receiver != null)
				context.unregisterReceiver(receiver);
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * The action matches the filter registered in onAttachedToWindow, so every attached
	 * CollectView, the sender included, re-renders.
	 */
	private void sendCollectBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.pelnotra.icodestar.zandouji.collectview");
		intent.putExtra("collectbeanId", bean.getId());
		this.getContext().sendBroadcast(intent);
	}
	
	/**
	 * Takes the top activity of the first running task and keeps the part after the last dot.
	 * Example: "a.b.MyCollectActivity" becomes "MyCollectActivity".
	 */
	private String getRunningActivityName(){
		String runningActivity = ((ActivityManager)getContext().getSystemService(android.content.Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
		String activityName = runningActivity.substring(runningActivity.lastIndexOf(".")+1, runningActivity.length());
		return activityName;
	}
}
