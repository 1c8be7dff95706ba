/*
 * Records a voice comment of up to 60 seconds and plays it back, using the recorder and recognizer
 * of the VoiceService returned by getInstance. Clicks on the inflated child views go through
 * onButtonClick, which starts or stops recording or playback. The service reports back through
 * RecordCallback and PlayCallback, which post messages to CommentHandler so that the text,
 * countdown ring, animation and icons are updated on the thread that inflated the view. The saved
 * file path is kept in recordPath and passed to the owner's RecordListener with a duration. reset,
 * finish and failure call that listener directly, so setCallback must be called before recording
 * or resetting.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.dao.VoiceService;
import com.pelnotra.icodestar.zandouji.publish.view.RoundProgressBar;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

public class VoiceCommentView extends RelativeLayout {

	private static final String TAG = "VoiceCommentView";
	// 录制时间
	@ViewInject(R.id.voice_record_time_tv)
	private TextView recordTimeText;
	@ViewInject(R.id.voice_play_iv)
	private ImageView playView;
	@ViewInject(R.id.voice_trash)
	private ImageView trashView;
	@ViewInject(R.id.voice_record_btn)
	private Button recordButton;
	@ViewInject(R.id.voise_record_progress)
	private RoundProgressBar progressBar;
	private VoiceService voiceService;
	/**
	 * Static, so its value is shared by every VoiceCommentView and read by the static
	 * CommentHandler. It is true after inflating or after a click on the animation view, and false
	 * after reset. It decides whether hiding the window or calling stopAll also stops playback,
	 * and whether the play icon comes back when playback finishes.
	 */
	private static boolean isHavePlay = false;
	private String listenText, stopText, recordText, listeningText;
	private RecordListener listener;
	/**
	 * Path of the last saved recording, or null when nothing is kept. MSG_RECORD_FINISH uses it to
	 * choose between showing the play and trash icons and going back to the record animation.
	 */
	String recordPath = null;
	@ViewInject(R.id.voice_anim_iv)
	private ImageView animView;
	private CommentHandler handler = null;

	public VoiceCommentView(Context context) {
		super(context);
	}

	public VoiceCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must run before any field is used: it fills the @ViewInject fields and binds
		// onButtonClick to the four ids listed in @OnClick.
		ViewUtils.inject(this, this);
		isHavePlay = true;
		listenText = getResources().getString(
				R.string.publish_jyjy_click_listen);
		stopText = getResources().getString(R.string.publish_jyjy_click_stop);
		recordText = getResources()
				.getString(R.string.publish_jyjy_click_record);
		listeningText = getResources().getString(
				R.string.publish_jyjy_listening);
		voiceService = VoiceService.getInstance(getContext());
		voiceService.setMinDuration(59);
		handler = new CommentHandler(this);
		// The handler shows 60 minus the reported progress, so the ring counts down. For example,
		// a reported progress of 45 shows "15s" and sets the ring to 15 of 60.
		progressBar.setMax(60);// 进度条最大60秒
	}

	@OnClick({ R.id.voice_record_btn, R.id.voice_anim_iv, R.id.voice_play_iv,
			R.id.voice_trash })
	public void onButtonClick(View v) {
		// The animation view works as a three-way toggle. It stops playback if audio is playing,
		// otherwise stops recording if recording is running, and otherwise starts a new recording.
		// The play icon toggles playback of recordPath.
		switch (v.getId()) {
		case R.id.voice_anim_iv:// 录制
			isHavePlay = true;
			Log.i("VoiceCommentView", "录制 isHavePlay = " + isHavePlay);
			if (voiceService.getRecognizer().isPlaying()) {
				/** 如果正在播放,先停止播放音频 */
				voiceService.getRecognizer().stop();
			} else {
				/** 如果不存在播放,则尝试录音 */
				if (voiceService.getRecorder().isRecording()) {
					/** 如果正在录音,停止并存储音频 */
					voiceService.getRecorder().stop();
					recordButton.setText(listenText);
					// Blocks further clicks until the service's finish callback posts
					// MSG_RECORD_FINISH, which makes the view clickable again.
					animView.setClickable(false);
				} else {
					/** 如果不在录音也不存在播放,开始录音 */
					voiceService.getRecorder().start(new RecordCallback());
					recordButton.setText(stopText);
				}
			}
			break;
		case R.id.voice_play_iv:// 播放
			if (voiceService.getRecognizer().isPlaying()) {
				voiceService.getRecognizer().stop();
			} else {
				voiceService.getRecognizer().play(recordPath,
						new PlayCallback());
				// Makes the animation view clickable so that a click during playback goes to the
				// stop branch above.
				animView.setClickable(true);
			}

			break;
		case R.id.voice_trash: // 删除
			reset();
			break;
		}
	}

	/**
	 * Discards the recording and restores the initial layout. It stops playback and reports state
	 * 0 to the listener.
	 */
	public void reset() {
		isHavePlay = false;
		listener.onStateChanged(0);
		// 停止播放
		voiceService.getRecognizer().stop();
		recordPath = null;
		progressBar.setProgress(0);
		recordButton.setText(recordText);
		recordTimeText.setText("00s");
		if (listener != null) {
			// recordPath was cleared just above, so the listener receives (null, 0), which marks
			// the recording as removed.
			listener.onRecordSaved(recordPath, 0);
		}
		trashView.setVisibility(View.GONE);
		animView.setBackgroundResource(R.anim.voise_record_anim);
		animView.setClickable(true);
		playView.setVisibility(View.GONE);
	}

	public void setCallback(RecordListener callback) {
		listener = callback;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.v(TAG, "---------------------------onWindowVisibilityChanged()");
		// Runs on every window visibility change, including becoming visible, and stops an active
		// recording each time.
		if (voiceService.getRecorder().isRecording()) {
			voiceService.getRecorder().stop();
		}
		if (isHavePlay) {
			voiceService.getRecognizer().stop();
		}
	}

	/**
	 * A new instance is created for each recording start, so progress and resultState begin fresh.
	 * resultState starts at 1 and only failure sets it to 0, so finish reports state 1 unless a
	 * failure came before it.
	 */
	private class RecordCallback implements VoiceService.Callback {
		private int progress = 0;
		private int resultState = 1;

		@Override
		public void start() {
			Log.i(TAG, "$RecordCallback#start");
			handler.sendEmptyMessage(CommentHandler.MSG_RECORD_START);
			progress = 0;
		}

		@Override
		public void progress(int progress) {
			Log.i(TAG, "$RecordCallback#progress progress = " + progress);
			// Kept so that success can compute the duration as 60 minus the last progress.
			this.progress = progress;
			Message msg = new Message();
			msg.what = CommentHandler.MSG_PROGRESS_PLAY;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}

		@Override
		public void modeChanged(int playMode) {
			Log.i(TAG, "$RecordCallback#modeChanged modeChanged = " + playMode);
		}

		@Override
		public void finish() {
			Log.i(TAG, "$RecordCallback#finish");
			handler.sendEmptyMessage(CommentHandler.MSG_RECORD_FINISH);
			if (resultState == 0) {
				listener.onStateChanged(0);
			} else if (resultState == 1) {
				listener.onStateChanged(1);
			}
			progress = 0;
		}

		@Override
		public void success(String fileName) {
			Log.i(TAG, "$RecordCallback#success path = " + fileName);
			recordPath = fileName;
			if (recordPath != null && listener != null) {
				// Example: if the last progress was 42, the listener receives a duration of 60 -
				// 42 = 18.
				listener.onRecordSaved(recordPath, 60 - progress);
			}
		}

		@Override
		public void failure() {
			Log.i(TAG, "$RecordCallback#failure");
			// Marks the run as failed, shows the publish_voice_short toast, and posts
			// MSG_RECORD_RESET so the button shows the record text again.
			resultState = 0;
			listener.onStateChanged(0);
			ToastUtils.getInstance().show(getContext(), null,
					getResources().getString(R.string.publish_voice_short));
			handler.sendEmptyMessage(CommentHandler.MSG_RECORD_RESET);
			progress = 0;
		}

	}

	/**
	 * Reports playback of recordPath. start hides the trash icon, and success replaces recordPath
	 * with the file name the service reports.
	 */
	private class PlayCallback implements VoiceService.Callback {
		private int progress = 0;

		@Override
		public void start() {
			handler.sendEmptyMessage(CommentHandler.MSG_PLAY_START);
			Log.i(TAG, "$PlayCallback#start");
			progress = 0;
			trashView.setVisibility(View.GONE);
		}

		@Override
		public void progress(int progress) {
			Log.i(TAG, "$PlayCallback#progress progress = " + progress);
			this.progress = progress;
			Message msg = new Message();
			msg.what = CommentHandler.MSG_PLAY_PROGRESS;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}

		@Override
		public void modeChanged(int playMode) {
			Log.i(TAG, "$PlayCallback#modeChanged modeChanged = " + playMode);
		}

		@Override
		public void finish() {
			Log.i(TAG, "$PlayCallback#finish");
			handler.sendEmptyMessage(CommentHandler.MSG_PLAY_FINISH);
			progress = 0;
		}

		@Override
		public void success(String fileName) {
			Log.i(TAG, "$PlayCallback#success path = " + fileName);
			recordPath = fileName;
		}

		@Override
		public void failure() {
			Log.i(TAG, "$PlayCallback#failure");
			progress = 0;
		}
	}

	@SuppressLint("CutPasteId")
	private static class CommentHandler extends Handler {
		public static final int MSG_PROGRESS_PLAY = 1001;
		static final int MSG_PLAY_START = MSG_PROGRESS_PLAY + 1;
		static final int MSG_PLAY_FINISH = MSG_PROGRESS_PLAY + 2;
		static final int MSG_RECORD_START = MSG_PROGRESS_PLAY + 3;
		static final int MSG_RECORD_FINISH = MSG_PROGRESS_PLAY + 4;
		static final int MSG_PLAY_PROGRESS = MSG_PROGRESS_PLAY + 5;
		public static final int MSG_RECORD_RESET = MSG_PROGRESS_PLAY + 6;

		WeakReference<VoiceCommentView> viewRef;

		CommentHandler(VoiceCommentView view) {
			viewRef = new WeakReference<VoiceCommentView>(view);
		}

		@SuppressLint("CutPasteId")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VoiceCommentView view = viewRef.get();
			RoundProgressBar pressBar = (RoundProgressBar) view
					.findViewById(R.id.voise_record_progress);
			Button button = (Button) view.findViewById(R.id.voice_record_btn);
			switch (msg.what) {
			case MSG_PROGRESS_PLAY:
				view.recordTimeText.setText(Integer.toString(60 - msg.arg1) + "s");
				pressBar.setProgress(60 - msg.arg1);
				break;
			case MSG_PLAY_START:
				// MSG_PLAY_START is sent as an empty message, so arg1 is 0: the text shows "60s"
				// and the ring is full when playback begins.
				int distance=60 - msg.arg1;
				view.recordTimeText.setText(Integer.toString(distance)+"s");
				pressBar.setProgress(60 - msg.arg1);

				View animPlay = view.findViewById(R.id.voice_anim_iv);
				animPlay.setBackgroundResource(R.anim.voise_play_anim);
				Drawable drawable2 = animPlay.getBackground();
				if (drawable2 != null && drawable2 instanceof AnimationDrawable) {
					((AnimationDrawable) drawable2).start();
				}

				// 播放时按钮显示正在收听
				button.setText(view.getResources().getString(
						R.string.publish_jyjy_listening));

				view.findViewById(R.id.voice_play_iv).setVisibility(View.GONE);
				break;
			case MSG_PLAY_PROGRESS:
				view.recordTimeText.setText(Integer.toString(60 - msg.arg1) + "s");
				pressBar.setProgress(60 - msg.arg1);
				break;
			case MSG_PLAY_FINISH:
				View animView1 = view.findViewById(R.id.voice_anim_iv);
				animView1.setBackgroundResource(R.anim.voise_play_anim);
				Drawable drawable = animView1.getBackground();
				// Stops the animation and rewinds it to frame 0, so the idle icon shows its first
				// frame.
				if (drawable != null && drawable instanceof AnimationDrawable) {
					AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
						animationDrawable.selectDrawable(0);
					}
				}
				View trash=view.findViewById(R.id.voice_trash);
				ImageView t=(ImageView) trash;
				t.setVisibility(View.VISIBLE);

				View view2 = view.findViewById(R.id.voice_play_iv);

				// 播放完毕，恢复按钮文字
				button.setText(view.getResources().getString(
						R.string.publish_jyjy_click_listen));

				// 若播放录制完可以播放，否则停止播放动画
				if (isHavePlay) {
					Log.i(TAG, "finish isHavePlay2 = " + isHavePlay);
					view2.setVisibility(View.VISIBLE);
				} else {
					view2.setVisibility(View.GONE);
					view.animView.setBackgroundResource(R.anim.voise_record_anim);
				}
				break;
			case MSG_RECORD_START:
				View animView2 = view.findViewById(R.id.voice_anim_iv);
				animView2.setBackgroundResource(R.anim.voise_record_anim);
				Drawable drawable1 = animView2.getBackground();
				if (drawable1 != null && drawable1 instanceof AnimationDrawable) {
					((AnimationDrawable) drawable1).start();
				}

				view.findViewById(R.id.voice_play_iv).setVisibility(View.GONE);
				break;
			case MSG_RECORD_FINISH:

				// 录制完毕，恢复按钮文字
				button.setText(view.getResources().getString(
						R.string.publish_jyjy_click_listen));

				View animPlay3 = view.findViewById(R.id.voice_anim_iv);
				animPlay3.setClickable(true);
				View view3 = view.findViewById(R.id.voice_play_iv);
				int dance;
				View trash2 = view.findViewById(R.id.voice_trash);
				// A non-null recordPath means success saved a file: the play and trash icons are
				// shown with the play animation. Otherwise the record animation is stopped at its
				// first frame and both icons are hidden.
				if (view.recordPath != null) {
					view3.setVisibility(View.VISIBLE);
					trash2.setVisibility(View.VISIBLE);
					dance = R.anim.voise_play_anim;
					animPlay3.setBackgroundResource(dance);
				} else {
					dance = R.anim.voise_record_anim;
					animPlay3.setBackgroundResource(dance);
					Drawable drawable4 = animPlay3.getBackground();
					if (drawable4 != null
							&& drawable4 instanceof AnimationDrawable) {
						AnimationDrawable animationDrawable = (AnimationDrawable) drawable4;
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);
						}
					}
					view3.setVisibility(View.GONE);
					trash2.setVisibility(View.GONE);
				}
				break;

			// Restores only the button text; the ring, time text and icons are left as they are.
			case MSG_RECORD_RESET:// 录制重置
				button.setText(view.getResources().getString(
						R.string.publish_jyjy_click_record));
				break;
			}
		}
	}

	public static interface RecordListener {
		/**
		 * 状态改变
		 * 
		 * @param state
		 *            0 不可用 1 可用
		 */
		void onStateChanged(int state);

		/**
		 * 录音保存回调
		 * 
		 * @param filepath
		 *            文件路径
		 * @param duration
		 *            时长
		 */
		void onRecordSaved(String filepath, int duration);
	}

	/**
	 * Applies the same view reset as reset(), but does not stop playback, clear recordPath, change
	 * isHavePlay or notify the listener.
	 */
	public void resetViews() {
		progressBar.setProgress(0);
		recordTimeText.setText("00s");
		trashView.setVisibility(View.GONE);
		animView.setBackgroundResource(R.anim.voise_record_anim);
		animView.setClickable(true);
		playView.setVisibility(View.GONE);
	}

	/**
	 * The same stop logic as onWindowVisibilityChanged, for owners to call directly.
	 */
	public void stopAll() {
		if (voiceService.getRecorder().isRecording()) {
			voiceService.getRecorder().stop();
		}
		if (isHavePlay) {
			voiceService.getRecognizer().stop();
		}
	}
}
