/*
 * Hosts the discover page in a WebView and turns calls from its JavaScript into screen changes.
 * onActivityCreated runs initUI, which loads the page, sets up JavaScript, storage and caching,
 * and registers a bridge under the name android. onPageStarted records the current page URL, and
 * each bridge call first checks that this URL shares the host of the discover URL before acting.
 * function2 opens a web detail screen from the JSON it is given, while function3 picks a native
 * screen from the number at the end of the JSON's url field.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity.ComicsActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.H5WebViewActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.HotNetHallActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.HotPeopleHallActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.HotReviewActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity.PictureActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.RobotWebActivity;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;

/**
 * 发现
 */
public class DiscoverFragment extends BaseFragment{

    private static final String TAG = "DiscoverFragment";
    /**
     * Inflated once and reused when the fragment's view is re-created, so the WebView and its
     * loaded page survive the rebuild.
     */
    private View view;
    private Context context;

    private WebView wv_discoverContent;
    /**
     * The discover page address, set in initUI; isDiscoverPage compares each page's host against
     * the host of this address.
     */
    private String url;
    /**
     * 当前WebView中正在显示的页面地址
     */
    private volatile String mPageUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(view == null){
            view = inflater.inflate(R.layout.fragment_discover, null);
        } else {
            // A reused view may still belong to the previous container, and a view can have only
            // one parent, so it is detached before being returned again.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        }
        return view;

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initUI reads view, so onCreateView must have run first; the fragment lifecycle ensures
        // this before this callback.
        context = getActivity();

        initUI();
    }

    private void initUI() {
        //display discover webview
        url = "http://web.example/index.php?m=Find&a=findIndex_android";
        wv_discoverContent = (WebView) view.findViewById(R.id.wv_discoverContent);


        wv_discoverContent.loadUrl(url);
        wv_discoverContent.setHorizontalScrollBarEnabled(false);// 水平不显示
        wv_discoverContent.setVerticalScrollBarEnabled(false); // 垂直不显示
        wv_discoverContent.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );

