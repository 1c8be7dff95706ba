/*
 * Fetches the image list for the title passed in the "params" extra and lets the user type
 * captions under the images before rendering them into one picture. After the server replies,
 * displayUI builds one row per image, each sized from a width-X-height suffix in its path and
 * showing a caption box when its displaybox is 1, then adds a footer with the make button into
 * ll_view. The up and down buttons resize the caption area of the focused row by 10 pixels per
 * step, and a long press repeats the step every 50 ms. The make button requires at least one
 * non-empty caption, renders the rows through MadeImg and opens PreviewPictureActivity with the
 * same params.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.BookListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ImgBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.MadeImg;
import com.pelnotra.icodestar.zandouji.widget.RatioLayout;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.ZandoJiToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_picture)
public class PictureActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener{

    private static final String TAG = "PictureActivity";
    @ViewInject(R.id.but_pictureBack)
    private Button but_pictureBack;
    @ViewInject(R.id.view_title)
    private View view_title;
    @ViewInject(R.id.tv_pictureDescription)
    private TextView tv_desc;
    @ViewInject(R.id.but_editTextUp)
    private Button but_editTextUp;
    @ViewInject(R.id.but_editTextDown)
    private Button but_editTextDown;
    @ViewInject(R.id.view_upOrDown)
    private View view_upOrDown;
    @ViewInject(R.id.but_previewShowRing)
    private Button but_previewShowRing;
    @ViewInject(R.id.ll_view)
    private LinearLayout ll_view;
    @ViewInject(R.id.sv_view)
    private ScrollView sv_view;
    @ViewInject(R.id.view_empty)
    private View view_empty;
    @ViewInject(R.id.ListEmpty_Tips_Text)
    private TextView ListEmpty_Tips_Text;

    /**
     * The "params" extra, or null when absent; shown as the title, sent as the request's "title"
     * and forwarded to the preview screen.
     */
    private String params;
    private Context context;

    private EditText et_pictureText;
    private Button but_madePhoto;
    private InputMethodManager imm;
    /**
     * iv_picture, rl_scale and et_pictureText are overwritten by every createItemView call, so
     * after displayUI they hold the last image row's views.
     */
    private ImageView iv_picture;
    private RatioLayout rl_scale;
    /**
     * Read in showView right after the rows are added, before they have been through a layout
     * pass.
     */
    private int childHeight;
    private DisplayImageOptions options;

    private ImageLoader imageLoader = null;
    private boolean isFirstHasFocus = true;
    private SharedPreferences sp;
    /**
     * UP and DOWN are the message codes from single clicks; repeated long-press messages carry the
     * button's view id instead, and handler maps both kinds.
     */
    private static final int UP = 100;
    private static final int DOWN = 200;
    private static final int STOP = 300;
    private static int STATE = 0;
    /**
     * START / 8 gives the 50 ms delay between repeated resize steps while a button is held.
     */
    private static int START = 400;
    /**
     * The self-rescheduling long-press task; it is removed on touch move, up or cancel and in
     * onDestroy.
     */
    private Runnable runnable;
    private Runnable runnable1;
    /**
     * Image rows in server order followed by exactly one footer view; every loop that runs to
     * size() - 1 relies on the footer being last.
     */
    private List<View> viewList;
    /**
     * Set per row while checking captions: 2 when the row has text, 1 when it is empty.
     */
    private int editTextIsEmpty;
    private List<String> strList = new ArrayList<>();
    private boolean mPushUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        // initUI reads params and creates viewList, which the request in initData and its callback
        // need, so it must run first.
        initUI();
        initData();
    }

    private void initUI() {
        params = getIntent().getStringExtra("params");
        viewList = new ArrayList<>();
        but_pictureBack.setOnClickListener(this);
        but_editTextUp.setOnClickListener(this);
        but_editTextDown.setOnClickListener(this);
        but_editTextUp.setOnLongClickListener(this);
        but_editTextDown.setOnLongClickListener(this);
        but_editTextUp.setOnTouchListener(this);
        but_editTextDown.setOnTouchListener(this);
        but_previewShowRing.setOnClickListener(this);
        tv_desc.setText(params);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A touch on the list area moves focus to ll_view itself, so the focused EditText loses
        // focus and its listener hides the keyboard.
        ll_view.setOnTouchListener(onTouchListener);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    private void initData() {
        // Without a connection no request is sent, and the scroll view is swapped for the empty
        // view with the network message.
        if (NewrokUtils.isConnected(context)) {
            sv_view.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.GONE);
            requestPictureData(params);
        } else {
            sv_view.setVisibility(View.GONE);
            view_empty.setVisibility(View.VISIBLE);
            ListEmpty_Tips_Text.setText(R.string.network_no);
        }
    }

    /**
     * On a successful result the data string is parsed with fastjson into BookListBean and its
     * image list is shown; a failed result shows the server's description; only a timeout error
     * gets a toast.
     */
    private Callback.CommonCallback<ZanDouJiDataBean> pictureCallBack = new Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                BookListBean bookListBean = JSON.parseObject(result.getData(), BookListBean.class);
                List<ImgBean> imgList = bookListBean.getImg();
                displayUI(imgList);
            } else {
                String resultDescr = result.getResult().getResultDescr();
                ZandoJiToast.shows(context, resultDescr, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError: 小工具络请求错误" + ex + "==;" + isOnCallback);
            ex.printStackTrace();
            if (ex != null && ex instanceof SocketTimeoutException) {
                //  连接超时
                ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    private void requestPictureData(String title) {
        // Asks the getPictureList interface for the images matching the given title; the reply
        // arrives in pictureCallBack.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.service.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "getPictureList");
        params.addInfoParams("title", title);
        params.commit();
        mHttpConnect.post(params, pictureCallBack);
    }

    /**
     * A null or empty list returns before anything is added, so neither rows nor the footer
     * appear.
     */
    private void displayUI(List<ImgBean> imgList) {
        if (imgList == null || imgList.size() == 0) {
            return;
        }
        for (int i = 0; i < imgList.size(); i++) {
            ImgBean imgBean = imgList.get(i);
            String imgPath = imgBean.getImgPath();
            int displaybox = imgBean.getDisplaybox();
            View view = createItemView(imgPath, displaybox);
            viewList.add(view);
        }
        // The footer is appended only after all image rows, which keeps it at the end of viewList.
        View view = createBottomView();
        viewList.add(view);
        showView(viewList);
    }

    /**
     * Adds the views in list order, then gives each row's EditText a focus listener that shows or
     * hides the keyboard; the footer has no et_pictureText, so the null check skips it.
     */
    private void showView(List<View> viewList) {
        for (int i = 0; i < viewList.size(); i++) {
            ll_view.addView(viewList.get(i));
        }
        childHeight = iv_picture.getMeasuredHeight();
        for (int i = 0; i < viewList.size(); i++) {
            final EditText et_pictureText = (EditText) viewList.get(i).findViewById(R.id.et_pictureText);
            if (et_pictureText != null) {
                et_pictureText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            openKeyBord(et_pictureText);
                        } else {
                            closeKeyBord(et_pictureText);
                        }
                    }
                });
            }
        }
        // Scrolls back to the top once all the rows are in place.
        sv_view.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Builds one image row; the ratio layout takes its aspect from the path so the row has the
     * right shape before Picasso finishes loading.
     */
    public View createItemView(String imgPath, int style) {
        Log.i(TAG, "##### createItemView: 图片路径:" + imgPath);
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_picture, null);
        iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
        rl_scale = (RatioLayout) view.findViewById(R.id.Rl_Scale);
        // the image size is given after "?" in the form <width>X<height>
        String[] split = imgPath.split("\\?");
        // For a path ending in "?640X480", split[1] is "640X480" and xes is {"640","480"}, so the
        // ratio is 640 / 480 ≈ 1.33; without "?" split[1] throws, and non-numeric parts make
        // Integer.valueOf throw.
        String[] xes = split[1].split("X");
        float imageWidth = Integer.valueOf(xes[0]).intValue();
        float imageHeight = Integer.valueOf(xes[1]).intValue();
        // Both sides are floats, so the fractional part of the ratio is kept.
        rl_scale.setRatio(imageWidth / imageHeight);
        Picasso.with(context).load(imgPath).placeholder(R.mipmap.mmzdwycmrbj).into(iv_picture);
        et_pictureText = (EditText) view.findViewById(R.id.et_pictureText);
        // Only displaybox 1 shows the caption box; the row still has its EditText, so
        // goToPreviewPictureUI reads hidden boxes too and counts them as empty.
        if (style == 1) {
            et_pictureText.setVisibility(View.VISIBLE);
        } else {
            et_pictureText.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Inflates the footer; its make button is routed to onClick like the other buttons.
     */
    public View createBottomView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_img_footer_view, null);
        but_madePhoto = (Button) view.findViewById(R.id.but_madePhoto);
        but_madePhoto.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_madePhoto://   制作图片,并进入预览界面
                goToPreviewPictureUI();
                break;
            case R.id.but_pictureBack:// 返回
                finish();
                break;
            case R.id.but_previewShowRing:// 预览环效果
                goToShowRingUI();
                break;
            case R.id.but_editTextUp:// 控制EditText宫格变大
                butUp();
                break;
            case R.id.but_editTextDown:// 控制EditText宫格变小
                butDown();
                break;
        }
    }

    private void goToShowRingUI() {
        Intent intent = new Intent(context, H5ShowRingActivity.class);
        startActivity(intent);
    }

    /**
     * Returns the measured height of rl_editOrText in the row whose EditText has focus, or 0 when
     * no row has focus; the footer is skipped.
     */
    public int getRl_viewHeight() {
        int rl_viewHeight = 0;
        for (int i = 0; i < viewList.size() - 1; i++) {
            View view = viewList.get(i);
            RelativeLayout rl_editOrText = (RelativeLayout) view.findViewById(R.id.rl_editOrText);
            EditText et_pictureText = (EditText) view.findViewById(R.id.et_pictureText);
            if (et_pictureText.hasFocus()) {
                rl_viewHeight = rl_editOrText.getMeasuredHeight();
            }
        }
        return rl_viewHeight;
    }

    /**
     * The message goes through handler's overridden sendMessageAtTime, so the resize runs during
     * this call, not when the message is dispatched.
     */
    private void butUp() {
        Message msg = new Message();
        msg.what = UP;
        handler.sendMessage(msg);
    }

    private void butDown() {
        Message msg = new Message();
        msg.what = DOWN;
        handler.sendMessage(msg);
    }

    /**
     * Example: focused area 200 and picture 250 gives 210; an area of 245 gives 255, which is
     * clamped to the picture height of 250.
     */
    private void editOrTextUP() {
        int rl_viewHeight = getRl_viewHeight();
        rl_viewHeight = rl_viewHeight + 10;
        for (int i = 0; i < viewList.size() - 1; i++) {
            View view = viewList.get(i);
            RelativeLayout rl_editOrText = (RelativeLayout) view.findViewById(R.id.rl_editOrText);
            EditText et_pictureText = (EditText) view.findViewById(R.id.et_pictureText);
            ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
            if (et_pictureText.hasFocus()) {
                int pictureHeight = iv_picture.getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams = rl_editOrText.getLayoutParams();
                if (rl_viewHeight >= pictureHeight) {
                    layoutParams.height = pictureHeight;
                } else {
                    layoutParams.height = rl_viewHeight;
                }
                rl_editOrText.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Example: focused area 105 and EditText height 100 gives 95, which is raised to 100, so the
     * area never gets smaller than its EditText.
     */
    private void editOrTextDOWN() {
        int rl_viewHeight = getRl_viewHeight();
        rl_viewHeight = rl_viewHeight - 10;
        for (int i = 0; i < viewList.size() - 1; i++) {
            View view = viewList.get(i);
            RelativeLayout rl_editOrText = (RelativeLayout) view.findViewById(R.id.rl_editOrText);
            EditText et_pictureText = (EditText) view.findViewById(R.id.et_pictureText);
            if (et_pictureText.hasFocus()) {
                ViewGroup.LayoutParams layoutParams = rl_editOrText.getLayoutParams();
                int et_height = et_pictureText.getMeasuredHeight();
                if (rl_viewHeight <= et_height) {
                    layoutParams.height = et_height;
                } else {
                    layoutParams.height = rl_viewHeight;
                }
                rl_editOrText.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The work is done in sendMessageAtTime on the calling thread; super then queues the message,
     * and since handleMessage is not overridden, dispatch does nothing more. The repeat task
     * scheduled with postDelayed also passes through here with what 0, which matches no case.
     */
    private Handler handler = new Handler() {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            switch (msg.what) {
                case UP:
                    editOrTextUP();
                    break;
                case DOWN:
                    editOrTextDOWN();
                    break;
                // View ids sent by the long-press repeat task.
                case R.id.but_editTextUp:
                    editOrTextUP();
                    break;
                case R.id.but_editTextDown:
                    editOrTextDOWN();
                    break;
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };

    private void goToPreviewPictureUI() {
        // Builds one status per image row: statuses {"1","2","1"} join to "121", which contains
        // "2", so the preview opens; all-empty rows give "11" and the toast asks for text.
        strList.clear();
        for (int i = 0; i < viewList.size() - 1; i++) {
            View view = viewList.get(i);
            EditText et_pictureText = (EditText) view.findViewById(R.id.et_pictureText);
            String str = et_pictureText.getText().toString();
            if (str != null && !TextUtils.isEmpty(str)) {
                editTextIsEmpty = 2;
            } else {
                editTextIsEmpty = 1;
            }
            String status = String.valueOf(editTextIsEmpty);
            strList.add(status);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strList.size(); i++){
            // Going through Integer.valueOf appends the same single digit as the string.
            sb.append(Integer.valueOf(strList.get(i)));
        }
        if (! sb.toString().contains("2")){
            ZandoJiToast.shows(context, "请输入文字！", Toast.LENGTH_SHORT);
        }else {
            // PreviewPictureActivity reads the bitmap that MadeImg stores, so it has to be
            // rendered before the activity starts.
            MadeImg.getBitmapByView(viewList, ll_view, sv_view);
            Intent intent = new Intent(context, PreviewPictureActivity.class);
            intent.putExtra("params", params);
            startActivity(intent);
        }
    }

    /**
     * Swaps the title bar for the up/down controls while typing; closeKeyBord hides the keyboard
     * and swaps them back.
     */
    public void openKeyBord(EditText editText) {
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        view_upOrDown.setVisibility(View.VISIBLE);
        view_title.setVisibility(View.GONE);
    }

    public void closeKeyBord(EditText editText) {
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        view_upOrDown.setVisibility(View.GONE);
        view_title.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        // Drops any pending repeat step so that no resize runs after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    //-------------触摸监听
    @Override
    public boolean onLongClick(final View v) {
        // Each long press creates a new task that sends the button's id and schedules itself again
        // after 50 ms; only removeCallbacks in onTouch or onDestroy ends the loop.
        runnable = new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = v.getId();
                handler.sendMessage(message);
                handler.postDelayed(runnable, START / 8);
            }
        };
        handler.postDelayed(runnable, START / 8);
        // Returning false leaves the long press unconsumed, so the button's onClick can still run
        // on release and add one more step.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any finger movement, release or cancel stops the repeat; returning false keeps the
        // normal click and long-click detection working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                handler.removeCallbacks(runnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(runnable);
                break;
        }
        return false;
    }

    /**
     * Focusing ll_view lets it take focus from the caption boxes when the user taps outside them.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ll_view.setFocusable(true);
            ll_view.setFocusableInTouchMode(true);
            ll_view.requestFocus();
            return false;
        }
    };
}
