/*
 * A TextView subclass. Only its three-argument constructor inflates the reply-board menu layout;
 * the other two construct the TextView directly.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;

public class ReplyView extends TextView {
    private Context mContext;

    public ReplyView(Context context) {
        this(context, null);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        // Calls the superclass directly with style 0, so neither mContext nor intView is set up on
        // this path or on the one-argument path.
        super(context, attrs, 0);
    }

    public ReplyView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
        intView();
    }

    private void intView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_replyboard_menu, null);
    }
}
