/*
 * Backs a list view with HomeListBean items. The list can be replaced, appended to, prepended to,
 * pruned by info id or cleared, and each change except addData calls notifyDataSetChanged. getView
 * builds a fresh DiscoverDataHolder for every row and passes it the type, find id and event tag
 * held here. The list can be saved to and restored from the SDK cache as a JSON string under the
 * key new_cache. upDataUI applies a content update carried in a Bundle to the matching item and
 * refreshes it.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.ReviewBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateCommentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends BaseAdapter {
    private static final String TAG = "DiscoverAdapter";
    private Context mContext;
    private List<HomeListBean> datas;
    /**
     * Event-bus tag handed to every row holder in getView; it stays null until setEventBusTag is
     * called.
     */
    private String tag;
    /**
     * Row type and find id are passed unchanged to each DiscoverDataHolder; both are zero until
     * setType is called.
     */
    private int mType;
    private int mFindId;

    public DiscoverAdapter(Context context) {
        mContext = context;
        datas = new ArrayList<HomeListBean>();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to dataList itself do
     * not alter what is shown.
     */
    public void setData(List<HomeListBean> dataList) {
        datas.clear();
        datas.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addItem(HomeListBean homeListBean) {
        datas.add(homeListBean);
        notifyDataSetChanged();
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must notify before the new rows
     * appear.
     */
    public void addData(List<HomeListBean> dataList) {
        if (datas != null) {
            datas.addAll(dataList);
        }
    }

    public void remove(int infoId) {
        if (datas.size() == 0) {
            return;
        }
        HomeListBean h = null;
        // Scans the whole list and keeps the last item whose info id matches, so if ids repeat
        // only that last one is removed; items with null info are skipped.
        for (HomeListBean homeListBean : datas) {
            if (homeListBean.getInfo() != null && homeListBean.getInfo().getInfoId() == infoId) {
                h = homeListBean;
            }
        }
        if (h != null) {
            datas.remove(h);
            notifyDataSetChanged();
        }
    }

    public void setEventBusTag(String t) {
        tag = t;
    }

    public void clear() {
        if (datas != null) {
            datas.clear();
        }
        notifyDataSetChanged();
    }

    public void refreshData(HomeListBean homeListBean) {
        // Inserting at index 0 puts the new item at the top of the list.
        datas.add(0, homeListBean);
        notifyDataSetChanged();
    }

    public HomeListBean getFirstItem() {
        if (datas == null || datas.size() < 1) {
            return null;
        }
        return datas.get(0);
    }

    // 加载缓存，如存在缓存则显示并返回 true，无缓存返回 false
    public boolean loadFromCache() {
        // Reads the JSON string that saveToCache wrote under the same key.
        String data = (String) ZanDouJiSDK.getInstance().getCache(mContext, "new_cache");
        List<HomeListBean> homeListBeanList = JSON.parseArray(data, HomeListBean.class);
        Log.i(TAG, "###loadFromCache: homeListBeanList = " + homeListBeanList);
        if (homeListBeanList != null && homeListBeanList.size() > 0) {
            if (homeListBeanList.get(0).getAdvList() != null) {
            }
            // The first parsed entry is dropped, and only the remaining entries are passed to
            // setData.
            homeListBeanList.remove(0);
            setData(homeListBeanList);
            return true;
        }
        return false;
    }

    public void saveToCache() {
        // An empty list writes nothing, so any earlier cache entry stays in place.
        if (datas != null && datas.size() > 0) {
            Log.i(TAG, "###saveToCache: size = " + datas.size());
            String data = JSON.toJSONString(datas);
            ZanDouJiSDK.getInstance().putCache(mContext, "new_cache", data);
        }
    }

    public void setType(int type, int findId) {
        this.mType = type;
        mFindId = findId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when refreshData or remove
        // changes the items before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeListBean homeListBean = datas.get(position);
        // A new holder and view are built on every call and convertView is not reused; the holder
        // is then stored as the view's tag.
        DiscoverDataHolder holder = new DiscoverDataHolder(mContext, mType, mFindId);
        holder.setEventBusTag(tag);
        holder.setHomeListBean(homeListBean);
        convertView = holder.getConvertView();
        convertView.setTag(holder);
        holder.displayUI();
        return convertView;
    }

    public void upDataUI(Bundle bundle) {
        Log.i(TAG, "##### upDataUI:  更新状态");
        // The bundle must carry a parcelable under contentBean; content ids below 1 are ignored.
        UpdateContentBean updateContentBean = bundle.getParcelable("contentBean");
        if (updateContentBean != null) {
            int contentId = updateContentBean.getContentId();
            if (contentId >= 1) {
                HomeListBean homeListBean = null;
                int pos = 0;
                // Takes the first item whose info id equals the content id; items with null info
                // are skipped.
                for (HomeListBean contentBean : datas) {
                    if (contentBean.getInfo() != null && contentBean.getInfo().getInfoId() == contentId) {
                        homeListBean = contentBean;
                        break;
                    }
                    pos++;
                }
                if (homeListBean != null) {
                    homeListBean.getInfo().setComments(updateContentBean.getComments());
                    homeListBean.getInfo().setIsCollect(updateContentBean.getIsCollect());
                    homeListBean.getInfo().setOperate(updateContentBean.getOperate());
                    homeListBean.getInfo().setPraise(updateContentBean.getPraise());
                    homeListBean.getInfo().setTread(updateContentBean.getTread());
                    // Reviews are replaced only when the update carries a comment list; otherwise
                    // the old reviews stay while the counters and flags still refresh.
                    List<UpdateCommentBean> commentBeanList = updateContentBean.getCommentBeanList();
                    if (commentBeanList != null) {
                        Log.i(TAG, "##### upDataUI: 状态更新完成");
                        int updateCommentBeanListCount = commentBeanList.size();
                        ArrayList<ReviewBean> reviewBeanList = new ArrayList<ReviewBean>();
                        // Each UpdateCommentBean maps field by field onto a new ReviewBean: avatar
                        // url to avatar, message to content, duration to audio length and voice
                        // url to url.
                        for (int i = 0; i < updateCommentBeanListCount; i++) {
                            UpdateCommentBean updateCommentBean = commentBeanList.get(i);
                            ReviewBean reviewBean = new ReviewBean();
                            reviewBean.setUserId(updateCommentBean.getUserId());
                            reviewBean.setAvatar(updateCommentBean.getAvatarUrl());
                            reviewBean.setContent(updateCommentBean.getMessage());
                            reviewBean.setAudioLength(updateCommentBean.getDuration());
                            reviewBean.setReceiveNickName(updateCommentBean.getReceiveNickName());
                            reviewBean.setReceiveUserId(updateCommentBean.getReceiveUserId());
                            reviewBean.setUrl(updateCommentBean.getVoiceUrl());
                            reviewBeanList.add(reviewBean);
                        }
                        homeListBean.setReview(reviewBeanList);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }
}
