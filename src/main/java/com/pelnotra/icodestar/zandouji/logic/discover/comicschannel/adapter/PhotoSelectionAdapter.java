/*
 * Lists a comic's chapters by show id and highlights the one the reader is on. The current chapter
 * is read from preferences under the find id as the key, taking the text before the first '-'.
 * Rows are recycled through a ViewHolder stored in the view's tag, and setData appends to the
 * existing list.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.ComicSectionBean;
import com.pelnotra.icodestar.zandouji.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画的选集
 */
public class PhotoSelectionAdapter extends BaseAdapter {

    private Context mContext;
    private List<ComicSectionBean> mSectionBeanList;
    private int mShowId;
    private int findId;

    public PhotoSelectionAdapter(Context context, int findId, int showId) {

        this.mContext = context;
        this.findId = findId;
        this.mShowId = showId;
        mSectionBeanList = new ArrayList<ComicSectionBean>();
    }

    public void setData(List<ComicSectionBean> data) {
        if (this.mSectionBeanList != null) {
            this.mSectionBeanList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSectionBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSectionBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // the stored value begins with the current show id, followed by '-'
        String numberId = PreferenceUtil.getText(mContext, findId + "").split("-")[0];
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_item_selection, null);
            viewHolder.Tv_Number = (TextView) convertView.findViewById(R.id.Tv_Number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Assumes the row's background drawable is a GradientDrawable, so its fill colour can be
        // set per row.
        GradientDrawable background = (GradientDrawable) viewHolder.Tv_Number.getBackground();
        viewHolder.Tv_Number.setText(mSectionBeanList.get(position).getShowId() + "");
        // numberId must parse as an integer, or Integer.valueOf throws NumberFormatException. For
        // example, a stored "7-..." gives "7", and only the row whose show id is 7 gets the
        // highlight colours. The boxed Integer is unboxed before ==, so the values are compared,
        // not the references.
        if (Integer.valueOf(numberId) == mSectionBeanList.get(position).getShowId()){
            viewHolder.Tv_Number.setTextColor(mContext.getResources().getColor(R.color.color49));
            background.setColor(mContext.getResources().getColor(R.color.color21));
        }else{
            viewHolder.Tv_Number.setTextColor(mContext.getResources().getColor(R.color.color67));
            background.setColor(mContext.getResources().getColor(R.color.color66));
        }

        return convertView;
    }

    class ViewHolder {
        TextView Tv_Number;
    }
}
