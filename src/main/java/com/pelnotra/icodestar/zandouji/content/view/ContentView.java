/*
 * A RelativeLayout that forwards each onData call to its head, body and tail children, in that
 * order. Each child must implement OnSetDataListener.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelnotra.icodestar.zandouji.R;

public class ContentView extends RelativeLayout implements OnSetDataListener {
	Context context;

	private static final String TAG = "ContentView";

	public ContentView(Context context) {
		super(context);
		this.context = context;
	}

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onData(Object data) {
		((OnSetDataListener) findViewById(R.id.content_head)).onData(data);
		// The body is optional and skipped when absent. A missing head or tail makes the cast call
		// throw instead.
		View body = findViewById(R.id.content_body);
		if (body != null) {
			((OnSetDataListener) body).onData(data);
		}
		((OnSetDataListener) findViewById(R.id.content_tail)).onData(data);
	}

	/**
	 * 广播接受
	 * 
	 */

	class ContentViewReceiver extends BroadcastReceiver {

		/**
		 * Only logs the broadcast; it changes no view.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i(TAG, "接到广播");

		}

	}

}
