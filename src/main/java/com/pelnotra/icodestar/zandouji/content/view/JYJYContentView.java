/*
 * Shows one entry either as a voice clip with an optional name label or as a single text line made
 * of name plus word, tinted with the palette value stored under "color3" in App.colorsMap. After
 * inflation it binds the child views and creates a receiver. Each attach to a window registers
 * that receiver for the skin broadcast, and detach unregisters it. The receiver recolors the word
 * text when the skin changes, and onData decides which child views are shown.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.content.bean.VoiceBean;

import java.util.List;

public class JYJYContentView extends LinearLayout implements OnSetDataListener{
	private static final String TAG = "JYJYContentView";
	Context context;
	private TextView nameView;
	/** 内容 */
	private TextView wordView;
	/** 语音 */
	private VoicePlayView voiceView;
	JYJYBean bean;

	
	public JYJYContentView(Context context) {
		super(context);
		this.context = context;
	}

	public JYJYContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public JYJYContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		// Built once here so that the same instance is registered on each attach and unregistered
		// on detach.
		colorReceiver = new ColorReceiver();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this exact action reach ColorReceiver.
		filter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// Registered on the constructor's context on every attach and unregistered in
		// onDetachedFromWindow.
		context.registerReceiver(colorReceiver, filter);
	}
	 /**
     * 初始化第一个页面 视图
     */
	private void initViews() {
		wordView = (TextView) findViewById(R.id.content_jyjy_word_tv);
		nameView = (TextView) findViewById(R.id.content_jyjy_word_tv1);
		voiceView = (VoicePlayView) findViewById(R.id.content_jyjy_voice);
		// Compares the simple class name of the top task's activity, so the long-click handler is
		// left off only when this view shows inside NoticeActivity.
		if(!getRunningActivityName().equals("NoticeActivity")){
			wordView.setOnLongClickListener(new WordLongClickListener(this));
		}

	}
	
	private ColorReceiver colorReceiver;
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Any exception from unregistering, such as IllegalArgumentException for a receiver that
		// is not registered, is ignored.
		try{
			if(colorReceiver!=null){
				context.unregisterReceiver(colorReceiver);
			}
		}catch(Exception e){
			
		}
		
	}
	
	class ColorReceiver extends BroadcastReceiver{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "接收到广播");
			// Only the word text is recolored, and the color3 value must be a format
			// Color.parseColor accepts, such as "#RRGGBB".
			wordView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
			
		}
		
	}

	@Override
	public void onData(Object obj) {
		// Null input or any type other than JYJYBean is ignored, so the previously shown content
		// stays.
		if(obj!=null){
			if(obj instanceof JYJYBean){
				bean = (JYJYBean) obj;
				String name = bean.getName();
				VoiceBean voice = bean.getVoice();
				// A voice counts only with a positive duration; a voice with duration 0 falls to
				// the text branch.
				if(voice!=null && voice.getDuration() >0){
					wordView.setVisibility(View.GONE);
					voiceView.setVisibility(View.VISIBLE);
					voiceView.onData(voice);
					if(name != null){
						nameView.setVisibility(View.VISIBLE);
						nameView.setText(name);
						nameView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));

					}
				}else{
					wordView.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
					wordView.setVisibility(View.VISIBLE);
					// A null name becomes empty so the word shows alone; name "A:" and word "hi"
					// give "A:hi".
					name = (name == null ? "" : name);
					wordView.setText(name + bean.getWord());
					voiceView.setVisibility(View.GONE);
					nameView.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * 获取当前运行时的 Activity 类名
	 */
	private String getRunningActivityName(){ 
        String className = "";
        ActivityManager ativityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = ativityManager.getRunningTasks(1); 
        // getRunningTasks(1) returns at most the top task; the substring after the last dot gives
        // the simple name, so "a.b.NoticeActivity" yields "NoticeActivity", and a name with no dot
        // is kept whole.
        className = runningTaskInfos.get(0).topActivity.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1,className.length());
       return className; 
    }
}
