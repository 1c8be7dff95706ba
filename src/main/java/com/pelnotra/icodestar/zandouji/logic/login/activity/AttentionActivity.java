/*
 * Shows a grid of recommended users to follow right after sign-in and sends the chosen ones to the
 * server. The userId and sessionId from the starting Intent are attached to every request and
 * passed on to MainActivity. The recommendList request fills the shared datas list that the
 * adapter and the click listener both read. "Change" asks for the batch after the last shown
 * item's recommendId. Tapping an item toggles its checked flag, and the follow button sends the
 * checked user ids to setAttention. A successful follow, the skip link and a request timeout all
 * lead to MainActivity and finish this screen.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.AttentionListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ResultBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.login.adapter.AttentionAdapter;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.GrapeGridview;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.umeng.analytics.MobclickAgent;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述：推荐关注的UI
 */

@ContentView(R.layout.activity_attention)
public class AttentionActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AttentionActivity";
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_attentionBack;

    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_attentionDes;
    @ViewInject(R.id.but_attention)
    private Button but_attention;
    @ViewInject(R.id.tv_attention_change)
    private TextView tv_attention_change;
    @ViewInject(R.id.tv_attention_jump)
    private TextView tv_attention_jump;
    @ViewInject(R.id.gv_attention_gridView)
    private GrapeGridview gv_attention_gridView;

    /**
     * Holds the datas list and draws the check state of each item.
     */
    private AttentionAdapter mAdapter;

    private ArrayList<AttentionBean> datas;

    private Context context;
    private String strUserId;
    private int userId;
    private String sessionId;
    /**
     * Used for the first request and for the empty-result retry. Neither changeAttention nor the
     * callback updates it, so a retry always re-sends 0.
     */
    private int recommendId = 0;
    /**
     * Allows one automatic retry when the server answers DATA_EMPTY. It is cleared after any
     * success and after the second consecutive empty answer.
     */
    private boolean retried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        setStatusBarColor(R.color.color1);

        context = this;
        initUI();
        initData();

    }

    private void initUI() {
        // The back button is hidden, so this screen is left only through skip, follow, or the
        // timeout path.
        but_attentionBack.setVisibility(View.INVISIBLE);
        tv_attentionDes.setText(getResources().getString(R.string.recommend_attention));
        tv_attention_change.setOnClickListener(this);
        tv_attention_jump.setOnClickListener(this);
        but_attention.setOnClickListener(this);
        mAdapter = new AttentionAdapter(context);
    }


    private void initData() {
        Intent intent = getIntent();
        userId = intent.getIntExtra("userId", 0);
        sessionId = intent.getStringExtra("sessionId");
        // The grid height is known only after layout. Each item is given one fifth of it, for
        // example 1000 px gives 200 px items. The adapter is attached there, and the listener
        // removes itself so this runs once.
        gv_attention_gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mAdapter.setItemHeight((gv_attention_gridView.getHeight()) / 5);
                gv_attention_gridView.setAdapter(mAdapter);
                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN). Older devices use
                // the earlier removeGlobalOnLayoutListener name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    gv_attention_gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gv_attention_gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // The first request is sent without waiting for layout. Its result is stored in the
        // adapter either way and appears once the adapter is attached.
        getData(userId, sessionId, recommendId);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_attention_change:
                changeAttention();
                break;
            case R.id.tv_attention_jump:
                goToMainUI();
                break;
            case R.id.but_attention:
                attention();
                break;
        }
    }

    private void goToMainUI(){
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("userId", userId);
        mainIntent.putExtra("sessionId", sessionId);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Nothing happens when no list is loaded. Otherwise the next batch is requested from the last
     * item's recommendId, and that list replaces the current one.
     */
    private void changeAttention() {
        if (datas != null && datas.size() != 0) {

            int lastId = datas.get(datas.size() - 1).getRecommendId();
            Log.i(TAG, "##### changeAttention:  =======最后一个推荐关注的Id==" + lastId);
            getData(userId, sessionId, lastId);
        }

    }

    /**
     * Builds a comma-separated id list from checked items, for example checked users 12 and 56
     * give "12,56". No checked user shows the failure toast, and with no loaded list nothing
     * happens.
     */
    private void attention() {
        strUserId = "";
        StringBuffer sb = new StringBuffer();
        if (datas != null && datas.size() != 0) {

            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).isCheck()) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(String.valueOf(datas.get(i).getUserId()));
                }
            }
            strUserId = sb.toString();
            if (TextUtils.isEmpty(strUserId)) {
                ZandoJiToast.shows(context, getResources().getString(R.string.attention_failed), Toast.LENGTH_SHORT);

            } else {
                // actType 1 is the value this screen sends for following.
                getAttentionResult(1, strUserId);
            }
        }

    }

    /**
     * Parameters go into request, user and info groups, and commit() is called after all of them
     * and before the post.
     */
    private void getData(int userId, String sessionId, int recommendId) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://server.example/api/index.php");
        params.addRequestParams("interfaceName", "recommendList");
        params.addUserParams("userId", userId);
        params.addUserParams("sessionId", sessionId);
        params.addInfoParams("recommendId", recommendId);
        params.commit();
        Log.i("getData: ", "sessionId: " + sessionId);
        Log.i("getData: ", "userId: " + userId);

        mHttpConnect.post(params, callback);
    }

    /**
     * On success the server list replaces datas. The cast requires AttentionListBean.getUser() to
     * return an ArrayList. Result codes other than success and DATA_EMPTY are ignored.
     */
    private org.xutils.common.Callback.CommonCallback<ZanDouJiDataBean> callback = new org.xutils.common.Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                retried = false;
                AttentionListBean userBeanList = JSON.parseObject(result.getData(), AttentionListBean.class);
                datas = (ArrayList<AttentionBean>) userBeanList.getUser();

                Log.i(TAG, "##### onSuccess:  推荐关注列表 " + datas);
                mAdapter.setDatas(datas);
                mAdapter.notifyDataSetChanged();

                //设置gridview的点击事件
                gridViewItemOnListener();

            } else if (result.getResult().getResultCode() == ServerResponseState.DATA_EMPTY) {
                // The first empty answer triggers one silent retry. A second consecutive one shows
                // the server hint and clears the flag so later loads may retry again.
                if (!retried) {
                    retried = true;
                    getData(userId, sessionId, recommendId);
                } else {
                    retried = false;
                    ZandoJiToast.shows(context, HintUtil.hintLanguage(result.getResult().getResultCode(), context), Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only a socket timeout is handled: it shows a toast and skips to MainActivity. Other
            // errors leave the screen as it is.
            if (ex != null && ex instanceof SocketTimeoutException) {
                ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
                goToMainUI();
            }
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * The listener reads datas at click time, so after a change it toggles items in the newest
     * list.
     */
    private void gridViewItemOnListener() {
        gv_attention_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //关注或取消关注
                boolean check = datas.get(position).isCheck();
                if (!check) {
                    datas.get(position).setCheck(true);
                } else {
                    datas.get(position).setCheck(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //请求服务器，关注或取消关注
    private void getAttentionResult(int actType, String otherUserId) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context,"http://server.example/api/index.php");
        params.addRequestParams("interfaceName","setAttention");
        params.addRequestParams("actType",actType);
        params.addUserParams("userId",userId);
        params.addUserParams("sessionId",sessionId);
        params.addUserParams("otherUserId",otherUserId);
        params.commit();
        mHttpConnect.post(params,resultCallback);
    }
    /**
     * A null result is ignored. On OK the app moves to MainActivity with the same ids as the skip
     * path. Any other code shows the matching hint, and a network error shows the generic failure
     * toast.
     */
    private org.xutils.common.Callback.CommonCallback<ZanDouJiDataBean> resultCallback = new org.xutils.common.Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result != null) {
                ResultBean resultBean = result.getResult();
                int resultCode = resultBean.getResultCode();
                if (resultCode == ServerResponseState.OK) {
                    Intent intent = new Intent(context,MainActivity.class);
                    intent.putExtra("userId",userId);
                    intent.putExtra("sessionId",sessionId);
                    startActivity(intent);
                    finish();
                } else {
                    String errMessage = HintUtil.hintLanguage(resultCode,context);
                    ZandoJiToast.shows(context,errMessage,Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ZandoJiToast.shows(context, getResources().getString(R.string.attention_failed), Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * The Umeng onResume and onPause calls are paired so analytics can time this screen.
     */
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
