/*
 * Shows the home page's newest-contributions list, pulling pages from the server into a
 * NewDataAdapter and falling back to the adapter's cache when offline. onCreateView builds the
 * view once and requests an ad header through adCallback and the first list page through this
 * fragment's own onSuccess, onError and onFinished callbacks. Pull-to-refresh and load-more go
 * through onRefreshListener, which shares the page counter and the infoId cursor with requestData
 * and onError. EventBus strings trigger a refresh or start and stop the bound JiYuListenService. A
 * broadcast receiver forwards row updates to the adapter. onAttach must run first because most
 * steps use the stored context.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.NewDataAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;

/**
 * Description：首页—新
 */
public class NewFragment extends BaseFragment {
	private static final String TAG = "NewFragment";

	private TextView LatestList_Refresh_TextView;

	/**
	 * Set in onAttach and used for network checks, service binding and receiver registration, so
	 * it stays null until the fragment is attached.
	 */
	private Context context;
    /**
     * Inflated once and reused across view recreations, so the list, adapter and loaded data
     * survive when the pager destroys and rebuilds this fragment's view.
     */
    private View rootView = null;

    private PullAndSlideListView dataList = null;
    private ZandoJiEmptyView emptyView = null;

    private NewDataAdapter adapter = null;
    /**
     * Page number sent with list requests: reset to 1 on refresh, raised by load-more and lowered
     * again by onError when a load-more fails.
     */
    private int page = 1;
    /**
     * User id the current list was loaded for, compared in requestData to detect a login change.
     */
    private int cacheUserId = 0; // 缓存中对应的UserId

    /**
     * Null until onServiceConnected runs and again after a disconnect, so every use is
     * null-checked.
     */
    private JiYuListenService.ServiceBinder jiYuListenService;

    private BroadcastReceiver updateDataReceiver;

    /**
     * Cursor of the last list request, holding the infoId that requestData actually sent.
     */
    private int infoId=0;

    public static final String REFRESH_NEW = "refresh_new";
    private boolean isRefresh=false;

    /**
     * First visible list position saved when the tab is hidden, or -1 when nothing is saved;
     * restored when the tab becomes visible.
     */
    int lastIndex=-1;

