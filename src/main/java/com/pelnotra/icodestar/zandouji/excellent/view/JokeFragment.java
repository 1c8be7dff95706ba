/*
 * Shows one joke card. onCreateView reads the ContentBean from the "data" argument, inflates a
 * JokeContentView, binds the bean and registers a skin broadcast receiver on the host activity. On
 * each broadcast the receiver refreshes the view and sets the card background to card_bg_1night or
 * card_bg_1 by App.skin. onDestroy unregisters the receiver.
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
import com.pelnotra.icodestar.zandouji.content.view.JokeContentView;

public class JokeFragment extends Fragment {
    private String TAG = "JokeFragment";
    private JokeContentView contentView;
	SkinReceiver receiver;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
    	// The arguments must hold a Parcelable under "data"; the log a few lines down also needs
    	// the bean to be non-null.
    	ContentBean bean = getArguments().getParcelable("data");
    	contentView = (JokeContentView) inflater.inflate(R.layout.excellent_content_joke_view, container, false);
    	if (App.skin == 1) {
    		contentView.setBackground(getResources().getDrawable(R.drawable.card_bg_1night));
		}
        contentView.onData(bean);
        Log.i(TAG, "onCreateView");
        Log.i(TAG, "bean.getComments() = " + bean.getComments());
        // When the view is created again for the same fragment, the receiver from the previous
        // view is unregistered first, so only one stays registered.
        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
        receiver = new SkinReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelnotra.icodestar.zandouji.skin");
		getActivity().registerReceiver(receiver, intentFilter);
		return contentView;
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
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "接收到广播");
			if(contentView!=null){
				contentView.refresh();
			}
			// getResources throws IllegalStateException after the fragment detaches, which a late
			// broadcast could hit, so the exception is only printed.
			try {
				contentView.setBackground(getResources().getDrawable(App.skin == 1 ? R.drawable.card_bg_1night : R.drawable.card_bg_1));
			} catch (IllegalStateException e){
				e.printStackTrace();
			}
		}
	}
}
