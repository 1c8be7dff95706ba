/*
 * A RelativeLayout that shows a joke's text and, when there is one, its first image. Without
 * images, every image widget is hidden. Otherwise the image is preloaded and tagged if it is a
 * GIF. It is sized to the screen width minus a 14 dp margin, with a height proportional to the
 * "?WxH" suffix in its URL. Images taller than 2000 px are capped at 450 dp, centre-cropped, and a
 * notice is shown. Taps on the picture or GIF open ViewPageActivity with every image URL.
 * computeImageSize fills the shared sizes list, which onData reads straight after.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.bean.JokeBean;
import com.pelnotra.icodestar.zandouji.utils.DensityUtils;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 
 * 内容详情页笑话视图
 * 
 */
public class DiscoveryContentJokeView extends RelativeLayout implements OnSetDataListener {

	private static final String TAG = "ContentJokeView";
	
	private String word;
	
	/**
	 * Kept after onData so the click handler can pass the whole list to the viewer.
	 */
	ArrayList<String> imgs;
	@ViewInject(R.id.content_joke_text)
	private TextView jokeText;
	@ViewInject(R.id.content_joke_pic)
	ImageView pic;
	@ViewInject(R.id.content_joke_rl)
	RelativeLayout contentLayout;
	@ViewInject(R.id.content_joke_default_pic)
	private ImageView defaultPic;
	@ViewInject(R.id.content_joke_pro)
	ProgressBar progressBar;
	@ViewInject(R.id.content_joke_tv_gif)	
	private TextView gifTag;
	@ViewInject(R.id.draweeRl)	
	private RelativeLayout drawLayout;
	@ViewInject(R.id.showImg)	
	private RelativeLayout showImgLayout;
	
	
	ArrayList<Integer> sizes = new ArrayList<Integer>();
	/**
	 * Set by every constructor and needed by dip2px, both for the margin and for the height cap.
	 */
	Context context;
	
	/**
	 * Set to 0 when the joke has no images; otherwise it holds the computed display height in
	 * pixels.
	 */
	private int imgHeight;
	private Drawable loadingDrawable;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewUtils.inject(this, this);
		
