/*
 * Shows a comic column's detail screen. It fills the cover and title from the launching Intent,
 * then posts a getColumnDetail request whose reply fills the header, the description and the
 * subscribe buttons, and stores the episode list. The header and the title bar each have a
 * subscribe button, a back button and an episode-list row, and each pair shares one handler.
 * Subscribing posts at once; unsubscribing first asks in a popup whose sure/cancel views route
 * back into onClick. A successful change updates the shared comicBookBean, restyles both buttons
 * and broadcasts "upSubscriberState"; a one-page ViewPager hosts the content fragment, and an
 * inner bottom dialog shows the episode grid.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.BookListBean;
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.bean.ComicSectionBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter.ComicsSelectionAdapter;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.fragment.ComicsContentFragment;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.CommonPopupDialog;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.SocketTimeoutException;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 专栏（漫画）详情
 */

@ContentView(R.layout.activity_comics_detail_other)
public class ComicsDetailActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "ComicsDetailActivity";
	/**
	 * Key of the fragment argument bundle; it has the same text as the Intent extra that initUI
	 * reads with a literal.
	 */
	public static final String FINDID = "findId";
	/**
	 * Column id from the Intent, 0 when the extra is missing; sent as columntypeId and handed to
	 * the content fragment and the episode adapter.
	 */
	private int findId;
	/**
	 * Cover URL and title start as Intent extras and are overwritten by colpic and title of the
	 * first column in the detail reply.
	 */
	private String avatar;
	private String nickName;
	@ViewInject(R.id.ib_specialColumnBack)
	private ImageButton iv_specialColumnBack;
	@ViewInject(R.id.ib_specialColumnTitleBack)
	private ImageButton ib_specialColumnTitleBack;
	@ViewInject(R.id.but_specialColumn)
	private Button but_specialColumn;
	@ViewInject(R.id.but_specialColumnTitle)
	private Button but_specialColumnTitle;
	@ViewInject(R.id.ll_selectionList)
	private LinearLayout ll_selectionList;
	@ViewInject(R.id.ll_selectionListTitle)
	private LinearLayout ll_selectionListTitle;
	@ViewInject(R.id.tv_specialColumnTitle)
	private TextView tv_specialColumnTitle;
	@ViewInject(R.id.tv_specialColumnNum)
	private TextView tv_specialColumnNum;
	@ViewInject(R.id.tv_specialColumnAuthor)
	private TextView tv_specialColumnAuthor;
	@ViewInject(R.id.tv_specialContent)
	private TextView tv_specialContent;
	/**
	 * 封面
	 */
	@ViewInject(R.id.iv_specialColumnImg)
	private ImageView iv_specialColumnImg;
	@ViewInject(R.id.iv_selectionIconTitle)
	private ImageView iv_selectionIconTitle;
	@ViewInject(R.id.iv_selectionIcon)
	private ImageView iv_selectionIcon;
	@ViewInject(R.id.discover_info)
	private View discover_info;
	@ViewInject(R.id.discover_title)
	private View discover_title;

	@ViewInject(R.id.discover_viewPager)
	private ViewPager discover_viewPager;
	private SpecialContentAdapter adapter;
	/***
	 * 选集list
	 */
	private List<ComicSectionBean> xuanjiList;
	private CommonPopupDialog dialog;
	private SelectionListDialog xuanJiDialog;
	/**
	 * Null until a detail reply carries a column list; setUI and butOnClickListener check it,
	 * while subscriberOrCancel and requestCallback rely on it being set.
	 */
	private ComicBookBean comicBookBean;
	/**
	 * actType of the last subscribe request, applied to comicBookBean when its reply succeeds.
	 */
	private int pendingActType;
	/**
	 * Set in onCreate before initUI, which hands it to the episode dialog and the network check.
	 */
	private Context context;
	/**
	 * 网络请求
	 */
	private CommonCallback<ZanDouJiDataBean> subscribeDataCallback = new CommonCallback<ZanDouJiDataBean>() {
		@Override
		public void onSuccess(ZanDouJiDataBean result) {
			if (result.getResult().isSuccess()) {
				BookListBean bookListBean = JSON.parseObject(
						result.getData(), BookListBean.class);
				List<ComicBookBean> columnList = bookListBean.getColumn();
				xuanjiList = bookListBean.getXuanji();
				if (columnList != null) {
					comicBookBean = columnList.get(0);
					avatar = comicBookBean.getColpic();
					nickName = comicBookBean.getTitle();
					setUI();
				}
			} else {
				ZandoJiToast.shows(context, result.getResult().getResultDescr(),
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// Only a socket timeout gives feedback; other errors leave the screen showing the
			// Intent values.
			if (ex != null && ex instanceof SocketTimeoutException) {
				ZandoJiToast.shows(context, getString(R.string.network_slow),
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onCancelled(CancelledException cex) {
		}

		@Override
		public void onFinished() {
		}
	};

	/**
	 * Handles the subscribe/unsubscribe reply; on failure only the server's description is shown,
	 * and the flag and buttons keep their old state.
	 */
	private CommonCallback<ZanDouJiDataBean> requestCallback = new CommonCallback<ZanDouJiDataBean>() {
		@Override
		public void onSuccess(ZanDouJiDataBean result) {
			if (result.getResult().isSuccess()) {
				/**
				 * 切换订阅状态并发送广播通知
				 */
				comicBookBean.setIssubscribe(pendingActType);
				// The flag has already been set above, so every style below reflects the new
				// state: 0 shows "add subscription", 1 shows "subscribed".
				but_specialColumn.setBackgroundResource(comicBookBean.getIssubscribe() == 0 ? R.drawable.bg_subscriber_content_but_nor : R.drawable.bg_subscriber_content_but_pre);
				// These styles must stay in step with initSubscriberBut, which draws the same two
				// states on first load.
				but_specialColumn.setText(comicBookBean.getIssubscribe() == 0 ? getResources().getString(R.string.add_subscription) : getResources().getString(R.string.yet_subscription));
				but_specialColumn.setTextColor(comicBookBean.getIssubscribe() == 0 ? getResources().getColor(R.color.color28) : getResources().getColor(R.color.color25));
				but_specialColumnTitle.setBackgroundResource(R.drawable.bg_subscriber_but_title);
				but_specialColumnTitle.setText(comicBookBean.getIssubscribe() == 0 ? getResources().getString(R.string.add_subscription) : getResources().getString(R.string.yet_subscription));
				but_specialColumnTitle.setTextColor(comicBookBean.getIssubscribe() == 0 ? getResources().getColor(R.color.color8) : getResources().getColor(R.color.color39));
				ZandoJiToast.shows(context, comicBookBean.getIssubscribe() == 1 ? getResources().getString(R.string.subscribe_success) : getResources().getString(R.string.cancel_subscribe_success), Toast.LENGTH_SHORT);

				// 更新订阅列表数据状态和订阅状态
				boolean isUpDataList = true;
				// Receivers get the updated bean and a true flag that asks them to refresh the
				// subscription list.
				Intent intent = new Intent("upSubscriberState");
				intent.putExtra("comicBookBeanState", comicBookBean);
				intent.putExtra("upDataSubscriberList", isUpDataList);
				context.sendBroadcast(intent);

			} else {
				ZandoJiToast.shows(context, result.getResult().getResultDescr(),
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
		}

		@Override
		public void onCancelled(CancelledException cex) {
		}

		@Override
		public void onFinished() {
		}
	};
	private DisplayImageOptions imgOptions;
	private ImageLoader mImageLoader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be assigned before initUI and requestData, which both use it.
		setStatusBarColor(R.color.color1);
		context = this;
		initUI();
		requestData();
	}

	private void initUI() {
		Intent intent = getIntent();
		findId = intent.getIntExtra("findId", 0);
		avatar = intent.getStringExtra("avatar");
		nickName = intent.getStringExtra("nickName");
		// Type 3 skips drawing the Intent's cover and title, so for that type they appear only
		// after setUI runs on the detail reply.
		int type = intent.getIntExtra("type", 0);
		Log.i(TAG, "##### initUI:  类型：" + type);

		// The episode dialog is built once and reused; its dismiss listener restores the episode
		// icons.
		xuanJiDialog = new SelectionListDialog(context);
		xuanJiDialog.setOnDismissListener(listener);
		iv_specialColumnBack.setOnClickListener(this);
		but_specialColumn.setOnClickListener(this);
		ll_selectionList.setOnClickListener(this);
		ib_specialColumnTitleBack.setOnClickListener(this);
		but_specialColumnTitle.setOnClickListener(this);
		ll_selectionListTitle.setOnClickListener(this);

		mImageLoader = ImageLoader.getInstance();
		// The same placeholder covers an empty URI, a failed load and the time while loading;
		// images are cached in memory and on disk and decoded as RGB_565.
		imgOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.wddy_fm)
				.showImageOnFail(R.mipmap.wddy_fm)
				.showImageOnLoading(R.mipmap.wddy_fm).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		adapter = new SpecialContentAdapter(getSupportFragmentManager());
		discover_viewPager.setAdapter(adapter);
		discover_viewPager.setCurrentItem(0);
		if (type != 3) {
			mImageLoader.displayImage(avatar, iv_specialColumnImg,
					imgOptions);
			tv_specialColumnTitle.setText(nickName);
		}

	}

	private void requestData() {
		// Offline, no request is sent and nothing retries it here, so the screen keeps the Intent
		// values.
		if (NewrokUtils.isConnected(context)) {
			initData(findId);
		}
	}

	/**
	 * 初始化订阅内容数据
	 */
	private void initData(int findId) {
		// The column is looked up by the Intent's findId, sent as columntypeId, together with the
		// current user id.
		ZanDouJiRequestParams params = new ZanDouJiRequestParams(context,
				"http://api.example/api/index.php");
		params.addRequestParams("interfaceName", "getColumnDetail");
		params.addInfoParams("columntypeId", findId);
		params.addUserParams("userId", BaseConstant.USER_ID);
		params.commit();
		mHttpConnect.post(params, subscribeDataCallback);

	}

	private void setUI() {
		if (comicBookBean != null) {
			mImageLoader.displayImage(avatar, iv_specialColumnImg,
					imgOptions);
			tv_specialColumnTitle.setText(nickName);
			// Counts are concatenated with fixed suffixes, e.g. a subscribe count of 12 shows
			// "12订阅".
			tv_specialColumnNum.setText(comicBookBean.getSubscribe() + "订阅");
			tv_specialColumnAuthor.setText(comicBookBean.getNumber() + "神作");
			String describe = comicBookBean.getDescribe();
			// A description of 200 characters shows its first 140 plus "...", 143 in all; one of
			// exactly 140 is shown whole.
			if (describe.length() > 140) {
				String substring = describe.substring(0, 140);
				String newDescribe = substring + "...";
				tv_specialContent.setText(newDescribe);
			} else {
				tv_specialContent.setText(comicBookBean.getDescribe());
			}
			initSubscriberBut();
		}
	}

	/**
	 * Any value other than 0 is drawn as subscribed; the title-bar button keeps the same
	 * background in both states and only its text and color change.
	 */
	private void initSubscriberBut() {
		if (comicBookBean != null) {
			int isSubscriber = comicBookBean.getIssubscribe();
			if (isSubscriber == 0) {
				but_specialColumn.setBackgroundResource(R.drawable.bg_subscriber_content_but_nor);
				but_specialColumn.setText(getResources().getString(R.string.add_subscription));
				but_specialColumn.setTextColor(getResources().getColor(R.color.color28));
				but_specialColumnTitle.setBackgroundResource(R.drawable.bg_subscriber_but_title);
				but_specialColumnTitle.setText(getResources().getString(R.string.add_subscription));
				but_specialColumnTitle.setTextColor(getResources().getColor(R.color.color8));
			} else {
				but_specialColumn.setBackgroundResource(R.drawable.bg_subscriber_content_but_pre);
				but_specialColumn.setText(getResources().getString(R.string.yet_subscription));
				but_specialColumn.setTextColor(getResources().getColor(R.color.color25));
				but_specialColumnTitle.setBackgroundResource(R.drawable.bg_subscriber_but_title);
				but_specialColumnTitle.setText(getResources().getString(R.string.yet_subscription));
				but_specialColumnTitle.setTextColor(getResources().getColor(R.color.color39));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_specialColumnBack:
			case R.id.ib_specialColumnTitleBack:
				// 返回
				finish();
				break;
			case R.id.but_specialColumn: // 订阅按钮
			case R.id.but_specialColumnTitle:
				// 判定取消订阅或订阅
				butOnClickListener();
				break;
			case R.id.ll_selectionList:
			case R.id.ll_selectionListTitle:
				// 显示选集
				showSelectionListDialog();
				break;
			// tv_sure and tv_cancel belong to the confirmation view, so the dialog field has been
			// set by showCancelSubscriberDialog before they can be clicked.
			case R.id.tv_sure:
				// 确定取消订阅
				subscriberOrCancel(0);
				dialog.dismiss();
				break;
			case R.id.tv_cancel:
				// 取消操作
				dialog.dismiss();
				break;
		}
	}

	private void butOnClickListener() {
		// A USER_ID below 1 counts as logged out; when offline or before the detail reply arrives,
		// a tap does nothing.
		if (BaseConstant.USER_ID < 1) {
			// 用户未登录
			ZandoJiToast.shows(context, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
		} else {
			if (NewrokUtils.isConnected(context) && comicBookBean != null) {
				// Subscribing needs no confirmation; only leaving a subscription asks first.
				if (comicBookBean.getIssubscribe() == 0) {
					subscriberOrCancel(1);
				} else {
					// 显示是否取消订阅dialog提示
					showCancelSubscriberDialog();
				}
			}
		}
	}

	private void showCancelSubscriberDialog() {
		// A fresh view and popup are built on each call, replacing the dialog field, and both
		// buttons report back to this activity's onClick.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.view_cancel_subscribe_dialog, null);
		dialogView.findViewById(R.id.tv_sure).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		dialog = CommonPopupDialog.builder(context, dialogView);
		dialog.show();
	}

	/**
	 * 订阅和取消订阅方法
	 *
	 * @param isSubscriber 1 订阅，0 取消订阅
	 */
	private void subscriberOrCancel(int isSubscriber) {
		// The reply goes to requestCallback, which sets the local flag to the requested actType
		// instead of reading a state from the server.
		pendingActType = isSubscriber;
		// Sends findId from the loaded bean rather than the Intent value, a fixed typeId of 1, and
		// the session id alongside the user id.
		ZanDouJiRequestParams params = new ZanDouJiRequestParams(context,
				"http://api.example/api/index.php");
		params.addRequestParams("interfaceName", "subscribe");
		params.addInfoParams("findId", comicBookBean.getFindId());
		params.addInfoParams("typeId", 1);
		// 1=订阅 0=取消订阅
		params.addInfoParams("actType", isSubscriber);
		params.addUserParams("userId", BaseConstant.USER_ID);
		params.addUserParams("sessionId", BaseConstant.SESSION_ID);
		params.commit();
		mHttpConnect.post(params, requestCallback);
	}

	private void showSelectionListDialog() {
		/**
		 * 选集列表弹出dialog
		 */
		iv_selectionIcon.setBackgroundResource(R.mipmap.column_xj_press);
		iv_selectionIconTitle.setBackgroundResource(R.mipmap.column_sh_xj_press);
		// setDatas runs before show(): the first show's onCreate binds the grid to the adapter it
		// built; on later shows setDatas rebinds the grid itself.
		xuanJiDialog.setDatas(xuanjiList, xuanJiDialog);
		xuanJiDialog.show();

	}

	/**
	 * Runs whenever the episode dialog closes, so the icons return to their normal images however
	 * it was dismissed.
	 */
	private DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (xuanJiDialog != null || xuanJiDialog.isShowing()) {
				xuanJiDialog.dismiss();
				iv_selectionIcon.setBackgroundResource(R.mipmap.column_xj_nor);
				iv_selectionIconTitle.setBackgroundResource(R.mipmap.column_sh_xj_nor);
			}
		}
	};

	/**
	 * Pager adapter with a single page holding the column's content fragment.
	 */
	class SpecialContentAdapter extends FragmentPagerAdapter {

		ComicsContentFragment currentFragment;

		public SpecialContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Keeps the fragment shown at position 0, the only page.
			if (position == 0) {
				currentFragment = (ComicsContentFragment) object;
			}
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the manager holds no fragment for the
			// position; the new fragment gets findId in its arguments.
			Fragment f = new ComicsContentFragment();
			Bundle data = new Bundle();
			data.putInt(FINDID, findId);
			f.setArguments(data);
			return f;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position 0 gives "Section 1".
			return "Section " + (position + 1);
		}

	}

	/**
	 * 选集对话框
	 */
	public class SelectionListDialog extends Dialog {
		private GridView gv_selectionList;
		private ComicsSelectionAdapter selectionAdapter;
		private Context mContext;

		public SelectionListDialog(Context context) {
			super(context, R.style.choose_selection_dialog);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_selection_list_dialog);

			//获得窗口尺寸
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
			Window w = getWindow();
			WindowManager.LayoutParams params = w.getAttributes();
			// Heights are measured from the activity's laid-out header and description when the
			// dialog first shows.
			int contentHeight = discover_info.getMeasuredHeight();

			int specialContentApx = tv_specialContent.getMeasuredHeight();
			// The dialog fills the screen below the header: e.g. screen 1920, header 600,
			// description 200 and 50dp as 150px give 1920 - 600 - 200 + 150 = 1270px.
			params.height = d.getHeight() - contentHeight - specialContentApx + AppUtils.dpTopx(mContext, 50f);
			params.width = d.getWidth();

			w.setAttributes(params);

			// 设置窗口在屏幕中的显示位置
			w.setGravity(Gravity.BOTTOM);

			gv_selectionList = (GridView) findViewById(R.id.gv_selectionList);
			// Uses the adapter built by the preceding setDatas call.
			gv_selectionList.setAdapter(selectionAdapter);
		}

		public void setDatas(List<ComicSectionBean> datas, SelectionListDialog dialog) {
			// 根据屏幕宽度算出 选集按钮的宽度
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// 屏幕宽度减去140像素后六等分
			int selection_but_width = (screenWidth - 140) / 6;
			// A new adapter is made on each call with the activity context and this dialog, and is
			// given the column id.
			selectionAdapter = new ComicsSelectionAdapter(context, selection_but_width, dialog);
			selectionAdapter.setFindId(findId);
			if (datas != null) {
				selectionAdapter.setData(datas);
			}
			// The grid is null until onCreate has run on the first show, and then that onCreate
			// attaches this adapter itself.
			if (gv_selectionList != null) {// 已显示过：换上新的适配器
				gv_selectionList.setAdapter(selectionAdapter);
			}
		}
	}
}