        WebSettings webSettings = wv_discoverContent.getSettings();
        // 设置支持JS的交互操作的
        webSettings.setJavaScriptEnabled(true);
        // 设置使用DOM缓存的
        webSettings.setDomStorageEnabled(true);
        // 设置使用本地缓存的
        webSettings.setAppCacheEnabled(true);
        // 设置渲染权重
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //允许JavaScript弹出新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposed to page scripts as window.android; both bridge methods check the page host
        // before doing anything.
        wv_discoverContent.addJavascriptInterface(new JavaScriptInterface(), "android");
        //设置使用缓存 当前加载网络 还是加载缓存
        if(NetworkUtils.isConnectInternet(context)){
            //有网的情况下
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // The cache mode is chosen once at setup and is not updated if connectivity changes
            // later; LOAD_DEFAULT follows normal HTTP caching rules.
            Log.i(TAG, "##### initUI: 加载网络的");
        }else{
            //没网的情况
            Log.i(TAG, "##### initUI: 加载缓存的");
            // LOAD_CACHE_ELSE_NETWORK serves any cached copy even if it has expired, and goes to
            // the network only when nothing is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        wv_discoverContent.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            /**
             * 设置域名访问，而不打开系统默认浏览器
             * @param view
             * @param url
             * @return
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, whatever its host, opens inside this WebView instead of a browser;
                // returning true tells the WebView that the load was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // mPageUrl is volatile because bridge methods run on a WebView background thread,
                // while this callback runs on the UI thread.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }


    public class JavaScriptInterface {


        @JavascriptInterface
        public void function2(String jsonStr,String jsInterName) {
            // Calls from a page on another host are dropped silently. So is any call made before
            // the first page has started loading, since mPageUrl is still null then.
            if (!isDiscoverPage(mPageUrl)) {
                return;
            }
            // jsInterName is only checked for null and is not used otherwise; if either argument
            // is null, an error toast is shown.
            if (jsonStr != null && jsInterName != null) {
                jsonFunction2Str(jsonStr);
            }else{
                ZandoJiToast.shows(context, "无效的连接地址", Toast.LENGTH_SHORT);
            }
        }

        @JavascriptInterface
        public void function3(String jsonStr,String jsInterName) {
            if (!isDiscoverPage(mPageUrl)) {
                return;
            }
            if (jsonStr != null && jsInterName != null) {
                jsonFunction3Str(jsonStr);
            }else{
                ZandoJiToast.shows(context, "参数错误", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 判断页面是否与发现页属于同一域名
     * @param pageUrl
     * @return
     */
    private boolean isDiscoverPage(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        // Compares hosts only, ignoring case, scheme, port and path, so the same host with another
        // path or in upper case passes. A page URL with no host gives null, which never matches.
        String baseHost = Uri.parse(url).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(pageHost);
    }

    /**
     * fucntion3里面跳转的方法
     * @param jsonStr
     */
    private void jsonFunction3Str(String jsonStr){
        // Expects the payload's fields under a RequestParams object, for example
        // {"RequestParams":{"url":".../1003","params":"..."}}.
        JSONObject json = JSON.parseObject(jsonStr).getJSONObject("RequestParams");
        String ljson = json.toString();
        json = JSON.parseObject(ljson);
        // This local url shadows the field of the same name that isDiscoverPage uses.
        String url = json.getString("url");
        String params = json.getString("params");

        if (url == null) {
            return;
        }
        // The route number is whatever follows the last slash, so "a/b/1004" yields 1004. A url
        // with no slash gives index -1, so the whole string is parsed.
        int delSub = url.lastIndexOf("/");
        String targetUrl = url.substring(delSub + 1, url.length());

        int targetUrlInt;
        try {
            // A non-numeric tail such as "page" is logged and ignored. A number with no case
            // below, such as 1008, falls through and does nothing.
            targetUrlInt = Integer.valueOf(targetUrl);
        } catch (NumberFormatException e) {
            Log.w(TAG, "jsonFunction3Str: invalid url " + url);
            return;
        }

        switch (targetUrlInt) {
            //热门人物大厅
            case 1001:
                goToHotPeopleHallUI(params);
                break;
            //热门评论大厅
            case 1002:
                goToHotReviewUI(params);
                break;
            //漫画频道
            case 1003:
                goToBookUI(params);
                break;
            //热门大厅
            case 1004:
                goToHotNetHallUI(params);
                break;
            //智能机器人
            case 1005:
                // The robot screen takes no params from the page; its address and title are set in
                // goToRobotWebUI.
                goToRobotWebUI();
                break;
            //图说动漫
            case 1006:
                goToPictureUI(params);
                break;
            //图说动漫
            case 1007:
                // Shares its target with 1006, so both numbers open the picture screen with the
                // page's params.
                goToPictureUI(params);
                break;
        }
    }

    /**
     * 跳转 图说动漫详情界面
     *
     * @param params
     */
    private void goToPictureUI(String params) {
        // Each native screen receives the raw params string, unparsed, under the extra key params.
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * 跳转 热门人物大厅
     *
     * @param params
     */
    private void goToHotPeopleHallUI(String params) {
        Intent intent = new Intent(context, HotPeopleHallActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * 跳转 热门评论大厅
     *
     * @param params
     */
    private void goToHotReviewUI(String params) {

        Intent intent = new Intent(context, HotReviewActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * 跳转 漫画频道
     *
     * @param params
     */
    private void goToBookUI(String params) {
        Intent intent = new Intent(context, ComicsActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * 跳转 智能机器人
     */
    private void goToRobotWebUI() {
        Intent intent = new Intent(context, RobotWebActivity.class);
        intent.putExtra("url", "http://api.example/robot/");
        intent.putExtra("title", "机器人聊天");

        startActivity(intent);

    }

    /**
     * 跳转 热门大厅
     *
     * @param params
     */
    private void goToHotNetHallUI(String params) {

        Intent intent = new Intent(context, HotNetHallActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);

    }

    /**
     * fucntion2的跳转方法
     * @param jsonStr
     */
    private void jsonFunction2Str(String jsonStr) {

        // Uses the same RequestParams layout as function3, but url, title and displays are passed
        // as-is to the web detail screen; any missing field arrives there as null.
        JSONObject json = JSON.parseObject(jsonStr).getJSONObject("RequestParams");
        String ljson = json.toString();
        json = JSON.parseObject(ljson);
        String urlStr = json.getString("url");
        String title = json.getString("title");
        String displays = json.getString("displays");
        Log.i(TAG, "##### jsonFunction2Str:是否需要显示秀圈： " + displays);
        //跳转到H5的详情界面
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra("urlStr", urlStr);
        intent.putExtra("title", title);
        intent.putExtra("displays", displays);
        startActivity(intent);
    }

}