		loadingDrawable = getResources().getDrawable(R.drawable.pic_loading);
	}

	@Override
	public void onData(Object data) {
		if (data instanceof ContentBean) {
			ContentBean bean = (ContentBean) data;
			Log.i(TAG, "#onData type = " + bean.getType()
					+ " and id = " + bean.getId());
			JokeBean mJoke  = bean.getJoke();
			// A ContentBean without a joke leaves the view as it was.
			if (mJoke != null ) {
				word = mJoke.getWord();
				// The cast needs the bean to return an ArrayList; any other List implementation
				// throws ClassCastException.
				imgs = (ArrayList<String>) mJoke.getImgs();
				jokeText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
				jokeText.setText(word);
				
				// Hides all image widgets and returns early, so the GIF tag and the draw layout
				// keep their previous state.
				if (imgs == null || imgs.isEmpty()) {
					imgHeight = 0;
					pic.setVisibility(View.GONE);
					showImgLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					defaultPic.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					return;
				}
				// 算出图片尺寸，然后调用图片加载工具把图片url异步加载到imageview上；
				//并打开控件显示（progress用于模拟加载进度条）
				ImageUtils.preloadImage(null, imgs.get(0));

				//如果是动态图，显示标签
				String imgUrl = imgs.get(0);
				// Matches ".gif" anywhere in the URL, including inside a query string.
				if(imgUrl.contains(".gif")){
					gifTag.setVisibility(View.VISIBLE);
				}else {
					gifTag.setVisibility(View.GONE);
				}
				
				this.drawLayout.setVisibility(View.GONE);
				this.pic.setVisibility(View.VISIBLE);
				
				
				Log.i(TAG, "imgUrl:" + imgUrl);
				//计算图片预览尺寸（固定宽度，高度按比例）
				computeImageSize(imgUrl);
				
				//计算图片宽高，使图片显示铺满屏幕宽度 且 根据原图宽高比放大保持原比例
				int width = sizes.get(0);
				imgHeight = sizes.get(1);
				Log.i(TAG, "width:" + width);
				Log.i(TAG, "height:" + imgHeight);
				
				// post defers PicPostRunnable to a later turn of the UI message loop, so it runs
				// after the layout params below are applied.
				if(imgs.get(0) != " "){
					//用post方法，使得参数配置随着布局位置改变
					pic.post(new PicPostRunnable(this));
				}
				//截取屏幕宽度
				LayoutParams params = (LayoutParams) pic.getLayoutParams();
				params.width = width;
				// The 450 dp cap is converted to pixels, for example 1350 px at density 3.
				int maxWidthHeight= DensityUtils.dip2px(context, 450);
				
				// The threshold is in pixels of the computed height. For example, a width of 1038
				// and a suffix of 500X1000 give 2076, which is capped to 450 dp and cropped.
				if(imgHeight>2000){
					params.height = maxWidthHeight;
					this.pic.setMaxHeight(maxWidthHeight);
					this.pic.setMaxWidth(maxWidthHeight);
					this.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Nothing in this view hides this notice again for a shorter image.
					TextView textView = (TextView) findViewById(R.id.showIM_TV);
					textView.setVisibility(View.VISIBLE);
				}
				else {
					params.height = imgHeight;
				}
				pic.setLayoutParams(params);
				// 把标志GIF的图标与图片顶部对齐
				RelativeLayout.LayoutParams layoutParams =(LayoutParams) gifTag.getLayoutParams();
				// Keeps the GIF tag aligned with the top of the picture, whatever height was just
				// set.
				layoutParams.addRule(RelativeLayout.ALIGN_TOP,R.id.content_joke_pic);
				gifTag.setLayoutParams(layoutParams);
				System.out.println("------------------mImgs.get(0) =" + imgs.get(0));
				}
				}
			}
	
	/*点击监听*/
	@OnClick(
	{	R.id.content_joke_text,
		R.id.content_joke_pic,
		R.id.content_joke_gif,
	})
    public void onJokeClick(View v)
    {
      // A text tap only logs. The picture and GIF taps open the viewer, and any other id returns.
      switch (v.getId())
      {
      default:
        return;
      case R.id.content_joke_text:
        Log.i(TAG, "content_joke_text");
        return;
      case R.id.content_joke_pic:
        Log.i(TAG, "点击图片");
        openImageViewer(this.imgs);
        return;
      case R.id.content_joke_gif:
          openImageViewer(this.imgs);
          return;
      }
    }


	/**
	 * Passes the full URL list, not just the first image that is shown inline.
	 */
	private void openImageViewer(ArrayList<String> imgs) {
		Intent intent = new Intent(getContext(), ViewPageActivity.class);
		intent.putStringArrayListExtra("imgs", imgs);
		getContext().startActivity(intent);
	}
	
	public DiscoveryContentJokeView(Context context) {
		super(context);
		this.context = context;
	}

	public DiscoveryContentJokeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public DiscoveryContentJokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	class JokeSkinReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Recolours the text with color3, a different key from the color5 that onData uses.
			Log.i("ContentVideoView", "接收到广播");
			jokeText.setTextColor(Color.parseColor(App.colorsMap.get("color3")));
		}
		
	}
	


	/**
	 * 计算图片尺寸
	 * 
	 * @param url
	 * @return
	 */
	public ArrayList<Integer> computeImageSize(String url) {
        
		// Subtracts 14 dp from the screen width. For example, at density 3 on a 1080 px screen the
		// width is 1080 - 42 = 1038.
		int margin = DensityUtils.dip2px(context, 14);
		int screenWidth = ScreenUtils.getScreenWidth(getContext()) - margin;
		
		//index为-1代表url中不含有关于所需大小的自定义参数
		int index = url.lastIndexOf("?");
		Log.i(TAG, "index:" + index);
		sizes.clear();

		// Without a digits-X-digits suffix the height is 0.326 of the width, for example 1038 *
		// 0.326 = 338.388, truncated to 338.
		if (index == -1 || !url.substring(index + 1).matches("\\d+X\\d+")) {
			sizes.add(screenWidth);
			//默认高度为宽度的 0.326
			sizes.add((int) (screenWidth * 0.326));
		} else {
			String sizeStr = url.substring(index + 1);
			Log.i(TAG, "size:" + sizeStr);
			// 中间的x
			String[] sizeData = sizeStr.split("X");
			String imageWidth = sizeData[0];
			String imageHigh = sizeData[1];
			Log.i(TAG, "imageWidth:" + imageWidth);
			Log.i(TAG, "imageHight:" + imageHigh);
			// Scales the original height by the display width. For example, "?600X900" gives 900 *
			// 1038 / 600 = 1557. A zero width throws ArithmeticException.
			int height = Integer.parseInt(imageHigh) * screenWidth
					/ Integer.parseInt(imageWidth);
			Log.i(TAG, "height:" + height);
			//设置图片高宽
			sizes.add(screenWidth);
			sizes.add(height);
		}
		return sizes;
	}

}
