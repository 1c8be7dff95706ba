/*
 * Shows a content item's praise count with an icon and sends a praise request when the user taps
 * it. onData binds a ContentBean. It takes the count and praised state from the static praiseCache
 * when an earlier praise of the same id is recorded there, and otherwise from the bean. It then
 * picks icons and text colour by App.skin and login state. A tap plays a scale animation, checks
 * the network and click throttling, then runs PraiseTask. PraiseTask calls PraiseDao off the UI
 * thread; on code 0 it updates the label, records the praise in praiseCache and shows a popup
 * frame animation. applySkin and SkinReceiver redo the icon and colour choice using the operate
 * value last set.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.common.result.ResultBean;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.PraiseDao;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class PraiseView extends LinearLayout implements OnSetDataListener {

	private static final String TAG = "PraiseView";

	/**
	 * Built with this view; handlePraiseResult posts message 88 to it 750 ms after the popup
	 * animation starts.
	 */
	private Handler handler = new PraiseHandler(this);

	Context context;
	SkinReceiver skinReceiver;
	private Drawable selectedIcon;

	public PraiseView(Context context) {
		super(context);
		this.context = context;

	}

	public PraiseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	public PraiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Fills praiseText and wires onPraiseClick through the xUtils annotations. praiseText
		// stays null until this runs, so onData, setText and applySkin need an inflated view.
		ViewUtils.inject(this, PraiseView.this);
		Log.i(TAG, "onFinishInflate");
	}

	private ContentBean contentBean;

	PopupWindow popupWindow;

	@SuppressLint("UseSparseArrays")
	private static Map<Integer, PraiseRecord> praiseCache = new HashMap<Integer, PraiseRecord>();

	@Override
	public void onData(Object obj) {
		// The logout flag is shared with TreadView (bound after this view in ContentTailView) and
		// CollectView, which clear their own caches on it. It is reset only when there was
		// something to clear here; an empty cache leaves it set for them.
		if (App.isLongout) {
			if (praiseCache.size() > 0) {
				praiseCache.clear();
				App.isLongout = false;
			}

		}

		contentBean = (ContentBean) obj;

		// 设置初始化赞点赞次数
		mQuantity = contentBean.getPraise();

		// A cached record overrides the bean only when it is marked praised. Example: the bean
		// says 10 praises with operate 0, and the cache holds that id with quantity 11 and operate
		// 1, so the view shows 11 with the selected icon.
		if (praiseCache.size() > 0) {
			PraiseRecord tmp = praiseCache.get(contentBean.getId());

			if (tmp != null) {

				if (tmp.isPraised()) {
					operate = tmp.getOperate();
					mQuantity = tmp.getQuantity();
				} else {
					operate = contentBean.getOperate();
					mQuantity = contentBean.getPraise();

				}

			} else {
				operate = contentBean.getOperate();
			}

		} else {
			operate = contentBean.getOperate();
		}

		mInfoId = contentBean.getId();

		Log.i(TAG, "onData mInfoId = " + mInfoId + " mQuantity = " + mQuantity
				+ " operate = " + operate);

		// Icons are drawn 25 dp square; setCompoundDrawables uses each drawable's bounds, so every
		// icon gets its bounds set before it is shown.
		int TextImageSize = DensityUtils.dip2px(context, 25);

		if (App.skin == 1) {

			// This night selector is replaced a few lines later, because the login check below
			// always sets selectedIcon or normalIcon.
			Drawable nightPraiseIcon = getResources().getDrawable(
					R.drawable.content_praise_selector_night);
			nightPraiseIcon.setBounds(0, 0, TextImageSize, TextImageSize);
			praiseText.setCompoundDrawables(nightPraiseIcon, null, null, null);

			selectedIcon = getResources().getDrawable(
					R.drawable.p_btn_good_sel_night);
			normalIcon = getResources().getDrawable(
					R.drawable.p_btn_good_nor_night);
			praiseText.setTextColor(Color.parseColor(App.colorsMap
					.get("color5")));
		} else {
			selectedIcon = getResources()
					.getDrawable(R.drawable.p_btn_good_sel);
			normalIcon = getResources().getDrawable(R.drawable.p_btn_good_nor);
			praiseText.setTextColor(Color.parseColor(App.colorsMap
					.get("color4")));
		}

		praiseText.setText(Integer.toString(mQuantity));
		selectedIcon.setBounds(0, 0, TextImageSize, TextImageSize);
		normalIcon.setBounds(0, 0, TextImageSize, TextImageSize);

		// Only the label is capped; mQuantity keeps the real value, and PraiseTask copies that
		// value when it is created.
		if (mQuantity > 9999) {
			praiseText.setText("9999");
		}

		// The selected icon needs both a logged-in user and operate 1; a logged-out user always
		// sees normalIcon, whatever the cache holds.
		if (App.isLogined()) {

			if (operate == 1) {
				praiseText
						.setCompoundDrawables(selectedIcon, null, null, null);
			} else {

				praiseText
						.setCompoundDrawables(normalIcon, null, null, null);
			}

		} else {
			praiseText.setCompoundDrawables(normalIcon, null, null, null);

		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	class SkinReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("ContentView", "接到广播");

			int TextImageSize = DensityUtils.dip2px(context, 25);

			if (App.skin == 1) {

				praiseText.setTextColor(Color.parseColor(App.colorsMap
						.get("color5")));

				Drawable nightPraiseIcon = getResources().getDrawable(
						R.drawable.content_praise_selector_night);
				nightPraiseIcon.setBounds(0, 0, TextImageSize, TextImageSize);
				praiseText.setCompoundDrawables(nightPraiseIcon, null, null,
						null);
				selectedIcon = getResources().getDrawable(
						R.drawable.p_btn_good_sel_night);
				normalIcon = getResources().getDrawable(
						R.drawable.p_btn_good_nor_night);
			} else {
				praiseText.setTextColor(Color.parseColor(App.colorsMap
						.get("color4")));

				Drawable daylightPraiseIcon = getResources().getDrawable(
						R.drawable.content_tread_selector);
				daylightPraiseIcon.setBounds(0, 0, TextImageSize,
						TextImageSize);
				praiseText.setCompoundDrawables(daylightPraiseIcon, null,
						null, null);
				selectedIcon = getResources()
						.getDrawable(R.drawable.p_btn_good_sel);
				normalIcon = getResources().getDrawable(
						R.drawable.p_btn_good_nor);
			}
			selectedIcon.setBounds(0, 0, TextImageSize, TextImageSize);
			normalIcon.setBounds(0, 0, TextImageSize, TextImageSize);

			if (App.isLogined()) {
				if (operate == 1) {
					praiseText.setCompoundDrawables(selectedIcon, null, null,
							null);
				} else {
					Log.i(TAG, "我没有登录");
					praiseText.setCompoundDrawables(normalIcon, null, null,
							null);
				}

			} else {
				Log.i(TAG, "我没有登录");
				praiseText.setCompoundDrawables(normalIcon, null, null, null);
			}

		}

	}

	@ViewInject(R.id.content_praise_tv)
	private TextView praiseText;

	/**
	 * 0 means no content is bound yet; onPraiseClick sends nothing while it is 0.
	 */
	private int mInfoId = 0;

	private int mQuantity = 0;

	/**
	 * 1 means the current user has praised this content. onData sets it from the bean or cache,
	 * and a successful praise for the still-bound id sets it to 1.
	 */
	int operate = 0;

	private Drawable normalIcon;

	// *****************************记录 动态点赞相关信息 start*****************************

	/**
	 * 已点赞内容的缓存记录
	 */
	static class PraiseRecord {
		int id = 0;
		int quantity = 0;
		int operate = 0;
		/**
		 * onData trusts quantity and operate only when this flag is true.
		 */
		boolean isPraised = false;

		public PraiseRecord() {
			super();
		}

		public PraiseRecord(int id, int quantity, int operate, boolean isPraised) {
			super();
			this.id = id;
			this.quantity = quantity;
			this.operate = operate;
			this.isPraised = isPraised;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public int getOperate() {
			return operate;
		}

		public void setOperate(int operate) {
			this.operate = operate;
		}

		public boolean isPraised() {
			return isPraised;
		}

		public void setPraised(boolean isPraised) {
			this.isPraised = isPraised;
		}

	}

	/**
	 * 设置要显示的点赞内容
	 */
	public void setText(int praise) {
		// Changes only the label; mQuantity, the icon and the cache keep their values.
		praiseText.setText(Integer.toString(praise));
	}

	@OnClick({ R.id.content_praise })
	public void onPraiseClick(View view) {
		switch (view.getId()) {
		case R.id.content_praise:
			// The animation plays before the network check, so the user gets feedback even when no
			// request is sent.
			playPraiseAnimation();
			if (!NetworkUtils.isNetworkAvailable(context)) {
				ToastUtils.getInstance().showToast(context, null,
						this.getResources().getString(R.string.network_no));
				return;
			}
			// Taps before onData binds a bean, or rapid repeats caught by ClickThrottle, send no
			// request.
			if (!ClickThrottle.isFastDoubleClick() && mInfoId != 0) {
				new PraiseTask().execute(mInfoId);
			}

			break;

		default:
			break;
		}
	}

	private void playPraiseAnimation() {
		// Grows the whole view to 1.5 times around its centre over 200 ms, then reverses once, for
		// 400 ms in all.
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f,
				1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setDuration(200);
		mScaleAnimation.setRepeatCount(1);
		mScaleAnimation.setFillBefore(true);
		mScaleAnimation.setRepeatMode(Animation.REVERSE);
		startAnimation(mScaleAnimation);
	}

	private class PraiseTask extends AsyncTask<Integer, Integer, ResultBean> {
		/**
		 * These are copied on the UI thread when the task is created. If the view is rebound to
		 * other content during the request, the mInfoId checks below leave the new content's label
		 * and icon alone. The cache still records the praised id.
		 */
		private final int praiseId = mInfoId;
		private final int praiseQuantity = mQuantity;

		@Override
		protected ResultBean doInBackground(Integer... params) {

			int infoId = params[0];

			ResultBean praiseResult = new PraiseDao(
					PraiseView.this.getContext()).praise(infoId);
			return praiseResult;
		}

		@Override
		protected void onPostExecute(ResultBean result) {

			handlePraiseResult(result);
		}

		protected void handlePraiseResult(ResultBean result) {
			super.onPostExecute(result);

			// A null result or a nonzero code stops here. A toast appears only when the result
			// carries a message, and its text comes from ErrorMessages by code rather than from
			// that message.
			if (null == result || !(result.getCode() == 0)) {

				if (null != result && null != result.getMessage()) {
					ToastUtils.getInstance().showToast(PraiseView.this.getContext(), null,
							new ErrorMessages().getMessage(result.getCode(),
									context));
				}

				return;
			}

			if (result.getCode() != 0)
				return;

			// Sets App.IS_PRAISE_TREAD when the top activity's simple class name is
			// MyPsnPublishActivity.
			String className = getRunningActivityName();
			if (className != null && className.equals("MyPsnPublishActivity")) {
				App.IS_PRAISE_TREAD = true;
			}
			// Example: a copied count of 9998 shows 9999; at 9999 or more the label keeps its
			// capped text.
			if (praiseId == mInfoId && praiseQuantity < 9999) {
				praiseText.setText(Integer.toString(praiseQuantity + 1));
			}

			// 将已点赞按钮记录到缓存中
			if (praiseId == mInfoId) {
				operate = 1;
				praiseText.setCompoundDrawables(selectedIcon, null, null, null);
			}
			// The cached count is always praiseQuantity + 1, even when the label stays capped at 9999.
			PraiseRecord record = new PraiseRecord(praiseId,
					praiseQuantity + 1, 1, true);
			praiseCache.put(praiseId, record);
			Log.i(TAG, "mQuantity: " + mQuantity);

			// Creates the popup on first use or dismisses an existing one before it is shown again
			// below.
			getPopupWindow();

			int[] location = new int[2];
			praiseText.getLocationInWindow(location);

			int yOffsetDp = 80;
			int xOffsetDp = 20;

			int yOffsetPx = DensityUtils.dip2px(PraiseView.this
					.getContext(), yOffsetDp);
			int xOffsetPx = DensityUtils.dip2px(PraiseView.this
					.getContext(), xOffsetDp);

			// Places the popup's top-left corner 20 dp left of and 80 dp above the label's window
			// position.
			popupWindow.showAtLocation(praiseText, Gravity.LEFT | Gravity.TOP,
					location[0] - xOffsetPx, (location[1] - yOffsetPx));

			// The background is reset to the frame animation each time and read back; the cast
			// needs R.anim.zan_anim to inflate as an AnimationDrawable.
			popupView.setBackgroundResource(R.anim.zan_anim);
			zanAnimation = (AnimationDrawable) popupView.getBackground();
			zanAnimation.start();
			// Message 88 reaches handler 750 ms after the animation starts.
			handler.sendEmptyMessageDelayed(88, 750);

		}

	}

	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	AnimationDrawable zanAnimation;

	private View popupView;

	private void initPopupWindow() {
		// Inflated once and kept in popupView, which handlePraiseResult uses for the frame
		// animation.
		popupView = View.inflate(getContext(), R.layout.layout_popupwindow_zanandcai,
				null);

		popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popupView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches reported as ACTION_OUTSIDE are consumed; every other event returns false
				// and goes on to normal handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				default:
					break;
				}

				return false;
			}
		});

	}

	/**
	 * 设置皮肤
	 */
	public void applySkin() {
		// Repeats the choice made in onData from the current operate, without rereading the bean
		// or the cache, so it reflects the last bind or the last successful praise.
		int TextImageSize = DensityUtils.dip2px(context, 25);

		if (App.skin == 1) {
			praiseText.setTextColor(Color.parseColor(App.colorsMap
					.get("color5")));

			Drawable nightPraiseIcon = getResources().getDrawable(
					R.drawable.content_praise_selector_night);
			nightPraiseIcon.setBounds(0, 0, TextImageSize, TextImageSize);
			praiseText
					.setCompoundDrawables(nightPraiseIcon, null, null, null);

			selectedIcon = getResources().getDrawable(
					R.drawable.p_btn_good_sel_night);
			normalIcon = getResources().getDrawable(
					R.drawable.p_btn_good_nor_night);
		} else {
			praiseText.setTextColor(Color.parseColor(App.colorsMap
					.get("color4")));

			Drawable daylightPraiseIcon = getResources().getDrawable(
					R.drawable.content_tread_selector);
			daylightPraiseIcon.setBounds(0, 0, TextImageSize, TextImageSize);
			praiseText.setCompoundDrawables(daylightPraiseIcon, null, null,
					null);

			selectedIcon = getResources().getDrawable(R.drawable.p_btn_good_sel);
			normalIcon = getResources().getDrawable(R.drawable.p_btn_good_nor);
		}
		selectedIcon.setBounds(0, 0, TextImageSize, TextImageSize);
		normalIcon.setBounds(0, 0, TextImageSize, TextImageSize);

		if (App.isLogined()) {
			if (operate == 1) {
				praiseText.setCompoundDrawables(selectedIcon, null, null, null);
			} else {
				Log.i(TAG, "我没有登录");
				praiseText.setCompoundDrawables(normalIcon, null, null, null);
			}

		} else {
			Log.i(TAG, "我没有登录");
			praiseText.setCompoundDrawables(normalIcon, null, null, null);
		}

	}

	/**
	 * 获取正在运行的Activity的Name
	 * 
	 * @return
	 */
	private String getRunningActivityName() {
		ActivityManager activityManager = (ActivityManager) getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the class name of the top activity of the most recent task.
		String runningActivityName = activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();

		// Keeps only the part after the last dot. Example: a.b.MyPsnPublishActivity gives
		// MyPsnPublishActivity; a name with no dot comes back whole, because lastIndexOf returns
		// -1.
		String nameString = runningActivityName.substring(
				runningActivityName.lastIndexOf(".") + 1,
				runningActivityName.length());

		return nameString;
	}

}
