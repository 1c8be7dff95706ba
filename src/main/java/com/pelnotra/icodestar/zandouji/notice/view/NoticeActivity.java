/*
 * Shows one type of notice (the "mesType" intent extra) as a paged list, and lets the user reply
 * by text or voice or delete a notice. onCreate injects the views and applies skin colours. If the
 * network is up, it wires the list and reply listeners and starts InitialLoadTask, which fetches
 * page 0 from NoticeDao into the shared noticeList and then calls setupListView to bind
 * noticeAdapter. Pull and scroll events lead to LoadMoreTask, which appends pages to noticeList.
 * CommentTask and DeleteNoticeTask act on fields such as noticeId, commentTargetId, commentText
 * and deletePosition, which must be set before those tasks run.
 */
package com.pelnotra.icodestar.zandouji.notice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.common.result.OperationResult;
import com.pelnotra.icodestar.zandouji.content.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.content.bean.VoiceBean;
import com.pelnotra.icodestar.zandouji.content.dao.CommentDao;
import com.pelnotra.icodestar.zandouji.content.dao.VoiceService;
import com.pelnotra.icodestar.zandouji.content.view.CommentInputView;
import com.pelnotra.icodestar.zandouji.content.view.JYJYContentView;
import com.pelnotra.icodestar.zandouji.content.view.VoiceCommentView;
import com.pelnotra.icodestar.zandouji.content.view.VoicePlayAnimView;
import com.pelnotra.icodestar.zandouji.notice.NoticeDao;
import com.pelnotra.icodestar.zandouji.notice.bean.NoticeBean;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.utils.CommentInputFilter;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.FileUploader;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.pelnotra.icodestar.zandouji.view.DeleteDialog;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.markmao.pulltorefresh.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 */
public class NoticeActivity extends BaseActivity {
	
	
	private static final String logTag = "NoticeActivity";
	@ViewInject(R.id.iv_title_back)
	private ImageView backButton;
	@ViewInject(R.id.tv_title_name)
	private TextView titleText;
	
	@ViewInject(R.id.include_no_message)
	private View noMessageView;
	
	@ViewInject(R.id.iv_blank_page)
	private ImageView blankPageImage;
	
	@ViewInject(R.id.tv_blank_page)
	private TextView blankPageText;
	
	@ViewInject(R.id.notice_no_network)
	private View noNetworkView;
	@ViewInject(R.id.page_no_network_img)
	private ImageView noNetworkImage;
	
	@ViewInject(R.id.activity_notice_ll)
	private LinearLayout contentLayout;
	
	
	@ViewInject(R.id.titleBar)
	private RelativeLayout titleBar;
	@ViewInject(R.id.tv_line)
	private TextView titleLine;
	@ViewInject(R.id.notice_LL)
	private LinearLayout noticeLayout;
	
	
	int unreadCount;
	/**
	 * Notice type taken from the intent; every NoticeDao.getNotices call passes it, so the first
	 * page and later pages share one filter.
	 */
	private String mesType;
	/**
	 * Shared data behind the list: InitialLoadTask and NoticeListTask replace it with a fresh
	 * first page, LoadMoreTask appends to it, and DeleteNoticeTask removes one entry from it.
	 */
	List<NoticeBean> noticeList = new ArrayList<>(); 
	/**
	 * Holds the latest page fetched by LoadMoreTask until its onPostExecute copies each element
	 * into noticeList.
	 */
	private List<NoticeBean> moreNoticeList = new ArrayList<>();
	
	BaseAdapter noticeAdapter = new NoticeAdapter(this);
	/**
	 * Runs the delayed ScrollRunnable that ScrollListener posts once the list settles at its
	 * bottom.
	 */
	private Handler scrollHandler = new ScrollHandler(this);
	@ViewInject(R.id.notice_listView)
	XListView listView;
	
	//用于在更新数据等耗时操作时显示一个界面，让用户不至于看到一片空白
	LoadingDialog loadingDialog = null;
	
	//输入框的回复前缀字串
	private String atPrefix;
	
	//评论焦点对应的ID
	int commentTargetId;	
	/**
	 * Index into noticeList that DeleteNoticeTask removes after a successful delete, so it must
	 * point at the deleted notice's row.
	 */
	int deletePosition;
	
	/**
	 * Cleared by CommentTask once a reply has gone through.
	 */
	public boolean commentSent;
	
