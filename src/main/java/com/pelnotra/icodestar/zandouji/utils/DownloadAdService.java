/*
 * Shows a timed launch-screen ad and sets up the four bottom-tab icons of the main screen, with
 * both driven by timing data cached in the "boot" SharedPreferences file and by image files in the
 * cache directory. The launch-screen initLoader decides from the cached data whether to show the
 * cached ad image with a countdown or go straight on. It then posts a "boot" request whose
 * callback compares the returned Start and Ui data with the cached values, saves the new timing,
 * and downloads the ad image and sixteen icon files on worker threads. Newly downloaded data only
 * takes effect on a later launch. Static fields (icon paths, built selectors and load flags) are
 * shared between the launch-screen and main-screen instances. onCreate must run before either
 * initLoader overload, because it sets the context, paths and helpers they depend on.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.IndexBean;
import com.pelnotra.icodestar.zandouji.bean.JyBean;
import com.pelnotra.icodestar.zandouji.bean.MyBean;
import com.pelnotra.icodestar.zandouji.bean.NavBean;
import com.pelnotra.icodestar.zandouji.bean.RobotBean;
import com.pelnotra.icodestar.zandouji.bean.StartBean;
import com.pelnotra.icodestar.zandouji.bean.SystemStartBean;
import com.pelnotra.icodestar.zandouji.bean.UiBean;
import com.pelnotra.icodestar.zandouji.bean.XxBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.AdvActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserEditActivity;
import com.pelnotra.icodestar.zandouji.network.OkHttp;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.network.HttpConnect;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xutils.common.Callback;

/**
 * 启动页广告与主界面底部tab图标的下载、缓存与显示
 */
public class DownloadAdService {
    private static final String TAG = "DownloadAdService";
    // ====================================================启动页单独处理的方法、变量们====================================================

