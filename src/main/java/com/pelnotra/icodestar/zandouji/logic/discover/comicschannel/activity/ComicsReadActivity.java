/*
 * Shows one comic chapter at a time as a horizontal strip of images and lets the reader move
 * within and across chapters. On create it reads the chapter id, column id and optional chapter
 * list from the intent, then posts two requests: one for the chapter's image paths and one for the
 * column's chapter list. Each chapter response becomes one ImageBean per image, which is appended,
 * prepended or shown first depending on the shared TYPE field; a Handler message then scrolls the
 * pager to the right image. Page changes, the seek bar, the prev/next buttons and edge swipes all
 * move through the same adapter positions. Each page change stores "numberId-picNum" in
 * preferences under the column id, and the chapter dialog later reads it to find the current
 * chapter.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.BookListBean;
import com.pelnotra.icodestar.zandouji.bean.ComicDetailBean;
import com.pelnotra.icodestar.zandouji.bean.ComicSectionBean;
import com.pelnotra.icodestar.zandouji.bean.ImageBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter.LayoutAdapter;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter.PhotoSelectionAdapter;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.recyclerViewPager.RecyclerViewPager;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.HomeDetailsActivity;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.utils.PreferenceUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiEmptyView;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.ZandoJiToast;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 视图：查看漫画
 */
