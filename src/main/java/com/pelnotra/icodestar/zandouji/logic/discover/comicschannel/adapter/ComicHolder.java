/*
 * Binds one comic row and handles its clicks: tapping the row opens the comic's detail page, and
 * the button subscribes or, after a confirmation dialog, unsubscribes. The holder itself listens
 * to the subscribe button and to the dialog's confirm and cancel views. It shares the bound
 * comicBookBean and the dialog between those handlers. Each holder owns its HttpConnect for the
 * subscribe request. On success, requestCallback flips the bean's flag and restyles the button
 * directly. Because displayUI keeps the very bean object that ComicAdapter holds in its list, that
 * flip also shows up in the adapter's data.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsDetailActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.CommonPopupDialog;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvito.fanaolibs.network.HttpConnect;
import com.lorvito.fanaolibs.widget.ZandoJiToast;

import org.xutils.common.Callback;

/**
 *  漫画订阅列表item
 */
public class ComicHolder implements View.OnClickListener {

    private SimpleDraweeView Comic_PhotoView;
    private Button Comic_Subscribe_Button;
    private TextView Comic_Title;
    private TextView Comic_Info;
    private TextView Comic_Describe;
    /**
     * Created per holder, so each row's subscribe request goes through its own connection. The
     * callback cancels it once a request is done.
     */
    private HttpConnect mHttpConnect;


    private BaseActivity baseActivity;

    private ComicBookBean comicBookBean;
    /**
     * Set by showCancelSubscribeDialog and dismissed from onClick. The tv_sure and tv_cancel views
     * exist only in that dialog, so it is set whenever those cases run.
     */
    private CommonPopupDialog dialog;

    private int position;

    private static final String TAG = "ComicBookHolder";

    private GenericDraweeHierarchy hierarchy;

    public ComicHolder(BaseActivity baseActivity) {

        this.baseActivity = baseActivity;

        mHttpConnect = new HttpConnect(baseActivity);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(baseActivity.getResources());
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(baseActivity.getResources().getColor(R.color.color10));
        hierarchy = builder
                .setFadeDuration(300)
                .setPlaceholderImage(colorDrawable)
                .setFailureImage(colorDrawable)
                .build();

    }

    public void bindViews(View convertView) {

        Comic_PhotoView = (SimpleDraweeView) convertView.findViewById(R.id.Comic_PhotoView);
        Comic_Subscribe_Button = (Button) convertView.findViewById(R.id.Comic_Subscribe_Button);
        Comic_Title = (TextView) convertView.findViewById(R.id.Comic_Title);
        Comic_Info = (TextView) convertView.findViewById(R.id.Comic_Info);
        Comic_Describe = (TextView) convertView.findViewById(R.id.Comic_Describe);

        convertView.setOnClickListener(onItemClick);
        Comic_PhotoView.setHierarchy(hierarchy);

        Comic_Subscribe_Button.setOnClickListener(this);
    }


    /**
     * Must run before any click is handled, because every handler reads comicBookBean.
     */
    public void displayUI(ComicBookBean bean) {

        this.comicBookBean = bean;
        String imgUrl = comicBookBean.getColpic();
        if (!TextUtils.isEmpty(imgUrl)) {
            if (imgUrl.contains("/upload/http")) {
                String oldStr = "http://192.168.21.222/ftp/upload/";
                imgUrl = imgUrl.replace(oldStr, "");
            }
            Comic_PhotoView.setImageURI(imgUrl);
        }

        Comic_Title.setText(comicBookBean.getTitle());
        Comic_Info.setText(comicBookBean.getSubscribe() + "订阅" + " | " + comicBookBean.getNumber() + "神作");
        Comic_Describe.setText(comicBookBean.getDescribe());
        // The label checks for 1, while the color and background below check for 0. With 0 or 1,
        // the two always agree.
        if (comicBookBean.getIssubscribe() == 1){
            Comic_Subscribe_Button.setText("已订阅");
        }else {
            Comic_Subscribe_Button.setText("订阅");
        }
        Comic_Subscribe_Button.setTextColor(comicBookBean.getIssubscribe() == 0 ? baseActivity.getResources().getColor(R.color.color28) : baseActivity.getResources().getColor(R.color.color25));
        Comic_Subscribe_Button.setBackgroundResource(comicBookBean.getIssubscribe() == 0 ? R.drawable.bg_subscribe_but_nor : R.drawable.bg_subscribe_but_pre);
    }

