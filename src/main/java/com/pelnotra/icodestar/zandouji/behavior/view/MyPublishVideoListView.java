/*
 * A pull-to-refresh list that loads the user's published content of one type from a
 * ContentDataProvider and shows it through a ContentAdapter. loadData starts a RefreshLoadTask
 * whose result replaces the adapter's items. When the list is scrolled to its end and goes idle,
 * ScrollListener posts a LoadMoreRunnable, which takes the last item's id and index as the paging
 * anchor and runs a PageLoadTask. Page results come back through the provider callback and are
 * posted to MyHandler, which appends them on the handler's thread. The handler and adapter are
 * created in onFinishInflate, so the view must be inflated from XML before loadData or any
 * scrolling. Mostly horizontal moves are consumed before they reach the list.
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

import com.pelnotra.icodestar.zandouji.content.ContentFilter;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.view.ContentAdapter;
import com.pelnotra.icodestar.zandouji.utils.ClickThrottle;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.markmao.pulltorefresh.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于“我的发布”的ContentListView，封装了加载用户发布内容的逻辑
 */
public class MyPublishVideoListView extends XListView {

	private static final String TAG = "ContentListView";
	/**
	 * Set by each constructor for this view. The static handler reads it through its view.
	 */
	Context context;
	static int instanceCount = 0;
	MyHandler handler = null;
	LoadMoreRunnable scrollRunnable = null;
	private ContentAdapter adapter;
	/**
	 * When true, the next load-more shows a toast, clears the flag and skips the query.
	 */
	boolean dataRemoved = false;
	/**
	 * Set by loadData. setNoDataView works on the view it is passed instead.
	 */
	View noDataView = null;
	Activity activity;
	private ContentDataProvider dao;
	
	private View placeholderView = null;
	
	/**
	 * Shared by both tasks. RefreshLoadTask replaces it with a new list on each run, and the
	 * first-page branch of PageLoadTask reassigns it to the callback's data.
	 */
	List<ContentBean> beans = new ArrayList<ContentBean>();
	/**
	 * The id and adapter index of the last shown item, used as the anchor for the next page query.
	 */
	private int currentId;
	private int currentPosition;
	
	private int type ;//用于指定查询内容的类型，具体见 ContentFilter.ContentType枚举
	// 滑动处理
	private int downX;
	private int downY;

	public MyPublishVideoListView(Context context) {
		super(context);
		this.context = context;
	}

