/*
 * Singleton that runs voice recording into a cache file and speech recognition, each timed by a
 * 60-second CountDownTimer that ticks every 10 ms and reports to a Callback. getInstance builds
 * the one instance from the first Context and sets the static cache path and both sessions.
 * Recording and recognition share the outer voiceRecorder and speechRecognizer fields, so
 * recognition will not start while the recorder is recording. A recording thread is created in
 * startRecording, but the first timer tick starts it; stopRecording or the timer's end closes it
 * and reports the file path.
 */
package com.pelnotra.icodestar.zandouji.content.dao;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;

import com.pelnotra.chequn.voice.SpeechRecognizer;
import com.pelnotra.chequn.voice.VoiceRecorder;

import java.io.File;

/**
 *
 * 说明：录音和评论
 *
 */

public class VoiceService {
	private static final String TAG = "VoiceService";
	/**
	 * The field is volatile and getInstance is synchronized, so concurrent first calls still build
	 * only one instance.
	 */
	private static volatile VoiceService instance = null;
	private static String cacheDirPath = null;

	private static RecorderSession recorder = null;
	private static RecognizerSession recognizer = null;

	private VoiceRecorder voiceRecorder = null;//录音
	/**
	 * Package-private so that RecognizerSession can replace it; each startRecognition swaps in a
	 * new recognizer.
	 */
	SpeechRecognizer speechRecognizer = null;//评论

	//回调
	public interface Callback {
		/**
		 * Recording calls start before its work, then progress with the seconds left, then success
		 * or failure and finish; the order of finish and failure varies by path.
		 */
		public void success(String string);
		public void failure();
		public void progress(int i);
		public void start();
		public void finish();
		public void modeChanged(int mode);
	}

	//构造器
	private VoiceService(Context context) {
		cacheDirPath = context.getCacheDir().getAbsolutePath();
		Log.i(TAG, "#VoiceService cacheDirPath = " + cacheDirPath);

		recorder = new RecorderSession();
		recognizer = new RecognizerSession(context);
	}

	public static synchronized VoiceService getInstance(Context context) {
		// Later calls ignore their Context, so the cache path always comes from the first caller.
		if (instance == null) {
			instance = new VoiceService(context);
		}
		return instance;
	}



	public RecorderSession getRecorder() {
		return recorder;
	}

	public RecognizerSession getRecognizer() {
		return recognizer;
	}

	//录音会话
	public class RecorderSession {

		public Thread recordThread;
		public String path = null;
		public String filePath = null;
		private RecorderTimer timer;
		/**
		 * True while recordThread has not yet started; the first timer tick starts it and clears
		 * the flag.
		 */
		public boolean pending = true;
		private boolean storageReady = true;
		private Callback callback = null;
		public boolean recording;
		/**
		 * Whole seconds remaining, counting down from 60; stopRecording compares it with
		 * minDuration.
		 */
		public int secondsLeft;

		//开始录音
		public void startRecording(Callback callback) {
			this.callback = callback;
			prepareStorage();

			this.secondsLeft = 60;

			if (this.callback != null) callback.start();

			try {
				this.recording = true;
				if (storageReady) {
					// The same file name is used every time, so each recording deletes and
					// replaces the previous one.
					this.filePath = cacheDirPath + "/test.spx";
					File file = new File(filePath);
					if (file.exists()) file.delete();
				}

				// Stops any earlier recorder before it is replaced.
				if (voiceRecorder != null) voiceRecorder.setRecording(false);
				voiceRecorder = null;
				pending = true;
				try{
					voiceRecorder = new VoiceRecorder(filePath);
				}catch (Exception e) {
					e.printStackTrace();
					if (timer != null) timer.cancel();
					this.recording = false;
					if (this.callback != null) this.callback.failure();
					if (this.callback != null) this.callback.finish();
					return;
				}
				// The thread is not started here; RecorderTimer.onTick starts it about 10 ms after
				// the timer begins.
				recordThread = new Thread(voiceRecorder);


				if (timer != null) {
					timer.cancel();
				}
				timer = new RecorderTimer(60000L, 10L);
				timer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 停止录音
		public void stopRecording() {
			if (this.recording) {
				this.recording = false;
				timer.cancel();
				pending = true;
				voiceRecorder.setRecording(false);
				// Because secondsLeft counts down, this succeeds only once time has elapsed: with
				// minDuration 59, stopping after 1.5 s gives 58500 / 1000 = 58, which is below 59
				// and so a success. Stopping within the first second gives failure. The success
				// path blocks the caller for 500 ms.
				if (this.secondsLeft < minDuration) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (this.callback != null) callback.success(this.filePath);
					if (this.callback != null) callback.finish();
				} else {
					if (this.callback != null) this.callback.finish();
					if (this.callback != null) this.callback.failure();
				}
			}
		}

		//有关时间的计数器
		class RecorderTimer extends CountDownTimer {
			public RecorderTimer(long millisInFuture,long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// After a full 60 s, this ends the recording and reports success with the file
				// path, with no minDuration check.
				timer.cancel();
				pending = true;
				recording = false;
				voiceRecorder.setRecording(false);
				secondsLeft = 60;
				if (callback != null) {
					callback.success(filePath);
					callback.finish();
				}
			}
			@Override
			public void onTick(long millisUntilFinished) { //millisUntilFinished 倒计时还剩余的时间
				// Integer division truncates, so 58500 ms becomes 58.
				secondsLeft = (int) (millisUntilFinished / 1000);
				if (pending) {
					recordThread.start();
					voiceRecorder.setRecording(true);
					pending = false;
				}
				if (callback != null) {
					callback.progress(secondsLeft);
				}
			}
		}

		public boolean isRecording() {
			// This reflects the VoiceRecorder's own state, not the session's recording flag.
			if(voiceRecorder != null){
				return voiceRecorder.isRecording();
			}else{
				return false;
			}
		}

		private void prepareStorage() {
			try {
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
					storageReady = true;
				}
			} catch (Exception e) {
				Log.e("error", "创建目录失败");
			}
		}

	}
	/**
	 * minDuration is a limit on seconds remaining, so a smaller value demands a longer recording:
	 * 50 requires more than 10 s to have elapsed.
	 */
	public void setMinDuration(int minDuration) {
		this.minDuration = minDuration;
	}
	public int minDuration = 59;

