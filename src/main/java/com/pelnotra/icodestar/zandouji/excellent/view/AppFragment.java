/*
 * Hosts one app-type content card. onCreateView inflates a ContentView, picks out its head, body
 * and tail children, passes the ContentBean from the "data" argument to the container, and listens
 * on the host activity for the skin broadcast. On each broadcast the receiver asks the head, body
 * and tail to recolor themselves. It then resets the card background to card_bg_1night or
 * card_bg_1, chosen by App.skin. The receiver stays registered from onCreateView until
 * onDestroyView unregisters and clears it.
 */
package com.pelnotra.icodestar.zandouji.excellent.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.view.ContentAppView;
import com.pelnotra.icodestar.zandouji.content.view.ContentTailView;
import com.pelnotra.icodestar.zandouji.content.view.ContentView;
import com.pelnotra.icodestar.zandouji.content.view.OnSetDataListener;

@SuppressLint("NewApi")
public class AppFragment extends Fragment {
    private String TAG = "AppFragment";
    private ContentView contentView;
    private ExcellentContentHeadView headView;
    private ContentAppView bodyView;
    private ContentBean bean;
    private OnSetDataListener dataListener;
    private ContentTailView tailView;
	SkinReceiver receiver;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

    	contentView = (ContentView) inflater.inflate(R.layout.excellent_content_app_view, container, false);
    	// onReceive reads these three fields and skips any that are null, such as a child id
    	// missing from the layout.
    	headView = (ExcellentContentHeadView) contentView.findViewById(R.id.content_head);
        bodyView = (ContentAppView)contentView.findViewById(R.id.content_body);
        tailView = (ContentTailView)contentView.findViewById(R.id.content_tail);
        // Only App.skin equal to 1 replaces the card background at creation; other values keep the
        // layout's own background.
        if (App.skin == 1) {
        	contentView.setBackground(getResources().getDrawable(R.drawable.card_bg_1night));
		}
        // getArguments must carry a Parcelable under "data"; without arguments this throws.
        bean = getArguments().getParcelable("data");
        contentView.onData(bean);
        receiver = new SkinReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// Paired with the unregister call in onDestroyView.
		getActivity().registerReceiver(receiver, intentFilter);
		return contentView;
    }


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
			if(receiver!=null){
				getActivity().unregisterReceiver(receiver);
			}
		}catch(Exception e){
		}
		// With the field cleared, the null check in onDestroy skips a second unregister.
		receiver = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			if(receiver!=null){
				getActivity().unregisterReceiver(receiver);
			}
		}catch(Exception e){
		}
	}
	class SkinReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(headView!=null){
				headView.applySkinColor();
			}
			if(bodyView!=null){
				bodyView.refreshSkinColors();
			}
			if(tailView!=null){
				tailView.refresh();
			}
			Log.i(TAG, "接收到广播");
			// A detached fragment throws IllegalStateException from getResources, so a late
			// broadcast only prints the stack trace.
			try {
				contentView.setBackground(getResources().getDrawable(App.skin == 1 ? R.drawable.card_bg_1night : R.drawable.card_bg_1));
			} catch (IllegalStateException e){
				e.printStackTrace();
			}
		}
	}
}
