/*
 * Shows a pull-to-refresh, load-more list of comic columns with an optional advertisement block on
 * top. onCreate registers for EventBus, builds the adapter and list, requests advertisements and
 * the first page when online, then registers a broadcast receiver; onDestroy undoes both
 * registrations. bookCallback and adCallback feed server results into the shared ComicAdapter.
 * EventBus events and upSubscriberState broadcasts from other screens update single items in it.
 * Paging is cursor based: the adapter's last item id is sent as findId, and 0 asks for the first
 * page.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.BookListBean;
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AdvBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter.ComicAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 更多漫画界面
 */
@ContentView(R.layout.activity_comic_book)
public class ComicsActivity extends BaseActivity {
    private static final String TAG = "BookActivity";
    /**
     * Set to this activity in onCreate and used for toasts and for receiver registration.
     */
    private Context context;
    /**
     * TitleStyle_1
     */
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button title;
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_titleStyleDescriptionMessge = null;
    @ViewInject(R.id.Book_List)
    private PullAndSlideListView listView = null;
    @ViewInject(R.id.Book_EmptyView)
    private ZandoJiEmptyView emptyView = null;
    private ComicAdapter adapter;

    private BroadcastReceiver receiver;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        EventBus.getDefault().register(this);

        initUI();
        initData();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unRegisterReceiver();
    }

    /**
     * EventBus calls this on the main thread for each posted ComicBookBean while the activity is
     * registered, so the adapter is changed only from the UI thread.
     */
    public void onEventMainThread(ComicBookBean comicBookBean) {
        adapter.upDateComicUI(comicBookBean);
    }


    private void initUI() {

        // The caller passes the screen title in the "params" extra; without it the button shows no
        // text.
        String params = getIntent().getStringExtra("params");
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(params);
            tv_titleStyleDescriptionMessge.setVisibility(View.GONE);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        adapter = new ComicAdapter(this);
        listView.setAdapter(adapter);
        // While the adapter has no rows the list shows emptyView, which stays in its loading state
        // until a response arrives or an error switches it.
        listView.setEmptyView(emptyView);
        emptyView.loading();
        listView.setOnRefreshListener(onRefreshListener);

    }

    /**
     * Pull-down always reloads from the first page, findId 0.
     */
    PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestData(0);
        }

        @Override
        public void onLoading() {

            // getLastItemId yields the cursor for the next page; a value of 0 or less means there
            // is nothing to page from, so loading stops with a no-data toast and no request is
            // sent.
            int findId = adapter.getLastItemId();
            if (findId > 0) {
                requestData(findId);
            } else {
                ZandoJiToast.shows(context, getString(R.string.Warning_No_Data), Toast.LENGTH_LONG);
                listView.loadFinish();
            }
        }


        @Override
        public void onFinish() {

        }

        @Override
        public void onLoadFinish() {

        }
    };

    private void initData() {
        // Offline, no request is sent here at all.
        if (NewrokUtils.isConnected(this)) {
            requestAdData();
            requestData(0);
        }
    }


    private void requestData(int findId) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, "http://api.example/app/api/index.php");
        params.addRequestParams("interfaceName", "getColumnList");
        // findId is 0 for the first page or refresh, otherwise the last loaded item's id passed on
        // from onLoading.
        params.addInfoParams("findId", findId);
        params.addInfoParams("typeId", "2");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.commit();
        mHttpConnect.post(params, bookCallback);
    }

    private void requestAdData() {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, "http://api.example/app/api/index.php");
        params.addRequestParams("interfaceName", "getCartoonAdList");
        params.commit();
        mHttpConnect.post(params, adCallback);
    }

    private CommonCallback<ZanDouJiDataBean> bookCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                BookListBean bookList = JSON.parseObject(result.getData(), BookListBean.class);
                if (bookList != null && bookList.getColumn() != null && bookList.getColumn().size() > 0) {
                    // A first load or a pull-to-refresh replaces the list and a load-more appends,
                    // e.g. with 20 rows shown and no refresh running, a page of 10 makes 30 rows.
                    if (adapter.getCount() < 1) {
                        adapter.setComicBookBeanList(bookList.getColumn());
                    } else if (listView.isRefreshing()) {
                        adapter.setComicBookBeanList(bookList.getColumn());
                    } else {
                        adapter.addComicBookBeanList(bookList.getColumn());
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // DATA_EMPTY gets a short generic no-data toast; any other failure code is mapped
                // to a localized message by HintUtil.
                if (result.getResult().getResultCode() != ServerResponseState.DATA_EMPTY) {
                    String errMessage = HintUtil.hintLanguage(result.getResult().getResultCode(), context);
                    ZandoJiToast.shows(context, errMessage, Toast.LENGTH_LONG);
                } else {
                    ZandoJiToast.shows(context, getString(R.string.Warning_No_Data), Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A timeout stops both indicators and shows a slow-network toast. Any error switches
            // the empty view to error when nothing is loaded. onFinished stops the
            // indicators in every case.
            if (ex != null && ex instanceof SocketTimeoutException) {
                listView.loadFinish();
                listView.refreshFinish();
                ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
                if (adapter.getCount() < 1) {
                    emptyView.error();
                }
            } else {
                if (adapter.getCount() < 1) {
                    emptyView.error();
                }
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
            listView.refreshFinish();
            listView.loadFinish();
        }
    };

    private CommonCallback<ZanDouJiDataBean> adCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                ArrayList<HomeListBean> list = (ArrayList<HomeListBean>) JSON.parseArray(result.getData(), HomeListBean.class);
                // An empty or unparsable data array adds no advertisement block and leaves the
                // layout unchanged.
                if (list == null || list.size() == 0) {
                    return;
                }
                HomeListBean homeListBean = new HomeListBean();
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                // The list is pulled up with a negative top margin only when ads exist; the 12 dp
                // are converted to pixels for the current screen density.
                layoutParam.setMargins(0, -AppUtils.dpTopx(getBaseContext(), 12), 0, 0);
                // All ads are wrapped in one HomeListBean before being handed to addAdData.
                homeListBean.setAdvList(list);
                adapter.addAdData(homeListBean);
            }
        }

        // Advertisement failures are ignored; the list keeps working without an ad block.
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

    public void registerReceiver() {
        // The null check keeps a second call from registering another receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    if (intent.getAction().equals("upSubscriberState")) {

                    }
                    // Runs for each received intent, since the filter only admits
                    // upSubscriberState; the extras go to the adapter to apply the subscription
                    // change.
                    adapter.upItemSate(bundle);
                    Log.i(TAG, "##### onReceive:  =====接受下级界面订阅了漫画发送过来的广播！！！！！！！！！！");
                }
            };
            // 注册广播
            context.registerReceiver(receiver, new IntentFilter("upSubscriberState"));
        }
    }


    public void unRegisterReceiver() {
        // Clearing receiver lets a later registerReceiver call register again; unregistering
        // relies on registerReceiver having run, which onCreate ensures.
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    private static class AdvParseBean {
        private List<AdvBean> Adv;

        public List<AdvBean> getAdv() {
            return Adv;
        }

        public void setAdv(List<AdvBean> adv) {
            Adv = adv;
        }
    }

}
