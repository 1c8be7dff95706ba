/*
 * Shows the user's contributions on four ViewPager pages (all, talk, video, app), with a
 * RadioGroup kept in step with the pager in both directions. onCreate sets the layout and wires up
 * the views. Each onResume checks the network and, when connected, runs PublishNumTask, which
 * reads the publish counts off the main thread and then shows or hides the count bar. Offline, the
 * count bar is hidden and no counts are fetched.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.SocialShareActivity;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeAllFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeAppFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeTalkFragment;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyContributeVideoFragment;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.umeng.analytics.MobclickAgent;

public class MyContributeActivity extends BaseActivity{
	
	//变量定义
	private static final String TAG = "MyContributeActivity"; //Debug标记
	private FragmentAdapter adapter;
	private Context mContext;
	/**
	 * Read from the "userId" intent extra in initUI, defaulting to 0.
	 */
	private int userId;
	
	//UI
	private Button but_myContributeBack;    //数据头部的返回键
	private TextView tv_myContributeDescription;   //数据头部描述
	private RadioGroup rg_myContribute;           //My Contribute RadioGroup
	private RelativeLayout rl_myContributeNum; //发文数量
	private TextView tv_myContribute_selection_num;            //My Contribute精选Num
	private TextView tv_myContribute_num;            //My Contribute共发表Num
	private ViewPager vp_myContribute_one;    //数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(R.color.color1);
		setContentView(R.layout.activity_mycontribute);
		mContext = this;
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (NewrokUtils.isConnected(mContext)) {
			initData();
		}else {
			rl_myContributeNum.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initData() {
		PublishNumTask publishNumTask = new PublishNumTask();
		publishNumTask.execute();
	}

	//初始化UI
		private void initUI() {	
			userId = getIntent().getIntExtra("userId",0);
			but_myContributeBack = (Button) findViewById(R.id.TitleStyle_Back_But);
			but_myContributeBack.setOnClickListener(clickListener);
			tv_myContributeDescription = (TextView) findViewById(R.id.tv_titleStyleDescription);
			rg_myContribute = (RadioGroup) findViewById(R.id.rg_myContribute);
			rg_myContribute.setOnCheckedChangeListener(onCheckedChangeListener);
			rl_myContributeNum = (RelativeLayout) findViewById(R.id.rl_myContributeNum);
			tv_myContribute_selection_num = (TextView) findViewById(R.id.tv_myContribute_selection_num);
			tv_myContribute_num = (TextView) findViewById(R.id.tv_myContribute_num);
			vp_myContribute_one = (ViewPager) findViewById(R.id.vp_myContribute_one);
			but_myContributeBack.setText(getResources().getString(R.string.my_contribute));
			tv_myContributeDescription.setVisibility(View.GONE);
			adapter = new FragmentAdapter(getSupportFragmentManager());
			vp_myContribute_one.setAdapter(adapter);
			vp_myContribute_one.addOnPageChangeListener(onPageChangeListener);
			// A limit of 3 with four pages keeps every page's fragment alive once it has been
			// created.
			vp_myContribute_one.setOffscreenPageLimit(3);
			// Passes null as SocialShareActivity's static callback.
			SocialShareActivity.setCallback(null); //设置回调接口为空
		}
		
	//按钮事件监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TitleStyle_Back_But:       //My Contribute头部返回键
				finish();
				break;
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_myContribute_all:
				vp_myContribute_one.setCurrentItem(0);
				break;
				
			case R.id.rb_myContribute_talk:	
				vp_myContribute_one.setCurrentItem(1);
				break;
				
			case R.id.rb_myContribute_video:
				vp_myContribute_one.setCurrentItem(2);
				break;
				
			case R.id.rb_myContribute_app:
				vp_myContribute_one.setCurrentItem(3);
				break;
			}
		}
	};
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			switch(position){
			case 0:
				rg_myContribute.check(R.id.rb_myContribute_all);  
				break;
				
			case 1:
				rg_myContribute.check(R.id.rb_myContribute_talk);    			  
				break;
				
			case 2:
				rg_myContribute.check(R.id.rb_myContribute_video);
				break;
				
			case 3:
				rg_myContribute.check(R.id.rb_myContribute_app);
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	
	/**
	 * The Integer parameters are not read. doInBackground builds a User from mContext and returns
	 * its getData result to onPostExecute on the main thread.
	 */
	private class PublishNumTask extends AsyncTask<Integer, Integer, PublishNumBean> {  //获取发文数量
		@Override
		protected PublishNumBean doInBackground(Integer... integers) {
			User user = new User(mContext);
			PublishNumBean publishNumBean = user.getData();
			return publishNumBean;
		}
		
		@Override
		protected void onPostExecute(PublishNumBean publishNumBean) {
			super.onPostExecute(publishNumBean);
			// A null result leaves the count bar as it was, and zero contributions hide it.
			// Otherwise, with infoCount 12 and fineCount 3, the texts are yet_contribute followed
			// by 12 and selection followed by 3.
			if(publishNumBean != null){
				int infoCount = publishNumBean.getInfoCount();
				if(infoCount == 0){
					rl_myContributeNum.setVisibility(View.GONE);
				}else {
					rl_myContributeNum.setVisibility(View.VISIBLE);
					tv_myContribute_num.setText(MyContributeActivity.this.getResources().getString(R.string.yet_contribute)+publishNumBean.getInfoCount());
					tv_myContribute_selection_num.setText(MyContributeActivity.this.getResources().getString(R.string.selection)+publishNumBean.getFineCount());
				}
			}
		}
	}
	
	
	/**
	 * getItem always returns the same instance from the array, so each page has a single fragment
	 * for the life of the adapter, and the count is 4.
	 */
	class FragmentAdapter extends FragmentPagerAdapter{  //投稿页面的适配器
		
		/**
		 * The index order (all, talk, video, app) is the order the radio and page listeners rely
		 * on.
		 */
		private Fragment[] dates = new Fragment[]{
				new MyContributeAllFragment(),new MyContributeTalkFragment(),
				new MyContributeVideoFragment(),new MyContributeAppFragment()};
		
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return dates[position];
		}

		@Override
		public int getCount() {
			return dates.length;
		}
		
	}
}
