/*
 * Shows the home page's topic list, paging by each topic's publish time instead of a page number.
 * onCreateView builds the view once and requests the first batch. Pull-to-refresh asks for items
 * newer than the first row, and load-more asks for items older than the last row. Results go
 * through this fragment's onSuccess, onError and onFinished callbacks, and each success is saved
 * to the adapter's cache. The page field only travels to and from SpecialActivity, and the refresh
 * flag decides whether a failed result shows a toast.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.SpecialActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.SpecialAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.view.annotation.Event;

/**
 * Description：首页—专题
 */
public class SpecialFragment extends BaseFragment {
    private static final String TAG = "SpecialFragment";

    /**
     * Inflated once and reused, so the adapter and its data survive when the pager recreates the
     * view.
     */
    private View rootView = null;
    private PullAndSlideListView specialList = null;
    private ZandoJiEmptyView emptyView = null;

    private SpecialAdapter adapter = null;

    /**
     * True for the first load and for refreshes, and false after a load-more. onSuccess shows
     * server error toasts only when it is false.
     */
    private boolean refresh = true;

    /**
     * Page passed to SpecialActivity. onActivityResult sets it from the result, and onPause resets
     * it to 1.
     */
    private int page = 1;

    /**
     * First visible position saved while the tab is hidden, or -1 when none is saved.
     */
    int lastIndex=-1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls remove the cached view from its old parent so the container can attach it
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_special, container, false);
            initUI(rootView);
            if (NetworkUtils.isConnectInternet(getContext())) {
                requestData(0, null);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
       return rootView;
    }

    @SuppressLint("NewApi")
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (lastIndex !=-1 && specialList != null) {
                View firstView = specialList.getChildAt(0);
                int top = 0;
                if (firstView != null) {
                    top = firstView.getTop();
                }
                specialList.setSelectionFromTop(lastIndex, top);
            }
        } else {
        	lastIndex = specialList != null ? specialList.getFirstVisiblePosition() : -1;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // The page read back from SpecialActivity is dropped whenever this fragment pauses.
        super.onPause();
        page = 1;
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned page of 2 becomes 3. A missing extra becomes 2.
        if (requestCode == SpecialActivity.REQUEST_CODE && data != null) {
            page = data.getIntExtra("page", 1);
            page = page + 1;
        }
    }

    public static final String REFRESH_SPECIAL = "refresh_special";

    /**
     * On REFRESH_SPECIAL, a list with more than one row scrolls to the top and pull-refreshes.
     * Otherwise the UI is rebuilt with a new adapter and the first batch is requested again.
     */
    public void onEventMainThread(String updateUI) {
        if (updateUI.equals(REFRESH_SPECIAL)) {
            // 有数据时直接滑到顶部，并下拉刷新
            if(adapter.getCount()>1){
                specialList.setSelection(0);
                specialList.pullRefresh();
                refresh = true;
            }else{
                if (rootView != null) {
                    initUI(rootView);
                    refresh = true;
                    requestData(0, null);
                }
            }
        }

    }
    /**
     * 初始化控件
     */
    private void initUI(View rootView) {
        specialList = (PullAndSlideListView) rootView.findViewById(R.id.Special_Data_list);
        emptyView = (ZandoJiEmptyView) rootView.findViewById(R.id.Special_EmptyView);
        adapter = new SpecialAdapter(getActivity());
        specialList.setAdapter(adapter);
        specialList.setOnRefreshListener(onRefreshListener);
        specialList.setOnItemClickListener(onItemClickListener);
        specialList.setEmptyView(emptyView);
        if (NetworkUtils.isConnectInternet(getContext()) || !adapter.loadFromCache()) {
        	emptyView.loading();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SpecialAdapter.ViewHolder holder = (SpecialAdapter.ViewHolder) view.getTag();
            Intent intent = new Intent(getActivity(), SpecialActivity.class);
            intent.putExtra("info", holder.getInfo());
            Log.i(TAG, "##### onItemClick: z专题：" + holder.getInfo());
            intent.putExtra("page",page);
            Log.i(TAG, "##### onItemClick: 页数"+page);
            startActivityForResult(intent, SpecialActivity.REQUEST_CODE);
        }
    };

    private PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh = true;
            InfoBean info = (InfoBean)adapter.getItem(0);
            requestData(1, info.getTopicPublishTime());
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoading() {
            refresh = false;
            InfoBean info = (InfoBean)adapter.getItem(adapter.getCount() - 1);
            requestData(0, info.getTopicPublishTime());
        }

        @Override
        public void onLoadFinish() {

        }
    };

	@Event(value = R.id.Special_EmptyView, type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.Special_EmptyView:
			emptyView.loading();
			requestData(0, null);
			
			break;
		}
	}

    /**
     * pagePrev selects the direction relative to topicPublishTime. A null time, used for the first
     * load and for retries, requests the first batch. pageSource is always 0.
     */
    private void requestData(int pagePrev, String topicPublishTime) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(getActivity(), "http://service.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "topicList");
        params.addRequestParams("pageSource", 0); 
        params.addRequestParams("pagePrev", pagePrev);
        params.addInfoParams("topicPublishTime", topicPublishTime);
        params.commit();
        mHttpConnect.post(params, this);
    }

    @Override
    public void onSuccess(ZanDouJiDataBean result) {
    	super.onSuccess(result);
        if (result.getResult().isSuccess()) {
        	String data = JSON.parseObject(result.getData()).getJSONArray("Info").toJSONString();
        	ArrayList<InfoBean> dataList = (ArrayList<InfoBean>) JSON.parseArray(data, InfoBean.class);
            
        	if(adapter.getCount() < 1) {
        		adapter.setData(dataList);
        	} else {
        		if(specialList.isRefreshing()) {
        			int count = dataList.size() - 1;
        			for(int p = count; p >= 0; p--) {
        				adapter.updateData(dataList.get(p));
        			}
        		} else {
	        		for(InfoBean i : dataList) {
	        			adapter.addData(i);
	        		}
        		}
        	}
        	
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                 adapter.saveToCache();
                    return null;
                }

            }.execute();
        } else {
            // Failed refreshes and initial loads show no toast. Only a failed load-more does.
            if(!refresh) {
            	String errMessage = HintUtil.hintLanguage(result.getResult().getResultCode(), getActivity());
				ZandoJiToast.shows(getActivity(), errMessage, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    	super.onError(ex, isOnCallback);
    	if(ex != null && ex instanceof SocketTimeoutException && specialList != null && specialList.isRequesting()) {
    		specialList.loadFinish();
    		specialList.refreshFinish();

    		ZandoJiToast.shows(getContext(), getString(R.string.network_slow),Toast.LENGTH_SHORT);
    	} else if (adapter.getCount() < 1) {
    		emptyView.error();
    	}
    }
    
    @Override
    public void onFinished() {
    	super.onFinished();
    	specialList.refreshFinish();
    	specialList.loadFinish();
    }
}
