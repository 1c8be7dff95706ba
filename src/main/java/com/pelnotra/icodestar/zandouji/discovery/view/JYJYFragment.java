package com.pelnotra.icodestar.zandouji.discovery.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.AppState;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.event.MesCountEvent;
import com.pelnotra.icodestar.zandouji.task.AsyncExecutor;
import com.pelnotra.icodestar.zandouji.task.DelayedTaskRunner;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDaoManager;
import com.pelnotra.icodestar.zandouji.content.dao.ContentDataProvider;
import com.pelnotra.icodestar.zandouji.content.view.ContentCardAdapter;
import com.pelnotra.icodestar.zandouji.content.view.JYJYContentListViewNew;
import com.pelnotra.icodestar.zandouji.content.view.VoicePlayAnimView;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;
import com.pelnotra.icodestar.zandouji.discovery.cache.JYJYCacheEntity;
import com.pelnotra.icodestar.zandouji.utils.ContentCache;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.view.DrawerActivity;
import com.miridor.libs.share.listener.ShareListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JYJYFragment extends Fragment {
	
	@ViewInject(R.id.discovery_jyjy_lv)
	JYJYContentListViewNew listView;
	
	@ViewInject(R.id.include_no_message)
	View noMessageView;
	
	@ViewInject(R.id.blank_page_new)
	private View blankPageView;
	
	@ViewInject(R.id.iv_blank_page)
	private ImageView blankPageImage;
	
	@ViewInject(R.id.titleBar_iv_title)
	private ImageView titleImage;
	
	@ViewInject(R.id.actionbar_user_mesCount_new)
	private TextView mesCountView;
	
	private TextView publishButton;
	
	private ContentDaoManager daoManager;
	
	private View rootView;
	
	DrawerActivity drawerActivity;
	
	SkinReceiver skinReceiver;
	
	RefreshReceiver refreshReceiver;
	
	private String currentActivityName;
	
	private static final String TAG = "JYJYFragment";
	
	ContentDataProvider contentDao = null;
	
	Activity activity = null;
	Context context = null;
	
	/**
	 * Starts as an empty list, is replaced in onCreate or loadCachedList, and is set to null by
	 * saveList, which stops refreshList from seeding the adapter again.
	 */
	List<ContentBean>  cachedList = new ArrayList<ContentBean>();
	
	int loadCount;
	
	long lastRefreshTime;
	
	// 传递到Fragment的参数可取下列几个列表 
	public static final String TYPE_KEY = "type";
	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = 1;
	public static final int TYPE_THIRD = 2;
	private int type = TYPE_FIRST;	
	
	@ViewInject(R.id.tv_blank_page)
	private TextView blankPageText;
	
	@ViewInject(R.id.tv_blank_page_new)
	private TextView blankPageNewText;
	
	@ViewInject(R.id.titleBar_new)
	private RelativeLayout titleBar;
	
	@ViewInject(R.id.jyjy_no_network)
	View noNetworkView;
	
	@ViewInject(R.id.jyjy_fl)
	FrameLayout listContainer;
	
	ShareCallback shareCallback = new ShareCallback();
	
	@ViewInject(R.id.voicePlayAnimView)
	VoicePlayAnimView voiceAnimView;
	
	@ViewInject(R.id.page_no_network_img)
	private ImageView noNetworkImage;
	
	View publishLayout = null;
	
	private RelativeLayout publishRl = null;
	
	private String noDrawerFlag = "";
	
	private RefreshHandler messageHandler = null;
	
	Class cacheClass = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		context = getActivity();
		activity = getActivity();
		Bundle args =  getArguments();
		if(args != null){
			// 恢复参数
			type = args.getInt(TYPE_KEY,TYPE_FIRST);
			// When there are no arguments the flag keeps its "" default, so onCreateView wires up
			// the publish button.
			noDrawerFlag = args.getString("isNoDrawerActivity");
		}
		// 获取本地Content数据提供者（数据库）
		daoManager = ContentDaoManager.getInstance(getActivity());
		// 根据type类型选择对应的数据库表格
		if (type == TYPE_FIRST) {
			// The type picks the provider id: TYPE_FIRST uses 3, TYPE_SECOND uses 1 and TYPE_THIRD
			// uses 2. Only TYPE_FIRST sets cacheClass, so for the other types loadCachedList
			// passes null.
			contentDao = daoManager.getProvider(3);
			cacheClass =JYJYCacheEntity.class;
		} else if (type == TYPE_SECOND) {
			contentDao = daoManager.getProvider(1);
		} else if (type == TYPE_THIRD) {
			contentDao = daoManager.getProvider(2);
		}
		cachedList = ContentCache.contents;
    }
    
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Returns the cached view so that injection, listeners and receivers are set up only once
		// per fragment instance.
		if(rootView != null){
			return rootView;
		}
		rootView = inflater.inflate(R.layout.discovery_jyjy_fragment, container, false);
		ViewUtils.inject(this, rootView);
		// 没有数据时的空白页
        blankPageView.setVisibility(View.VISIBLE);
        // The "loading" page is hidden again by refreshList further down.
        blankPageNewText.setText("正在读取...");
		// 获取当前activity对象
		drawerActivity = ((DrawerActivity) getActivity());
		
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
			
		listView.setBackgroundColor(
				Color.parseColor(App.colorsMap.get("color9")));
		
		noNetworkView.setBackgroundColor(
				Color.parseColor(App.colorsMap.get("color9")));
		blankPageView.setBackgroundColor(
				Color.parseColor(App.colorsMap.get("color9")));
		
		Drawable drawable;
		int drawableSize = DensityUtils.dp2px(context, 25);			
		// 区分日夜间模式
		if(App.skin == 1){
			noNetworkImage.setBackground(
					getResources().getDrawable(R.drawable.prompt_bg_data_night));
			blankPageImage.setBackground(
					getResources().getDrawable(R.drawable.prompt_bg_1_night));
			titleBar.setBackgroundColor(
						Color.parseColor(App.colorsMap.get("color1")));
			drawable = getResources().getDrawable(R.drawable.nav_btn_side_selector_night);
			drawable.setBounds(0, 0, drawableSize, drawableSize);
		}else{
			titleBar.setBackgroundColor(getResources().getColor(R.color.color1));
			drawable = getResources().getDrawable(R.drawable.nav_btn_side_selector);
			drawable.setBounds(0, 0, drawableSize, drawableSize);
		}
		// 设置标题栏图标
		titleImage.setImageDrawable(drawable);
			
		// Offline, pull-refresh and load-more are turned off. onResume turns them back on once the
		// network is back.
		if(!NetworkUtils.isNetworkAvailable(getActivity())){ // 没有网络
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			listView.setAutoLoadEnable(false);		
			listView.setPlaceholderViews(noNetworkView, listContainer);
		}
		// 没有消息时的空白页
		noMessageView = rootView.findViewById(R.id.include_no_message);
		blankPageText = (TextView)rootView.
				findViewById(R.id.tv_blank_page);
		blankPageText.setText(
				getResources().getString(R.string.no_collect));
		// Captured once, here. saveList later uses it to decide whether ContentCache is written.
		currentActivityName = getTopActivityName();
		
		// "YES" means the host is not the drawer. The publish layout belongs to the host
		// activity's layout, not to rootView, so it is looked up through getActivity().
		if(!"YES".equals(noDrawerFlag)){ // 来自抽屉
			publishLayout = getActivity().findViewById(R.id.ll_jyjy_publish_btn);
			publishRl = (RelativeLayout)publishLayout.findViewById(R.id.jyjy_publish_rl);
			publishRl.setBackgroundColor(
					Color.parseColor(App.colorsMap.get("color7")));
			publishButton = (TextView) publishRl.findViewById(R.id.jyjy_publish_btn);
			if(App.skin == 1){// 日夜间模式
				publishButton.setBackground(
				getResources().getDrawable(R.drawable.jyjy_text_bg_night));
			}
			
			Log.i(TAG, "#onCreateView type = " + type);
			
			if(publishLayout != null){				
				publishLayout.setVisibility(View.VISIBLE);
			}
			
			// 列表触摸监听
			listView.setOnTouchListener(
					new ListTouchListener(this));
			// 发布按钮点击
			publishButton.setOnClickListener(new PublishClickListener(this));
			// 监听先前设置的没有网络页的点击事件
			noNetworkView.setOnClickListener(new NoNetworkClickListener(this));
	     }
		
		refreshList(listView);
		
       	// The first refreshList has already run. InitRunnable follows 200 ms later.
       	DelayedTaskRunner.getInstance().runDelayed(
       			new InitRunnable(this), 200);
       	
		// 下拉，上拉相关监听
		listView.setXListViewListener(new ListRefreshListener(this));
		
		// 语音动画视图点击监听
		voiceAnimView.setOnClickListener(
				new VoiceClickListener(this));
		
		titleImage.setOnClickListener(new TitleBarClickListener(this));
		
		showMesCount(mesCountView);
		
		// 注册日夜间模式变换监听广播；
		skinReceiver = new SkinReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelnotra.icodestar.zandouji.skin");
		// The skin receiver is registered on the activity. The refresh receiver is registered on
		// the context field, which onCreate set to the same activity. onDestroy unregisters both
		// through getActivity().
		getActivity().registerReceiver(skinReceiver, filter);
		
		// 将当前JYJYFragment注册到EventBus，
		EventBus.getDefault().register(this);
		
		refreshReceiver = new RefreshReceiver(); //接收刷新广播，然后更新界面
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("com.pelnotra.icodestar.zandouji.refurbishJYJY");
		context.registerReceiver(refreshReceiver, refreshFilter);
			
		return rootView;
	}

	@Override  
	public void onDestroy() {  
		super.onDestroy();
		// Each step has its own try block, so an exception in one step does not skip the others.
		try {
			if (skinReceiver != null) {
				getActivity().unregisterReceiver(skinReceiver);
			}
		} catch (Exception e) {
			Log.w(TAG, "unregister skinReceiver", e);
		}
		try {
			if (refreshReceiver != null) {
				getActivity().unregisterReceiver(refreshReceiver);
			}
		} catch (Exception e) {
			Log.w(TAG, "unregister refreshReceiver", e);
		}
		try {
			if(voiceAnimView != null) {
				voiceAnimView.unregisterReceiver2();  
			}
		} catch (Exception e) {
			Log.w(TAG, "unregister voiceAnimView", e);
		}
		try {
			EventBus.getDefault().unregister(this);  
		} catch (Exception e) {
			Log.w(TAG, "unregister EventBus", e);
		}
	}  
	 
    @Override  
	public void onPause() {  
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
	@Override
	public void onResume() {
		super.onResume();
		if(NetworkUtils.isNetworkAvailable(getActivity())){ // 有网络，则打开上拉、下拉等刷新Listview功能
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			listView.setAutoLoadEnable(true);
		}
	}
	
	private void loadCachedList(){
		cachedList = ContentCache.load(getActivity(), cacheClass);
	}
	
	/**
	 * Keeps only the simple class name. For example "x.y.DrawerActivity" becomes "DrawerActivity",
	 * and a name with no dot is kept whole because lastIndexOf returns -1.
	 */
	private String getTopActivityName(){
		ActivityManager am = (ActivityManager) getActivity().
				getSystemService(Context.ACTIVITY_SERVICE);
		RunningTaskInfo activitForTask = am.getRunningTasks(1).get(0);
		String className = activitForTask.topActivity.getClassName();
		className =  className.substring(className.lastIndexOf(".")+1, className.length());
	    return className;
	}

	public void refreshList(JYJYContentListViewNew listView){

		if(blankPageView != null){
			blankPageView.setVisibility(View.GONE);
		}
		// The cache seeds the adapter only while the adapter is empty, so calling this again does
		// not duplicate items.
		ContentCardAdapter adapter = listView.getGoogleCardsAdapter();
		if(null != adapter && cachedList != null && 
				cachedList.size() > 0 && adapter.getCount() == 0){
			adapter.addItems(cachedList);
		}
		
		if(!NetworkUtils.isNetworkAvailable(context)){ // 如果没有网络
			 this.listView.setVisibleNetworkView();
			// When cachedList is null, the offline branch leaves the current visibility of the
			// list and the no-network page unchanged.
			if(cachedList != null){			
				if(cachedList.size() == 0){
					this.listView.setVisibility(View.GONE);
					noNetworkView.setVisibility(View.VISIBLE);
				}else{
					this.listView.setVisibility(View.VISIBLE);
					noNetworkView.setVisibility(View.GONE);
				}
			}
		}
		
		if(NetworkUtils.isNetworkAvailable(context)){ // 有网络
			this.listView.hideNetworkView();
			this.listView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one. The reload fires 2000 ms later.
			new Handler().postDelayed(new ReloadRunnable(this), 2000);
		}

	}
	
	
	/***
	 *　消息中心，小红圈提示
	 * @param textView  TextView
	 */
	public void showMesCount(TextView textView){
		if(App.mesCount > 0){
			textView.setText(String.valueOf(App.mesCount));
			textView.setVisibility(View.VISIBLE);
			// Counts of 99 and above show "99+". For example 150 shows "99+" and 98 shows "98".
			if(App.mesCount >= 99){
				textView.setText("99+");
			}
		}else if(App.mesCount <= 0){
			textView.setVisibility(View.GONE);
		}
	}
	
	public void hideAndMarkRead(View convertView){
		// The count is reset on every call. The broadcast goes out only when the badge was
		// visible, so repeated calls do not broadcast again.
		AppState.messageCount  = 0;
		if(convertView.getVisibility() == View.VISIBLE){
			convertView.setVisibility(View.GONE);
			Intent intent = new Intent();  
			intent.setAction("com.pelnotra.icodestar.zandouji.mescount");  
			intent.putExtra("readType", true);
			getActivity().sendBroadcast(intent);
		}
	}
	
	class SkinReceiver extends BroadcastReceiver{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// 清除listview中的数据，重新设置背景	
			listView.clearContent();
			Log.i(TAG, "接收到广播");
			listView.setBackgroundColor(
					Color.parseColor(App.colorsMap.get("color9")));
			if(publishRl != null){
				publishRl.setBackgroundColor(
						Color.parseColor(App.colorsMap.get("color7")));
			}
			noNetworkView.setBackgroundColor(
					Color.parseColor(App.colorsMap.get("color9")));
			blankPageView.setBackgroundColor(
					Color.parseColor(App.colorsMap.get("color9")));
			Drawable drawable;
			int drawableSize = DensityUtils.dp2px(context, 25);
			// Fragment.getResources throws IllegalStateException when the fragment is not
			// attached. The day branch resets each image explicitly because onCreateView sets only
			// the night images.
			try {
			if(App.skin == 1){
				titleBar.setBackgroundColor(
						Color.parseColor(App.colorsMap.get("color1")));
				drawable = getResources().getDrawable(R.drawable.nav_btn_side_selector_night);
				drawable.setBounds(0, 0, drawableSize, drawableSize);
				if(publishButton != null){
					publishButton.setBackground(getResources().getDrawable(R.drawable.jyjy_text_bg_night));
				}
				noNetworkImage.setBackground(getResources().getDrawable(R.drawable.prompt_bg_data_night));
				blankPageImage.setBackground(getResources().getDrawable(R.drawable.prompt_bg_1_night));
			}else{
				titleBar.setBackgroundColor(getResources().getColor(R.color.color1));
				drawable = getResources().getDrawable(R.drawable.nav_btn_side_selector);
				drawable.setBounds(0, 0, drawableSize, drawableSize);
				if(publishButton != null){
					publishButton.setBackground(getResources().getDrawable(R.drawable.jyjy_text_bg));
				}
				noNetworkImage.setBackground(getResources().getDrawable(R.drawable.prompt_bg_data));
				blankPageImage.setBackground(getResources().getDrawable(R.drawable.prompt_bg_1));
			}	
			titleImage.setImageDrawable(drawable);
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
		}	
	}
	
	class MesCountReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// readType takes precedence over the count. A missing "mescount" extra reads as 0,
			// which hides the badge.
			int count = intent.getExtras().getInt("mescount");
			// 阅读消息，红圈设置为隐藏
			if(intent.getExtras().getBoolean("readType")){
				mesCountView.setVisibility(View.GONE);
			}else if(count > 0){
				if(mesCountView.getVisibility() == View.GONE){
					mesCountView.setVisibility(View.VISIBLE);
				}
				if(count >= 99){
					mesCountView.setText("99+");
				}else{
					mesCountView.setText(String.valueOf(count));
				}
			}else{
				mesCountView.setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name. It receives
	 * events only after register in onCreateView.
	 */
	public void onEventMainThread(MesCountEvent event){
		int mesCount = event.getCount();
		if(mesCount > 0){
			if(mesCountView.getVisibility() == View.GONE){
				mesCountView.setVisibility(View.VISIBLE);
			}
			if(mesCount >= 99){
				mesCountView.setText("99+");
			}else{
				mesCountView.setText(String.valueOf(mesCount));
			}
		}else {
			mesCountView.setVisibility(View.GONE);
		}
	}
	
	class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does nothing while offline. Otherwise it loads with the flag set, then runs
			// DelayedRefreshRunnable after 1000 ms.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {	
				listView.loadContentWithFlag(contentDao, getActivity(), noMessageView, null, true);
				DelayedTaskRunner.getInstance().runDelayed(new DelayedRefreshRunnable(this), 1000);
			} 
		}
	}
	
	class ShareCallback implements ShareListener{
		@Override
		public void onShareStart() {
		}
		@Override
		public void onShareSuccess() {
			// Only a successful share does any work, and that work runs on AsyncExecutor instead
			// of the calling thread.
			AsyncExecutor.getInstance().
			execute(new ShareSuccessRunnable(this));
		}
		@Override
		public void onShareCancel() {
		}
		@Override
		public void onShareFailure() {
		}
		@Override
		public void onShareResult(HashMap<String, String> result) {
			
		}
		
	}
	
	public void refresh(){
		refreshList(listView);
		// The list is refreshed at once, and RefreshRunnable follows 200 ms later.
		DelayedTaskRunner.getInstance().runDelayed(new RefreshRunnable(this), 200);
	}
	
	final void saveList(){

		if(contentDao != null){
			
			ListAdapter adapter =  listView.getAdapter();
			Log.i(TAG, "0#onDetach adapter = " + adapter);
			if(adapter != null){
				int count = adapter.getCount();
				
				Log.i(TAG, "0#onDetach adapter.count = " + count);
				
				List<ContentBean> list = 
						new ArrayList<ContentBean>();
				// Only non-null ContentBean items are kept. Each item is also serialised to JSON
				// solely for logging.
				for(int i = 0; i< count; i++){
					Object obj = adapter.getItem(i);
					Log.i(TAG, "#onDetach obj = " + obj);
					Log.i(TAG, "#onDetach [" + i + "] str = " + 
							new DealwithJSON().toJSON(obj));
					
					if(obj != null && obj instanceof ContentBean){
						list.add((ContentBean)obj);
					}
				}
				
				
				// The DAO is always written. ContentCache is written only if DrawerActivity was on
				// top when the view was created.
				contentDao.saveContents(getActivity(), list);
				//　只有当前Activity是DrawerActivity的时候才保存数据到Cache
				if(currentActivityName.equals("DrawerActivity")) {
					ContentCache.save(list);
				}
				
				cachedList = null;
			}
		}
	
	}
	
	class RefreshHandler extends Handler{

		 public static final int MSG_REFRESH = 1000;
		 
		 public static final int MSG_RELOAD = 1001;
		
		/**
		 * The list is held weakly so that queued messages do not keep it alive. Only MSG_REFRESH
		 * leads to any work.
		 */
		WeakReference<JYJYContentListViewNew> listRef = null;
		public RefreshHandler(JYJYContentListViewNew listView) {
			this.listRef  = new WeakReference<JYJYContentListViewNew>(listView);
		}
		@Override
		public void handleMessage(Message msg) {
			JYJYContentListViewNew listView = listRef.get();
			switch (msg.what) {
			case MSG_REFRESH: 
				refreshList(listView);
				break;
			default:
				break;	
			}
		}
	}

}
