/*
 * Builds an auto-rotating ad banner: a ViewPager with one ImageView per ad whose first image path
 * is non-empty, plus a row of indicator dots. Construct it with a Context, which inflates the
 * layout. Optionally call setDefaultAdImage and setOnImageViewClick, then call setDataList or
 * setDataList2 once to fill the pages. Finally call getConvertView to get the root view and start
 * the five-second rotation. Each page carries its AdvBean as its tag. A click reports the ad to
 * the server, then starts a download or opens a web page or the login screen. The page listener
 * and the rotation runnable share the adapter count and the indicator children, whose indices
 * equal page positions.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AdvBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.DownloadAdService;
import com.pelnotra.icodestar.zandouji.utils.WebActivity;
import com.lorvito.fanaolibs.network.HttpConnect;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class AdDataHolder {

	private final static String TAG ="AdDataHolder";
	
	private Context context = null;
	private List<HomeListBean> dataList = null;
	
	private View rootView = null;
	private ViewPager viewPager = null;
	private ImageAdapter adAdapter = null;
	private LinearLayout imageMark2=null;
	private DisplayImageOptions optionContent = null;
	
	private boolean isComicsToLogin = true;   // 判断漫画滚图是否要弹出对话框（先登录才能继续阅读）
	
	// 轮播图图片点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			// 页面只为有图的广告建立，所以从页面的tag取广告
			AdvBean bean = (AdvBean) view.getTag();
			// An ad is handled only when it has a url or a title. With attri 1 it also needs a
			// logged-in user (USER_ID > 0); without one, the login screen receives the url, title,
			// advType and the comics flag. Otherwise, advType 0 with a url ending in ".apk" is
			// downloaded, and anything else opens WebActivity with url and title.
			int attri = bean.getAttri();
			String url = bean.getUrl();
			String title = bean.getTitle();
			int advType = bean.getAdvType();
			String advId = bean.getAdvId();
			
			// 广告后台统计
			adStatisticsNum(advId);
			
			if(url != null || title != null){
				
				// attri 1 marks ads that require login; any other value follows the same
				// download-or-web rule without a login check.
				if(attri == 1){
					
					if(BaseConstant.USER_ID > 0){
						
						if(advType == 0 && url != null && url.endsWith(".apk")){
							DownloadAdService.downloadAPP(context, title, url);
						}else{
							Intent intent = new Intent(context, WebActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", title);
							context.startActivity(intent);
						}
						
					}else{
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						intent.putExtra("isComicsToLogin", isComicsToLogin);      // 漫画滚图弹出登录对话框
						intent.putExtra("advType", advType);      // 广告类型
						context.startActivity(intent);
					}
					
				}else{
					if(advType == 0 && url != null && url.endsWith(".apk")){
						DownloadAdService.downloadAPP(context, title, url);
					}else{
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						context.startActivity(intent);
					}
				}
			}
		}
	};
	/**
	 * Scratch index written by the rotation runnable each time it fires.
	 */
	private int pos;
	
	public AdDataHolder(Context context) {
		this.context = context;
		
		// The click-count connection is created here, so every click report reuses this one
		// instance.
		httpConnect = new HttpConnect(context);
		
		optionContent = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(R.color.color10).showImageOnFail(R.color.color10)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		initUI();
	}
	
	/**
	 * 设置广告图默认图
	 * @param defaultAdImageRes 图片资源ID
	 */
	public void setDefaultAdImage(int defaultAdImageRes){
		// Only images displayed after this call use the new failure image, because setDataList
		// reads optionContent as each image is displayed. setDataList2 ignores these options.
		optionContent = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(R.color.color10).showImageOnFail(defaultAdImageRes)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}
	
	private void initUI(){
		rootView = LayoutInflater.from(context).inflate(R.layout.item_ad_image, null);
		adAdapter = new ImageAdapter();
		viewPager = (ViewPager)rootView.findViewById(R.id.AD_Image);
		imageMark2 =(LinearLayout) rootView.findViewById(R.id.AD_ImageMark2);
	}
	
	public View getConvertView(){
		// Rotation and indicator updates run only with more than one page. Removing before adding
		// keeps exactly one pending runnable and one listener, even when this view is requested
		// repeatedly.
		if(adAdapter.getCount() > 1){
			viewPager.removeCallbacks(run);
			viewPager.postDelayed(run, 5000);
			viewPager.removeOnPageChangeListener(pageChangeListener);
			viewPager.addOnPageChangeListener(pageChangeListener);
		}
		return rootView;
	}
	
	/**
	 * 设置数据
	 *
	 * @param datalist 广告数据列表
	 */
	public void setDataList(ArrayList<HomeListBean> datalist){
		// Pages are filled only once. After the adapter has pages, later calls do nothing. If
		// every image path was empty, the adapter stays empty and a later call may still fill it.
		if (adAdapter.getCount() <= 0){
			if(!datalist.isEmpty()){
				dataList = datalist;
				
				for(HomeListBean hlb : datalist){
					// Each bean needs a non-null adv with at least one image path, because index 0
					// is read directly.
					String url =hlb.getAdv().getImgPath().get(0);		//获取图片路径
					if(!StringUtils.isEmpty(url)){
						ImageView img = new ImageView(context);
						img.setTag(hlb.getAdv());
						// The listener is attached when the image is created, so
						// setOnImageViewClick must come before this call to take effect.
						if(onClickListener != null){
							img.setOnClickListener(onClickListener);
						}

						img.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						//设置图片
						ImageLoader.getInstance().displayImage(url, img, optionContent);
						adAdapter.addItem(img);
					}
				}
				viewPager.setAdapter(adAdapter);
				int size =adAdapter.getCount();
				// One dot is made per page, only when there are two or more pages. The first dot
				// starts selected with no padding, and the others get 10dp of left padding.
				// Setting the id to i ties each dot to its page position.
				if(size >1){
					for (int i = 0; i <size; i++) {
						ImageView imageView = new ImageView(context);
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ad_image_mark));
						if(i!=0){
							imageView.setPadding(AppUtils.dpTopx(context,10), 0, 0, 0);
						}else{
							imageView.setSelected(true);
							imageView.setPadding(0, 0, 0, 0);
						}
						imageView.setId(i);
						imageView.setClickable(true);
						imageMark2.addView(imageView);
					}
				}
			}
		}
	}
	
	/**
     * 轮播图添加Picasso加载图片
     *
     * @param datalist 广告数据列表
     */
	public void setDataList2(ArrayList<HomeListBean> datalist){
		// Same as setDataList, except images load through Picasso with a fixed placeholder and
		// error image, so optionContent is not used.
		if (adAdapter.getCount() <= 0){
			if(!datalist.isEmpty()){
				dataList = datalist;
				
				for(HomeListBean hlb : datalist){
					String url =hlb.getAdv().getImgPath().get(0);
					if(!StringUtils.isEmpty(url)){
						ImageView img = new ImageView(context);
						img.setTag(hlb.getAdv());
						if(onClickListener != null){
							img.setOnClickListener(onClickListener);
						}
						
						img.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);

						//设置图片
						Picasso.with(context).load(url).placeholder(R.mipmap.comic_figure).error(R.mipmap.comic_figure).into(img);
						adAdapter.addItem(img);
					}
				}
				viewPager.setAdapter(adAdapter);
				
				int size = adAdapter.getCount();
				if(size >1){
					for (int i = 0; i <size; i++) {
						ImageView imageView = new ImageView(context);
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ad_image_mark));
						if(i!=0){
							imageView.setPadding(AppUtils.dpTopx(context, 10), 0, 0, 0);
						}else{
							imageView.setSelected(true);
							imageView.setPadding(0, 0, 0, 0);
						}
						imageView.setId(i);
						imageView.setClickable(true);
						imageMark2.addView(imageView);
					}
				}
			}
		}
	}
	
	/**
	 * 设置图片点击事件
	 * @param onClickListener 点击监听事件
	 */
	public void setOnImageViewClick(View.OnClickListener onClickListener){
		// Replaces the listener only for images created after this call.
		this.onClickListener = onClickListener;
	}
	
	// 自动轮播：每5秒切换到下一张，末尾回到第一张
	private Runnable run = new Runnable() {
		public void run() {
			// Moves one page forward and wraps to the first. With 3 pages and page 2 showing, pos
			// becomes 3, which is at least 3, so page 0 is shown. The runnable re-posts itself
			// every 5000 ms until getConvertView removes it.
			pos = viewPager.getCurrentItem();
			pos++;
			if (pos>=adAdapter.getCount()) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(pos);
			}
			viewPager.postDelayed(this,5000);
		}
	};
	
	/**
	 * Holds prebuilt ImageViews instead of creating pages on demand. instantiateItem adds the
	 * stored view itself and isViewFromObject compares identity. destroyItem must remove the view
	 * so the same object can be added again later.
	 */
	private class ImageAdapter extends PagerAdapter{
		private ArrayList<ImageView> imgList = null;
		
		public ImageAdapter(){
			imgList = new ArrayList<ImageView>();
		}
		public void addItem(ImageView img){
			imgList.add(img);
			this.notifyDataSetChanged();
		}
		
		public ImageView getItem(int position){
			return imgList.get(position);
		}
		
		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = imgList.get(position);
			container.addView(img);
			return img;
		}
	}
	
	/**
	 * Posts an "advCount" request carrying the ad id. The reply is only logged, so the click
	 * handling never waits for it.
	 */
	private void adStatisticsNum(String advId){
		
		ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.example/index.php");
		params.addRequestParams("interfaceName", "advCount");
		params.addAdvParams("advId", advId);
		params.commit();
		httpConnect.post(params, advCallback);
	}
	
	//	 广告点击统计
	private HttpConnect httpConnect;
	/**
	 * Only the success path does anything; errors and cancellation are silently dropped.
	 */
	private Callback.CommonCallback<ZanDouJiDataBean> advCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
		
		@Override
		public void onSuccess(ZanDouJiDataBean result) {
			if(result.getResult().isSuccess()){
				Log.i(TAG, "##### onSuccess:  === 统计点击广告次数成功！");
			}else{
				String resultDescr = result.getResult().getResultDescr();
				Log.i(TAG, "##### onSuccess:  === 统计点击次数出错啦！"+resultDescr);
			}
		}
		
		@Override
		public void onFinished() {
		}
		
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
		}
		
		@Override
		public void onCancelled(Callback.CancelledException cex) {
		}
	};
	
	// viewpager改变事件监听器
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		// Marks the dot whose index equals the new page and clears all the others.
		@Override
		public void onPageSelected(int position) {
			for(int i = 0; i<imageMark2.getChildCount(); i++) {
				ImageView imageView = (ImageView) imageMark2.getChildAt(i);
				if(i == position) {
					imageView.setSelected(true);
					} else {
					imageView.setSelected(false);
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
}
