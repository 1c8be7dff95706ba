/*
 * Feeds a list view with content items, keeping only items of type 4 or 5 from each list given to
 * setList, addList or addListToTop. Unless hideTiaoXiXiaoJi is set, position 0 is a fixed header
 * row that opens a web page, and every content position is shifted by one; getCount, getItem and
 * getItemViewType all apply that shift. Each content row is drawn by a JiYuDataHolder kept in the
 * row view's tag. The list can be saved to and restored from a JSON cache. Counters are synced
 * through sendDataNotify, which broadcasts a bean's counters, and updateUI, which applies such a
 * bundle to the matching item.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.bean.VoiceBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.RobotWebActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.SocialShareActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateCommentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;

import java.util.ArrayList;
import java.util.List;

public class JiYuAdapter extends BaseAdapter{
	public static final String TAG = "JiYuAdapter";
	private Context context=null;
	private List<ContentBean> contentList=null;
	/**
	 * When true, there is no header row and adapter positions equal list indexes.
	 */
	private boolean hideTiaoXiXiaoJi=false;

	/**
	 * When true, each content row's share button opens the share screen in delete mode.
	 */
	private boolean isMyJiYu = false;
	
	public JiYuAdapter(Context context) {
		this.context = context;
		this.contentList = new ArrayList<ContentBean>();
		hideTiaoXiXiaoJi=false;
		ImageOptionUtils.initExpressionSize(context);
		// The share screen reports back the adapter position it was given in getView. getItem maps
		// that position to the list item (null for the header), and the item is then removed.
		// Negative positions are ignored.
		SocialShareActivity.setCallback(new SocialShareActivity.Callback() {
			
			@Override
			public void onSuccess(int position) {
				if (position > -1) {
					ContentBean contentBean = getItem(position);
					if (contentBean != null && contentList != null) {
						contentList.remove(contentBean);
						notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailed(int position) {
			}
		});
	}

	public JiYuAdapter(Context context,boolean hideTiaoXiXiaoJi) {
		this(context);
		this.hideTiaoXiXiaoJi=hideTiaoXiXiaoJi;
	}
	
	public void isMyJiYu(boolean isMyJiYu) {
		this.isMyJiYu = isMyJiYu;
	}
	
	/**
	 * Replaces the contents. Items of other types are dropped, so the list may end up shorter than
	 * the input.
	 */
	public void setList(List<ContentBean> list) {
		contentList.clear();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ContentBean contentBean = list.get(i);
			if (contentBean.getType() == 5 || contentBean.getType() == 4) {
				contentList.add(contentBean);
			}
		}
		notifyDataSetChanged();
	}

	public void addListToTop(List<ContentBean> list) {
		int size = list.size();
		// Walks the input backwards and inserts each kept item at index 0, so the batch keeps its
		// order above the old items: [A, B] added on top of [C] gives [A, B, C]. Unlike setList
		// and addList, this method does not call notifyDataSetChanged.
		for (int i = size - 1; i >= 0; i--) {
			ContentBean contentBean = list.get(i);
			if (contentBean.getType() == 5 || contentBean.getType() == 4) {
				contentList.add(0, contentBean);
			}
		}
	}

	public void addList(List<ContentBean> list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ContentBean contentBean = list.get(i);
			if (contentBean.getType() == 5 || contentBean.getType() == 4) {
				contentList.add(contentBean);
			}
		}
		notifyDataSetChanged();
	}
	
	public boolean loadFromCache() {
		boolean isHave = false;
		// Reads the JSON written by saveToCache and returns true only when it parses to a
		// non-empty list.
		String jsonData = (String) ZanDouJiSDK.getInstance().getCache(context, "jiyu_cache");
		List<ContentBean> _contentBeanList = JSON.parseArray(jsonData, ContentBean.class);
		Log.i(TAG, "###loadFromCache: _contentBeanList = " + _contentBeanList);
		if (_contentBeanList != null && _contentBeanList.size() > 0) {
			isHave = true;
			setList(_contentBeanList);
		}
		return isHave;
	}
	
	public void saveToCache() {
		// An empty list writes nothing, so the last saved contents stay in the cache.
		if (contentList != null && contentList.size() > 0) {
			Log.i(TAG, "###saveToCache: size = " + contentList.size());
			String jsonData = JSON.toJSONString(contentList);
			ZanDouJiSDK.getInstance().putCache(context, "jiyu_cache", jsonData);
		}
	}

	public ContentBean getFirstItem() {
		if (contentList != null && contentList.size() > 0) {
			return contentList.get(0);
		}
		return null;
	}
	
	public ContentBean getLastItem() {
		if (contentList != null && contentList.size() > 0) {
			return contentList.get(contentList.size() - 1);
		}
		return null;
	}
	
	@Override
	public int getCount() {
		// An empty list gives 0 rows, so the header appears only alongside content. Example: 3
		// items with the header shown give 4 rows.
		return contentList == null || contentList.size() == 0 ? 0 : (hideTiaoXiXiaoJi?contentList.size():contentList.size() + 1);
	}

	@Override
	public ContentBean getItem(int position) {
		// With the header shown, position 1 maps to index 0 and position 0 returns null.
		return hideTiaoXiXiaoJi?contentList.get(position):(position > 0 ? contentList.get(position - 1) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and type 1 is a content row; getViewTypeCount returns 2 to match.
		return hideTiaoXiXiaoJi?1:((position == 0) ? 0 : 1);//第0列为嘲笑小鸡
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			// Inflates the header fresh on each call instead of reusing convertView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_jiyu_boring_chick, null);
			LinearLayout ItemRePly_BoringChick_But = (LinearLayout)convertView.findViewById(R.id.ItemRePly_BoringChick_But);
			ItemRePly_BoringChick_But.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (NetworkUtils.isConnectInternet(context)) {
						Intent intent = new Intent(context, RobotWebActivity.class);
						intent.putExtra("url", "http://app.example/robot/");
						intent.putExtra("title", "机器人聊天");
						context.startActivity(intent);
					} else {
						ZandoJiToast.shows(context, context.getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			final ContentBean contentBean = getItem(position);
			JiYuDataHolder holder;
			// Here convertView is always a content row, because a list view only recycles views of
			// the same type.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_jiyu_replymessage, null);
				holder = new JiYuDataHolder(context,JiYuAdapter.this, convertView, false);
				convertView.setTag(holder);
			} else {
				holder = (JiYuDataHolder) convertView.getTag();
			}
			
			holder.setBean(contentBean, position);
			holder.displayUI();
			
			// Sets the listener only in this mode. The intent carries the row's adapter position,
			// which comes back through the callback registered in the constructor.
			if (isMyJiYu) {
				holder.ItemType_Share_But.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SocialShareActivity.class);
						intent.putExtra("share_jiyu", contentBean.getJyjy().getWord());
						intent.putExtra("action", SocialShareActivity.ACTION_DELETE);
						intent.putExtra("info_id", contentBean.getId());
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
	
	public void updateUI(Bundle bundle) {//更新(嘲笑/评论/收藏等)信息
		UpdateContentBean updateContentBean = bundle.getParcelable("contentBean");
		if (updateContentBean == null) {
			return;
		}
		int contentId = updateContentBean.getContentId();
		// Ids below 1 are ignored, and so are ids not found in the list.
		if (contentId < 1) {
			return;
		}
		ContentBean contentBean = null;
		for (ContentBean _contentBean : contentList) {
			if (_contentBean.getId() == contentId) {
				contentBean = _contentBean;
				break;
			}
		}
		if (contentBean == null) {
			return;
		}
		contentBean.setComments(updateContentBean.getComments());
		contentBean.setIsCollect(updateContentBean.getIsCollect());
		contentBean.setOperate(updateContentBean.getOperate());
		contentBean.setPraise(updateContentBean.getPraise());
		contentBean.setTread(updateContentBean.getTread());
		
		List<UpdateCommentBean> updateCommentBeanList = updateContentBean.getCommentBeanList();
		int updateCommentBeanListCount = 0;
		// When a comment list is present, the item's preview replies are replaced by new JYJYBeans
		// built from it. Voice data is attached only when the duration is above 0. Without a list,
		// the old previews stay.
		if (updateCommentBeanList != null) {
			updateCommentBeanListCount = updateCommentBeanList.size();
			JYJYBean contentJyJyBean = contentBean.getJyjy();
			List<JYJYBean> jyjyBeanList = new ArrayList<JYJYBean>();
			contentJyJyBean.setJyjy(jyjyBeanList);
			for (int i  = 0; i < updateCommentBeanListCount; i++) {
				UpdateCommentBean updateCommentBean = updateCommentBeanList.get(i);
				JYJYBean jyjyBean = new JYJYBean();
				UserBean userBean = new UserBean();
				userBean.setUserId(updateCommentBean.getUserId());
				userBean.setAvatar(updateCommentBean.getAvatarUrl());
				userBean.setNickName(updateCommentBean.getUserName());
				jyjyBean.setAuthor(userBean);
				jyjyBean.setWord(updateCommentBean.getMessage());
				jyjyBean.setReceiveNickName(updateCommentBean.getReceiveNickName());
				jyjyBean.setReceiveUserId(updateCommentBean.getReceiveUserId());
				if (updateCommentBean.getDuration() > 0) {
					VoiceBean voiceBean = new VoiceBean();
					voiceBean.setDuration(updateCommentBean.getDuration());
					voiceBean.setUrl(updateCommentBean.getVoiceUrl());
					jyjyBean.setVoice(voiceBean);
				}
				jyjyBeanList.add(jyjyBean);
			}
		}
		Log.i(TAG, "###updateUI: contentId = " + contentId + ", contentBean id = " + contentBean.getId() 
				+ ", comments = " + contentBean.getComments()
				+ ", updateCommentBeanListCount = " + updateCommentBeanListCount);
		
		notifyDataSetChanged();
	}
	
	public void sendDataNotify(ContentBean contentBean) {//界面数据更新广播
		Log.i(TAG, "###sendDataNotify: position contentBean id = " + contentBean.getId());
		UpdateContentBean updateContentBean = new UpdateContentBean();
		updateContentBean.setComments(contentBean.getComments());
		updateContentBean.setIsCollect(contentBean.getIsCollect());
		updateContentBean.setOperate(contentBean.getOperate());
		updateContentBean.setPraise(contentBean.getPraise());
		updateContentBean.setTread(contentBean.getTread());
		updateContentBean.setContentId(contentBean.getId());
		
		// Uses TAG as the action string and stores the bean under the same "contentBean" key that
		// updateUI reads. No comment list is set on the bean here.
		Intent intent = new Intent(TAG);
		intent.putExtra("contentBean", updateContentBean);
		context.sendBroadcast(intent);
	}
}
