/*
 * Shows each comic chapter as a fixed-width button labelled with the chapter's show id. Tapping a
 * button opens the reader at that chapter's info id, passing the find id and the full chapter
 * list, then dismisses the hosting dialog. setData appends to the list that the constructor
 * creates. The find id stays 0 until setFindId is called.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.ComicSectionBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsDetailActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsReadActivity;
import com.lorvito.fanaolibs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画的选集
 */
public class ComicsSelectionAdapter extends BaseAdapter {

    public static final String DISCOVER_INFO = "discover_info";

    private static final String TAG = "ComicsSelectionAdapter";

    private Context mContext;

    private List<ComicSectionBean> mDatas;
    /**
     * Sent to the reader on every click, so it must be set before the user taps a button.
     */
    private int findId;

    /**
     * Used directly as the button's layout width, so it is a pixel value or a LayoutParams
     * constant.
     */
    private int mButWidht;
    private ComicsDetailActivity.SelectionListDialog mDialog;

    public ComicsSelectionAdapter(Context context, int butWidth, ComicsDetailActivity.SelectionListDialog mDialog) {
        mContext = context;
        this.mDatas = new ArrayList<>();
        this.mButWidht = butWidth;
        this.mDialog = mDialog;
    }

    /**
     * Appends rather than replaces, so passing the same chapters twice shows each button twice.
     */
    public void setData(List<ComicSectionBean> data) {
        if (this.mDatas != null) {
            this.mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public void setFindId(int findId) {
        this.findId = findId;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new Button is built on every call and convertView is ignored, so no state carries over
        // from a recycled row.
        final Button btn = new Button(mContext);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                mButWidht, AppUtils.dpTopx(mContext, 35.0F));
        btn.setLayoutParams(lp);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btn.setBackgroundResource(R.drawable.bg_selection_list_but);
        btn.setText(mDatas.get(position).getShowId()+"");
        btn.setTextColor(mContext.getResources().getColor(R.color.color18));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per button, so each click opens the chapter that button was
                // built for, even after scrolling.
                Intent intent = ComicsReadActivity.startAction(mContext, mDatas.get(position).getInfoId(), findId, mDatas);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
                // The dialog is optional, so the adapter also works outside a dialog.
                if(mDialog != null){
                    mDialog.dismiss();
                }
            }
        });
        return btn;
    }
}
