/*
 * Lists the episodes of a comic inside a selection dialog as fixed-size buttons, each labeled with
 * its show id. Tapping a button opens the detail screen for that episode's infoId and then closes
 * the dialog passed to the constructor.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.ComicSectionBean;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.SpecialColumnActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.HomeDetailsActivity;
import com.lorvito.fanaolibs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选集列表---adapter
 */

public class SelectionAdapter extends BaseAdapter {
    private static final String TAG = "SelectionAdapter";
    /**
     * 传递过去id
     */
    public static final String DISCOVER_INFO = "discover_info";

    private Context mContext;

    private List<ComicSectionBean> mDatas;
    /**
     * 用来接收传递过来的view的宽
     */
    private int mButWidht;
    /**
     * 对话框对象
     */
    private SpecialColumnActivity.SelectionListDialog mDialog;

    /**
     * width is the pixel width of every button. dialog may be null, in which case a click only
     * starts the detail screen.
     */
    public SelectionAdapter(Context context, int width, SpecialColumnActivity.SelectionListDialog dialog) {
        mContext = context;
        mDatas = new ArrayList<>();
        this.mButWidht = width;
        mDialog = dialog;
    }

    /**
     * 设置数据
     */
    public void setData(List<ComicSectionBean> datas) {
        // Appends to the existing list rather than replacing it, so calling twice with the same 10
        // items shows 20 buttons. mDatas is set in the constructor, so this check always passes.
        if (mDatas != null) {
            mDatas.addAll(datas);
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new Button is built on every call, sized mButWidht wide by 35 dp high.
        Button btn = new Button(mContext);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mButWidht, AppUtils.dpTopx(mContext, 35));
        btn.setLayoutParams(lp);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btn.setBackgroundResource(R.drawable.bg_selection_list_but);
        //设置显示文本
        btn.setText(mDatas.get(position).getShowId() + "");
        btn.setTextColor(mContext.getResources().getColor(R.color.color18));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured by the listener, so a click reads the item at that index at
                // the moment of the tap.
                Intent detailIntent = new Intent(mContext, HomeDetailsActivity.class);
                //传递当前的id值
                detailIntent.putExtra("infoId", mDatas.get(position).getInfoId());
                Log.i(TAG, "##### onClick:  == " + mDatas.get(position).getInfoId());
                //发现-漫画频道
                detailIntent.putExtra(DISCOVER_INFO, 150);
                // The detail screen is started before the dialog is dismissed; infoId and the
                // fixed DISCOVER_INFO value 150 travel as extras.
                mContext.startActivity(detailIntent);
                //对话框需要消失
                if(mDialog != null){
                    mDialog.dismiss();
                }
            }
        });
        return btn;
    }
}
