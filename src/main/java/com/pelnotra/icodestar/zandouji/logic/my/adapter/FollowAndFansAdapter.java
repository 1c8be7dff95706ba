/*
 * Shows the follow and fan ListViews, with one row for each AttentionBean in a list the adapter
 * owns. getView builds a new ViewHolder for every row; the holder inflates the row, binds the bean
 * and keeps a reference to it. The follow button first requires a logged-in user, meaning
 * BaseConstant.USER_ID > 0. It then posts a follow or unfollow request and, on success, flips the
 * bean's state in place and restyles the button. Outside events reach the list through two
 * methods: upItemState changes only a row's follow state, and upListViewUI inserts or removes a
 * whole row.
 */
package com.pelnotra.icodestar.zandouji.logic.my.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.network.HttpConnect;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 关注和粉丝的ListView适配器
 */
public class FollowAndFansAdapter extends BaseAdapter {
    private static final String TAG = "FollowAndFansAdapter";
    /**
     * setData replaces this with a fresh copy; the other methods change it in place. Holders keep
     * references to its elements, so their state changes show up here.
     */
    private List<AttentionBean> mDatas;
    private Context context;

    public FollowAndFansAdapter(Context mContext){
        this.context = mContext;
        mDatas = new ArrayList<>();
    }

    /**
     * Keeps a shallow copy of datas. Later changes to the caller's list don't change the rows, but
     * changes to the beans themselves do. A null datas throws from the ArrayList constructor after
     * the old list has already been cleared.
     */
    public void setData(List<AttentionBean> datas){
        this.mDatas.clear();
        this.mDatas = new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    /**
     * 在列表顶部添加一条数据并刷新ListView
     */
    public void updateData(AttentionBean attentionBean){
        // Inserts at index 0 without checking for an existing row of the same user, so that user
        // can then appear twice; upListViewUI does make that check.
        mDatas.add(0, attentionBean);
        notifyDataSetChanged();
    }

    /**
     * 添加一条关注
     */
    public void addItem(AttentionBean bean){
        // Appends at the end, unlike updateData.
        mDatas.add(bean);
        notifyDataSetChanged();
    }

    /**
     * 更改列表中对应用户的关注UI状态
     */
    public void upItemState(Bundle bundle){
        // Expects the updated bean under "attentionBeanState". The loop keeps the last row with
        // that userId, and only that row's follow state changes; with no match there is no redraw.
        AttentionBean tempAttNew = bundle.getParcelable("attentionBeanState");
        if (tempAttNew != null){
            int userID = tempAttNew.getUserId();
            AttentionBean temp = null;
            for (AttentionBean bean : mDatas){
                if(bean.getUserId() == userID)
                    temp = bean;
            }
            if(temp != null){
                temp.setIsAttention(tempAttNew.getIsAttention());
                notifyDataSetChanged();
            }
        }
    }
    /**
     * 根据关注状态在列表中添加或移除对应用户
     */
    public void upListViewUI(Bundle bundle) {
        // Expects a non-null bean under the key "listView"; its isAttention picks the action.
        // Example: rows hold users 7 and 9. A bean for user 9 with isAttention 0 leaves only 7;
        // the same bean with 1 leaves both rows unchanged.
        AttentionBean temp = bundle.getParcelable("listView");
        int is_attention = temp.getIsAttention();
        int mUserID = temp.getUserId();
        // Only exactly 1 adds. The user goes to the top, and only if no row already has that
        // userId.
        if (is_attention == 1){
            boolean exists = false;
            for (AttentionBean bean : mDatas){
                if (bean.getUserId() == mUserID){
                    exists = true;
                }
            }
            if (!exists){
                mDatas.add(0, temp);
            }
        }else {
            // Any other value removes rows. Removing goes through the Iterator, because removing
            // from mDatas inside a for-each would throw ConcurrentModificationException. Every
            // matching row is removed, not just the first.
            Iterator<AttentionBean> iterator = mDatas.iterator();
            while (iterator.hasNext()){
                if (iterator.next().getUserId() == mUserID){
                    iterator.remove();
                }
            }
        }
        // Redraws in both branches, even when nothing was added or removed.
        notifyDataSetChanged();
    }

    public void clear(){
        // Empties the rows without notifying, so pair it with a method that does.
        if (mDatas != null) {
            mDatas.clear();
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions and shift when upListViewUI or updateData inserts or removes rows
        // before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused. A new holder inflates and binds a fresh row on every call,
        // and getItemView must come before displayItemUI.
        AttentionBean attentionBean = mDatas.get(position);
        ViewHolder viewHolder = new ViewHolder(context);
        View view = viewHolder.getItemView(attentionBean, position);
        viewHolder.displayItemUI();
        return view;
    }

    /**
     * Each instance belongs to one inflated row. It is that row's button listener and holds the
     * bean, the views and its own HttpConnect used by the reply callback.
     */
    private class ViewHolder implements View.OnClickListener{
        private Context mContext;
        private AttentionBean mAttentionBean;
        private ImageView iv_followIcon;
        private TextView tv_userName;
        private Button but_attention;
        private TextView tv_signature;
        private TextView tv_line;
        private int mPosition;
        private HttpConnect mHttpConnect;
        private ImageLoader mImageLoader;
        private DisplayImageOptions optionPortrait;

        public ViewHolder(Context context){
            mContext = context;
            mHttpConnect = new HttpConnect(context);
            mImageLoader = ImageLoader.getInstance();
            optionPortrait = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.gr_head)		// resource or drawable
                    .showImageForEmptyUri(R.mipmap.gr_head)	// resource or drawable
                    .showImageOnFail(R.mipmap.gr_head)			// resource or drawable
                    .cacheInMemory(true)					// default = false
                    .cacheOnDisk(true)						// default = false
                    .considerExifParams(true)				// default = false
                    .bitmapConfig(Bitmap.Config.RGB_565)		// default = ARGB_8888
                    .imageScaleType(ImageScaleType.EXACTLY)	// default = IN_SAMPLE_POWER_OF_2
                    .displayer(new CircleBitmapDisplayer(0, 0.0F))
                    .build();
        }

        public View getItemView(AttentionBean attentionBean, int position){
            this.mAttentionBean = attentionBean;
            this.mPosition = position;
            // Inflating with a null parent means the row root's layout params are not resolved
            // against the ListView.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_type_follow_and_fans, null);
            iv_followIcon = (ImageView) convertView.findViewById(R.id.iv_followIcon);
            tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
            but_attention = (Button) convertView.findViewById(R.id.but_attention);
            but_attention.setOnClickListener(this);
            tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
            tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            return convertView;
        }

        public void displayItemUI(){
            if (mAttentionBean != null){
                mImageLoader.displayImage(mAttentionBean.getAvatar(), iv_followIcon, optionPortrait);
                tv_userName.setText(mAttentionBean.getNickName());
                String signature = mAttentionBean.getSignature();
                if(TextUtils.isEmpty(signature)){
                    tv_signature.setText(mContext.getResources().getString(R.string.signature));
                }else {
                    tv_signature.setText(signature);
                }
                but_attention.setBackgroundResource(mAttentionBean.getIsAttention() == 0 ?
                        R.drawable.follow_text_no_bg : R.drawable.follow_text_yes_bg);
                but_attention.setText(mAttentionBean.getIsAttention()== 0 ?
                        mContext.getResources().getString(R.string.attention_no) : mContext.getResources().getString(R.string.attention_yet));
                but_attention.setTextColor(mAttentionBean.getIsAttention() == 0?
                        mContext.getResources().getColor(R.color.color28): mContext.getResources().getColor(R.color.color25));
                // Hides the divider on the last row only, and only when the bean is non-null. With
                // 3 rows, position 2 gets GONE and positions 0 and 1 get VISIBLE. getCount is read
                // at bind time, so an earlier last row keeps its state until it is rebound.
                if (mPosition == getCount() -1){
                    tv_line.setVisibility(View.GONE);
                }else {
                    tv_line.setVisibility(View.VISIBLE);
                }
            }
        }


        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.but_attention:
                    requestAttention();
                    break;
                default:
                    break;
            }

        }
        /**
         * 判断是否登陆
         */
        private void requestAttention() {
            // A USER_ID of 0 or less counts as not logged in. No request is sent, and a toast asks
            // the user to log in.
            if(BaseConstant.USER_ID > 0) {
                // Requests the opposite of the current state: 0 sends 1 (follow), and any other
                // value sends 0 (unfollow).
                noAttentionOrAttention(mAttentionBean.getIsAttention() == 0?1:0);
            }else {
                ZandoJiToast.shows(mContext, "请先登录喔！", Toast.LENGTH_SHORT);
            }
        }
        /**
         * 发送关注或取消关注请求 （1关注 0取消关注）
         */
        private void noAttentionOrAttention(int is_attention) {
            // The request carries actType, the logged-in user's id and session, and the row user's
            // id; commit runs before post.
            ZanDouJiRequestParams params = new ZanDouJiRequestParams(mContext, "http://app.example/api/index.php");
            params.addRequestParams("interfaceName", "setAttention");
            params.addRequestParams("actType", is_attention);
            params.addUserParams("userId", BaseConstant.USER_ID);
            params.addUserParams("sessionId", BaseConstant.SESSION_ID);
            params.addUserParams("otherUserId", mAttentionBean.getUserId());
            params.commit();
            mHttpConnect.post(params, attentionCallback);
        }