    /**绑定服务*/
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            jiYuListenService = (JiYuListenService.ServiceBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            jiYuListenService = null;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "##### onActivityCreated: ");
        //绑定基域监听服务
        bindJiYuListenService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation inflates the view and loads data. Later calls detach the cached view from
        // its old parent, because a view that still has a parent cannot be added to a new
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_latest_list, container, false);
            initUI(rootView);
            if (NetworkUtils.isConnectInternet(context)) {
            	requestAdData();
            	requestData(0, 0, page);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        Log.i(TAG, "##### onCreateView: ");
        return rootView;
    }

    @Override
    public void onAttach(Context _context) {
		super.onAttach(_context);
		this.context = _context;
        Log.i(TAG, "##### onAttach: ");
	}

    
    @SuppressLint("NewApi")
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (lastIndex != -1 && dataList != null) {
                View firstView = dataList.getChildAt(0);
                int top = 0;
                if (firstView != null) {
                    top = firstView.getTop();
                }
                dataList.setSelectionFromTop(lastIndex, top);
            }
        } else {
        	lastIndex = dataList != null ? dataList.getFirstVisiblePosition() : -1;
        	JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "##### onResume: ");
        EventBus.getDefault().register(this);
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "##### onPause: ");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "##### onStop: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "##### onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "##### onDestroy: ");
    }

    @Override
    public void onDetach() {
        unRegisterReceiver();
        context.unbindService(serviceConnection);
        Log.i(TAG, "##### onDetach: 销毁了fragmen");
        super.onDetach();
    }

    /**
     * Receives EventBus string events on the main thread. "NewFragment" is the tag given to the
     * adapter in initUI and starts the bound listen service on this list's window.
     * "listen_jiyu_over" stops it. REFRESH_NEW reloads the list.
     */
    public void onEventMainThread(String updateUI) {
        if (updateUI.equals("NewFragment")) {
            if(jiYuListenService!=null){
                jiYuListenService.onJiYuListenStart(dataList.getWindowToken(),25,125);
            }
        }else if(updateUI.equals("listen_jiyu_over")){
            if(jiYuListenService!=null){
                jiYuListenService.onJiYuListenStop();
            }
        }else if (updateUI.equals(REFRESH_NEW)) {
            // 有数据时直接滑到顶部，并下拉刷新
            if(adapter.getCount()>1){
                dataList.setSelection(0);
                dataList.pullRefresh();
            }else{
                if (rootView != null) {
                    initUI(rootView);
                    requestAdData();
                    page = 1;
                    requestData(1, 0, page);
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initUI(View rootView) {
        dataList = (PullAndSlideListView) rootView.findViewById(R.id.LatestList_List);
        emptyView = (ZandoJiEmptyView) rootView.findViewById(R.id.LatestList_EmptyView);
        LatestList_Refresh_TextView = (TextView) rootView.findViewById(R.id.LatestList_Refresh_TextView);
        
        adapter = new NewDataAdapter((BaseActivity) getActivity());
        adapter.setEventBusTag("NewFragment");
        
        dataList.setAdapter(adapter);
        dataList.setOnRefreshListener(onRefreshListener);
        dataList.setEmptyView(emptyView);
        
        boolean localLoaded = false; // 本地是否已加载成功
        
        if (!NetworkUtils.isConnectInternet(context)) {
            // 无网情况下,加载缓存
            localLoaded = adapter.loadFromCache();
            Log.i(TAG, "##### initUI:  === 加载了缓存数据");
            if(localLoaded){
                HomeListBean item = (HomeListBean) adapter.getItem(0);
                if(item.getAdvList()!=null){
                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) dataList.getLayoutParams();
                    layoutParams.setMargins(0,-AppUtils.dpTopx(getContext(),12),0,0);
                }

            }
        }
        
        if (!NetworkUtils.isConnectInternet(context) && localLoaded) {
            // 无网情况下,缓存加载成功,不做其他操作
        } else {
            // 有网或缓存加载失败时显示加载中
            emptyView.loading();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running. The binder reaches
     * jiYuListenService through serviceConnection.
     */
    private void bindJiYuListenService() {
        Intent intent = new Intent(context, JiYuListenService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }



    private PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
        	HomeListBean hd = adapter.getFirstItem();
        	if(hd != null && hd.getInfo() != null) {
        		requestData(1, 0, page = 1);
        	}
        	isRefresh = true;
        }

        @Override
        public void onFinish() {

        }

        // Load-more sends updateWay 0 with the last row's infoId. With 20 rows on page 1, page
        // becomes 2 and the cursor is row 19's id.
        @Override
        public void onLoading() {
        	// The last item's infoId is the cursor for the next page. page is incremented before
        	// the call; onError takes it back if the request fails.
        	HomeListBean data = (HomeListBean) adapter.getItem(adapter.getCount() - 1);
            requestData(0, data.getInfo().getInfoId(), ++page);
        }

		@Override
		public void onLoadFinish() {
			
		}
    };

    /**
     * Requests the ad header list (reservedType 1) and posts it to adCallback, separately from the
     * list request.
     */
    private void requestAdData() {

        ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(), "http://service.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "getReserved");
        params.addRequestParams("reservedType",1);
        params.commit();
        mHttpConnect.post(params, adCallback);
    }

    private Callback.CommonCallback<ZanDouJiDataBean> adCallback=new Callback.CommonCallback<ZanDouJiDataBean>() {
        // Wraps the whole ad list in a single HomeListBean and gives it to the adapter. The list
        // is shifted up 12 dp to match. An empty or missing ad list changes nothing, and ad errors
        // are ignored.
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                ArrayList<HomeListBean> list=(ArrayList<HomeListBean>)JSON.parseArray(result.getData(),HomeListBean.class);
                if(list==null||list.size()==0){
                    return;
                }
                HomeListBean bean=new HomeListBean();
                bean.setAdvList(list);
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) dataList.getLayoutParams();
                layoutParams.setMargins(0,-AppUtils.dpTopx(getContext(),12),0,0);
                adapter.addAdData(bean);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * A user id that differs from cacheUserId means the login changed. The cursor is then forced
     * to 0 so the newest items load, unless the new id is 0. cacheUserId is updated in both cases.
     * updateWay is 1 for a refresh and 0 for the first load or load-more.
     */
    private void requestData(int updateWay, int infoId, int page) {
    	if(cacheUserId != BaseConstant.USER_ID){
    		if(BaseConstant.USER_ID != 0){
    			//如果当前登录的用户ID发生改变，则重新请求最新数据
    			infoId = 0;
    		}
    		cacheUserId = BaseConstant.USER_ID;
    	}
        this.infoId = infoId;
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(), "http://service.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "getContributeList");
        params.addRequestParams("page", page);
        params.addRequestParams("updateWay", updateWay);
        params.addInfoParams("infoId", infoId);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.commit();
        mHttpConnect.post(params, this);
    }

    @Override
    public void onSuccess(ZanDouJiDataBean result) {
        if (result.getResult().isSuccess()) {
            ArrayList<HomeListBean> list=(ArrayList<HomeListBean>)JSON.parseArray(result.getData(),HomeListBean.class);
        	if(adapter.getCount() < 1) {
        		adapter.setData(list);
        	} else {
        		if(dataList.isRefreshing()) {
        			HomeListBean data = adapter.getFirstItem();
        			
        			int newCount = list.size();
        			
        			adapter.setData(list);
        			
        			// 原首条在新数据中的位置即为新增条数
        			int realPos = 0;
        			int id = data.getInfo().getInfoId();
        			
        			for(int p = 0; p < newCount; p++) {
        				int infoId = list.get(p).getInfo().getInfoId();
        				if(infoId == id) {
        					realPos = p;
        					break;
        				}
        			}
        			
        			if(realPos > 0) {
	        			String note = getResources().getString(R.string.homepage_new_content, realPos);
	        			showTopTextTip(note);
        			}
        		} else {
	        		for(HomeListBean h : list) {
	        			adapter.addItem(h);
	        		}
        		}
        	}

            new Thread(new Runnable() {
                @Override
                public void run() {
                    adapter.saveToCache();
                }
            }).start();
            
        } else {
        	// A DATA_EMPTY result shows no toast. Other result codes are turned into a localized
        	// message.
        	if(result.getResult().getResultCode() != ServerResponseState.DATA_EMPTY) {
				String errMessage = HintUtil.hintLanguage(result.getResult().getResultCode(), getActivity());
				ZandoJiToast.shows(getActivity(), errMessage, Toast.LENGTH_LONG);
        	}

            adapter.notifyDataSetChanged();
        }
        
        isRefresh = false;
        
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    	super.onError(ex, isOnCallback);
        Log.i(TAG, "##### onError: 最新 " + ex);
        if (page > 1 && adapter.getCount() > 0) {
        	page--;
        }
        if(ex != null && ex instanceof SocketTimeoutException && dataList != null && dataList.isRequesting()) {
        	dataList.loadFinish();
    		dataList.refreshFinish();

    		ZandoJiToast.shows(context, getString(R.string.network_slow),Toast.LENGTH_SHORT);
    	} else if (adapter.getCount() < 1) {
    		emptyView.error();
    	}
    }
    
    @Override
    public void onFinished() {
    	super.onFinished();
    	dataList.refreshFinish();
    	dataList.loadFinish();
    }

	@Event(value = R.id.LatestList_EmptyView, type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.LatestList_EmptyView:
			emptyView.loading();
			requestAdData();
        	requestData(0, 0, 1);
			
			break;
		}
	}

	/**
	 * Shows the new-items note above the list for 2000 ms, then hides it.
	 */
	private void showTopTextTip(String note) {
		LatestList_Refresh_TextView.setText(note);
		LatestList_Refresh_TextView.setVisibility(View.VISIBLE);
		
		LatestList_Refresh_TextView.postDelayed(new Runnable() {
			@Override
			public void run() {
				LatestList_Refresh_TextView.setVisibility(View.GONE);
			}
		}, 2000);
	}

    /*广播刷新**/
    public void registerReceiver() {
        if (updateDataReceiver == null) {
            updateDataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    if (intent.getAction().equals("NewDataAdapter")) {
                        adapter.updateUI(bundle);
                    }
                }
            };
            context.registerReceiver(updateDataReceiver, new IntentFilter("NewDataAdapter"));
        }
    }

    /**
     * Clearing the field afterwards lets registerReceiver create and register a new receiver
     * later.
     */
    public void unRegisterReceiver() {
        if (updateDataReceiver != null) {
            context.unregisterReceiver(updateDataReceiver);
            updateDataReceiver=null;
        }
    }

}
