/*
 * Compound view showing a JYJYBean inside a notice row either as a voice player or as plain text.
 * onFinishInflate binds the child views, so onData can only be used after inflation. onData
 * ignores null or non-JYJYBean input. A voice with positive duration shows the VoicePlayView,
 * which receives the VoiceBean; otherwise the bean's word text is shown. The nickname view is
 * hidden in both cases.
 */
package com.pelnotra.icodestar.zandouji.notice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.content.bean.VoiceBean;
import com.pelnotra.icodestar.zandouji.content.view.OnSetDataListener;
import com.pelnotra.icodestar.zandouji.content.view.VoicePlayView;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 消息中的内容
 */
public class NoticeJYJYContentView extends LinearLayout implements OnSetDataListener {
	private final static String logTag = "JYJYContentView";
	@ViewInject(R.id.NJCV_nickNameTV)
	private TextView nickNameText;  //用户的昵称
	@ViewInject(R.id.content_jyjy_word_tv) 
	private TextView contentWordText;
	
	@ViewInject(R.id.content_jyjy_voice)
	private VoicePlayView voicePlayView;  //语音播放
	

	
	
	
	//构造方法
	public NoticeJYJYContentView(Context context) {
		super(context);
	}
	public NoticeJYJYContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public NoticeJYJYContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binds the annotated child fields from this view's own inflated children; until this runs
		// they are null.
		ViewUtils.inject(this,this);
	}
	
	
	
	
	@Override
	public void onData(Object data) {
		if(data != null && data instanceof JYJYBean){
			
			JYJYBean jyjy = (JYJYBean) data; 
			VoiceBean voiceBean = jyjy.getVoice();
			
			UserBean userBean = jyjy.getAuthor();
			if(userBean != null){
				String nickName = userBean.getName();
			}
			
			
			/*如果是语音,显示语音播放器的视图并配置好*/
			if(voiceBean != null && voiceBean.getDuration() > 0){
				/*隐藏文字视图*/
				contentWordText.setVisibility(View.GONE);
				nickNameText.setVisibility(View.GONE);
				
				// Reached only for a voice with positive duration; a VoiceBean with duration 0
				// falls through to the text branch instead.
				voicePlayView.setVisibility(View.VISIBLE);
				voicePlayView.onData(voiceBean);
			}
			else{
				/*隐藏语音播放器的视图*/
				nickNameText.setVisibility(View.GONE);
				// Text mode shows the bean's word and hides the player, so a recycled row that
				// last held a voice does not keep showing it.
				contentWordText.setVisibility(View.VISIBLE);
				contentWordText.setText(jyjy.getWord());
				voicePlayView.setVisibility(View.GONE);
				
			}
		}
	}


}
