/*
 * Shows a MyPublishAppListView with an empty-state panel and a no-network panel from one layout.
 * onCreateView checks the network a single time. When online, it gets a data provider from the
 * ContentDaoManager singleton and asks the list for category 3, passing the empty-state panel.
 * When offline, it hides the list and empty panel, shows the no-network panel and leaves
 * contentData null. Each time the fragment becomes visible it reloads category 3 only if
 * App.IS_DELOK or App.IS_PRAISE_TREAD is set, and refreshContent adds one item in place.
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

public class PublishAppFragment extends Fragment {

	private MyPublishAppListView listView;
	// 单逗方法类
	private ContentDaoManager contentDao;
	// 初始化一个存储数据类
	private ContentDataProvider contentData = null;
	// "没有数据"的layout
	private View noDataView;
	private View noNetworkView;
	private String tag = "PublishAppFragment";
	private ImageView noNetworkImage;
	private TextView noDataText;
	private ImageView noDataImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is kept only as a local and returned, since later methods use the fields
		// found inside it.
		View rootView = inflater.inflate(R.layout.fragment_publish_app,
				container, false);
		listView = (MyPublishAppListView) rootView
				.findViewById(R.id.mypublish_listview_app);
		// 获取"没有数据"的布局
		noDataView = rootView.findViewById(R.id.psn_no_data);
		noNetworkView = rootView.findViewById(R.id.psn_no_network);
		noNetworkImage = (ImageView) rootView
				.findViewById(R.id.page_no_network_img);
		noDataText = (TextView) rootView.findViewById(R.id.page_no_data_tv);
		noDataText.setText(getResources().getString(R.string.no_publish));
		noDataImage = (ImageView) rootView.findViewById(R.id.page_no_data_iv);

		// This check is never repeated, so an offline start keeps the no-network panel and
		// contentData null for the life of this view.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {

			contentDao = ContentDaoManager.getInstance(getActivity());
			contentData = contentDao
					.getDataProvider(0);
			listView.loadCategory(3,
					contentData, getActivity(), noDataView);

		} else {
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
		}

		// Night skin colors come from App.colorsMap, which must hold parseable strings under
		// "color9" and "color43".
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
		// Valid only after onCreateView, because listView is assigned there.
		listView.addItem(bean);
		// Passed again because the offline path never gave the empty-state panel to the list.
		listView.setNoDataView(noDataView);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// This can fire before the views exist, which loadDataIfNeeded guards against.
		if (this.getUserVisibleHint() == true) {
			loadDataIfNeeded();
		}
	}

	protected void loadDataIfNeeded() {
		// Skips the reload before onCreateView and after an offline start, where contentData was
		// never set.
		if (listView != null && contentData != null && noDataView != null) {
			if (App.IS_DELOK || App.IS_PRAISE_TREAD) {
				// Clearing these shared static flags means only the first publish fragment to
				// become visible after they are set reloads.
				App.IS_DELOK = false;
				App.IS_PRAISE_TREAD = false;
				listView.loadCategory(3,
						contentData, getActivity(), noDataView);
			}
		}
	}

}
