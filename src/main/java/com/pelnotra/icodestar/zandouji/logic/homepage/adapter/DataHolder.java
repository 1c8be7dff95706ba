/*
 * Builds and binds the row view for one feed item of the home list and handles every tap on it. A
 * caller sets the mode with which(), sets the item with setHomeListBean(), takes the view from
 * getConvertView() and then calls displayUI(). getConvertView() inflates one layout per type id
 * the first time that type is seen and caches it. Each init method points the shared widget fields
 * at the layout it just inflated, so the display and click code always works on the most recently
 * inflated layout. Praise, tread and collect taps post to the server, update the item bean when
 * the call succeeds, redraw the counters and broadcast the new state.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.ReviewBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AdvBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AppMarketBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsDetailActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsReadActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.SpecialColumnActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.HomeDetailsActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.VideoActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.SocialShareActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.DialogUtil;
import com.pelnotra.icodestar.zandouji.utils.DownloadAdService;
import com.pelnotra.icodestar.zandouji.utils.DownloadAppService;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ShareUtil;
import com.pelnotra.icodestar.zandouji.utils.WebActivity;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiOperateAnimate;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyLinearLayout;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.CustomProgressBarDrawable;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.PhotoPreviewActivity;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.Size;
import com.pelnotra.icodestar.zandouji.widget.videoview.ZanDouJiVideoView;
import com.pelnotra.icodestar.zandouji.widget.webview.VideoWebView;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lorvito.fanaolibs.utils.DateUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.utils.StringUtils;
import com.lorvito.fanaolibs.widget.GifView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

/**
 * 数据管理器
 * 1. 初始化各条目ItemType
 * 2. 数据绑定
 * 3. 事件监听
 */

public class DataHolder {

    /**
     * Log tag used by the debug messages in this class.
     */
    private static final String TAG = "DataHolder";

    /**
     * Hosting activity: it inflates the layouts, starts every intent and service, sends broadcasts
     * and lends its mHttpConnect for the server calls.
     */
    private BaseActivity mBaseActivity = null;
    /**
     * Maps a type id to the corner badge drawable that displayUser() sets. Keys are 1, 2, 3, 7 and
     * 99, and 99 maps to no drawable.
     */
    private HashMap<Integer, Integer> iconResId = null;
    /**
     * Universal Image Loader is used for avatars, app icons, ad images and video thumbnails, while
     * the main content image goes through Fresco.
     */
    private ImageLoader mImageLoader = null; //头像、图片图片
    /**
     * optionPortrait crops to a circle and falls back to the default head image; optionContent
     * only caches and decodes at RGB_565.
     */
    private DisplayImageOptions optionPortrait = null, optionContent = null;

    /**
     * Kept as a field so that the dialog's own buttons can dismiss it.
     */
    private PlayVideoDialog dialog;  //网络环境警告弹框
    /**
     * Sent with the share intent only in MY_TOUGAO and USER_HOME mode, so the share screen can
     * refer back to this row.
     */
    private int position;//点击子项在listView中的位置
    /**
     * Rebuilt on each download tap; the row buttons inside it dismiss it through this field.
     */
    private ChooseAppMarketDialog appMarketDialog;  //选择下载应用的市场
    /**
     * Item bound to this row. It is read by almost every method, so setHomeListBean() must run
     * before getConvertView() or displayUI().
     */
    private InfoBean info = null;
    /**
     * Ad payload. initAdView(), displayAvd(), goToAdUI() and the ad click all read it, so it must
     * be set for type 99 rows.
     */
    private AdvBean adv = null;
    /**
     * Up to the first three reviews are drawn under the item by displayReply().
     */
    private ArrayList<ReviewBean> reviewBeanList;
    private ArrayList<CommentBean> commentBeenList;
    /**
     * Markets offered in the download dialog and passed on to the details screen.
     */
    private ArrayList<AppMarketBean> appMarket;

    /**
     * One cached root view per item type. Each is inflated lazily by getConvertView() and reused
     * on later binds of the same type.
     */
    private View jokesView = null;
    private View webVideoView = null;
    private View localVideoView = null;
    private View appView = null;
    private View adView = null;
    private View comicView = null;

    private View webVideoNetHot = null;
    private View jokesPictureNetHot = null;
    private View jokesTextNetHot = null;

    /**
     * Widget fields shared by every layout. Each init method overwrites them, so they refer into
     * whichever layout was inflated most recently.
     */
    private ImageView portrait = null;
    private TextView name = null;
    private TextView time = null;
    private TextView collection = null; //收藏
    private ImageView typeImage = null, statusImage = null;

    private TextView content = null;       //文本
    private SimpleDraweeView contentImage = null;    //图片
    private ReplyLinearLayout reply = null; //回复内容线性布局

    private TextView imageTag = null; //大图标
    private TextView imageGif = null; //gif 动态图标

    private RelativeLayout loadedImageLayout = null;
    /**
     * Public so that outside code can reach the share button of the current layout.
     */
    public TextView shareBut = null;

    private Button step = null;          //踩
    private Button praise = null;        //顶
    private Button discuss = null;

    /**
     * Filled by initComment() but not read anywhere else in this class.
     */
    private GifView stepGif = null;
    private GifView praiseGif = null;

    /**
     * Size parsed from the image URL. The Fresco listener reads it to decide whether to show the
     * large-image tag, so it must be set before a controller is attached.
     */
    private Size imageSize;
    private Button playerBut = null;    //播放Web视频按钮
    private VideoWebView webView = null;  //用于播放Web视频
    private RelativeLayout Rl_WebView;

    private ZanDouJiVideoView localVideo = null; //本地视频

    /**
     * Ad banner. Its height is taken from the size parsed out of the ad image URL.
     */
    private ImageView adImage = null;   //广告图片

    /**
     * Drawing cache is turned on in initAppView() so that the icon bitmap can be sent to the
     * download service.
     */
    private ImageView appIcon = null;   //App图标
    private TextView appName = null;    //App名
    private TextView downloadNum = null;//图片数量
    private Button downloadBtn = null;  //下载按钮

    /**
     * Read from the "is_share_model" preference, true by default. Together with the account type
     * it decides whether collecting an item also opens sharing.
     */
    private boolean isShareModel;//分享框是否显示直接驱动功能
    private SharedPreferences sp;

    /**
     * Screen this holder serves. It changes the user row, the status badge and the share action,
     * and defaults to NORMAL.
     */
    private PLAT plat = PLAT.NORMAL;

    public enum PLAT{NORMAL, MY_TOUGAO, MY_SHOUCANG, USER_HOME,ZHUANTI,COMIC}

    /**
     * First image of the current item, used as the shared image. displayUI() clears it on every
     * bind so that a previous item's image is never shared.
     */
    private String shareImgUrl = null;

    /**
     * Captures the activity, fills the badge map, creates the rect reused by praise and tread
     * taps, and sets up the image options.
     */
    public DataHolder(BaseActivity mBaseActivity){
        this.mBaseActivity = mBaseActivity;
        // Type ids 1, 2, 3 and 7 have badges. displayUser() is only called for those types, so the
        // unboxing of iconResId.get() always finds a key.
        iconResId = new HashMap<>();
        iconResId.put(1, R.mipmap.card_type_d);
        iconResId.put(2, R.mipmap.card_type_s);
        iconResId.put(3, R.mipmap.card_type_a);
        iconResId.put(7, R.mipmap.card_type_s);
        iconResId.put(99, 0);
        rect = new Rect();

        initImageOptions();
    }

