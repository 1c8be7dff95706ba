/*
 * Shows a voice clip's duration and, when tapped, downloads the clip with ImageUtils and plays it
 * through the VoiceService from getInstance. onData must first supply a VoiceBean so that url is
 * set. A tap shows the spinner; the download callback then posts MSG_HIDE_PRESSED to PlayHandler
 * to hide it, and on success plays the local file. Playback start and finish are sent as the
 * VOISE_PLAY broadcast carrying the local path, which VoicePlayAnimView instances receive.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.VoiceBean;
import com.pelnotra.icodestar.zandouji.content.dao.VoiceService;
import com.pelnotra.icodestar.zandouji.utils.ImageListener;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;

public class VoicePlayView extends LinearLayout implements View.OnClickListener,
		OnSetDataListener {

	@ViewInject(R.id.content_voice_duration_tv)
	private TextView durationText;
	@ViewInject(R.id.proBar)
	private ProgressBar progressBar;
	private static final String TAG = "VoicePlayView";
	private VoiceService voiceService;
	private String url = null;
	PlayHandler handler;
	private static final int MSG_PLAY_STATE_STOP = 0;
	private static final int MSG_PLAY_STATE_PLAY = 1;
	/**
	 * Local path of the downloaded file; it is put into each play-state broadcast.
	 */
	String playUrl = null;

	public VoicePlayView(Context context) {
		super(context);
	}

	public VoicePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoicePlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i(TAG, "#onFinishInflate");
		ViewUtils.inject(this, this);
		handler = new PlayHandler(this);
		voiceService = VoiceService.getInstance(getContext());
		setOnClickListener(this);
	}

	@Override
	public void onData(Object obj) {
		// A null value or a non-VoiceBean is ignored, leaving the previous url and duration text
		// in place.
		if (obj != null && obj instanceof VoiceBean) {
			VoiceBean voiceBean = (VoiceBean) obj;
			url = voiceBean.getUrl();
			int duration = voiceBean.getDuration();
			// Shows the duration as a plain number, with no unit added.
			durationText.setText(Integer.toString(duration));
		}
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick mFilePath = " + url);
		progressBar.setVisibility(View.VISIBLE);
		new ImageUtils().download(url, null, new ImageListener() {

			@Override
			public void onImageView(String url, View view, Uri imageUri,
					Bitmap bmp) {
				// A null imageUri means the download failed. Both branches hide the spinner; only
				// success goes on to play.
				if (imageUri == null) {
					/** 下载失败 **/
					handler.sendEmptyMessage(PlayHandler.MSG_HIDE_PRESSED);
				} else {
					handler.sendEmptyMessage(PlayHandler.MSG_HIDE_PRESSED);
					// Set before playAudio so that the start broadcast already carries this path.
					playUrl = imageUri.getPath();
					playAudio(imageUri.getPath());
				}
			}
		});
	}

	/**
	 * 播放音频
	 * 
	 * @param path
	 *            文件路径
	 */
	private void playAudio(String path) {
		Log.i(TAG, "#paly path = " + path);
		// Stops the current playback first, whichever view started it, so only one clip plays at a
		// time.
		if (voiceService.getRecognizer().isPlaying()) {
			/** 正在播放,先停止播放音频 */
			voiceService.getRecognizer().stop();
		}
		voiceService.getRecognizer().play(path, new VoiceService.Callback() {
			@Override
			public void success(String playUrq) {
				Log.i(TAG, "$PlayCallback#success playUrq = " + playUrq);
			}

			@Override
			public void start() {
				Log.i(TAG, "$PlayCallback#start");
				// Broadcasts play value 1; finish broadcasts 2, which sendPlayState maps to stop.
				sendPlayState(1);
			}

			@Override
			public void progress(int progress) {
			}

			@Override
			public void modeChanged(int playMode) {
				Log.i(TAG, "$RecordCallback#modeChanged modeChanged = "
						+ playMode);
			}

			@Override
			public void finish() {
				Log.i(TAG, "$PlayCallback#finish");
				sendPlayState(2);
			}

			@Override
			public void failure() {
				Log.i(TAG, "$PlayCallback#failure");
			}
		});
	}

	private void sendPlayState(int playState) {
		// 0 stop; 1 play
		int playValue = MSG_PLAY_STATE_STOP;
		// 只有 1 表示开始播放，其余都作停止处理
		switch (playState) {
		case 1:
			playValue = MSG_PLAY_STATE_PLAY;
			break;
		case 2:
			playValue = MSG_PLAY_STATE_STOP;
			break;
		}
		Intent intent = new Intent();
		intent.setAction("aohe.icodestar.zandouji.VOISE_PLAY");
		intent.putExtra("play", playValue);
		intent.putExtra("playUrl", playUrl);
		getContext().sendBroadcast(intent);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.v(TAG, "---------------------------onWindowVisibilityChanged()");
		// The window becoming hidden stops playback on the service from getInstance, whichever
		// view started it.
		if (visibility != View.VISIBLE) {
			voiceService.getRecognizer().stop();
		}
	}

	/**
	 * Runs on the thread that created it in onFinishInflate. Both messages hide the spinner and
	 * differ only in the pressed state they set.
	 */
	static class PlayHandler extends Handler {

		public static final int MSG_SHOW_PRESSED = 1000;
		public static final int MSG_HIDE_PRESSED = 1001;

		WeakReference<VoicePlayView> viewRef = null;

		PlayHandler(VoicePlayView view) {
			viewRef = new WeakReference<VoicePlayView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			VoicePlayView view = viewRef.get();
			switch (msg.what) {
			case MSG_SHOW_PRESSED:
				view.setPressed(true);
				view.progressBar.setVisibility(View.GONE);
				break;
			case MSG_HIDE_PRESSED:
				view.setPressed(false);
				view.progressBar.setVisibility(View.GONE);
				break;
			}
		}
	}
}
