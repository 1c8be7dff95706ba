/*
 * Shows a content item's comment count with a skin-dependent icon and keeps that count in step
 * with new comments. onData sets infoId and the count, preferring an entry for that id in the
 * static commentCounts map over the bean's own value. NewCommentReceiver listens for the
 * "com.pelnotra.icodestar.zandouji.comment" broadcast, raises the count when the infoId matches
 * and writes it back to the map, so any view later given the same id shows the raised number.
 * Counts above 9999 are displayed as 9999.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.AppState;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论控件  包括评论的数目。
 *
 */
public class CommentView extends LinearLayout implements OnSetDataListener {

	private static final String logTag = "CommentView";
	/**
	 * Id of the shown item, 0 until onData runs; incoming broadcasts are matched against it.
	 */
	private int infoId = 0;
	@ViewInject(R.id.content_commit_iv)
	private TextView commitText;

	/**
	 * Static cache of counts raised by broadcasts, keyed by item id and shared by every
	 * CommentView; onData clears it while AppState.needsRefresh is set.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, CommentCountEntry> commentCounts = new HashMap<Integer, CommentCountEntry>();

	/**
	 * Value type for commentCounts; its id repeats the map key.
	 */
	static class CommentCountEntry {
		int id = 0;
		int count = 0;

		public CommentCountEntry(int id, int count) {
			this.id = id;
			this.count = count;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}


	/**
	 * Number currently shown, set by onData and raised by one for each matching broadcast.
	 */
	private int commentCount = 0;
	/**
	 * Set by onData: 2 for content types 1 to 3, 1 for types 4 and 5, unchanged for any other
	 * type.
	 */
	int commentStyle;
	private int contentType;
	/**
	 * Static, so it holds the bean most recently passed to onData by any instance.
	 */
	static ContentBean contentBean = null;
	Context context;

	public int getmInfoId() {
		return infoId;
	}

	public void setmInfoId(int mInfoId) {
		this.infoId = mInfoId;
	}