        /**
         * A field initializer, so each holder has its own callback tied to its own bean and
         * button.
         */
        private Callback.CommonCallback<ZanDouJiDataBean> attentionCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error only toasts; the bean and the button keep their old state.
                ZandoJiToast.shows(mContext, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished last, after success, error or cancel, so the holder's
                // HttpConnect is cancelled on every path.
                mHttpConnect.cancel();
            }

            @Override
            public void onSuccess(ZanDouJiDataBean result) {
                // Only the server's success flag leads to a change. The bean is flipped from its
                // current value, which also updates the same element in mDatas, and the button is
                // restyled with the rules used in displayItemUI. No broadcast is sent from here.
                if(result.getResult().isSuccess()){
                    mAttentionBean.setIsAttention((mAttentionBean.getIsAttention() == 0?1:0));
                    but_attention.setBackgroundResource(mAttentionBean.getIsAttention() == 0 ?
                            R.drawable.follow_text_no_bg : R.drawable.follow_text_yes_bg);
                    but_attention.setText(mAttentionBean.getIsAttention()== 0 ?
                            mContext.getResources().getString(R.string.attention_no) : mContext.getResources().getString(R.string.attention_yet));
                    but_attention.setTextColor(mAttentionBean.getIsAttention() == 0?
                            mContext.getResources().getColor(R.color.color28): mContext.getResources().getColor(R.color.color25));
                    // The toast follows the new state: 1 means a follow just succeeded, and any
                    // other value means an unfollow.
                    ZandoJiToast.shows(mContext, mAttentionBean.getIsAttention() == 1 ?
                            mContext.getResources().getString(R.string.attention_success) :
                            mContext.getResources().getString(R.string.cancel_success), Toast.LENGTH_SHORT);
                    mHttpConnect.cancel();
                }else {
                    // On a server-side failure the server's description is shown and the row stays
                    // as it was.
                    ZandoJiToast.shows(mContext, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                }
            }
        };
    }
}
