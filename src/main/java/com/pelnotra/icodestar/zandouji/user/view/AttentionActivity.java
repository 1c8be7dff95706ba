/*
 * Shows the list of users that one user follows, with paging and follow or unfollow toggles on the
 * rows. onCreate reads the user id from the intent and picks "my" or "Ta's" titles by comparing it
 * with App.USER_ID. On each onResume with a network, AttentionListTask fetches the first page off
 * the UI thread and replaces the shared attentionList. The follow, unfollow and LoadMoreTask tasks
 * then change that list in place and call notifyDataSetChanged on mAdapter, so a list must already
 * be loaded before they run. The refresh tasks compare a stored top id or follow count with a
 * fresh fetch and run AttentionListTask again when they differ.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class AttentionActivity extends BaseActivity{
	
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_title_back;//返回
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;//标题
	
	/**
	 * Set up in onCreate with pull-down refresh off and automatic load-more on, so new pages come
	 * only from scrolling to the bottom.
	 */
	@ViewInject(R.id.attention_listview)
	private XListView attention_listView;
	@ViewInject(R.id.attention_no_data)
	private LinearLayout attention_no_data;//暂无关注布局
	@ViewInject(R.id.attention_no_net)
	private LinearLayout attention_no_net;//没有网络布局
	@ViewInject(R.id.attention_iv)
	private ImageView attention_iv;//背景图片
	@ViewInject(R.id.attention_tv)
	private TextView attention_tv;//背景文字提示
	@ViewInject(R.id.page_no_network_img)
	private ImageView page_no_network_img;//无网络时的背景
	
	@ViewInject(R.id.titleBar)
	private View titleBar;//导航条
	
	
	private static final String TAG = "AttentionActivity";
	AttentionActivity context;
	/**
	 * Attention id of the first row from the latest AttentionListTask; RefreshIdsTask compares it
	 * with secondTopId to decide whether to reload.
	 */
	private int firstTopId;
	/**
	 * Follow count baseline set by UserInfoTask; SecondUserInfoTask compares a new count against
	 * it and moves it forward on change.
	 */
	private int firstNum;
	/**
	 * Id of the user whose follows are shown; it is 0 when the intent carries no "userId" extra.
	 */
	private int userId;
	private int secondTopId;
	private int secondNum;
	/**
	 * Shared list that AttentionListTask replaces wholesale and that the follow, unfollow and
	 * load-more tasks edit in place; it is null until the first load returns, or after an empty or
	 * null result.
	 */
	ArrayList<AttentionBean> attentionList;
	long time;
	long timeD;
	long lastClickTime;
	/**
	 * True while the rows overflow one screen; the scroll listener needs it to be true before it
	 * posts a delayed page load.
	 */
	boolean oneScreen = false;
	private Handler mhandler = new ProgressHandler(this);
	
	/**
	 * Attached to the list only after a non-empty first page arrives; later changes reach the
	 * screen through notifyDataSetChanged.
	 */
	BaseAdapter  mAdapter = new AttentionAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		ViewUtils.inject(this);
		context = this;
		
		//获取userId
		userId = getIntent().getIntExtra("userId", 0);
		
		//标题初始化
		iv_title_back.setOnClickListener(new BackClickListener5(this));
		
		// The page shows the signed-in user's own follows when the requested id equals
		// App.USER_ID; otherwise it shows another user's follows.
		if(userId == App.USER_ID){
			tv_title_name.setText("我的关注");
			attention_tv.setText("(╯·ω·╰)主人还没有关注呢！");
		}else{
			tv_title_name.setText("Ta的关注");
			attention_tv.setText("(╯·ω·╰)Ta还没有关注呢！");
		}
		
		attention_listView.setPullRefreshEnable(false);
		attention_listView.setPullLoadEnable(true);
		attention_listView.setAutoLoadEnable(true);
		attention_listView.setXListViewListener(new XListListener(this));
		attention_listView.setOnScrollListener(new SimpleLoadDataOnScrollListener());
		
		attention_listView.setOnItemClickListener(new ItemClickListener(this));
		
		//皮肤
		if (App.skin == 1) {
			titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
			iv_title_back.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night)); 
			
			attention_listView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color38")));
			attention_no_data.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
			attention_no_net.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));
			attention_iv.setBackgroundResource(R.drawable.prompt_bg_1_night);
			page_no_network_img.setBackgroundResource(R.drawable.prompt_bg_data_night);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//检测网络
		if (NetworkUtils.isNetworkAvailable(context)) {
			attention_listView.setPullLoadEnable(true);
			attention_no_net.setVisibility(View.GONE);
			new AttentionListTask().execute();
		} else {
			// Without a network only the no-network layout stays visible; no task is started.
			attention_listView.setVisibility(View.GONE);
			attention_no_data.setVisibility(View.GONE);
			attention_no_net.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the static touch flag; the scroll listener sets it again only when every row fits
		// on one screen.
		XListView.setTouch(false);
	}

	/**
	 * 列表项的控件
	 */
	class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		RelativeLayout itemLayout;//跳转个人资料页
		TextView timeView;
		TextView countView;
		TextView contentView;
	}
	
	/**
	 * 加载我的关注列表
	 */
	private class AttentionListTask extends AsyncTask<String, Void, List<AttentionBean>>{

		@Override
		protected List<AttentionBean> doInBackground(String... arg0) {
			return loadAttentionList(arg0);
		}
		
		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			showAttentionList(result);
		}

		/**
		 * 加载关注列表
		 * @param arg0
		 * @return
		 */
		protected List<AttentionBean> loadAttentionList(String... arg0) {
			UserAttentionDao attentionDao = new UserAttentionDao(getBaseContext());
			// This runs off the UI thread; showAttentionList replaces attentionList, which the
			// follow, unfollow and paging tasks later index into and append to. The last argument
			// is 0 here, where LoadMoreTask passes an attention id.
			return attentionDao.getAttentionList(userId, 1, App.USER_ID, 0);
		}
		
		/**
		 * 显示关注列表
		 * @param result
		 */
		protected void showAttentionList(List<AttentionBean> result) {
			super.onPostExecute(result);
			// The cast needs the DAO to return an ArrayList or null. A null or empty result leaves
			// attentionList as it came back and shows the no-data layout.
			attentionList = (ArrayList<AttentionBean>) result;
			if (result == null || result.isEmpty()) {
				attention_listView.setVisibility(View.GONE);
				attention_no_data.setVisibility(View.VISIBLE);
				
			} else {
				
				// Kept so that RefreshIdsTask can later tell whether a newer follow now heads the
				// list.
				firstTopId = result.get(0).getAttentionId();
				
				attention_listView.setVisibility(View.VISIBLE);
				attention_no_data.setVisibility(View.GONE);
				
				// Reset on every reload, so the list view rebinds to the replaced attentionList.
				attention_listView.setAdapter(mAdapter);
			}
		}
	}
	
	/**
	 * Row index that FollowTask and UnfollowTask update on success; it must be a valid index into
	 * attentionList at that moment.
	 */
	int mPosition;
	
	/**
	 * 设置关注
	 */
	class FollowTask extends AsyncTask<Integer, Void, OperationResult> {

		@Override
		protected OperationResult doInBackground(Integer... arg0) {
			return followUser(arg0);
		}
		
		@Override
		protected void onPostExecute(OperationResult result) {
			showFollowResult(result);
		}

		/**
		 * 设置关注
		 * @param arg0
		 * @return
		 */
		protected OperationResult followUser(Integer... arg0) {
			// Expects two Integer params: the first is read into a local userId and the second is
			// the attentionId sent to setAttention.
			int userId = arg0[0];
			int attentionId = arg0[1];
			UserAttentionDao attentionDao = new UserAttentionDao(context);
			// actType 1 follows.
			OperationResult result = attentionDao.setAttention(1,attentionId);
			return result;
		}
		
		/**
		 * 成功后refresh
		 * @param result
		 */
		protected void showFollowResult(OperationResult result) {
			super.onPostExecute(result);
			// Code 0 means success: the row at mPosition is marked followed and redrawn. A failure
			// with a message shows the text ErrorMessages maps from the code, and a null result
			// shows nothing.
			if ((result) != null && (result.getCode()==0)) {
				if (result.getCode() == 0) {
					AttentionBean mAttentionBean = attentionList.get(mPosition);
					mAttentionBean.setIsAttention(1);
					attentionList.set(mPosition,mAttentionBean);
					mAdapter.notifyDataSetChanged();
					ToastUtils.getInstance().show(context, null, "关注成功~");
				}
			} else if ((result) != null && (result.getMessage() != null)) {
				ToastUtils.getInstance().show(context, null, 
				new ErrorMessages().getErrorMessage(result.getCode(),context));
			}
		}
	}
	
	/**
	 * 设置取消关注
	 */
	class UnfollowTask extends AsyncTask<Integer, Void, OperationResult> {

		@Override
		protected OperationResult doInBackground(Integer... arg0) {
			return unfollowUser(arg0);
		}
		
		@Override
		protected void onPostExecute(OperationResult result) {
			showUnfollowResult(result);
		}

		/**
		 * 设置取消关注
		 * @param arg0
		 * @return
		 */
		protected OperationResult unfollowUser(Integer... arg0) {
			int userId = arg0[0];
			int attentionId = arg0[1];
			UserAttentionDao attentionDao = new UserAttentionDao(context);
			// The same DAO call as in FollowTask, with actType 0, which cancels the follow.
			OperationResult result = attentionDao.setAttention(0, attentionId);
			
			return result;
		}
		
		/**
		 * 成功后refresh
		 * @param result
		 */
		protected void showUnfollowResult(OperationResult result) {
			// Mirrors FollowTask's handling, but on success it sets isAttention back to 0.
			super.onPostExecute(result);
			if ((result) != null && (result.getCode()==0)) {
				if (result.getCode() == 0) {
					AttentionBean mAttentionBean = attentionList.get(mPosition);
					mAttentionBean.setIsAttention(0);
					attentionList.set(mPosition,mAttentionBean);
					mAdapter.notifyDataSetChanged();
					ToastUtils.getInstance().show(context, null, "取消关注成功~");
				}
			} else if ((result) != null && (result.getMessage() != null)) {
				ToastUtils.getInstance().show(context, null, 
				new ErrorMessages().getErrorMessage(result.getCode(),context));
			}
		}
	}
	
	/**
	 * 获取第一次的用户信息
	 */
	private class UserInfoTask extends AsyncTask<Integer, Void, UserBean> {

		@Override
		protected UserBean doInBackground(Integer... arg0) {
			return loadUserInfo(arg0);
		}

		@Override
		protected void onPostExecute(UserBean result) {
			applyFirstCount(result);
		}

		/**
		 * 获取userInfo
		 * @param arg0
		 * @return
		 */
		protected UserBean loadUserInfo(Integer... arg0) {
			int userId = arg0[0];
			int currentId = arg0[1];
			User user = new User(getBaseContext());
			UserBean userInfo = user.getUserInfo(userId, currentId);
			return userInfo;
		}
		
		/**
		 * 获取第一次关注数
		 * @param result
		 */
		protected void applyFirstCount(UserBean result){
			super.onPostExecute(result);
			if(result != null){
				firstNum = result.getAttentionCount();
			}
		}
	}
	
	/**
	 * 获取最新列表的TopId
	 */
	private class RefreshIdsTask extends AsyncTask<String, Void, List<AttentionBean>> {

		@Override
		protected List<AttentionBean> doInBackground(String... arg0) {
			return loadTopIdList(arg0);
		}

		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			applyTopId(result);
		}
		
		/**
		 * 获取关注列表
		 * @param arg0
		 * @return
		 */
		protected List<AttentionBean> loadTopIdList(String... arg0) {
			UserAttentionDao attentionDao = new UserAttentionDao(getBaseContext());
			List<AttentionBean> list = attentionDao.getAttentionList(userId, 1, App.USER_ID, 0);
			return list;
		}
		
		/**
		 * 获取第二次TopId
		 * @param result
		 */
		protected void applyTopId(List<AttentionBean> result) {
			super.onPostExecute(result);
			if (result == null || result.isEmpty()) {
				attention_listView.setVisibility(View.GONE);
				attention_no_data.setVisibility(View.VISIBLE);
				
			} else {
			
				secondTopId = result.get(0).getAttentionId();
				
				Log.i(TAG,"firstTopId = " + firstTopId + ", secondTopId = "+ secondTopId);

				attention_listView.setVisibility(View.VISIBLE);
				attention_no_data.setVisibility(View.GONE);
				
				
				// firstTopId is only updated when the reload's AttentionListTask finishes, so a
				// second check before then still sees the old id.
				if(secondTopId != firstTopId){
					new AttentionListTask().execute();
				}
				
			}
		}
	}
	
	/**
	 * 获取第二次的用户信息，关注数变化时重新加载列表
	 */
	private class SecondUserInfoTask extends AsyncTask<Integer, Void, UserBean> {

		@Override
		protected UserBean doInBackground(Integer... arg0) {
			return loadUserInfo(arg0);
		}

		@Override
		protected void onPostExecute(UserBean result) {
			applySecondCount(result);
		}

		/**
		 * 获取userInfo
		 * @param arg0
		 * @return
		 */
		protected UserBean loadUserInfo(Integer... arg0) {
			int userId = arg0[0];
			int currentId = arg0[1];
			User user = new User(getBaseContext());
			UserBean userInfo = user.getUserInfo(userId, currentId);
			return userInfo;
		}
		
		/**
		 * 获取第二次关注数
		 * @param result
		 */
		protected void applySecondCount(UserBean result){
			super.onPostExecute(result);
			if(result != null){
				secondNum = result.getAttentionCount();
				Log.i(TAG, "#SecondUserInfoTask firstNum = " + firstNum + ", secondNum = " + secondNum);
				if(secondNum != firstNum){
					// The baseline moves before the reload starts, so a repeat check returning the
					// same count does not trigger a second reload.
					firstNum = secondNum;
					new AttentionListTask().execute();
				}
			}
		}
	}
	
	/**
	 * 分页加载
	 */
	protected class SimpleLoadDataOnScrollListener implements AbsListView.OnScrollListener {
		boolean update = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 如果松开手指，并且矩阵到底了，松手加载下一页，要注意不能位于第一屏
			if(update && oneScreen && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//处于停止滚动
				mhandler.postDelayed(new DelayedRunnable(this), 1000);//延时加载
				update = false;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				update = true;
			} else {
				update = false;
			}
			// When every row fits on screen there is no bottom to scroll to, so paging on release
			// is disabled and the static touch flag is turned on instead.
			if (visibleItemCount == totalItemCount) {
				oneScreen = false;
				XListView.setTouch(true);
			} else {
				oneScreen = true;
				XListView.setTouch(false);
			}
		}
	}
	
	/**
	 * 上拉加载更多列表
	 */
	class LoadMoreTask extends AsyncTask<Integer, Void, List<AttentionBean>>{
		
		private ArrayList<AttentionBean> loadedList;

		@Override
		protected List<AttentionBean> doInBackground(Integer... datas) {
			//加载更多关注
			return loadMoreAttentions(datas);
		}
		
		@Override
		protected void onPostExecute(List<AttentionBean> result) {
			appendAttentions(result);
		}

		/**
		 * 加载更多关注
		 * @param attentionIds
		 * @return
		 */
		protected List<AttentionBean> loadMoreAttentions(Integer... attentionIds) {
			int mattentionId = attentionIds[0];
			UserAttentionDao attentionDao = new UserAttentionDao(getBaseContext());
			loadedList = attentionDao.getAttentionList(userId, 1, App.USER_ID, mattentionId);
			return loadedList;
		}
		
		/**
		 * 追加到关注列表
		 * @param result
		 */
		protected void appendAttentions(List<AttentionBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				if(result.size() != 0){
					// Iterates loadedList, the field filled in the background step, which holds
					// the same list as result.
					for(int i=0;i< loadedList.size();i++){
						attentionList.add(loadedList.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}else{
					ToastUtils.getInstance().show(context, null, "数据君已被调戏光了");
					attention_listView.setPullLoadEnable(false);
				}
			}
		}
	}
	
	
}
