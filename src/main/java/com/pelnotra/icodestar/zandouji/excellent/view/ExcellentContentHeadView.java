/*
 * Fills the header strip of a content card. onFinishInflate caches the author icon, name, time,
 * jing and type views in a HeadViewHolder and wires the avatar and name to click listeners. onData
 * later writes one ContentBean into those views. The name color follows App.skin, the avatar is
 * loaded round through Picasso, the time is formatted from epoch seconds, the jing badge depends
 * on the top activity's class name, and the type icon depends on the bean's type code. The same
 * bean is then passed on to the embedded CollectView, and applySkinColor reapplies only the name
 * color.
 */
package com.pelnotra.icodestar.zandouji.excellent.view;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.view.CollectView;
import com.pelnotra.icodestar.zandouji.content.view.OnSetDataListener;
import com.pelnotra.icodestar.zandouji.utils.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.DateUtils;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.ThemeUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Excellent fragment列表项头部控件
 */
public class ExcellentContentHeadView extends RelativeLayout implements OnSetDataListener {
	private static final String TAG = "ExcellentContentHeadView";
	
	private CollectView collectView;
	private String runningActivityName;
	
	/**
	 * Created in onFinishInflate; onData and applySkinColor dereference it, so they must run after
	 * inflation finishes.
	 */
	HeadViewHolder holder = null;
	ContentBean bean;	
	ImageView	headImage;
	TextView headText;
	Context context;
	SkinReceiver receiver;

	public ExcellentContentHeadView(Context context) {
		super(context);
		this.context=context;
	}

	public ExcellentContentHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public ExcellentContentHeadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		collectView = (CollectView)findViewById(R.id.content_collect);
		
		// The null check keeps a repeated onFinishInflate from replacing the cached views and
		// their listeners.
		if(holder == null){
			holder = new HeadViewHolder();
			holder.authorIcon = (ImageView)findViewById(R.id.content_author_icon);
			holder.authorName = (TextView)findViewById(R.id.content_author_name);
			holder.timeText = (TextView)findViewById(R.id.content_time);				
			holder.jingIcon = (ImageView)findViewById(R.id.card_ic_jing);
			holder.typeIcon = (ImageView)findViewById(R.id.content_type_icon);

			
			holder.authorIcon.setOnClickListener(new HeadIconClickListener(this));
			holder.authorName.setOnClickListener(new AuthorNameClickListener(this));
		}
	}
	
	/**
	 * 得到数据后，判断数据姓名，时间
	 */
	@Override
	public void onData(Object data) {
		bean = (ContentBean) data;
		if (App.skin == 1) {
			holder.authorName.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		}else{
			holder.authorName.setTextColor(getResources().getColor(R.color.color3));
		}
		if (bean.getAuthor() != null && bean.getAuthor().getAvatar() != null) {
			// The avatar is resized to 50 by 50, center cropped and drawn through CircleTransform;
			// slide_default_avatar shows while loading and on error.
			Uri uri = ImageUtils.getImageUri(null, bean.getAuthor().getAvatar());
			ThemeUtils.getDefaultMode(getContext());
			Picasso.with(getContext()).load(uri).resize(50, 50).centerCrop().placeholder(R.drawable.slide_default_avatar).error(R.drawable.slide_default_avatar).transform(new CircleTransform()).into(holder.authorIcon);
		}

		// Read on every bind, so the badge rule follows whichever activity is on top at that
		// moment.
		runningActivityName = getRunningActivityName();
		if (bean.getAuthor() != null){
			holder.authorName.setText(bean.getAuthor().getName());
		}
		if(holder.timeText != null) holder.timeText.setText(formatTime(bean.getTime()));	
		// The jing badge is touched only on these three screens: shown when sort is 1, hidden
		// otherwise. On any other screen its visibility is left as it was.
		if(runningActivityName.equals("MyPsnPublishActivity")||runningActivityName.equals("MyCollectActivity")||runningActivityName.equals("PsnHomeActivity")){
			if(bean.getSort()==1){
				if(holder.jingIcon != null) holder.jingIcon.setVisibility(View.VISIBLE);
			} else {
				holder.jingIcon.setVisibility(View.GONE);	
			}
		}	
		int id;
		int type = bean.getType();
		// Types 1, 2 and 3 each map to a cast button drawable; any other type gives id 0, which
		// makes the icon invisible while keeping its space.
		switch (type){
		case 1:
			id = R.drawable.cast_btn_d_nor;
			break;
		case 2:
			id = R.drawable.cast_btn_s_nor;
			break;
		case 3:
			id = R.drawable.cast_btn_a_nor;
			break;
		default:
			id = 0;	
		}
		if (id == 0) {
			holder.typeIcon.setVisibility(View.INVISIBLE);
		}else{
			Picasso.with(getContext()).load(id).into(holder.typeIcon);
		}
		
		//把数据再传给收藏控件
		collectView.onData(data);
	}

	/**
	 * 内部视图控件缓存类
	 */
	class HeadViewHolder {
		ImageView authorIcon;
		TextView authorName;
		TextView timeText;
		ImageView typeIcon;
		ImageView jingIcon;	
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	/**
	 * Uses the same rule as onData for a skin change after binding: App.skin 1 parses "color3"
	 * from App.colorsMap, and any other value reads R.color.color3.
	 */
	public void applySkinColor() {
		if (App.skin == 1) {
			holder.authorName.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		}else{
			holder.authorName.setTextColor(getResources().getColor(R.color.color3));
		}
	}
	/**
	 * 用于获得当前Activity的类名
	 */
	private String getRunningActivityName() {
		// Asks for one running task and keeps the text after the last dot of its top activity's
		// class name, so "a.b.MyCollectActivity" gives "MyCollectActivity". A name with no dot is
		// returned whole, because -1 + 1 is 0.
		ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		String activityName = runningActivity.substring(runningActivity.lastIndexOf(".") + 1, runningActivity.length());
		return activityName;
	}
	private String formatTime(long timestamp) {
		// The bean time is in seconds, so it is multiplied by 1000 before formatting as
		// "yyyy-MM-dd HH:mm". DateUtils.formatDate then reformats that string with the same
		// pattern.
		String standardTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp * 1000));
		String result = DateUtils.formatDate(standardTime, "yyyy-MM-dd HH:mm");
		return result;
	}

	class SkinReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "接收到广播");
			holder.authorName.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		}
	}
}
