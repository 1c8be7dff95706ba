/*
 * Backs a feed of HomeListBean rows in which an optional ad entry, a bean with a non-null advList,
 * sits at index 0 and the other rows are content items. The ad is remembered in adData, so
 * setData, updateData, getFirstItem and loadFromCache keep it first and insert or read content
 * after it. Rows are saved as JSON under the "new_cache" key through ZanDouJiSDK. updateUI applies
 * a received UpdateContentBean to the matching row's counters and short review list. The host
 * activity's class picks the DataHolder.PLAT passed to every content row.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.ReviewBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.SpecialActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateCommentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyCollectActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyContributeActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;

import java.util.ArrayList;
import java.util.List;

public class NewDataAdapter extends BaseAdapter {

	private static final String TAG = "NewDataAdapter";
	private BaseActivity context = null;
	private List<HomeListBean> dataList = null;
	/**
	 * One holder shared by all ad rows; getView reuses its view instead of inflating one per row.
	 */
	private AdDataHolder adDataHolder = null;
	/**
	 * The ad entry; once set, setData re-inserts it at index 0 after each reload.
	 */
	private HomeListBean adData = null;
	private String tag;		//fragment tag
	private DataHolder.PLAT plat;

	public NewDataAdapter(BaseActivity context) {
		this.context = context;
		dataList = new ArrayList<HomeListBean>();
		adDataHolder = new AdDataHolder(context);
		// The host activity class is checked once here; any other activity gets NORMAL.
		if(context instanceof SpecialActivity){
			plat = DataHolder.PLAT.ZHUANTI;
		}else if(context instanceof MyCollectActivity){
			plat = DataHolder.PLAT.MY_SHOUCANG;
		}else if(context instanceof UserHomeActivity){
			plat = DataHolder.PLAT.USER_HOME;
		}else if(context instanceof MyContributeActivity){
			plat = DataHolder.PLAT.MY_TOUGAO;
		}else{
			plat = DataHolder.PLAT.NORMAL;
		}
	}
	
	public void setData(List<HomeListBean> beanList) {
		dataList.clear();
		// Copies into the adapter's own list, then puts the ad back at 0: 10 beans plus an ad make
		// 11 rows.
		dataList.addAll(beanList);
		if(adData != null){
			// 添加广告数据
			dataList.add(0, adData);
		}
		notifyDataSetChanged();
	}
	
	public List<HomeListBean> getDataList() {
		return dataList;
	}
	
	public void addItem(HomeListBean bean) {
		dataList.add(bean);
		notifyDataSetChanged();
	}
	
	public void addData(List<HomeListBean> beanList) {
		if (dataList != null) {
			// Appends without notifyDataSetChanged, so the caller must notify before the new rows
			// show.
			dataList.addAll(beanList);
		}
	}
	
	public void remove(int infoId) {
		if (dataList.size() == 0) {
			return;
		}

		HomeListBean removeBean = null;
		// The loop runs to the end, so with duplicate ids the last match is removed; rows whose
		// getInfo is null are skipped.
		for (HomeListBean bean : dataList) {
			if (bean.getInfo() != null && bean.getInfo().getInfoId() == infoId) {
				removeBean = bean;
			}
		}
		if (removeBean != null) {
			dataList.remove(removeBean);
			notifyDataSetChanged();
		}
	}
	
	public void clear() {
		if (dataList != null)
			dataList.clear();
		
		notifyDataSetChanged();
	}
	
	public void refreshData(HomeListBean homeListBean) {
		// Puts the bean ahead of any ad, unlike updateData, which inserts after it.
		dataList.add(0, homeListBean);
		notifyDataSetChanged();
	}
	
	public void setEventBusTag(String tag){
		this.tag = tag;
	}
	
	public void updateData(HomeListBean bean) {
		// Uses index 1 when an ad holds index 0: [ad, a, b] becomes [ad, new, a, b].
		int position = adData != null ? 1 : 0;
		dataList.add(position, bean);
		Log.i(TAG, "##### updateData:  ========刷新之后的集合个数 ==" + dataList.size());
		notifyDataSetChanged();
	}
	
	public void addAdData(HomeListBean data){
		adData = data;
		dataList.add(0, adData);
		notifyDataSetChanged();
	}
	
	public HomeListBean getFirstItem(){
		HomeListBean result = null;
		// Needs one content item, after the ad when there is one.
		if(dataList != null && dataList.size() >= (adData != null ? 2 : 1)){
			// 有广告时第一个为广告
			result = adData != null ? dataList.get(1) : dataList.get(0);
		}
		return result;
	}

	public boolean loadFromCache() {
		String data = (String)ZanDouJiSDK.getInstance().getCache(context, "new_cache");
		List<HomeListBean> beanList = JSON.parseArray(data, HomeListBean.class);
		boolean result = false;
		// A null or empty parse result leaves the adapter untouched and returns false.
		if (beanList != null && beanList.size() > 0) {
			// 缓存的第一项为广告时取出，其余交给setData
			if (beanList.get(0).getAdvList() != null) {
				// The ad is taken out here so that setData puts it back at index 0 through adData
				// instead of holding it twice.
				adData = beanList.get(0);
				beanList.remove(0);
			}
			setData(beanList);
			result = true;
		}
		return result;
	}
	
	public void saveToCache() {
		if(dataList != null && dataList.size() > 0){
			// The whole list is saved, ad included, which is why loadFromCache checks entry 0 for
			// an advList.
			String data = JSON.toJSONString(dataList);
			ZanDouJiSDK.getInstance().putCache(context, "new_cache", data);
		}
	}
	
	public void deleteCacheData(){
		ZanDouJiSDK.getInstance().deleteCache(context, "new_cache");
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeListBean homeListBean = dataList.get(position);
		// A non-null advList marks the ad row, whatever its position.
		if (homeListBean.getAdvList() != null) {
			adDataHolder.setDataList(homeListBean.getAdvList());
			convertView = adDataHolder.getConvertView();
		} else {
			// Content rows get a new DataHolder each time; convertView is not reused.
			DataHolder dataHolder = new DataHolder(context);
			dataHolder.setEventBusTag(tag);
			dataHolder.setHomeListBean(homeListBean);
			convertView = dataHolder.getConvertView();
			convertView.setTag(dataHolder);
			dataHolder.which(plat);
			dataHolder.setPosition(position);
			dataHolder.displayUI();
		}
		return convertView;
	}

	public void updateUI(Bundle data) {
		UpdateContentBean updateBean = data.getParcelable("contentBean");
		
		if(updateBean != null){
			int contentId = updateBean.getContentId();
			// Content ids below 1 are ignored.
			if(contentId >= 1){
				HomeListBean targetBean = null;
				int index = 0;
				// Linear search that stops at the first row whose info id matches.
				for(HomeListBean bean : dataList){
					if(bean.getInfo() != null){
						if (bean.getInfo().getInfoId() == contentId){
							targetBean = bean;
							break;
						}
					}
					index++;
				}
				
				if(targetBean != null){
					// 更新数据
					targetBean.getInfo().setComments(updateBean.getComments());
					targetBean.getInfo().setIsCollect(updateBean.getIsCollect());
					targetBean.getInfo().setOperate(updateBean.getOperate());
					targetBean.getInfo().setPraise(updateBean.getPraise());
					targetBean.getInfo().setTread(updateBean.getTread());
					
					List<UpdateCommentBean> updateBeanList = updateBean.getCommentBeanList();
					// The review list is replaced only if comments came with the update; a null
					// list keeps the old reviews.
					if(updateBeanList != null){
						int commentSize = updateBeanList.size();
						ArrayList<ReviewBean> reviewBeanList = new ArrayList<ReviewBean>();
						for(int i = 0; i < commentSize; i++){
							Log.i(TAG, "##### updateUI:     ==============更新评论 ====");
							UpdateCommentBean updateCommentBean = updateBeanList.get(i);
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
						targetBean.setReview(reviewBeanList);
					}
					
					// Redraws only when a row matched.
					notifyDataSetChanged();
				}
			}
		}
	}

}