    /**
     * Runs once from the constructor.
     */
    private void initImageOptions(){
        mImageLoader =  ImageLoader.getInstance();

        optionPortrait = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.gr_head)
                .showImageForEmptyUri(R.mipmap.gr_head)
                .showImageOnFail(R.mipmap.gr_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new CircleBitmapDisplayer(0, 0.0F))
                .build();

        optionContent = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();


        // Sets the static no-network flag once, from the connection state at construction time; it
        // is not refreshed on later binds.
        if(!NetworkUtils.isConnectInternet(mBaseActivity)){
            CustomProgressBarDrawable.NO_NETWORK = true;
        }else{
            CustomProgressBarDrawable.NO_NETWORK = false;
        }
    }

    private String tag;


    /**
     * This tag is handed to the reply layout before each review is added.
     */
    public void setEventBusTag(String t){
        this.tag = t;
    }

    /**
     * Must be called before displayUI() so that the user row, status badge and share action match
     * the screen.
     */
    public void which(PLAT plat){
        this.plat = plat;
    }

    /**
     * Row index in the list. It is only sent with the share intent.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * @function 填充数据，包括Info，Adv，appMarket
     * @param homeListBean
     */
    public void setHomeListBean(HomeListBean homeListBean) {
        // Reads the share preference on every bind, so a changed setting takes effect on the next
        // displayed item.
        sp = mBaseActivity.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
        isShareModel = sp.getBoolean("is_share_model", true);
        // The review list and market list are taken by reference from the bean, not copied.
        this.info =  homeListBean.getInfo() ;
        this.adv = homeListBean.getAdv();
        this.reviewBeanList = homeListBean.getReview();
        this.appMarket = homeListBean.getAppMarket();
    }

    /**
     * Picks the layout by type id and inflates it only on first use. For example, a second type 2
     * item gets the cached webVideoView back. Any type id outside 1, 2, 3, 7, 8, 10, 11, 12 and 99
     * returns null.
     */
    public View getConvertView(){
        View view = null;
        switch (info.getTypeId()){
            case 1:
                if(jokesView == null){
                    initJokesView();
                }
                view = jokesView;
                break;
            case 2:
                if(webVideoView == null){
                    initWebVideoView();
                }
                view = webVideoView;
                break;
            case 3:
                if(appView == null){
                    initAppView();
                }
                view = appView;
                break;
            case 7: // video   动态加载 本地视频
                if(localVideoView == null){
                    initLocalVideoView();
                }
                view = localVideoView;
                break;
            case 8:
                if(comicView == null){
                    initComicView();
                }
                view = comicView;
                break;
            case 10:
                if (webVideoNetHot == null) {
                    initWebVideoNetHot();
                }
                view = webVideoNetHot;
                break;
            case 11:
                if (jokesPictureNetHot == null) {
                    initJokesPictureNetHot();
                }
                view = jokesPictureNetHot;
                break;
            case 12:
                if (jokesTextNetHot == null) {
                    initJokesTextNetHot();
                }
                view = jokesTextNetHot;
                break;
            case 99:
                if (adView == null) {
                    initAdView();
                }
                view = adView;
                break;
        }
        return view;
    }

    private void initJokesView(){
        // Inflated with no parent, so the root's layout params are left for the list to supply.
        jokesView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_iamge_and_text, null);
        initUser(jokesView);
        initComment(jokesView);
        initContent(jokesView);
    }

    /**
     * Web video layout: the user row, actions and text, plus the embedded player prepared by
     * initVideoPlay().
     */
    private void initWebVideoView() {
        webVideoView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_video, null);
        initUser(webVideoView);
        initComment(webVideoView);
        initContent(webVideoView);
        initVideoPlay(webVideoView);
    }

    private void initLocalVideoView(){
        // The player widget is looked up last; displayLocalVideo() sets its thumbnail and source.
        localVideoView =  LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_local_video, null);
        initUser(localVideoView);
        initContent(localVideoView);
        initComment(localVideoView);
        localVideo = (ZanDouJiVideoView) localVideoView.findViewById(R.id.ItemType_LocalVideo);
    }

    /**
     * Ad rows have no user or action bar, only the banner and a collect button.
     */
    private void initAdView(){
        adView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_ad, null);
        adImage = (ImageView) adView.findViewById(R.id.ItemType_AdImage);
        adImage.setOnClickListener(onClickListener);
        collection = (TextView) adView.findViewById(R.id.ItemType_Collection_Text);
        collection.setOnClickListener(onClickListener);
        // The collect button is shown only for ad type 2, and displayAvd() applies the same rule
        // again on every bind.
        collection.setVisibility(adv.getAdvType() == 2 ? View.VISIBLE : View.GONE);
    }

    private void initAppView(){
        // Same user, action and text parts as a joke row, plus the app icon, name, screenshot
        // count and download button.
        appView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_app_download, null);
        initUser(appView);
        initComment(appView);
        initContent(appView);
        appIcon = (ImageView) appView.findViewById(R.id.ItemType_AppIcon_Image);
        // Without the drawing cache, getDrawingCache() in downloadApp() would have no bitmap to
        // put in the service intent.
        appIcon.setDrawingCacheEnabled(true);
        appName = (TextView) appView.findViewById(R.id.ItemType_AppName_Text);
        downloadNum = (TextView) appView.findViewById(R.id.ItemType_ImageNumer_Text);
        downloadBtn = (Button) appView.findViewById(R.id.ItemType_Download_But);
        downloadBtn.setOnClickListener(onClickListener);
    }

    private void initComicView(){
        // Comic rows use the special-column layout; initComicUser() also binds the text view
        // because that layout keeps the text inside the header.
        comicView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_special_comic_main, null);
        initComicUser(comicView);
        initComicContent(comicView);
        initComment(comicView);
    }

    /**
     * 初始化-网络最热视频
     */
    private void initWebVideoNetHot() {
        // Reuses the video layout but hides the type and status badges. initComicUser() binds the
        // header, then initContent() binds the text and image fields again from the same root.
        webVideoNetHot = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_video, null);
        typeImage = (ImageView) webVideoNetHot.findViewById(R.id.ItemType_TypeId);
        statusImage = (ImageView) webVideoNetHot.findViewById(R.id.ItemType_Status);
        typeImage.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);
        initComicUser(webVideoNetHot);
        initComment(webVideoNetHot);
        initContent(webVideoNetHot);
        initVideoPlay(webVideoNetHot);
    }

    /**
     * 视频播放
     * @param root
     */
    private void initVideoPlay(View root) {
        // Called after the other init methods, so playerBut, webView and Rl_WebView point into
        // this root.
        playerBut = (Button) root.findViewById(R.id.ItemType_PlayerBut);
        playerBut.setOnClickListener(onClickListener);
        webView = (VideoWebView)root.findViewById(R.id.ItemType_WebView);
        WebSettings ws = webView.getSettings();
        Rl_WebView = (RelativeLayout) root.findViewById(R.id.Rl_WebView);
        // The loading overlay starts visible and stays up until the first page inside the WebView
        // finishes.
        Rl_WebView.setVisibility(View.VISIBLE);

        // The embedded player HTML needs JavaScript in order to run.
        ws.setJavaScriptEnabled(true);

        //页面加载完成后隐藏加载布局
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for each finished page load, so the overlay hides after the first load and
                // stays hidden.
                super.onPageFinished(view, url);
                Rl_WebView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化-网络最热笑话
     */
    private void initJokesPictureNetHot() {
        // Picture hot jokes share the comic layout; initComicContent() enables the image fields
        // for them.
        jokesPictureNetHot = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_special_comic_main, null);
        initComicUser(jokesPictureNetHot);
        initComicContent(jokesPictureNetHot);
        initComment(jokesPictureNetHot);
    }

    /**
     * 初始化-网络最热段子
     */
    private void initJokesTextNetHot() {
        // Text hot jokes share the comic layout; initComicContent() hides the image widgets for
        // type 12.
        jokesTextNetHot = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_special_comic_main, null);
        initComicUser(jokesTextNetHot);
        initComicContent(jokesTextNetHot);
        initComment(jokesTextNetHot);
    }

    /**
     * Binds the header widgets. The portrait and name open the author page, and the collection
     * text toggles collect.
     */
    private void initUser(View root){
        portrait = (ImageView) root.findViewById(R.id.ItemType_Portrait_Image);
        portrait.setOnClickListener(onClickListener);
        name = (TextView) root.findViewById(R.id.ItemType_Name_Text);
        name.setOnClickListener(onClickListener);
        time = (TextView) root.findViewById(R.id.ItemType_Time_Text);
        collection = (TextView) root.findViewById(R.id.ItemType_Collection_Text);
        collection.setOnClickListener(onClickListener);
        // Only layouts that go through initUser() bind these two badges, and displayUser() needs
        // both.
        typeImage = (ImageView) root.findViewById(R.id.ItemType_TypeId);
        statusImage = (ImageView) root.findViewById(R.id.ItemType_Status);
    }

    /**
     * Header variant for the comic-style layouts. It also binds the text view, because
     * displayComicUser() sets the text itself.
     */
    private void initComicUser(View root){
        portrait = (ImageView) root.findViewById(R.id.ItemType_Portrait_Image);
        portrait.setOnClickListener(onClickListener);
        name = (TextView) root.findViewById(R.id.ItemType_Name_Text);
        name.setOnClickListener(onClickListener);
        time = (TextView) root.findViewById(R.id.ItemType_Time_Text);
        collection = (TextView) root.findViewById(R.id.ItemType_Collection_Text);
        collection.setOnClickListener(onClickListener);
        content = (TextView) root.findViewById(R.id.ItemType_Content_Text);
    }

    private void initComicContent(View root){
        // For type 12 the count, image, tag and GIF badge are hidden. The same views are then
        // bound again below and keep that hidden state.
        if(info.getTypeId()== 12){
            downloadNum = (TextView) root.findViewById(R.id.ItemType_ImageNumer_Text);
            contentImage = (SimpleDraweeView) root.findViewById(R.id.ItemType_Image);
            imageTag = (TextView) root.findViewById(R.id.ItemType_ImageTag);
            imageGif = (TextView) root.findViewById(R.id.tv_image_gif);
            downloadNum.setVisibility(View.GONE);
            contentImage.setVisibility(View.GONE);
            imageTag.setVisibility(View.GONE);
            imageGif.setVisibility(View.GONE);
        }
        downloadNum = (TextView) root.findViewById(R.id.ItemType_ImageNumer_Text);
        contentImage = (SimpleDraweeView) root.findViewById(R.id.ItemType_Image);
        contentImage.setOnClickListener(onClickListener);
        imageTag = (TextView) root.findViewById(R.id.ItemType_ImageTag);
        imageGif = (TextView) root.findViewById(R.id.tv_image_gif);
        reply = (ReplyLinearLayout) root.findViewById(R.id.ll_reply);
        // Only a present image view gets the Fresco hierarchy from ImageOptionUtils.
        if(contentImage != null){
            contentImage.setHierarchy(ImageOptionUtils.initHierarchy(mBaseActivity));
        }
    }

    /**
     * Public, and it reads info, so an item must already be set. contentImage may be absent in
     * some layouts, so every use of it is guarded.
     */
    public void initContent(View root){
        content = (TextView) root.findViewById(R.id.ItemType_Content_Text);
        contentImage = (SimpleDraweeView) root.findViewById(R.id.ItemType_Image);
        if(contentImage != null)
        contentImage.setOnClickListener(onClickListener);
        imageTag = (TextView) root.findViewById(R.id.ItemType_ImageTag);
        imageGif = (TextView) root.findViewById(R.id.tv_image_gif);
        loadedImageLayout = (RelativeLayout)root.findViewById(R.id.rl_image_loaded);
        // Only joke rows (type 1) that carry at least one image get the Fresco hierarchy here.
        if(info.getTypeId()== 1 && info.getImgPath() != null){
            if(info.getImgPath().size() > 0 && contentImage != null){
                contentImage.setHierarchy(ImageOptionUtils.initHierarchy(mBaseActivity));
            }
        }
    }

    /**
     * Binds the reply list and the share, tread, praise and comment buttons in the bottom bar, all
     * routed to onClickListener.
     */
    private void initComment(View root){
        reply = (ReplyLinearLayout) root.findViewById(R.id.ll_reply);
        shareBut = (TextView) root.findViewById(R.id.ItemType_Share_But);
        shareBut.setOnClickListener(onClickListener);
        step = (Button) root.findViewById(R.id.ItemType_Step_But);
        step.setOnClickListener(onClickListener);
        praise = (Button) root.findViewById(R.id.ItemType_Praise_But);
        praise.setOnClickListener(onClickListener);
        discuss = (Button) root.findViewById(R.id.ItemType_Discuss_But);
        discuss.setOnClickListener(onClickListener);
        stepGif = (GifView) root.findViewById(R.id.ItemType_Step_Gif);
        praiseGif = (GifView) root.findViewById(R.id.ItemType_Praise_Gif);
    }

    /**
     * 数据绑定
     */
    public void displayUI(){
        // Binding runs in two passes. The first switch draws the parts shared by types 1, 2, 7 and
        // 3. The second draws what is specific to each type, and the comic-style and ad types draw
        // everything in that pass.
        if(info != null){
            // Cleared so that an item without images never shares the image of the row bound
            // before it.
            shareImgUrl = null;
            switch (info.getTypeId()){
                case 1:
                case 2:
                case 7:
                case 3:
                    displayUser();
                    displayEvaluate();
                    displayReply();
                    displayContentAndImage();
                    break;
            }
            switch (info.getTypeId()) {
                case 1:
                    break;
                case 2:
                    displayWebVideo();
                    break;
                case 7:
                    displayLocalVideo();
                    break;
                case 99:
                    displayAvd();
                    break;
                case 3:
                    displayApp();
                    break;
                case 8:
                    displayComicsUI();
                    break;
                case 10:
                    displayViewNetHotUI();
                    break;
                case 11:
                    displayJokesPictureNetHotUI();
                    break;
                case 12:
                    displayJokesTextNetHotUI();
                    break;
            }

        };
    }

    /**
     * 播放web视频
     */
    private void displayWebVideo() {
        // An empty HTML snippet leaves the WebView with whatever it last showed.
        if (!TextUtils.isEmpty(info.getV_html())) {
            // The snippet is loaded as a document with a fixed base URL, so relative references
            // inside the player markup resolve against that host.
            webView.loadDataWithBaseURL("http://www.youku.com/", info.getV_html(), "text/html", "utf-8", "");
        }
    }

    /**
     * 显示本地视频，local视频需要缩略图。
     */
    private void displayLocalVideo(){
        // The first image URL serves as the thumbnail. setUp() is called even when there is no
        // image, with an empty title.
        List<String> url = info.getImgPath();
        if(url != null && !url.isEmpty()){
            mImageLoader.displayImage(url.get(0), localVideo.thumbImageView, optionContent);
        }
        localVideo.setUp(info.getUrl(), "");
    }

    private void displayAvd() {
        // The collect button visibility is set again on every bind, because the ad row is cached
        // and may first have been built for a different advType.
        collection.setVisibility(adv.getAdvType() == 2 ? View.VISIBLE : View.GONE);
        // Assumes the ad carries at least one image URL; an empty list would throw here.
        String url = adv.getImgPath().get(0);
        if(!StringUtils.isEmpty(url)){
            // The banner is resized and loaded only when a positive height can be read from the
            // URL; otherwise the view keeps its old bitmap and height.
            Size advImageSize = ImageOptionUtils.parseHeightFromImageUrl(mBaseActivity, url, true);
            if(advImageSize != null && advImageSize.getHeight() > 0){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
                params.height = advImageSize.getHeight();
                mImageLoader.displayImage(url, adImage, optionContent);
            }
        }
        // Collected state is drawn only for a logged-in user (USER_ID at least 1) whose item has a
        // non-zero isCollect; every other case shows the plain icon.
        collection.setCompoundDrawablesWithIntrinsicBounds(BaseConstant.USER_ID >= 1 && info.getIsCollect() != 0
                ?R.mipmap.card_btn_collect_press:R.mipmap.card_btn_collect_nor,0,0,0);
        collection.setText(BaseConstant.USER_ID >= 1 && info.getIsCollect() !=0 ? "已收藏" : "收藏");
    }

    private void displayApp() {
        // The icon is only loaded when a URL is present, so an item without one keeps the previous
        // bitmap.
        String appIconUrl = info.getIcon();
        if(!StringUtils.isEmpty(appIconUrl)){
            mImageLoader.displayImage(appIconUrl, appIcon, optionContent);
        }
        appName.setText(info.getAppName());
        // The count is hidden for a null list or a single image, and INVISIBLE keeps its space. A
        // list of four shows "4".
        if (info.getImgPath() == null || info.getImgPath().size() == 1){
            downloadNum.setVisibility(View.INVISIBLE);
        }else{
            downloadNum.setVisibility(View.VISIBLE);
            downloadNum.setText(String.valueOf( info.getImgPath().size()));
        }
        // The first screenshot becomes the share image.
        if (info.getImgPath() != null && info.getImgPath().size() > 0) {
            shareImgUrl = info.getImgPath().get(0);
        }
    }

    /**
     * 显示漫画
     */
    private void displayComicsUI() {
        // Comic rows draw the header, image, replies and counters in that order.
        displayComicUser();
        displayComicsContent();
        displayReply();
        displayEvaluate();
    }

    /**
     * 显示网络最热-视频
     */
    private void displayViewNetHotUI() {
        // Same as the comic row, with the web player instead of the image.
        displayComicUser();
        displayWebVideo();
        displayReply();
        displayEvaluate();
    }

    /**
     * 显示网络最热笑话
     */
    private void displayJokesTextNetHotUI() {
        // Text-only hot jokes skip the image step; their image widgets were hidden in
        // initComicContent().
        displayComicUser();
        displayReply();
        displayEvaluate();
    }

    private void displayJokesPictureNetHotUI() {
        displayComicUser();
        displayComicsContent();
        displayReply();
        displayEvaluate();
    }

    /**
     * Only used for types 1, 2, 3 and 7. It depends on the name, type badge, portrait, time,
     * collection and status widgets bound by initUser().
     */
    private void displayUser(){
        if(plat == PLAT.ZHUANTI){
            // In special-topic mode the name uses the T3 dimension in pixels, and the time is
            // hidden below.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX,mBaseActivity.getResources().getDimensionPixelSize(R.dimen.T3));
        }
        name.setText(info.getNickName());
        // Throws on unboxing if the type id is not a key in iconResId; the displayUI() switch
        // keeps the calls to ids that are.
        typeImage.setBackgroundResource(iconResId.get(info.getTypeId()));
        String url = info.getAvatar();
        if(!StringUtils.isEmpty(url)){
            mImageLoader.displayImage(url, portrait, optionPortrait);
        }

            if(plat == PLAT.ZHUANTI){
                time.setVisibility(View.GONE);
            }else {
                // Creation time goes through the shared date formatter.
                time.setText(DateUtils.getFormatDate(info.getCreatetime()));
            }

            collection.setCompoundDrawablesWithIntrinsicBounds(BaseConstant.USER_ID >= 1 && info.getIsCollect() != 0
                    ?R.mipmap.card_btn_collect_press:R.mipmap.card_btn_collect_nor,0,0,0);
            Log.i(TAG, "##### displayUser: 初始化条目状态："+info.toString());
            collection.setText(BaseConstant.USER_ID >= 1 && info.getIsCollect() !=0 ? "已收藏" : "收藏");

            // The status badge is only touched on the user's own posts, collections and profile
            // pages, and shows only when status is 1. Elsewhere it keeps whatever visibility the
            // layout gives it.
            if(plat == PLAT.MY_SHOUCANG || plat == PLAT.MY_TOUGAO || plat == PLAT.USER_HOME) {
                if(info.getStatus() == 1) {
                    statusImage.setVisibility(View.VISIBLE);
                }else{
                    statusImage.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Header binding for comic-style rows. Unlike displayUser() it also sets the body text, since
     * initComicUser() bound it.
     */
    private void displayComicUser(){

        time.setText(DateUtils.getFormatDate(info.getCreatetime()));
        collection.setCompoundDrawablesWithIntrinsicBounds(BaseConstant.USER_ID >= 1 && info.getIsCollect() != 0
                ?R.mipmap.card_btn_collect_press:R.mipmap.card_btn_collect_nor,0,0,0);
        collection.setText(BaseConstant.USER_ID >= 1 && info.getIsCollect() !=0 ? "已收藏" : "收藏");

        name.setText(info.getNickName());
        String url = info.getAvatar();
        if(!StringUtils.isEmpty(url)){
            mImageLoader.displayImage(url, portrait, optionPortrait);
        }
        content.setText(info.getContent());
        content.setOnClickListener(onClickListener);
        // A long press offers to copy the full item text; returning true stops a click from also
        // firing.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtil.copyDialog(mBaseActivity,info.getContent(),content);
                return true;
            }
        });
    }

    /**
     * Sets the body text and loads the first image. Type 1 images go through a sized Fresco
     * controller, and every other type goes straight to setImageURI().
     */
    private void displayContentAndImage(){
        content.setText(info.getContent());
        content.setOnClickListener(onClickListener);
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtil.copyDialog(mBaseActivity,info.getContent(),content);
                return true;
            }
        });
        List<String> url = info.getImgPath();
        if(url != null && !url.isEmpty()){
            // The first image is also recorded as the share image used later by share().
            shareImgUrl = url.get(0);
            if(loadedImageLayout != null)
            loadedImageLayout.setVisibility(View.VISIBLE);
            if(contentImage != null){
                String imgUrl = shareImgUrl;
                Uri imgUri = Uri.parse(imgUrl);
                if(info.getTypeId() == 1){
                    // Example: if the URL yields a height of 600, the view's layout height is set
                    // to 600 before the controller starts loading. When no positive height can be
                    // read, no controller is attached at all.
                    imageSize = ImageOptionUtils.parseHeightFromImageUrl(mBaseActivity, imgUrl, false);
                    if(imageSize != null && imageSize.getHeight() > 0){
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentImage.getLayoutParams();
                        params.height = imageSize.getHeight();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(imgUri)
                                .setControllerListener(controllerListener)
                                .build();
                        contentImage.setController(controller);
                    }
                }else{
                    contentImage.setImageURI(imgUri);
                }
            }
        }else{
            // Items without images collapse the image block.
            if(loadedImageLayout != null){
                loadedImageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image binding for comic-style rows. Sized controllers are used for types 8 and 11, and other
     * types load the URI directly.
     */
    private void displayComicsContent(){
        if (info.getImgPath() == null || info.getImgPath().size() == 1){
            downloadNum.setVisibility(View.INVISIBLE);
        }else{
            downloadNum.setVisibility( View.VISIBLE);
            downloadNum.setText(String.valueOf(info.getImgPath().size()));
        }
        List<String> url = info.getImgPath();
        if(url != null && !url.isEmpty()){
            shareImgUrl = url.get(0);
            if(loadedImageLayout != null)
            loadedImageLayout.setVisibility(View.VISIBLE);
            if(contentImage != null){
                String imgUrl = shareImgUrl;
                Uri imgUri = Uri.parse(imgUrl);
                // Mirrors the type 1 path in displayContentAndImage(), so imageSize is set before
                // the listener reads it.
                if(info.getTypeId() == 8 || info.getTypeId() == 11){
                    imageSize = ImageOptionUtils.parseHeightFromImageUrl(mBaseActivity, imgUrl, false);
                    if(imageSize != null && imageSize.getHeight() > 0){
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentImage.getLayoutParams();
                        params.height = imageSize.getHeight();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(imgUri)
                                .setControllerListener(controllerListener)
                                .build();
                        contentImage.setController(controller);
                    }
                }else{
                    contentImage.setImageURI(imgUri);
                }
            }
        }else{
            if(loadedImageLayout != null){
                loadedImageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears earlier replies first, because the row view is reused between items.
     */
    private void displayReply(){
        reply.clearItem();
        if (reviewBeanList == null || reviewBeanList.size() == 0) {
            return ;
        }
        int replySize = reviewBeanList.size();
        // At most three reviews are shown; a list of five adds entries 0 to 2. Null entries are
        // skipped without taking another review's place.
        replySize = replySize > 3 ? 3 : replySize;
        replySize = reviewBeanList.size() < replySize ? reviewBeanList.size() : replySize;
        for(int i = 0; i < replySize; i ++){
            if(reviewBeanList.get(i) != null) {
                reply.setEventBusTag(tag);
                reply.addReviewItem(reviewBeanList.get(i), info.getInfoId());
            }
        }
    }

    /**
     * Counters come straight from the bean, so the callbacks call this again after changing it.
     */
    private void displayEvaluate(){
        praise.setText(String.valueOf(info.getPraise()));
        step.setText(String.valueOf(info.getTread()));

        // Operate 1 highlights praise and 2 highlights tread; any other value, or no login, shows
        // both in their normal state.
        if(BaseConstant.USER_ID > 0 && info.getOperate() == 1){
            praise.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.p_btn_good_sel, 0, 0, 0);
            step.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_step, 0, 0, 0);
        }else if(BaseConstant.USER_ID > 0 && info.getOperate() == 2){
            praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_praise, 0, 0, 0);
            step.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.p_btn_bad_sel, 0, 0, 0);
        }else{
            praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_praise, 0, 0, 0);
            step.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_step, 0, 0, 0);
        }

        discuss.setText(String.valueOf(info.getComments()));
    }

    /**
     * Shared by every Fresco load in this holder, so it reads the current imageGif, imageTag and
     * imageSize fields when the image arrives.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>(){
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // The GIF badge is hidden first and shown again only for animated results.
            if(imageGif != null){
                imageGif.setVisibility(View.GONE);
            }

            if(animatable != null){
                // Animations play on Wi-Fi, or on any network when Wi-Fi-only mode is off; the
                // badge appears either way.
                if(NetworkUtils.isConnectWifi(mBaseActivity) || !BaseConstant.IS_WIFI_MODEL){
                    animatable.start();
                }
                if(imageGif != null){
                    imageGif.setVisibility(View.VISIBLE);
                }
            }
            // The large-image tag needs both a decoded image and a parsed size flagged as large.
            if(imageInfo != null && imageTag != null && imageSize.isLargeImage()){
                imageTag.setVisibility(View.VISIBLE);
            }else if(imageTag != null) {
                imageTag.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Comics (type 8) open the reader for this item and column; every other type opens the photo
     * preview with all image URLs.
     */
    private void goToPictureUI(){
        if(info.getTypeId() == 8){
            int findcolumnId= info.getFindcolumnId();
            int infoId=info.getInfoId();

            Intent intent= ComicsReadActivity.startAction(mBaseActivity,infoId,findcolumnId);
            mBaseActivity.startActivity(intent);
        }else {
            Intent i = new Intent(mBaseActivity, PhotoPreviewActivity.class);
            // The cast requires getImgPath() to return an ArrayList.
            i.putStringArrayListExtra("imageList", (ArrayList<String>) info.getImgPath());
            mBaseActivity.startActivity(i);
        }
    }

    /**
     * Any other network state opens the video screen directly with the player HTML.
     */
    private void playVideo() {
        //移动数据网络下，播放视频。提示用户流量可能不足，用户选择是否继续播放。
        if(NewrokUtils.getConnectedType(mBaseActivity)==2){
            showPlayVideoDialog();

        }else {//其他网络直接播放视频
            Intent i = new Intent(mBaseActivity, VideoActivity.class);
            i.putExtra("VideoData", info.getV_html());
            mBaseActivity.startActivity(i);
        }
    }

    /**
     * Shows a toast instead of the market dialog when no market is listed, even if the item has a
     * direct URL.
     */
    private void downLoadApp(){
        if(appMarket == null || appMarket.size() == 0){
            ZandoJiToast.shows(mBaseActivity, "无下载地址", Toast.LENGTH_SHORT);
        }else{
            showDownloadAppDialog();
        }
    }

    private void showShareDialogUI(){
        // Own posts get the delete action and profile pages the report action, both with the row
        // position. Every other screen gets the report action with no position.
        if(plat == PLAT.MY_TOUGAO || plat == PLAT.USER_HOME) {
            Intent intent = new Intent(mBaseActivity, SocialShareActivity.class);
            intent.putExtra("share_info", info);
            intent.putExtra("action", plat == PLAT.MY_TOUGAO ? SocialShareActivity.ACTION_DELETE : SocialShareActivity.ACTION_INFORM_AGAINST);
            intent.putExtra("position", position);
            mBaseActivity.startActivity(intent);
        }else {
            Intent intent = new Intent(mBaseActivity, SocialShareActivity.class);
            intent.putExtra("share_info",info);
            intent.putExtra("action", plat == PLAT.MY_TOUGAO ? SocialShareActivity.ACTION_DELETE : SocialShareActivity.ACTION_INFORM_AGAINST);
            mBaseActivity.startActivity(intent);
        }
    }

    /**
     * Inside the details screen this opens the keyboard for a reply; elsewhere it opens details
     * with the flag that jumps to the comment list.
     */
    private void goToDetailsAndReplayUI(){
        if(mBaseActivity instanceof HomeDetailsActivity){
            ((HomeDetailsActivity)mBaseActivity).showAutoOpenSoftKeyBoard();
        }else{
            Intent detailsIntent = new Intent(mBaseActivity, HomeDetailsActivity.class);
            detailsIntent.putExtra("content", info);
            detailsIntent.putExtra("infoId", info.getInfoId());
            detailsIntent.putParcelableArrayListExtra("APPMARKET", appMarket);
            detailsIntent.putExtra("go_to_comment_list", true);
            mBaseActivity.startActivity(detailsIntent);
        }
    }

    private void goToAdUI(){
        // The ad URL must be non-null, since endsWith() is called on it directly.
        Log.i(TAG, "##### goToAdUI: ==="+adv.getUrl()+"=="+"广告id ==" + adv.getAdvId());
        // A URL ending in .apk is downloaded through the ad download service; any other URL opens
        // in the in-app browser.
        if(adv.getUrl().endsWith(".apk")){
            DownloadAdService.downloadAPP(mBaseActivity, adv.getTitle(), adv.getUrl());
        }else{
            Intent adIntent = new Intent(mBaseActivity, WebActivity.class);
            adIntent.putExtra("url", adv.getUrl());
            adIntent.putExtra("title", adv.getTitle());
            mBaseActivity.startActivity(adIntent);
        }
    }

    /**
     * Does nothing when already on the details screen, so tapping the text there does not stack
     * another copy.
     */
    private void goToDetailsUI(){
        if(!(mBaseActivity instanceof HomeDetailsActivity)){
            Intent detailsIntent = new Intent(mBaseActivity, HomeDetailsActivity.class);
            detailsIntent.putExtra("content", info);
            detailsIntent.putExtra("infoId", info.getInfoId());
            detailsIntent.putParcelableArrayListExtra("APPMARKET", appMarket);
            mBaseActivity.startActivity(detailsIntent);
        }
    }

    /**
     * The author target depends on the type: comics open the comic detail, hot types 10 to 12 open
     * the special column by column id, and all others open the user's home page.
     */
    private void goToUserHomeUI(){

        int typeId = info.getTypeId();
        int findcolumnId= info.getFindcolumnId();
        String avatar=info.getAvatar();

        String nickName= info.getNickName();

        if(typeId == 8){
            Intent intent = new Intent(mBaseActivity, ComicsDetailActivity.class);
            intent.putExtra("findId",findcolumnId);
            intent.putExtra("avatar",avatar);
            intent.putExtra("nickName",nickName);
            mBaseActivity.startActivity(intent);
        }else if(typeId == 10 || typeId == 11 || typeId == 12){
            Intent intent = new Intent(mBaseActivity, SpecialColumnActivity.class);
            intent.putExtra("findId",findcolumnId);
            intent.putExtra("avatar",avatar);
            intent.putExtra("nickName",nickName);
            mBaseActivity.startActivity(intent);
        }else{
            Intent userHomeIntent = new Intent(mBaseActivity, UserHomeActivity.class);
            userHomeIntent.putExtra("userId", info.getUserId());
            userHomeIntent.putExtra("userAvatar", avatar);
            userHomeIntent.putExtra("mNickName", info.getNickName());
            mBaseActivity.startActivity(userHomeIntent);
        }

    }

    private void showPlayVideoDialog() {
        // The dialog builds its content in its constructor. setCanceledOnTouchOutside(false) runs
        // after that and overrides the true set there.
        dialog = new PlayVideoDialog(mBaseActivity, R.style.MyDialogStyle);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 通知刷新
     */
    private void sendDataNotify(){
        // The details screen does not broadcast, so updates only flow from list rows to listeners
        // of the "NewDataAdapter" action.
        Log.i(TAG, "##### sendDataNotify: 发送广播！");
        if(!(mBaseActivity instanceof HomeDetailsActivity)){
            // Only the counters, collect flag, operate state and id are sent, enough for a
            // receiver to update its copy of the item.
            UpdateContentBean updateContentBean = new UpdateContentBean();
            updateContentBean.setComments(info.getComments());
            updateContentBean.setIsCollect(info.getIsCollect());
            updateContentBean.setOperate(info.getOperate());
            updateContentBean.setPraise(info.getPraise());
            updateContentBean.setTread(info.getTread());
            updateContentBean.setContentId(info.getInfoId());
            Intent intent = new Intent("NewDataAdapter");
            intent.putExtra("contentBean", updateContentBean);
            mBaseActivity.sendBroadcast(intent);
        }
    }

    /**
     * Needs both a user id and a session id. The current collect flag (1 or 0) is sent, and
     * collectCallback flips the local flag only after success.
     */
    private void collect(){
        if(BaseConstant.USER_ID == 0 || StringUtils.isEmpty(BaseConstant.SESSION_ID)){
            ZandoJiToast.shows(mBaseActivity, "请先登录喔~", Toast.LENGTH_LONG);
            return;
        }
        int isCollect = 0;
        if(info.getIsCollect() == 1){
            isCollect = 1;
        }
        requestCollection(isCollect);
    }

    /**
     * 顶操作
     */
    private void praise(){
        // Praising is allowed from the neutral or tread state. When operate is already 1, only a
        // toast is shown.
        if(BaseConstant.USER_ID == 0 || StringUtils.isEmpty(BaseConstant.SESSION_ID)){
            ZandoJiToast.shows(mBaseActivity, "请先登录喔~", Toast.LENGTH_LONG);
            return;
        }
        if(info.getOperate() != 1){
            requestData(1, praiseCallback);
        }else{
            ZandoJiToast.shows(mBaseActivity, "你已赞过喔~", Toast.LENGTH_LONG);
        }
    }

    /**
     * 踩操作
     */
    private void step(){
        // Mirror of praise(): operate 2 means already treaded, and the request uses actType 2.
        if(BaseConstant.USER_ID == 0 || StringUtils.isEmpty(BaseConstant.SESSION_ID)){
            ZandoJiToast.shows(mBaseActivity, "请先登录喔~", Toast.LENGTH_LONG);
            return;
        }
        if(info.getOperate() != 2){
            requestData(2, stepCallback);
        }else{
            ZandoJiToast.shows(mBaseActivity, "你已踩过喔~", Toast.LENGTH_LONG);
        }
    }

    private void requestData(int actType, CommonCallback<ZanDouJiDataBean> callback){
        // Same endpoint as the other calls, told apart by interfaceName. commit() runs after every
        // parameter is added and before the post.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(mBaseActivity, "http://api.example/api/index.php");
        params.addRequestParams("interfaceName", "setOperate");
        params.addRequestParams("actType", actType);
        params.addInfoParams("infoId", info.getInfoId());
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.commit();
        mBaseActivity.mHttpConnect.post(params, callback);
    }

    private void requestCollection(int collect){
        // isCollect carries the state before the tap, for example 1 when un-collecting.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(mBaseActivity, "http://api.example/api/index.php");
        params.addRequestParams("interfaceName", "setCollection");
        params.addInfoParams("infoId", info.getInfoId());
        params.addInfoParams("isCollect", collect);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.commit();
        mBaseActivity.mHttpConnect.post(params, collectCallback);
    }

    /**
     * 广告统计点击次数
     */
    private void adStatisticsNum(String advId) {
        // Fire-and-forget click count; advCallback only logs the outcome.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(mBaseActivity, "http://api.example/api/index.php");
        params.addRequestParams("interfaceName", "advCount");
        params.addAdvParams("advId", advId);
        params.commit();
        mBaseActivity.mHttpConnect.post(params, advCallback);
    }

    /**
     * Filled by getGlobalVisibleRect() on the tapped praise or tread button, so the success
     * animation starts from that button's on-screen corner.
     */
    private Rect rect;

    /**
     * Runs on the reply to a tread request. Success stores operate 2, adds one tread, redraws and
     * broadcasts; failure shows the server's reason.
     */
    private CommonCallback<ZanDouJiDataBean> stepCallback = new CommonCallback<ZanDouJiDataBean>() {

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if(result.getResult().isSuccess()){
                info.setOperate(2);
                info.setTread(info.getTread() + 1);
                displayEvaluate();
                sendDataNotify();
                // Uses the rect captured at tap time. A later tap before the reply arrives moves
                // the animation to that button.
                ZandoJiOperateAnimate.showStep(mBaseActivity, rect.left, rect.top);
            }else{
                String resultDescr = result.getResult().getResultDescr();
                ZandoJiToast.shows(mBaseActivity, resultDescr, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Any transport error shows the generic no-network message.
            ZandoJiToast.shows(mBaseActivity, mBaseActivity.getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

    };

    /**
     * Same flow as stepCallback for praise: operate becomes 1 and praise goes up by one, for
     * example 12 to 13.
     */
    private CommonCallback<ZanDouJiDataBean> praiseCallback = new CommonCallback<ZanDouJiDataBean>() {

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if(result.getResult().isSuccess()){
                info.setOperate(1);
                info.setPraise(info.getPraise() + 1);
                displayEvaluate();
                sendDataNotify();
                ZandoJiOperateAnimate.showPraise(mBaseActivity, rect.left, rect.top);
            }else{
                ZandoJiToast.shows(mBaseActivity, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ZandoJiToast.shows(mBaseActivity, mBaseActivity.getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

    };

    /**
     * On success the local flag flips (0 to 1 or 1 to 0) and the button, toast and broadcast
     * follow the new value.
     */
    private CommonCallback<ZanDouJiDataBean> collectCallback = new CommonCallback<ZanDouJiDataBean>() {

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if(result.getResult().isSuccess()){
                info.setIsCollect(info.getIsCollect() == 1 ? 0: 1);
                collection.setCompoundDrawablesWithIntrinsicBounds(info.getIsCollect() == 0?R.mipmap.card_btn_collect_nor:R.mipmap.card_btn_collect_press,0,0,0);
                collection.setText(info.getIsCollect() == 0 ? "收藏" : "已收藏");
                sendDataNotify();
                Log.i(TAG, "##### onSuccess: 收藏后条目的状态："+info.toString());
                ZandoJiToast.shows(mBaseActivity, info.getIsCollect() == 1 ? "添加收藏" : "取消收藏", Toast.LENGTH_SHORT);
                // Only a new collect, on account type 2 with share mode on, goes on to share. The
                // handler posts message 3 and then calls share(shareImgUrl).
                if(info.getIsCollect() == 1  && BaseConstant.AC_TYPE == 2 && isShareModel) {
                    mHandler.sendEmptyMessage(3);
                }
            }else{
                ZandoJiToast.shows(mBaseActivity, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ZandoJiToast.shows(mBaseActivity, mBaseActivity.getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

    };

    /**
     * Logging only: the ad counter result never changes the UI.
     */
    private CommonCallback<ZanDouJiDataBean> advCallback = new CommonCallback<ZanDouJiDataBean>() {

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            Log.i(TAG, "##### onSuccess:  ===================dddddddddddddddddddddd" + result);
            if(result.getResult().isSuccess()){
               Log.i(TAG, "##### onSuccess:  === 统计点击广告次数成功！");
            }else {
                String resultDescr = result.getResult().getResultDescr();
                Log.i(TAG, "##### onSuccess:  === 统计点击次数出错啦！" + resultDescr);
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError:  ==========aaaaaaaaaaa");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

            Log.i(TAG, "##### onCancelled:  =========bbbbbbbbbb" + cex);
        }

        @Override
        public void onFinished() {

            Log.i(TAG, "##### onFinished:  ========ccccccccccccccccc");
        }

    };

    /**
     * Shared by every clickable widget in every layout and dispatched by view id, so any new
     * clickable id needs a case here.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ItemType_PlayerBut:
                    playVideo();
                    break;
                case R.id.ItemType_Download_But :
                    downLoadApp();
                    break;
                case R.id.ItemType_Share_But:
                    showShareDialogUI();
                    break;
                case R.id.ItemType_Step_But:
                    // The button's position is recorded before the request so the success
                    // animation can start there.
                    v.getGlobalVisibleRect(rect);
                    step();
                    break;
                case R.id.ItemType_Praise_But:
                    v.getGlobalVisibleRect(rect);
                    praise();
                    break;
                case R.id.ItemType_Discuss_But:
                    goToDetailsAndReplayUI();
                    break;
                case R.id.ItemType_Image:
                    goToPictureUI();
                    break;
                case R.id.ItemType_Name_Text:
                case R.id.ItemType_Portrait_Image:
                    goToUserHomeUI();
                    break;
                case R.id.ItemType_Content_Text:
                    goToDetailsUI();
                    break;
                case R.id.ItemType_AdImage:
                    // The click is counted first, then the ad opens; the count does not wait for
                    // its reply.
                    adStatisticsNum(adv.getAdvId());
                    goToAdUI();
                    break;
                case R.id.ItemType_Collection_Text:
                    collect();
                    break;
            }
        }
    };

    /**
     * Warning shown before playing video in the network case tested in playVideo(); continuing
     * opens the same video screen as the direct path.
     */
    private class PlayVideoDialog extends Dialog {
        public PlayVideoDialog(Context context, int theme) {
            super(context, theme);
            showWarnDialog();
        }

        private void showWarnDialog() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_net_connect_warn_dialog, null,false);

            // The title feature must be requested before setContentView(), or the window raises an
            // error.
            requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
            setContentView(view);
            setCanceledOnTouchOutside(true);

            TextView tv_continuePlay_video= (TextView) view.findViewById(R.id.tv_continuePlay_video);
            TextView tv_cancelPlay_video= (TextView) view.findViewById(R.id.tv_cancelPlay_video);
            tv_continuePlay_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses through the outer field, which showPlayVideoDialog() set to this
                    // dialog.
                    dialog.dismiss();
                    //继续播放
                    Intent i = new Intent(mBaseActivity, VideoActivity.class);
                    i.putExtra("VideoData", info.getV_html());
                    mBaseActivity.startActivity(i);
                }
            });
            tv_cancelPlay_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


        }
    }

    /**
     * Queues the share step; message 3 is the only one handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    share(shareImgUrl);
                    break;
            }
        }
    };

    //分享内容
    private void share(String imgUrl){
        // Looks for a local copy of the image to attach. Types 1 and 3 try Fresco's main disk
        // cache first, then every type tries Universal Image Loader's disk cache, and with no file
        // found the share goes out with an empty path.
        ShareUtil shareUtil = new ShareUtil();
        if(!TextUtils.isEmpty(imgUrl)){
            if(info.getTypeId()== 1 || info.getTypeId()== 3) {
                ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(imgUrl));
                // The key is built the same way Fresco builds it when loading, so an image already
                // shown in the row is found on disk.
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, mBaseActivity);
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
                if (resource != null) {
                    File file = ((FileBinaryResource) resource).getFile();
                    if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                        shareUtil.collectInfo(info, mBaseActivity, file.getAbsolutePath());
                        return;
                    }
                }
            }
            File file = mImageLoader.getDiskCache().get(imgUrl);
            if(file != null && !TextUtils.isEmpty(file.getAbsolutePath())){
                shareUtil.collectInfo(info, mBaseActivity, file.getAbsolutePath());
                return;
            }
        }
        shareUtil.collectInfo(info, mBaseActivity, "");
    }

    /**
     * Markets 1 to 3 open their URL with a VIEW intent. Any other id, including the direct entry
     * with id 0, is handled as an APK stored under the app's external Downloads folder.
     */
    private void downloadApp(String appUrl, int marketId){
        if(TextUtils.isEmpty(appUrl)){
            ZandoJiToast.shows(mBaseActivity, "无下载地址", Toast.LENGTH_LONG);
        }else if(marketId == 1 || marketId == 2 || marketId == 3){
            Intent appIntent = new Intent();
            appIntent.setAction("android.intent.action.VIEW");
            appIntent.setData(Uri.parse(appUrl));
            mBaseActivity.startActivity(appIntent);
        }else{
            // The file name is the text after the last separator; for example ".../files/game.apk"
            // becomes "game.apk".
            String name = appUrl.substring(appUrl.lastIndexOf(File.separator)+1);
            File appFile  = new File(mBaseActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            // An existing file is opened with the package installer and the item is marked as
            // downloaded.
            if(appFile.exists()){
                Uri uri = Uri.fromFile(appFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                mBaseActivity.startActivity(intent);
                info.setAppDownloadStatus(InfoBean.DownloadStatus.SUCCESS);
            }else{
                // The DOWNLOADING status keeps a second tap from starting another download of the
                // same item.
                if(info.getAppDownloadStatus() == InfoBean.DownloadStatus.DOWNLOADING){
                    ZandoJiToast.shows(mBaseActivity, info.getAppName()+"正在下载", Toast.LENGTH_SHORT);
                }else{
                    Intent intent = new Intent(mBaseActivity, DownloadAppService.class);
                    intent.putExtra("appName", info.getAppName());
                    intent.putExtra("appUrl", info.getUrl());
                    // Sends the icon's cached bitmap, which needs the drawing cache turned on in
                    // initAppView().
                    intent.putExtra("img", appIcon.getDrawingCache());
                    mBaseActivity.startService(intent);
                    info.setAppDownloadStatus(InfoBean.DownloadStatus.DOWNLOADING);
                }
            }
        }
    }

    private void showDownloadAppDialog() {
        // Built again on each call, so the list always reflects the current item and market list.
        appMarketDialog = new ChooseAppMarketDialog(mBaseActivity, R.style.MyDialogStyle);
        if(appMarketDialog.isShowing()){
            appMarketDialog.dismiss();
        }
        appMarketDialog.show();
    }

    /**
     * Offers one button per market, plus a direct-download entry when the item has its own URL.
     */
    private class ChooseAppMarketDialog extends Dialog {
        private LinearLayout ll_showAppMarket;
        public ChooseAppMarketDialog(Context context, int theme){
            super(context,theme);
            showChooseMarketDialog();
        }
        private View createAppView(AppMarketBean bean){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(20,0,10,0);
            View v = LayoutInflater.from(mBaseActivity).inflate(R.layout.view_item_appmarket,null);
            v.setPadding(10,0,20,0);
            v.setLayoutParams(params);
            ImageView img = (ImageView) v.findViewById(R.id.appIcon_img);
            if(! TextUtils.isEmpty(bean.getIcon())){
                mImageLoader.displayImage(bean.getIcon(), img, optionPortrait);
            }
            TextView text = (TextView) v.findViewById(R.id.appName_text);
            text.setText(bean.getTitle());
            return v;
        }

        private void showChooseMarketDialog(){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_appmarket_dialog,null, false);
            requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
            setContentView(view);
            setCanceledOnTouchOutside(true);
            ll_showAppMarket = (LinearLayout) view.findViewById(R.id.ll_showAppMarket);
            final ArrayList<AppMarketBean> appMarketBeanArrayList = new ArrayList<>();
            // Works on a copy, so appending the direct entry leaves the shared appMarket list
            // unchanged.
            appMarketBeanArrayList.addAll(appMarket);
            if(! TextUtils.isEmpty(info.getUrl())){
                AppMarketBean bean = new AppMarketBean();
                bean.setTitle(mBaseActivity.getResources().getString(R.string.download));
                bean.setUrl(info.getUrl());
                // Market id 0 sends the direct entry down the local-file branch of downloadApp().
                bean.setMarketId(0);
                appMarketBeanArrayList.add(bean);
            }
            // Views are added in list order, so child i of the container matches entry i in the
            // click loop below.
            for(AppMarketBean bean : appMarketBeanArrayList){
                ll_showAppMarket.addView(createAppView(bean));
            }
            for(int i = 0; i< appMarketBeanArrayList.size(); i++){
                // The index is copied into a final local so that each listener keeps its own
                // entry.
                final int finalI = i;
                ll_showAppMarket.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadApp(appMarketBeanArrayList.get(finalI).getUrl(),
                                appMarketBeanArrayList.get(finalI).getMarketId());
                        appMarketDialog.dismiss();
                    }

                });
            }
        }
    }
}
