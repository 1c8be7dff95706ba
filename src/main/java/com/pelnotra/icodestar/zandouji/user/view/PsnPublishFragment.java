/*
 * Shows a list in a PsnPublishListView, loaded from the provider that a ContentDaoManager, built
 * for the userId argument, returns for key 8. onCreate takes type and userId from the arguments.
 * onCreateView inflates the layout and either starts the first load or shows the no-network
 * placeholder. onNetChange redoes the load when the reported network type is non-zero. refush lets
 * a caller change what the list shows once the view exists, and the fragment stays in
 * NetBroadcastReceiver.netListeners from onCreateView until onDestroyView.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.view.PsnPublishListView;
import com.pelnotra.icodestar.zandouji.recevier.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.utils.NetworkTypeUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;

public class PsnPublishFragment extends Fragment implements NetBroadcastReceiver.NetChangeListener {
    private static final String TAG = "PsnPublishFragment";
    public static final String ARG_PARAM_TYPE = "type";
    private ContentDaoManager factory;
    private Activity mActivity;

    private PsnPublishListView listView_Publish;
    private View psn_no_network;
    private  View psn_no_data;
    private int type = 0;
    /**
     * Package-private, and replaced on each load, so it refers to the provider of the latest load.
     */
    ContentDataProvider dataProvider = null;
    /**
     * Stays 0 when there are no arguments or no userId key, and that 0 is then passed on to
     * ContentDaoManager.
     */
    private int userId = 0;
    private ImageView page_no_network_img;//没有网络背景图
    private ImageView page_no_data_iv;//没有数据背景图

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView in the fragment lifecycle, so userId is set by the time the
        // manager is built.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(ARG_PARAM_TYPE, 0);
            userId = bundle.getInt("userId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_psn_publish, container, false);
        NetBroadcastReceiver.netListeners.add(this);
        listView_Publish = (PsnPublishListView) view.findViewById(R.id.psn_listview_publish);
        psn_no_network = view.findViewById(R.id.psn_no_network);
        page_no_network_img = (ImageView)view.findViewById(R.id.page_no_network_img);
        psn_no_data = view.findViewById(R.id.psn_no_data);
        page_no_data_iv = (ImageView) view.findViewById(R.id.page_no_data_iv);
        // Assigned before the network check that needs it as a Context, and kept for onNetChange.
        mActivity = getActivity();
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // The two-argument getInstance receives the user ID, which the JYJY fragment does not
            // pass.
            factory = ContentDaoManager.getInstance(getActivity(), userId); //传入用户ID参数
            dataProvider = factory.getDataProvider(8);
            listView_Publish.setViews(psn_no_network, psn_no_data, mActivity);
            listView_Publish.setFirstData(dataProvider);
        } else {
            // Offline, the list and the no-data view are hidden so that only the no-network
            // placeholder is visible.
            listView_Publish.setVisibility(View.GONE);
            psn_no_data.setVisibility(View.GONE);
            psn_no_network.setVisibility(View.VISIBLE);
        }
        //白天和夜间模式
        if (App.skin == 1) {
            listView_Publish.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
            psn_no_data.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
            page_no_data_iv.setBackgroundResource(R.drawable.prompt_bg_1_night);
            psn_no_network.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
            page_no_network_img.setBackgroundResource(R.drawable.prompt_bg_data_night);
        }
        return view;
    }

    /**
     * Forwards straight to the list, so it must not be called before onCreateView, the only place
     * listView_Publish is assigned.
     */
    public void refush(int userId, boolean isLookaround) {
        listView_Publish.setListType(userId, isLookaround);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the add in onCreateView, so no network callback reaches this fragment once its
        // view is gone.
        NetBroadcastReceiver.netListeners.remove(this);
    }
    //网络发生变化时调用
    @Override
    public void onNetChange() {
        // A non-zero type triggers the same reload as onCreateView with the same user ID; a zero
        // type does nothing.
        if (NetworkTypeUtils.getNetworkType(mActivity) != 0) {
            // yes net
            factory = ContentDaoManager.getInstance(getActivity(), userId);
            dataProvider = factory.getDataProvider(8);
            listView_Publish.setViews(psn_no_network, psn_no_data, mActivity);
            listView_Publish.setFirstData(dataProvider);
        } 
    }
}
