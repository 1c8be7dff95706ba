/*
 * Shows a paged list of recommended users to follow and, once a nickname is typed and searched,
 * paged nickname search results in the same list view and adapter; tapping a row opens that user's
 * home screen. Loading more at the bottom of the list reads the last adapter item. It asks for the
 * next recommendation page when the nickname field is empty and for the next search page
 * otherwise. Each answer either fills an empty adapter or is appended to it. Focusing, first
 * clicking or typing into the nickname field clears the adapter, so search results start from an
 * empty list. A broadcast receiver registered in onCreate and unregistered in onDestroy passes
 * follow-state updates to the adapter.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.AttentionListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.my.adapter.AddFollowAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description:添加关注
 */
@ContentView(R.layout.activity_add_follow)
public class AddFollowActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddFollowActivity";
    private Context mContext; //上下文对象

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.lv_recommend_follow)
    private PullAndSlideListView listView;
    @ViewInject(R.id.iv_follow_search) //加注昵称搜索图标
    private ImageView iv_follow_search;
    @ViewInject(R.id.tv_search_follow) //搜索昵称按钮
    private TextView tv_search_follow;
    @ViewInject(R.id.iv_addFollow_scan) //二维码扫描图标
    private ImageView iv_addFollow_scan;
    @ViewInject(R.id.et_follow_nickName)
    private EditText et_follow_nickName;
    @ViewInject(R.id.iv_addFollow_delete)
    private ImageView iv_addFollow_delete;
    @ViewInject(R.id.rl_recommend_follow)
    private RelativeLayout rl_recommend_follow; //推荐关注的RelativeLayout
    @ViewInject(R.id.v_empty_list)
    private View v_empty_list;
    @ViewInject(R.id.ll_empty_text)
    private LinearLayout ll_empty_text;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView tv_emptyDesc;

    private String nickName; //搜索的昵称
    /**
     * Starts at 0 so the first request asks for the first recommendation page; later pages take
     * their cursor from the last adapter item instead.
     */
    private int lastRecommendId; //获取推荐关注的recommendId
    private int userId; //游览者的userId
    /**
     * Reset to 0 before a fresh search; search load-more takes the last item's userId as its
     * cursor instead.
     */
    private int lastUserId; //搜索用户的Id

    private AddFollowAdapter adapter; //适配器
    private BroadcastReceiver stateReceiver; //自定义广播

    /**
     * Latest page returned by the search request; searchUser empties it before posting the next
     * search.
     */
    private List<AttentionBean> attentionBeenList;

    /**
     * Makes only the first click on the nickname field clear the list and hide the recommendation
     * block; later clicks do nothing.
     */
    private boolean firstOnclick = true;
    /**
     * True until the first recommendation answer arrives; it chooses between the empty-state text
     * on first load and a toast on later pages. Only the recommendation callback clears it, so
     * search answers take the first-load branch until a recommendation answer has come in.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        lastRecommendId = 0;
        lastUserId = 0;
        mContext = this;
        initUI();
        // First page uses cursor 0; its callback fills the adapter and clears isFirst.
        getFollowList(lastRecommendId);
        editNickNameListener();
        // Paired with unRegisterUpStateReceiver in onDestroy.
        registerUpStateReceiver(); //注册定义的广播接收器
    }

    /**
     * 加载UI
     */
    private void initUI() {
        // Falls back to 0 when the caller passes no userId extra.
        userId = getIntent().getIntExtra("userId", 0);
        iv_title_back.setOnClickListener(this);
        iv_addFollow_scan.setOnClickListener(this);
        iv_addFollow_delete.setOnClickListener(this);
        tv_search_follow.setOnClickListener(this);
        et_follow_nickName.setOnClickListener(this);

        adapter = new AddFollowAdapter(this);
        // Pull-to-refresh stays locked; only load-more at the bottom is used, and onRefresh just
        // ends any refresh at once.
        listView.lockRefresh(); //禁止刷新
        // Initial value only; the text watcher keeps nickName in step with the field, and
        // load-more reads it to choose between recommendation and search paging.
        nickName = et_follow_nickName.getText().toString().trim();
        listView.setOnRefreshListener(new PullAndSlideListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.refreshFinish();
            }

            @Override
            public void onLoading() {
                // The last row is the paging cursor: its recommendId for recommendations, its
                // userId for search. For example, if the last row has recommendId 37, the next
                // request sends recommendId 37.
                AttentionBean item = (AttentionBean) adapter.getItem(adapter.getCount() - 1);//得到最后一条数据
                if (TextUtils.isEmpty(nickName)) {
                    int recommendId = item.getRecommendId();
                    getFollowList(recommendId);
                } else {
                    searchUser(item.getUserId(),nickName);
                }

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onLoadFinish() {
            }
        });
        listView.setAdapter(adapter);
        //ListView item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indices: clicking position 1 opens
                // adapter item 0, and any position outside 0..count-1 is ignored.
                position = position - 1;
                if (position >= 0 && position <= adapter.getCount() - 1) {
                    AttentionBean attentionBean = (AttentionBean) adapter.getItem(position);
                    if (attentionBean != null) {
                        Intent intent = new Intent(AddFollowActivity.this, UserHomeActivity.class);
                        intent.putExtra("userId", attentionBean.getUserId());
                        startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the receiver from outliving the activity.
        unRegisterUpStateReceiver(); //取消注册的广播
    }

    /**
     * 编辑昵称
     */
    private void editNickNameListener() {
        et_follow_nickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus empties the adapter, so a search starts from an empty list even
                // before any text is typed.
                if (hasFocus) {
                    //便于没输入文字获取焦点即摧毁
                    adapter.clear();
                }
            }
        });

        et_follow_nickName.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                // Holds the raw, untrimmed text that searchFollow and load-more read.
                nickName = s.toString(); //对象的赋值
                // The search button is highlighted while the field has text and dimmed when it is
                // empty.
                if (s.length() > 0) {
                    //有输入时
                    tv_search_follow.setTextColor(mContext.getResources().getColor(R.color.color4));
                } else {
                    tv_search_follow.setTextColor(mContext.getResources().getColor(R.color.color5));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp is set in onTextChanged, which runs first, so it holds the current text.
                // Non-empty text swaps the search icon for the delete icon, hides scan, clears the
                // list and the recommendation block, and shows the empty-list view without its
                // text.
                if (temp.length() > 0) {
                    iv_follow_search.setVisibility(View.GONE);
                    iv_addFollow_delete.setVisibility(View.VISIBLE);
                    iv_addFollow_scan.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    rl_recommend_follow.setVisibility(View.GONE);
                    v_empty_list.setVisibility(View.VISIBLE);
                    ll_empty_text.setVisibility(View.GONE);
                    tv_search_follow.setTextColor(mContext.getResources().getColor(R.color.color4));
                } else {
                    iv_follow_search.setVisibility(View.VISIBLE);
                    iv_addFollow_delete.setVisibility(View.GONE);
                    iv_addFollow_scan.setVisibility(View.VISIBLE);
                    tv_search_follow.setTextColor(mContext.getResources().getColor(R.color.color5));
                }
            }
        });
    }

    /**
     * 获取推荐关注列表
     */
    private void getFollowList(int lastRecommendId) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, "http://api.service.example/api/index.php");
        // The recommendList request carries the logged-in user and session from BaseConstant plus
        // the recommendId cursor.
        params.addRequestParams("interfaceName", "recommendList");
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams("recommendId", lastRecommendId);
        params.commit();
        // Sent on the connection from the base class; the answer goes to getFollowListCallback.
        mHttpConnect.post(params, getFollowListCallback);
    }

    private CommonCallback<ZanDouJiDataBean> getFollowListCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Ends the loading footer after the error toast so another load-more can start.
            ZandoJiToast.shows(mContext, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
            listView.loadFinish();
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            Log.i(TAG, "##### onSuccess:  == 999" + result.getResult().getResultCode());
            if (result.getResult().isSuccess()) {
                // The data payload is a JSON string parsed into AttentionListBean, whose user list
                // is this page.
                AttentionListBean attentionListBean = JSON.parseObject(result.getData(), AttentionListBean.class);
                List<AttentionBean> beanList = attentionListBean.getUser();
                for (AttentionBean bean1 :beanList) {
                    Log.i(TAG, "##### onSuccess:  ==== 信息 ==" + bean1.toString());
                }
                // An empty adapter takes the page as its whole list; otherwise the page is
                // appended. For example, 10 rows plus a page of 10 gives 20.
                if (adapter.getCount() < 1) { //开始获取数据
                    adapter.setList(beanList);
                } else {
                    for (AttentionBean bean : beanList) {
                        adapter.addItem(bean);
                    }
                }
            } else {
                int resultCode = result.getResult().getResultCode();
                String resultDescr = result.getResult().getResultDescr();
                // On first load, an empty answer shows the empty-state text. On later pages, an
                // empty answer means no more users and shows a toast. Other result codes show the
                // server's description.
                if (isFirst) {
                    if (resultCode == ServerResponseState.DATA_EMPTY) {
                        //数据为空
                        ll_empty_text.setVisibility(View.VISIBLE);
                        tv_emptyDesc.setText(R.string.no_attention_add);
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
            // Runs for every answer that reaches onSuccess: it ends first-load mode, redraws the
            // list, relocks refresh and ends the loading footer.
            isFirst = false;
            adapter.notifyDataSetChanged();
            listView.lockRefresh();
            listView.loadFinish();
        }
    };

    /**
     * 搜索昵称
     */
    private void searchUser( int lastUserId,String usernameKeyword) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this, "http://api.service.example/api/index.php");
        params.addRequestParams("interfaceName", "searchUser");
        // The userId slot carries the paging cursor, the last listed user's id or 0, while
        // myUserId is the logged-in user.
        params.addUserParams("userId", lastUserId);
        params.addUserParams("myUserId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addUserParams("keyword", usernameKeyword);
        params.commit();
        if (attentionBeenList != null) {
            attentionBeenList.clear();
        }
        // Cancels what is pending on the shared connection before posting the search.
        mHttpConnect.cancel();
        mHttpConnect.post(params, searchUserCallback);
    }

    private CommonCallback<ZanDouJiDataBean> searchUserCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ZandoJiToast.shows(mContext, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
            listView.loadFinish();
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            // Same fill-or-append rule as the recommendation callback; this callback leaves
            // isFirst unchanged.
            if (result.getResult().isSuccess()) {
                AttentionListBean attentionListBean = JSON.parseObject(result.getData(), AttentionListBean.class);
                attentionBeenList = attentionListBean.getUser();
                if (adapter.getCount() < 1) { //开始获取数据
                    adapter.setList(attentionBeenList);
                } else {
                    for (AttentionBean bean : attentionBeenList) {
                        adapter.addItem(bean);
                    }
                }
            } else {
                int resultCode = result.getResult().getResultCode();
                String resultDescr = result.getResult().getResultDescr();
                if(isFirst){
                    if(resultCode==ServerResponseState.DATA_EMPTY){
                        //数据为空
                        ll_empty_text.setVisibility(View.VISIBLE);
                        tv_emptyDesc.setText(R.string.no_attention_add);
                    }else{
                        ZandoJiToast.shows(mContext, resultDescr, Toast.LENGTH_SHORT);
                    }
                }else{
                    if(resultCode==ServerResponseState.DATA_EMPTY){
                        ZandoJiToast.shows(mContext, getResources().getString(R.string.all_fans_data), Toast.LENGTH_SHORT);
                    }else{
                        ZandoJiToast.shows(mContext, resultDescr, Toast.LENGTH_SHORT);
                    }
                }
            }
            // Only the loading footer is ended here.
            listView.loadFinish();
        }
    };

    /**
     * show to ScanUI
     */
    private void goToScanUI() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
    }

    /**
     * delete nickName
     */
    private void deleteNickName() {
        // Clearing the text runs the text watcher's empty branch, which restores the search and
        // scan icons.
        et_follow_nickName.setText("");
    }

    /**
     * 搜索昵称
     */
    private void searchFollow() {
        // Empty input only shows a prompt. Otherwise the cursor is reset to 0 and the adapter is
        // cleared, so the first search page replaces the list instead of being appended.
        if (TextUtils.isEmpty(nickName)) {
            ZandoJiToast.shows(mContext, getResources().getString(R.string.not_input_nickName), Toast.LENGTH_SHORT);
        } else {
            lastUserId = 0;
            adapter.clear();
            searchUser(lastUserId,nickName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                goToMyFollowUI();
                break;
            case R.id.tv_search_follow:
                // Hides the keyboard and the empty-list view before searching.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_follow_nickName.getWindowToken(), 0);
                v_empty_list.setVisibility(View.GONE);
                searchFollow();
                break;
            case R.id.et_follow_nickName:
                if (firstOnclick) {
                    //即开始输入时清空
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    rl_recommend_follow.setVisibility(View.GONE);
                    firstOnclick = false;
                }
                break;
            case R.id.iv_addFollow_scan:
                goToScanUI();
                break;
            case R.id.iv_addFollow_delete:
                deleteNickName();
                break;
        }
    }

    private void goToMyFollowUI() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 注册广播
     */
    public void registerUpStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // Only the upAttentionState action is handled; its extras tell the adapter
                    // which item's follow state to update.
                    if (intent.getAction().equals("upAttentionState")) {
                        adapter.upItemState(bundle);
                    }
                }
            };
            // The null check above prevents registering a second receiver.
            mContext.registerReceiver(stateReceiver, new IntentFilter("upAttentionState"));
        }
    }

    /**
     * 注销广播
     */
    public void unRegisterUpStateReceiver() {
        if (stateReceiver != null) {
            mContext.unregisterReceiver(stateReceiver);
            // Nulling the field makes repeated unregister calls do nothing and lets register run
            // again.
            stateReceiver = null;
        }
    }

}
