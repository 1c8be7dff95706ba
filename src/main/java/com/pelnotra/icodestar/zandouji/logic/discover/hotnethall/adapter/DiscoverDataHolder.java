/*
 * Builds and fills one feed item's view for four content types (type ids 8, 10, 11 and 12) and
 * handles the item's collect, praise, step, share, detail, photo and video actions. A caller
 * constructs it, passes a HomeListBean with setHomeListBean (and optionally setEventBusTag), then
 * calls getConvertView before displayUI, because displayUI writes into the widget fields that the
 * view-building step fills in. Praise, step and collect post a request through the host activity's
 * connection. Their callbacks update the shared InfoBean, redraw the affected buttons and
 * broadcast the new counters. A successful collect in share mode posts a message to a Handler,
 * which shares the first image from whichever disk cache holds it.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.base.CompatBaseActivity;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.ReviewBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsReadActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.HomeDetailsActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.VideoActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.SocialShareActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ShareUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiOperateAnimate;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyLinearLayout;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.CustomProgressBarDrawable;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.PhotoPreviewActivity;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.Size;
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

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Fields such as time, content, contentImage and downloadNum always point at widgets of the layout
 * inflated most recently. Each of the four layouts is inflated at most once per holder and then
 * reused.
 */
public class DiscoverDataHolder {
    /**
     * Intent extra key under which goToDetailsUI passes the value 150 to the details screen.
     */
    public static final String DISCOVER_INFO = "discover_info";
    private static final String TAG = DiscoverDataHolder.class.getSimpleName();
    private Context mBaseActivity;
    private View comicView;
    private View videoView;
    private View jokesPictureView;
    private View jokesTextView;
    private TextView time = null, downloadNum;
    private TextView collection = null;
    private TextView content = null;
    private TextView imageTag, imageGif;
    private SimpleDraweeView contentImage = null;
    private ReplyLinearLayout reply = null;
    private String shareImgUrl = null;
    public TextView shareBut = null;
    private Button step = null, praise = null, discuss = null, playerBut;
    private GifView stepGif = null;
    private GifView praiseGif = null;
    /**
     * Filled with the tapped button's on-screen bounds just before a praise or step request. The
     * success callback reads left and top from it to position the animation.
     */
    private Rect rect;
    private RelativeLayout Rl_WebView, loadedImageLayout;
    private VideoWebView webView;
    /**
     * Parsed by displayImg before it builds the image controller, so controllerListener can read
     * it when the final image arrives.
     */
    private Size imageSize;
    private InfoBean info;
    /**
     * Held in a field so the dialog's own button listeners can dismiss it.
     */
    private PlayVideoDialog dialog;
    private ArrayList<ReviewBean> replayBeanList;
    private ImageLoader mImageLoader;
    private SharedPreferences sp;
    private boolean isShareModel;
    private DisplayImageOptions optionContent;
    private int mType;
    private int mFindId;
    private String tag;
    /**
     * Runs when the image has finished loading. The GIF marker is hidden first and shown again
     * only for an animated image. Animation starts only on Wi-Fi or when the Wi-Fi-only setting is
     * off. The large-image tag appears only when image info exists and imageSize reports a large
     * image.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            if (imageGif != null) {
                imageGif.setVisibility(View.GONE);
            }
            if (animatable != null) {
                //动画图片播放
                if (NetworkUtils.isConnectWifi(mBaseActivity) || !BaseConstant.IS_WIFI_MODEL) {
                    animatable.start();
                }
                if (imageGif != null) {
                    imageGif.setVisibility(View.VISIBLE);
                }
            }
            if (imageInfo != null && imageTag != null && imageSize.isLargeImage()) {
                imageTag.setVisibility(View.VISIBLE);
            } else if (imageTag != null) {
                imageTag.setVisibility(View.GONE);
            }

        }
    };
    /**
     * Routes every clickable widget of the item by view id. The content text and the discuss
     * button both open details, and the id decides whether the comment list is requested.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ItemType_Collection_Text:
                    collect();
                    break;
                case R.id.ItemType_Content_Text:
                    goToDetailsUI(v.getId());
                    break;
                case R.id.ItemType_Image:
                    goToPhotoUI();
                    break;
                case R.id.ItemType_Share_But:
                    showShareDialog();
                    break;
                case R.id.ItemType_Step_But:
                    // The bounds must be captured before step() starts the request, because the
                    // success callback reads rect later.
                    v.getGlobalVisibleRect(rect);
                    step();
                    break;
                case R.id.ItemType_Praise_But:
                    v.getGlobalVisibleRect(rect);
                    praise();
                    break;
                case R.id.ItemType_Discuss_But:
                    goToDetailsUI(v.getId());
                    break;
                case R.id.ItemType_PlayerBut:
                    playWebVideo();
                    break;
            }
        }
    };

    /**
     * findId is passed on only when a comic is opened in goToPhotoUI. type is stored but not read
     * in this class.
     */
    public DiscoverDataHolder(Context baseActivity, int type, int findId) {
        mBaseActivity = baseActivity;
        mType = type;
        mFindId = findId;
        rect = new Rect();
        initImageOptions();
    }

