/*
 * Adapter for a list of AttentionBean rows. Each row shows an avatar loaded through ImageLoader, a
 * nickname cut to five characters and a selection icon taken from the item's isCheck flag. Every
 * row has the fixed height set through setItemHeight. getView recycles rows through a ViewHolder
 * kept in the view's tag, so the findViewById lookups run only when a row is first inflated.
 */
package com.pelnotra.icodestar.zandouji.logic.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AttentionAdapter extends BaseAdapter {
	private ArrayList<AttentionBean> datas;
	private Context context;
	private boolean mCheck;
	private int itemHeight;
	private static final String TAG = "AttentionAdapter";

	public AttentionAdapter(Context context) {
		super();
		this.context = context;
		datas = new ArrayList<AttentionBean>();
	}

	/**
	 * Stores the flag and refreshes the list; getView picks the icon from each item's own isCheck,
	 * not from this flag.
	 */
	public void getState(boolean check) {
		mCheck = check;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the view changes only
	 * on the next notify.
	 */
	public void setDatas(ArrayList<AttentionBean> dataList) {
		this.datas = dataList;
	}

	public void addItem(AttentionBean attentionUserBean) {
		datas.add(attentionUserBean);
		notifyDataSetChanged();
	}

	/**
	 * Inserts at the front, so every existing row moves down by one position.
	 */
	public void updataData(AttentionBean attentionUserBean) {

		datas.add(0, attentionUserBean);
		notifyDataSetChanged();
	}

	public void setItemHeight(int height) {
		// One pixel is subtracted: passing 121 gives rows 120 high. Until this is called,
		// itemHeight is 0.
		this.itemHeight = height - 1;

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_type_attention, null, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_attention_state = (ImageView) convertView
					.findViewById(R.id.iv_attention_state);
			viewHolder.iv_attention_avatar = (ImageView) convertView
					.findViewById(R.id.iv_attention_avatar);
			viewHolder.tv_attention_nickName = (TextView) convertView
					.findViewById(R.id.tv_attention_nickName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Layout params are set on every call so that recycled rows also get the current
		// itemHeight.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
		convertView.setLayoutParams(lp);
		ImageLoader.getInstance().displayImage(datas.get(position).getAvatar(),
				viewHolder.iv_attention_avatar,
				ImageOptionUtils.getPortraitOptions());
		String nickName = datas.get(position).getNickName();
		// For example, "abcdefgh" shows as "abcde"; names of five characters or fewer are shown
		// whole.
		if (nickName.length() > 5) {
			String str_nickName = nickName.substring(0, 5);
			viewHolder.tv_attention_nickName.setText(str_nickName);
		} else {
			viewHolder.tv_attention_nickName.setText(nickName);
		}

		if (datas.get(position).isCheck()) {
			viewHolder.iv_attention_state
					.setBackgroundResource(R.mipmap.rel_pic_select_sel);
		} else {
			viewHolder.iv_attention_state
					.setBackgroundResource(R.mipmap.rel_pic_select01_nor);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_attention_avatar;
		private TextView tv_attention_nickName;
		private ImageView iv_attention_state;

	}

}
