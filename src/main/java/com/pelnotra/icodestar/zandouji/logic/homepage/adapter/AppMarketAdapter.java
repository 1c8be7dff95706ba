/*
 * Adapter for a list of app entries, where each row shows an icon loaded as a circle and a title.
 * It uses the view-holder pattern: a newly inflated row stores its icon and title views in a
 * Holder set as the row's tag. A recycled row reads them back from that tag instead of searching
 * the layout again.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.basebean.AppMarketBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;

public class AppMarketAdapter extends BaseAdapter {

	/**
	 * Stored by reference, so the adapter reflects changes the caller makes to this list once the
	 * list view is refreshed.
	 */
	private ArrayList<AppMarketBean> appMarketList = null;
	private Context mContext = null;
	private ImageLoader mImageLoader=null;
	private DisplayImageOptions optionPortrait = null;
	
	public AppMarketAdapter(Context context,
			ArrayList<AppMarketBean> lists) {
		this.appMarketList = lists;
		this.mContext = context;
		this.mImageLoader= ImageLoader.getInstance();
		// The same default head image appears while loading, for an empty URI and on failure. The
		// circle displayer crops each icon round.
		optionPortrait = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.gr_head)
				.showImageForEmptyUri(R.mipmap.gr_head)
				.showImageOnFail(R.mipmap.gr_head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new CircleBitmapDisplayer(0, 0)).build();
	}

	@Override
	public int getCount() {
		return appMarketList.size();
	}

	@Override
	public Object getItem(int postion) {
		return appMarketList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The row id is just the position, so ids are not stable across list changes.
		return postion;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if (convertView == null) {
			holder=new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_type_appmarket, null);
			holder.appIcon=(ImageView) convertView.findViewById(R.id.iv_appIcon);
			holder.title=(TextView) convertView.findViewById(R.id.tv_appTitle);
			convertView.setTag(holder);
		}else {
			holder=(Holder) convertView.getTag();
		}
		// Icon and title are set on every call, so a recycled row never keeps data from its
		// previous position.
		mImageLoader.displayImage(appMarketList.get(position).getIcon(), holder.appIcon, optionPortrait);		
		holder.title.setText(appMarketList.get(position).getTitle());
		return convertView;
	}
	private class Holder{
		ImageView appIcon;
		TextView title;
	}
}