    private void initImageOptions() {
        // The share-mode flag defaults to true when it has never been saved. It is read once here,
        // so a change made later is not seen by this holder.
        sp = mBaseActivity.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
        isShareModel = sp.getBoolean("is_share_model", true);
        mImageLoader = ImageLoader.getInstance();
        optionContent = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Sets a static flag, which affects every CustomProgressBarDrawable and not just this
        // item's. It reflects connectivity only at the moment this holder is constructed.
        if (!NetworkUtils.isConnectInternet(mBaseActivity)) {
            CustomProgressBarDrawable.NO_NETWORK = true;
        } else {
            CustomProgressBarDrawable.NO_NETWORK = false;
        }
    }

    /**
     * Replaces both the item data and its reviews. setInfoId, by contrast, replaces only the data.
     * info must not be null here, because toString is called on it for the log line.
     */
    public void setHomeListBean(HomeListBean homeListBean) {
        info = homeListBean.getInfo();
        Log.i(TAG, "##### setHomeListBean:  信息：" + info.toString());
        replayBeanList = homeListBean.getReview();
    }


    /**
     * Picks the layout for the item's type id, inflating it on first use and returning the cached
     * view afterwards. Any other type id returns null. Ids 11 and 12 inflate the same layout
     * resource but keep separate view instances.
     */
    public View getConvertView() {
        View view = null;
        switch (info.getTypeId()) {
            case 8: // 漫画
                if (comicView == null) {
                    initComicView();
                }
                view = comicView;
                break;
            case 10: // 视频
                if (videoView == null) {
                    initVideoView();
                }
                view = videoView;
                break;
            case 11: // 搞笑图片
                if (jokesPictureView == null) {
                    initJokesPictureView();
                }
                view = jokesPictureView;
                break;
            case 12: // 段子
                if (jokesTextView == null) {
                    initJokesTextView();
                }
                view = jokesTextView;
                break;
        }
        return view;
    }


    private void initComicView() {
        // Inflated with a null parent, so the caller must attach the view. Layout params from the
        // XML root are not applied until then.
        comicView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_special_comic, null);
        initTop(comicView);
        initBottom(comicView);

        //analyze img
        downloadNum = (TextView) comicView.findViewById(R.id.ItemType_ImageNumer_Text);
        contentImage = (SimpleDraweeView) comicView.findViewById(R.id.ItemType_Image);

