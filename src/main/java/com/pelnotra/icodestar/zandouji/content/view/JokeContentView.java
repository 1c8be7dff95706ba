/*
 * Shows a joke entry as a head, a body and a tail child view, bound by id once inflation finishes.
 * onData hands the same object to all three, so children must be bound before data arrives.
 * refresh asks each bound child to reapply the current skin.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.excellent.view.ExcellentContentHeadView;

/**
 * 这是段子内容显示的视图
 */
public class JokeContentView extends RelativeLayout implements OnSetDataListener {
	private static final String TAG = "JokeContentView";
	Context context;
	ExcellentContentHeadView headView;
	ContentJokeView bodyView;
	 ContentTailView tailView;
	public JokeContentView(Context context) {
		super(context);
		this.context = context;
	}
	public JokeContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	private void initViews() {
		headView = (ExcellentContentHeadView) findViewById(R.id.content_head);
		bodyView = (ContentJokeView) findViewById(R.id.content_body);
		tailView = (ContentTailView) findViewById(R.id.content_tail);

	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	@Override
	public void onData(Object obj) {
			// Order is head, tail, then body; each child reads what it needs from the object.
			headView.onData(obj);
			tailView.onData(obj);
			bodyView.onData(obj);
	}
	public void refresh(){
		// The null checks let refresh run before inflation without failing.
		if(headView != null){
			headView.applySkinColor();
		}
		if(bodyView != null){
			bodyView.updateSkin();
		}
		if(tailView != null){
			tailView.refresh();
		}
	}
}
