/*
 * Shows a list of ComicBookBean subscription entries and lets a logged-in user subscribe to or
 * unsubscribe from each one. getView stores the row position in the shared mPosition and builds a
 * fresh Holder, which inflates the row, binds the bean and hides the divider on the last row.
 * Tapping the row button sends a subscribe request at once; if the entry is already subscribed, it
 * first opens a confirm dialog whose sure button sends the cancel request. The request callback
 * writes the accepted state onto the bean and restyles the button. upItemSate applies a
 * subscription state delivered in a Bundle.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.CommonPopupDialog;
import com.lorvito.fanaolibs.network.HttpConnect;
import com.lorvito.fanaolibs.widget.ZandoJiToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.xutils.common.Callback;

public class HotNetHallAdapter extends BaseAdapter{

    private static final String TAG = "HotNetHallAdapter";
    private Context mContext;
    /**
     * A single HTTP client shared by all row holders for their subscribe requests.
     */
    private HttpConnect mHttpConnect;
    private ArrayList<ComicBookBean> mList;
    /**
     * Shared by all holders: the cancel dialog opened most recently, which onClick dismisses.
     */
    private CommonPopupDialog dialog;
    /**
     * The position of the row getView is building; displayItemUI reads it straight afterwards to
     * decide whether to show the divider.
     */
    private int mPosition;

    public HotNetHallAdapter (Context context){
        mContext = context;
        mHttpConnect = new HttpConnect(context);
        mList = new ArrayList<ComicBookBean>();

    }

    public void addData(ArrayList<ComicBookBean> list) {
        if (mList != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItem(ComicBookBean bean) {
        if (mList != null) {
            mList.add(bean);
        }
        notifyDataSetChanged();
    }

    public void upItemSate(Bundle bundle) {
        // The bundle must carry a parcelable under comicBookBeanState. The last row with the same
        // find id takes only its subscription flag, and the list is refreshed only when some row
        // matched.
        ComicBookBean comicBookBeanState = bundle.getParcelable("comicBookBeanState");
        if (comicBookBeanState != null) {
            int findId = comicBookBeanState.getFindId();
            ComicBookBean comicBookBean = null;
            for (ComicBookBean bean : mList) {
                if (bean.getFindId() == findId) {
                    comicBookBean = bean;
                }
            }
            if (comicBookBean != null) {
                comicBookBean.setIssubscribe(comicBookBeanState.getIssubscribe());
                notifyDataSetChanged();
            }
        }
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
        mPosition = position;
        ComicBookBean comicBookBean = mList.get(position);
        Holder holder = new Holder(mContext);
        // getItemView must run before displayItemUI, because it assigns the bean and the view
        // fields that displayItemUI fills in.
        convertView = holder.getItemView(comicBookBean);
        holder.displayItemUI();
        return convertView;
    }


    /**
     * Binds one row and serves as the click listener for both the row's subscribe button and the
     * confirm dialog's sure and cancel buttons.
     */
    private class Holder implements View.OnClickListener{

        private ComicBookBean mComicBookBean;
        private Context mContext;
        private ImageLoader mImageLoader;
        private DisplayImageOptions imgOptions;
        private TextView tv_line;
        private Button but_subscribeNor;
        private ImageView img;
        private TextView title;
        private TextView subscribeNum;
        private TextView number;
        private TextView description;


        public Holder (Context context) {
            mContext = context;
            mImageLoader = ImageLoader.getInstance();
            // The same placeholder image is shown while loading, for an empty url and on failure;
            // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
            imgOptions = new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.mipmap.wddy_fm).
                    showImageOnFail(R.mipmap.wddy_fm).
                    showImageOnLoading(R.mipmap.wddy_fm).
                    cacheInMemory(true).
                    cacheOnDisk(true).
                    considerExifParams(true).
                    bitmapConfig(Bitmap.Config.RGB_565).
                    imageScaleType(ImageScaleType.EXACTLY).
                    build();
        }


        public View getItemView(ComicBookBean comicBookBean) {
            mComicBookBean = comicBookBean;
            // Inflating with a null parent means the layout_ attributes on the root element of the
            // XML are not applied.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_hotnethall, null);
            img = (ImageView) view.findViewById(R.id.iv_subscribeImg);
            title = (TextView) view.findViewById(R.id.tv_subscribeTitle);
            subscribeNum = (TextView) view.findViewById(R.id.tv_subscribeNum);
            number = (TextView) view.findViewById(R.id.tv_subscribeAuthor); //numbers: 神作
            description = (TextView) view.findViewById(R.id.tv_subscribeContent);
            but_subscribeNor = (Button) view.findViewById(R.id.but_subscribeNor);
            tv_line = (TextView) view.findViewById(R.id.tv_line);
            // The holder is its own listener, so onClick tells the button and the dialog views
            // apart by view id.
            but_subscribeNor.setOnClickListener(this);
            return view;
        }

        public void displayItemUI(){
            if (mComicBookBean != null) {
                mImageLoader.displayImage(mComicBookBean.getColpic(), img, imgOptions);
                title.setText(mComicBookBean.getTitle());
                subscribeNum.setText(mComicBookBean.getSubscribe() + "订阅");
                number.setText(mComicBookBean.getNumber()+"神作");
                description.setText(mComicBookBean.getDescribe());
                // An issubscribe of 0 means not subscribed; any other value gives the subscribed
                // text, colour and background.
                but_subscribeNor.setText(mComicBookBean.getIssubscribe() == 0 ?
                        mContext.getResources().getString(R.string.add_subscription) :
                        mContext.getResources().getString(R.string.yet_subscription));
                but_subscribeNor.setTextColor( mComicBookBean.getIssubscribe() == 0 ?
                        mContext.getResources().getColor(R.color.color28) :
                        mContext.getResources().getColor(R.color.color25));
                but_subscribeNor.setBackgroundResource(mComicBookBean.getIssubscribe() == 0 ?
                        R.drawable.bg_subscribe_but_nor : R.drawable.bg_subscribe_but_pre);
                // Hides the divider under the last row: with 5 items, position 4 equals
                // getCount()-1, so the line is set to GONE.
                if (mPosition==getCount()-1){
                    tv_line.setVisibility(View.GONE);;
                }else {
                    tv_line.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.tv_sure:
                    // Sends actType 0 to unsubscribe and closes the dialog without waiting for the
                    // reply.
                    subscriberOrCancelRequest(0, mComicBookBean.getFindId());
                    dialog.dismiss();
                    break;
                case R.id.tv_cancel:
                    dialog.dismiss();
                    break;
                case R.id.but_subscribeNor:
                    subscriberOrCancel();
                    break;
            }
        }

        private void subscriberOrCancel() {
            // A USER_ID of 0 means no one is logged in, so a login prompt is shown and no request
            // is sent.
            if (BaseConstant.USER_ID == 0) {
                ZandoJiToast.shows(mContext, mContext.getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
            } else {
                // Subscribing (actType 1) needs no confirmation, while unsubscribing goes through
                // the dialog first.
                if (mComicBookBean.getIssubscribe() == 0) {
                    subscriberOrCancelRequest(1, mComicBookBean.getFindId());
                } else {
                    showCancelSubscribeDialog();
                }
            }
        }

        private void showCancelSubscribeDialog() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_cancel_subscribe_dialog, null);
            view.findViewById(R.id.tv_sure).setOnClickListener(this);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            // Kept in the adapter-level field so that onClick can dismiss it later.
            dialog = CommonPopupDialog.builder(mContext, view);
            dialog.show();
        }

        /**
         * Holds the actType of the latest request, which the callback applies to the bean only
         * once the server reports success.
         */
        private int pendingActType;

        private void subscriberOrCancelRequest(int issubscribe,int findId) {
            pendingActType = issubscribe;
            // Posts interface subscribe with findId, the fixed typeId 1 and actType in the info
            // section, plus the user id and session id in the user section; commit is called
            // before posting.
            ZanDouJiRequestParams params = new ZanDouJiRequestParams(mContext, "http://api.example/zdjn/zdjapi/index.php");
            params.addRequestParams("interfaceName", "subscribe");
            params.addInfoParams("findId", findId);
            params.addInfoParams("typeId", 1);
            params.addInfoParams("actType", issubscribe);
            params.addUserParams("userId", BaseConstant.USER_ID);
            params.addUserParams("sessionId", BaseConstant.SESSION_ID);
            params.commit();
            mHttpConnect.post(params, requestCallback);
        }

        private Callback.CommonCallback<ZanDouJiDataBean> requestCallback = new Callback.CommonCallback<ZanDouJiDataBean> () {
            @Override
            public void onSuccess(ZanDouJiDataBean result) {
                // The bean changes only on success, and the button is then restyled the same way
                // displayItemUI does it; otherwise the server's result description is shown as a
                // toast.
                if (result.getResult().isSuccess()) {
                    mComicBookBean.setIssubscribe(pendingActType);
                    but_subscribeNor.setBackgroundResource(mComicBookBean.getIssubscribe() == 0 ?
                            R.drawable.bg_subscribe_but_nor : R.drawable.bg_subscribe_but_pre);
                    but_subscribeNor.setText(mComicBookBean.getIssubscribe() == 0 ?
                            mContext.getResources().getString(R.string.add_subscription) :
                            mContext.getResources().getString(R.string.yet_subscription));
                    but_subscribeNor.setTextColor( mComicBookBean.getIssubscribe() == 0 ?
                            mContext.getResources().getColor(R.color.color28) :
                            mContext.getResources().getColor(R.color.color25));
                    // An actType of 1 shows the subscribe-success text; any other value shows the
                    // cancel-success text.
                    ZandoJiToast.shows(mContext, mComicBookBean.getIssubscribe() == 1 ?
                            mContext.getResources().getString(R.string.subscribe_success) :
                            mContext.getResources().getString(R.string.cancel_subscribe_success), Toast.LENGTH_SHORT);
                } else {
                    ZandoJiToast.shows(mContext, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure shows a fixed network-error toast and leaves the bean and
                // the button unchanged.
                ZandoJiToast.shows(mContext, "请求失败，请检查网络", Toast.LENGTH_SHORT);
            }

            // Nothing needs undoing on cancel or finish, because state changes only in onSuccess.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };


    }
}
