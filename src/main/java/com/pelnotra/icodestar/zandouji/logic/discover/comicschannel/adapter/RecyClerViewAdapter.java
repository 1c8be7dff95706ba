/*
 * Feeds a list of HomeListBean entries into a RecyclerView. Each row's view is built and drawn by
 * a DiscoverDataHolder created with the adapter's type, find id and EventBus tag.
 * onCreateViewHolder gives each new holder an initial bean, and onBindViewHolder swaps in the bean
 * for that position and calls displayUI. Because setType and setEventBusTag are read at creation
 * time, they must be called before rows are created. remove drops the entry with a given info id.
 * upDataUI merges counters and comments from a Bundle into the matching entry and then refreshes.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.ReviewBean;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter.DiscoverDataHolder;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateCommentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;

import java.util.ArrayList;
import java.util.List;

public class RecyClerViewAdapter extends RecyclerView.Adapter<RecyClerViewHolder> {

    private static final String TAG = "RecyClerViewAdapter";

    private Context mContext;
    private List<HomeListBean> datas;

    /**
     * Counts the holders created so far and picks the bean each new holder starts with. It is
     * never reset, not even by clear or setData.
     */
    private int position = 0;

    private String tag;

    private int mType;

    private int mFindId;

    public RecyClerViewAdapter(Context context) {
        this.mContext = context;
        this.datas = new ArrayList<>();
    }

    /**
     * Replaces the whole list, unlike addData, which appends.
     */
    public void setData(List<HomeListBean> dataList) {
        datas.clear();
        datas.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addItem(HomeListBean bean) {
        datas.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the caller must call a notify method before the new rows
     * appear.
     */
    public void addData(List<HomeListBean> dataList) {
        if (datas != null) {
            datas.addAll(dataList);
        }
    }

    /**
     * The loop has no break, so if several entries share the info id, the last one is removed.
     * Only that one entry goes.
     */
    public void remove(int infoId) {


        if(datas.size() == 0)return;//若data内的数据为零的话将不进行删除。

        HomeListBean h = null;
        for(HomeListBean contentBean : datas){
            if(contentBean.getInfo() != null) {
                if (contentBean.getInfo().getInfoId() == infoId) {
                    h = contentBean;
                }
            }
        }
        if (h != null) {
            datas.remove(h);
            notifyDataSetChanged();
        }
    }

    /**
     * EventBus tag
     */
    public void setEventBusTag(String eventBusTag) {
        this.tag = eventBusTag;
    }

    public void clear() {
        if (datas != null) datas.clear();
        notifyDataSetChanged();
    }

    public void refreshData(HomeListBean homeListBean) {
        datas.add(0, homeListBean);
        notifyDataSetChanged();
    }

    public HomeListBean getFirstItem() {
        // Returns null on an empty list instead of throwing.
        return datas != null && datas.size() >= 1 ? datas.get(0) : null;
    }

    public void setType(int type, int findId) {
        this.mType = type;
        this.mFindId = findId;
    }

    @Override
    public RecyClerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Clamps the creation count to the last index. For example, with three items the fifth
        // created holder (position 4) starts with item 2. The bean is replaced at bind anyway.
        HomeListBean homeListBean = datas.get(Math.min(position, datas.size() - 1));
        DiscoverDataHolder holder = new DiscoverDataHolder(mContext, mType, mFindId);
        holder.setEventBusTag(tag);
        holder.setHomeListBean(homeListBean);
        RecyClerViewHolder recyClerViewHolder = new RecyClerViewHolder(holder.getConvertView());
        recyClerViewHolder.setDiscoverDataHolder(holder);
        position++;
        return recyClerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyClerViewHolder holder, int position) {
        // Binding overwrites the bean given at creation, so a recycled holder shows the item for
        // its new position.
        HomeListBean homeListBean = datas.get(position);
        DiscoverDataHolder discoverDataHolder = holder.getDiscoverDataHolder();
        discoverDataHolder.setHomeListBean(homeListBean);
        discoverDataHolder.displayUI();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only in-range positions with an info are inspected. Type ids 10, 11 and 12 map to their
        // own view types; anything else gets the default type.
        if (position >= 0 && datas.size() > 0 && position < datas.size()
                && datas.get(position).getInfo() != null) {
            if (datas.get(position).getInfo().getTypeId() == 10) {
                return 10;
            }
            if (datas.get(position).getInfo().getTypeId() == 11) {
                return 11;
            }
            if (datas.get(position).getInfo().getTypeId() == 12) {
                return 12;
            }
        }
        // Rows with no info, or any other type id, fall back to the base adapter's default view
        // type.
        return super.getItemViewType(position);
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass the notify calls.
     */
    public List<HomeListBean> getDataList() {
        return datas;
    }

    /**
     * 更新子项数据
     */
    public void upDataUI(Bundle bundle) {
        //获取出从新组装的ContentBean
        UpdateContentBean updateContentBean = bundle.getParcelable("contentBean");
        // Expects a parcelable stored under the key "contentBean". A missing value or a content id
        // below 1 leaves the list unchanged.
        if (updateContentBean == null) return;
        int contentId = updateContentBean.getContentId();
        //判断contentId的合法性
        if (contentId < 1) return;
        HomeListBean homeListBean = null;
        int pos = 0;
        // Matches on the entry's info id and stops at the first match.
        for (HomeListBean _contentBean : datas) {
            if (_contentBean.getInfo() != null) {
                if (_contentBean.getInfo().getInfoId() == contentId) {
                    homeListBean = _contentBean;
                    break;
                }
            }
            pos++;
        }

        if (homeListBean != null) {

            // Copies the comment count, collect state, operate, praise and tread values into the
            // matching entry in place.
            homeListBean.getInfo().setComments(updateContentBean.getComments());
            homeListBean.getInfo().setIsCollect(updateContentBean.getIsCollect());
            homeListBean.getInfo().setOperate(updateContentBean.getOperate());
            homeListBean.getInfo().setPraise(updateContentBean.getPraise());
            homeListBean.getInfo().setTread(updateContentBean.getTread());


            List<UpdateCommentBean> commentBeanList = updateContentBean.getCommentBeanList();
            // A null comment list keeps the existing reviews. A non-null list, even an empty one,
            // replaces them with ReviewBeans converted field by field.
            if (commentBeanList != null) {
                int updateCommentBeanListCount = commentBeanList.size();
                ArrayList<ReviewBean> reviewBeanList = new ArrayList<>();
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
