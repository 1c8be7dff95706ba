/*
 * Adapts a list of comic books for a list view and can put one ad block in front of them. When
 * adData is set, getCount adds one row, position 0 gets view type 0 and is filled by an
 * AdDataHolder, and getView reads comic rows from the list at position minus one. Comic rows reuse
 * their views through a ComicHolder kept in the view tag. A click on an ad image first posts a
 * click-count request, then opens a web page, a comic detail page or the login page, depending on
 * the ad's attri and advType and on whether a user is logged in. The subscription state of a
 * listed comic can be changed from outside, with the entry matched by findId, either from a bean
 * or from a Bundle.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AdvBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsDetailActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.AdDataHolder;
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 漫画adapter
 */

public class ComicAdapter extends BaseAdapter {

    /**
     * Holds the comics this adapter shows. The setters below copy elements into this one list, so
     * later changes to the caller's list have no effect here.
     */
    private List<ComicBookBean> comicBookBeanList;
    private BaseActivity baseActivity;
    private static final String TAG = "ComicAdapter";

    /**
     * When this is non-null, an extra header row is shown at adapter position 0; when it is null,
     * the list shows comics only.
     */
    private HomeListBean adData = null;//活动具体数据
    private AdDataHolder adDataHolder = null;
    /**
     * Sent to LoginActivity when an ad needs a login. Nothing in this adapter changes it, so it is
     * always true.
     */
    private boolean isComicsToLogin = true;

