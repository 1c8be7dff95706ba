/*
 * Shows an animated icon only while some voice clip is playing, by listening for the VOISE_PLAY
 * broadcast that voice players send. A play value of 1 makes it VISIBLE and any other value hides
 * it. Its AnimationDrawable runs only while it is visible. It remembers each broadcast's playUrl,
 * so playCurrent can replay that path through the VoiceService from getInstance. Its own start and
 * finish broadcasts then reach every registered instance, including itself. The receiver is
 * registered in onFinishInflate; removing it is left to unregisterReceiver2.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelnotra.icodestar.zandouji.content.dao.VoiceService;

public class VoicePlayAnimView extends ImageView{
	
	private static final String TAG = "VoicePlayAnimView";
	private VoiceService voiceService;
	private BroadcastReceiver receiver;
	private String playUrl;
	
	public VoicePlayAnimView(Context context) {
		super(context);
	}
	public VoicePlayAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public VoicePlayAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		voiceService = VoiceService.getInstance(getContext());
		// 接收器
		registerReceiver2();

	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		Log.i(TAG, "#onVisibilityChanged changedView = "+changedView+" and visibility = "+visibility);
		// 播放图片
		Drawable drawable=getDrawable();
		if (drawable!=null&&drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable=(AnimationDrawable) drawable;
			// Starts the frame animation when the reported visibility is VISIBLE and stops it for
			// any other value.
			if(visibility==View.VISIBLE){
				animationDrawable.start();
			}else{
				animationDrawable.stop();
			}
		}
	}
	
	public void playCurrent() {
			Log.i(TAG, "$VoiceReceiver#OnClick()");
			// Uses the path from the last broadcast received; it stays null if none has arrived
			// yet.
			playAudio(playUrl);	
			// Hides the icon at once; the play broadcast sent from the start callback makes it
			// visible again.
			setVisibility(View.GONE);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

	}
	
	public void registerReceiver2() {
		receiver = new VoiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("aohe.icodestar.zandouji.VOISE_PLAY");
		getContext().registerReceiver(receiver, filter);
	}
	
	public void unregisterReceiver2() {
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * 播放音频
	 * 
	 * @param path
	 *            文件路径
	 */
	private void playAudio(String path) {
		Log.i(TAG, "#paly path = " + path);
		// Only start and finish act: start broadcasts play value 1, and finish broadcasts play
		// value 0, which hides every listening icon.
		voiceService.getRecognizer().play(path, new VoiceService.Callback() {
			@Override
			public void success(String fileName) {
			}

			@Override
			public void start() {
				sendPlayState(1);
			}

			@Override
			public void progress(int progress) {
			}

			@Override
			public void modeChanged(int playMode) {
			}

			@Override
			public void finish() {
				sendPlayState(2);
			}

			@Override
			public void failure() {
			}
		});
	}
	
	/**
	 * Maps 1 to play and 2 or any other value to stop. The current playUrl is added as an extra,
	 * so receivers keep the path.
	 */
	private void sendPlayState(int playState) {
		// 0 stop; 1 play
		int playValue = 0;
		// 只有 1 表示开始播放，其余都作停止处理
		switch (playState) {
		case 1:
			playValue = 1;
			break;
		case 2:
			playValue = 0;
			break;
		}
		Intent intent = new Intent();
		intent.setAction("aohe.icodestar.zandouji.VOISE_PLAY");
		intent.putExtra("play", playValue);
		intent.putExtra("playUrl", playUrl);
		getContext().sendBroadcast(intent);		
	}
	
	private class VoiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "play" extra defaults to 0, which hides the icon.
			int state = intent.getIntExtra("play", 0);
			// Overwritten on every broadcast, stop included, so playCurrent replays the path from
			// the most recent sender.
			playUrl=intent.getStringExtra("playUrl");
			Log.i(TAG, "$VoiceReceiver#onReceive playState = " + state);
			Log.i(TAG, "$VoiceReceiver#onReceive playUrl = " + playUrl);
			switch (state) {
			case 0: // stop
				setVisibility(View.GONE);
				break;
			case 1: // play
				setVisibility(View.VISIBLE);
				break;
			default:
				setVisibility(View.GONE);
				break;
			}
		}

	}

}
