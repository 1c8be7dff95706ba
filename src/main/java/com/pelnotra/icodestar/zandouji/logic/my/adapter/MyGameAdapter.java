/*
 * Feeds a list of followed games in which each row shows a title and a collect button styled from
 * the item's isCollect flag. getView creates or reuses a ViewHolder, points it at the adapter's
 * current list and the row position, then calls displayItem to bind. A button click, when a user
 * id is set, posts a setCollection request through the holder's own HttpConnect. On a successful
 * result the callback flips the flag in place, restyles the button, shows a toast and broadcasts
 * the item's counters through sendDataNotify.
 */
package com.pelnotra.icodestar.zandouji.logic.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.network.HttpConnect;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 我的模块界面关注的游戏适配器
 */
public class MyGameAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, but setData replaces it with the caller's list by reference, so
     * later changes to that list show up on the next bind.
     */
    private List<HomeListBean> mList;// 数据
    private Context mContext;

    public MyGameAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * When a different list is passed, the list held so far is cleared before being dropped, so
     * anyone still holding that old list sees it emptied; passing the current list again only
     * triggers a refresh.
     */
    public void setData(ArrayList<HomeListBean> homeListBeens) {
        if (mList != homeListBeens) {
            mList.clear();
        }
        mList = homeListBeens;
        notifyDataSetChanged();
    }

    public void addItem(HomeListBean bean) {
        mList.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 while the list has at most one item, otherwise at index 1: with an empty
     * list the item becomes row 0, with three items it becomes the second row and the rest shift
     * down.
     */
    public void updateData(HomeListBean homeListBean)
    {
        mList.add(mList.size()<=1?0:1,homeListBean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both branches return the list size, so an empty list gives 0 rows.
        return mList.size() == 0 ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated through ViewHolder only when no recycled view is passed in; every row
        // is bound.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(mContext);
            convertView = holder.getItemView(mList, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled holder still refers to the list and position of the row it last showed,
            // so both are reset before binding, and the divider is recomputed here because
            // getItemView runs only on inflation.
            holder.mHomeListBeens = mList;
            holder.mPosition = position;
            holder.tv_attention_line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }
        holder.displayItem();
        return convertView;
    }

    /**
     * Keeps the list and position of the row it is bound to; the click handler and the request
     * callback both read the item through them.
     */
    class ViewHolder implements View.OnClickListener {
        private Context mContext;
        private List<HomeListBean> mHomeListBeens;
        private int mPosition;
        private TextView tv_gameName;
        private Button but_collection;
        private TextView tv_attention_line;
        /**
         * 请求网络的实例
         */
        private HttpConnect mHttpConnet;

        public ViewHolder(Context mContext) {
            this.mContext = mContext;
            mHttpConnet = new HttpConnect(mContext);
        }
        /**
         * 收藏回调
         */
        private Callback.CommonCallback<ZanDouJiDataBean> collectionCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
            @Override
            public void onSuccess(ZanDouJiDataBean result) {
                // The new state is not read from the response: any non-zero flag becomes 0 and 0
                // becomes 1, then the button gets the same drawable, text and colour choice
                // displayItem uses.
                if (result.getResult().isSuccess()) {
                    InfoBean infoBean = mHomeListBeens.get(mPosition).getInfo();
                    infoBean.setIsCollect(infoBean.getIsCollect() == 0 ? 1 : 0);
                    but_collection.setBackgroundResource(infoBean.getIsCollect() == 0 ?
                            R.drawable.follow_text_no_bg : R.drawable.follow_text_yes_bg);
                    but_collection.setText(infoBean.getIsCollect() == 0 ? R.string.collection_no : R.string.collection_yet);
                    but_collection.setTextColor(infoBean.getIsCollect() == 0 ? mContext.getResources().getColor(R.color.color28) : mContext.getResources().getColor(R.color.color25));

                    ZandoJiToast.shows(mContext, infoBean.getIsCollect() == 0 ?
                            mContext.getResources().getString(
                                    R.string.cancel_collection) : mContext
                            .getResources().getString(
                                    R.string.collection_success), Toast.LENGTH_SHORT);
                    // Sent only after the local flag is flipped, so the broadcast carries the new
                    // isCollect value.
                    sendDataNotify(mHomeListBeens.get(mPosition).getInfo());
                } else {
                    ZandoJiToast.shows(mContext, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request the flag and button are left as they were; only a
                // network-error toast is shown.
                ZandoJiToast.shows(mContext, mContext.getString(R.string.Error_Network), Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        public View getItemView(List<HomeListBean> mHomeListBeens, int mPosition) {
            this.mHomeListBeens = mHomeListBeens;
            this.mPosition = mPosition;
            View itemView = null;
            itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_type_mygame, null);
            tv_gameName = (TextView) itemView.findViewById(R.id.tv_gameName);
            but_collection = (Button) itemView.findViewById(R.id.but_gameCollection);
            but_collection.setOnClickListener(this);
            tv_attention_line = (TextView) itemView.findViewById(R.id.tv_myGame_line);

            // Hides the divider under the last row; this is decided when the view is inflated or
            // reused.
            if (mPosition == getCount() - 1) {
                tv_attention_line.setVisibility(View.GONE);
            } else {
                tv_attention_line.setVisibility(View.VISIBLE);
            }
            return itemView;
        }

        /**
         * An empty or null title falls back to a fixed default name; the button is styled as not
         * collected only when isCollect is exactly 0, and any other value counts as collected.
         */
        public void displayItem() {
            String gameName = mHomeListBeens.get(mPosition).getAdv().getTitle();
            if (TextUtils.isEmpty(gameName)) {
                tv_gameName.setText("赞豆鸡");
            } else {
                tv_gameName.setText(gameName);
            }
            but_collection.setBackgroundResource(mHomeListBeens.get(mPosition).getInfo().getIsCollect() == 0 ? R.drawable.follow_text_no_bg : R.drawable.follow_text_yes_bg);
            but_collection.setText(mHomeListBeens.get(mPosition).getInfo().getIsCollect() == 0 ? R.string.collection_no : R.string.collection_yet);
            but_collection.setTextColor(mHomeListBeens.get(mPosition).getInfo().getIsCollect() == 0 ? mContext.getResources().getColor(R.color.color28) : mContext.getResources().getColor(R.color.color25));
        }

        @Override
        public void onClick(View v) {
            // Only the collect button's id is handled; any other view id does nothing.
            switch (v.getId()) {
                case R.id.but_gameCollection:
                    collection();
                    break;
            }
        }

        // 收藏
        private void collection() {
            // A user id of 0 or below is treated as not logged in, and no request is sent.
            if (BaseConstant.USER_ID > 0) {
                // The type sent is the current state, not the target: an uncollected item
                // (isCollect 0) sends 0, any other value sends 1, and the success callback then
                // flips the flag.
                collectionOrCancel(mHomeListBeens.get(mPosition).getInfo().getIsCollect() == 0 ? 0 : 1);
            } else {
                ZandoJiToast.shows(mContext, "请先登录喔！", Toast.LENGTH_SHORT);
            }
        }

        /**
         * @catalog 收藏与取消收藏
         */
        private void collectionOrCancel(int type) {
            ZanDouJiRequestParams params = new ZanDouJiRequestParams(mContext, "http://service.example/api/index.php");
            params.addRequestParams("interfaceName", "setCollection");
            params.addInfoParams("infoId", mHomeListBeens.get(mPosition).getInfo().getInfoId());
            params.addInfoParams("isCollect", type);
            params.addUserParams("userId", BaseConstant.USER_ID);
            params.addUserParams("sessionId", BaseConstant.SESSION_ID);
            // Called after every info and user parameter has been added, and before the params are
            // handed to post.
            params.commit();
            // The response arrives asynchronously in collectionCallback, which uses the holder's
            // list and position as they are at that moment.
            mHttpConnet.post(params, collectionCallback);
        }
    }

    /**
     * @catalog 更新收藏数据
     */
    private void sendDataNotify(InfoBean info) {
        // Copies the comment, collect, operate, praise and tread values and the info id into a
        // separate bean, so receivers get a snapshot rather than the adapter's InfoBean.
        UpdateContentBean updateContentBean = new UpdateContentBean();
        updateContentBean.setComments(info.getComments());
        updateContentBean.setIsCollect(info.getIsCollect());
        updateContentBean.setOperate(info.getOperate());
        updateContentBean.setPraise(info.getPraise());
        updateContentBean.setTread(info.getTread());
        updateContentBean.setContentId(info.getInfoId());
        // Any receiver registered for the "NewDataAdapter" action gets the bean under the
        // "contentBean" extra and can update its own copy of the same content.
        Intent mIntent = new Intent("NewDataAdapter");
        mIntent.putExtra("contentBean", updateContentBean);
        mContext.sendBroadcast(mIntent);
    }
}
