/*
 * Hosts a MyPublishAllListView beside an empty-state panel and a no-network panel, all taken from
 * one inflated layout. On creation it checks the network once. When it is up, the fragment fetches
 * a data provider from the ContentDaoManager singleton and has the list load with code 0 and the
 * empty-state panel. When it is down, the list and empty panel are hidden, the no-network panel is
 * shown and contentData stays null. Becoming visible reloads the list only while a static App flag
 * is set, and refreshContent appends one bean without reloading.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;

public class PublishAllFragment extends Fragment {

	private MyPublishAllListView listView;
	private View rootView;
	// 单逗方法类
	private ContentDaoManager contentDao;
	// 初始化一个存储数据类
	private ContentDataProvider contentData = null;
	// "没有数据"的layout
	private View noDataView;
	private View noNetworkView;
	private String tag = "PublishAllFragment";
	private ImageView noNetworkImage;
	private TextView noDataText;
	private ImageView noDataImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_publish_all, container,
				false);
		listView = (MyPublishAllListView) rootView
				.findViewById(R.id.mypublish_listview_all);
		// 获取"没有数据"的布局
		noDataView = rootView.findViewById(R.id.psn_no_data);
		noNetworkView = rootView.findViewById(R.id.psn_no_network);
		noNetworkImage = (ImageView) rootView
				.findViewById(R.id.page_no_network_img);
		noDataText = (TextView) rootView.findViewById(R.id.page_no_data_tv);
		noDataText.setText(getResources().getString(R.string.no_publish));
		noDataImage = (ImageView) rootView.findViewById(R.id.page_no_data_iv);

		// The network is checked only here, so a fragment created offline keeps its no-network
		// panel, and with contentData null it never reloads later.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {

			contentDao = ContentDaoManager.getInstance(getActivity());
			contentData = contentDao
					.getDataProvider(0);
			listView.loadContent(0,
					contentData, getActivity(), noDataView);

		} else {
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
		}

		// Skin 1 applies the night colors, and App.colorsMap must map "color9" and "color43" to
		// strings Color.parseColor accepts, or this throws.
		if (App.skin == 1){
			listView.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color9")));
			noDataView.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color43")));
			noDataImage.setBackgroundResource(R.drawable.prompt_bg_1_night);
			noNetworkView.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color43")));
			noNetworkImage.setBackgroundResource(R.drawable.prompt_bg_data_night);
		}
		
		return rootView;

	}

	/**
	 * 添加投稿信息
	 * 
	 * @param bean
	 */
	public void refreshContent(ContentBean bean) {
		// Needs onCreateView to have run, since listView is null before that.
		listView.addBean(bean);
		// The empty-state panel is handed over again because the offline branch of onCreateView
		// never passed it to the list.
		listView.setNoDataView(noDataView);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The pager may call this before onCreateView, so loadDataIfNeeded checks for that case.
		if (this.getUserVisibleHint() == true) {
			loadDataIfNeeded();
		}
	}

	protected void loadDataIfNeeded() {
		// Views are null before onCreateView, and contentData is null after an offline start, and
		// either case skips the reload.
		if (listView != null && contentData != null && noDataView != null) {
			if (App.IS_DELOK || App.IS_PRAISE_TREAD) {
				// The flags are static and shared with the other publish fragments, so the first
				// one to become visible clears them and the rest skip their reload.
				App.IS_DELOK = false;
				App.IS_PRAISE_TREAD = false;
				listView.loadContent(0,
						contentData, getActivity(), noDataView);
			}
		}
	}
}
