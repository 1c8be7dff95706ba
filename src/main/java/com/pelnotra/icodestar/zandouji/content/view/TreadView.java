/*
 * Shows a post's tread count with an icon, and lets the user tread the post with a click. onData
 * binds a ContentBean and checks the static treadCache, so a post already treaded in this process
 * shows the local count and state instead of the bean's. A click runs TreadTask, which calls
 * CollectDao.tread off the main thread. On success it raises the count, records the result in
 * treadCache, sets operate to 2 and plays a popup animation. applySkin and SkinChangeReceiver
 * redraw the colour and icons for the current skin, using operate as last set by onData or a
 * tread.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.common.result.OperationResult;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.CollectDao;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class TreadView extends LinearLayout implements OnSetDataListener
{
	/**
	 * Tread state of the bound post; 2 means treaded and, when logged in, selects selectedIcon. It
	 * is set by onData from the bean or cache, and by a successful TreadTask.
	 */
	private int operate;
	private static final String TAG = "TreadView";
	/**
	 * infoId is the bound post id; while it is 0, onTreadClick sends no request. quantity is the
	 * real tread count behind the shown text.
	 */
	private int infoId = 0, quantity = 0;

	private View popupView;
	PopupWindow popupWindow;
	/**
	 * TreadHandler is built with this view; a successful TreadTask sends it message 88 after 600
	 * ms.
	 */
	private Handler handler = new TreadHandler(this);
	AnimationDrawable animDrawable;
	Context context;
	SkinChangeReceiver skinReceiver;

	@ViewInject(R.id.content_tread_tv)
	private TextView countText;

	/**
	 * Treaded and untreaded icons, reloaded for the current skin by onData, applySkin and the
	 * receiver. Each is given 25dp square bounds, because setCompoundDrawables draws a drawable at
	 * its own bounds.
	 */
	private Drawable selectedIcon;
	private Drawable normalIcon;

	private ContentBean content;

	/**
	 * Shared by every TreadView and keyed by post id, it holds the state after a successful tread
	 * so a view rebound to that post shows the local result. Only onData clears it, and only when
	 * App.isLongout is set.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, TreadState> treadCache = new HashMap<Integer, TreadView.TreadState>();

	public TreadView(Context context)
	{
		super(context);
		this.context = context;
	}

	public TreadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public TreadView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Assigns countText and binds the click handler from the inflated children; countText is
		// null until this runs, so onData and applySkin need inflation first.
		ViewUtils.inject(this, this);
	}

	@Override
	public void onData(Object data)
	{
		// After a logout, cached tread states are dropped on the next bind; the flag is reset only
		// when there was something to clear, so with an empty cache it stays set.
		if (App.isLongout && treadCache.size() > 0)
		{
			treadCache.clear();
			App.isLongout = false;
		}
		Boolean isOrientation = false;
		// data must be a ContentBean; any other type throws ClassCastException here.
		content = (ContentBean) data;
		infoId = content.getId();
		quantity = content.getTread();
		// A cached state marked praised replaces both operate and quantity: a bean saying 5 treads
		// and operate 0 becomes 6 and 2 after this process treaded the post. Without a cached
		// state, operate comes from the bean.
		if (treadCache.size() > 0)
		{
			TreadState state = treadCache.get(content.getId());
			// 判断Map中是否存主贴id
			if (state != null)
			{

				isOrientation = state.isPraised();// 存主帖的踩的状态

				// 存主帖的踩的状态 ,如果踩过，修改后的Operate，和修改后的Praise

				if (isOrientation)
				{
					operate = state.getOperate(); // 2踩过
					quantity = state.getQuantity();
				}
				else
				{
					operate = content.getOperate();
					quantity = content.getPraise();
				}
			}
			else
			{
				// 此贴没有修改状态的时候,
				operate = content.getOperate();
			}
		}
		else
		{
			operate = content.getOperate(); // 主贴的 操作状态 2踩过
		}

		// 25dp in pixels, used as the square bounds of every icon set below.
		int dip = DensityUtils.dip2px(context, 25f);
		countText.setText(Integer.toString(quantity));
		// App.skin 1 selects the night colour and icons; any other value uses the day ones.
		if (App.skin == 1)
		{ // 夜间
			countText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			Drawable draw = getResources().getDrawable(R.drawable.content_tread_selector_nigth);
			draw.setBounds(0, 0, dip, dip);
			countText.setCompoundDrawables(draw, null, null, null);
			selectedIcon = getResources().getDrawable(R.drawable.p_btn_bad_sel_night);
			normalIcon = getResources().getDrawable(R.drawable.p_btn_bad_nor_night);
		}
		else
		{
			selectedIcon = getResources().getDrawable(R.drawable.p_btn_bad_sel);
			normalIcon = getResources().getDrawable(R.drawable.p_btn_bad_nor);
			countText.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
		}
		selectedIcon.setBounds(0, 0, dip, dip);
		normalIcon.setBounds(0, 0, dip, dip);
		// 如果超过4个字符，显示最大 9999
		if (quantity > 9999)
		{
			// Display cap only: a count of 12345 shows as 9999, while quantity keeps 12345.
			countText.setText("9999");
		}
		// 是登录状态，并且操作状态是踩过的，显示选中状态
		if (App.isLogined() && operate == 2)
		{
			countText.setCompoundDrawables(selectedIcon, null, null, null);
		}
		else
		{
			Log.i(TAG, "我没有登录");
			countText.setCompoundDrawables(normalIcon, null, null, null);
		}
		Log.i(TAG, "#onData infoId = " + infoId + " and quantity = " + quantity
				+ " and operate = " + operate);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	/**
	 * The scale animation plays on every click, even when no request is sent. No request is made
	 * offline (a toast is shown instead), for clicks ClickThrottle reports as too fast, or while
	 * infoId is 0.
	 */
	@OnClick(R.id.content_tread)
	public void onTreadClick(View view)
	{
		switch (view.getId())
		{
			case R.id.content_tread:
				playScaleAnimation();
				if (!NetworkUtils.isNetworkAvailable(context))
				{
					ToastUtils.getInstance().show(context, null,
							getResources().getString(R.string.network_no));
				}
				else
				{
					if (!ClickThrottle.isFastClick())
					{
						if (infoId != 0)
							new TreadTask().execute(infoId);
					}
				}
				break;

			default:
				break;
		}
	}

	// 点击时的缩放动画
	private void playScaleAnimation()
	{
		// Grows the view to 1.5x about its centre over 200 ms, then one reversed repeat shrinks it
		// back, 400 ms in all; fillBefore keeps the starting scale of 1 applied.
		ScaleAnimation animaition = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animaition.setDuration(200);
		animaition.setRepeatCount(1);
		animaition.setFillBefore(true);
		animaition.setRepeatMode(Animation.REVERSE);
		startAnimation(animaition);
	}

	public void setText(int count)
	{
		countText.setText(Integer.toString(count));
	}

	/**
	 * Creates the popup on first use; later calls only dismiss the existing one, so showResult can
	 * show it again at the new position.
	 */
	private void getPopupWindow()
	{

		if (popupWindow != null)
		{
			popupWindow.dismiss();
		}
		else
		{
			initPopupWindow();
		}
	}

	private void initPopupWindow()
	{
		popupView = View.inflate(getContext(), R.layout.layout_popupwindow_zanandcai, null);

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		popupWindow.setFocusable(true);

		popupView.setOnTouchListener(new PopupTouchListener(this));

	}

	/**
	 * 广播接收器，切换字体颜色和drawableLeft
	 */
	class SkinChangeReceiver extends BroadcastReceiver
	{
		/**
		 * Repeats applySkin's redraw when a skin-change broadcast arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int dip = DensityUtils.dip2px(context, 25f);
			if (App.skin == 1)
			{ // 夜间
				countText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
				Drawable draw = getResources().getDrawable(R.drawable.content_tread_selector_nigth);
				draw.setBounds(0, 0, dip, dip);
				countText.setCompoundDrawables(draw, null, null, null);

				selectedIcon = getResources().getDrawable(R.drawable.p_btn_bad_sel_night);
				normalIcon = getResources().getDrawable(R.drawable.p_btn_bad_nor_night);
			}
			else
			{
				countText.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
				Drawable draw = getResources().getDrawable(R.drawable.content_tread_selector);
				draw.setBounds(0, 0, dip, dip);
				countText.setCompoundDrawables(draw, null, null, null);

				selectedIcon = getResources().getDrawable(R.drawable.p_btn_bad_sel);
				normalIcon = getResources().getDrawable(R.drawable.p_btn_bad_nor);

			}
			selectedIcon.setBounds(0, 0, dip, dip);
			normalIcon.setBounds(0, 0, dip, dip);
			// This replaces the selector drawable set above, so the final icon depends only on
			// login state and operate.
			if (App.isLogined() && operate == 2)
			{
				countText.setCompoundDrawables(selectedIcon, null, null, null);
			}
			else
			{
				Log.i(TAG, "我没有登录");
				countText.setCompoundDrawables(normalIcon, null, null, null);
			}

		}

	}

	// 外部可以调用，切换字体颜色和drawablLeft

	public void applySkin()
	{
		// Redraws the colour and icons for the current App.skin. As in the receiver, the selector
		// drawable set in each branch is then replaced by selectedIcon or normalIcon.
		int dip = DensityUtils.dip2px(context, 25f);
		if (App.skin == 1)
		{ // 夜间
			countText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			Drawable draw = getResources().getDrawable(R.drawable.content_tread_selector_nigth);
			draw.setBounds(0, 0, dip, dip);
			countText.setCompoundDrawables(draw, null, null, null);

			selectedIcon = getResources().getDrawable(R.drawable.p_btn_bad_sel_night);
			normalIcon = getResources().getDrawable(R.drawable.p_btn_bad_nor_night);
		}
		else
		{
			countText.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
			Drawable draw = getResources().getDrawable(R.drawable.content_tread_selector);
			draw.setBounds(0, 0, dip, dip);
			countText.setCompoundDrawables(draw, null, null, null);

			selectedIcon = getResources().getDrawable(R.drawable.p_btn_bad_sel);
			normalIcon = getResources().getDrawable(R.drawable.p_btn_bad_nor);
		}
		selectedIcon.setBounds(0, 0, dip, dip);
		normalIcon.setBounds(0, 0, dip, dip);
		if (App.isLogined() && operate == 2)
		{
			countText.setCompoundDrawables(selectedIcon, null, null, null);
		}
		else
		{
			Log.i(TAG, "我没有登录");
			countText.setCompoundDrawables(normalIcon, null, null, null);
		}

	}

	/**
	 * One tread request for the post bound when the task is created.
	 */
	private class TreadTask extends AsyncTask<Integer, Void, OperationResult>
	{
		/**
		 * Snapshots of the binding, taken when onTreadClick creates the task on the main thread.
		 * The view may be rebound to another post before the result arrives; comparing treadId
		 * with infoId then keeps the result off that post, while the result is still cached under
		 * its own id.
		 */
		private final int treadId = infoId;
		private final int treadQuantity = quantity;

		protected OperationResult queryContent(Integer... arg0)
		{
			int new_infoId = arg0[0];
			// Runs from doInBackground, off the main thread; arg0[0] is the infoId passed to
			// execute.
			return new CollectDao(getContext()).tread(new_infoId);
		}

		@Override
		protected OperationResult doInBackground(Integer... arg0)
		{

			OperationResult result = queryContent(arg0);
			return result;
		}

		@Override
		protected void onPostExecute(OperationResult result)
		{
			showResult(result);
		}

		protected void showResult(OperationResult result)
		{
			super.onPostExecute(result);

			// Code 0 is success. Any other result with a message shows an error text looked up by
			// its code, and a null result shows nothing.
			if (result != null && result.getCode() == (0))
			{
				if (result.getCode() == (0))
				{
					// 如果是帖子的踩
					String activityName = getRunningActivityName();
					// App.IS_PRAISE_TREAD is set only when the top activity's simple class name is
					// MyPsnPublishActivity.
					if (activityName != null && activityName.equals("MyPsnPublishActivity"))
					{
						App.IS_PRAISE_TREAD = true;
					}
					// The shown count is the snapshot plus one, so 41 becomes 42. At 9999 or more
					// the text is left alone, while the cache still stores the raw sum, which
					// onData later caps at 9999.
					if (treadId == infoId && treadQuantity < 9999)
					{
						countText.setText(Integer.toString(treadQuantity + 1));
					}
					if (treadId == infoId)
						countText.setCompoundDrawables(selectedIcon, null, null, null);

					// Cached with operate 2 and praised true, the case onData uses to override the
					// bean.
					TreadState state = new TreadState(treadId, treadQuantity + 1, 2, true);
					treadCache.put(treadId, state);

					getPopupWindow();
					// Places the popup 20dp left of and 80dp above the count text's position in
					// the window. With text at (300, 900) px and density 2 it lands at (260, 740).
					int[] location = new int[2];
					countText.getLocationInWindow(location);
					int offsetY = DensityUtils.dip2px(getContext(), 80f);
					int offsetX = DensityUtils.dip2px(getContext(), 20f);
					popupWindow.showAtLocation(countText, Gravity.TOP | Gravity.LEFT, location[0]
							- offsetX, location[1] - offsetY);
					// The resource is set as the popup background and cast to AnimationDrawable,
					// so it must be an animation drawable or the cast throws.
					popupView.setBackgroundResource(R.anim.cai_anim);
					animDrawable = (AnimationDrawable) popupView.getBackground();
					animDrawable.start();
					if (treadId == infoId)
						operate = 2;
					handler.sendEmptyMessageDelayed(88, 600);
				}
			}
			else if (result != null && result.getMessage() != null)
			{

				ToastUtils.getInstance().show(getContext(), null,
						new ErrorMessages().getMessage(result.getCode(), context));
			}

		}

	}

	// 获取当前运行的Activity的名字
	private String getRunningActivityName()
	{
		// Reads the top activity of the most recent task and returns its class name after the last
		// dot: com.x.MyPsnPublishActivity gives MyPsnPublishActivity. A name without a dot is
		// returned whole, since lastIndexOf gives -1.
		ActivityManager am = (ActivityManager) getContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String className = cn.getClassName();
		String contextString_className = className.substring(className.lastIndexOf(".") + 1,
				className.length());
		return contextString_className;
	}

	// TreadState类 存放修改后的踩 数量
	static class TreadState
	{
		/**
		 * State recorded after a successful tread: the post id, the resulting count, operate 2 and
		 * praised true. onData uses quantity and operate only when praised is true.
		 */
		int id = 0; // 帖子id
		int quantity = 0;
		int operate = 0;
		boolean praised = false;

		public TreadState()
		{

		}

		public TreadState(int id, int quantity, int operate, boolean praised)
		{
			super();
			this.id = id;
			this.quantity = quantity;
			this.operate = operate;
			this.praised = praised;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public int getQuantity()
		{
			return quantity;
		}

		public void setQuantity(int quantity)
		{
			this.quantity = quantity;
		}

		public int getOperate()
		{
			return operate;
		}

		public void setOperate(int operate)
		{
			this.operate = operate;
		}

		public boolean isPraised()
		{
			return praised;
		}

		public void setPraised(boolean praised)
		{
			this.praised = praised;
		}

	}

}
