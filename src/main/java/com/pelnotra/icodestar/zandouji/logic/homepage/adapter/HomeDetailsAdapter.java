/*
 * Feeds a detail list in two layouts. In content mode (isShowInfo false), row 0 draws the InfoBean
 * through a DataHolder, row 1 is the comment title or an empty-comments notice, and rows from 2 on
 * are comments drawn by CommentDataHolder. In info mode the content row is dropped and every row
 * moves up by one. setContent must run first, because it stores the InfoBean and takes a snapshot
 * of its counters in updateBean. Later, sendDataNotify packs up to five comments, and
 * sendDataNotifyInternal compares the live InfoBean with that snapshot, sending an Intent with
 * action "NewDataAdapter" only when a counter differs.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.adapter;

import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AppMarketBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.adapter.CommentDataHolder;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateCommentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyBoardView;

import java.util.ArrayList;
import java.util.List;

public class HomeDetailsAdapter extends BaseAdapter{

	private static final String TAG = "HomeDetailsAdapter";
	private BaseActivity context = null;
	private InfoBean infoBean;
	private List<CommentBean> commentBeanList = null;
	/**
	 * DataHolder built for the content row. It stays null until getView draws row 0; while it is
	 * null and info mode is off, sendDataNotify sends no comments.
	 */
	private DataHolder holder;
	/**
	 * Snapshot of the InfoBean counters, taken in setContent. sendDataNotifyInternal compares
	 * against it and does nothing while it is null.
	 */
	private UpdateContentBean updateBean;
	/**
	 * Read only by getCount when there are no comments: it adds a second row for the empty notice.
	 */
	private boolean isShowEmptyView = false;	// 是否显示空列表
	private String tag;		//fragment tag
	/**
	 * When true, the content row is left out, so comments are offset by one position instead of
	 * two.
	 */
	private boolean isShowInfo;
	private ReplyBoardView replyBoardView;
	private ArrayList<AppMarketBean> appMarketBeanArrayList;
	/**评论title视图*/
	private View commentTitleView;

	public HomeDetailsAdapter(BaseActivity context, ReplyBoardView replyBoardView) {
		this.context = context;
		this.isShowEmptyView = false;
		this.commentBeanList = new ArrayList<CommentBean>();
		this.replyBoardView = replyBoardView;
		ImageOptionUtils.initExpressionSize(context);
	}

	public void setContent(InfoBean bean) {
		infoBean = bean;
		// The snapshot is taken here, so counter changes made afterwards, such as addCommentCount,
		// are what sendDataNotifyInternal detects.
		updateBean = getUpdateBean(bean);
		Log.i(TAG, "##### setContent: ");
	}
	
	public void setAppMarket(ArrayList<AppMarketBean> appMarketBeanArrayList){
		this.appMarketBeanArrayList = appMarketBeanArrayList;
	}

	public void setShowInfo(boolean showInfo){
		isShowInfo = showInfo;
	}

	public void setEventBusTag(String tag){
		this.tag = tag;
	}

	public void addCommentCount() {
		// Changes infoBean directly, so setContent must have been called first; the new count then
		// differs from updateBean and triggers the next broadcast.
		infoBean.setComments(infoBean.getComments() + 1);
	}

	public void setComment(List<CommentBean> beanList) {
		if(commentBeanList != null) {
			commentBeanList.clear();
		}
		// The incoming list is stored by reference, not copied, so later addComment calls append
		// to the caller's list.
		commentBeanList = beanList;
		notifyDataSetChanged();
	}

	public void addComment(List<CommentBean> beanList) {
		commentBeanList.addAll(beanList);
		notifyDataSetChanged();
	}

	public void showEmptyView(boolean isShow) {
		isShowEmptyView = isShow;
	}

	/**获取评论title在父容器里的top值*/
	public int getCommentTitleTop(){
		// Stays 0 when the title row has never been drawn; otherwise it is the top of the row's
		// visible part in screen coordinates from getGlobalVisibleRect.
		int top = 0;
		if(commentTitleView != null){
			Rect rect = new Rect();
			commentTitleView.getGlobalVisibleRect(rect);
			top = rect.top;
		}
		return top;
	}

	@Override
	public int getCount() {
		Log.i(TAG, "##### getCount: ");
		// Content mode: no InfoBean gives 0 rows; no comments gives 1, or 2 with the empty notice;
		// 3 comments give 5 (content, title, 3 comments). Info mode: 3 comments give 4 (title plus
		// comments), and infoBean is not checked.
		return isShowInfo ? commentBeanList.size() + 1
				: infoBean == null ? 0
				: commentBeanList == null  || commentBeanList.size() == 0
				? (isShowEmptyView ? 2 : 1)
				: commentBeanList.size() + 2;
	}

	public int getCommentCount(){
		Log.i(TAG, "##### getCommentCount: ");
		return commentBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		Log.i(TAG, "##### getItem: ");
		// The title row returns null: position 0 in info mode, position 1 in content mode. In
		// content mode, comments start at position 2.
		Object obj = null;
		if(isShowInfo){
			if(position > 0){
				obj = commentBeanList.get(position-1);
			}
		}
		else {
			if(position == 0){
				obj = infoBean;
			}
			else if(position > 1){
				obj = commentBeanList.get(position - 2);
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		Log.i(TAG, "##### getItemId: ");
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		Log.i(TAG, "##### getItemViewType: ");
		// Types are 0 for the content row, 1 for the comment title or empty notice, and 2 for a
		// comment; getViewTypeCount returns 3 to match.
		if(isShowInfo){
			return position == 0 ? 1 : 2;
		}
		else {
			if(position == 0) { // 如果是第一个则显示内容，类型为0
				return 0;
			} else if (position == 1) {
				return 1;
			}else{
				return 2;
			}
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "##### getView: ");
		// The content row builds a new DataHolder on every call and ignores convertView; the
		// newest holder is kept in the field.
		if(getItemViewType(position) == 0) {
			Log.i(TAG, "##### getView: 显示内容");
			HomeListBean homeListBean = new HomeListBean();
			homeListBean.setAppMarket(appMarketBeanArrayList);
			homeListBean.setInfo(infoBean);
			holder = new DataHolder(context);
			holder.setHomeListBean(homeListBean);
			convertView = holder.getConvertView();
			convertView.setTag(holder);
			holder.displayUI();
		} else if(getItemViewType(position) == 1) {
			Log.i(TAG, "##### getView: 显示评论");
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_jiyu_comment_title, null);
			commentTitleView = convertView;
			// With no comments the row becomes the empty notice, given a fixed height of 1000
			// pixels.
			if (getCommentCount() > 0) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_jiyu_comment_title, null);
				commentTitleView = convertView;
			} else {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						1000);
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_jiyu_list_empty, null);
				TextView ListEmpty_Tips_Text = (TextView) convertView
						.findViewById(R.id.ListEmpty_Tips_Text);
				ListEmpty_Tips_Text.setText(context.getResources()
						.getString(R.string.Warning_No_Comment));
				convertView.setLayoutParams(params);
			}
		}
		else{
			Log.i(TAG, "##### getView: 语音回复的");
			CommentDataHolder dataHolder;
			// Comment rows recycle convertView. Because the list recycles views per view type, a
			// reused view here carries a CommentDataHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_jiyu_details_comment, null);
				dataHolder = new CommentDataHolder(context, this, replyBoardView, convertView);
				convertView.setTag(dataHolder);
			} else {
				dataHolder = (CommentDataHolder)convertView.getTag();
			}
			dataHolder.setEventBusTag(tag);
			CommentBean commentBean = (CommentBean)getItem(position);
			// Binding is skipped when getItem gives no comment or there is no InfoBean, since the
			// holder needs the info id.
			if(commentBean != null && infoBean != null){
				dataHolder.setBean(commentBean, infoBean.getInfoId(), getCommentCount(), position);
				dataHolder.displayUI();
			}
			// The last comment sits at count + 1 in content mode and at count in info mode, e.g. 3
			// comments put it at position 4 or 3. Its bottom line is hidden.
			if(position - (isShowInfo ? 1 : 2) == getCommentCount()-1){
				dataHolder.hideBottomLine();
			}
		}
		return convertView;
	}

	/** 发送最新的信息给Activity*/
	public void sendDataNotify(){
		if(commentBeanList != null && commentBeanList.size() > 0){
			List<UpdateCommentBean> beanList = new ArrayList<UpdateCommentBean>();
			// Only the first comments go out, at most five: 12 comments send 5 entries, 3 comments
			// send 3.
			int len = Math.min(5, commentBeanList.size());
			for(int i = 0; i < len; i++){
				CommentBean commentBean = commentBeanList.get(i);
				UpdateCommentBean updateCommentBean = new UpdateCommentBean();
				updateCommentBean.setAvatarUrl(commentBean.getCommentator().getAvatar());
				updateCommentBean.setUserId(commentBean.getCommentator().getUserId());
				updateCommentBean.setUserName(commentBean.getCommentator().getNickName());
				// Receiver fields are filled only for a reply to a user whose id is positive.
				if(commentBean.getReplier() != null && commentBean.getReplier().getUserId() > 0){
					updateCommentBean.setReceiveUserId(commentBean.getReplier().getUserId());
					updateCommentBean.setReceiveNickName(commentBean.getReplier().getNickName());
				}
				updateCommentBean.setMessage(commentBean.getWord());
				if(commentBean.getVoice() != null){
					updateCommentBean.setDuration(commentBean.getVoice().getDuration());
					updateCommentBean.setVoiceUrl(commentBean.getVoice().getUrl());
				}
				beanList.add(updateCommentBean);
			}
			if(holder != null || isShowInfo){
				sendDataNotifyInternal(beanList);
			}
		}
		else{
			// With no comments a null list is passed, so any broadcast carries counters only.
			sendDataNotifyInternal(null);
		}
	}
	
	/**
	 * 更新评论列表
	 */
	public void sendDataNotifyInternal(List<UpdateCommentBean> updateCommentBeanList) {
		if(updateBean == null)
			return;
		// 基础信息没有发生变化则不发送广播
		boolean isModify = false;
		// Only these five counters are compared, so a change to comment text alone sends nothing.
		if (updateBean.getComments() != infoBean.getComments()
				|| updateBean.getIsCollect() != infoBean.getIsCollect()
				|| updateBean.getOperate() != infoBean.getOperate()
				|| updateBean.getPraise() != infoBean.getPraise()
				|| updateBean.getTread() != infoBean.getTread()) {
			isModify = true;
			UpdateContentBean contentBean;
			// A fresh bean is built from current values. updateBean itself is not refreshed, so
			// every later call with the same changed counters broadcasts again.
			contentBean = getUpdateBean(infoBean);
			int commentCount = 0;
			if(updateCommentBeanList != null){
				commentCount = updateCommentBeanList.size();
				contentBean.setCommentBeanList(updateCommentBeanList);
			}
			Log.i(TAG, "##### sendDataNotifyInternal:  == " + commentCount);
			
			Intent intent = new Intent("NewDataAdapter");
			// The extra key "contentBean" is the key NewDataAdapter.updateUI reads from its
			// Bundle.
			intent.putExtra("contentBean", contentBean);
			context.sendBroadcast(intent);
		}

		if (!isModify) {
			Log.i("TEST", "###sendDataNotify: not modify. infoBean getInfoId = " + infoBean.getInfoId());
		}
	}

	/**
	 * Copies the five compared counters plus the info id, which NewDataAdapter.updateUI uses to
	 * find the matching row.
	 */
	private UpdateContentBean getUpdateBean(InfoBean bean){
		UpdateContentBean updateBean = new UpdateContentBean();
		updateBean.setComments(bean.getComments());
		updateBean.setIsCollect(bean.getIsCollect());
		updateBean.setOperate(bean.getOperate());
		updateBean.setPraise(bean.getPraise());
		updateBean.setTread(bean.getTread());
		updateBean.setContentId(bean.getInfoId());
		return updateBean;
	}
	

}
