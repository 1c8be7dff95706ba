/*
 * Searches videos by keyword through a paged server request and returns the chosen result to the
 * caller as a VideoInfo. The search button resets page to 1, clears the adapter and posts the
 * keyword, and the list's load-more callback asks for the next page. onSuccess fills an empty
 * adapter or appends to it. onError rolls the page back and shows a retry view when nothing is
 * listed. Tapping a result with typeId 1 opens VideoInfoActivity with request code 10 so the user
 * can choose an episode, and onActivityResult copies that choice into searchBean before sendData.
 * Any other result goes straight to sendData.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.basebean.SearchBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.SearchVideoAdapter;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.VideoBean;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.VideoInfo;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.LoadingDialog;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_video)
public class SearchVideoActivity extends BaseActivity {

    private static final String TAG = "SearchVideoActivity";
    /**
     * The activity itself, used for the connectivity check and for toasts.
     */
    private Context context;

    @ViewInject(R.id.Search_Search_Btn)
    private Button searchBtn = null;
    @ViewInject(R.id.Search_Content_Edit)
    private EditText content = null;
    @ViewInject(R.id.SearchVideo_List)
    private PullAndSlideListView videoList = null;
    private SearchVideoAdapter adapter = null;

    @ViewInject(R.id.SearchVideo_EmptyView)
    private View emptyView = null;
    @ViewInject(R.id.ListEmpty_Refresh_Layout)
    private View emptyRefresh = null;
    @ViewInject(R.id.ListEmpty_Loading_Layout)
    private View emptyLoading = null;

    private LoadingDialog loadingDialog;
    @ViewInject(R.id.Search_Clear_Btn)
    private ImageView Search_Clear_Btn;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView tv_noData;
    /**
     * Reset to 1 by every new search and sent with each request.
     */
    private int page = 1;// 分页加载第几页

    /**
     * Set on item click and read again in onActivityResult, so it must hold the tapped result
     * until the episode picker returns.
     */
    private SearchBean searchBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(R.color.color1);

        context = this;
        initUI();
    }

    private void initUI() {
        content.setHint(getResources().getString(R.string.input_search_video)); // 设置输入框提示
        content.addTextChangedListener(textWatcher);

        adapter = new SearchVideoAdapter(this);
        videoList.setAdapter(adapter);
        videoList.setOnRefreshListener(onRefreshListener);
        videoList.setOnItemClickListener(onItemClickListener);
        videoList.setEmptyView(emptyView);
        videoList.lockRefresh();

        // The no-data text goes on the tip label inside emptyRefresh.
        TextView tv = (TextView) emptyRefresh
                .findViewById(R.id.ListEmpty_Tips_Text);
        tv.setText(getResources().getString(R.string.search_noData));
        // The empty view starts hidden, so a fresh screen does not show the no-data state before
        // any search has run.
        emptyView.setVisibility(View.GONE);

        loadingDialog = new LoadingDialog(this, R.style.mdialog);
    }

    @Event(value = {R.id.Special_EmptyView, R.id.Search_Back_Btn,
            R.id.Search_Search_Btn, R.id.Search_Clear_Btn}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            // Retries the current page with the box text. The retry view is swapped for the
            // loading indicator and disabled until onError enables it again.
            case R.id.Special_EmptyView:
                emptyRefresh.setVisibility(View.GONE);
                emptyRefresh.setEnabled(false);
                emptyLoading.setVisibility(View.VISIBLE);
                requestData(content.getText().toString().trim(), page);
                break;
            case R.id.Search_Back_Btn:
                finish();
                break;
            case R.id.Search_Search_Btn:
                // The adapter is cleared first so that onSuccess sees a count of 0 and replaces
                // the data instead of appending. This happens even when the network or input check
                // below fails.
                adapter.clear();
                if (NewrokUtils.isConnected(context)) {
                    if (content.getText().length() != 0) {
                        // The dialog is shown only if it is not already up, so repeated taps do
                        // not stack dialogs.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                            loadingDialog.setText(getResources().getString(R.string.loading_video));

                            emptyView.setVisibility(View.GONE);
                        }
                        String keyword = content.getText().toString().trim();
                        // A new keyword always starts again from the first page.
                        page = 1;
                        requestData(keyword, page);

                        // 隐藏软键盘
                        InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                        im.hideSoftInputFromWindow(content.getWindowToken(), 0);

                    } else {
                        ZandoJiToast.shows(SearchVideoActivity.this,
                                getResources().getString(R.string.not_input_text), Toast.LENGTH_SHORT);
                    }
                } else {
                    ZandoJiToast.shows(context, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.Search_Clear_Btn:
                if (content != null) {
                    content.setText("");
                }
                Search_Clear_Btn.setVisibility(View.GONE);
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                // Enables search only for non-empty text, using the same rule as the app search
                // screen.
                searchBtn.setEnabled(s.length() > 0);
                searchBtn.setTextColor(s.length() > 0 ? getResources()
                        .getColor(R.color.color4) : getResources().getColor(
                        R.color.color5));
                Search_Clear_Btn.setVisibility(s.length() > 0 ? View.VISIBLE
                        : View.GONE);
            }
        }
    };

    private PullAndSlideListView.OnRefreshListener onRefreshListener = new PullAndSlideListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onFinish() {
        }

        // Called by the list's load-more; the keyword is read from the box at that moment.
        @Override
        public void onLoading() {
            // page is advanced before the request; onError takes it back if the request fails.
            requestData(content.getText().toString().trim(), ++page);
        }

        @Override
        public void onLoadFinish() {
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row tag is a SearchVideoAdapter.ViewHolder; getSearchData().getSearch() yields
            // the SearchBean for that row.
            searchBean = ((SearchVideoAdapter.ViewHolder) view.getTag()).getSearchData().getSearch();
            // typeId 1 goes through the episode picker first; any other value is returned
            // directly.
            if (searchBean.getTypeId() == 1) {
                Intent intent = new Intent(SearchVideoActivity.this,
                        VideoInfoActivity.class);
                intent.putExtra("videoInfo", searchBean);
                startActivityForResult(intent, 10);
            } else {
                sendData();
            }
        }
    };

    /**
     * Stamps the current keyword on the bean, wraps it in VideoInfo(1), sets it as this activity's
     * RESULT_OK result and finishes. The result goes to whoever started this screen for a result.
     */
    private void sendData() {
        searchBean.setKeyword(content.getText().toString().trim());

        VideoInfo info = new VideoInfo(1);
        info.setSearchBean(searchBean);

        Intent it = new Intent(this, PublishVideoActivity.class);
        it.putExtra("videoInfo", info);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10 with RESULT_OK is handled. Leaving the picker through its back button
        // gives no result, so the user stays on this list.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String url = data.getStringExtra("url");
            int position = data.getIntExtra("position", 0);
            // 更新url
            searchBean.setUrl(url);
            // position is zero-based: with position 2 and the title "X", the title becomes "X第3集".
            searchBean.setTitle(searchBean.getTitle() + "第" + (position + 1) + "集");
            sendData();
        }
    }

    /**
     * Posts interfaceName, keyword and page, with this activity as the callback, so the reply
     * arrives in onSuccess or onError.
     */
    private void requestData(String keyword, int page) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this,
                "http://api.service.example/api/index.php");
        params.addRequestParams("interfaceName", "searchVideo");
        params.addRequestParams("keyword", keyword);
        params.addRequestParams("page", page);
        params.commit();

        mHttpConnect.post(params, this);
    }

    @Override
    public void onSuccess(ZanDouJiDataBean result) {
        if (result.getResult().isSuccess()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            ArrayList<VideoBean> list = (ArrayList<VideoBean>) JSON
                    .parseArray(result.getData(), VideoBean.class);
            // A count of 0 means a first page, or a page right after a clear, so the list is
            // replaced; otherwise each item is appended after the pages already shown.
            if (adapter.getCount() == 0) {
                adapter.setData(list);
            } else {
                for (VideoBean vb : list) {
                    adapter.addItem(vb);
                }
            }
            // Ends the list's loading state on success; the failure branch below does the same.
            videoList.loadFinish();
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            videoList.loadFinish();
            result.getResult().getResultDescr();
            // Only code 1001 with nothing listed switches to the "暂无数据" view. Other cases just
            // close the dialog.
            if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY && adapter.getCount() < 1) {
                videoList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                tv_noData.setText("暂无数据");
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        videoList.loadFinish();
        // The page is rolled back only when it is above 1 and something is listed. For example,
        // load-more moves page from 2 to 3; a failure sets it back to 2, so the next pull asks for
        // page 3 again.
        if (page > 1 && adapter.getCount() > 0) {
            page--;
        }
        // With nothing listed, the retry view is shown and enabled in place of the loading
        // indicator, so tapping the empty view can resend.
        if (adapter.getCount() < 1) {
            emptyRefresh.setVisibility(View.VISIBLE);
            emptyRefresh.setEnabled(true);
            emptyLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
