/*
 * Shows one column's detail screen and lets a logged-in user subscribe to it or cancel the
 * subscription. The header first shows the avatar and nickname passed in the launching intent. A
 * getColumnDetail request then replaces them and adds counts, a trimmed description, the button
 * state and the episode list. A content button bar and a floating title bar share one click
 * handler, so each back, subscribe and episode action has two buttons. Cancelling a subscription
 * goes through a confirm popup whose buttons call back into onClick. A successful change updates
 * both subscribe buttons and broadcasts the new state.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.BookListBean;
import com.pelnotra.icodestar.zandouji.bean.ComicBookBean;
import com.pelnotra.icodestar.zandouji.bean.ComicSectionBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter.SelectionAdapter;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment.SpecialContentFragment;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.CommonPopupDialog;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.SocketTimeoutException;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * description：网红大厅-漫画详情页面
 */
@ContentView(R.layout.activity_specialcolumn)
public class SpecialColumnActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by the initUI and network error log lines.
     */
    private static final String TAG = SpecialColumnActivity.class.getSimpleName();

    @ViewInject(R.id.iv_specialColumnImg)
    private ImageView iv_specialColumnImg;//头像
    @ViewInject(R.id.tv_specialColumnTitle)
    private TextView tv_specialColumnTitle;//标题
    @ViewInject(R.id.tv_specialColumnAuthor)
    private TextView tv_specialColumnAuthor;//神兽个数
    @ViewInject(R.id.tv_specialColumnNum)
    private TextView tv_specialColumnNum;//订阅人数
    @ViewInject(R.id.tv_specialContent)
    private TextView tv_specialContent;//漫画专栏介绍
    @ViewInject(R.id.iv_selectionIcon)
    private ImageView iv_selectionIcon;//选集图标
    @ViewInject(R.id.ll_selectionList)
    private LinearLayout ll_selectionList;//选集
    @ViewInject(R.id.ib_specialColumnBack)
    private ImageButton iv_specialColumnBack;//后退
    /**
     * Holds the one page built by SpecialContentAdapter, a SpecialContentFragment that receives
     * findId.
     */
    @ViewInject(R.id.discover_viewPager)
    private ViewPager discover_viewPager;
    @ViewInject(R.id.but_specialColumn)
    private Button but_specialColumn;//订阅

    /**
     * The floating title bar controls mirror the content ones: both share onClick cases, and every
     * state change sets both icons or buttons.
     */
    @ViewInject(R.id.iv_selectionIconTitle)
    private ImageView iv_selectionIconTitle;//悬浮框-选集
    @ViewInject(R.id.ll_selectionListTitle)
    private LinearLayout ll_selectionListTitle;//悬浮框-选集
    @ViewInject(R.id.ib_specialColumnTitleBack)
    private ImageButton ib_specialColumnTitleBack;//悬浮框-后退
    @ViewInject(R.id.but_specialColumnTitle)
    private Button but_specialColumnTitle;//悬浮框-订阅
    /**
     * Only its measured height is read, by SelectionListDialog, to size the episode window.
     */
    @ViewInject(R.id.discover_info)
    private View discover_info;
    @ViewInject(R.id.discover_title)
    private View discover_title;

    /**
     * Defaults to 0 when the extra is missing; sent as columntypeId and handed to the page
     * fragment.
     */
    private int findId;//上一个页面传递过来
    /**
     * Replaced by the server's colpic and title once a non-empty column list arrives.
     */
    private String avatar;//头像(上一个页面传递过来)
    private String nickName;//昵称(上一个页面传递过来)

    private Context context;
    /**
     * Set only by showCancelSubscriberDialog; the tv_sure and tv_cancel cases in onClick dismiss
     * it.
     */
    private CommonPopupDialog dialog;
    private SpecialContentAdapter adapter;
    /**
     * Stays null until the detail response arrives; setDatas skips a null list, so an early open
     * shows an empty grid.
     */
    private List<ComicSectionBean> xuanjiList;//选集列表数据
    /**
     * First entry of the response's column list; the subscribe buttons do nothing while it is
     * null.
     */
    private ComicBookBean comicBookBean;//漫画详情bean（设置订阅状态）
    private DisplayImageOptions imgOptions;//图片加载配置文件
    private ImageLoader mImageLoader;//图片加载

    /**
     * Built once in initUI and reused for every opening; each opening gives it a new adapter.
     */
    private SelectionListDialog xuanJiDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);//设置状态栏颜色
        context = this;
        // initUI must run first because it reads findId from the intent, and requestData sends
        // that id.
        initUI();
        requestData();
    }

    private void initUI() {
        Intent intent = getIntent();
        findId = intent.getIntExtra("findId", 0);
        avatar = intent.getStringExtra("avatar");
        nickName = intent.getStringExtra("nickName");
        Log.i(TAG, "##### initUI: 头像：" + avatar + "昵称：" + nickName);

        //选集弹出框
        xuanJiDialog = new SelectionListDialog(context);
        // The listener switches both episode icons back to their normal images when the dialog
        // closes.
        xuanJiDialog.setOnDismissListener(listener);

        iv_specialColumnBack.setOnClickListener(this);
        but_specialColumn.setOnClickListener(this);
        ll_selectionList.setOnClickListener(this);
        ib_specialColumnTitleBack.setOnClickListener(this);
        but_specialColumnTitle.setOnClickListener(this);
        ll_selectionListTitle.setOnClickListener(this);

        mImageLoader = ImageLoader.getInstance();
        // The same placeholder is shown while loading, on failure and for an empty URI; RGB_565
        // stores each pixel in two bytes, half the memory of ARGB_8888.
        imgOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.wddy_fm)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.wddy_fm)  //设置图片加载或解码过程中发生错误显示的图片
                .showImageOnLoading(R.mipmap.wddy_fm) //设置图片在下载期间显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // The adapter reads the activity's findId when it builds its page, so findId must be set
        // before this point.
        adapter = new SpecialContentAdapter(getSupportFragmentManager());
        discover_viewPager.setAdapter(adapter);
        discover_viewPager.setCurrentItem(0);

        //初始显示的头像、标题
        mImageLoader.displayImage(avatar, iv_specialColumnImg, imgOptions);//设置头像
        // Shows the intent's nickname at once, so the header is filled even if the request never
        // runs or fails.
        tv_specialColumnTitle.setText(nickName);//设置标题
    }

    private void requestData() {
        // With no connection nothing is requested and no message is shown; the header keeps the
        // intent values.
        if (NewrokUtils.isConnected(context)) {
            initData(findId);
        }
    }

    private void initData(int findId) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.example/index.php");
        params.addRequestParams("interfaceName", "getColumnDetail");
        // The intent's findId travels under the key columntypeId.
        params.addInfoParams("columntypeId", findId);
        params.addUserParams("userId", BaseConstant.USER_ID);//userId小于1则不登录
        params.commit();
        // mHttpConnect comes from BaseActivity; the reply is handled by subscribeDataCallback.
        mHttpConnect.post(params, subscribeDataCallback);
    }

    /**
     * 请求数据回调
     */
    private org.xutils.common.Callback.CommonCallback<ZanDouJiDataBean> subscribeDataCallback = new org.xutils.common.Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                // The data payload is parsed by fastjson into a BookListBean holding both the
                // column list and the episode list.
                BookListBean bookListBean = JSON.parseObject(result.getData(), BookListBean.class);
                List<ComicBookBean> columnList = bookListBean.getColumn();
                // The episode list is stored even when the column list is empty, so the episode
                // dialog can still show it.
                xuanjiList = bookListBean.getXuanji();
                if (columnList != null && !columnList.isEmpty()) {//为空时不解析，就用以前的数据（头像和昵称）
                    // Only the first column entry is used; its picture and title overwrite avatar
                    // and nickName before setUI reads them.
                    comicBookBean = columnList.get(0);
                    avatar = comicBookBean.getColpic();
                    nickName = comicBookBean.getTitle();
                    setUI();
                }
            } else {
                // The server's own error description becomes the toast text.
                ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError: 网红大厅详情页面的网络请求错误！" + ex);
            ex.printStackTrace();
            // Only timeouts show the slow-network toast; every other error is just logged.
            if (ex != null && ex instanceof SocketTimeoutException) {
                ZandoJiToast.shows(context, getResources().getString(R.string.network_slow), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * 设置数据
     */
    private void setUI() {
        if (comicBookBean != null) {
            mImageLoader.displayImage(avatar, iv_specialColumnImg, imgOptions);//设置头像
            tv_specialColumnTitle.setText(nickName);//设置标题
            // Counts are joined to fixed suffixes, e.g. 1200 subscribers gives "1200订阅".
            tv_specialColumnNum.setText(comicBookBean.getSubscribe() + "订阅");//设置订阅人数
            tv_specialColumnAuthor.setText(comicBookBean.getNumber() + "神作");//设置神兽个数
            //设置简介-如果超过140字符，则减去后面的字符
            String describe = comicBookBean.getDescribe();
            // A 200-character description shows its first 140 characters plus "...", 143 in all;
            // one of exactly 140 is shown whole.
            if (describe.length() > 140) {
                String substring = describe.substring(0, 140);
                String str = substring + "...";
                tv_specialContent.setText(str);
            } else {
                tv_specialContent.setText(comicBookBean.getDescribe());
            }
            // Button state comes from the freshly stored comicBookBean, so it is set after the
            // field assignment in the callback.
            initSubscriberBut();
        }
    }

    /**
     * 根据是否订阅设置按钮状态
     */
    private void initSubscriberBut() {
        if (comicBookBean != null) {
            // 0 means not subscribed; any other value is treated as subscribed.
            int issubscribe = comicBookBean.getIssubscribe();
            if (issubscribe == 0) {//未订阅：显示“+订阅”
                but_specialColumn.setBackgroundResource(R.drawable.bg_subscriber_content_but_nor);
                but_specialColumn.setText(getResources().getString(R.string.add_subscription));
                but_specialColumn.setTextColor(getResources().getColor(R.color.color28));

                // The title button keeps the same background in both states; only its text and
                // color change.
                but_specialColumnTitle.setBackgroundResource(R.drawable.bg_subscriber_but_title);
                but_specialColumnTitle.setText(getResources().getString(R.string.add_subscription));
                but_specialColumnTitle.setTextColor(getResources().getColor(R.color.color8));
            } else {//已订阅
                but_specialColumn.setBackgroundResource(R.drawable.bg_subscriber_content_but_pre);
                but_specialColumn.setText(getResources().getString(R.string.yet_subscription));
                but_specialColumn.setTextColor(getResources().getColor(R.color.color25));

                but_specialColumnTitle.setBackgroundResource(R.drawable.bg_subscriber_but_title);
                but_specialColumnTitle.setText(getResources().getString(R.string.yet_subscription));
                but_specialColumnTitle.setTextColor(getResources().getColor(R.color.color39));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each floating-bar case falls through to its content-bar twin, so both buttons act the
        // same.
        switch (view.getId()) {
            case R.id.ib_specialColumnTitleBack://悬浮框-后退
            case R.id.ib_specialColumnBack://后退
                finish();
                break;
            case R.id.but_specialColumnTitle://悬浮框-订阅
            case R.id.but_specialColumn://订阅
                butOnClickListener();
                break;
            case R.id.ll_selectionListTitle://悬浮框-选集
            case R.id.ll_selectionList://选集
                showSelectionListDialog();
                break;
            // tv_sure and tv_cancel live in the cancel-subscription popup, which registers this
            // activity as their listener; confirming sends actType 0.
            case R.id.tv_sure:
                subscriberOrCancel(0);
                // The popup closes as soon as the request is posted, without waiting for the
                // reply.
                dialog.dismiss();
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 订阅按钮监听器
     */
    private void butOnClickListener() {
        // A user id below 1 counts as logged out; only a toast is shown and no request is made.
        if (BaseConstant.USER_ID < 1) {//未登录
            ZandoJiToast.shows(context, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        } else {//已经登录
            //逻辑：判断网络是否连接
            //  ->comicBookBean是否为空（网络不稳定和订阅时数据缓冲不及时可能会为空）
            //    ->是否已订阅，若已订阅，出现取消订阅对话框，否则直接请求网络订阅
            if (NewrokUtils.isConnected(context) && comicBookBean != null) {
                // Subscribing needs no confirmation; cancelling opens the confirm popup, whose
                // tv_sure case calls subscriberOrCancel(0).
                if (comicBookBean.getIssubscribe() == 0) {
                    subscriberOrCancel(1);//订阅
                } else {
                    showCancelSubscriberDialog();//取消订阅
                }
            }
        }
    }

    /**
     * 取消订阅对话框
     */
    private void showCancelSubscriberDialog() {
        // Inflated with no parent; CommonPopupDialog.builder wraps the view into the dialog kept
        // in the dialog field.
        View view = LayoutInflater.from(context).inflate(R.layout.view_cancel_subscribe_dialog, null);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        dialog = CommonPopupDialog.builder(context, view);
        dialog.show();
    }

    /**
     * 访问网络订阅或者取消订阅（0：取消订阅；1：订阅）
     */
    private int pendingActType;

    private void subscriberOrCancel(int isSubscriber) {
        // requestCallback reads this field to learn which state to apply; a later call overwrites
        // it before an earlier reply lands.
        pendingActType = isSubscriber;
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://api.example/index.php");
        params.addRequestParams("interfaceName", "subscribe");
        // Uses the findId from the server's column entry, not the one from the intent.
        params.addInfoParams("findId", comicBookBean.getFindId());
        // typeId is always sent as 1 by this screen.
        params.addInfoParams("typeId", 1);
        params.addInfoParams("actType", isSubscriber);
        params.addUserParams("userId", BaseConstant.USER_ID);//用户id
        // The session id goes with the user id in the user section of the request.
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);//会话id
        params.commit();
        mHttpConnect.post(params, requestCallback);
    }

    //请求数据回调
    private org.xutils.common.Callback.CommonCallback<ZanDouJiDataBean> requestCallback = new org.xutils.common.Callback.CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                // Local state changes only after the server reports success; on failure the
                // buttons keep their old look.
                comicBookBean.setIssubscribe(pendingActType);//订阅状态
                //但按钮状态改变
                but_specialColumn.setBackgroundResource(comicBookBean.getIssubscribe() == 0 ? R.drawable.bg_subscriber_content_but_nor : R.drawable.bg_subscriber_content_but_pre);
                // Same colors and texts as initSubscriberBut, chosen by the new state.
                but_specialColumn.setText(comicBookBean.getIssubscribe() == 0 ? getResources().getString(R.string.add_subscription) : getResources().getString(R.string.yet_subscription));
                but_specialColumn.setTextColor(comicBookBean.getIssubscribe() == 0 ? getResources().getColor(R.color.color28) : getResources().getColor(R.color.color25));

                //悬浮框中的--订阅按钮
                but_specialColumnTitle.setBackgroundResource(R.drawable.bg_subscriber_but_title);
                // The title button keeps its background; only text and color follow the state.
                but_specialColumnTitle.setText(comicBookBean.getIssubscribe() == 0 ? getResources().getString(R.string.add_subscription) : getResources().getString(R.string.yet_subscription));
                but_specialColumnTitle.setTextColor(comicBookBean.getIssubscribe() == 0 ? getResources().getColor(R.color.color8) : getResources().getColor(R.color.color39));

                //吐司提示
                ZandoJiToast.shows(context, (comicBookBean.getIssubscribe() == 1 ? getResources().getString(R.string.subscribe_success) : getResources().getString(R.string.cancel_subscribe_success)), Toast.LENGTH_SHORT);

                //刷新订阅状态
                boolean isUpDataList = true;//刷新列表
                // Broadcast "upSubscriberState" carries the updated bean and a true flag so
                // receivers can refresh their subscription lists.
                Intent intent = new Intent("upSubscriberState");
                intent.putExtra("comicBookBeanState", comicBookBean);
                intent.putExtra("upDataSubscriberList", isUpDataList);
                context.sendBroadcast(intent);
            } else {
                ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i(TAG, "##### onError: 订阅或取消订阅的网络请求错误！" + ex);
            // Unlike the detail callback, every error here shows the slow-network toast.
            ZandoJiToast.shows(context, getResources().getString(R.string.network_slow), Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * 选集
     */
    private void showSelectionListDialog() {
        // Both episode icons switch to their pressed images while the dialog is open; the dismiss
        // listener resets them.
        iv_selectionIcon.setBackgroundResource(R.mipmap.column_xj_press);
        iv_selectionIconTitle.setBackgroundResource(R.mipmap.column_sh_xj_press);
        // setDatas must come before show: the dialog's onCreate on first show attaches whatever
        // adapter setDatas built.
        xuanJiDialog.setDatas(xuanjiList, xuanJiDialog);
        xuanJiDialog.show();
    }

    /**
     * 设置选集按钮图标
     */
    private DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (xuanJiDialog != null || xuanJiDialog.isShowing()) {
                xuanJiDialog.dismiss();
                // Restores the normal episode icons on both bars, undoing showSelectionListDialog.
                iv_selectionIcon.setBackgroundResource(R.mipmap.column_xj_nor);
                iv_selectionIconTitle.setBackgroundResource(R.mipmap.column_sh_xj_nor);
            }
        }
    };

    //Fragment适配器
    class SpecialContentAdapter extends FragmentPagerAdapter {
        /**
         * Kept only for position 0, the sole page, each time the pager makes it primary.
         */
        SpecialContentFragment currentFragment;

        public SpecialContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (position == 0) {
                currentFragment = (SpecialContentFragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment for a position is not already
            // in the manager; the new page receives findId as an argument.
            Fragment fragment = new SpecialContentFragment();
            Bundle data = new Bundle();
            data.putInt("findId", findId);//专栏id
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            // The pager always has exactly one page.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Section " + (position + 1);
        }
    }

    /**
     * description：选集列表Dialog
     */
    public class SelectionListDialog extends Dialog {
        private Context mContext;
        private SelectionAdapter selectionAdapter;
        private GridView gv_selectionList;

        public SelectionListDialog(Context context) {
            // The choose_selection_dialog style supplies the dialog's theme.
            super(context, R.style.choose_selection_dialog);
            this.mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Dialog.onCreate runs on the first show only, so the window size below uses the
            // heights measured at that moment and keeps them for later openings.
            setContentView(R.layout.view_selection_list_dialog);

            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            int imgHeight = discover_info.getMeasuredHeight();//头像与标题高度
            int contentHeight = tv_specialContent.getMeasuredHeight();//简介高度
            // Example: screen 1920px, header 600px, description 300px, 50dp at density 3 is 150px,
            // giving 1920 - 600 - 300 + 150 = 1170px.
            params.height = display.getHeight() - imgHeight - contentHeight + AppUtils.dpTopx(mContext, 50);//屏幕的高度 - 头部 - 简介 + 50dp
            params.width = display.getWidth();//屏幕的宽度

            window.setAttributes(params);
            // Anchors the full-width window to the bottom of the screen, so it covers the area
            // below the header.
            window.setGravity(Gravity.BOTTOM);

            gv_selectionList = (GridView) findViewById(R.id.gv_selectionList);
            // selectionAdapter is already set here because showSelectionListDialog calls setDatas
            // before show.
            gv_selectionList.setAdapter(selectionAdapter);
        }

        public void setDatas(List<ComicSectionBean> beanList, SelectionListDialog dialog) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Integer division: a 1080px-wide screen gives (1080 - 140) / 6 = 156px per button.
            int butWidth = (screenWidth - 140) / 6; //屏幕宽度减去边距后按6列均分

            // Uses the activity's context field, not mContext; the dialog itself is handed to the
            // adapter.
            selectionAdapter = new SelectionAdapter(context, butWidth, dialog);
            if (beanList != null) {
                selectionAdapter.setData(beanList);
            }
            // The grid is null before the first onCreate, in which case onCreate attaches the new
            // adapter instead.
            if (gv_selectionList != null) {//已显示过：换上新的适配器
                gv_selectionList.setAdapter(selectionAdapter);
            }
        }
    }

}
