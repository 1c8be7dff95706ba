/*
 * A placeholder for an empty list that switches between a loading panel and a refresh panel with a
 * tip text. Construction inflates the layout and calls loading() at once, so the view starts in
 * either the loading state or the no-network state. loading() and finishLoading() both check
 * connectivity through NetworkUtils and fall back to error() with the no-network string. retry()
 * enables the refresh panel and attaches the click handler.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;

/**
 * <p>
 *     空列表显示View
 * </p>
 */
public class ZandoJiEmptyView extends FrameLayout {
    private Context context;
    //重新载入
    private LinearLayout ListEmpty_Refresh_Layout;
    //正在载入
    private LinearLayout ListEmpty_Loading_Layout;
    //显示错误内容
    private TextView ListEmpty_Tips_Text;

    public ZandoJiEmptyView(Context context) {
        this(context, null);
    }

    public ZandoJiEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZandoJiEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_jiyu_list_empty, null);
        ListEmpty_Refresh_Layout = (LinearLayout) view.findViewById(R.id.ListEmpty_Refresh_Layout);
        ListEmpty_Loading_Layout = (LinearLayout) view.findViewById(R.id.ListEmpty_Loading_Layout);
        ListEmpty_Tips_Text = (TextView) view.findViewById(R.id.ListEmpty_Tips_Text);
        addView(view);
        // Sets the first state at construction, before any caller acts.
        loading();
    }

    public void error(){
        ListEmpty_Loading_Layout.setVisibility(GONE);
        ListEmpty_Refresh_Layout.setVisibility(VISIBLE);
    }

    /**
     * Sets the tip first and then shows the refresh panel, so the new text is in place when the
     * panel appears.
     */
    public void error(String tip){
        ListEmpty_Tips_Text.setText(tip);
        error();
    }

    public void loading(){
        // In the layout editor the panels keep their XML visibility and no network check is made.
        if (!isInEditMode()) {
            //如果有网络就显示正在载入
            if (NetworkUtils.isConnectInternet(context)) {
                ListEmpty_Loading_Layout.setVisibility(VISIBLE);
                ListEmpty_Refresh_Layout.setVisibility(GONE);
                // The refresh panel is disabled while loading; neither error method enables it
                // again, so taps do nothing until retry is called.
                ListEmpty_Refresh_Layout.setEnabled(false);
            }else {
                error(context.getResources().getString(R.string.Warning_No_Network));
            }
        }
    }

    /**
     * When connected, hides both panels and leaves the tip text unchanged; when offline, shows the
     * no-network error instead.
     */
    public void finishLoading(){
        boolean netState = NetworkUtils.isConnectInternet(context);
        if (netState) {
            ListEmpty_Loading_Layout.setVisibility(GONE);
            ListEmpty_Refresh_Layout.setVisibility(GONE);

        }else {
            error(context.getResources().getString(R.string.Warning_No_Network));
        }
    }




    /**
     * Each call replaces any earlier listener and enables the panel so that taps reach it.
     */
    public void retry(OnClickListener listener) {
        ListEmpty_Refresh_Layout.setEnabled(true);
        ListEmpty_Refresh_Layout.setOnClickListener(listener);
    }

    public void setErrorText(String textString){
        ListEmpty_Tips_Text.setText(textString);
    }
}