	@ViewInject(R.id.actionbar_title_text)
	private TextView actionBarTitle;

	
	
	
	@ViewInject(R.id.notice_sendButton)
	ImageButton sendButton;
	@ViewInject(R.id.noticeRy)
	private RelativeLayout noticeRootLayout;//总的的根布局

	
	
	
	@ViewInject(R.id.rl_bottom)
	LinearLayout bottomLayout;
	@ViewInject(R.id.notice_voiceButton)
	ImageButton voiceButton;
	@ViewInject(R.id.notice_edit)
	EditText commentEdit;
	@ViewInject(R.id.commentVideoView)
	RelativeLayout commentVideoLayout; //播放动画根布局
	
	@ViewInject(R.id.content_jyjy_word_tv)
	private TextView contentWordText;
	
	@ViewInject(R.id.vcView)
	private VoiceCommentView  voiceCommentView; //回复语音按钮
	@ViewInject(R.id.input)
	CommentInputView commentInput;
	
	
	@ViewInject(R.id.vocPlayAV)
	VoicePlayAnimView voicePlayAnim; // 语音回复按钮图片 
	Context context;
	/**
	 * Recording file that sendVoice3 uploads; while it is null, sending only shows a "no voice"
	 * toast.
	 */
	String voicePath;//录音存放路径
	
	int voiceDuration;
	Handler updateHandler = new UpdateHandler(this);
	
	Handler loadHandler = new LoadHandler(this);
	
	
	
	
	
