/*
 * Lists topic InfoBeans as item_type_special rows, each with a title and an image loaded
 * asynchronously, with rounded corners and a placeholder for empty, failed or pending URLs. The
 * list can be saved as JSON under "special_cache" and restored with loadFromCache. A shared
 * listener fades each image in the first time its URL finishes loading and records that URL in a
 * static synchronized list, so later redraws of the same URL show it without the fade.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.lorvito.fanaolibs.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SpecialAdapter extends BaseAdapter {

	private static final String TAG = "SpecialAdapter";
	private Context context = null;
	private List<InfoBean> data = null;
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions imgOptions = null;
	private LoadingSpecialImgListener listener;

	public SpecialAdapter(Context context) {
		this.context = context;
		data = new ArrayList<InfoBean>();
		ColorDrawable colorDrawable = new ColorDrawable();
		colorDrawable.setColor(context.getResources().getColor(
				R.color.color48));
		listener = new LoadingSpecialImgListener();
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel),
		// scaled exactly to the view, and shown with corners rounded to radius 20.
		imgOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.topic_loading_l)
				.showImageOnFail(R.mipmap.topic_loading_l)
				.showImageOnLoading(R.mipmap.topic_loading_l).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	public void addData(InfoBean bean) {
		data.add(bean);
		notifyDataSetChanged();
	}

	public void setData(List<InfoBean> beandata) {
		// Stores the given list by reference, so later addData and updateData calls change the
		// caller's list.
		data = beandata;
		notifyDataSetChanged();
	}

	public void updateData(InfoBean bean) {
		data.add(0, bean);
		notifyDataSetChanged();
	}

	public boolean loadFromCache() {
		// This local String shadows the data field inside the method.
		String data = (String) ZanDouJiSDK.getInstance().getCache(context,
				"special_cache");
		List<InfoBean> beanList = JSON.parseArray(data, InfoBean.class);
		Log.i(TAG, "###loadFromCache: infoBeanList = " + beanList);
		boolean result = false;
		// Returns false and keeps the current rows when the cache gives no entries.
		if (beanList != null && beanList.size() > 0) {
			setData(beanList);
			result = true;
		}
		return result;
	}

	public void saveToCache() {
		if (data != null && data.size() > 0) {
			Log.i(TAG, "###saveToCache: size = " + data.size());
			String jsonData = JSON.toJSONString(data);
			ZanDouJiSDK.getInstance().putCache(context,
					"special_cache", jsonData);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The tag set on inflate is read back when a row is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_type_special, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		InfoBean infoBean = data.get(position);
		// The bound bean is kept so callers can get it back from the view's tag through getInfo.
		viewHolder.info = infoBean;
		viewHolder.title.setText(infoBean.getTopicName());
		// The alpha applies only when a URL is present; an empty URL shows the placeholder. Alpha
		// 100 of 255 dims the background.
		if (!StringUtils.isEmpty(infoBean.getTopicImgUrl())) {
			viewHolder.view_special_item.getBackground().setAlpha(100);
		}
		// Called even for empty URLs, so the showImageForEmptyUri placeholder replaces any image
		// left on a recycled view.
		mImageLoader.displayImage(infoBean.getTopicImgUrl(), viewHolder.img,
				imgOptions, listener);
		return convertView;
	}

	public static class ViewHolder {
		private ImageView img = null;
		private TextView title = null;
		private View view_special_item;
		private InfoBean info = null;

		public ViewHolder(View convertView) {
			img = (ImageView) convertView
					.findViewById(R.id.ItemType_Special_Image);
			title = (TextView) convertView
					.findViewById(R.id.ItemType_Special_Title);
			view_special_item = convertView
					.findViewById(R.id.view_special_item);
		}

		public InfoBean getInfo() {
			return info;
		}
	}

	private static class LoadingSpecialImgListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the fade-once record is shared by every adapter instance for the life of the
		 * class; entries are only ever added.
		 */
		static final List<String> specialImgUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			ImageView imageView = (ImageView) view;
			if (loadedBitmap != null) {
				// contains scans the linked list, so each check costs more as more distinct URLs
				// are recorded.
				boolean firstDisplay = !specialImgUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					specialImgUrls.add(imageUri);
				}
			} else {
				// A null bitmap falls back to the placeholder image.
				imageView.setImageResource(R.mipmap.topic_loading_l);
			}

		}
	}
}
