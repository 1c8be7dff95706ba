/*
 * Shows a list of people as rows with avatar, nickname, signature and a follow button, and lets
 * the user follow or unfollow each one over the network. The adapter owns the list of
 * AttentionBean items: addData replaces it, addItem appends to it, and upItemState patches the
 * follow flag of a matching user from a Bundle. Each getView builds a new Holder, which inflates
 * one row, binds it and handles its button click. A click posts a setAttention request through the
 * adapter's shared HttpConnect, and the callback flips the bean's flag and repaints that row's
 * button in place.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter;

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

import org.xutils.common.Callback;

/**
 * 热门人物公共
 */

public class HotPeopleHallCommonAdapter extends BaseAdapter {

    private final static String TAG="HotPeopleHallCommonAdapter";

    /**
     * Shared by every row's Holder for follow requests; the callback calls cancel on it once a
     * response has been handled.
     */
    private HttpConnect mHttpConnect;
    private Context mContext;
    /**
     * Backing data, where row position N is index N; an isAttention of 0 means not followed, and
     * any other value is shown as followed.
     */
    private ArrayList<AttentionBean> mList;

    public HotPeopleHallCommonAdapter(Context context){
        mContext=context;
        mHttpConnect =new HttpConnect(context);

        mList=new ArrayList<>();
    }