@ContentView(R.layout.activity_comic_reader)
public class ComicsReadActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.View_Root)
    private FrameLayout View_Root;
    // 头部
    @ViewInject(R.id.RL_Photo_Top)
    private RelativeLayout RL_Photo_Top;
    @ViewInject(R.id.Photo_Back_But)
    private Button Photo_Back_But;
    @ViewInject(R.id.Photo_Title_TextView)
    private TextView Photo_Title_TextView;

    // 中间
    @ViewInject(R.id.Photo_Prev_But)
    private ImageButton Photo_Prev_But;
    @ViewInject(R.id.Photo_Next_But)
    private ImageButton Photo_Next_But;

    // 底部
    @ViewInject(R.id.LL_Photo_Bottom)
    private LinearLayout LL_Photo_Bottom;
    @ViewInject(R.id.Photo_Review_But)
    private ImageButton Photo_Review_But;
    @ViewInject(R.id.Photo_Section_But)
    private ImageButton Photo_Section_But;
    @ViewInject(R.id.Photo_Section_TextView)
    private TextView Photo_Section_TextView;

    @ViewInject(R.id.RL_Photo_Out)
    private RelativeLayout RL_Photo_Out;

    @ViewInject(R.id.Photo_Section_SeekBar)
    private SeekBar Photo_Section_SeekBar;


    // Book_EmptyView
    @ViewInject(R.id.Book_EmptyView)
    private ZandoJiEmptyView Book_EmptyView;

    /**
     * 上一章类型
     */
    private int PREVTYPE = 1;
    /**
     * 选集类型
     */
    private int SELECTTYPE = 2;
    /**
     * 下一章类型
     */
    private int NEXTTYPE = 3;
    /**
     * 0:默认
     * 1:上一章
     * 2:选集
     * 3:下一章
     */
    private int TYPE = 0;

    /**
     * 章节
     */
    private Map<Integer, Integer> picCouList = new HashMap<>();
    /**
     * numberID 和 picNum 的 Map
     */
    private Map<String, String> urlList = new HashMap<>();


    /**
     * picCou and page mirror the image last passed to updateUI: picCou is its chapter's image
     * count and page its 1-based index, e.g. 3 of 8. The scroll arithmetic for the seek bar, the
     * buttons and MyHandler reads both.
     */
    private int picCou;
    private int page;
    /**
     * Last seek bar progress, which equals page minus one while the bar tracks the current
     * chapter.
     */
    private int mProgress;
    /**
     * Chapter list for the selection dialog. It starts as the intent extra, which is null when the
     * two-argument startAction was used, and is replaced when the column-detail request succeeds.
     */
    private List<ComicSectionBean> xuanjiList;
    /**
     * Scratch list rebuilt by each chapter response; it is cleared before reuse and its items are
     * handed to the adapter.
     */
    private List<ImageBean> imageBeanList = new ArrayList<>();

    /**
     * 无效
     */
    public static final int FLAG = 0xa0;


    /**
     * The go animators spin and shrink the top and bottom bars to nothing; the invisible animators
     * play the reverse and bring them back. All four are built once in initUI.
     */
    private ObjectAnimator top_animator_go;
    private ObjectAnimator bottom_animator_go;
    private ObjectAnimator top_animator_invisible;
    private ObjectAnimator bottom_animator_invisible;

    /**
     * Touch-down point recorded by the pager's item-touch listener and compared on release to tell
     * a horizontal swipe from a vertical one.
     */
    private int downX;
    private int downY;

    @ViewInject(R.id.view_seekBar)
    private View view_seekBar;
    @ViewInject(R.id.view_bottom)
    private View view_bottom;
    @ViewInject(R.id.view_top)
    private View view_top;

    // RecyclerView
    private RecyclerViewPager mRecyclerView;
    private LayoutAdapter layoutAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Id of the chapter being viewed. It is set from the intent, then from each page the pager
     * lands on, and is sent with prev/next requests and to the detail page.
     */
    private int infoId = 0;
    /**
     * Column id from the intent. It is used for the chapter-list request, as the preferences key
     * for reading progress, and when reopening the reader on another chapter.
     */
    private int findId;
    private Context context;
    private static final String TAG = "ComicsReadActivity";
    /**
     * Intent extra keys shared by startAction and initUI.
     */
    public static final String INFOID = "infoId";
    public static final String FINDID = "findId";
    /**
     * True while the bars are hidden; each tap on an image flips it and runs the matching pair of
     * animators.
     */
    private boolean isOnclick = false;
    public static final String XUANJILIST = "xuanjiList";
    /**
     * Created once and reused; its content view is built on its first show.
     */
    private SelectionListDialog selectionDialog;

    /**
     * Set when a prev/next chapter request starts and cleared when its response or error arrives.
     * While set, another swipe or button press in that direction shows the boundary toast instead
     * of requesting again.
     */
    private boolean loadingPrev = false;
    private boolean loadingNext = false;
    /**
     * Records whether the last chapter load came from a button (true) or from an edge swipe
     * (false).
     */
    private boolean loadingButton = false;
    private boolean loadingNone = false;
    /**
     * Created in initUI; it runs the scroll that follows each chapter load.
     */
    private MyHandler myHandler;

    /**
     * Handles every chapter-content response. It reads the shared TYPE when the response arrives,
     * so the result is placed according to the most recently started request.
     */
    private CommonCallback<ZanDouJiDataBean> requestCallback = new CommonCallback<ZanDouJiDataBean>() {
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                final String data = result.getData();
                // The payload is JSON text whose "Info" object is parsed a second time into a
                // ComicDetailBean.
                String info = JSON.parseObject(data).getString("Info");
                ComicDetailBean comicDetailBean = JSON.parseObject(info, ComicDetailBean.class);
                List<String> imgPathList = comicDetailBean.getImgPath();
                Book_EmptyView.finishLoading();
                Book_EmptyView.setVisibility(View.GONE);
                if (imageBeanList.size() > 0) {
                    imageBeanList.clear();
                }
                // Keeps the server-reported image count for each loaded chapter, keyed by
                // numberId.
                picCouList.put(comicDetailBean.getNumberId(), comicDetailBean.getPicCou());
                // Builds one ImageBean per path. picNum counts from 1 and picCou is the number of
                // paths in this response, so 8 paths give picNum 1..8, each with picCou 8.
                for (int i = 0; i < imgPathList.size(); i++) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setImgPath(imgPathList.get(i));
                    imageBean.setInfoId(comicDetailBean.getInfoId());
                    imageBean.setContent(comicDetailBean.getContent());
                    imageBean.setPicCou(imgPathList.size());
                    imageBean.setPicNum(i + 1);
                    imageBean.setNumberId(comicDetailBean.getNumberId());
                    imageBeanList.add(imageBean);
                }
                // The first load appends and shows its first image. Next appends after the loaded
                // chapters, and prev inserts at index 0 so earlier chapters stay in reading order.
                if (TYPE == SELECTTYPE) {
                    layoutAdapter.addAll(imageBeanList);
                    updateUI(imageBeanList.get(0));
                } else if (TYPE == NEXTTYPE) {
                    loadingNext = false;
                    layoutAdapter.addAll(imageBeanList);
                } else if (TYPE == PREVTYPE) {
                    loadingPrev = false;
                    layoutAdapter.addAll(0, imageBeanList);
                }
                // The scroll is posted through the handler so it runs in a later pass of the main
                // loop, after the adapter change above. The message carries TYPE, and MyHandler
                // does nothing for the selection type.
                Message message = Message.obtain();
                message.what = TYPE;
                myHandler.sendMessage(message);
            } else {
                // A failed result during prev/next is shown as reaching the first or last chapter,
                // and the loading flag stays set. For the initial load, the server's description
                // is shown instead.
                if (TYPE == NEXTTYPE) {
                    ZandoJiToast.shows(context, "已是最后一章", Toast.LENGTH_SHORT);
                } else if (TYPE == PREVTYPE) {
                    ZandoJiToast.shows(context, "已是第一章", Toast.LENGTH_SHORT);
                } else {
                    Book_EmptyView.finishLoading();
                    Book_EmptyView.setVisibility(View.GONE);
                    ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A timeout gets the slow-network message; any other failure gets a generic
            // load-failed toast.
            if (ex != null && ex instanceof SocketTimeoutException) {
                ZandoJiToast.shows(context, getString(R.string.network_slow), Toast.LENGTH_SHORT);
            } else {
                ZandoJiToast.shows(context, "加载失败", Toast.LENGTH_SHORT);
            }
            // Clearing the flag lets the user retry the same direction. For the initial load, only
            // the loading view is hidden.
            if (TYPE == NEXTTYPE) {
                loadingNext = false;
            } else if (TYPE == PREVTYPE) {
                loadingPrev = false;
            } else {
                Book_EmptyView.finishLoading();
                Book_EmptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };
    /*********************************** Callback ********************************************************/
    /**
     * 查看具体选集(只在初始化时获取一次)
     */
    private CommonCallback<ZanDouJiDataBean> xuanjiSelectionCallback = new CommonCallback<ZanDouJiDataBean>() {
        // On success, replaces xuanjiList with the server's chapter list. Errors leave the current
        // list as it is.
        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            if (result.getResult().isSuccess()) {
                BookListBean bookListBean = JSON.parseObject(result.getData(), BookListBean.class);
                xuanjiList = bookListBean.getXuanji();
            } else {
                ZandoJiToast.shows(context, result.getResult().getResultDescr(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // initUI must run before requestData, because the response callbacks use myHandler,
        // layoutAdapter and TYPE, which initUI sets.
        initUI();
        requestData();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // With no connection nothing is requested and the loading view stays as it is.
        if (NewrokUtils.isConnected(context)) {
            initData(SELECTTYPE, infoId);
            initSelectionData(findId);
        }
    }

    /**
     * 查看具体章节（只在初始化时获取一次）
     *
     * @param findId
     */
    private void initSelectionData(int findId) {
        // Fetches the column detail (getColumnDetail) for the column id; the result only refreshes
        // the chapter list.
        ZanDouJiRequestParams zdjParams = new ZanDouJiRequestParams(context, "http://reader.example/api/index.php");
        zdjParams.addRequestParams("interfaceName", "getColumnDetail");
        zdjParams.addInfoParams("columntypeId", findId);
        zdjParams.addUserParams("userId", BaseConstant.USER_ID);
        zdjParams.commit();
        mHttpConnect.post(zdjParams, xuanjiSelectionCallback);

    }

    /**
     * Builds the launch intent with a chapter list. The list must actually be an ArrayList, since
     * it is cast before being put as a parcelable list extra.
     */
    public static Intent startAction(Context context, int infoId, int findId, List<ComicSectionBean> xuanjiList) {
        Intent intent = new Intent(context, ComicsReadActivity.class);
        intent.putExtra(INFOID, infoId);
        intent.putExtra(FINDID, findId);
        intent.putParcelableArrayListExtra(XUANJILIST, (ArrayList<? extends Parcelable>) xuanjiList);
        return intent;
    }

    /**
     * Launches without a chapter list, so the dialog has data only after the column request
     * succeeds.
     */
    public static Intent startAction(Context context, int infoId, int findId) {
        Intent intent = new Intent(context, ComicsReadActivity.class);
        intent.putExtra(INFOID, infoId);
        intent.putExtra(FINDID, findId);
        return intent;
    }

    /**
     * 加载章节内容
     *
     * @param type   0：=默认
     *               1：=上一章
     *               2：-选集中章节
     *               3：=下一章
     * @param infoId 章节ID
     */
    private void initData(int type, int infoId) {
        // type tells the server which chapter to return relative to infoId, and requestCallback
        // handles every type.
        ZanDouJiRequestParams zdjParams = new ZanDouJiRequestParams(context, "http://reader.example/api/index.php");
        zdjParams.addRequestParams("interfaceName", "getColumnInfo");
        zdjParams.addInfoParams("type", type);
        zdjParams.addInfoParams("infoId", infoId);
        zdjParams.addUserParams("userId", BaseConstant.USER_ID);
        zdjParams.addUserParams("sessionId", BaseConstant.SESSION_ID);
        zdjParams.commit();
        mHttpConnect.post(zdjParams, requestCallback);
    }

    @SuppressWarnings("unchecked")
    private void initUI() {
        // Missing extras default to 0.
        infoId = getIntent().getIntExtra(INFOID, 0);
        findId = getIntent().getIntExtra(FINDID, 0);
        xuanjiList = getIntent().getParcelableArrayListExtra(XUANJILIST);
        // Marks the first chapter request as a selection load, so its response is appended and
        // shown at its first image.
        TYPE = SELECTTYPE;
        // Created here on the main thread, so its messages are handled there.
        myHandler = new MyHandler();

        Photo_Next_But.setOnClickListener(this);
        Photo_Prev_But.setOnClickListener(this);
        Photo_Back_But.setOnClickListener(this);
        Photo_Section_But.setOnClickListener(this);
        Photo_Review_But.setOnClickListener(this);

        // Translucent bar backgrounds; drawable alpha runs from 0 to 255, so 130 is about half
        // opacity.
        view_top.getBackground().setAlpha(130);
        view_seekBar.getBackground().setAlpha(130);
        view_bottom.getBackground().setAlpha(160);

        selectionDialog = new SelectionListDialog(context);

        mRecyclerView = (RecyclerViewPager) findViewById(R.id.RVP_Recycler);
        // Horizontal, non-reversed layout: the adapter's images run left to right across all
        // loaded chapters.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        layoutAdapter = new LayoutAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(layoutAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 头部、底部动画
        PropertyValuesHolder Go1 = PropertyValuesHolder.ofFloat("rotation", 0f, -360.0f);
        PropertyValuesHolder Go2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0f);
        PropertyValuesHolder Go3 = PropertyValuesHolder.ofFloat("alpha", 0.8f, 0f);
        PropertyValuesHolder Go4 = PropertyValuesHolder.ofFloat("rotation", 0f, 360.0f);
        PropertyValuesHolder Go5 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0f);
        // The top and bottom bars spin in opposite directions (-360 and +360 degrees) while both
        // scale axes shrink to 0 and alpha falls from 0.8 to 0 over 600 ms.
        top_animator_go = ObjectAnimator.ofPropertyValuesHolder(RL_Photo_Top, Go1, Go2, Go3, Go5);
        top_animator_go.setDuration(600);
        bottom_animator_go = ObjectAnimator.ofPropertyValuesHolder(LL_Photo_Bottom, Go4, Go2, Go3, Go5);
        bottom_animator_go.setDuration(600);

        // Each property runs back to its starting value, so the bars reappear at alpha 0.8.
        PropertyValuesHolder Invisible1 = PropertyValuesHolder.ofFloat("rotation", -360.0f, 0f);
        PropertyValuesHolder Invisible2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.0f);
        PropertyValuesHolder Invisible3 = PropertyValuesHolder.ofFloat("alpha", 0f, 0.8f);
        PropertyValuesHolder Invisible4 = PropertyValuesHolder.ofFloat("rotation", 360.0f, 0f);
        PropertyValuesHolder Invisible5 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.0f);
        top_animator_invisible = ObjectAnimator.ofPropertyValuesHolder(RL_Photo_Top, Invisible1, Invisible2, Invisible3, Invisible5);
        top_animator_invisible.setDuration(600);
        bottom_animator_invisible = ObjectAnimator.ofPropertyValuesHolder(LL_Photo_Bottom, Invisible4, Invisible2, Invisible3, Invisible5);
        bottom_animator_invisible.setDuration(600);

        layoutAdapter.setOnItemClickLitener(new LayoutAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!isOnclick) {
                    isOnclick = true;
                    top_animator_go.start();
                    bottom_animator_go.start();
                } else {
                    isOnclick = false;
                    top_animator_invisible.start();
                    bottom_animator_invisible.start();

                }
            }
        });

        // A mostly horizontal drag to the right marks the seek bar as pressed. Returning false
        // leaves the seek bar's own touch handling in place.
        Photo_Section_SeekBar.setOnTouchListener(new View.OnTouchListener() {
            // These are separate from the activity's downX/downY, which the pager's touch listener
            // uses.
            private int downX;
            private int downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) (event.getX() - downX);
                        int moveY = (int) (event.getY() - downY);
                        if (Math.abs(moveX)>Math.abs(moveY)) {
                            if (moveX>0){
                                Photo_Section_SeekBar.setPressed(true);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        Photo_Section_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = progress;
                // 只在用户拖动时翻页，updateUI 设置进度时不翻
                if (fromUser) {
                    // Progress is page minus one, so the target is current + (progress - page +
                    // 1). On image 3 (progress 2), dragging to progress 5 moves 3 ahead, to image
                    // 6.
                    mRecyclerView.scrollToPosition(mRecyclerView.getCurrentPosition() + mProgress - page + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener(){
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // 更新SharedPreferences
                int itemPosition = newPosition;
                // newPosition indexes the adapter's full list across all loaded chapters.
                ImageBean imageBean = layoutAdapter.getImageItemList().get((itemPosition));
                // Progress is stored as "numberId-picNum" under the column id; the chapter dialog
                // splits it on the dash.
                PreferenceUtil.saveText(context, findId + "", imageBean.getNumberId() + "-" + imageBean.getPicNum());
                // 更新UI
                infoId = imageBean.getInfoId();
                Log.i("OnPageChanged: ", "回数：" + imageBean.getContent() + " 张数：" + imageBean.getPicNum() + " 总数：" + imageBean.getPicCou());
                updateUI(imageBean);
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int)ev.getX();
                        downY = (int)ev.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int moveX = (int)ev.getX();
                        int moveY = (int)ev.getY();
                        // Only mostly horizontal gestures count. A rightward swipe on the first
                        // loaded image asks for the previous chapter, and a leftward swipe on the
                        // last loaded image asks for the next one.
                        if (Math.abs(moveX - downX) > Math.abs(moveY - downY)){
                            // 横滑
                            if (mRecyclerView.getCurrentPosition() == 0 && (moveX - downX) > 0) {
                                // 上一章
                                loadingButton = false;
                                // While a previous-chapter request is pending, the boundary toast
                                // is shown instead of a second request.
                                if (!loadingPrev) {
                                        if(NewrokUtils.isConnected(context)) {
                                            loadToPrev();
                                        }else{
                                            ZandoJiToast.shows(context, ComicsReadActivity.this.getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
                                        }
                                } else {
                                    ZandoJiToast.shows(context, "已是第一章", Toast.LENGTH_SHORT);
                                }
                            } else if (mRecyclerView.getCurrentPosition() == layoutAdapter.getItemCount() - 1 && (moveX - downX) < 0) {
                                // 下一章
                                loadingButton = false;
                                if (!loadingNext) {
                                        if (NewrokUtils.isConnected(context)) {
                                            loadToNext();
                                        } else {
                                            ZandoJiToast.shows(context, ComicsReadActivity.this.getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
                                        }
                                } else {
                                    ZandoJiToast.shows(context, "已是最后一章", Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // 滑动时的缩放效果
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scales each child by its distance from the centered slot. padding is the margin
                // that centers a child as wide as the first child; a list 1080 wide with children
                // 1000 wide gives padding 40.
                int childCount = mRecyclerView.getChildCount();
                int width = mRecyclerView.getChildAt(0).getWidth();
                int padding = (mRecyclerView.getWidth() - width) / 2;
                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    //往左 从 padding 到 -(v.getWidth()-padding) 的过程中，由大到小
                    float rate = 0;
                    // Left side: with those numbers, a child at left 40 has rate 0 and full size,
                    // and at left -460 it has rate 0.5 and scale 0.95. Farther left than one
                    // width, the rate is held at 1, giving 0.9.
                    if (v.getLeft() <= padding) {
                        if (v.getLeft() >= padding - v.getWidth()) {
                            rate = (padding - v.getLeft()) * 1f / v.getWidth();
                        } else {
                            rate = 1;
                        }
                        v.setScaleY(1 - rate * 0.1f);
                        v.setScaleX(1 - rate * 0.1f);
                    } else {
                        //往右 从 padding 到 recyclerView.getWidth() -padding 的过程中，由大到小
                        if (v.getLeft() <= recyclerView.getWidth() - padding) {
                            // Right side: the rate grows as the child nears the center. Left 540
                            // gives rate 0.46 and scale 0.946, and a child at left 1040 or beyond
                            // stays at 0.9.
                            rate = (recyclerView.getWidth() - padding - v.getLeft()) * 1f / v.getWidth();
                        }
                        v.setScaleY(0.9f + rate * 0.1f);
                        v.setScaleX(0.9f + rate * 0.1f);
                    }
                }
            }
        });
    }

    /**
     * 触发下一章事件
     */
    private void loadToNext() {
        // TYPE is set before the request so the callback appends the result. The flag blocks
        // duplicate next requests until the response arrives.
        TYPE = NEXTTYPE;
        loadingNext = true;
        initData(TYPE, infoId);
    }

    /**
     * 触发上一章事件
     */
    private void loadToPrev() {
        // TYPE is set before the request so the callback inserts the result at the front. The flag
        // blocks duplicate prev requests until the response arrives.
        TYPE = PREVTYPE;
        loadingPrev = true;
        initData(TYPE, infoId);
    }

    /**
     * 更新UI
     *
     * @param imageBean 当前的imageBean
     */
    private void updateUI(ImageBean imageBean) {
        // Called with the first image of an initial load and on every page change.
        picCou = imageBean.getPicCou();
        page = imageBean.getPicNum();
        String section = imageBean.getPicNum() + "/" + imageBean.getPicCou();
        Photo_Section_TextView.setText(section);
        Photo_Title_TextView.setText(imageBean.getContent());
        // Maps picNum 1..picCou onto progress 0..picCou-1, so 3/8 gives max 7 and progress 2. A
        // single-image chapter uses max 1 and progress 1 instead.
        if (picCou == 1) {
            Photo_Section_SeekBar.setMax(picCou);
            Photo_Section_SeekBar.setProgress(page);
        } else {
            Photo_Section_SeekBar.setMax(picCou - 1);
            Photo_Section_SeekBar.setProgress(page - 1);
        }
        // Saving here as well records the first image of an initial load before any page change.
        PreferenceUtil.saveText(context, findId + "", imageBean.getNumberId() + "-" + imageBean.getPicNum());
    }

    @Override
    public void onClick(View v) {
        // Fetched once and passed on, so both direction handlers compare numberIds within the same
        // list.
        List<ImageBean> imageItemList = layoutAdapter.getImageItemList();
        switch (v.getId()) {
            case R.id.Photo_Prev_But:
                // 上一章
                goToPrev(imageItemList);
                break;
            case R.id.Photo_Next_But:
                // 下一章
                goToNext(imageItemList);
                break;
            case R.id.Photo_Back_But:
                // 返回
                this.finish();
                break;
            case R.id.Photo_Section_But:
                // 选集
                showSelectionDialog();
                break;
            case R.id.Photo_Review_But:
                // 帖子
                goToDetailUI();
                break;
        }
    }

    /**
     * 点击下一章触发的效果
     *
     * @param imageItemList 当前所有的ImageItemList
     */
    private void goToNext(List<ImageBean> imageItemList) {
        // The current chapter is the last loaded one when its numberId matches the last adapter
        // item's; then the next chapter is requested. Otherwise the pager jumps to the first image
        // of the following loaded chapter: image 3 of 8 at position 10 goes to 10 + 8 - 3 + 1 =
        // 16.
        if (imageItemList.get(layoutAdapter.getItemCount() - 1).getNumberId() == imageItemList.get(mRecyclerView.getCurrentPosition()).getNumberId()) {
            loadingButton = true;
            if (!loadingNext) {
                if (NewrokUtils.isConnected(context)) {
                    loadToNext();
                } else {
                    ZandoJiToast.shows(context, ComicsReadActivity.this.getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
                }
            } else {
                ZandoJiToast.shows(context, "已是最后一章", Toast.LENGTH_SHORT);
            }
        } else {
            mRecyclerView.scrollToPosition(mRecyclerView.getCurrentPosition() + picCou - page + 1);
        }
    }

    /**
     * 点击上一章触发的效果
     *
     * @param imageItemList 当前所有的ImageItemList
     */
    private void goToPrev(List<ImageBean> imageItemList) {
        int page = layoutAdapter.getImageItemList().get(mRecyclerView.getCurrentPosition()).getNumberId();
        // When the current chapter is the first loaded one, the previous chapter is requested.
        // Otherwise current minus page lands on the last image of the chapter before: image 3 at
        // position 10 has image 1 at 8, so it goes to 7.
        if (imageItemList.get(0).getNumberId() == imageItemList.get(mRecyclerView.getCurrentPosition()).getNumberId()) {
            loadingButton = true;
            if (!loadingPrev) {
                    if (NewrokUtils.isConnected(context)) {
                        loadToPrev();
                    } else {
                        ZandoJiToast.shows(context, ComicsReadActivity.this.getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
                    }
            } else {
                ZandoJiToast.shows(context, "已是第一章", Toast.LENGTH_SHORT);
            }
        } else {
            mRecyclerView.scrollToPosition(mRecyclerView.getCurrentPosition() - this.page);
        }
    }

    /**
     * 显示选集
     */
    private void showSelectionDialog() {
        // Gives the dialog a fresh adapter built from the current xuanjiList before each show.
        selectionDialog.setDatas(xuanjiList, selectionDialog);
        selectionDialog.show();
    }

    /**
     * 去Detail页面
     */
    private void goToDetailUI() {
        // Opens the detail page for the chapter now on screen, passing FLAG as the flag extra.
        Intent intent = new Intent(context, HomeDetailsActivity.class);
        intent.putExtra("infoId", infoId);
        intent.putExtra("flag", FLAG);
        startActivity(intent);
    }

    /**
     * Applies the scroll after a chapter load. For next it uses goToNext's formula with the page
     * and picCou last shown, reaching the first appended image. For prev it subtracts page from
     * the pager's current position.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            if (type == PREVTYPE) {
                mRecyclerView.scrollToPosition(mRecyclerView.getCurrentPosition() - page);
            } else if (type == NEXTTYPE) {
                mRecyclerView.scrollToPosition(mRecyclerView.getCurrentPosition() + picCou - page + 1);
            }
        }
    }

    /**
     * Bottom-anchored chapter picker. setDatas must be called before show, so the adapter exists
     * when onCreate, which runs on the first show, attaches it.
     */
    public class SelectionListDialog extends Dialog {
        private Context mContext;

        private PhotoSelectionAdapter selectionAdapter;
        private GridView gv_selectionList;
        private Button but_cancel;

        public SelectionListDialog(Context context) {
            super(context, R.style.choose_photo_dialog);
            this.mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_photo_selection_gridview_dialog);

            WindowManager manager = ComicsReadActivity.this.getWindowManager();
            Display display = manager.getDefaultDisplay();
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Height is the screen height minus 350 dp converted to pixels; width is the full
            // screen width.
            lp.height = display.getHeight() - AppUtils.dpTopx(mContext, 350.0f);
            lp.width = display.getWidth();
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);

            gv_selectionList = (GridView) findViewById(R.id.gv_selectionList);
            gv_selectionList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            but_cancel = (Button) findViewById(R.id.but_cancel);
            but_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionDialog != null || selectionDialog.isShowing()) {
                        selectionDialog.dismiss();
                    }
                }
            });

            gv_selectionList.setAdapter(selectionAdapter);
            gv_selectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // While offline, a tap only shows the no-network toast.
                    if (NewrokUtils.isConnected(context)) {
                        // 得到回数和张数
                        String s = PreferenceUtil.getText(mContext, findId + "");
                        String numberId = s.split("-")[0];
                        String s1 = s.split("-")[1];
                        int findShowId = Integer.valueOf(numberId);
                        if (findShowId == xuanjiList.get(position).getShowId()) {
                            // 当前章节 关闭dialog
                            selectionDialog.dismiss();
                        } else {
                            // 切换到目标章节
                            Intent intent = startAction(mContext, xuanjiList.get(position).getInfoId(), findId, xuanjiList);
                            mContext.startActivity(intent);
                            ComicsReadActivity.this.overridePendingTransition(R.anim.zoom_enter, 0);
                            ComicsReadActivity.this.finish();
                        }
                    } else {
                        ZandoJiToast.shows(context, context.getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        public void setDatas(List<ComicSectionBean> beanList, SelectionListDialog selectionDialog) {
            // Creates a new adapter on each call. If the grid already exists because the dialog
            // was shown before, the adapter is swapped in here, since onCreate does not run again.
            selectionAdapter = new PhotoSelectionAdapter(context, findId, 0x0f);
            // 数据校验
            if (beanList != null) {
                selectionAdapter.setData(beanList);
            }
            if (gv_selectionList != null) {// 已显示过：换上新的适配器
                gv_selectionList.setAdapter(selectionAdapter);
            }
        }
    }
}