        // The lookups may return null if the layout lacks the view, so the listener and hierarchy
        // are guarded.
        if (contentImage != null)
            contentImage.setOnClickListener(onClickListener);
        imageTag = (TextView) comicView.findViewById(R.id.ItemType_ImageTag);
        imageGif = (TextView) comicView.findViewById(R.id.tv_image_gif);
        loadedImageLayout = (RelativeLayout) comicView.findViewById(R.id.rl_image_loaded);
        if (contentImage != null) {
            // The cast assumes the context passed to the constructor is an Activity.
            contentImage.setHierarchy(ImageOptionUtils.initHierarchy((Activity) mBaseActivity));
        }
    }

    /**
     * Video items show an embedded web page. Rl_WebView covers it until the page finishes loading,
     * then onPageFinished hides it.
     */
    private void initVideoView() {
        videoView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_spacial_video, null);
        initTop(videoView);
        initBottom(videoView);
        // 内容
        webView = (VideoWebView) videoView.findViewById(R.id.ItemType_WebView);
        playerBut = (Button) videoView.findViewById(R.id.ItemType_PlayerBut);
        Rl_WebView = (RelativeLayout) videoView.findViewById(R.id.Rl_WebView);
        playerBut.setOnClickListener(onClickListener);
        Rl_WebView.setVisibility(View.VISIBLE);
        // JavaScript is enabled so the embedded player HTML can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Rl_WebView.setVisibility(View.GONE);
            }
        });

    }

    private void initJokesPictureView() {
        jokesPictureView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_special_jokes, null);
        initTop(jokesPictureView);
        initBottom(jokesPictureView);

        downloadNum = (TextView) jokesPictureView.findViewById(R.id.ItemType_ImageNumer_Text);
        contentImage = (SimpleDraweeView) jokesPictureView.findViewById(R.id.ItemType_Image);
        if (contentImage != null) {
            contentImage.setOnClickListener(onClickListener);
        }
        imageTag = (TextView) jokesPictureView.findViewById(R.id.ItemType_ImageTag);
        imageGif = (TextView) jokesPictureView.findViewById(R.id.tv_image_gif);
        loadedImageLayout = (RelativeLayout) jokesPictureView.findViewById(R.id.rl_image_loaded);

        if (contentImage != null) {
            contentImage.setHierarchy(ImageOptionUtils.initHierarchy((Activity) mBaseActivity));
        }
    }

    /**
     * Unlike the picture variant, no image hierarchy is set here, since displayJokesText hides the
     * image view.
     */
    private void initJokesTextView() {
        jokesTextView = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_type_special_jokes, null);
        initTop(jokesTextView);
        initBottom(jokesTextView);

        downloadNum = (TextView) jokesTextView.findViewById(R.id.ItemType_ImageNumer_Text);
        contentImage = (SimpleDraweeView) jokesTextView.findViewById(R.id.ItemType_Image);
        if (contentImage != null) {
            contentImage.setOnClickListener(onClickListener);
        }
        imageTag = (TextView) jokesTextView.findViewById(R.id.ItemType_ImageTag);
        imageGif = (TextView) jokesTextView.findViewById(R.id.tv_image_gif);
        loadedImageLayout = (RelativeLayout) jokesTextView.findViewById(R.id.rl_image_loaded);
    }

    private void initTop(View root) {
        time = (TextView) root.findViewById(R.id.ItemType_Time_Text);
        // The collect control is cast to Button and stored in a TextView field. This works because
        // Button is a TextView.
        collection = (Button) root.findViewById(R.id.ItemType_Collection_Text);
        collection.setOnClickListener(onClickListener);
        content = (TextView) root.findViewById(R.id.ItemType_Content_Text);
        content.setOnClickListener(onClickListener);
    }

    private void initBottom(View root) {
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
     * The collection, evaluate and reply sections are filled only for the four known type ids. The
     * type-specific body follows. Nothing happens while info is null.
     */
    public void displayUI() {
        if (info != null) {
            int  typeId = info.getTypeId();
            Log.i(TAG, "##### displayUI:  typeId == " + typeId);
            if (typeId == 8 ||
                    typeId == 10 ||
                    typeId == 11 ||
                    typeId == 12) {
                displayCollection();
                displayEvaluate();
                displayReply();
            }
            switch (typeId) {
                case 8:
                    displayImg();
                    break;
                case 10:
                    displayVideo();
                    break;
                case 11:
                    displayImg();
                    break;
                case 12:
                    displayJokesText();
                    break;
            }
        }
    }

    /**
     * Text-only items show only the text. The image counter and image view are hidden.
     */
    private void displayJokesText() {
        content.setText(info.getContent());
        downloadNum.setVisibility(View.GONE);
        contentImage.setVisibility(View.GONE);
    }

    private void displayImg() {
        // The counter is hidden (INVISIBLE, so it still takes up space) for a null list or exactly
        // one image. With three paths it shows "3". An empty non-null list falls into the else
        // branch and shows "0".
        if (info.getImgPath() == null || info.getImgPath().size() == 1) {
            downloadNum.setVisibility(View.INVISIBLE);
        } else {
            downloadNum.setVisibility(View.VISIBLE);
            downloadNum.setText(String.valueOf(info.getImgPath().size()));
        }
        List<String> url = info.getImgPath();
        if (url != null && !url.isEmpty()) {
            // The first path doubles as the share image, which share() later looks up in the disk
            // caches.
            shareImgUrl = url.get(0);
            if (loadedImageLayout != null) {
                loadedImageLayout.setVisibility(View.VISIBLE);
            }
            if (contentImage != null) {
                String imgUrl = shareImgUrl;
                Uri imgUri = Uri.parse(imgUrl);
                // The height is parsed from the URL before loading, so the view can be sized in
                // advance. When no positive height comes back, no controller is set and the image
                // view keeps whatever it showed before.
                imageSize = ImageOptionUtils.parseHeightFromImageUrl((Activity) mBaseActivity, imgUrl, false);
                if (imageSize != null && imageSize.getHeight() > 0) {
                    ((RelativeLayout.LayoutParams) contentImage.getLayoutParams()).height = imageSize.getHeight();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(imgUri)
                            .setControllerListener(controllerListener)
                            .build();
                    contentImage.setController(controller);
                }
                // Only reached when contentImage exists, so a layout without an image view leaves
                // the content text unchanged.
                content.setText(info.getContent());
            }
        } else {
            if (loadedImageLayout != null) {
                loadedImageLayout.setVisibility(View.GONE);
            }
        }
    }

    private void displayVideo() {
        this.content.setText(info.getContent());
        if (!TextUtils.isEmpty(info.getV_html())) {
            Log.i(TAG, "##### displayVideo: 视频源：" + info.getV_html());
            // The HTML is loaded with a fixed base URL so relative references in the player markup
            // resolve against that origin. Empty HTML leaves the page untouched.
            webView.loadDataWithBaseURL("http://www.youku.com/",
                    info.getV_html(), "text/html", "utf-8", "");
        }
    }


    private void displayCollection() {
        this.time.setText(DateUtils.getFormatDate(info.getCreatetime()));
        // A logged-out user (USER_ID below 1) always sees the uncollected icon and label, whatever
        // isCollect holds. The same nested condition picks both the icon and the text.
        collection.setCompoundDrawablesWithIntrinsicBounds(BaseConstant.USER_ID < 1 ? R.mipmap.card_btn_collect_nor : info.getIsCollect() == 0 ?
                R.mipmap.card_btn_collect_nor : R.mipmap.card_btn_collect_press, 0, 0, 0);
        collection.setText(BaseConstant.USER_ID < 1 ? "收藏" : info.getIsCollect() == 0 ? "收藏" : "已收藏");
    }


    /**
     * 评论
     */
    private void displayReply() {
        // The reply area is cleared first in every case, so a recycled view never shows a previous
        // item's reviews.
        if (replayBeanList == null || replayBeanList.size() == 0) {
            reply.clearItem();
            return;
        }
        int replaySize = replayBeanList.size();
        // At most three reviews are shown. For example, 5 reviews give a count of 3, and 2 reviews
        // keep a count of 2. Null entries are skipped without filling the slot with a later
        // review.
        if (replaySize > 3) {
            replaySize = 3;
        }
        if (replayBeanList.size() < replaySize) {
            replaySize = replayBeanList.size();
        }
        reply.clearItem();
        for (int i = 0; i < replaySize; i++) {
            if (replayBeanList.get(i) != null) {
                // The event bus tag comes from setEventBusTag and is null if that was never
                // called.
                reply.setEventBusTag(tag);
                reply.addReviewItem(replayBeanList.get(i), info.getInfoId());
            }
        }
    }


    /**
     * 赞、踩
     */
    private void displayEvaluate() {
        praise.setText(String.valueOf(info.getPraise()));
        step.setText(String.valueOf(info.getTread()));
        // operate 1 marks the praise icon as selected and operate 2 marks the step icon. Both fall
        // back to neutral icons when the user is logged out or operate holds any other value.
        if (BaseConstant.USER_ID > 0 && info.getOperate() == 1) {//赞
            praise.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.p_btn_good_sel, 0, 0, 0);
            step.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_step, 0, 0, 0);
        } else if (BaseConstant.USER_ID > 0 && info.getOperate() == 2) {//踩
            praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_praise, 0, 0, 0);
            step.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.p_btn_bad_sel, 0, 0, 0);
        } else {
            praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_praise, 0, 0, 0);
            step.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_step, 0, 0, 0);
        }
        discuss.setText(String.valueOf(info.getComments()));
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        // Opens the share activity with the whole InfoBean and an action constant defined by that
        // activity.
        Intent shareIntent = new Intent(mBaseActivity, SocialShareActivity.class);
        shareIntent.putExtra("share_info", info);
        shareIntent.putExtra("action", SocialShareActivity.ACTION_INFORM_AGAINST);
        mBaseActivity.startActivity(shareIntent);
    }

    /**
     * 详情内容
     */
    private void goToDetailsUI(int id) {
        //判断是否是HomeDetailsActivity
        if (mBaseActivity instanceof HomeDetailsActivity) {
            ((HomeDetailsActivity) mBaseActivity).showAutoOpenSoftKeyBoard();
        } else {
            Intent detailsIntent = new Intent(mBaseActivity, HomeDetailsActivity.class);
            detailsIntent.putExtra("content", info);
            // Only the discuss button asks the details screen to jump to the comment list. A tap
            // on the content text opens it normally.
            if (id == R.id.ItemType_Discuss_But) {
                detailsIntent.putExtra("go_to_comment_list", true);
            }
            detailsIntent.putExtra(DISCOVER_INFO, 150);
            detailsIntent.putExtra("infoId", info.getInfoId());
            mBaseActivity.startActivity(detailsIntent);
        }
    }

    /**
     * 赞
     */
    private void praise() {
        // Logged in means a non-zero user id and a non-empty session id. The same test guards step
        // and collect. Tapping praise again after a praise only shows a toast, and no request is
        // sent.
        if (BaseConstant.USER_ID != 0 && !StringUtils.isEmpty(BaseConstant.SESSION_ID)) {
            if (info.getOperate() == 1) {
                ZandoJiToast.shows(mBaseActivity, "你已赞过喔~", Toast.LENGTH_LONG);
            } else {
                requestData(1, praiseCallback);
            }
        } else {
            ZandoJiToast.shows(mBaseActivity, "请先登录喔~", Toast.LENGTH_LONG);
        }
    }

    /**
     * 踩
     */
    private void step() {
        if (BaseConstant.USER_ID != 0 && !StringUtils.isEmpty(BaseConstant.SESSION_ID)) {
            if (info.getOperate() == 2) {
                ZandoJiToast.shows(mBaseActivity, "你已踩过喔~", Toast.LENGTH_LONG);
            } else {
                // actType 2 is a step and 1 is a praise, matching the operate values set in the
                // callbacks.
                requestData(2, stepCallback);
            }
        } else {
            ZandoJiToast.shows(mBaseActivity, "请先登录喔~", Toast.LENGTH_LONG);
        }
    }


    /**
     * The request carries the action type, item id, user id and session id. It is sent only when
     * the context is a BaseActivity or a CompatBaseActivity. With any other context, nothing is
     * posted and the callback never runs.
     */
    private void requestData(int actType, CommonCallback<ZanDouJiDataBean> callback) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(mBaseActivity, "http://api.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "setOperate");
        params.addRequestParams("actType", actType);
        params.addInfoParams("infoId", info.getInfoId());
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        // commit() is called before posting. The params are assumed to be finalized by it.
        params.commit();


        if (mBaseActivity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) mBaseActivity;
            baseActivity.mHttpConnect.post(params, callback);
        } else if (mBaseActivity instanceof CompatBaseActivity) {
            CompatBaseActivity compatBaseActivity = (CompatBaseActivity) mBaseActivity;
            compatBaseActivity.mHttpConnect.post(params, callback);
        }
    }


    /**
     * On success the local InfoBean is updated directly: operate becomes 2 and the tread count
     * goes up by one. The buttons are redrawn and other lists are notified. A server-side failure
     * shows the server's description, while a transport error shows the no-network string.
     */
    private CommonCallback<ZanDouJiDataBean> stepCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                info.setOperate(2);
                info.setTread(info.getTread() + 1);
                displayEvaluate();
                sendDataNotify();
                // Uses the rect captured in onClickListener when the step button was tapped.
                ZandoJiOperateAnimate.showStep(mBaseActivity, rect.left, rect.top);
            } else {
                ZandoJiToast.shows(mBaseActivity, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ZandoJiToast.shows(mBaseActivity, mBaseActivity.getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

    };

    /**
     * Mirrors stepCallback for praise. operate becomes 1 and the praise count goes up by one, but
     * the tread count is left as it was.
     */
    private CommonCallback<ZanDouJiDataBean> praiseCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                info.setOperate(1);
                info.setPraise(info.getPraise() + 1);
                displayEvaluate();
                sendDataNotify();
                ZandoJiOperateAnimate.showPraise(mBaseActivity, rect.left, rect.top);
            } else {
                ZandoJiToast.shows(mBaseActivity, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ZandoJiToast.shows(mBaseActivity, mBaseActivity.getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

    };

    public void setEventBusTag(String t) {
        tag = t;
    }

    /**
     * When the connection type reported is 2, a confirmation dialog is shown first. Otherwise the
     * video screen opens directly with the raw player HTML.
     */
    private void playWebVideo() {
        if (NewrokUtils.getConnectedType(mBaseActivity) == 2) {
            showPlayVideoDialog();
        } else {
            Intent i = new Intent(mBaseActivity, VideoActivity.class);
            Log.i(TAG, "##### playWebVideo:  =============网络视频地址 ===" + info.getV_html());
            i.putExtra("VideoData", info.getV_html());
            mBaseActivity.startActivity(i);
        }
    }

    private void showPlayVideoDialog() {
        // Each call creates a new dialog and replaces the field. Disabling cancel-on-outside-touch
        // here overrides the true that showWarnDialog set in the constructor.
        dialog = new PlayVideoDialog(mBaseActivity, R.style.MyDialogStyle);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces only the InfoBean. The review list from the previous setHomeListBean stays as it
     * was.
     */
    public void setInfoId(HomeListBean homeListBean) {
        info = homeListBean.getInfo();
    }

    /**
     * 图片显示
     */
    private void goToPhotoUI() {
        // Comics open the reader by item id and findId. Other types open the photo preview with
        // the full path list. The cast assumes getImgPath returns an ArrayList.
        if (info.getTypeId() == 8) {//漫画显示
            Intent intent = ComicsReadActivity.startAction(mBaseActivity, info.getInfoId(), mFindId);
            mBaseActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(mBaseActivity, PhotoPreviewActivity.class);
            intent.putStringArrayListExtra("imageList", (ArrayList<String>) info.getImgPath());
            mBaseActivity.startActivity(intent);
        }
    }

    /**
     * 收藏
     */
    private void collect() {
        if (BaseConstant.USER_ID != 0 && !StringUtils.isEmpty(BaseConstant.SESSION_ID)) {
            // Sends the current collected state: 1 when already collected, otherwise 0. The
            // success callback then flips the local flag, so 1 becomes 0 and 0 becomes 1.
            requestCollection(info.getIsCollect() != 1 ? 0 : 1);
        } else {
            ZandoJiToast.shows(mBaseActivity, "请先登录喔~", Toast.LENGTH_LONG);
        }
    }


    private void requestCollection(int collect) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(mBaseActivity, "http://api.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "setCollection");
        params.addInfoParams("infoId", info.getInfoId());
        params.addInfoParams("isCollect", collect);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.commit();

        if (mBaseActivity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) mBaseActivity;
            baseActivity.mHttpConnect.post(params, collectCallback);
        } else if (mBaseActivity instanceof CompatBaseActivity) {
            CompatBaseActivity compatBaseActivity = (CompatBaseActivity) mBaseActivity;
            compatBaseActivity.mHttpConnect.post(params, collectCallback);
        }
    }


    /**
     * On success it flips isCollect and redraws the control without the login check used by
     * displayCollection, then broadcasts the counters. The toast differs for adding and removing.
     * An auto-share follows only when the item became collected, AC_TYPE is 2 and share mode is
     * on.
     */
    private CommonCallback<ZanDouJiDataBean> collectCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                info.setIsCollect(info.getIsCollect() == 1 ? 0 : 1);
                collection.setCompoundDrawablesWithIntrinsicBounds(info.getIsCollect() == 0 ?
                        R.mipmap.card_btn_collect_nor : R.mipmap.card_btn_collect_press, 0, 0, 0);
                collection.setText(info.getIsCollect() == 0 ? "收藏" : "已收藏");
                //刷新数据
                sendDataNotify();
                ZandoJiToast.shows(mBaseActivity, info.getIsCollect() == 1 ? "添加收藏" : "取消收藏", Toast.LENGTH_SHORT);
                // 收藏成功后在分享模式下自动分享
                if (info.getIsCollect() == 1 && BaseConstant.AC_TYPE == 2 && isShareModel) {
                    // Sharing goes through the Handler instead of being called directly, so it
                    // runs in a later message on the handler's looper.
                    mHandler.sendEmptyMessage(3);
                }
            } else {
                ZandoJiToast.shows(mBaseActivity, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ZandoJiToast.shows(mBaseActivity, mBaseActivity.getString(R.string.Warning_No_Network), Toast.LENGTH_LONG);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

    };

    /**
     * Created with the no-argument constructor while the holder is being constructed, so it is
     * bound to the looper of the constructing thread. Only message 3 is handled.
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

    /**
     * For comic, text and picture items the image file is looked up first in Fresco's main disk
     * cache. Next comes the Universal Image Loader disk cache, and last an empty path. shareImgUrl
     * is null for items that never ran displayImg, so they share with an empty path.
     */
    private void share(String imgUrl) {

        ShareUtil shareUtil = new ShareUtil();
        if (!TextUtils.isEmpty(imgUrl)) {
            // 漫画、段子、搞笑图片先从Fresco磁盘缓存中取图片文件
            if (info.getTypeId() == 8 || info.getTypeId() == 12 || info.getTypeId() == 11) {
                ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(imgUrl));
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, mBaseActivity);
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
                if (resource != null) {
                    // The cast assumes Fresco's main disk cache returns file-backed resources.
                    File file = ((FileBinaryResource) resource).getFile();
                    if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                        shareUtil.collectInfo(info, (Activity) mBaseActivity, file.getAbsolutePath());
                        return;
                    }
                }
            }
            File file = mImageLoader.getDiskCache().get(imgUrl);
            if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                shareUtil.collectInfo(info, (Activity) mBaseActivity, file.getAbsolutePath());
                return;
            }
        }
        shareUtil.collectInfo(info, (Activity) mBaseActivity, "");
    }

    /**
     * 通知数据刷新
     */
    private void sendDataNotify() {
        //数据更新
        if (!(mBaseActivity instanceof HomeDetailsActivity)) {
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
     * An inner class, so it reads the outer holder's dialog, info and context. Its layout is built
     * in the constructor, before show() is called.
     */
    private class PlayVideoDialog extends Dialog {

        public PlayVideoDialog(Context context, int themeResId) {
            super(context, themeResId);
            showWarnDialog();
        }


        private void showWarnDialog() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_net_connect_warn_dialog, null, false);
            // requestWindowFeature must come before setContentView, or the dialog framework
            // rejects the call.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(view);
            setCanceledOnTouchOutside(true);
            TextView tv_continuePlay_video = (TextView) view.findViewById(R.id.tv_continuePlay_video);
            TextView tv_cancelPlay_video = (TextView) view.findViewById(R.id.tv_cancelPlay_video);
            tv_continuePlay_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss is called on the outer dialog field. It is assigned once the
                    // constructor returns, so it is set by the time any button can be clicked.
                    dialog.dismiss();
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
}
