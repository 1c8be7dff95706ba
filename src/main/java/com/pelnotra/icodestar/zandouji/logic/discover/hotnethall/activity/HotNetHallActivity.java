/*
 * Shows a list of columns that loads more rows as the user scrolls, fetched from the server with
 * typeId 1, and opens a column detail screen when a row is tapped. onCreate builds the title bar
 * and list, and sends the first request only if the device reports a connection. It then wires row
 * clicks and registers a broadcast receiver, which onDestroy removes. Every request goes through
 * requestHotNetData and returns to dataCallback, which adds rows to the shared adapter.
 * isFirstRequest lets that callback tell the opening reply from later pages, and paging is keyed
 * on the findId of the last row held, starting from 0.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.BookListBean;
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter.HotNetHallAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.ZandoJiToast;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 注释： 网红大厅页面
 */
@ContentView(R.layout.activity_hot_net)
public class HotNetHallActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "HotNetHallActivity";
	private Context context;

	private HotNetHallAdapter adapter;

	//网红大厅列表控件
	@ViewInject(R.id.Discover_HotNet_List)
	private PullAndSlideListView listView;

	//空数据   无网络
	@ViewInject(R.id.Discover_HotNet_EmptyView)
	private View HotNet_EmptyView;
	

	//标题栏  样式定义
	@ViewInject(R.id.TitleStyle_Back_But)
	private Button but_titleStyleBacHotNetHall;

	@ViewInject(R.id.tv_titleStyleDescription)
	private TextView tv_titleStyleDescriptionHotNetHall;

	//空数据属性信息定义
	@ViewInject(R.id.view_EmptyView)
	private ZandoJiEmptyView view_EmptyView; //数据显示加载动画
	@ViewInject(R.id.ListEmpty_Loading_Layout)
	private View emptyLoading;
	@ViewInject(R.id.ListEmpty_Refresh_Layout)
	private View emptyRefresh;
	@ViewInject(R.id.ListEmpty_Tips_Text)
	private TextView ListEmpty_Tips_Text;

	//广播
	private BroadcastReceiver receiver;
	private boolean isFirstRequest = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setStatusBarColor(R.color.color1);
		this.context = this;
		initUI();
		initData();
		itemOnClickListener();
		registerReceiver();
	}
	/**
	*注释:UI初始化
	*/
	private void initUI() {
		// The title button shows the caller's "params" extra as its label, and the description
		// text is hidden.
		String params = getIntent().getStringExtra("params");
		but_titleStyleBacHotNetHall.setText(params);
		but_titleStyleBacHotNetHall.setOnClickListener(this);
		tv_titleStyleDescriptionHotNetHall.setVisibility(View.GONE);
		adapter = new HotNetHallAdapter(context);
		listView.setAdapter(adapter);
		// Until rows arrive, the list shows view_EmptyView in its loading state.
		listView.setEmptyView(view_EmptyView);
		view_EmptyView.loading();
		listView.setOnRefreshListener(refreshListener);
	}

	/**
	*注释: 系统item条目点击监听事件
	*/
	private void itemOnClickListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is taken as one ahead of the adapter index, so position 1
				// opens adapter item 0; a null item opens nothing.
				ComicBookBean comicBookBean =(ComicBookBean) adapter.getItem(position - 1);
				if (comicBookBean != null){
					// The row's findId, cover picture and title are passed to
					// SpecialColumnActivity as "findId", "avatar" and "nickName".
					Intent intent = new Intent(context,SpecialColumnActivity.class);
					intent.putExtra("findId",comicBookBean.getFindId());
					intent.putExtra("avatar",comicBookBean.getColpic());
					intent.putExtra("nickName",comicBookBean.getTitle());
					startActivity(intent);
				}
			}
		});
	}

	/**
     * 函数介绍:初始化数据
     */
	private void initData() {
		// When offline, no request is made and the empty view stays visible with the no-network
		// text.
		if(NewrokUtils.isConnected(context)){
			HotNet_EmptyView.setVisibility(View.GONE);
			// A findId of 0 asks for the first batch.
			requestHotNetData(0);
		}else {
			HotNet_EmptyView.setVisibility(View.VISIBLE);
			ListEmpty_Tips_Text.setText(getResources().getString(R.string.network_no));
		}
	}

	/**
	*注释:加载网红大厅数据
	*/
	private void requestHotNetData(int findId){
		// The request carries interface name getColumnList, column type 1, the paging key findId
		// and the current user id; the params are committed before being posted.
		ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.example/index.php");
		params.addRequestParams("interfaceName", "getColumnList");
		params.addInfoParams("typeId", 1);
		params.addInfoParams("findId", findId);
		params.addUserParams("userId", BaseConstant.USER_ID);
		params.commit();
		mHttpConnect.post(params, dataCallback);
	}

	/**
	 * 函数介绍:UI刷新回调接口
	 */
	private PullAndSlideListView.OnRefreshListener refreshListener = new PullAndSlideListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Pull-down refresh sends no request; it only locks refresh and closes the indicator,
			// so rows are not reloaded from the top.
			listView.lockRefresh();
			listView.refreshFinish();
		}

		@Override
		public void onLoading() {
			// Load-more pages by the last row's findId: with 20 rows held, Position is 19 and item
			// 19's findId is sent as the paging key.
			int Position = adapter.getCount() - 1;
			final ComicBookBean bean = (ComicBookBean) adapter.getItem(Position);
			requestHotNetData(bean.getFindId());
			// The loading footer is closed right after sending, without waiting for the reply.
			listView.loadFinish();
		}

		@Override
		public void onFinish() {}

		@Override
		public void onLoadFinish() {}
	};

	/**
	 * 函数介绍:处理网红大厅数据请求的回调
	 */
	private Callback.CommonCallback<ZanDouJiDataBean> dataCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
		@Override
		public void onSuccess(ZanDouJiDataBean result) {
			if (result.getResult().isSuccess()) {
				// The reply's data string is parsed as a BookListBean, whose column list holds the
				// new rows that the branch below adds to the adapter.
				BookListBean bookListBean = JSON.parseObject(result.getData(), BookListBean.class);
				ArrayList<ComicBookBean> comicBookList = (ArrayList<ComicBookBean>) bookListBean.getColumn();
				if(adapter.getCount()<0){
					adapter.addData(comicBookList);
				}else {
					for (ComicBookBean cb : comicBookList) {
						adapter.addItem(cb);
					}
				}
			}else {
				// On the very first reply no data shows the empty view;
				// after that it is only a toast, and the empty view is hidden.
				if(isFirstRequest){
					if(result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY){
						HotNet_EmptyView.setVisibility(View.VISIBLE);
						ListEmpty_Tips_Text.setText(getResources().getString(R.string.no_data));
					}else {
						ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
					}
				}else {
					HotNet_EmptyView.setVisibility(View.GONE);
					if(result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY){
						ZandoJiToast.shows(context, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
					}else {
						ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
					}
				}
			}
			// Cleared after any successful reply, whatever its result code, so only the first
			// reply can show the no-data empty view; onError leaves the flag unchanged.
			isFirstRequest =false;
			// Refresh stays locked after every reply, and the adapter is told to redraw with the
			// rows just added.
			listView.lockRefresh();
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			Log.i(TAG, "##### onError: 网红大厅网络请求错误"+ex +"=="+";"+isOnCallback);
			ex.printStackTrace();
			// Only a socket timeout closes the load and refresh indicators and shows the
			// slow-network toast; other errors are only logged.
			if(ex != null && ex instanceof SocketTimeoutException){
				listView.loadFinish();
				listView.refreshFinish();
				ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
			}

		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.TitleStyle_Back_But:
				finish();
				break;
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	/**
	 * 注释：注册广播接收者
	 * 第一步：注册广播
	 * 第二步：设置广播过滤器
	 * 第三步：接受广播事件，进行事件显示
	 */

	public void registerReceiver() {
		// The null check means repeated calls register only one receiver.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Bundle bundle = intent.getExtras();
					if (intent.getAction().equals("upSubscriberState")) {
					}
					// Every broadcast that passes the "upSubscriberState" filter hands its extras
					// to adapter.upItemSate.
					adapter.upItemSate(bundle);
				}
			};
			this.context.registerReceiver(receiver, new IntentFilter("upSubscriberState"));
		}
	}

	public void unRegisterReceiver() {
		// Pairs with the registration made in onCreate; receiver is cleared so a later
		// registerReceiver call creates a fresh one.
		this.context.unregisterReceiver(receiver);
		receiver = null;
	}



}
