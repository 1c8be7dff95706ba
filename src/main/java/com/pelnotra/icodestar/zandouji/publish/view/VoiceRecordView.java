/*
 * Provides a compound view that records a voice clip against a 60-step progress ring, plays it
 * back and lets the user delete it. Taps go to the shared VoiceService recorder and player, and
 * their callbacks post messages to UiHandler, which updates the ring, time text and icons.
 * RecordCallback reports the saved path and length to the OnRecordListener, and a trash tap
 * reports a null path with length 0. onFinishInflate must run before any tap, because it binds the
 * views, the service and the handler.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.dao.VoiceService;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

public class VoiceRecordView extends RelativeLayout {
	/**
	 * Pushed into the service with setMinDuration at the start of every tap, so a change takes
	 * effect on the next tap.
	 */
	public int minTime = 59;

	private static final String TAG = "VoiceRecordView";
	private OnRecordListener callback;
	private VoiceService voiceService;

	@ViewInject(R.id.voise_record_progress)
	private RoundProgressBar progressBar;

	@ViewInject(R.id.voice_record_time_tv)
	private TextView timeText;

	@ViewInject(R.id.voice_record_btn)
	private TextView recordButton;

	@ViewInject(R.id.voice_play_iv)
	private ImageView playImage;

	/**
	 * Set by the success callbacks and cleared by trash. MSG_RECORD_FINISH uses it to choose
	 * between the playback state and the record state.
	 */
	String recordPath = null;

	/**
	 * Belongs to this instance. The handler uses this field when playback ends with havePlayed
	 * false.
	 */
	@ViewInject(R.id.voice_anim_iv)
	private ImageView animImage;

	@ViewInject(R.id.voice_trash)
	private ImageView trashImage;
	/**
	 * Per instance. Set true on inflate and on record taps, false after
	 * trash. It decides whether playback end shows the play icon and whether a visibility change
	 * stops playback.
	 */
	private boolean havePlayed = false;
	private String listenText;
	private String stopText;
	private String recordText;
	/**
	 * Created in onFinishInflate, so it posts to the looper of the thread that inflated the view.
	 */
	private UiHandler uiHandler = null;

	public VoiceRecordView(Context context) {
		super(context);
	}

	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}

	public VoiceRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binds the @ViewInject fields and the @OnClick method; until this runs, those fields are
		// null.
		ViewUtils.inject(this, this);
		havePlayed = true;
		listenText = getResources().getString(
				R.string.publish_jyjy_click_listen);
		stopText = getResources().getString(R.string.publish_jyjy_click_stop);
		recordText = getResources().getString(
				R.string.publish_jyjy_click_record);
		this.voiceService = VoiceService.getInstance(getContext());
		uiHandler = new UiHandler(this);
		// A maximum of 60 matches the "60 - progress" arithmetic used for every displayed value.
		progressBar.setMax(60);
		recordButton.setTextColor(Color.parseColor(App.colorsMap.get("color30")));
		timeText.setTextColor(Color.parseColor(App.colorsMap.get("color30")));
		setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
	}

	@OnClick({ R.id.voice_anim_iv, R.id.voice_play_iv, R.id.voice_trash,
			R.id.voice_record_btn })
	public void onVoiceButtonClick(View view) {
		this.voiceService.setMinDuration(minTime);
		switch (view.getId()) {
		// One tap acts on the current state. If audio is playing it stops playback; if a recording
		// is running it stops it and locks this icon; otherwise it starts a new recording.
		case R.id.voice_anim_iv: {
			havePlayed = true;
			Log.i(TAG, "录制 isHavePlay = " + havePlayed);
			if (this.voiceService.getRecognizer().isPlaying()) {
				this.voiceService.getRecognizer().stop();
				return;
			}
			if (this.voiceService.getRecorder().isRecording()) {
				this.voiceService.getRecorder().stop();
				recordButton.setText(listenText);
				animImage.setClickable(false);
				return;
			}
			// Each recording gets a new RecordCallback, so its lastProgress starts at 0.
			this.voiceService.getRecorder().start(new RecordCallback());
			recordButton.setText(stopText);
			return;
		}
		case R.id.voice_play_iv: {
			if (this.voiceService.getRecognizer().isPlaying()) {
				this.voiceService.getRecognizer().stop();
				return;
			}
			this.voiceService.getRecognizer().play(this.recordPath,
					new PlayCallback());
			// Playback makes the animation icon clickable again, so tapping it reaches the first
			// branch and stops playback.
			animImage.setClickable(true);
			return;
		}
		// Trash stops playback, resets the ring and text, tells the listener with a null path and
		// 0, and returns every icon to the record state.
		case R.id.voice_trash:
			havePlayed = false;
			this.voiceService.getRecognizer().stop();
			recordPath = null;
			progressBar.setProgress(0);
			timeText.setText("00s");    
			if (callback != null) {
				callback.onRecordSaved(recordPath, 0);
			}
			trashImage.setVisibility(View.GONE);
			animImage.setBackgroundResource(R.anim.voise_record_anim);
			animImage.setClickable(true);
			playImage.setVisibility(View.GONE);
			recordButton.setText(recordText);
			break;
		}
	}
	private class PlayCallback implements VoiceService.Callback {
		private int lastProgress = 0;

		@Override
		public void success(String path) {
			Log.i(TAG, "$PlayCallback#success " + "path = " + path);
			recordPath = path;
		}

		@Override
		public void start() {
			uiHandler.sendEmptyMessage(UiHandler.MSG_PLAY_START);
			lastProgress = 0;
			Log.i(TAG, "$PlayCallback#start");
		}

		@Override
		public void progress(int progress) {
			Log.i(TAG, "$PlayCallback#progress" + " progress = " + progress);
			lastProgress = progress;

			Message message = new Message();
			message.what = UiHandler.MSG_PLAY_PROGRESS;
			message.arg1 = progress;
			uiHandler.sendMessage(message);
		}

		@Override
		public void modeChanged(int mode) {
			Log.i(TAG, "$PlayCallback#modeChanged" + " modeChanged = " + mode);
		}

		@Override
		public void finish() {
			Log.i(TAG, "$PlayCallback#finish");
			uiHandler.sendEmptyMessage(UiHandler.MSG_PLAY_FINISH);
			lastProgress = 0;
		}

		@Override
		public void failure() {
			Log.i(TAG, "$PlayCallback#failure");
			lastProgress = 0;
		}
	}

	private class RecordCallback implements VoiceService.Callback {
		/**
		 * Keeps the last progress value so that success can report the clip length as 60 minus it.
		 */
		private int lastProgress = 0;

		@Override
		public void start() {
			Log.i(TAG, "$RecordCallback#start");

			uiHandler.sendEmptyMessage(UiHandler.MSG_RECORD_START);
			lastProgress = 0;
		}

		@Override
		public void progress(int progress) {
			Log.i(TAG, "$RecordCallback#progress" + " progress = " + progress);
			lastProgress = progress;

			Message message = new Message();
			message.what = UiHandler.MSG_RECORD_PROGRESS;
			message.arg1 = progress;
			uiHandler.sendMessage(message);
		}

		@Override
		public void modeChanged(int mode) {
			Log.i(TAG, "$RecordCallback#modeChanged" + " modeChanged = " + mode);
		}

		@Override
		public void finish() {
			Log.i(TAG, "$RecordCallback#finish");

			uiHandler.sendEmptyMessage(UiHandler.MSG_RECORD_FINISH);

			lastProgress = 0;
		}

		@Override
		public void success(String path) {
			Log.i(TAG, "$RecordCallback#success" + " path = " + path);

			recordPath = path;
			if (recordPath != null && callback != null) {
				// Example: a last progress of 45 reports a length of 15, the same value the ring
				// and time text showed. Nothing is reported when the path is null or no listener
				// is set.
				callback.onRecordSaved(recordPath, (60 - lastProgress));
			}
		}

		@Override
		public void failure() {
			Log.i(TAG, "$RecordCallback#failure");
			ToastUtils.getInstance().showToast(
					VoiceRecordView.this.getContext(),
					null,
					getResources().getString(
							R.string.publish_voice_short));
			// The toast has already shown the publish_voice_short text; this message only resets
			// the button label.
			uiHandler.sendEmptyMessage(UiHandler.MSG_RECORD_FAILED);
			lastProgress = 0;
		}
	}

	public interface OnRecordListener {

		void onRecordSaved(String path, int lastProgress);
	}

	public void setCallback(OnRecordListener callback) {
		this.callback = callback;
	}

	/**
	 * Static, and holds the view through a WeakReference so queued messages do not keep the view
	 * alive. Messages that arrive after the view is collected are dropped.
	 */
	private static class UiHandler extends Handler {

		public static final int MSG_RECORD_PROGRESS = 1001;

		static final int MSG_PLAY_START = 1002;

		static final int MSG_PLAY_FINISH = 1003;

		static final int MSG_RECORD_START = 1004;

		static final int MSG_RECORD_FINISH = 1005;

		static final int MSG_PLAY_PROGRESS = 1006;

		public static final int MSG_RECORD_FAILED = 1007;

		WeakReference<VoiceRecordView> viewRef;

		UiHandler(VoiceRecordView recordView) {
			this.viewRef = new WeakReference(recordView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VoiceRecordView recordView = this.viewRef.get();
			if (recordView == null) {
				return;
			}
			// Views are looked up by id on each message rather than through the outer fields,
			// though the finish branch also reads the view's private fields directly.
			TextView recordButton = (TextView) recordView
					.findViewById(R.id.voice_record_btn);
			TextView timeTextView = (TextView) recordView
					.findViewById(R.id.voice_record_time_tv);
			RoundProgressBar progressbar = (RoundProgressBar) recordView
					.findViewById(R.id.voise_record_progress);
			ImageView trash = (ImageView) recordView
					.findViewById(R.id.voice_trash);
			switch (msg.what) {
			case MSG_RECORD_PROGRESS: {
				// Example: arg1 45 shows "15s" and sets the ring to 15.
				timeTextView.setText(Integer.toString(60 - msg.arg1) + "s");
				progressbar.setProgress(60 - msg.arg1);
				break;
			}

			case MSG_RECORD_START: {
				View animImage = recordView
						.findViewById(R.id.voice_anim_iv);
				animImage.setBackgroundResource(R.anim.voise_record_anim);
				
				Drawable animationDrawable = animImage.getBackground(); 
				// After setBackgroundResource with an animation list, getBackground returns an
				// AnimationDrawable; the frames only run once start is called.
				if(null != animationDrawable &&  animationDrawable instanceof AnimationDrawable) { 
			        ((AnimationDrawable)animationDrawable).start(); 
				}
				recordView.findViewById(R.id.voice_play_iv).setVisibility(
						View.GONE);
				break;
			}
			case MSG_PLAY_START: {
				// MSG_PLAY_START is sent as an empty message, so arg1 is 0, the text reads "0s"
				// and the ring is set to 60.
				int rtime1 = msg.arg1;
				timeTextView.setText(Integer.toString(rtime1) + "s");
				trash.setVisibility(View.GONE);
				progressbar.setProgress(60 - msg.arg1);
				View animImage = recordView
						.findViewById(R.id.voice_anim_iv);
				animImage.setBackgroundResource(R.anim.voise_play_anim);
				
				Drawable animationDrawable = animImage.getBackground(); 
				if(null != animationDrawable &&  animationDrawable instanceof AnimationDrawable) { 
			        ((AnimationDrawable)animationDrawable).start(); 
				}
				recordView.findViewById(R.id.voice_play_iv).setVisibility(
						View.GONE);
				break;
			}
			case MSG_PLAY_FINISH: {
				View animImage = recordView
						.findViewById(R.id.voice_anim_iv);
				animImage.setBackgroundResource(R.anim.voise_play_anim);
				
				Drawable animationDrawable = animImage.getBackground(); 
				if(null != animationDrawable &&  animationDrawable instanceof AnimationDrawable) { 
					AnimationDrawable animationDrawable2 = (AnimationDrawable)animationDrawable;
					// Stopping only a running animation and selecting frame 0 leaves the icon on
					// its first frame instead of a mid-animation one.
					if(animationDrawable2.isRunning()){
						animationDrawable2.stop();
						animationDrawable2.selectDrawable(0);
					}
				}
				
				trash.setVisibility(View.VISIBLE);
				View defaultImage = recordView
						.findViewById(R.id.voice_play_iv);
				// After a trash, havePlayed is false, so the play icon stays hidden and the view's
				// animImage goes back to the record animation.
				if(recordView.havePlayed){
					Log.i(TAG, "finish isHavePlay2 = "+ recordView.havePlayed);
					defaultImage.setVisibility(View.VISIBLE);
				}else{
					defaultImage.setVisibility(View.GONE);
					recordView.animImage.setBackgroundResource(R.anim.voise_record_anim);
				}
				break;
			}

			case MSG_PLAY_PROGRESS: {
				// Same mapping as recording: arg1 20 shows "40s" and sets the ring to 40.
				int remaining = 60 - msg.arg1;
				timeTextView.setText(Integer.toString(remaining) + "s");
				progressbar.setProgress(60 - msg.arg1);
				break;
			}

			// The resulting state depends on whether RecordCallback.success has set recordPath by
			// the time this message is handled. With a path, the play and trash icons appear;
			// without one, the view returns to the record icon.
			case MSG_RECORD_FINISH: {
				recordButton.setText(this.viewRef.get()
						.getResources().getString(
								R.string.publish_jyjy_click_listen));
				View animView = recordView.findViewById(R.id.voice_anim_iv);
				animView.setClickable(true);
				View image = recordView.findViewById(R.id.voice_play_iv);
				if (recordView.recordPath != null) {
					animView.setBackgroundResource(R.anim.voise_play_anim);
					image.setVisibility(View.VISIBLE);
					trash.setVisibility(View.VISIBLE);
				} else {
					animView.setBackgroundResource(R.anim.voise_record_anim);
					Drawable animationDrawable2 = animView.getBackground(); 
					if(null != animationDrawable2 &&  animationDrawable2 instanceof AnimationDrawable) { 
						AnimationDrawable animationDrawable3 = (AnimationDrawable)animationDrawable2;
						if(animationDrawable3.isRunning()){
							animationDrawable3.stop();
							animationDrawable3.selectDrawable(0);
						}
					}
					image.setVisibility(View.GONE);
					trash.setVisibility(View.GONE);
				}
				break;
			}

			// Has no break, so it falls into default, which only breaks.
			case MSG_RECORD_FAILED: {
				recordButton.setText(this.viewRef.get()
						.getResources().getString(
								R.string.publish_jyjy_click_record));
			}

			default:
				break;
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.v(TAG, "---------------------------onWindowVisibilityChanged()");
		if (voiceService.getRecorder().isRecording()) {
			voiceService.getRecorder().stop();
		}
		if (havePlayed) {
			voiceService.getRecognizer().stop();
		}
	}

	/***
	 * 清空界面
	 */
	public void resetView(){
		progressBar.setProgress(0);
        timeText.setText("00s");
        trashImage.setVisibility(View.GONE);
        animImage.setBackgroundResource(R.anim.voise_record_anim);
        animImage.setClickable(true);
        playImage.setVisibility(View.GONE);
	}
}
