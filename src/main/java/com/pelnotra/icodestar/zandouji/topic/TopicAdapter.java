/*
 * Backs the topic list with one ArrayList that setList grows at either end, and binds each row to
 * a topic image and name. Rows reuse views through ViewHolder, and the skin styling is applied
 * only when a row is first inflated. Images load through ImageLoader with options shared by every
 * adapter. AnimateFirstDisplayListener fades an image in only the first time its URL is displayed
 * in the process.
 */
package com.pelnotra.icodestar.zandouji.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {

	private Context mContext;
	private List<TopicResponse> response;
	private LayoutInflater inflater;
	private AnimateFirstDisplayListener listener;
	/**
	 * The field is static, so each new adapter rebuilds the options shared by all instances. The
	 * options show topic_loading_l while loading and on failure, cache in memory and on disk, and
	 * fade in over 25 ms.
	 */
	private static DisplayImageOptions options;
	private TopicResponse res;
	private ViewHolder holder;

	public TopicAdapter(Context mContext) {
		this.mContext = mContext;
		response = new ArrayList<TopicResponse>();
		inflater = LayoutInflater.from(mContext);
		listener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.topic_loading_l)
				.showImageOnFail(R.drawable.topic_loading_l)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(25)).build();

	}

	/**
	 * Appends for older topics and inserts at index 0 for newer ones, keeping the batch's own
	 * order. Example: [C, D] plus a newer [A, B] gives [A, B, C, D]. responses must not be null.
	 */
	public void setList(List<TopicResponse> responses, boolean isBack) {

		if (isBack) {
			response.addAll(response.size(), responses);
		} else {
			response.addAll(0, responses);
		}
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return response == null ? 0 : response.size();
	}

	@Override
	public Object getItem(int position) {

		return response.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id is its position, so ids shift whenever rows are prepended.
		return position;
	}

	private final String TAG = "TopicAdapter";

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		res = response.get(position);
		// Skin styling happens only here, so a recycled row keeps the skin in effect when it was
		// inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_item_layout, null);
			holder.iamge = (ImageView) convertView.findViewById(R.id.topic_image_iv);
			holder.txview = (TextView) convertView.findViewById(R.id.topic_name_tv);
			holder.ls = (RelativeLayout) convertView.findViewById(R.id.ls);
			holder.tvb = (TextView) convertView.findViewById(R.id.tvb);
			holder.fuzzyView = convertView.findViewById(R.id.fuzzy_view);
			convertView.setTag(holder);
			if (App.skin == 1) {
				holder.ls.setBackground(mContext.getResources().getDrawable(R.drawable.list_item_night_bg));
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.activity_setting_item_textColor));
				holder.tvb.setBackground(mContext.getResources().getDrawable(R.drawable.topic_night));
			}else{
				convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_item_day_bg));
				holder.ls.setBackgroundColor(mContext.getResources().getColor(R.color.color64));
				holder.tvb.setBackground(mContext.getResources().getDrawable(R.drawable.topic_day));
			}
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Sets the overlay's background to alpha 60 of 255 on every bind.
		holder.fuzzyView.getBackground().setAlpha(60);
		ImageLoader.getInstance().displayImage(res.getTopicImgUrl(), holder.iamge, options, listener);
		holder.txview.setText(res.getTopicName());

		return convertView;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the set of displayed URLs is shared by all adapters and
		 * image-loading threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			if (loadedImage != null) {
				// Example: the first completion for a URL fades the image in over 500 ms and
				// records the URL; later completions for it show the image without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			} else {
				// A completed load with no bitmap falls back to the placeholder image.
				imageView.setImageResource(R.drawable.topic_loading_l);
			}
		}
	}

	private static class ViewHolder {
		private ImageView iamge;
		private TextView txview;
		private RelativeLayout ls;
		private TextView tvb;
		private View fuzzyView;
	}

}
