/*
 * Loads a per-user game list into a pull-and-load list and opens a row's advertised page when it
 * is tapped. onCreate builds the views and then, if a network is available, posts a first-page
 * request; otherwise it shows the no-network view. Scrolling to the end posts another request
 * keyed by the last row's infoId. Both requests return through one shared callback that either
 * seeds the adapter or appends to it. The isFirst flag tells that callback whether a server
 * failure belongs to the first load, which swaps in an empty-state view, or to a later page, which
 * only shows a toast.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.my.adapter.MyGameAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mygame)
public class MyGameActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyGameActivity";

	@ViewInject(R.id.TitleStyle_Back_But)
	private Button but_myGameBack;

	@ViewInject(R.id.lv_myGame_list)
	private PullAndSlideListView lv_myGame_list;

	@ViewInject(R.id.tv_titleStyleDescription)
	private TextView tv_myGameDescription;

	@ViewInject(R.id.tv_noData_desc)
	private TextView tv_noData_desc;

	@ViewInject(R.id.myGame_noData)
	private View myGame_noData;

	@ViewInject(R.id.myGame_noNet)
	private View myGame_noNet;

	private Context mContext;

	/**
	 * Holds only the latest parsed page; the adapter keeps the accumulated rows.
	 */
	private ArrayList<HomeListBean> gameList;

	private MyGameAdapter gameAdapter;

	/**
	 * Copied from BaseConstant once in initUI, so every request from this screen, later pages
	 * included, sends the ids that were current when the screen was built.
	 */
	private int userId;
	private String sessionId;
	/**
	 * True until the first reply reaches onSuccess; it selects how a failed result is shown and is
	 * cleared after that call whichever branch ran.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusBarColor(R.color.color1);

		// initUI needs this context for the adapter and initData needs it for the connectivity
		// check, so it is set before both.
		mContext = getBaseContext();
		initUI();
		initData();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so Umeng analytics records this screen's session.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private void initData() {
		if (NewrokUtils.isConnected(mContext)) {
			// First page: updateWay 0 with infoId 0, since there is no last row yet.
			getMyGameData(0, 0, 2, 6);
		} else {
			myGame_noNet.setVisibility(View.VISIBLE);
			myGame_noData.setVisibility(View.GONE);
			lv_myGame_list.setVisibility(View.GONE);
		}
	}


	private void initUI() {
		userId = BaseConstant.USER_ID;
		sessionId = BaseConstant.SESSION_ID;
		gameAdapter = new MyGameAdapter(mContext);

		but_myGameBack.setText(getResources().getString(R.string.my_Game));
		tv_myGameDescription.setVisibility(View.GONE);
		lv_myGame_list.setAdapter(gameAdapter);

		but_myGameBack.setOnClickListener(this);

		lv_myGame_list.setOnRefreshListener(refreshListener);

		lv_myGame_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of adapter items: position 1 maps to item 0, while
				// position 0 and anything past getCount() are ignored.
				if (position > 0 && position <= gameAdapter.getCount()) {
					HomeListBean homeListBean = (HomeListBean) gameAdapter.getItem(position - 1);
					if (homeListBean != null) {
						Intent intent = new Intent(mContext, AdvActivity.class);
						intent.putExtra("title", homeListBean.getAdv().getTitle());
						intent.putExtra("url", homeListBean.getAdv().getUrl());
						startActivity(intent);
					}
				}
			}
		});
	}


	private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads nothing; it only closes the refresh state.
			lv_myGame_list.refreshFinish();
		}


		@Override
		public void onFinish() {

		}


		@Override
		public void onLoading() {
			// With no rows there is no last infoId to page from, so loading just ends.
			if (gameAdapter.getCount() < 1) {
				lv_myGame_list.loadFinish();
				return;
			}
			// The last row's infoId is the paging cursor; if it is 120, the call becomes
			// getMyGameData(1, 120, 2, 6).
			HomeListBean homeListBean = (HomeListBean) gameAdapter.getItem(gameAdapter.getCount() - 1);
			getMyGameData(1, homeListBean.getInfo().getInfoId(), 2, 6);
		}


		@Override
		public void onLoadFinish() {

		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TitleStyle_Back_But:
			finish();
			break;

		default:
			break;
		}

	}


	/**
	 * 获取玩过的游戏数据
	 * 
	 * @param updateWay
	 *            0：首次加载;1：加载更多
	 * @param infoId
	 *            加载更多时为列表最后一项的infoId
	 * @param contType
	 *            2:list
	 * @param typeId
	 *            6:我的游戏
	 */
	private void getMyGameData(int updateWay, int infoId, int contType, int typeId) {
		// Parameters go into request, info and user groups and are all added before commit; the
		// post follows commit and its reply goes to myGameDataCallback.
		ZanDouJiRequestParams params = new ZanDouJiRequestParams(mContext, "http://app-server.example/api/index.php");
		params.addRequestParams("interfaceName", "myContList");
		params.addRequestParams("updateWay", updateWay);
		params.addRequestParams("contType", contType);
		params.addInfoParams("infoId", infoId);
		params.addInfoParams("typeId", typeId);
		params.addUserParams("userId", userId);
		params.addUserParams("sessionId", sessionId);
		params.commit();
		mHttpConnect.post(params, myGameDataCallback);
	}


	private Callback.CommonCallback<ZanDouJiDataBean> myGameDataCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}


		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// Any error ends the list's refresh and load states, but only while a request is
			// pending. Only timeouts show a toast. A failed first load shows the no-network view.
			if (lv_myGame_list != null && lv_myGame_list.isRequesting()) {
				lv_myGame_list.loadFinish();
				lv_myGame_list.refreshFinish();
				if (ex != null && ex instanceof SocketTimeoutException) {
					ZandoJiToast.shows(MyGameActivity.this, getString(R.string.network_slow), Toast.LENGTH_SHORT);
				}
			} else if (gameAdapter.getCount() < 1) {
				myGame_noNet.setVisibility(View.VISIBLE);
				myGame_noData.setVisibility(View.GONE);
				lv_myGame_list.setVisibility(View.GONE);
			}
		}


		@Override
		public void onFinished() {

		}


		@Override
		public void onSuccess(ZanDouJiDataBean result) {
			if (result.getResult().isSuccess()) {
				gameList = (ArrayList<HomeListBean>) JSON.parseArray(result.getData(), HomeListBean.class);
				if (gameList.size() != 0) {
					// An empty adapter is seeded with setData; otherwise each new row is appended
					// after the existing ones. An empty page changes nothing.
					if (gameAdapter.getCount() < 1) {
						gameAdapter.setData(gameList);
					} else {
						for (HomeListBean h : gameList) {
							gameAdapter.addItem(h);
						}
					}
				}
			} else {
				int resultCode = result.getResult().getResultCode();
				String resultDescr = result.getResult().getResultDescr();
				// On the first reply an empty result replaces the list with the no-data view; on
				// later pages an empty result only shows a toast. Any other failure code shows the
				// server's description as a toast.
				if (isFirst) {
					if (resultCode == ServerResponseState.DATA_EMPTY) {
						myGame_noData.setVisibility(View.VISIBLE);
						tv_noData_desc.setText(getResources().getString(R.string.no_game));
						lv_myGame_list.setVisibility(View.GONE);
						myGame_noNet.setVisibility(View.GONE);
					} else {
						ZandoJiToast.shows(mContext, resultDescr, Toast.LENGTH_SHORT);
					}
				} else {
					if (resultCode == ServerResponseState.DATA_EMPTY) {
						ZandoJiToast.shows(mContext, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
					} else {
						ZandoJiToast.shows(mContext, resultDescr, Toast.LENGTH_SHORT);
					}
				}
			}
			// These steps run on every success callback, whether the result succeeded or failed,
			// so the list is not left refreshing or loading after a reply.
			isFirst = false;
			lv_myGame_list.lockRefresh();
			lv_myGame_list.refreshFinish();
			lv_myGame_list.loadFinish();
			gameAdapter.notifyDataSetChanged();
		}
	};
}
