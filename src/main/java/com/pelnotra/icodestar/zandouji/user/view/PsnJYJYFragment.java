/*
 * Shows a content list in a PsnJYJYListView, loading it from the provider that ContentDaoManager
 * returns for key 9 when the network is up, and otherwise showing the no-network placeholder.
 * onCreate reads the optional arguments. onCreateView inflates the layout, finds the list and its
 * two placeholder views, and does the first load. onNetChange repeats that load whenever the
 * receiver reports a non-zero network type. The fragment sits in NetBroadcastReceiver.netListeners
 * from onCreateView until onDestroyView, so callbacks only arrive while its views exist.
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
import com.pelnotra.icodestar.zandouji.content.view.PsnJYJYListView;
import com.pelnotra.icodestar.zandouji.recevier.NetBroadcastReceiver;
import com.pelnotra.icodestar.zandouji.utils.NetworkTypeUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;

public class PsnJYJYFragment extends Fragment implements NetBroadcastReceiver.NetChangeListener {
    private final static String TAG = "PsnJYJYFragment";
    //记录内容列表类型
    public static final String ARG_PARAM_TYPE = "type";
    //特殊值,表示全部
    public static final int ALL = 0;

    // 内容列表当前类型
    private int type = ALL;

    private ContentDaoManager factory;// 基础类，含有各实体管理类
    private Activity mActivity;

    private PsnJYJYListView mListView;
    private ContentDataProvider mDataProvider = null;

    /**
     * Starts as an empty string, but becomes null when the arguments lack this key, because
     * getString is called here without a default.
     */
    private String isNoDrawerActivity = "";//识别哪个从哪个页面进入得串
    private int userId = 0;//用户ID
    private ImageView page_no_network_img;//没有网络背景图
    private ImageView page_no_data_iv;//没有数据背景图
    private View mNo_network = null;      //没有网络时调用视图
    private View mNo_data = null;         //没有数据时调用视图

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them type stays ALL and userId stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(ARG_PARAM_TYPE, ALL);
            userId = bundle.getInt("userId", 0);
            isNoDrawerActivity = bundle.getString("isNoDrawerActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_psn_jyjy, container,
                false);
        // Cached before the network check, which uses it as the Context, and kept for later
        // onNetChange calls.
        mActivity = getActivity();
        // Registration here is undone in onDestroyView, so the receiver only calls back while
        // these views exist.
        NetBroadcastReceiver.netListeners.add(this);
        mListView = (PsnJYJYListView) view.findViewById(R.id.psn_listview_jyjy);
        mNo_network = view.findViewById(R.id.psn_no_network);
        page_no_network_img = (ImageView) view.findViewById(R.id.page_no_network_img);
        mNo_data = view.findViewById(R.id.psn_no_data);
        page_no_data_iv = (ImageView) view.findViewById(R.id.page_no_data_iv);

        // The provider is fetched only when a network is available; setViews hands the list both
        // placeholder views before setFirstData starts the load.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // Unlike PsnPublishFragment, the manager is fetched here without the user ID.
            factory = ContentDaoManager.getInstance(getActivity());
            mDataProvider = factory.getDataProvider(9);
            mListView.setViews(mNo_network, mNo_data, mActivity);
            mListView.setFirstData(mDataProvider);
        } else {
            // Offline, the list and the no-data view are hidden so that only the no-network
            // placeholder shows.
            mListView.setVisibility(View.GONE);
            mNo_data.setVisibility(View.GONE);
            mNo_network.setVisibility(View.VISIBLE);
        }
        //白天和夜间模式
        if (App.skin == 1) {
            mListView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
            mNo_data.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
            page_no_data_iv.setBackgroundResource(R.drawable.prompt_bg_1_night);
            mNo_network.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
            page_no_network_img.setBackgroundResource(R.drawable.prompt_bg_data_night);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetBroadcastReceiver.netListeners.remove(this);
    }

    //网络发生变化时调用
    @Override
    public void onNetChange() {
        // A zero network type is ignored, leaving whatever view is showing; any other value
        // repeats the load from onCreateView and replaces the stored manager and provider.
        if (NetworkTypeUtils.getNetworkType(mActivity) != 0) {
            // yes net
            factory = ContentDaoManager.getInstance(getActivity());
            mDataProvider = factory.getDataProvider(9);
            mListView.setViews(mNo_network, mNo_data, mActivity);
            mListView.setFirstData(mDataProvider);
        }
    }

}
