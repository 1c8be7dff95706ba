/*
 * Shows a row of download channels for one app taken from a ContentBean. onData copies the bean's
 * market list, may append a local-download entry, sets one grid column per entry and attaches a
 * MarketAdapter. The adapter uses a bundled selector icon for known package names, or loads the
 * icon from the market's URL through IconLoadTask and Picasso. startDownload takes the next shared
 * notification id, starts StatTask to report the download through DownloadStatistics, then passes
 * the URL to DownloadService. All the injected views are null until onFinishInflate has run, so
 * onData must come after inflation.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.apkDownLoadUtil.DownloadService;
import com.pelnotra.icodestar.zandouji.content.DownloadStatistics;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.bean.MarketBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppMarketsView extends RelativeLayout implements OnSetDataListener {
	

	@ViewInject(R.id.content_app_markets_gridview)
	private GridView marketGrid;

	// 显示APP下载渠道
	@ViewInject(R.id.app_market_show_view)
	private LinearLayout showView;

	public static boolean enabled = true;

	@ViewInject(R.id.textView14)
	private TextView label;
String appName, pkg, appUrl;
	private List<MarketBean> markets = new ArrayList<MarketBean>();

	final String cacheDir = Environment.getExternalStorageDirectory() + "/zandouji";
	
	private Context context;
	List<MarketBean> cachedMarkets = new ArrayList<MarketBean>();
	
	private final static String TAG = "AppMarketsView";
	
	public AppMarketsView(Context context) {
		super(context);
		this.context = context;
	}

	public AppMarketsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AppMarketsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Binds the @ViewInject fields and the @OnTouch handler. Until this runs, marketGrid,
		// showView and label are null.
		ViewUtils.inject(this, this);
	}

	@Override
	public void onData(Object data) {
		if(data != null && data instanceof ContentBean) {
			ContentBean articleBean = (ContentBean)data;
			// getApp() must be non-null. A null market list is tolerated and leaves only the local
			// entry.
			List<MarketBean> appMarkets = articleBean.getApp().getMarket();
			
			// Clearing first stops entries from an earlier bean from building up when the view is
			// bound again.
			markets.clear();
			if(appMarkets != null) {
				
				for(int i = 0; i < appMarkets.size(); i++) {
					markets.add(appMarkets.get(i));
				}
			}
			appName =articleBean.getApp().getName();
			 appUrl= articleBean.getApp().getUrl();
			 pkg=articleBean.getApp().getPkg();
			  
			 Log.v(TAG,"appUrl = "+appUrl);
			// The local entry has a name and id but no package, so MarketAdapter gives it the
			// local icon. It is added whenever appUrl is not the empty string, and that includes a
			// null appUrl.
			MarketBean bean=new MarketBean();
			if(!"".equals(appUrl))
			{
				bean.setName("本地下载");
				bean.setId(articleBean.getId());
			}
			// Example: two markets and a non-empty appUrl give three entries and three columns. No
			// markets and an empty appUrl give zero entries and an empty grid.
			if(markets.size() > 0) {
				if(!"".equals(appUrl))
					markets.add(bean);
				marketGrid.setNumColumns(markets.size());
			}
			else
			{
				// The adapter reads the markets field each time it is called, so replacing the
				// list here is seen by the adapter created below.
				markets=new ArrayList<MarketBean>();
				if(!"".equals(appUrl))
					markets.add(bean);
				marketGrid.setNumColumns(markets.size());			 

			}
			marketGrid.setAdapter(new MarketAdapter());
			marketGrid.setOnItemClickListener(new MarketClickListener(this));
		}
	}

	/**
	 * Reads App.notificationId, adds one and writes it back, so successive downloads get different
	 * notification ids. The statistics request runs in the background while the download is handed
	 * off straight away.
	 */
	public void startDownload(int articleId , String appUrl, String appName) {
		int notificationId = App.notificationId + 1;
		App.notificationId = notificationId;
		  
		Log.d(TAG, "notificationId = " + notificationId);
		
		System.out.println("调用统计接口,appurl =" + appUrl);
		
		new StatTask(articleId).execute();
		  
		DownloadService.download(appUrl, notificationId, appName);
	}

	/**
	 * A touch on app_market_view forwards a synthetic ACTION_OUTSIDE event to the root view and
	 * returns false, so the touch is not consumed. A touch on app_market_show_view returns true,
	 * so it does not pass to views behind.
	 */
	@OnTouch({R.id.app_market_view, R.id.app_market_show_view})
	public boolean handleTouch(View v, MotionEvent event) {
		boolean handled = false;
		Log.i(TAG, "#userTouch v.id = " + v.getId());
		switch(v.getId()) {
		case R.id.app_market_view:
			simulateTap();
			break;
		case R.id.app_market_show_view:
			handled = true;
			break;
		}
		
		return handled;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Colours are applied again each time the window becomes visible, so a skin change made
		// while hidden takes effect. When App.skin is 1 the colours come from App.colorsMap by
		// key; otherwise they come from resources.
		if (visibility == View.VISIBLE) {
			// 夜间模式
			if (App.skin == 1) {
				showView.setBackgroundColor(Color.parseColor(App.colorsMap
						.get("color9")));
				label.setTextColor(Color.parseColor(App.colorsMap
						.get("color3")));
			} else {
				showView.setBackgroundColor(getResources().getColor(
						R.color.color9));
				label.setTextColor(getResources().getColor(R.color.color3));
			}
		}
	}
	
		/**
		 * Builds an ACTION_OUTSIDE event at (-1, -1) with fixed down and event times, and calls
		 * the root view's onTouchEvent with it directly.
		 */
		final void simulateTap() {
			// 模拟出一个点击事件
			MotionEvent event = MotionEvent.obtain(10, 20, MotionEvent.ACTION_OUTSIDE, -1, -1, 0);
			// 交给根视图处理
			getRootView().onTouchEvent(event);
		}
	
	/**
	 * getItem and getItemId return placeholders. Each cell keeps its MarketBean as the view tag
	 * instead.
	 */
	public class MarketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return markets != null ? markets.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = null;
			if (convertView == null) {
				item = new TextView(parent.getContext());
				item.setGravity(Gravity.CENTER);
			} else {
				item = (TextView)convertView;
			}
			
			Drawable drawable = null;
			int resId = 0;
			MarketBean market = markets.get(position);
			String pkg=market.getPkg();
			String name=market.getName();
			// A null package marks the local entry built in onData. The three store packages map
			// to bundled selectors. Any other package leaves resId at 0 and goes down the
			// remote-icon path.
			if (pkg == null)
			{
				resId = R.drawable.market_icon_local_selector;
			}
			else if ("com.wandoujia.phoenix2".equals(pkg)) {
				resId = R.drawable.market_icon_wandoujia_selector;
			}
			else if ("com.tencent.android.qqdownloader".equals(pkg)) {
				resId = R.drawable.market_icon_yyb_selector;
			}
			else if ("com.android.vending".equals(pkg)) {
				resId = R.drawable.market_icon_googleplay_selector;
			} 
			
			if(resId != 0) {
				drawable = getResources().getDrawable(resId);
				// setCompoundDrawables uses the drawable's current bounds, so the bounds are set
				// to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
						.getMinimumHeight());
				item.setCompoundDrawables(null, drawable, null, null);
			
				item.setText(name);
				// 夜间模式
				if (App.skin == 1) {
					item.setTextColor(Color.parseColor(App.colorsMap
							.get("color3")));
				} else {
					item.setTextColor(getResources().getColor(R.color.color3));
				}
				
			} else {
				// For an unknown package only the icon is loaded, asynchronously, from the
				// market's icon URL. Text and text colour are not set in this branch.
				new IconLoadTask(item).execute(market.getIcon());
			}
			item.setTag(market);
			return item;
		}
   }
	
	/**
	 * Loads one market icon off the main thread and sets it as the top compound drawable of the
	 * cell it was created with.
	 */
	private class IconLoadTask extends AsyncTask<String, Void, Drawable> {
		TextView target = null;

		public IconLoadTask(TextView view) {
			target = view;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			return loadIcon(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyIcon(result);
		}

		/**
		 * Picasso's get() blocks until the bitmap is loaded, which is why it only runs from
		 * doInBackground. A null URL or an IOException returns null.
		 */
		protected Drawable loadIcon(String... params) {
			Drawable drawable = null;
			String iconUrl = params[0];
			if (iconUrl != null) {
				Bitmap bitmap = null;
				try {
					Uri uri = Uri.parse(iconUrl);
					bitmap = Picasso.with(getContext()).load(uri).get();
					drawable = new BitmapDrawable(bitmap);
				} catch (IOException e) {
					drawable = null;
					e.printStackTrace();
				}
			}

			return drawable;
		}

		/**
		 * A null drawable leaves the cell without an icon. Otherwise the bounds are set because
		 * setCompoundDrawables does not size the drawable itself.
		 */
		protected void applyIcon(Drawable drawable) {
			super.onPostExecute(drawable);
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				target.setCompoundDrawables(null, drawable, null, null);
			}
		}
	}
	
	/**
	 * Sends the download statistics for one article on a background thread. The returned code is
	 * only passed to the base onPostExecute.
	 */
	private class StatTask extends AsyncTask<Integer, Void, Integer> {

		int articleId = 0;
		
		public StatTask(int articleId) {
			this.articleId = articleId;
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			return request(params);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		/**
		 * The varargs are ignored; the article id comes from the constructor.
		 */
		protected Integer request(Integer... params) {
			DownloadStatistics dao = new DownloadStatistics(context);
			return dao.submit(articleId);
		}
		
		protected void handleResult(Integer result) {
			super.onPostExecute(result);
		}
	}
}