    /**
     * Replaces rather than appends: the current rows are dropped before the new list is copied in,
     * so passing an empty list clears the view.
     */
    public void addData(ArrayList<AttentionBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(AttentionBean bean){
        mList.add(bean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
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

        AttentionBean attentionBean=mList.get(position);
        // Every call builds a fresh Holder and row view, so per-row state lives in that Holder;
        // getItemView must run before displayItemView because it sets the bean and finds the views
        // that displayItemView fills.
        Holder holder=new Holder(mContext);
        View view=holder.getItemView(attentionBean,position);
        holder.displayItemView();

        return view;
    }

    /**
     * Expects the changed bean under the key attentionBeanState, and a missing entry does nothing.
     * Rows are matched by userId, and if several rows share that id only the last one scanned is
     * updated.
     */
    public void upItemState(Bundle bundle){
        AttentionBean attentionBeanState= bundle.getParcelable("attentionBeanState");

        if (attentionBeanState!=null) {

            int userId = attentionBeanState.getUserId();
            AttentionBean attentionBean = null;

            for (AttentionBean bean : mList) {
                if (bean.getUserId() == userId) {
                    attentionBean = bean;
                }
            }

            if (attentionBean != null) {
                attentionBean.setIsAttention(attentionBeanState.getIsAttention());
                notifyDataSetChanged();

            }
        }

    }


    /**
     * Binds one row and listens for its clicks, keeping that row's bean and views so the network
     * callback can repaint the same button.
     */
    private class Holder implements View.OnClickListener {

        private ImageView img;
        private TextView name,content;
        private Button butAttention;
        private TextView tvLine;

        private Context mContext;
        private ImageLoader mImageLoader;
        private DisplayImageOptions optionPortrait;
        private AttentionBean mAttentionBean;
        private int mPosition;

        /**
         * The avatar options show the default head image while loading, for an empty URI and on
         * failure; the result is drawn as a circle and cached in memory and on disk.
         */
        public Holder(Context context){
            mContext=context;
            //初始化相关
            mImageLoader=ImageLoader.getInstance();
            //初始化相关
            optionPortrait=new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.gr_head)
                    .showImageForEmptyUri(R.mipmap.gr_head)
                    .showImageOnFail(R.mipmap.gr_head)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new CircleBitmapDisplayer(0,0))
                    .build();

        }

        public View getItemView(AttentionBean attentionBean,int position){
            mAttentionBean=attentionBean;
            mPosition=position;
            View view= LayoutInflater.from(mContext).inflate(R.layout.view_item_hotpeoplehall,null);

            img= (ImageView) view.findViewById(R.id.iv_peopleIcon);
            name= (TextView) view.findViewById(R.id.tv_peopleName);
            content= (TextView) view.findViewById(R.id.tv_content);
            butAttention= (Button) view.findViewById(R.id.but_attention);
                butAttention.setOnClickListener(this);

            tvLine= (TextView) view.findViewById(R.id.tv_line);
            // The divider is hidden only for the last position; for example, with 5 items,
            // position 4 shows no line.
            if (mPosition==getCount()-1){

                tvLine.setVisibility(View.GONE);
            }else{

                tvLine.setVisibility(View.VISIBLE);
            }


            return view;
        }

        public void displayItemView(){

            if (mAttentionBean!=null){

                mImageLoader.displayImage(mAttentionBean.getAvatar(),img,optionPortrait);
                name.setText(mAttentionBean.getNickName());
                String attentionSignature=mAttentionBean.getSignature();
                // A null or empty signature falls back to the default signature string.
                if(TextUtils.isEmpty(attentionSignature)){

                    content.setText(mContext.getResources().getString(R.string.signature));
                }else{
                    content.setText(attentionSignature);
                }
                // The button look follows isAttention: 0 gives the not-followed background, text
                // and color28, and any other value gives the followed set. The success callback
                // repeats this mapping, so both places must change together.
                butAttention.setBackgroundResource(mAttentionBean.getIsAttention()==0? R.drawable.follow_text_no_bg:R.drawable.follow_text_yes_bg);
                butAttention.setText(mAttentionBean.getIsAttention()==0?
                        mContext.getResources().getString(R.string.attention_no):mContext.getResources().getString(R.string.attention_yet));
                butAttention.setTextColor(mAttentionBean.getIsAttention()==0?
                        mContext.getResources().getColor(R.color.color28):mContext.getResources().getColor(R.color.color25));

            }

        }

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.but_attention://关注

                    requestAttention();

                    break;

            }

        }

        private void requestAttention(){

            // A positive USER_ID counts as logged in; otherwise only a login prompt toast is shown
            // and no request is sent.
            if (BaseConstant.USER_ID>0){

                // Requests the opposite of the current state: an isAttention of 0 sends 1, and
                // anything else sends 0.
                noAttentionOrAttention(mAttentionBean.getIsAttention()==0? 1:0);

            }else{

                ZandoJiToast.shows(mContext,"请先登录喔！",Toast.LENGTH_SHORT);
            }

        }

        private void noAttentionOrAttention(int actType){

            String url="http://api.example/app/index.php";
            final ZanDouJiRequestParams requestParams=new ZanDouJiRequestParams(mContext,url);

            requestParams.addRequestParams("interfaceName","setAttention");
            requestParams.addRequestParams("actType",actType);//1关注 0取消关注
            requestParams.addUserParams("userId", BaseConstant.USER_ID);
            requestParams.addUserParams("sessionId",BaseConstant.SESSION_ID);
            requestParams.addUserParams("otherUserId",mAttentionBean.getUserId());
            requestParams.commit();

            // The result arrives in attentionCallback on this same Holder, which still points at
            // this row's bean and button.
            mHttpConnect.post(requestParams,attentionCallback);

        }

        private Callback.CommonCallback<ZanDouJiDataBean> attentionCallback=new Callback.CommonCallback<ZanDouJiDataBean>() {
            @Override
            public void onSuccess(ZanDouJiDataBean result) {

                // On server success the local flag is flipped rather than read back (for example,
                // 0 becomes 1). The button is then repainted, and the new value chooses between
                // the follow-success and cancel-success toast.
                if(result.getResult().isSuccess()){

                    mAttentionBean.setIsAttention(mAttentionBean.getIsAttention()==0? 1:0);

                    butAttention.setBackgroundResource(mAttentionBean.getIsAttention()==0? R.drawable.follow_text_no_bg:R.drawable.follow_text_yes_bg);
                    butAttention.setText(mAttentionBean.getIsAttention()==0?
                            mContext.getResources().getString(R.string.attention_no):mContext.getResources().getString(R.string.attention_yet));
                    butAttention.setTextColor(mAttentionBean.getIsAttention()==0?
                            mContext.getResources().getColor(R.color.color28):mContext.getResources().getColor(R.color.color25));

                    ZandoJiToast.shows(mContext,mAttentionBean.getIsAttention()==1?
                            mContext.getResources().getString(R.string.attention_success):mContext.getResources().getString(R.string.cancel_success),Toast.LENGTH_SHORT);

                    mHttpConnect.cancel();

                }else{
                    // A refusal shows the server's own description and leaves the flag unchanged.
                    ZandoJiToast.shows(mContext,result.getResult().getResultDescr(),Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure leaves the flag and the button unchanged.
                ZandoJiToast.shows(mContext,"网络异常，请稍后重试",Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the shared connection is cancelled once
                // every request ends.
                mHttpConnect.cancel();
            }
        };


    }
}