    public ComicAdapter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        comicBookBeanList = new ArrayList<ComicBookBean>();
    }

    /**
     * Replaces every entry but does not call notifyDataSetChanged, so the caller must do that for
     * the list to redraw.
     */
    public void setComicBookBeanList(List<ComicBookBean> comicBookBeanList ){
        this.comicBookBeanList.clear();
        this.comicBookBeanList.addAll(comicBookBeanList);
    }

    /**
     * Appends to the current entries. Like the setter, it does not refresh the view.
     */
    public void addComicBookBeanList(List<ComicBookBean> comicBookBeanList ){
        this.comicBookBeanList.addAll(comicBookBeanList);
    }

    public void addAdData(HomeListBean ad) {
        this.adData = ad;
        notifyDataSetChanged();
    }

    /**
     * Copies the subscribe flag to every entry whose findId matches. The list is refreshed
     * whenever the argument is non-null, even if nothing matched.
     */
    public void upDateComicUI(ComicBookBean comicBookBean){

        if (comicBookBean != null){
            for (ComicBookBean bean: comicBookBeanList){
                if (bean.getFindId() == comicBookBean.getFindId()){
                    bean.setIssubscribe(comicBookBean.getIssubscribe());
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Only clears the field. getCount and getItemViewType stop counting the ad row after the next
     * refresh, and this method does not trigger one.
     */
    public void removeAdData() {
        this.adData = null;
    }


    /**
     * Returns the findId of the last comic in the list, or -1 when the list is empty; the ad row
     * plays no part.
     */
    public int getLastItemId(){
        return comicBookBeanList.size() > 0 ? comicBookBeanList.get(comicBookBeanList.size() - 1).getFindId() : -1;
    }

    /**
     * 更新漫画详情订阅状态
     * @param bundle
     */
    public void upItemSate(Bundle bundle) {
        // Expects a parcelable ComicBookBean under the key "comicBookBeanState". A missing key or
        // a null value leaves the list unchanged.
        ComicBookBean comicBookBeanState = bundle.getParcelable("comicBookBeanState");
        if (comicBookBeanState != null) {
            int changeFindId = comicBookBeanState.getFindId();
            ComicBookBean comicBookBean = null;
            // The loop does not stop early, so if several entries share the findId, only the last
            // one is updated.
            for (ComicBookBean comicBookBean1 : comicBookBeanList) {
                if (comicBookBean1.getFindId() == changeFindId) {
                    comicBookBean = comicBookBean1;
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
        // Example: with 3 comics and an ad, the count is 4; with no ad, it is 3.
        return adData == null ? comicBookBeanList.size() : comicBookBeanList.size() + 1;
    }

    @Override
    public ComicBookBean getItem(int position) {
        // Takes an index into the comic list, not an adapter position. When an ad is present,
        // callers must subtract one first, as getView does.
        return comicBookBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so the adapter does not provide stable ids.
        return 0;
    }

    /**
     * Type 0 only when an ad is present and the position is 0; every other case gives type 1. The
     * result must stay below getViewTypeCount.
     */
    public int getItemViewType(int position) {
        int type = 1;
        if (adData != null ) {
            if (position == 0){
                type = 0;
            }else {
                type = 1;
            }
        }
        return type;

    }

    /**
     * 两种布局
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ad row builds a new AdDataHolder and view on every call and ignores convertView.
        // Only comic rows are recycled.
        if (getItemViewType(position) == 0) {
            adDataHolder = new AdDataHolder(baseActivity);
            adDataHolder.setOnImageViewClick(onAdImageClick);
            adDataHolder.setDataList2(adData.getAdvList());

            convertView = adDataHolder.getConvertView();
        } else {
            // convertView is only handed back for the same view type, so a recycled view here
            // always carries a ComicHolder tag.
            ComicHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(baseActivity).inflate(R.layout.item_comic_books, null);
                holder = new ComicHolder(baseActivity);
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ComicHolder) convertView.getTag();
            }
            final ComicBookBean comicBookBean;
            if (adData == null){
                comicBookBean = getItem(position);
            }else {
                // Shifts past the ad row. Example: with an ad, adapter position 1 shows list index
                // 0.
                comicBookBean = getItem(position - 1);
            }
            if (comicBookBean != null) {
                holder.displayUI(comicBookBean);
            }
        }
        return convertView;
    }

    /**
     * 处理广告点击事件
     */
    private View.OnClickListener onAdImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold the AdvBean; a view without one is ignored.
            AdvBean advBean = (AdvBean) v.getTag();
            if (advBean != null) {
                int attri = advBean.getAttri();
                String url = advBean.getUrl();
                String title = advBean.getTitle();
                int advType = advBean.getAdvType();

                String advId = advBean.getAdvId();
                // The click is counted before any check on url or title, so it is posted even when
                // no page is then opened.
                adStatisticsNum(advId);

                Log.i(TAG, "##### onClick:  =====是否需要交互 =" + attri + ";==" + url + ";==" + title + "广告id ==" + advId);

                // Navigation happens only if at least one of url or title is non-null.
                if (url != null || title != null) {
                    // attri 0 opens the target directly. Any other value requires a logged-in
                    // user.
                    if (attri == 0) {
                        if (advBean.getAdvType() != 3){
                        Intent intent = new Intent(baseActivity, WebActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        baseActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(baseActivity, ComicsDetailActivity.class);
                            // For advType 3, the url field must hold a decimal findId;
                            // Integer.valueOf throws NumberFormatException for any other text.
                            intent.putExtra("findId", Integer.valueOf(advBean.getUrl()));
                            intent.putExtra("type", advBean.getAdvType());
                            baseActivity.startActivity(intent);
                        }
                    } else {
                        // A USER_ID above 0 counts as logged in.
                        if (BaseConstant.USER_ID > 0) {
                            if (advBean.getAdvType() != 3){
                            Intent intent1 = new Intent(baseActivity, WebActivity.class);
                            intent1.putExtra("url", url);
                            intent1.putExtra("title", title);
                            baseActivity.startActivity(intent1);
                            } else {
                                Intent intent1 = new Intent(baseActivity, ComicsDetailActivity.class);
                                intent1.putExtra("findId", Integer.valueOf(advBean.getUrl()));
                                intent1.putExtra("type", advBean.getAdvType());
                                baseActivity.startActivity(intent1);
                            }
                        } else {
                            // A user who is not logged in is sent to login, carrying the ad's url,
                            // title and advType.
                            Intent intent2 = new Intent(baseActivity, LoginActivity.class);
                            intent2.putExtra("url", url);
                            intent2.putExtra("title", title);
                            intent2.putExtra("isComicsToLogin", isComicsToLogin);
                            intent2.putExtra("advType",advType);
                            baseActivity.startActivity(intent2);
                        }
                    }


                }

            }

        }
    };

    /**
     * 广告点击统计的回调
     */
    private Callback.CommonCallback<ZanDouJiDataBean> advCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            // Only logs the server result. The click count has no effect on the UI, and the error
            // and cancel handlers below do nothing.
            if (result.getResult().isSuccess()) {
                Log.i(TAG, "##### onSuccess:  === 统计点击广告次数成功！");

            } else {
                String resultDescr = result.getResult().getResultDescr();
                Log.i(TAG, "##### onSuccess:  === 统计点击次数出错啦！" + resultDescr);
            }

        }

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

    /**
     * Builds a click-count request for one ad id and posts it through the activity's shared
     * HttpConnect, with the result going to advCallback.
     */
    private void adStatisticsNum(String advId) {

        ZanDouJiRequestParams params = new ZanDouJiRequestParams(baseActivity, "http://api.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "advCount");
        params.addAdvParams("advId", advId);
        // The parameters are committed after every value is added and before the post.
        params.commit();
        baseActivity.mHttpConnect.post(params, advCallback);
    }
}
