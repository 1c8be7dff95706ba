/*
 * Shows one advertisement card in a fragment. onCreateView inflates a ContentAdvView, feeds it the
 * ContentBean passed under the "data" argument, and registers a skin broadcast receiver on the
 * host activity. Each broadcast swaps the ad text background between ccc_night and ccc according
 * to App.skin. onDestroyView unregisters the receiver and clears the field.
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
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.view.ContentAdvView;

public class AdvertisingFragment  extends Fragment {
	private ContentAdvView adView;
	SkinReceiver receiver;
	private TextView adText;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		adView = (ContentAdvView) inflater.inflate(
				R.layout.context_adv_view, container,
				false);
		adText = (TextView) adView.findViewById(R.id.context_adv_text);
		// Only App.skin equal to 1 replaces the background here; any other value keeps the
		// background the layout supplies.
		if (App.skin == 1) {
			adText.setBackground(getResources().getDrawable(R.drawable.ccc_night));
		}
		// The arguments must hold a Parcelable under "data"; a fragment built without arguments
		// fails here.
		ContentBean bean = getArguments().getParcelable("data");
		adView.onData(bean);
		receiver = new SkinReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// Registered on the activity, so the receiver keeps running until onDestroyView unregisters
		// it.
		getActivity().registerReceiver(receiver, intentFilter);
		return adView;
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
		// Clearing the field makes the null check in onDestroy skip a second unregister after the
		// view was torn down.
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

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("JokeFragment", "接收到广播");
			// getResources throws IllegalStateException once the fragment is detached, so a late
			// broadcast is printed instead of crashing.
			try {
				if (App.skin == 1) {
					adText.setBackground(getResources().getDrawable(R.drawable.ccc_night));
				}else{
					adText.setBackground(getResources().getDrawable(R.drawable.ccc));
				}
			} catch (IllegalStateException e){
				e.printStackTrace();
			}
		}
	}
}
