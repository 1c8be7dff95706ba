/*
 * LinearLayout bar that, after inflation, looks up four child action views by id, then forwards
 * skin refreshes and bound data to them. refresh skips any child that was not found, while onData
 * calls all four directly.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.R;

/**
 * 内容底部的操作栏
 *
 */
public class ContentTailView extends LinearLayout implements OnSetDataListener {
    private final static String TAG = "ContentTailView";

    private MoreView moreView;
    private PraiseView praiseView;
    private TreadView treadView;
    private CommentView commentView;

    Context context;

    public ContentTailView(Context context) {
        super(context);
        // Keeps the context as given, not the application context.
        this.context = context;
    }

    public ContentTailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ContentTailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        // Called from onFinishInflate, so these fields stay null until inflation completes.
        moreView = (MoreView) findViewById(R.id.content_more);
        praiseView = (PraiseView) findViewById(R.id.content_praise);
        treadView = (TreadView) findViewById(R.id.content_tread);
        commentView = (CommentView) findViewById(R.id.content_commit);
    }

    /**刷新各个操作按钮*/
    public void refresh() {
        if (moreView != null) {
            moreView.refreshSkin();
        }
        if (praiseView != null) {
            praiseView.applySkin();
        }
        if (treadView != null) {
            treadView.refreshSkin();
        }
        if (commentView != null) {
            commentView.updateSkinStyle();
        }
    }

    /**把数据分发给各个操作按钮**/

    @Override
    public void onData(Object d) {

        // There are no null checks here, so all four child ids must be in the inflated layout;
        // each child receives the same object.
        moreView.onData(d);
        praiseView.onData(d);
        treadView.onData(d);
        commentView.onData(d);
    }

}
