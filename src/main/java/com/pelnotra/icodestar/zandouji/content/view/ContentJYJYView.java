/*
 * Shows a post's original content and up to five reply rows below it, each row made of an avatar,
 * an "@name" prefix and the reply body. onFinishInflate looks up the views and creates two
 * receivers. onAttachedToWindow registers them for the skin and content actions, and
 * onDetachedFromWindow unregisters them and clears a static comment cache that all instances
 * share. onData fills the rows from the cache entry for the current content id when there is one,
 * otherwise from the bean's own list. CommentBroadcastReceiver converts broadcast comments,
 * renders them and stores them in that cache under the same id.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.AppState;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ArrayCommentBean;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.utils.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.ThemeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentJYJYView extends LinearLayout implements OnSetDataListener
{
	private static final String TAG = "ContentJYJYView";
	
	private JYJYContentView originalView;
	private LinearLayout quote1Layout;
	private LinearLayout quote2Layout;
	private LinearLayout quote3Layout;
	private LinearLayout quote4Layout;
	private LinearLayout quote5Layout;



	
	//按内容id缓存的评论数据
	@SuppressLint("UseSparseArrays")
	private static Map<Integer,ArrayList<JYJYBean>> commentCache = new HashMap<Integer,ArrayList<JYJYBean>>();
	
	
	/**
	 * Five fixed row slots: list item i goes to slot i+1, and items after the fifth are never
	 * shown.
	 */
	ImageView avatarView1;
	TextView nameView1;
	JYJYContentView contentView1;
	ImageView avatarView2;
	TextView nameView2;
	JYJYContentView contentView2;
	ImageView avatarView3;
	TextView nameView3;
	JYJYContentView contentView3;
	ImageView avatarView4;
	TextView nameView4;
	JYJYContentView contentView4;
	ImageView avatarView5;
	TextView nameView5;
	JYJYContentView contentView5;
	
	
	SkinChangeReceiver skinReceiver;//切换皮肤广播接收者
	CommentBroadcastReceiver contentReceiver;//内容页广播

	
	//数据源
	List<JYJYBean> jyjyBeans;
	
	/**
	 * Set only in onData and used there for the visibility count.
	 */
	int commentCount =0;
	
	/**
	 * Id of the bound ContentBean. It selects the cache entry and filters incoming comment
	 * broadcasts.
	 */
	int contentId = 0;

	Context context;
	
	
	public ContentJYJYView(Context context)
	{
		super(context);
		this.context = context;
	}

	public ContentJYJYView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public ContentJYJYView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Views must be bound first, because every quote row starts hidden in bindViews and the
		// receivers touch these fields.
		bindViews();
		
		//设置动态换肤的接收器
		skinReceiver = new SkinChangeReceiver();
		contentReceiver = new CommentBroadcastReceiver();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// Registered on attach and undone on detach, so the receivers only update this view while
		// it is in a window.
		context.registerReceiver(skinReceiver, itFilter);
		
		
		IntentFilter itFilter2 = new IntentFilter();
		itFilter2.addAction("com.pelnotra.icodestar.zandouji.content");
		context.registerReceiver(contentReceiver, itFilter2);
	}
	
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Swallows exceptions such as the IllegalArgumentException thrown for a receiver that is
		// not registered. Clearing the static cache here drops cached comments for every instance,
		// not only this one.
		try {
			commentCache.clear();
			if(skinReceiver!=null)
				context.unregisterReceiver(skinReceiver);
			if(contentReceiver!=null)
				context.unregisterReceiver(contentReceiver);
			
		} catch (Exception e) {
			
		}
		
	}
	
	private void bindViews()
	{
		originalView = (JYJYContentView) findViewById(R.id.content_jyjy_original);
		quote1Layout = (LinearLayout) findViewById(R.id.content_jyjy_quote1);
		quote2Layout = (LinearLayout) findViewById(R.id.content_jyjy_quote2);
		quote3Layout = (LinearLayout) findViewById(R.id.content_jyjy_quote3);
		quote4Layout = (LinearLayout) findViewById(R.id.content_jyjy_quote4);
		quote5Layout = (LinearLayout) findViewById(R.id.content_jyjy_quote5);
		
		
		avatarView1 = (ImageView) findViewById(R.id.imageView1);
		nameView1 = (TextView) findViewById(R.id.call1);
		contentView1 = (JYJYContentView) findViewById(R.id.jyjy_content_view1);
		
		avatarView2 = (ImageView) findViewById(R.id.imageView2);
		nameView2 = (TextView) findViewById(R.id.call2);
		contentView2 = (JYJYContentView) findViewById(R.id.jyjy_content_view2);
		
		avatarView3 = (ImageView) findViewById(R.id.imageView3);
		nameView3 = (TextView) findViewById(R.id.call3);
		contentView3 = (JYJYContentView) findViewById(R.id.jyjy_content_view3);
		
		avatarView4 = (ImageView) findViewById(R.id.imageView4);
		nameView4 = (TextView) findViewById(R.id.call4);
		contentView4 = (JYJYContentView) findViewById(R.id.jyjy_content_view4);
		
		avatarView5 = (ImageView) findViewById(R.id.imageView5);
		nameView5 = (TextView) findViewById(R.id.call5);
		contentView5 = (JYJYContentView) findViewById(R.id.jyjy_content_view5);
		
		
		quote1Layout.setVisibility(View.GONE);
		quote2Layout.setVisibility(View.GONE);
		quote3Layout.setVisibility(View.GONE);
		quote4Layout.setVisibility(View.GONE);
		quote5Layout.setVisibility(View.GONE);

	}

	@SuppressLint("NewApi")
	@Override
	public void onData(Object obj)
	{
		// Only the night look is set here, and it is set before the type check, so it applies even
		// when obj is then rejected.
		if ((App.skin == 1))
		{
			setBackgroundResource(R.drawable.listview_item_bg_night);
			originalView.setBackground(getResources().getDrawable(R.drawable.card_bg_bubble_black));
		}

		if (obj == null || !(obj instanceof ContentBean))
		{
			return;
		}
		
		
		//需要刷新时清空缓存
		if(AppState.refreshComments)
		{
			commentCache.clear();
		}
		

		ContentBean bean = (ContentBean) obj;
		contentId = bean.getId();
		
		JYJYBean content = bean.getJyjy();
		// A bean without JYJY data returns before the original view or the rows are touched.
		if (content == null)
			return;

		if (originalView != null)
		{
			originalView.onData(content);
		}
		
		
		// The bean's list must be non-null, because the log call dereferences it immediately.
		jyjyBeans = content.getJyjy();
		Log.i(TAG, "#----------------------------onData jyjybeans.size() = " + jyjyBeans.size());
		
		//缓存里有当前条目的数据时直接设置到ui
		if(commentCache.size() > 0)
		{
			ArrayList<JYJYBean> temp = commentCache.get(contentId);
			if (temp != null)
				setArrayCommenWidget(temp);
			else
			{
				// For 7 comments all five rows become visible, and bindComments still loops 7
				// times, with indices 5 and 6 hitting the default case.
				commentCount = jyjyBeans.size();
				setCommentVisibility(commentCount);	// view显示不显示
				
				bindComments();	// 加载评论数据
			}
				
		}
		else
		{
			commentCount = jyjyBeans.size();
			setCommentVisibility(commentCount);	// view显示不显示
			
			bindComments();	// 加载评论数据
		}

	}

	/**
	 * Binds each list item to the row slot matching its index. The local commentCount hides the
	 * field of the same name.
	 */
	public void bindComments()
	{
		int commentCount = jyjyBeans.size();
		for (int i=0; i<commentCount; i++)
		{
				JYJYBean comment = jyjyBeans.get(i);
				
				String url = comment.getAuthor().getAvatar();
				// An empty avatar URL is replaced so Picasso, which rejects empty paths, still
				// gets a value; the side_head drawable serves as both placeholder and error image.
				// getAuthor() and its avatar must be non-null.
				url = url.isEmpty()?"aaa":url;
				switch (i)
				{
					case 0:
						bindComment(comment, nameView1, avatarView1, url, contentView1);
						break;
					case 1:
						bindComment(comment, nameView2, avatarView2, url, contentView2);
						break;
					case 2:bindComment(comment, nameView3, avatarView3, url, contentView3);
						break;
					case 3:bindComment(comment, nameView4, avatarView4, url, contentView4);
						break;
					case 4:bindComment(comment, nameView5, avatarView5, url, contentView5);
						break;
	
					default:
						break;
				}
		}
	}
	
	/**
	 * Shows the first n rows, where n is the count capped at five, and hides the rest. Example: 3
	 * shows rows 1 to 3 and hides 4 and 5. A negative count changes nothing.
	 */
	public void setCommentVisibility(int commentCount)
	{
		if( commentCount == 0 )
		{
			quote1Layout.setVisibility(View.GONE);
			quote2Layout.setVisibility(View.GONE);
			quote3Layout.setVisibility(View.GONE);
			quote4Layout.setVisibility(View.GONE);
			quote5Layout.setVisibility(View.GONE);
		}
		else if( commentCount == 1 )
		{
			quote1Layout.setVisibility(View.VISIBLE);
			quote2Layout.setVisibility(View.GONE);
			quote3Layout.setVisibility(View.GONE);
			quote4Layout.setVisibility(View.GONE);
			quote5Layout.setVisibility(View.GONE);
		}
		else if( commentCount == 2 )
		{
			quote1Layout.setVisibility(View.VISIBLE);
			quote2Layout.setVisibility(View.VISIBLE);
			quote3Layout.setVisibility(View.GONE);
			quote4Layout.setVisibility(View.GONE);
			quote5Layout.setVisibility(View.GONE);
		}
		else if( commentCount == 3 )
		{
			quote1Layout.setVisibility(View.VISIBLE);
			quote2Layout.setVisibility(View.VISIBLE);
			quote3Layout.setVisibility(View.VISIBLE);
			quote4Layout.setVisibility(View.GONE);
			quote5Layout.setVisibility(View.GONE);
		}
		else if( commentCount == 4 )
		{
			quote1Layout.setVisibility(View.VISIBLE);
			quote2Layout.setVisibility(View.VISIBLE);
			quote3Layout.setVisibility(View.VISIBLE);
			quote4Layout.setVisibility(View.VISIBLE);
			quote5Layout.setVisibility(View.GONE);
		}
		else if( commentCount >= 5 )
		{
			quote1Layout.setVisibility(View.VISIBLE);
			quote2Layout.setVisibility(View.VISIBLE);
			quote3Layout.setVisibility(View.VISIBLE);
			quote4Layout.setVisibility(View.VISIBLE);
			quote5Layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fills one row with the colour5 name colour, a reply prefix, a circular avatar, an avatar
	 * click listener carrying this comment, and the comment body.
	 */
	public void bindComment(JYJYBean comment , TextView nameView, ImageView avatarView, String url, JYJYContentView contentView)
	{
		nameView.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
		
		// A receive-user id of 0 means the reply targets no one, so the prefix is cleared.
		if(comment.getReceiveUserId() == 0)
		{
			nameView.setText(null);
		}
		else
		{
			String receiveNickName = comment.getReceiveNickName();
			// Names longer than five characters keep their first five and gain "... ", so a
			// seven-character name shows five characters and the ellipsis. A null name would throw
			// here.
			receiveNickName = receiveNickName.length() > 5 ? receiveNickName.substring(0, 5) + "... " : receiveNickName;
			nameView.setText("@" + receiveNickName + ":  ");
		}
		
		
		// 圆角头像
		Transformation transformation = new CircleTransform();
		ThemeUtils.init(getContext());
		Picasso.with(getContext()).load(url).placeholder(R.drawable.side_head).error(R.drawable.side_head)
		.transform(transformation).into(avatarView);
		
		avatarView.setOnClickListener(new AvatarClickListener(this,comment));
		
		contentView.onData(
				 comment);
		
	}
	
	//评论的广播接收者
	class CommentBroadcastReceiver extends BroadcastReceiver
	{
		
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			// Clearing the flag lets later onData calls read the cache instead of emptying it.
			AppState.refreshComments = false;
			//获取评论分类数据
			Bundle bundle = intent.getExtras();
			// The intent must carry extras, because a null bundle throws on getInt.
			int infoId = bundle.getInt("infoId");
			ArrayList<ArrayCommentBean> beans = (ArrayList<ArrayCommentBean>) bundle.getSerializable("mdatas");
			
			// Broadcasts for other content ids are ignored, so each instance only reacts to its
			// own item.
			if(contentId != infoId)return;
			if(beans == null)return;
			// Maps each broadcast comment into a JYJYBean: the replier becomes the reply target
			// and the commentator becomes the author. getReplier() must be non-null.
			ArrayList<JYJYBean> jyjyBeans = new ArrayList<JYJYBean>();
			for(ArrayCommentBean bean:beans)
			{
				JYJYBean jyjyBean =new JYJYBean();
				jyjyBean.setVoice(bean.getVoice());
				jyjyBean.setWord(bean.getWord());
				jyjyBean.setReceiveUserId(bean.getReplier().getId());
				jyjyBean.setReceiveNickName(bean.getReplier().getName());
				jyjyBean.setAuthor(bean.getCommentator());
				jyjyBeans.add(jyjyBean);
			}
			//格式化
			setArrayCommenWidget(jyjyBeans);
			//存入缓存
			commentCache.put(contentId, jyjyBeans);
		}
	}
	
	/**
	 * Same binding as bindComments, but the visibility count is capped at five first, e.g. 8 beans
	 * give 5 visible rows.
	 */
	public void setArrayCommenWidget(ArrayList<JYJYBean> beans)
	{
		
		int commentCount  = beans.size() <=5 ? beans.size() :5;
		setCommentVisibility(commentCount);	// view显示不显示
		
		int size = beans.size();
		for (int i = 0; i < size; i++)
		{

			
				JYJYBean comment = beans.get(i);
				
				String url = comment.getAuthor().getAvatar();
				url = url.isEmpty()?"aaa":url;
				switch (i)
				{
					case 0:
						bindComment(comment, nameView1, avatarView1, url, contentView1);
						break;
					case 1:
						bindComment(comment, nameView2, avatarView2, url, contentView2);
						break;
					case 2:bindComment(comment, nameView3, avatarView3, url, contentView3);
						break;
					case 3:bindComment(comment, nameView4, avatarView4, url, contentView4);
						break;
					case 4:bindComment(comment, nameView5, avatarView5, url, contentView5);
						break;
					default:
						break;
				}
			
		}
	}
	
	/**
	 * Holds a page index, a count and a list of comments, each with a getter and setter.
	 */
	class CommentPage
	{
		int index = 0;
		int count = 0;
		ArrayList<JYJYBean> items = new ArrayList<JYJYBean>();
		public CommentPage(int index,int count)
		{
			this.index = index;
			this.count = count;
		}
		
		public ArrayList<JYJYBean> getItems()
		{
			return items;
		}
		public void setItems(ArrayList<JYJYBean> items)
		{
			this.items = items;
		}
		public int getIndex()
		{
			return index;
		}
		public void setIndex(int index)
		{
			this.index = index;
		}
		public int getCount()
		{
			return count;
		}
		public void setCount(int count)
		{
			this.count = count;
		}
		
	}
	
	
	/**
	 * Skin value 1 picks the black bubble and the night background colour, and any other value
	 * picks the yellow bubble and color7. All five name views then take the colour5 entry again.
	 */
	class SkinChangeReceiver extends BroadcastReceiver
	{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i(TAG,"接收到广播");

			if(App.skin == 1)
			{
				originalView.setBackground(
						getResources().getDrawable(R.drawable.card_bg_bubble_black));
				ContentJYJYView.this.setBackgroundColor(getResources().getColor(R.color.activity_setting_item_textColor));
			}
			else
			{
				originalView.setBackground(
						getResources().getDrawable(R.drawable.card_bg_bubble_yellow));
				ContentJYJYView.this.setBackgroundColor(getResources().getColor(R.color.color7));
			}
			
			nameView1.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			nameView2.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			nameView3.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			nameView4.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
			nameView5.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
		}

	}
}
