/*
 * Displays an advertisement attached to a content item. onData takes the bean's AdvertisingBean,
 * sizes advImage from the first image URL, passes the loading to ImageLoader2 and shows
 * CollectView only for ad type 2. computeImageSize works out the display size from a "WxH" suffix
 * after the last '?' of the URL and scales it to screen width. Tapping the image opens
 * SignInActivity with the ad's title and url as extras.
 */
package com.pelnotra.icodestar.zandouji.content.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.AdvertisingBean;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.utils.ImageLoader2;
import com.pelnotra.icodestar.zandouji.utils.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告界面
 * 
 */
public class ContentAdvView extends LinearLayout implements OnSetDataListener {

  private static final String logTag = "ContentAdvView";
  
  @ViewInject(R.id.context_adv_img)
  private ImageView advImage;
  
  @ViewInject(R.id.content_joke_rl)
  private RelativeLayout jokeLayout;

  @ViewInject(R.id.content_joke_default_pic)
  private ImageView defaultPic;
  
  @ViewInject(R.id.content_collect)
  private CollectView collectView;

  private Drawable loadingDrawable;

  /**
   * Set by onData and null when the last accepted bean had no ad; onAdvClick reads it.
   */
  private AdvertisingBean advBean;
  @ViewInject(R.id.content_joke_pro)
  private ProgressBar progressBar;

  /**
   * Width, then height, in pixels; every computeImageSize call rebuilds it, and the list it
   * returns is this same object.
   */
  ArrayList<Integer> imageSize = new ArrayList<Integer>();

  public ContentAdvView(Context context) {
    super(context);
  }

  public ContentAdvView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContentAdvView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ViewUtils.inject(this, this);
    loadingDrawable = getResources().getDrawable(R.drawable.pic_loading);
  }

  @Override
  public void onData(Object data) {
    // Anything other than a ContentBean is ignored and leaves the previous ad on screen.
    if (data == null || !(data instanceof ContentBean)) {
      return;
    }
    ContentBean bean = (ContentBean) data;

    advBean = bean.getAd();
    if (null == advBean) {
      return;
    }

    Log.i(logTag, "bean.getId() =  " + bean.getId() + ", mABean.getAdvId() = " + advBean.getAdvId() + ",mABean.getAdvType() = "+advBean.getAdvType());
    List<String> imgs = advBean.getImgs();

    // Without images the layout params stay as they are and no load starts, but the collect view
    // is still updated below.
    if (imgs != null && !imgs.isEmpty()) {
      computeImageSize(imgs.get(0));
      int width = imageSize.get(0);
      int height = imageSize.get(1);

      Log.i(logTag, "width:" + width);
      Log.i(logTag, "height:" + height);

      ViewGroup.LayoutParams params = advImage.getLayoutParams();
      params.width = width;
      params.height = height;
      advImage.setLayoutParams(params);

      Log.i(logTag, "imgs.get(0) = " + imgs.get(0));
      ImageLoader2.loadImage(imgs.get(0), advImage, jokeLayout, progressBar);
    }
    
    // Type 2 shows the collect control and passes it the whole bean, type 1 hides it, and any
    // other type keeps its previous visibility.
    if(advBean.getAdvType() == 2){
      collectView.setVisibility(View.VISIBLE);
      collectView.onData(data);
    }else if(advBean.getAdvType() == 1){
      collectView.setVisibility(View.GONE);
    }
    
  }

  @OnClick(R.id.context_adv_img)
  public void onAdvClick(View v) { //广告的触发事件
    switch (v.getId()) {
    case R.id.context_adv_img:  
      Intent intent = new Intent();
      intent.setClass(getContext(), SignInActivity.class);
      // With no ad the activity still opens, just without title or url extras.
      if (null != advBean) {
        intent.putExtra("title", advBean.getTitle());
        intent.putExtra("url", advBean.getUrl());  //设置网络url。
      }
      getContext().startActivity(intent);
      break;
    default:
      break;
    }
  }

  /**
   * 根据服务器得到相应的图片大小，计算出图片应显示（伸展）的大小。
   */
  public ArrayList<Integer> computeImageSize(String imageUrl) {
    imageSize.clear();
    int screenWidth = ScreenUtils.getScreenWidth(getContext());
    int index = imageUrl.lastIndexOf("?");
    Log.i(logTag, "index:" + index);

    // 服务器返回地址中无宽高信息，按屏幕宽度的默认比例计算
    if (index == -1 || !imageUrl.substring(index + 1).matches("\\d+X\\d+")) {
      imageSize.add(screenWidth);
      imageSize.add((int) (screenWidth * 0.833));
    } else {
      String size = imageUrl.substring(index + 1);

      Log.i(logTag, "size:" + size);
      String[] sizeArr = size.split("X");

      String imageWidth = sizeArr[0];
      String imageHight = sizeArr[1];
      Log.i(logTag, "imageWidth:" + imageWidth);
      Log.i(logTag, "imageHight:" + imageHight);

      // Keeps the aspect ratio at screen width: 640X480 on a 1080-pixel screen gives 480*1080/640
      // = 810. Multiplying first limits integer-division loss; a width of 0 throws
      // ArithmeticException.
      int height = Integer.parseInt(imageHight) * screenWidth / Integer.parseInt(imageWidth);

      Log.i(logTag, "height:" + height);

      imageSize.add(screenWidth);
      imageSize.add(height);
    }
    return imageSize;
  }
  

}