	//set up the recognizer service and its session

	public class RecognizerSession {

		RecognizerTimer timer;
		Callback callback;
		public boolean active;
		public int secondsLeft;
		public boolean firstTick = true;

		private String text = null;
		/**
		 * Passed unchanged to each new SpeechRecognizer.
		 */
		int mode = 3;
		private Context context;

		public RecognizerSession(Context context){
			this.context = context;
		}

		//是否正在识别
		public boolean isRecognizing() {
			if(speechRecognizer != null){
				return speechRecognizer.isRunning();
			}else {
				return false;
			}
		}

		public void startRecognition(String text, Callback callback) {
			this.callback = callback;
			this.text = text;

			//录音器正在录音时不识别
			if (voiceRecorder == null || !voiceRecorder.isRecording()) {
				try {
					// When no previous recognizer exists, this call throws, the empty catch
					// swallows it, and the 500 ms wait is skipped.
					speechRecognizer.setSource(null);
					speechRecognizer = null;
					//等待上一个识别器释放
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {}

				speechRecognizer = new SpeechRecognizer(this.text, mode);
				speechRecognizer.setSource("");

				//开启计时器
				if (timer != null) {
					timer.cancel();
				}
				// A 60-second limit with 10 ms ticks, replacing any running timer.
				timer = new RecognizerTimer(60000L, 10L);
				timer.start();

				//开线程
				new RecognizerWorker(this).start();

				if (this.callback != null){
					callback.start();
				}
			}
		}

		public void stopRecognition() {
			// Acts only on a running recognizer; it cancels the timer and calls finish without
			// success.
			if (speechRecognizer != null && speechRecognizer.isRunning()) {
				speechRecognizer.setSource(null);
				if (timer != null) {
					timer.cancel();
				}
				if (callback != null) {
					callback.finish();
				}
			}
		}

		public void toggle(String text, Callback callback) {
			// With no recognizer, or one that is running: a null text, or one equal to
			// SpeechRecognizer.currentText, stops recognition, and any other text restarts it. An
			// idle recognizer always starts.
			if (speechRecognizer == null || speechRecognizer.isRunning()) {

				if(text == null || text.equals(SpeechRecognizer.currentText)){
					stopRecognition();
				}else {
					startRecognition(text, callback);
				}

			} else {
				startRecognition(text, callback);
			}
		}

		public void release() {
		}

		class RecognizerTimer extends CountDownTimer {
			public RecognizerTimer(long millisInFuture,long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// When time runs out, success receives the text passed to startRecognition.
				timer.cancel();
				firstTick = true;
				active = false;
				secondsLeft = 60;
				if (callback != null) {
					callback.success(text);
					callback.finish();
				}
			}
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer seconds left, truncated as in the recorder timer.
				secondsLeft = (int) (millisUntilFinished / 1000);
				if (firstTick == true) {
					firstTick = false;
				}
				if (callback != null) callback.progress(secondsLeft);
			}
		}

	}
}