	/**
	 * Notice id used both as the target of addComment and as the id passed to NoticeDao.delete.
	 */
	int noticeId;
	/**
	 * Raw text from the input box; CommentTask strips atPrefix from it before sending.
	 */
	String commentText;
	String commentWord;
	String voiceUrl;


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	//发送回复语言
	final  void sendVoice3(){ 
		// Builds the author from App.USER_ID and App.SESSION_ID and uploads the file at voicePath
		// through FileUploader, with VoiceSendCallback receiving the outcome.
		Log.v(logTag, "# sendVoice() #");
		UserBean author = new UserBean();
		author.setId(App.USER_ID);
		author.setSessionId(App.SESSION_ID);

		Log.i(logTag, "App.USER_ID = " + App.USER_ID);
		Log.i(logTag, "App.SESSION_ID = " + App.SESSION_ID);
		
		FileUploader fileUploader = new FileUploader(this);
		if(voicePath != null)
			fileUploader.upload(author, voicePath, new VoiceSendCallback(this));
		else{
			ToastUtils.getInstance().show(context,null,getResources().getString(R.string.publish_no_voice));
		}
	}
	
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver held by the voice animation view so it does not outlive the
		// activity.
		if(voicePlayAnim != null)
			voicePlayAnim.unregisterReceiver2();
	}
	
	
	
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Stored so the AsyncTasks and listeners can show toasts and dialogs against this
		// activity.
		context = this;
		setContentView(R.layout.activity_notice);
		// Injection must come before applySkin and every listener setup below, since those read
		// the @ViewInject fields, which are null until then.
		ViewUtils.inject(this);
		applySkin();
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		mesType = intent.getStringExtra("mesType");
		
		/*/////评论内容过滤相关///////////////////*/
		commentEdit.setFilters(new InputFilter[] { new CommentInputFilter() });
		
		
		
		
		backButton.setOnClickListener(new BackClickListener(this));
		titleText.setText(title);
		
		// Without a network, only the no-network page is shown: no data task starts and no reply,
		// voice or list listeners are attached, so the screen stays inert until it is reopened.
		if(!NetworkUtils.isNetworkAvailable(this)){/* 无网络的情况下   */
				noNetworkView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
		}else{  /* 有网络的情况下   */
			
				noNetworkView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);

				//设置属性 ：下拉列表的下拉刷新是否可用
				listView.setPullRefreshEnable(true);
			
				//设置属性 ：下拉列表的上拉加载是否可用
				listView.setPullLoadEnable(true);
			
				//设置属性 ：下拉列表的滚动条是否自动加载可用
				listView.setAutoLoadEnable(true);
			
				//设置属性 ：设置刷新和加载更多的监听器(下拉刷新正是调用监听器运行的这段代码)
				listView.setXListViewListener(new PullListener(this));
			
				//设置 ：下拉列表滚动事件的监听器
				listView.setOnScrollListener(new ScrollListener());
				
				//初始化加载数据
				InitialLoadTask task = new  InitialLoadTask();
				// Starts the first fetch; its onPreExecute shows the loading dialog and hides the
				// list until data arrives.
				task.execute();
				
				
				
				
				
				
				
				/*=================消息回复相关===================*/
				// 语音回复按钮的播放动画
				voicePlayAnim.setOnClickListener(new PlayClickListener(this));
				//注册录音的回调监听器
				voiceCommentView.setCallback(new VoiceCallback(this));	
				
				
				//输入框文字改变监听器
				commentEdit.addTextChangedListener(new InputTextWatcher(this));
				//给发送按钮添加点击监听器
				sendButton.setOnClickListener(new SendClickListener(this));
				
				
				
				
		}	
	}
	
	@SuppressLint("NewApi")
	private void applySkin() {
		// Each colour comes from App.colorsMap as a string for Color.parseColor, so a missing key
		// or a malformed value makes parsing fail while the screen is created.
		titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		titleLine.setBackgroundColor(Color.parseColor(App.colorsMap.get("color2")));
		listView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		noticeLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		noNetworkView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		noMessageView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
		// Skin 1 swaps in the night-mode drawables; any other value keeps the layout's own images.
		if(App.skin == 1){//夜间模式
			backButton.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
			blankPageImage.setImageDrawable(getResources().getDrawable(R.drawable.prompt_bg_1_night));
			noNetworkImage.setBackground(getResources().getDrawable(R.drawable.prompt_bg_data_night));
		}	
	}
	
	public void setupListView(){
		// Called after each successful first-page load to bind the adapter and the click and
		// long-click listeners; stopRefresh and stopLoadMore then end any pull-to-refresh or
		// load-more indicator still running.
		listView.setAdapter(noticeAdapter);
		
		//Item的单击监听器
		listView.setOnItemClickListener(new NoticeItemClickListener(this));
		listView.setOnItemLongClickListener(new NoticeItemLongClickListener(this));
		
		//禁用刷新和加载更多
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	//删除弹框
	public void showDeleteDialog(int position) {
		DeleteDialog mydialog = new DeleteDialog(context);
       	Window window = mydialog.getWindow();
		
			// Sizes the dialog to 85% of the screen width; on a 1080-pixel-wide display, for
			// example, p.width becomes (int)(1080 * 0.85) = 918.
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
			p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
			window.setAttributes(p); // 设置生效
			
		mydialog.show();
		
		// The delete text view is fetched and its listener attached after show(), and that
		// listener drives the deletion.
		TextView tvDelete = mydialog.getTextView();  
		tvDelete.setOnClickListener(new DeleteDialogClickListener(this,mydialog));
	}	
		
	
	
	/*=======以异步形式发送回复==============*/
	class CommentTask extends AsyncTask<Integer, Void, OperationResult>{
		
		@Override
		protected OperationResult doInBackground(Integer... params) {
			UserBean author = new UserBean();
			author.setId(App.USER_ID);
			author.setSessionId(App.SESSION_ID);
			
			CommentDao commentDao = new CommentDao(getBaseContext());
			CommentBean comment = new CommentBean();
			OperationResult result;
			// The voice button's selected state chooses the reply kind: selected sends a VoiceBean
			// built from voiceUrl and voiceDuration, otherwise the typed text is sent.
			if(voiceButton.isSelected()){/* 语音回复 */
				VoiceBean voice = new VoiceBean();
				voice.setUrl(voiceUrl);
				voice.setDuration(voiceDuration);
				comment.setVoice(voice);
				result = commentDao.addComment(noticeId, commentTargetId, author, comment);
			}else{  /* 文字回复,去掉回复前缀 */
				if(atPrefix != null){
					// String.replace removes every occurrence of the prefix; for example,
					// commentText "@x hi" with atPrefix "@x " sends "hi".
					commentWord = commentText.replace(atPrefix, "");
					comment.setWord(commentWord);
				}else{
					comment.setWord(commentText);
				}
				result = commentDao.addComment(noticeId, commentTargetId, author, comment);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(OperationResult result) {
			super.onPostExecute(result);
			int code = result.getCode();
			String message = result.getMessage();
			Log.v(logTag, "####CommentTask####Code =" + code);
			// A lost network takes priority over the result code, so even a successful code then
			// only shows the no-network toast and leaves the input as it was.
			if(!NetworkUtils.isNetworkAvailable(context)){
				ToastUtils.getInstance().show(context, null, getResources().getString(R.string.network_no));
			}else if(code == 0){
				if(loadingDialog != null)
					loadingDialog.dismiss();
				if(!voiceButton.isSelected()){
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
				}
				bottomLayout.setVisibility(View.GONE);
				commentEdit.setText("");
				commentSent = false;
			}else{
				// Any other code shows the message returned with the result.
				ToastUtils.getInstance().show(context, null, message);
			}
		}
	}
	
	/*=======以异步形式删除消息==============*/
	class DeleteNoticeTask extends AsyncTask<Integer, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean result = new NoticeDao(getBaseContext()).delete(noticeId);
			Log.i(logTag, "$DelNoticeTask result = " + result);
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// The local row is removed only after NoticeDao reports the delete succeeded, so a
				// failed delete leaves the list unchanged.
				noticeList.remove(deletePosition);
				noticeAdapter.notifyDataSetChanged();
				
				//停止正在播放的语音
				VoiceService voiceService = VoiceService.getInstance(context);
				// Any playing voice is stopped, whichever notice it belongs to, since the deleted
				// row may have been the one playing.
				if(voiceService.getPlayer().isPlaying()){
					voiceService.getPlayer().stop();
				}
				
				// Deleting the last notice swaps the list for the "no message" blank page.
				if(noticeList.isEmpty()){
					noMessageView.setVisibility(View.VISIBLE);
					noticeRootLayout.setVisibility(View.GONE);
					blankPageText.setText(getResources().getString(R.string.no_message));
				}
			}
		}
	}
	
	
	/*=======异步代码加载数据==============*/
	class NoticeListTask extends AsyncTask<Integer, Void, List<NoticeBean>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<NoticeBean> doInBackground(Integer... params) {
			
			NoticeDao noticeDao = new NoticeDao(getBaseContext());
			// Fetches page 0 and stores it straight into noticeList, replacing whatever the list
			// held; onPostExecute rebinds only when the result is non-null.
			NoticeActivity.this.noticeList = noticeDao.getNotices(0, mesType);
			
			return NoticeActivity.this.noticeList;
		}
		
		@Override
		protected void onPostExecute(List<NoticeBean> result) {
			super.onPostExecute(result);
			if(result != null){
				setupListView();
				
			}
		}
	}
	
	
	
	