	class NewCommentReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context _context, Intent intent) {
			Bundle b = intent.getExtras();
			// getInt returns 0 when the extra is absent, so such a broadcast matches a view whose
			// onData has not run yet.
			int infoId = b.getInt("infoId");
			if(CommentView.this.infoId == infoId){
				commentCount++;
				// Example: a view showing 12 moves to 13, and the entry (id, 13) replaces any
				// earlier one, so a later onData for this id shows 13 instead of the bean's count.
				CommentCountEntry cce = new CommentCountEntry(CommentView.this.infoId,commentCount);
				commentCounts.put(CommentView.this.infoId, cce);
				commitText.setText(commentCount > 9999 ? "9999" : ""+commentCount);
			}
		}

	};
	NewCommentReceiver commentReceiver;
	SkinChangeReceiver skinReceiver;

	public CommentView(Context _context) {
		super(_context);
		this.context = _context;
	}

	public CommentView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		this.context = _context;
	}

	public CommentView(Context _context, AttributeSet attrs, int defStyle) {
		super(_context, attrs, defStyle);
		this.context = _context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// inject fills the @ViewInject fields and binds the @OnClick method, so commitText is null
		// before this line.
		ViewUtils.inject(this, this);
		commentReceiver = new NewCommentReceiver();
		IntentFilter IF = new IntentFilter();
		IF.addAction("com.pelnotra.icodestar.zandouji.comment");
		// The receiver is registered on inflate and on each attach, and unregistered on detach. A failure to
		// unregister, such as a receiver that is already gone, is swallowed.
		context.registerReceiver(commentReceiver, IF);
	}

	@Override
	public void onData(Object data) { // 设置评论数量	
		ContentBean bean = (ContentBean) data;
		contentBean = bean;
		contentType = contentBean.getType();
		//判断应该是文字评论还是语音评论
		if (contentType == 1
				|| contentType == 2
				|| contentType == 3) {
			commentStyle = 2;
		}else if (contentType == 4
				|| contentType == 5) {
			commentStyle = 1;
		}
		
		// A pending refresh drops every cached count, so the bean's own comment value is used
		// below.
		if(AppState.needsRefresh){
			commentCounts.clear();
		}
		infoId = bean.getId();

		// Example: with (7, 13) in the map, a bean with id 7 reporting 12 shows 13, while a bean
		// with id 8 that is not in the map shows its own count.
		if(commentCounts.size() > 0){
			CommentCountEntry cce = (CommentCountEntry) commentCounts.get(infoId);
			if(cce != null){
				commentCount = cce.getCount();
			}else{
				commentCount = bean.getComments();
			}
		}else{
			commentCount = bean.getComments();
		}
		// The raw number is written first and then replaced with "9999" at the end when it is
		// larger.
		commitText.setText(Integer.toString(commentCount));
		Drawable drawable;
		if(App.skin == 1){
			drawable = getResources().getDrawable(R.drawable.content_commit_selector_ningt); // 选择器
			commitText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
		}else{
			drawable = getResources().getDrawable(R.drawable.content_commit_selector); // 选择器
			commitText.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
		}
		// The icon is 25 dp square converted to pixels; setCompoundDrawables draws nothing useful
		// without explicit bounds, unlike the intrinsic-bounds variant.
		int di = DensityUtils.dp2px(context, 25);
		drawable.setBounds(0, 0, di , di);  //设置宽高
		commitText.setCompoundDrawables(drawable, null, null, null);  //设置图片
		if (commentCount > 9999) {
			commitText.setText("9999");
		}
	}

	@OnClick(R.id.content_commit)   //评论按钮的点击效果。
	public void onCommitClick(View v) {
		switch (v.getId()) {
		case R.id.content_commit:
			playCommitAnimation();
		default:
			break;
		}
	}

	/**
	 * play commit button animation</br>
	 */
	private void playCommitAnimation() {
		// Grows the whole view to 1.5 times about its centre over 100 ms, then the single REVERSE
		// repeat shrinks it back, 200 ms in all.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		scaleAnimation.setDuration(100);
		scaleAnimation.setRepeatCount(1);
		scaleAnimation.setFillBefore(true);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new CommitAnimationListener(this));
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Unregistering first keeps the one receiver object from being registered twice, since
		// onFinishInflate has already registered it before the first attach.
		if(commentReceiver != null){
			try{
				context.unregisterReceiver(commentReceiver);
			}catch(Exception e){}
			IntentFilter IF = new IntentFilter();
			IF.addAction("com.pelnotra.icodestar.zandouji.comment");
			context.registerReceiver(commentReceiver, IF);
		}
	}

	@Override
	protected void onDetachedFromWindow() {  //控件消失时要调用
		super.onDetachedFromWindow();
		try{
			if(commentReceiver != null)
				context.unregisterReceiver(commentReceiver);
		}catch(Exception e){}
	}

	/**
	 * Does the same icon and colour update as updateSkinStyle, but converts dp with the
	 * broadcast's context.
	 */
	class SkinChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context _context, Intent intent) {
			Log.i("ContentView", "接到广播");
			Drawable drawable ;
			if(App.skin == 1){
				drawable = getResources().getDrawable(R.drawable.content_commit_selector_ningt); // 选择器
				commitText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			}else{
				drawable = getResources().getDrawable(R.drawable.content_commit_selector); // 选择器
				commitText.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
			}
			int di = DensityUtils.dp2px(_context, 25);
			drawable.setBounds(0, 0, di , di);  //设置宽高
			commitText.setCompoundDrawables(drawable, null, null, null);  //设置图片
		}

	};

	/**
	 * Reapplies the icon and text colour for the current App.skin: the night selector with color5
	 * for skin 1, the normal selector with color4 otherwise. The count text is left unchanged.
	 */
	public void updateSkinStyle(){
		Drawable drawable;
		if(App.skin == 1){
			drawable = getResources().getDrawable(R.drawable.content_commit_selector_ningt); // 选择器
			commitText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
		}else{
			drawable = getResources().getDrawable(R.drawable.content_commit_selector); // 选择器
			commitText.setTextColor(Color.parseColor(App.colorsMap.get("color4")));
		}
		int di = DensityUtils.dp2px(context, 25);
		drawable.setBounds(0, 0, di , di);  //设置宽高
		commitText.setCompoundDrawables(drawable, null, null, null);  //设置图片
	}
}
