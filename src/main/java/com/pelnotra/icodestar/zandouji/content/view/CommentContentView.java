/*
 * Renders one JYJYBean either as a voice entry with a shortened commenter label or as a single
 * text line of the commenter name followed by the word. onFinishInflate injects the child views
 * and must run before onData, which ignores null and any object that is not a JYJYBean.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.content.bean.VoiceBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 评论类型内容展示类
 *
 */
public class CommentContentView extends LinearLayout implements
		OnSetDataListener {
	private static final String TAG = "JYJYContentView";
	/**
	 * 文本内容
	 */
	@ViewInject(R.id.content_jyjy_word_tv)
	private TextView wordText;
	/**
	 * 声音内容
	 */
	@ViewInject(R.id.content_jyjy_voice)
	private VoicePlayView voiceView;
	/**
	 * 评论人
	 */
	@ViewInject(R.id.content_jyjy_word_tv1)
	private TextView nameText;

	@ViewInject(R.id.commentViewItem_Rl)
	private RelativeLayout itemLayout;

	JYJYBean data;
	Context context;

	public CommentContentView(Context context) {
		super(context);
		this.context = context;
	}

	public CommentContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CommentContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewUtils.inject(this, this);
		wordText.setOnLongClickListener(new CommentLongClickListener(this));
		itemLayout.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color7")));
	}

	@Override
	public void onData(Object o) {
		if (null != o) {
			if (o instanceof JYJYBean) {
				data = (JYJYBean) o;
				String commentator = data.getName();

				VoiceBean voice = data.getVoice();
				// Voice is shown only with a positive duration; a voice bean whose duration is 0
				// falls back to the text layout.
				if ((null != voice) && (voice.getDuration() > 0)) {
					wordText.setVisibility(GONE);
					voiceView.setVisibility(VISIBLE);
					voiceView.onData(voice);
					String tmpName = null;
					if (null != commentator) {
						// Names over six characters are cut: "ABCDEFGH" becomes "ABCDEF... : ";
						// shorter names are shown unchanged, without the separator.
						if (commentator.length() > 6) {
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append(commentator.substring(0, 6))
									.append("... : ");
							tmpName = stringBuilder.toString();
						} else {
							tmpName = commentator;
						}
						nameText.setVisibility(VISIBLE);
						nameText.setText(tmpName);
					}else{
						nameText.setVisibility(GONE);
					}
				} else {
					wordText.setVisibility(VISIBLE);
					nameText.setVisibility(GONE);
					// A null name becomes empty so the line is just the word; name and word are
					// joined with no separator added here.
					if (null == commentator) {
						commentator = "";
					}
					StringBuilder text = new StringBuilder();
					String word = data.getWord();
					text.append(commentator).append(word);
					wordText.setText(text.toString());
					voiceView.setVisibility(GONE);
				}
			}
		}
	}
}
