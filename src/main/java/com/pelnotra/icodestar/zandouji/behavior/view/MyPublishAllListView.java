/*
 * Loads ContentBean pages from a ContentDataProvider in AsyncTasks and hands the results to the UI
 * thread through ListHandler, which fills the ContentAdapter. loadContent stores the type,
 * activity and empty view and starts InitialLoadTask, which shows a loading dialog; when the list
 * is scrolled to the bottom and settles, ScrollListener schedules LoadMoreRunnable, which starts
 * ContentLoadTask with the last bean's id and position. Both tasks turn the provider's
 * ResultListener callback into a MSG_BEANS_LOADED or MSG_LOAD_ERROR message; the handler replaces
 * or appends beans and closes the dialog, or shows an error toast. Mostly horizontal drags are
 * swallowed in dispatchTouchEvent.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.ContentFilter.ContentType;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.dao.ResultListener;
import com.pelnotra.icodestar.zandouji.content.view.ContentAdapter;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.LoadingDialog;
import com.markmao.pulltorefresh.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyPublishAllListView extends XListView {

	private static final String TAG = "ContentListView";
	private ContentAdapter adapter;
	private ContentDataProvider contentLoader;
	private int lastBeanId; // 用于加载下一页数据
	/**
	 * Index of the last adapter bean when load-more starts; a non-zero position marks the load as
	 * an append, not a replacement.
	 */
	private int lastPosition;
	/**
	 * Codes map in loadBeans as 0 all, 1 joke, 2 video, 3 app; any other value falls back to ALL.
	 */
	private int contentType; // 加载指定栏目

	/**
	 * Down-event coordinates that dispatchTouchEvent measures each move from.
	 */
	private int touchStartX;

	private int touchStartY;

	//弹出加载
	static LoadingDialog loadingDialog = null;

	static int status = 0;
	// handlerMessage
	ListHandler handler = null;
	
	// Runnable
	LoadMoreRunnable loadMoreRunnable = null;
	
	/**
	 * When true, LoadMoreRunnable shows the no-more-data toast instead of loading and then resets
	 * it to false.
	 */
	boolean noMoreData = false;
	
	// 用于网络异常或没有数据时的显示
	View emptyView = null;
	// 提示数据加载
	private View footerView = null;
	
	// Context对象
	static Context context;
	
	// Activity
	Activity activity;
	
	List<ContentBean> beans = new ArrayList<ContentBean>();
	public MyPublishAllListView(Context context) {
		super(context);
		MyPublishAllListView.context = context.getApplicationContext();
	}

	public MyPublishAllListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyPublishAllListView.context = context.getApplicationContext();

	}

	public MyPublishAllListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		MyPublishAllListView.context = context.getApplicationContext();
	}

	/**
	 * The handler and adapter are created only once inflation finishes, so loadContent, addBean
	 * and the scroll callbacks need an inflated view.
	 */
	@Override
	protected void onFinishInflate() {
		// 在View类被完全加载之后调用的方法
		super.onFinishInflate();
		handler = new ListHandler(this);
		init();
	}

	private void init() {
		this.adapter = new ContentAdapter(getContext());
		setAdapter(this.adapter);
		setOnScrollListener(new ScrollListener());
	}
	
	/**
	 * 加载内容
	 * @param contentType
	 */
	public void loadContent(int contentType, ContentDataProvider dataProvider,
			Activity activity, View emptyView) {
		// These fields are read later by the tasks, LoadMoreRunnable and the handler. With a null
		// provider nothing loads and no dialog is shown.
		this.contentType = contentType;
		this.activity = activity;
		this.emptyView = emptyView;
		contentLoader = dataProvider;
		if (this.contentLoader != null) {
			// Bean id 0 and position 0 request a first page, which the handler treats as a
			// replacement of the list.
			new InitialLoadTask().execute(0, 0, contentType);
		} 
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.touchStartX = (int)ev.getX();
			this.touchStartY = (int)ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int)(ev.getX() - this.touchStartX);
			int y = (int)(ev.getY() - this.touchStartY);
			// Example: a move of 30 px across and 10 px down gives 30 > 10, so the event returns
			// true without reaching super and the list does not scroll; equal or mostly vertical
			// moves pass through.
			if (Math.abs(x) > Math.abs(y)) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void addBean(ContentBean bean){
		adapter.addBean(bean);
	}
	
	/**
	 * 设置无内容显示
	 * @param view
	 */
	public void setNoDataView(View view) {
		// Shows the given view and hides this list when the adapter has no beans, and the reverse
		// otherwise; a null view leaves both as they were.
		List<ContentBean> beans = adapter.getBeans();
		if (beans == null || beans.isEmpty()) {
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				this.setVisibility(View.GONE);		
			}
		} else {
			if (view != null) {
				view.setVisibility(View.GONE);		
				this.setVisibility(View.VISIBLE);	
			}
		}
	}
	
	/**
	 * 内容加载异步任务
	 */
	class ContentLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {

		boolean isLoadMore = false; // 指示本次加载是否为加载更多

		private ContentLoadTask() {
		}

		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return this.loadBeans(params);
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			this.deliverBeans(result);
		}

		/**
		 * Returns whatever loadContents returns, but the list is updated only through the
		 * listener's handler message, since deliverBeans just calls the default AsyncTask
		 * onPostExecute, which does nothing.
		 */
		protected List<ContentBean> loadBeans(Integer... params) {		
			int beanId = params[0];
			int position = params[1];
			int ct = params[2]; 
			ContentType type = ContentType.ALL;
			switch (ct) {
			case 0:
				type = ContentType.ALL;
				break;
			case 1:
				type = ContentType.JOKE;
				break;
			case 2:
				type  = ContentType.VIDEO;
				break;
			case 3:
				type  = ContentType.APP;
				break;
			}
			// isLoadMore is a task field read later inside the listener, so it is set before
			// loadContents runs.
			isLoadMore = false;
			if (position != 0) {
				isLoadMore = true;
			}
		return contentLoader.loadContents(type, beanId, position, new ResultListener() {

			@Override
			public void onResult(int code, String message, List<ContentBean> beans) {
				// The handler was created on the UI thread in onFinishInflate, so sending a
				// Message moves the adapter update onto that thread whichever thread calls
				// onResult.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if (code != 0) {// 异常 
					msg.what = ListHandler.MSG_LOAD_ERROR;
					bundle.putInt("code", code);
					bundle.putString("message", message);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					msg.what = ListHandler.MSG_BEANS_LOADED;
					bundle.putBoolean("update", isLoadMore);
					// The cast assumes the provider returns an ArrayList, and the bundle needs
					// ContentBean to be Parcelable.
					bundle.putParcelableArrayList("data",(ArrayList<? extends Parcelable>) beans);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		});
		
		}
		
		protected void deliverBeans(List<ContentBean> result) {
			
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * ListView 加载完毕之后监听
	 * 
	 */
	protected class ScrollListener implements OnScrollListener {

		boolean atBottom = false; // 滚到底部了

		boolean scrollable = false; // 是否可滚动

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Load-more is scheduled only when the last row is visible, the content overflows,
			// scrolling has just settled and ClickThrottle.isTooFrequent(5000) returns false; it
			// starts 1 s later and atBottom is cleared so one stop schedules one load.
			if (
					this.atBottom && 	
					this.scrollable && 
					scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !ClickThrottle.isTooFrequent(1000 * 5)// 拦截重复的加载
					) {
				MyPublishAllListView.this.loadMoreRunnable = new LoadMoreRunnable();
				MyPublishAllListView.this.handler.postDelayed(loadMoreRunnable, 1000); // 在加载更多数据之前有一个短的延时
				this.atBottom = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 当滚动置底时，firstVisibleItem + visibleItemCount == totalItemCount
			// ([000] [111] [xxx]滚动可见部分[yyy] [zzz])
			// | 可见部分 |
			this.atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
			// Example: 8 rows all on screen give visibleItemCount == totalItemCount, so scrollable
			// is false and a short list never triggers load-more.
			if(visibleItemCount == totalItemCount) {
				this.scrollable = false;
			} else {
				this.scrollable = true;
			}
		}
	}
	
	// 初始化加载数据
	class InitialLoadTask extends AsyncTask<Integer, Void, List<ContentBean>> {

		boolean isLoadMore = false; // 指示本次加载是否为加载更多

		private InitialLoadTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built on the activity given to loadContent. MSG_BEANS_LOADED and
			// MSG_LOAD_ERROR dismiss it.
			loadingDialog = new LoadingDialog(MyPublishAllListView.this.activity, R.style.mdialog);
			loadingDialog.show();
		}		
		@Override
		protected List<ContentBean> doInBackground(Integer... params) {
			return this.loadBeans(params);
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			this.deliverBeans(result);
		}

		/**
		 * Same type mapping as ContentLoadTask, but the provider's return value is dropped and the
		 * beans field is returned; the adapter is filled by the handler message.
		 */
		protected List<ContentBean> loadBeans(Integer... params) {		
			int beanId = params[0];
			int position = params[1];
			int ct = params[2]; 
			ContentType type = ContentType.ALL;
			switch (ct) {
			case 0:
				type = ContentType.ALL;
				break;
			case 1:
				type = ContentType.JOKE;
				break;
			case 2:
				type  = ContentType.VIDEO;
				break;
			case 3:
				type  = ContentType.APP;
				break;
			}
			isLoadMore = false;
			if (position != 0) {
				isLoadMore = true;
			}
			contentLoader.loadContents(type, beanId, position, new ResultListener() {

			@Override
			public void onResult(int code, String message, List<ContentBean> beans) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if (code != 0) {// 异常 
					msg.what = ListHandler.MSG_LOAD_ERROR;
					bundle.putInt("code", code);
					bundle.putString("message", message);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					msg.what = ListHandler.MSG_BEANS_LOADED;
					bundle.putBoolean("update", isLoadMore);
					bundle.putParcelableArrayList("data",(ArrayList<? extends Parcelable>) beans);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		});
		return beans;
		}
		
		protected void deliverBeans(List<ContentBean> result) {
			
			super.onPostExecute(result);
		}
	}
	
	// 加载更多
	class LoadMoreRunnable implements Runnable{
		/**
		 * Nothing happens while the adapter is empty. Otherwise the last bean is the anchor: with
		 * 20 beans the position is 19, and that bean's id and 19 go to ContentLoadTask, which
		 * appends. With a single bean the position is 0, so the result replaces the list instead.
		 */
		@Override
		public void run() {
			int count = MyPublishAllListView.this.adapter.getCount();
			if(count != 0){
				if(noMoreData){ //如果没有更多数据了
					ToastUtils.getInstance().showToast(getContext(),null,"数据君已被调戏光了");
					noMoreData = false;
				}else{
					
					int position = count - 1 >= 0 ? count - 1 : 0; 
					ContentBean bean = MyPublishAllListView.this.adapter.getBean(position);
					MyPublishAllListView.this.lastBeanId = bean.getId();
					MyPublishAllListView.this.lastPosition = position;
					new ContentLoadTask().execute(MyPublishAllListView.this.lastBeanId
									,MyPublishAllListView.this.lastPosition,contentType);// 加载更多
				}
			}
		}
	}
	
	/**
	 * Static and holding the list weakly, so queued messages do not keep the view alive; once it
	 * is collected, loaded beans are dropped, while errors still toast through the static context.
	 */
	static class ListHandler extends Handler {
		
		public static final int MSG_BEANS_LOADED = 2000;

		public static final int MSG_LOAD_ERROR = 2001;
		
		WeakReference<MyPublishAllListView> viewRef = null;

		public ListHandler(MyPublishAllListView listView) {
			this.viewRef = new WeakReference<MyPublishAllListView>(listView);
		}
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);
			MyPublishAllListView listView = viewRef.get();
			switch (msg.what) {
			case MSG_BEANS_LOADED: // 消息从子线程到主线程传递数据
				Bundle bundle = msg.getData();
				if (bundle != null && listView != null) {
					List<ContentBean> beans = bundle.getParcelableArrayList("data");
					Log.i(TAG, "$MyHandler#handleMessage beans.count = " + beans.size());
					// update is false for position 0, so a first load clears the adapter and
					// scrolls to the top before adding; load-more results are appended.
					if (!bundle.getBoolean("update", false)) {
						listView.adapter.clearBeans(); // 清空数据 
						listView.setSelection(0);
					}
					listView.adapter.addBeans(beans);				
					listView.adapter.notifyDataSetChanged();	
					if(loadingDialog !=null){
						loadingDialog.dismiss(); //关闭加载框
					}
				}
				break;
			case MSG_LOAD_ERROR:
				bundle = msg.getData();
				int code = bundle.getInt("code");
				String message = bundle.getString("message");
				if(loadingDialog !=null){
					loadingDialog.dismiss(); //关闭加载框
				}
				// ErrorMessages.getMessage turns the provider's code into the toast text, using
				// the application context.
				ToastUtils toast = ToastUtils.instance;
				Context toastContext = MyPublishAllListView.context;
				new ErrorMessages();
				toast.showToast(toastContext,null,ErrorMessages.getMessage(code, MyPublishAllListView.context));
				break;
			}
		}
	}
}