	public MyPublishVideoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyPublishVideoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The handler must exist before the scroll listener can post load-more work to it.
		handler = new MyHandler(this);
		initAdapter();
	}

	/**
	 * 在界面开创建时初始化Adapter
	 */
	private void initAdapter() {
		adapter = new ContentAdapter(context);
		this.setAdapter(adapter);
		this.setOnScrollListener(new ScrollListener());
	}
	
	/**
	 * 加载由本人发布的内容
	 * @param type  内容类型，0~3 依次对应 ContentFilter.ContentType 的 ALL、JOKE、VIDEO、APP
	 */
	public void loadData(int type, ContentDataProvider content, Activity activity,View placeHolderView){
		this.type = type;
		this.activity = activity;
		this.noDataView = placeHolderView;
		dao = content;
		if(dao != null)
		{
			// The parameters are id, position and type. A position of 0 marks a first-page load.
			new RefreshLoadTask().execute(new Integer[]{0, 0, type});
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) (ev.getX() - downX);
			int moveY = (int) (ev.getY() - downY);
			// Movement is measured from the DOWN point. For example, dx 40 and dy 10 counts as
			// horizontal, so super is skipped and the list does not scroll.
			if (Math.abs(moveX) > Math.abs(moveY)) {
				return true;// 横向滑动时直接消费事件，不交给列表处理
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	
	/**
	 * 添加一个新的ContentBean
	 * @param bean
	 */
	public void addBean(ContentBean bean)
	{
		adapter.addBean(bean);
	}
	
	/**
	 * 设置ContentListView为空时显示的界面
	 * @param view
	 */
	public void setNoDataView(View view)
	{
		// Shows the placeholder and hides the list when the adapter is empty or null, and the
		// reverse otherwise. A null view changes nothing.
		List<ContentBean> data = adapter.getBeans();
		if( data == null || data.isEmpty() )
		{
			if( view != null )
			{
				view.setVisibility(View.VISIBLE);
				this.setVisibility(View.GONE);
			}
		}
		else
		{
			if( view != null )
			{
				view.setVisibility(View.GONE);
				this.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 上拉加载更多时，调用此线程，其根据ContentType从dao中获取数据
	 */
	class PageLoadTask extends AsyncTask
	{
		/**
		 * Set from position before the request is made. The callback reads it to decide between
		 * appending and storing.
		 */
		boolean isLoadMore = false;
		@Override
		protected Object doInBackground(Object[] params) 
		{
			return queryContents((Integer[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			postResult( (List<ContentBean>)result);
		}

		private PageLoadTask() {}
	
		protected List<ContentBean> queryContents(Integer[] p)
		{
			// The array order is id, position, type, which matches the array built in
			// LoadMoreRunnable.
			int id = p[0];
			int position = p[1];
			int type = p[2];
			ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
			// A type outside 0 to 3 keeps the default ALL.
			switch (type) {
			case 0:
				contentType = ContentFilter.ContentType.ALL;
				break;
			case 1:
				contentType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				contentType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentFilter.ContentType.APP;
				break;

			default:
				break;
			}		
			
			isLoadMore = false;
			if( position != 0 )
				isLoadMore = true;
			// The returned list reaches postResult, which only calls super. Page data reaches the
			// adapter only through the handler message marked as an update, so it is appended
			// rather than replacing the list.
			return dao.getContents(contentType, id, position, new DataCallback() {
				
				@Override
				public void onSuccess(Object data) 
				{
					Bundle bundle = new Bundle();
					ArrayList<Parcelable> array = new ArrayList<Parcelable>();
					if( data instanceof List<?>)
					{
						for( Object bean : (List<?>)data )
						{
							if( bean instanceof ContentBean )
								array.add((ContentBean)bean);
						}
					}
					
					// For a later page, only ContentBean elements are copied into the bundle and
					// sent to the handler to be appended. For a first page, the raw data is stored
					// in the beans field and not shown by this task.
					if( isLoadMore ) 
					{
						bundle.putParcelableArrayList("data", array);
						bundle.putBoolean("update", true);
						Message msg = handler.obtainMessage(MyHandler.MSG_DATA_LOADED);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					else
					{
						beans.clear();
						beans = (List<ContentBean>)data;
					}
					
				}
				
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onFailed(int errCode) 
				{
					// A failure shows a toast with the message that ErrorMessages maps from the
					// error code.
					ToastUtils.getInstance().showToast(context, null, new ErrorMessages().getErrorMessage(errCode, context));
				}
			});
		}
		
		protected void postResult(List<ContentBean> beans) 
		{
			super.onPostExecute(beans);
		}
	}
	
	/**
	 * 首次加载数据时，调用此线程
	 */
	class RefreshLoadTask extends AsyncTask
	{
		boolean isLoadMore = false;
		@Override
		protected Object doInBackground(Object[] params) 
		{
			return queryContents((Integer[])params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			postResult( (List<ContentBean>)result);
		}

		private RefreshLoadTask() {}
	
		protected List<ContentBean> queryContents(Integer[] p)
		{
			int id = p[0];
			int position = p[1];
			int type = p[2];
			ContentFilter.ContentType contentType = ContentFilter.ContentType.ALL;
			switch (type) {
			case 0:
				contentType = ContentFilter.ContentType.ALL;
				break;
			case 1:
				contentType = ContentFilter.ContentType.JOKE;
				break;
			case 2:
				contentType = ContentFilter.ContentType.VIDEO;
				break;
			case 3:
				contentType = ContentFilter.ContentType.APP;
				break;

			default:
				break;
			}		
			
			isLoadMore = false;
			if( position != 0 )
				isLoadMore = true;
			
			beans = new ArrayList<ContentBean>();
			dao.getContents(contentType, id, position, new DataCallback() {
				
				@Override
				public void onSuccess(Object data) 
				{
					// Only ContentBean elements are added; any other objects in the data are
					// skipped.
					if( data instanceof List<?>)
					{
						List<?> list = (List<?>)data;
						for( Object bean : list )
						{
							if( bean instanceof ContentBean )
								beans.add((ContentBean)bean);	
						}
					}							
				}
				
				@Override
				public void onSuccess() {}
				
				@Override
				public void onFailed(int errCode) 
				{
					ToastUtils.getInstance().showToast(context, null, new ErrorMessages().getErrorMessage(errCode, context));
				}
			});
			
			// This returns the beans field, which holds only the results of this query.
			return beans;
		}
		
		protected void postResult(List<ContentBean> beans) 
		{
			super.onPostExecute(beans);
			// The adapter's contents are replaced wholesale and then redrawn.
			adapter.clearBeans();
			adapter.addBeans(beans);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 滑动到列表底部后加载下一页数据
	 */
	class LoadMoreRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// With no items there is no anchor to page from, so nothing is loaded.
			int count = adapter.getCount();
			if( count == 0 )
				return;

			if( dataRemoved )
			{
				ToastUtils.getInstance().showToast(getContext(), null, "数据君已被调戏光了");
				dataRemoved = false;
				return;
			}
			
			// Turns the count into the index of the last item. For example, 20 items gives index
			// 19.
			if( count - 1 >= 0 )
				count--;
			else
				count = 0;
			
			ContentBean bean = adapter.getBean(count);//获取adapter中第count条数据，取它的id作为查询的参照id
			currentId = bean.getId();
			currentPosition = count;//记录上一次查询最后一条记录的index
			
			// The last item's id and index are passed with the current type so that the query
			// continues after them.
			new PageLoadTask().execute(new Integer[]{currentId, currentPosition, type});	
		}
	};
	
	static class MyHandler extends Handler
	{
		public static final int MSG_DATA_LOADED = 2000;
		public static final int MSG_ERROR = 2001;
		
		/**
		 * The view is held weakly so pending messages do not keep it alive. If it has been
		 * collected, the message is dropped.
		 */
		WeakReference<MyPublishVideoListView> viewRef = null;
		
		public MyHandler(MyPublishVideoListView view)
		{
			viewRef = new WeakReference<MyPublishVideoListView>(view);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			Log.i(TAG, "$MyHandler#handleMessage msg.what = " + msg.what);
			
			MyPublishVideoListView view = viewRef.get();
			if( view == null )
				return;
			switch (msg.what) {
			case MSG_DATA_LOADED:
			{
				Bundle data = msg.getData();
				if( data != null )
				{
					ArrayList<Parcelable> parcelableArrayList = data
							.getParcelableArrayList("data");
					Log.i(TAG, "$MyHandler#handleMessage beans.count = " + parcelableArrayList.size());
					
					boolean update = data.getBoolean("update", false);
					
					// update false clears the list and jumps to the first row. Page-load messages
					// set it to true, so their items are appended.
					if( !update )
					{
						view.adapter.clearBeans();
						view.setSelection(0);	
					}				
					view.adapter.addBeans((List)parcelableArrayList);
					view.adapter.notifyDataSetChanged();								
				}
			}
				break;
			case MSG_ERROR:
			{
				Bundle b = msg.getData();
				// The toast text is derived from the code through ErrorMessages.
				int code = b.getInt("code");
				String err = b.getString("message");
				
				ToastUtils.instance.showToast(view.context, null, new ErrorMessages().getErrorMessage(code, view.context));
			}
				break;

			default:
				break;
			}
		}
	}
	
	protected class ScrollListener implements OnScrollListener 
	{
		boolean atListEnd = false;
		boolean hasScrollableContent = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{	
			// Loads more only when the list is at its end, has more items than fit on screen and
			// has gone idle. The load is also skipped when ClickThrottle.isFastClick(5000) returns
			// true. It is posted 1000 ms later, and atListEnd is reset so further idle events do
			// not post again until the next onScroll.
			if( atListEnd && hasScrollableContent && scrollState == SCROLL_STATE_IDLE )
			{
				if( !ClickThrottle.isFastClick(5000) )
				{
					scrollRunnable = new LoadMoreRunnable();
					handler.postDelayed( scrollRunnable,1000);
					atListEnd = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			// For example, first visible 15 plus 5 visible against 20 total gives 20 >= 20, so the
			// list is at its end. When everything fits on screen (visible equals total), there is
			// nothing to scroll and no load-more.
			atListEnd = (firstVisibleItem + visibleItemCount) >= totalItemCount;
			if( visibleItemCount == totalItemCount )
			{
				hasScrollableContent = false;
			}
			else
			{
				hasScrollableContent = true;
			}
		}
	}
}