    /**
     * 点击回调
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // Reads the bean that was bound last. The cover path is sent as "avatar" and the title
           // as "nickName" to the detail page.
           int findId = comicBookBean.getFindId();
           String colpic = comicBookBean. getColpic();
           String title = comicBookBean.getTitle();
            Intent intent = new Intent(baseActivity, ComicsDetailActivity.class);
            intent.putExtra("findId",findId);
            intent.putExtra("avatar", colpic);
            intent.putExtra("nickName", title);

            baseActivity.startActivity(intent);

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Comic_Subscribe_Button:
                subscriberOrCancel();
                break;
            case R.id.tv_sure:
                // Confirming the dialog sends actType 0 for the bound comic. The dialog closes
                // right away, before the request returns.
                subscriberOrCancelRequest(0, comicBookBean.getFindId());
                dialog.dismiss();
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            default:
                break;

        }
    }

    /**
     * 订阅或者取消订阅
     */
    private void subscriberOrCancel(){

        // Only a USER_ID of exactly 0 is treated as logged out and stops here with a login prompt.
        if (BaseConstant.USER_ID == 0) {
            ZandoJiToast.shows(baseActivity, baseActivity.getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        } else {
            // Subscribing sends actType 1 at once. Unsubscribing waits for the confirmation
            // dialog, whose confirm button sends actType 0.
            if (comicBookBean.getIssubscribe() == 0) {
                subscriberOrCancelRequest(1,comicBookBean.getFindId());
            } else {
                showCancelSubscribeDialog();
            }
        }
    }

    /**
     * 显示确认取消订阅dialog
     */
    private void showCancelSubscribeDialog(){

        // Each call inflates a new dialog view and replaces the dialog field. The holder is
        // registered as the click listener for both buttons.
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.view_cancel_subscribe_dialog, null);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        dialog = CommonPopupDialog.builder(baseActivity, view);
        dialog.show();
    }

    /**
     *
     * @param actyType 0或1 为数据库的是否字段
     */
    private void subscriberOrCancelRequest(int actyType,int findId) {

        // 订阅请求参数
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(baseActivity, "http://api.example/zdjn/zdjapi/index.php");
        // The request names the subscribe interface, passes the comic's findId, a fixed typeId of
        // 1 and the action, and adds the user id and session id. It is committed before it is
        // posted.
        params.addRequestParams("interfaceName", "subscribe");
        params.addInfoParams("findId", findId);
        params.addInfoParams("typeId", 1);
        params.addInfoParams("actType", actyType);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.commit();
        mHttpConnect.post(params, requestCallback);

    }

    /**
     * 请求订阅 回调
     */
    private Callback.CommonCallback<ZanDouJiDataBean> requestCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                // Flips the local flag rather than reading it from the response. Any value other
                // than 1 becomes 1. Example: 0 becomes 1, and the toast reports that the
                // subscription succeeded.
                comicBookBean.setIssubscribe(comicBookBean.getIssubscribe() == 1 ? 0 : 1);
                // Updates the button in place without notifying the adapter. The adapter's list
                // still holds the new value, because it shares this bean.
                Comic_Subscribe_Button.setBackgroundResource(comicBookBean.getIssubscribe() == 0 ? R.drawable.bg_subscribe_but_nor : R.drawable.bg_subscribe_but_pre);
                Comic_Subscribe_Button.setText(comicBookBean.getIssubscribe() == 0? baseActivity.getResources().getString(R.string.add_subscription) : baseActivity.getResources().getString(R.string.yet_subscription));
                Comic_Subscribe_Button.setTextColor(comicBookBean.getIssubscribe() == 0 ? baseActivity.getResources().getColor(R.color.color28) : baseActivity.getResources().getColor(R.color.color25));
                ZandoJiToast.shows(baseActivity, comicBookBean.getIssubscribe() == 1 ? baseActivity.getResources().getString(R.string.subscribe_success) : baseActivity.getResources().getString(R.string.cancel_subscribe_success), Toast.LENGTH_SHORT);
                mHttpConnect.cancel();
            } else {
                // On a server-side failure, the flag and button stay unchanged and the server's
                // description is shown.
                ZandoJiToast.shows(baseActivity, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // On a network error, the subscription state is not changed.
            ZandoJiToast.shows(baseActivity, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
            // Runs after success, error or cancel, so the connection is released on every path.
            mHttpConnect.cancel();
        }
    };

}
