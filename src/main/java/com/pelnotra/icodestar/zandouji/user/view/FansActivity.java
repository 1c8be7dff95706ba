/*
 * Loads the list of users tied to the user id passed in the intent and shows it in an XListView,
 * with paging, a follow toggle on each row and a delayed re-check for new entries. The first page
 * is fetched with list kind 2 and cursor 0. More pages are fetched by passing the last row's
 * attentionId as the cursor. onResume starts AttentionListTask, which replaces attentionList and
 * attaches mAdapter; LoadMoreTask appends to the same list. When scrolling stops at the bottom,
 * the scroll listener schedules RefreshTask, which reloads only if the top row changed. FollowTask
 * and UnfollowTask write the server result back into the row recorded in mPosition.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.common.result.OperationResult;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.user.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.user.dao.UserAttentionDao;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;
import com.markmao.pulltorefresh.widget.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FansActivity extends BaseActivity{

	private static final String TAG = "FansActivity";
	int mPosition;
	/**
	 * Read from the "userId" intent extra, or 0 when it is missing. Comparing it with App.USER_ID
	 * picks the header texts and decides whether follow buttons are active.
	 */
	private int userId;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.attention_listview)
	private XListView attention_listView;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;
	@ViewInject(R.id.titleBar)
	private View titleBar;
	@ViewInject(R.id.attention_tv)
	private TextView attention_tv;
	@ViewInject(R.id.attention_no_data)
	private LinearLayout attention_no_data;
	@ViewInject(R.id.attention_no_net)
	private LinearLayout attention_no_net;
	@ViewInject(R.id.page_no_network_img)
	private ImageView page_no_network_img;
	@ViewInject(R.id.attention_iv)
	private ImageView attention_iv;
	/**
	 * Stays null until the first AttentionListTask finishes. Each full load replaces the whole
	 * list, and LoadMoreTask appends to it. mAdapter reads it directly, and the adapter is
	 * attached only after a non-empty first page.
	 */
	ArrayList<AttentionBean> attentionList;
	/**
	 * attentionId of the top row from the last full load; RefreshTask compares its own top row
	 * against it.
	 */
	private int firstTopId;
	private int secondTopId;
	FansActivity context;
	/**
	 * Shared by every getView call, so it only describes the row currently being bound.
	 */
	ViewHolder holder;
	long lastClickTime;
	long time;
	long timeD;
	/**
	 * Fan counts taken by FirstUserInfoTask and SecondUserInfoTask; a difference between them
	 * triggers a full reload.
	 */
	private int firstNum;
	private int secondNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		ViewUtils.inject(this);
		context = this;
		userId = getIntent().getIntExtra("userId", 0);
		iv_title_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FansActivity.this.finish();
			}
		});
		
		// Viewing one's own list and viewing someone else's list differ only in the header and
		// empty-state texts set here.
		if(userId == App.USER_ID){
			tv_title_name.setText("我的粉丝");
			attention_tv.setText("(╯·ω·╰)太低调，还没有粉丝呢！");
		}else{
			tv_title_name.setText("Ta的粉丝");
			attention_tv.setText("(╯·ω·╰)Ta很低调，还没有粉丝呢！");
		}
		// Pull-to-refresh is off. Paging comes from the footer, which loads automatically, and
		// from the scroll listener's delayed refresh.
		attention_listView.setPullRefreshEnable(false);
		attention_listView.setPullLoadEnable(true);
		attention_listView.setAutoLoadEnable(true);
		attention_listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				LoadMoreTask task = new LoadMoreTask();
				// The last row's attentionId is the cursor for the next page, so attentionList
				// must be non-null and non-empty when the footer fires.
				int attentionId = attentionList.get(attentionList.size() - 1).getAttentionId();
				task.execute(attentionId);
			}
		});
		attention_listView.setOnScrollListener(new SimpleLoadDataOnScrollListener());
		attention_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// Skin 1 switches the title bar, list and empty panels to App.colorsMap entries and to the
		// _night drawables.
		if(App.skin == 1){
			titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
			iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
			attention_listView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color38")));
			attention_no_data.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
			attention_iv.setBackgroundResource(R.drawable.prompt_bg_1_night);
			attention_no_net.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
			page_no_network_img.setBackgroundResource(R.drawable.prompt_bg_data_night);
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first page is fetched again on every resume, so returning from a profile screen
		// rebuilds the list from the top. Without a network only the no-network panel is shown.
		if (NetworkUtils.isNetworkAvailable(context)){
			AttentionListTask task = new AttentionListTask();
			task.execute();
		}else{
			attention_listView.setVisibility(View.GONE);
			attention_no_data.setVisibility(View.GONE);
			attention_no_net.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// setTouch is a static switch on XListView. It is cleared here, and the scroll listener
		// sets it again once all rows fit on one screen.
		XListView.setTouch(false);
	}
	
	
	private class AttentionListTask extends AsyncTask<String, Integer, List<AttentionBean>> {

		@Override
		protected List<AttentionBean> doInBackground(String... param) {
			UserAttentionDao dao = new UserAttentionDao(getBaseContext());
			// The list is fetched here on the worker thread. attentionList is replaced and the
			// adapter attached to it in onPostExecute.
			return dao.getAttentionList(userId, 2, App.USER_ID, 0);
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			super.onPostExecute(result);
			// The cast requires the dao to return an ArrayList or null. A null or empty result
			// also replaces the list before the empty panel is shown.
			attentionList = (ArrayList<AttentionBean>) result;
			if (result == null || result.isEmpty()) {
				Log.i(TAG, "#FansListTask result == null || result.isEmpty()");
				attention_listView.setVisibility(View.GONE);
				attention_no_data.setVisibility(View.VISIBLE);
			} else{
				// Remembered so that a later RefreshTask can tell whether a new entry has appeared
				// at the head.
				firstTopId = result.get(0).getAttentionId();
				Log.i(TAG, "attentionList.size = " + attentionList.size());
				attention_listView.setVisibility(View.VISIBLE);
				attention_no_data.setVisibility(View.GONE);
				// Turned back on because LoadMoreTask switches load-more off after an empty page.
				attention_listView.setPullLoadEnable(true);
				attention_listView.setAdapter(mAdapter);
			} 
		}

	} // End of Class AttentionListTask
	
	/**
	 * Fetches the page that follows the attentionId given as its only parameter.
	 */
	class LoadMoreTask extends AsyncTask<Integer, Integer, List<AttentionBean>> {

		private ArrayList<AttentionBean> moreList;
		@Override
		protected List<AttentionBean> doInBackground(Integer... params) {
			int attentionId = params[0];
			UserAttentionDao dao = new UserAttentionDao(getBaseContext());
			moreList = dao.getAttentionList(userId, 2, App.USER_ID, attentionId);
			return moreList;
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			super.onPostExecute(result);
			// A null result changes nothing and leaves the footer enabled. An empty page shows a
			// toast and disables load-more until the next full load.
			if (result != null){
				if (result.size() != 0) {
					for (int i = 0; i < moreList.size(); i++) {
						attentionList.add(moreList.get(i));

					}
					mAdapter.notifyDataSetChanged();
				}else {
					ToastUtils.getInstance().show(FansActivity.this, null, "数据君已被调戏光了");
					attention_listView.setPullLoadEnable(false);
				}
			}
				
		}
	} // End of Class LoadMoreTask
	
	/**
	 * Binds one AttentionBean per row. The click listeners capture the row's position, so they
	 * read attentionList at click time rather than at bind time.
	 */
	BaseAdapter mAdapter = new BaseAdapter() {
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// With no data the recycled view is returned as it is, which may be null.
			if(attentionList == null || attentionList.size() == 0)
				return convertView;
			if (position < attentionList.size()) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_attention_list_item, parent, false);
					holder = new ViewHolder();
					holder.container = (RelativeLayout) convertView.findViewById(R.id.attention_list_item_rl);
					holder.icon = (ImageView) convertView.findViewById(R.id.attention_list_item_imgview);// 用户头像
					holder.nameView = (TextView) convertView.findViewById(R.id.attention_list_item_artist_name);// 用户姓名
					holder.contentView = (TextView) convertView.findViewById(R.id.attention_list_item_content);// 用户简介
					holder.title = (TextView) convertView.findViewById(R.id.attention_btn);// 关注、取消关注
					holder.timeView = (TextView) convertView.findViewById(R.id.attention_list_item_time);// 关注时间
					convertView.setTag(holder);
					// The inflated row's params are wrapped to add margins of 10dp on the left and
					// right and 5dp at the bottom. For example, density 1.5 gives lr = (int)(15 +
					// 0.5) = 15 px and tb = (int)(7.5 + 0.5) = 8 px.
					ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
					// dp 转 px
					float density = context.getResources().getDisplayMetrics().density;
					int lr = (int) (10 * density + 0.5f);
					int tb = (int) (5 * density + 0.5f);
					ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
					marginLayoutParams.setMargins(lr, 0, lr, tb);
					RelativeLayout.LayoutParams  relativeLayoutParams= new RelativeLayout.LayoutParams(marginLayoutParams);  
					convertView.setLayoutParams(relativeLayoutParams);
				} else {
					holder = (ViewHolder) convertView.getTag();
					// Clears the recycled avatar so the previous row's picture is not shown while
					// the new one loads.
					holder.icon.setImageBitmap(null);
				}
			
				
				holder.title.setClickable(true);
				// The follow button is live only on one's own list, or on the row that is the
				// current user. Otherwise it becomes transparent and cannot be clicked.
				if(userId == App.USER_ID || attentionList.get(position).getUserId() == App.USER_ID){
					if(attentionList.get(position).getIsAttention() == 1){
						holder.title.setText("已关注");
						holder.title.setBackgroundResource(R.drawable.border_orange_fill_cream);
						holder.title.setTextColor(Color.parseColor(App.colorsMap.get("color6")));
						
					}else{
						holder.title.setText("+关注");
						holder.title.setBackgroundResource(R.drawable.personal_btn_attented);
						holder.title.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
					}
					holder.title.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Shadows the activity's userId with this row's user, which is the
							// target of the follow request.
							int userId = attentionList.get(position).getUserId();
							// Only the latest clicked position is kept in mPosition. Each
							// FollowTask and UnfollowTask takes it when created and applies its
							// result to that row when it finishes.
							mPosition = position;
							TextView title = (TextView) v;
							// The button and the bean flip before the request is sent. On success
							// the task writes the same value again and redraws the list.
							if (attentionList.get(position).getIsAttention() == 1) {
								title.setBackgroundResource(R.drawable.personal_btn_attented);
								title.setText("+关注");
								title.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
								attentionList.get(position).setIsAttention(0);
								
								UnfollowTask task = new UnfollowTask();
								task.execute(App.USER_ID,userId);
							}else{
								title.setBackgroundResource(R.drawable.border_orange_fill_cream);
								title.setText("已关注");
								title.setTextColor(Color.parseColor(App.colorsMap.get("color6")));
								attentionList.get(position).setIsAttention(1);
								
								FollowTask task = new FollowTask();
								task.execute(App.USER_ID,userId);
							}
					}
				});
				}else{
					holder.title.setBackgroundResource(R.color.transparency);
					holder.title.setClickable(false);
					holder.title.setCompoundDrawables(null,null,null,null);
				}
				
				String name = attentionList.get(position).getUserNick();
				// A null or empty nickname shows a placeholder.
				if(name == null || "".equals(name)){
					holder.nameView.setText("无名");
				}else{
					holder.nameView.setText(name);
				}
				
				holder.container.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
			
						int uid = attentionList.get(position).getUserId();
						
						// A uid of 0 opens nothing. The current user opens UserProfileActivity and
						// anyone else opens ListenerInfoActivity, both with the "userId" extra.
						if(uid != 0){
							Intent intent = null;
							if(uid == App.USER_ID){
								intent = new Intent(FansActivity.this,UserProfileActivity.class);
							}else{
								intent = new Intent(FansActivity.this,ListenerInfoActivity.class);
							}
							intent.putExtra("userId", uid);
							startActivity(intent);
						}								

					}
				});
				String imgUrl = attentionList.get(position).getUserImgUrl();
				// A new BitmapUtils is built on every bind, with disk and memory caching on and
				// the launcher icon used while loading and on failure.
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.configDiskCacheEnabled(true);//打开磁盘缓存
				bitmapUtils.configMemoryCacheEnabled(true);//打开内存缓存
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
				bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
				if(imgUrl == null || "".equals(imgUrl)){
					holder.icon.setImageResource(R.drawable.ic_launcher);
				}else{
					bitmapUtils.display(holder.icon, imgUrl);
				}
				
				long time = attentionList.get(position).getTime();
				
				// getTime is taken as milliseconds since the epoch and formatted in the default
				// time zone. For example, 86400000 becomes "1970-01-02" in UTC.
				Date date = new Date(time);
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");//定义日期格式
				String dateTime = sdf.format(date);
				holder.timeView.setText(dateTime);
				
				String desription = attentionList.get(position).getDesription();
				if(desription == null || "".equals(desription)){
					holder.contentView.setText("这个人太懒，什么都没有留下~");
				}else{
					holder.contentView.setText(desription);
				}
				// Under skin 1 the button text and background are set again for every row,
				// including rows whose button was made non-clickable above.
				if(App.skin == 1){
					if(attentionList.get(position).getIsAttention() == 1){
						holder.title.setText("已关注");
						holder.title.setBackgroundResource(R.drawable.attention_ed_btn_bg_night);
						holder.title.setTextColor(Color.parseColor(App.colorsMap.get("color6")));
						
					}else{
						holder.title.setText("+关注");
						holder.title.setBackgroundResource(R.drawable.follow_btn_bg_night);
						holder.title.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
					}
					holder.nameView.setTextColor(Color.parseColor(App.colorsMap.get("color31")));
					holder.timeView.setTextColor(Color.parseColor(App.colorsMap.get("color33")));
				}
			}
			
			return convertView;
		} 
	
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
	
		@Override
		public Object getItem(int position) {
			return attentionList.get(position);
		}
	
		@Override
		public int getCount() {
			return attentionList.size();
		}
	}; // End of mAdapter
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView icon;//头像
		TextView nameView;//名字
		TextView timeView;//时间
		TextView contentView;//简介
		TextView title;//关注
		RelativeLayout container;//item
	}
	
	//关注的task
	class FollowTask extends AsyncTask<Integer, Integer, OperationResult>{

		private final int position = mPosition;

		@Override
		protected OperationResult doInBackground(Integer... params) {
			// params[0] is the current user and params[1] the target; only the target is passed to
			// setAttention.
			int userId = params[0];
			int targetId = params[1];
			// actType 1 follows.
			OperationResult vo = new UserAttentionDao(context).setAttention(1, targetId);
			Log.i(TAG, "#setAttentionTask vo.getCode = "+vo.getCode()+", vo.getDesc = "+vo.getDesc());
			return vo;
			
		}

		@Override
		protected void onPostExecute(OperationResult result) {
			super.onPostExecute(result);
			// Code 0 marks the captured row as followed and redraws it. Any other code shows a
			// message from ErrorMessages, but only when a description is present. A null result
			// does nothing.
			if (result != null && result.getCode() == 0) {
				if (result.getCode() == 0) {
					AttentionBean bean = attentionList.get(position);
					bean.setIsAttention(1);
					attentionList.set(position, bean);
					mAdapter.notifyDataSetChanged();
				}
			}else {
				if(result != null && result.getDesc() != null){
					
					ToastUtils.getInstance().show(context, null, new ErrorMessages().getMessage(result.getCode(), context));
				}
			}
		}
	}//end FollowTask
	
	//取消关注的task
	class UnfollowTask extends AsyncTask<Integer, Integer, OperationResult>{

		private final int position = mPosition;

		@Override
		protected OperationResult doInBackground(Integer... params) {
			int userId = params[0];
			int targetId = params[1];
			// actType 0 cancels the follow.
			OperationResult vo = new UserAttentionDao(context).setAttention(0, targetId);
			Log.i(TAG, "#setAttentionTask vo.getCode = "+vo.getCode()+", vo.getDesc = "+vo.getDesc());
			return vo;
			
		}

		@Override
		protected void onPostExecute(OperationResult result) {
			super.onPostExecute(result);
			// Mirrors FollowTask: code 0 marks the captured row as not followed, other codes show
			// a message when a description is present, and null is ignored.
			if (result != null && result.getCode() == 0) {
				if (result.getCode() == 0) {
					AttentionBean bean = attentionList.get(position);
					bean.setIsAttention(0);
					attentionList.set(position, bean);
					mAdapter.notifyDataSetChanged();
				}
			}else {
				if(result != null && result.getDesc() != null){
					
					ToastUtils.getInstance().show(context, null, new ErrorMessages().getMessage(result.getCode(), context));
				}
			}
		}
	}//end UnfollowTask
	

	/**
	 * 刷新的Task。重新获取列表，若首条数据与当前的首条不同，则重新加载列表
	 */
	private class RefreshTask extends AsyncTask<String, Integer, List<AttentionBean>>{

		@Override
		protected List<AttentionBean> doInBackground(String... params) {
			// Always fetches the first page with cursor 0, the same request AttentionListTask
			// makes.
			List<AttentionBean> result = new UserAttentionDao(getBaseContext()).getAttentionList(userId, 2, App.USER_ID, 0);
			return result;
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			super.onPostExecute(result);
			if (result == null || result.isEmpty()) {
				Log.i(TAG, "#RefurbishTask result == null || result.isEmpty()");
				attention_listView.setVisibility(View.GONE);
				attention_no_data.setVisibility(View.VISIBLE);
			} else {
				secondTopId = result.get(0).getAttentionId();
				Log.i(TAG, "#RefurbishTask firstTopId = " + firstTopId + ", secondTopId = " + secondTopId);
				attention_listView.setVisibility(View.VISIBLE);
				attention_no_data.setVisibility(View.GONE);
				// Only a change in the top row's attentionId starts a full reload. Rows that
				// change below the top leave the list as it is.
				if(secondTopId != firstTopId){
					new AttentionListTask().execute();
				}
			}
		}
	}

	/**
	 * Stores the fans count from getUserInfo(fromId, toId) in firstNum, to serve as the baseline
	 * for SecondUserInfoTask.
	 */
	private class FirstUserInfoTask extends AsyncTask<Integer, Integer, UserBean> {
		
		@Override
		protected UserBean doInBackground(Integer... params) {
			int fromId = params[0];
			int toId = params[1];
			UserBean bean = new User(getBaseContext()).getUserInfo(fromId, toId);
			return bean;
		}

		@Override
		protected void onPostExecute(UserBean userBean) {
			super.onPostExecute(userBean);
			Log.i(TAG, "#NetUserInfoTask userBean = " + userBean);
			if (userBean != null) {
				
				firstNum = userBean.getFansCount();
			}

		}
	} // End of Class FirstUserInfoTask
	
	private class SecondUserInfoTask extends AsyncTask<Integer, Integer, UserBean> {

		@Override
		protected UserBean doInBackground(Integer... params) {
			int fromId = params[0];
			int toId = params[1];
			UserBean bean = new User(getBaseContext()).getUserInfo(fromId, toId);
			return bean;
		}

		@Override
		protected void onPostExecute(UserBean userBean) {
			super.onPostExecute(userBean);
			Log.i(TAG, "#SecondUserInfoTask userBean = " + userBean);
			if (userBean != null) {
				
				secondNum = userBean.getFansCount();
				// When the count differs, the baseline is updated first so the next check compares
				// against the new value, and then the list is reloaded.
				if(secondNum != firstNum){
					firstNum = secondNum;
					new AttentionListTask().execute();
				}
			}		
		}
	}

	/**
	 * update marks that the last row is in view, and oneScreen marks that the list is longer than
	 * one screen. A refresh is scheduled only when both hold and scrolling has stopped.
	 */
	protected class SimpleLoadDataOnScrollListener implements AbsListView.OnScrollListener {

		boolean update = false;
		boolean oneScreen = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (update && oneScreen && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// RefreshTask runs one second after scrolling stops. Clearing update makes each
				// arrival at the bottom schedule just one refresh.
				mhandler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						new RefreshTask().execute();								
					}
				}, 1000);
				update = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// 判断是否滚到底部
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				update = true;
			} else {
				update = false;
			}
			// When every row is visible the list counts as a single screen; touch is switched on
			// and no refresh is scheduled.
			if (visibleItemCount == totalItemCount) {
				oneScreen = false;
				XListView.setTouch(true);
			} else {
				oneScreen = true;
				XListView.setTouch(false);
			}
		}
	} // End of SimpleLoadDataOnScrollListener

	/**
	 * Created on the main thread, so the delayed refresh runs there. handleMessage ignores every
	 * message.
	 */
	private Handler mhandler = new Handler(){
	    @Override  
	    public void handleMessage(Message msg) {
	      }
	 };
}