    /**
     * SharedPreferences文件名
     */
    private static final String PREF_AD_FILE_NAME = "boot";
    /**
     * Tab-icon timing keys, stored as ints in seconds. saveUiData writes them and initStartBean
     * reads them back into the ui* fields.
     */
    private static final String PREF_UI_START_TIME = "uiStartTime";
    private static final String PREF_UI_END_TIME = "uiEndTime";
    private static final String PREF_UI_LAST_UPDATE_TIME = "uiLastUpdateTime";
    /**
     * SharedPreferences中广告数据的保存key
     */
    private static final String PREF_AD_START_TIME = "adStartTime";
    private static final String PREF_AD_END_TIME = "adEndTime";
    private static final String PREF_AD_LAST_UPDATE_TIME = "adLastUpdateTime";
    /**
     * Only the first image URL is persisted here. The downloaded image itself lives at
     * startPageAdImgPath.
     */
    private static final String PREF_AD_IMAGE = "adImage";
    private static final String PREF_AD_TYPE = "adType";
    private static final String PREF_AD_URL = "adUrl";
    private static final String exampleAdData = "{\"data\":{\"System\":{\"Start\":{\"image\":[\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/5\\/20\\/11\\/573e86ccdbf61.png?1080X1569\"],\"actType\":\"1\",\"url\":\"https:\\/\\/www.baidu.com\\/\",\"startTime\":\"1453651200\",\"endTime\":\"1651248000\",\"lastUpdateTime\":\"1470906122\"},\"Ui\":{\"nav\":{\"index\":{\"day\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac21de528ed_100X80.png\",\"dayOn\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac15db5bee5_100X80.png\",\"night\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac162bedb76_100X80.png\",\"nightOn\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac162f747d7_100X80.png\"},\"jy\":{\"day\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac15e739453_100X80.png\",\"dayOn\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac15eab087f_100X80.png\",\"night\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac163261502_100X80.png\",\"nightOn\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac1636c8538_100X80.png\"},\"xx\":{\"day\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac15ed5065a_100X80.png\",\"dayOn\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac15f01481d_100X80.png\",\"night\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac163c94fb9_100X80.png\",\"nightOn\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac163ec5fb3_100X80.png\"},\"my\":{\"day\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac15f364e27_100X80.png\",\"dayOn\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac15f6139f9_100X80.png\",\"night\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac16412999b_100X80.png\",\"nightOn\":\"http:\\/\\/192.168.21.222\\/ftp\\/upload\\/2016\\/8\\/11\\/14\\/57ac1643c01b3_100X80.png\"}},\"startTime\":\"1453564800\",\"endTime\":\"1651248000\",\"lastUpdateTime\":\"1471314570\"},\"isAudit\":\"0\",\"Robot\":{\"title\":\"聊天机器人\",\"image\":\"http:\\/\\/app-files.example\\/upload\\/2015\\/12\\/29\\/17\\/568255d49aefb.jpg?640X150\",\"url\":\"http:\\/\\/app-server.example\\/zdjn\\/robot\\/\"}}},\"Result\":{\"resultCode\":\"0\"}}";
    /**
     * Ad data read from preferences in onCreate. adDataValid, downloadStartPageAdImg, saveAdData
     * and initAdUI all work from this startup copy, not from the fresh server response.
     */
    private StartBean startBean;
    private Context context;
    private ImageLoader mImageLoader;
    private DisplayImageOptions optionContent;
    /**
     * One fixed file in the cache directory holds the single ad image. Each new download deletes
     * this file and writes it again.
     */
    private String startPageAdImgPath;
    /**
     * Ends with a separator so file names such as "startPageAdImg" or "tabIcon1Sel" can be
     * appended directly.
     */
    private String cacheDirPath;
    private ImageView adImageView;
    private Button skipButton;
    /**
     * Created with the constructing thread's looper. The countdown ticks and the delayed
     * navigation posts all run through it, so removeCallbacks here can cancel them.
     */
    private Handler handler = new Handler();
    /**
     * The launch Activity that starts the next screen and is finished afterwards. Only the
     * launch-screen initLoader sets it.
     */
    private Activity startActivity;
    /**
     * Pixel level from PhonePxUtile, sent as the "screen" request parameter.
     */
    private int screen;
    /**
     * Countdown value. It starts at AD_SECONDS and adRunnable lowers it by one per tick.
     */
    private int remainSeconds;
    /**
     * Routing choice: 0 goes to the main screen and 1 goes to user edit (set by
     * goToUserEditActivity). 2 means an ad click has already navigated, so finishAdDisplay and the
     * delayed goTo posts start nothing.
     */
    private int nextActivity;
    /**
     * 标记是否正显示广告倒计时
     */
    private AtomicBoolean isAdDisplaying;
    /**
     * Set by the skip button so that a countdown tick still in the queue ends the display instead
     * of updating the button.
     */
    private AtomicBoolean terminalAdDisplay;
    /**
     * Ad image URLs from the server. downloadStartPageAdImg downloads only index 0.
     */
    private List<String> imageUrls;
    /**
     * Set when the cached ad data is in its time window but the image file is missing. It forces a
     * download on the next response even if the data has not changed.
     */
    private boolean needDownloadAdImage;
    /**
     * Set when the tab timing is valid but the selectors could not be built. It forces the icon
     * download and makes the main-screen initLoader fetch.
     */
    private boolean needDownloadMainTabIcon;
    /**
     * Both not* flags are set to true by fetchServerAdData and cleared by whichever branch handled
     * that section. A flag still true in onFinished clears the matching saved data.
     */
    private boolean notDownloadAdImage;
    private boolean notDownloadMainTabIcon;
    /**
     * Tab timing read from preferences at startup. downloadMainTabIcon compares these values with
     * the server values, and saveUiData uses them to skip a redundant clear. They are never
     * refreshed after a save.
     */
    private int uiStartTime;
    private int uiEndTime;
    private int uiLastUpdateTime;
    /**
     * One tick per DELAY. With AD_SECONDS = 3, the button shows 3 at once, 2 at 1 s and 1 at 2 s,
     * and at 3 s remainSeconds is 0, so the display finishes.
     */
    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainSeconds <= 0 || terminalAdDisplay.get()) {
                // The skip button may already have called finishAdDisplay, which cleared this
                // flag. Checking it here prevents a second navigation.
                if (isAdDisplaying.get()) {
                    finishAdDisplay();
                }
                return;
            }
            updateAdUI(remainSeconds);
            remainSeconds--;
            handler.postDelayed(adRunnable, DELAY);
        }
    };
    /**
     * Sends the "boot" request in fetchServerAdData, with callback as its handler.
     */
    private HttpConnect mHttpConnect;
    /**
     * 标记启动页广告图片是否加载失败
     */
    private static boolean sStartPageAdImgLoadFailed;

    /**
     * Maps the response onto typed beans instead of walking JSONObject. It proceeds only when both
     * Start and Ui are present. Its error, cancel and finish hooks do nothing, so no cached data
     * is cleared on failure here.
     */
    private Callback.CommonCallback<ZanDouJiDataBean> iconCallback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                HomeListBean homeListBean = JSON.parseObject(result.getData(), HomeListBean.class);
                SystemStartBean system = homeListBean.getSystem();
                StartBean startBean = system.getStart();

                // 获取主界面下面图标信息
                UiBean uiBean = system.getUi();
                List<String> mainTabIconUrlList = new ArrayList<String>();
                if (startBean != null && uiBean != null) {
                    int startTimeUi = startBean.getStartTime();
                    int lastUpdateTimeUi = startBean.getLastUpdateTime();
                    int endTimeUi = startBean.getEndTime();
                    // 启动页广告的轮播图片数据处理
                    List<String> image = startBean.getImage();

                    // Replaces the instance-wide list with the server list. downloadStartPageAdImg
                    // reads index 0 of it.
                    imageUrls = image;

                    // 首页
                    NavBean navBean = uiBean.getNav();
                    IndexBean indexBean = navBean.getIndex();
                    String dayOnIndex = indexBean.getDayOnIndex();
                    String dayIndex = indexBean.getDayIndex();
                    String nightOnIndex = indexBean.getNightOnIndex();
                    String nightIndex = indexBean.getNightIndex();
                    JyBean jyBean = navBean.getJy();
                    String dayOnJy = jyBean.getDayOnJy();
                    String dayJy = jyBean.getDayJy();
                    String nightOnJy = jyBean.getNightOnJy();
                    String nightJy = jyBean.getNightJy();
                    XxBean xxBean = navBean.getXx();
                    String dayOnXx = xxBean.getDayOnXx();
                    String dayXx = xxBean.getDayXx();
                    String nightOnXx = xxBean.getNightOnXx();
                    String nightXx = xxBean.getNightXx();
                    MyBean myBean = navBean.getMy();
                    String dayOnMy = myBean.getDayOnMy();
                    String dayMy = myBean.getDayMy();
                    String nightOnMy = myBean.getNightOnMy();
                    String nightMy = myBean.getNightMy();

                    // The order is fixed: for each tab it adds selected then normal, day then
                    // night. This matches sMainTabIconPath, for example index 0 dayOnIndex goes to
                    // "tabIcon1Sel" and index 3 nightIndex goes to "tabIcon1Nor_night".
                    mainTabIconUrlList.add(dayOnIndex);
                    mainTabIconUrlList.add(dayIndex);

                    mainTabIconUrlList.add(nightOnIndex);
                    mainTabIconUrlList.add(nightIndex);

                    mainTabIconUrlList.add(dayOnJy);
                    mainTabIconUrlList.add(dayJy);

                    mainTabIconUrlList.add(nightOnJy);
                    mainTabIconUrlList.add(nightJy);

                    mainTabIconUrlList.add(dayOnXx);
                    mainTabIconUrlList.add(dayXx);

                    mainTabIconUrlList.add(nightOnXx);
                    mainTabIconUrlList.add(nightXx);

                    mainTabIconUrlList.add(dayOnMy);
                    mainTabIconUrlList.add(dayMy);

                    mainTabIconUrlList.add(nightOnMy);
                    mainTabIconUrlList.add(nightMy);

                    // The flag is cleared before the download starts, matching the pattern
                    // callback uses so that onFinished does not wipe the data just saved.
                    notDownloadAdImage = false;
                    downloadStartPageAdImg(startBean);
                    notDownloadMainTabIcon = false;
                    downloadMainTabIcon(startTimeUi, endTimeUi, lastUpdateTimeUi, mainTabIconUrlList);
                } else {
                    saveAdData(null);
                    notDownloadAdImage = false;
                }
            } else {
                saveAdData(null);
                saveUiData(0, 0, 0);
                notDownloadAdImage = false;
                notDownloadMainTabIcon = false;
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };
    /**
     * Main handler for fetchServerAdData. It walks the System object key by key, and for each of
     * Start and Ui it either starts a download or clears the saved data for that section.
     */
    private Callback.CommonCallback<ZanDouJiDataBean> callback = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            Log.i(TAG, "###[fetchServerAdData]onSuccess: sLoaderInMainActivity = " + sLoaderInMainActivity);
            if (result.getResult().isSuccess()) {
                JSONObject object = JSON.parseObject(result.getData());
                JSONObject system = object.getJSONObject("System");
                String isAudit = system.getString("isAudit");
                if (system.containsKey("Robot")) {
                    RobotBean robotBean = new RobotBean();
                    JSONObject robot = system.getJSONObject("Robot");
                    String imageRobot = robot.getString("image");
                    String titleRobot = robot.getString("title");
                    String urlRobot = robot.getString("url");

                    robotBean.setImage(imageRobot);
                    robotBean.setTitle(titleRobot);
                    robotBean.setUrl(urlRobot);
                }
                if (system.containsKey("Start")) {
                    StartBean startBean = new StartBean();
                    JSONObject start = system.getJSONObject("Start");
                    String actTypeStartStr = start.getString("actType");// 跳转类型 1 h5 2 App
                    // The numeric fields arrive as strings. A missing or non-numeric value makes
                    // Integer.valueOf throw NumberFormatException, and the rest of onSuccess is
                    // skipped. The not* flags then stay true, so onFinished clears the saved data.
                    int actTypeStartInt = Integer.valueOf(actTypeStartStr);
                    String endTimeStartStr = start.getString("endTime");
                    int endTimeStartInt = Integer.valueOf(endTimeStartStr);
                    JSONArray imageStart = start.getJSONArray("image");
                    // Only the first image is kept on the bean for saving. Every URL is appended
                    // to the instance-wide imageUrls rather than to a fresh list, and the download
                    // takes index 0 of that list.
                    for (int i = 0; i < imageStart.size(); i++) {
                        if (i == 0) {
                            // 只要第一张图片进行显示
                            startBean.setFirstImage(imageStart.get(i).toString());
                        }
                        imageUrls.add(imageStart.get(i).toString());
                    }
                    String lastUpdateTimeStartStr = start.getString("lastUpdateTime");
                    int lastUpdateTimeStartInt = Integer.valueOf(lastUpdateTimeStartStr);
                    String startTimeStartStr = start.getString("startTime");
                    int startTimeStartInt = Integer.valueOf(startTimeStartStr);
                    String urlStart = start.getString("url");
                    // System中的广告类数据
                    startBean.setActType(actTypeStartInt);
                    startBean.setEndTime(endTimeStartInt);
                    startBean.setImage(imageUrls);
                    startBean.setLastUpdateTime(lastUpdateTimeStartInt);
                    startBean.setStartTime(startTimeStartInt);
                    startBean.setUrl(urlStart);

                    // Cleared before downloadStartPageAdImg so that onFinished leaves the ad data
                    // it saves alone.
                    notDownloadAdImage = false;
                    downloadStartPageAdImg(startBean);
                } else {
                    saveAdData(null);
                    notDownloadAdImage = false;
                }
                if (system.containsKey("Ui")) {
                    JSONObject ui = system.getJSONObject("Ui");
                    String endTimeUi = ui.getString("endTime");

                    String lastUpdateTimeUi = ui.getString("lastUpdateTime");
                    String startTimeUi = ui.getString("startTime");
                    // Ui without "nav" is treated like Ui being absent, so the saved tab timing is
                    // cleared.
                    if (ui.containsKey("nav")) {
                        JSONObject nav = ui.getJSONObject("nav");
                        JSONObject index = nav.getJSONObject("index");
                        String dayIndex = index.getString("day");
                        String dayOnIndex = index.getString("dayOn");
                        String nightIndex = index.getString("night");
                        String nightOnIndex = index.getString("nightOn");
                        JSONObject jy = nav.getJSONObject("jy");
                        String dayJy = jy.getString("day");
                        String dayOnJy = jy.getString("dayOn");
                        String nightJy = jy.getString("night");
                        String nightOnJy = jy.getString("nightOn");
                        JSONObject xx = nav.getJSONObject("xx");
                        String dayXx = xx.getString("day");
                        String dayOnXx = xx.getString("dayOn");
                        String nightXx = xx.getString("night");
                        String nightOnXx = xx.getString("nightOn");
                        JSONObject my = nav.getJSONObject("my");
                        String dayMy = my.getString("day");
                        String dayOnMy = my.getString("dayOn");
                        String nightMy = my.getString("night");
                        String nightOnMy = my.getString("nightOn");
                        // The same fixed order as the typed handler, with selected before normal
                        // and day before night for each tab. For example, index 4 dayOnJy maps to
                        // "tabIcon2Sel" and index 15 nightMy maps to "tabIcon4Nor_night".
                        List<String> mainTabIconUrlList = new ArrayList<String>();
                        mainTabIconUrlList.add(dayOnIndex);
                        mainTabIconUrlList.add(dayIndex);

                        mainTabIconUrlList.add(nightOnIndex);
                        mainTabIconUrlList.add(nightIndex);

                        mainTabIconUrlList.add(dayOnJy);
                        mainTabIconUrlList.add(dayJy);

                        mainTabIconUrlList.add(nightOnJy);
                        mainTabIconUrlList.add(nightJy);

                        mainTabIconUrlList.add(dayOnXx);
                        mainTabIconUrlList.add(dayXx);

                        mainTabIconUrlList.add(nightOnXx);
                        mainTabIconUrlList.add(nightXx);

                        mainTabIconUrlList.add(dayOnMy);
                        mainTabIconUrlList.add(dayMy);

                        mainTabIconUrlList.add(nightOnMy);
                        mainTabIconUrlList.add(nightMy);
                        notDownloadMainTabIcon = false;
                        // parseInt throws NumberFormatException for a missing or non-numeric time.
                        // In that case notDownloadMainTabIcon stays true and onFinished clears the
                        // tab timing.
                        downloadMainTabIcon(Integer.parseInt(startTimeUi), Integer.parseInt(endTimeUi), Integer.parseInt(lastUpdateTimeUi), mainTabIconUrlList);
                    } else {
                        saveUiData(0, 0, 0);
                        notDownloadMainTabIcon = false;
                    }

                } else {
                    saveUiData(0, 0, 0);
                    notDownloadMainTabIcon = false;
                }

            } else {
                Log.i(TAG, "###[fetchServerAdData]onSuccess: noData. sLoaderInMainActivity = " + sLoaderInMainActivity);
                // If the server reports failure, both sections are cleared. With zero times,
                // adDataValid and tabIconValid both return false on the next run.
                saveAdData(null);
                saveUiData(0, 0, 0);
                notDownloadAdImage = false;
                notDownloadMainTabIcon = false;
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failed request drops the cached ad and tab timing. As a result the next launch
            // shows no ad, and the main screen keeps its default icons.
            saveAdData(null);
            saveUiData(0, 0, 0);
            Log.i(TAG, "###[fetchServerAdData]onError: ---------------->");
            ex.printStackTrace();
            Log.i(TAG, "###[fetchServerAdData]onError: <----------------");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            Log.i(TAG, "###[fetchServerAdData]onCancelled: ");
        }

        // Runs at the end of the request. A flag still true here means its section was never
        // handled, for example after an exception partway through onSuccess.
        @Override
        public void onFinished() {
            Log.i(TAG, "###[fetchServerAdData]onFinished: sLoaderInMainActivity = " + sLoaderInMainActivity);
            if (notDownloadAdImage) {
                saveAdData(null);
            }
            if (notDownloadMainTabIcon) {
                saveUiData(0, 0, 0);
            }
        }
    };
    private OkHttp okHttp;
    /**
     * 标记底部tab图标是否创建成功
     */
    private static boolean sMainTabIconLoadSuccess;
    /**
     * 标记是在MainActivity中进行的加载
     */
    private static boolean sLoaderInMainActivity;
    /**
     * 标记底部tab图标的加载路径
     */
    private static String[] sMainTabIconPath;
    /**
     * 创建主界面底部tab图标的StateListDrawable对象
     */
    private static List<StateListDrawable> sMainTabIconSelectorList;

    /**
     * Must be called before either initLoader. initData needs the context, and both loaders use
     * the fields it sets.
     */
    public void onCreate(Context ctx) {
        context = ctx;
        initData();
    }

    /**
     * Launch-screen entry. Inside the ad time window it shows the cached image and starts the
     * countdown. Offline, with no image file, or outside the window, it goes on to the main screen
     * after DELAY. For example, cached start 1000 s and end 2000 s make the ad valid only while
     * the clock is strictly between 1,000,000 ms and 2,000,000 ms.
     */
    public void initLoader(Activity activity, ImageView imageView, Button button) {
        sLoaderInMainActivity = false;
        startActivity = activity;
        adImageView = imageView;
        skipButton = button;

        // The file's existence is checked now. A download started by this call's own fetch only
        // helps a later launch.
        File file = new File(startPageAdImgPath);
        if (adDataValid()) {
            // Offline, the default launch image is shown and no countdown starts, even if the ad
            // file exists.
            if (!NetworkUtils.isConnectInternet(context)) {
                imageView.setImageResource(R.mipmap.start_page_tu_720x1280);
                goToMainActivity();
            } else if (file.exists()) {
                mImageLoader.displayImage("file://" + startPageAdImgPath, imageView, optionContent, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Log.i(TAG, "##### onLoadingStarted: 启动图片开始下载");
                        adImageView.setClickable(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Log.i(TAG, "##### onLoadingCancelled: 取消启动图片的下载");
                        adImageView.setClickable(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.i(TAG, "###onLoadingFailed: 启动图片下载失败");
                        adImageView.setClickable(false);
                        // Makes the next server response redownload the image even if the ad data
                        // has not changed.
                        sStartPageAdImgLoadFailed = true;
                        goToMainActivity();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        Log.i(TAG, "##### onLoadingComplete: 启动图片下载完成");
                        sStartPageAdImgLoadFailed = false;
                        adImageView.setClickable(true);
                        // The countdown and click handling start only once the image has actually
                        // been shown.
                        initAdUI();
                    }
                });
            } else {
                // The ad is valid but its file is missing. The flag forces downloadStartPageAdImg
                // to fetch it when this call's response arrives.
                needDownloadAdImage = true;
                imageView.setImageResource(R.mipmap.start_page_tu_720x1280);
                goToMainActivity();
            }
        } else {
            goToMainActivity();
        }
        // With the flag cleared at the top of this method, this resets the failure mark and
        // rebuilds the tab selectors from whatever icon files are already cached. The main screen
        // can then apply them.
        if (!sLoaderInMainActivity) {
            sStartPageAdImgLoadFailed = false;
            buildMainTabIconDrawable(context, cacheDirPath);
        }
        // The fetch runs whichever branch was taken above, so the cached data is refreshed for the
        // next launch.
        if (NetworkUtils.isConnectInternet(context)) {
            fetchServerAdData(screen, 0, 0);
        }
    }

    /**
     * Main-screen entry. It applies the selectors built during launch to the first four tabs. If
     * the cached tab timing is valid but no selectors exist, it marks a download and fetches. If
     * the timing is zero, it does neither.
     */
    public void initLoader(Activity activity, TabWidget tabWidget) {
        sLoaderInMainActivity = true;
        if (tabIconValid()) {
            // The size check keeps the loop's get(i) in range, because a build error leaves the
            // list cleared.
            if (sMainTabIconLoadSuccess && sMainTabIconSelectorList != null && sMainTabIconSelectorList.size() == 4) {
                Log.i(TAG, "###initLoader: update main tab icon");
                for (int i = 0; i < 4; i++) {
                    View widgetView = tabWidget.getChildTabViewAt(i);
                    if (widgetView != null) {
                        ImageView imageView = (ImageView) widgetView.findViewById(R.id.tab_imageview);
                        // The selector picks its image from the tab view's selected state, so the
                        // icon follows the tab's selection.
                        imageView.setBackgroundDrawable(sMainTabIconSelectorList.get(i));
                    }
                }
            } else {
                needDownloadMainTabIcon = true;
            }
        }
        // Fetches only when a missing set of icons was detected above.
        if (needDownloadMainTabIcon && NetworkUtils.isConnectInternet(context)) {
            fetchServerAdData(screen, 0, 0);
        }
    }

    /**
     * Waits DELAY ms and then does nothing if the countdown has started in the meantime or an ad
     * click has already navigated. The countdown's finish handles navigation in that case.
     */
    public void goToMainActivity() {
        Log.i(TAG, "###goToMainActivity: ");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdDisplaying.get() || nextActivity == 2) {
                    return;
                }
                goToMainActivityInternal();
            }
        }, DELAY);
    }

    /**
     * Setting 1 here also redirects a running countdown: finishAdDisplay will open user edit
     * instead of the main screen.
     */
    public void goToUserEditActivity() {
        Log.i(TAG, "###goToUserEditActivity: nextActivity set to 1");
        nextActivity = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdDisplaying.get() || nextActivity == 2) {
                    return;
                }
                goToUserEditActivityInternal();
            }
        }, DELAY);
    }


    /**
     * 下载服务
     *
     * @param context 上下文环境
     * @param appName 应用的名称
     * @param appUrl  应用的地址
     * @return 安装包是否已在本地
     */
    public static boolean downloadAPP(Context context, String appName, String appUrl) {
        boolean canBeInstalled = false;
        //判断下载地址是否为空
        if (TextUtils.isEmpty(appUrl)) {
            ZandoJiToast.shows(context, "无下载地址", Toast.LENGTH_LONG);
            return canBeInstalled;
        }
        // The file name is the part after the last separator. For example, a URL ending in
        // "/pkg/app.apk" gives "app.apk" in the app's Downloads directory.
        String name = appUrl.substring(appUrl.lastIndexOf(File.separator) + 1);
        File appFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        // A zero-length file counts as missing, so an empty leftover starts a new download instead
        // of an install.
        if (!appFile.exists() || appFile.length() <= 0) {
            //启动下载服务
            Log.i(TAG, "##### downloadAPP:  ============APP还没有下载，即将下载" + appName + "；路径====" + appUrl);
            Intent downloadIntent = new Intent(context, DownloadAppService.class);
            downloadIntent.putExtra("appName", appName);
            downloadIntent.putExtra("appUrl", appUrl);
            context.startService(downloadIntent);
            canBeInstalled = false;
        } else {
            //安装包已存在本地
            canBeInstalled = true;
            Log.i(TAG, "##### downloadAPP:   =============APP已经存在本地，保存路径======" + appUrl + "；APP的名称 ==" + name);
            // 提供安装
            Uri uri = Uri.fromFile(appFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
        return canBeInstalled;
    }

    /**
     * Falls back to internal cache when external storage is unavailable and getExternalCacheDir
     * returns null. cacheDirPath must be set before startPageAdImgPath is built from it.
     */
    private void initData() {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        cacheDirPath = cacheDir.getAbsolutePath() + File.separator;
        startBean = initStartBean();
        startPageAdImgPath = cacheDirPath + "startPageAdImg";
        screen = PhonePxUtile.getPhonePxLevel(context);
        remainSeconds = AD_SECONDS;
        nextActivity = 0;
        isAdDisplaying = new AtomicBoolean(false);
        terminalAdDisplay = new AtomicBoolean(false);
        needDownloadAdImage = false;
        needDownloadMainTabIcon = false;
        imageUrls = new ArrayList<String>();
        okHttp = new OkHttp();
        mHttpConnect = new HttpConnect(context);
        mImageLoader = ImageLoader.getInstance();
        optionContent = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.start_page_tu_720x1280)
                .showImageOnFail(R.mipmap.start_page_tu_720x1280)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Unset keys default to 0 or "". On a first run every time is 0, so adDataValid and
     * tabIconValid both return false. This method also loads the ui* fields as a side effect.
     */
    private StartBean initStartBean() {
        StartBean startBean = new StartBean();
        SharedPreferences sp = context.getSharedPreferences(PREF_AD_FILE_NAME, Context.MODE_PRIVATE);

        uiStartTime = sp.getInt(PREF_UI_START_TIME, 0);
        uiEndTime = sp.getInt(PREF_UI_END_TIME, 0);
        uiLastUpdateTime = sp.getInt(PREF_UI_LAST_UPDATE_TIME, 0);

        startBean.setStartTime(sp.getInt(PREF_AD_START_TIME, 0));
        startBean.setEndTime(sp.getInt(PREF_AD_END_TIME, 0));
        startBean.setLastUpdateTime(sp.getInt(PREF_AD_LAST_UPDATE_TIME, 0));
        startBean.setFirstImage(sp.getString(PREF_AD_IMAGE, ""));
        startBean.setActType(sp.getInt(PREF_AD_TYPE, 0));
        startBean.setUrl(sp.getString(PREF_AD_URL, ""));
        return startBean;
    }

    /**
     * Resolves the cache directory the same way as initData, so the paths match the files
     * downloadMainTabIcon wrote. BaseConstant.IS_NIGHT is read during the build, so calling this
     * after that value changes picks the other pair of icons.
     */
    public static void rebuildMainTabIconDrawable(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        String cacheDirPath = cacheDir.getAbsolutePath() + File.separator;
        buildMainTabIconDrawable(context, cacheDirPath);
    }

    /**
     * Marks success first, then sets it to false and returns with an empty list as soon as any
     * file is missing, or clears the list if building throws.
     */
    private static void buildMainTabIconDrawable(Context context, String dir) {
        Log.i(TAG, "###buildMainTabIconDrawable: ");
        sMainTabIconLoadSuccess = true;
        sMainTabIconSelectorList = new ArrayList<StateListDrawable>();
        int length = 16;
        sMainTabIconPath = new String[length];
        sMainTabIconPath[0] = dir + "tabIcon1Sel";
        sMainTabIconPath[1] = dir + "tabIcon1Nor";
        sMainTabIconPath[2] = dir + "tabIcon1Sel_night";
        sMainTabIconPath[3] = dir + "tabIcon1Nor_night";
        sMainTabIconPath[4] = dir + "tabIcon2Sel";
        sMainTabIconPath[5] = dir + "tabIcon2Nor";
        sMainTabIconPath[6] = dir + "tabIcon2Sel_night";
        sMainTabIconPath[7] = dir + "tabIcon2Nor_night";
        sMainTabIconPath[8] = dir + "tabIcon3Sel";
        sMainTabIconPath[9] = dir + "tabIcon3Nor";
        sMainTabIconPath[10] = dir + "tabIcon3Sel_night";
        sMainTabIconPath[11] = dir + "tabIcon3Nor_night";
        sMainTabIconPath[12] = dir + "tabIcon4Sel";
        sMainTabIconPath[13] = dir + "tabIcon4Nor";
        sMainTabIconPath[14] = dir + "tabIcon4Sel_night";
        sMainTabIconPath[15] = dir + "tabIcon4Nor_night";

        // All sixteen files must exist, including the variants for the mode not in use, or nothing
        // is built.
        for (int i = 0; i < sMainTabIconPath.length; i++) {
            File file = new File(sMainTabIconPath[i]);
            if (!file.exists()) {
                Log.i(TAG, "###buildMainTabIconDrawable: tabIconPath = " + sMainTabIconPath[i] + " is not exists. ");
                sMainTabIconLoadSuccess = false;
                return;
            }
        }
        // An offset of 2 selects the night variants. For example, at night tab 3 selected uses
        // index 2 + 8 = 10, which is "tabIcon3Sel_night".
        int offset = 0;
        if (BaseConstant.IS_NIGHT) {
            offset = 2;
        }
        try {
            StateListDrawable icon1Selector = new StateListDrawable();
            // The selected state is added before the empty state. StateListDrawable uses the first
            // matching entry and an empty state set matches everything, so this order matters.
            icon1Selector.addState(new int[]{android.R.attr.state_selected}, createMainTabIconDrawable(context, sMainTabIconPath[offset + 0]));
            icon1Selector.addState(new int[]{}, createMainTabIconDrawable(context, sMainTabIconPath[offset + 1]));

            StateListDrawable icon2Selector = new StateListDrawable();
            icon2Selector.addState(new int[]{android.R.attr.state_selected}, createMainTabIconDrawable(context, sMainTabIconPath[offset + 4]));
            icon2Selector.addState(new int[]{}, createMainTabIconDrawable(context, sMainTabIconPath[offset + 5]));

            StateListDrawable icon3Selector = new StateListDrawable();
            icon3Selector.addState(new int[]{android.R.attr.state_selected}, createMainTabIconDrawable(context, sMainTabIconPath[offset + 8]));
            icon3Selector.addState(new int[]{}, createMainTabIconDrawable(context, sMainTabIconPath[offset + 9]));

            StateListDrawable icon4Selector = new StateListDrawable();
            icon4Selector.addState(new int[]{android.R.attr.state_selected}, createMainTabIconDrawable(context, sMainTabIconPath[offset + 12]));
            icon4Selector.addState(new int[]{}, createMainTabIconDrawable(context, sMainTabIconPath[offset + 13]));

            sMainTabIconSelectorList.add(icon1Selector);
            sMainTabIconSelectorList.add(icon2Selector);
            sMainTabIconSelectorList.add(icon3Selector);
            sMainTabIconSelectorList.add(icon4Selector);
        } catch (Exception e) {
            Log.i(TAG, "###buildMainTabIconDrawable: error on building StateListDrawable");
            e.printStackTrace();
            sMainTabIconLoadSuccess = false;
            sMainTabIconSelectorList.clear();
        }
    }

    /**
     * Loads the file and fixes its bounds to 30 by 26 dp, converted to pixels, whatever the
     * image's own size.
     */
    private static Drawable createMainTabIconDrawable(Context context, String iconPath) {
        Drawable d = BitmapDrawable.createFromPath(iconPath);
        int width = AppUtils.dpTopx(context, 30);
        int height = AppUtils.dpTopx(context, 26);
        d.setBounds(0, 0, width, height);
        return d;
    }

    /**
     * Both flags are set before posting so that onFinished can tell which sections onSuccess never
     * reached. The request sends the "boot" interface name, the screen level, and empty
     * last-update strings.
     */
    private void fetchServerAdData(int screen, int lastUpdateTime, int uiLastUpdateTime) {
        notDownloadAdImage = true;
        notDownloadMainTabIcon = true;
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context,
                "http://app-server.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "boot");
        params.addRequestParams("screen", screen);
        params.addRequestParams("lastUpdateTime", "");
        params.addRequestParams("uiLastUpdateTime", "");
        params.commit();
        mHttpConnect.post(params, callback);
    }

    /**
     * Stored times are in seconds, so they are multiplied by 1000L to compare with milliseconds.
     * Both bounds are strict. Cleared data has end 0, which is never later than now, so it returns
     * false.
     */
    private boolean adDataValid() {
        if (startBean != null) {
            long currentTime = System.currentTimeMillis();
            long startTime = startBean.getStartTime() * 1000L;
            long endTime = startBean.getEndTime() * 1000L;
            if (startTime < currentTime && currentTime < endTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only checks that both times are non-zero. The computed millisecond values are logged but
     * never compared with the current time.
     */
    private boolean tabIconValid() {
        long currentTime = System.currentTimeMillis();
        long startTime = uiStartTime * 1000L;
        long endTime = uiEndTime * 1000L;
        Log.i(TAG, "###tabIconValid: startTime = " + startTime + ", endTime = " + endTime + ", currentTime = " + currentTime);
        //暂时不比较当前时间
        return uiStartTime != 0 && uiEndTime != 0;
    }

    /**
     * Updates when the new data differs from the startup copy according to StartBean.equals, or
     * when a redownload was forced. On a worker thread it saves the data first, then replaces the
     * image. If the download fails, the next launch finds valid data without a file and sets
     * needDownloadAdImage.
     */
    private void downloadStartPageAdImg(final StartBean newStartBean) {
        if (startBean == null || newStartBean == null || !startBean.equals(newStartBean) || needDownloadAdImage || sStartPageAdImgLoadFailed) {
            new Thread(new Runnable() {
                @Override
                public void run() {//保存广告的数据到sp
                    saveAdData(newStartBean);
                    // With no URLs, only the data is saved and the old image file is kept.
                    if (imageUrls == null || imageUrls.size() <= 0) {
                        return;
                    }
                    File file = new File(startPageAdImgPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    okHttp.download(imageUrls.get(0), null, startPageAdImgPath);
                }
            }).start();
        } else {
            Log.i(TAG, "###downloadStartPageAdImg: will not update. " + "needDownloadAdImage = " + needDownloadAdImage + ", sStartPageAdImgLoadFailed = " + sStartPageAdImgLoadFailed);
        }
    }

    /**
     * Updates when any of the three times differs from the startup values or a download was
     * forced. On the worker thread the timing is saved even if the icons cannot be downloaded. New
     * icons appear only after buildMainTabIconDrawable runs again.
     */
    private void downloadMainTabIcon(final int startTime, final int endTime, final int lastUpdateTime, final List<String> mainTabIconUrlList) {
        if (startTime != uiStartTime || endTime != uiEndTime || uiLastUpdateTime != lastUpdateTime || needDownloadMainTabIcon) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveUiData(startTime, endTime, lastUpdateTime);
                    // Needs sMainTabIconPath from an earlier build and exactly sixteen URLs.
                    // Otherwise only the timing is saved.
                    if (sMainTabIconPath == null || mainTabIconUrlList == null || sMainTabIconPath.length != mainTabIconUrlList.size()) {
                        return;
                    }
                    int i = 0;
                    for (String tabIconUrl : mainTabIconUrlList) {
                        // An empty URL is skipped, but i still advances so later URLs stay matched
                        // to their paths. For example, an empty URL at index 5 leaves the old
                        // "tabIcon2Nor" file in place.
                        if (!TextUtils.isEmpty(tabIconUrl)) {
                            File file = new File(sMainTabIconPath[i]);
                            if (file.exists()) {
                                file.delete();
                            }
                            okHttp.download(tabIconUrl, null, sMainTabIconPath[i]);
                        }
                        i++;
                    }
                }
            }).start();
        } else {
            Log.i(TAG, "###downloadMainTabIcon: will not update. needDownloadMainTabIcon = " + needDownloadMainTabIcon);
        }
    }

    /**
     * A null bean means clear. Clearing zeroes only the three time keys, leaving image, type and
     * URL. It is skipped when the startup copy already has all three times at 0.
     */
    private void saveAdData(StartBean newStartBean) {
        SharedPreferences sp = context.getSharedPreferences(PREF_AD_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (newStartBean != null) {
            Log.i(TAG, "###saveAdData: save newStartBean = ");
            editor.putInt(PREF_AD_START_TIME, newStartBean.getStartTime());
            editor.putInt(PREF_AD_END_TIME, newStartBean.getEndTime());
            editor.putInt(PREF_AD_LAST_UPDATE_TIME, newStartBean.getLastUpdateTime());
            editor.putString(PREF_AD_IMAGE, newStartBean.getFirstImage());
            editor.putInt(PREF_AD_TYPE, newStartBean.getActType());
            editor.putString(PREF_AD_URL, newStartBean.getUrl());
            editor.commit();
        } else if (startBean == null || startBean.getStartTime() != 0 || startBean.getEndTime() != 0 || startBean.getLastUpdateTime() != 0) {
            Log.i(TAG, "###saveAdData: clear newStartBean");
            editor.putInt(PREF_AD_START_TIME, 0);
            editor.putInt(PREF_AD_END_TIME, 0);
            editor.putInt(PREF_AD_LAST_UPDATE_TIME, 0);
            editor.commit();
        } else {
            Log.i(TAG, "###saveAdData: will not clear. already clear before. ");
        }
    }

    /**
     * All-zero arguments mean clear. The clear is skipped if the startup ui* values were already
     * zero, because the fields are not updated after a write.
     */
    private void saveUiData(int startTime, int endTime, int lastUpdateTime) {
        SharedPreferences sp = context.getSharedPreferences(PREF_AD_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (startTime != 0 || endTime != 0 || lastUpdateTime != 0) {
            Log.i(TAG, "###saveUiData: startTime = " + startTime + ", endTime = " + endTime + ", lastUpdateTime = " + lastUpdateTime);
            editor.putInt(PREF_UI_START_TIME, startTime);
            editor.putInt(PREF_UI_END_TIME, endTime);
            editor.putInt(PREF_UI_LAST_UPDATE_TIME, lastUpdateTime);
            editor.commit();
        } else if (uiStartTime != 0 || uiEndTime != 0 || uiLastUpdateTime != 0) {
            Log.i(TAG, "###saveUiData: clear ui time");
            editor.putInt(PREF_UI_START_TIME, 0);
            editor.putInt(PREF_UI_END_TIME, 0);
            editor.putInt(PREF_UI_LAST_UPDATE_TIME, 0);
            editor.commit();
        } else {
            Log.i(TAG, "###saveUiData: will not clear. already clear before. ");
        }
    }

    /**
     * Makes the image clickable only for a positive action type with a non-empty URL. Type 2
     * installs or downloads a package, type 1 opens AdvActivity with the URL, and any other type
     * goes straight to the main screen.
     */
    private void initAdUI() {
        if (adImageView != null) {
            if (startBean != null && (startBean.getActType() > 0) && !TextUtils.isEmpty(startBean.getUrl())) {
                adImageView.setClickable(true);
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isConnectInternet(context)) {
                            ZandoJiToast.shows(context, context.getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
                            return;
                        }
                        if (startBean.getActType() == 2) {//APP URL解析；   判断是否已经下载，如果已经下载就安装；如果没有下载就下载
                            boolean result = downloadAPP(context, "APP", startBean.getUrl());
                            // While the package is still downloading, the user goes on to the main
                            // screen. Once the install intent has started, the main screen is not
                            // opened.
                            if (!result) {
                                goToMainActivityInternal();
                            }
                            Log.i(TAG, "##### onClick:  ====================连接的类型是APP，判断App是否已下载：" + result);
                        } else if (startBean.getActType() == 1) {//H5  URL解析
                            Intent adIntent = new Intent(startActivity, AdvActivity.class);
                            adIntent.putExtra("url", startBean.getUrl());
                            adIntent.putExtra("title", "");
                            startActivity.startActivity(adIntent);
                            Log.i(TAG, "##### onClick:  ====================连接的类型是H5页面");
                        } else {
                            goToMainActivityInternal();
                            Log.i(TAG, "##### onClick:  ====================既不是APP，又不是H5，直接进入主界面");
                        }
                        // Set to 2 before finishAdDisplay so it only stops the countdown, and
                        // pending goTo posts return early. The click branch has already chosen
                        // where to go.
                        nextActivity = 2;
                        finishAdDisplay();
                        startActivity.finish();
                    }
                });
            }
        }
        if (skipButton != null) {
            // The first label comes from AD_SECONDS. adRunnable then rewrites it on each tick.
            skipButton.setText(AD_SECONDS + "S跳过");
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so that any tick already in the queue ends quietly
                    // instead of updating the button.
                    terminalAdDisplay.set(true);
                    finishAdDisplay();
                }
            });
        }
        if (handler != null) {
            // Set before posting, so delayed goToMainActivity or goToUserEditActivity posts that
            // fire during the countdown return without navigating.
            isAdDisplaying.set(true);
            handler.post(adRunnable);
        }
    }

    private void updateAdUI(int seconds) {
        Log.i(TAG, "###updateAdUI: seconds = " + seconds);
        if (skipButton != null) {
            skipButton.setText(seconds + "S跳过");
        }
    }

    /**
     * Stops the countdown and routes by nextActivity. For 2 it starts nothing, because the ad
     * click has already navigated.
     */
    private void finishAdDisplay() {
        isAdDisplaying.set(false);
        if (handler != null) {
            handler.removeCallbacks(adRunnable);
        }
        if (nextActivity == 1) {
            goToUserEditActivityInternal();
        } else if (nextActivity == 0) {
            goToMainActivityInternal();
        }
    }

    private void goToMainActivityInternal() {
        Intent intent = new Intent(startActivity, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity.startActivity(intent);
        if (startActivity != null) {
            startActivity.finish();
        }
    }

    private void goToUserEditActivityInternal() {
        Intent intent = new Intent(context, UserEditActivity.class);
        // Passes the user and session ids held in BaseConstant on to the user edit screen.
        intent.putExtra("userId", BaseConstant.USER_ID);
        intent.putExtra("sessionId", BaseConstant.SESSION_ID);
        startActivity.startActivity(intent);
        if (startActivity != null) {
            startActivity.finish();
        }
    }

    /**
     * Countdown length in ticks. DELAY (ms) is both the tick interval and the wait in the goTo
     * methods.
     */
    private static final int AD_SECONDS = 3;
    private static final int DELAY = 1000;
}
