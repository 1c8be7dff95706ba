/*
 * Shows subscribed collections in a list, one row each with a cover image, title, subscriber
 * count, work count and description. Rows are appended through addData or addItem, and getView
 * rebinds every field on each call because recycled rows still hold the previous item's content.
 * Cover images load asynchronously through the shared Universal Image Loader instance with one
 * options object built in the constructor, and the divider is hidden under the last row.
 */
package com.pelnotra.icodestar.zandouji.logic.my.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.basebean.SubscribeBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
  * 我的模块，订阅的收藏
 */
public class SubscriptionAdapter extends BaseAdapter {
    private static final String TAG = "SubscriptionAdapter";

    private Context mContext;
    private ArrayList<SubscribeBean> mList;
    private ImageLoader  mImageLoader;
    private DisplayImageOptions  imgOptions;

    public SubscriptionAdapter(Context context){
        mContext = context;
        mList = new ArrayList<SubscribeBean>();
        mImageLoader = ImageLoader.getInstance();
        // The same placeholder is used while loading, for an empty URI and on failure, so a row
        // never shows a stale cover. Images are cached in memory and on disk, and RGB_565 stores 2
        // bytes per pixel instead of 4 for ARGB_8888.
        imgOptions  = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.wddy_fm)
                .showImageOnFail(R.mipmap.wddy_fm)
                .showImageOnLoading(R.mipmap.wddy_fm)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Appends to the existing rows rather than replacing them; to reload from scratch, call clear
     * first.
     */
    public void addData(ArrayList<SubscribeBean> list){
        if(mList!=null){
            mList.addAll(list);
        }
      notifyDataSetChanged();
    }
    public void addItem(SubscribeBean mBean){
        mList.add(mBean);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the list keeps showing old rows until a later addData
     * or addItem triggers a refresh.
     */
    public void clear(){
        if(mList!=null){
            mList.clear();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SubscribeBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_subscribe, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        //imageloader
        mImageLoader.displayImage(mList.get(position).getColpic(),holder.img,imgOptions);
        holder.title.setText(mList.get(position).getTitle());
        holder.subscribeNum.setText(mList.get(position).getSubscribe());
        // Appends a fixed suffix to the count, so a number of 12 is shown as "12神作".
        holder.number.setText(mList.get(position).getNumber() + "神作");
        holder.description.setText(mList.get(position).getDescribe());
        if (position == getCount()-1) {
            holder.tv_line.setVisibility(View.GONE);
        } else {
            holder.tv_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Looks up the row's child views once at inflation and is kept as the view's tag, so reused
     * rows skip findViewById.
     */
    private class Holder{
        private ImageView  img;
        private  TextView  title;
        private  TextView  subscribeNum;
        private  TextView  number;
        private  TextView  description;
        private TextView tv_line;

        public Holder(View rootView){
            img = (ImageView) rootView.findViewById(R.id.iv_subscribeImg);
            title = (TextView) rootView.findViewById(R.id.tv_subscribeTitle);
            subscribeNum = (TextView) rootView.findViewById(R.id.tv_subscribeNum);
            number = (TextView) rootView.findViewById(R.id.tv_subscribeAuthor);
            description  = (TextView) rootView.findViewById(R.id.tv_subscribeContent);
            tv_line = (TextView) rootView.findViewById(R.id.tv_line);
        }
    }
}