//=========== 以异步形式加载更多数据  NoticeActivity.this.noticeList 
	class LoadMoreTask extends AsyncTask<Integer, Void, List<NoticeBean>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<NoticeBean> doInBackground(Integer... params) {
			// params[0] is the skip offset passed to getNotices, i.e. how many notices are already
			// loaded.
			int skip =params[0];
			
			NoticeDao noticeDao = new NoticeDao(getBaseContext());
			NoticeActivity.this.moreNoticeList = noticeDao.getNotices(skip, mesType);
			
			return NoticeActivity.this.moreNoticeList;
		}
		@Override
		protected void onPostExecute(List<NoticeBean> result) {
			super.onPostExecute(result);
			// Both indicators stop whatever the result, so a failed fetch does not leave the
			// footer spinning.
			listView.stopRefresh();
			listView.stopLoadMore();
			
			if(result != null){
				// Appends the new page in order after the existing rows; notifyDataSetChanged then
				// makes the adapter redraw.
				for(int i = 0;i < NoticeActivity.this.moreNoticeList.size();i++){
					NoticeActivity.this.noticeList.add(NoticeActivity.this.moreNoticeList.get(i));
				}
				
				//更新适配器中的用户列表
				noticeAdapter.notifyDataSetChanged();
			}else{
				// A null page is taken as "no more data": show a toast and hide the footer so
				// load-more stops being offered.
				ToastUtils.getInstance().show(context,null,"数据君已被调戏光了");	
				listView.hideFooterView();
				
			}
		}
	}	
	
	/*=========以异步形式初始化加载数据    NoticeActivity.this.noticeList ===========*/
	private class InitialLoadTask extends AsyncTask<Integer, Void, List<NoticeBean>>{
		
		//在runBackground耗时操作前执行
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The loading dialog covers the wait, and hiding noticeRootLayout keeps an empty list
			// out of view until the fetch finishes.
			loadingDialog = new LoadingDialog(context, R.style.mdialog);
			loadingDialog.show();
			
			noticeRootLayout.setVisibility(View.GONE);
			
		}
		//异步执行获取网络请求，获取数据列表
		@Override
		protected List<NoticeBean> doInBackground(Integer... params) {

			
			NoticeDao noticeDao = new NoticeDao(getBaseContext());
			NoticeActivity.this.noticeList = noticeDao.getNotices(0, mesType);
			
			return NoticeActivity.this.noticeList;
		}
		//异步耗时操作运行完后，更新UI
		@Override
		protected void onPostExecute(List<NoticeBean> result) {
			super.onPostExecute(result);
			// A null first page shows the blank "no message" page; the error toast is shown only
			// when the user is logged in.
			if(result == null){
				noMessageView.setVisibility(View.VISIBLE);
				blankPageText.setText(getResources().getString(R.string.no_message));
				if(loadingDialog != null)
					loadingDialog.dismiss();
				noticeRootLayout.setVisibility(View.GONE);
				
				if(App.IS_LOGIN){
					ToastUtils.getInstance().show(context, null, new ErrorMessages().getMessage(1002,NoticeActivity.this));
				}
			}else{
				if(loadingDialog != null)
					loadingDialog.dismiss();
				
				noMessageView.setVisibility(View.GONE);
				noticeRootLayout.setVisibility(View.VISIBLE);
				Log.i(logTag, "App.IS_LOGIN = " + App.IS_LOGIN);
				
				// With data present, the blank page is hidden, the list shown and the adapter
				// bound.
				setupListView();
			}
			

		}
		
	}
	

	
	protected class ScrollListener implements AbsListView.OnScrollListener{
		boolean atBottom = false;
		boolean hasOverflow = false;
		
		//该方法为可选重写 
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when the last onScroll found the bottom and the items overflow the screen;
			// on reaching idle it posts ScrollRunnable after 500 ms and clears atBottom, so one
			// arrival at the bottom triggers it once.
			if(atBottom && hasOverflow){
				if(scrollState == SCROLL_STATE_IDLE){/*可以接受滚动事件  */
					scrollHandler.postDelayed(new ScrollRunnable(this),500); //利用延时函数内的代码来实现,该代码为可选
					atBottom = false;
				}
			}
		}
		
		//该方法为必须重写
		 /**
		  * firstVisibleItem取值: 被监听的列表中,你当前看到的最上边的那个item的item索引
		  * visibleItemCount取值:Num of items that is visible( 被监听的列表中可见的消息条数)
		  * totalItemCount取值: 被监听的列表中一共有多少个item
		  */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			/*=================记录将要加载更多时候的分页参数===============*/
			atBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
			
			
			/*如果可视数量等于总共数量,说明滚动到底部不需要加载数据(即滚动时没有滚动条)*/
			if(visibleItemCount == totalItemCount){
				// When every item fits on screen there is nothing to scroll to, so pull-load is
				// switched off; nothing in this class switches it back on after onCreate.
				hasOverflow = false;
				/*不加载,预留位置不显示 */
				listView.setPullLoadEnable(false);	
			}else{
				// For example, first 7, visible 5, total 12 gives 7 + 5 >= 12, so atBottom is
				// true, and 5 != 12 marks the list as overflowing.
				hasOverflow = true;
			}
		}
	}

	
	/*构造视图,支持复用*/
	public final class NoticeViewHolder {
		
		/**
		 * Caches the child views of one list row so the adapter can reuse a recycled row without
		 * looking its views up again.
		 */
		public ImageView avatarImage;

		public TextView nameText;
		public TextView dateText;
		public TextView timeText;
		public TextView countText;
		public ImageButton playButton; 
		public ImageView flagImage;
		public ImageButton deleteButton;
		public EditText replyEdit;
		public NoticeJYJYContentView voiceContentView;
		public NoticeJYJYContentView wordContentView;
		
		public LinearLayout replyLayout;
		public LinearLayout leftLayout;
		public LinearLayout rightLayout;
		public JYJYContentView contentView;
		public NoticeJYJYContentView replyContentView;
		/** 最外层，背景布局 **/
		public RelativeLayout itemLayout;
		/**中间布局，该布局区分左右两部分，左侧发出的消息布局，右侧接收到的消息布局 **/
		protected RelativeLayout rootLayout;
	}

}
