/*
 * Shows a user's QR code card with an avatar, nickname, sex icon and a square QR image that
 * encodes a URL containing the user id, and offers share, save and scan actions. onCreate runs
 * initUI, which reads userId from the intent and sizes the code. It then runs initData, which
 * starts GetUserInfoTask only when the device is online. The task loads the user on a background
 * thread, then fills the card and creates bitmap on the main thread. Share and save do nothing
 * while bitmap is null. Sharing captures the ll_userInfo layout from its drawing cache, while
 * saving writes only the QR bitmap.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.SocialShareActivity;
import com.pelnotra.icodestar.zandouji.utils.BitmapUtil;
import com.pelnotra.icodestar.zandouji.utils.common.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.common.FilePath;
import com.pelnotra.icodestar.zandouji.utils.common.ModulesConfig;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.miridor.libs.share.ShareBundle;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的二维码
 *
 */
@ContentView(R.layout.activity_mytwodimensioncode)
public class MyTwoDimensionCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MDCActivity";

    private Context context;
    private PopupWindow popupWindow;
    private View popView;
    /**
     * Read from the intent in initUI, 0 when the extra is absent. It is used both to load the user
     * and as the value in the QR URL.
     */
    private int userId;
    private int sex;
    /**
     * Width and height in pixels of the square QR bitmap, set in initUI before the task can use
     * it.
     */
    private int codeSize;
    private String name;
    private String avatar;
    /**
     * The generated QR image. It stays null until GetUserInfoTask returns a user, and share and
     * save both check it.
     */
    private Bitmap bitmap;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_myTwoCodeBack;
    @ViewInject(R.id.tv_titleStyleDescription)
    private TextView tv_myTwoCodeDescription;
    @ViewInject(R.id.view_noNet)
    private View view_noNet;
    @ViewInject(R.id.iv_twoCode_share)
    private ImageView iv_twoCode_share;
    @ViewInject(R.id.iv_twoCode_scan)
    private ImageView iv_twoCode_scan;
    @ViewInject(R.id.iv_twoCode_save)
    private ImageView iv_twoCode_save;
    @ViewInject(R.id.iv_twoCode)
    private ImageView iv_twoCode;
    @ViewInject(R.id.iv_twoCode_avatar)
    private ImageView iv_twoCode_avatar;
    @ViewInject(R.id.tv_twoCode_nickName)
    private TextView tv_twoCode_nickName;
    @ViewInject(R.id.iv_twoCode_sex)
    private ImageView iv_twoCode_sex;
    @ViewInject(R.id.ll_myTwoDimens)
    private LinearLayout ll_myTwoDimens;
    @ViewInject(R.id.ll_userInfo)
    private LinearLayout ll_userInfo;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;
        initUI();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() {
        // Offline, the card is hidden and the no-network view is shown. No task runs, so bitmap
        // stays null and the share and save buttons do nothing.
        if (NewrokUtils.isConnected(context)) {
            ll_myTwoDimens.setVisibility(View.VISIBLE);
            view_noNet.setVisibility(View.GONE);
            // initUI runs before this method in onCreate, so userId and codeSize are already set
            // when the task reads them.
            GetUserInfoTask task = new GetUserInfoTask();
            task.execute(userId);
        } else {
            ll_myTwoDimens.setVisibility(View.GONE);
            view_noNet.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        userId = getIntent().getIntExtra("userId", 0);

        but_myTwoCodeBack.setText(getResources().getString(R.string.my_TwoDimensionCode));
        tv_myTwoCodeDescription.setVisibility(View.GONE);

        but_myTwoCodeBack.setOnClickListener(this);
        iv_twoCode_share.setOnClickListener(this);
        iv_twoCode_scan.setOnClickListener(this);
        iv_twoCode_save.setOnClickListener(this);

        // The drawing cache must be enabled here so the share animation can later capture this
        // layout as a bitmap.
        ll_userInfo.setDrawingCacheEnabled(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int otherWidth = AppUtils.dpTopx(context, 100);
        // The code fills the screen width minus the 100 dp that AppUtils.dpTopx converts. For
        // example, a 1080-pixel-wide screen where that call returns 300 gives a 780 by 780 code.
        codeSize = screenWidth - otherWidth;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_twoCode_share:
                // Sharing is skipped until the QR bitmap exists, which also means the user info
                // has loaded.
                if (bitmap != null) {
                    shareTwoCode();
                }
                break;
            case R.id.iv_twoCode_scan:
                goToScanUI();
                break;
            case R.id.iv_twoCode_save:
                //	保存到文件夹操作
                saveToPhotoFile();
                break;
            case R.id.TitleStyle_Back_But:
                finish();
                break;
        }
    }

    private void shareTwoCode() {
        // Scales the share icon from 1.0 to 1.5 about its centre over 100 ms. The animation
        // repeats once in reverse, so the icon grows and shrinks over about 200 ms before
        // onAnimationEnd starts the share.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setFillBefore(true);
        animation.setRepeatMode(Animation.REVERSE);
        iv_twoCode_share.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Captures the whole user-info layout, including the avatar, name and QR, and
                // saves it through FilePath so the share gets a file path.
                ll_userInfo.buildDrawingCache();
                Bitmap bp = ll_userInfo.getDrawingCache();
                String filePath = FilePath.saveImg(ModulesConfig.USER, bp);
                Log.d("test", "##### 保存在本地的图片路径 == " + filePath);

                // The share text is the nickname placed between two string resources, for example
                // desc_one + "Ann" + desc_two.
                String strNewContent = getResources().getString(R.string.twocode_desc_one) + name + getResources().getString(R.string.twocode_desc_two);
                ShareBundle shareBundle = new ShareBundle();
                shareBundle.setText(strNewContent);
                shareBundle.setImgUri(filePath);
                shareBundle.setType(5);
                shareBundle.setTargetUrl("http://www.site.example/works_15.html");
                // The bundle travels as an intent extra under the "share_bundle" key to
                // SocialShareActivity.
                Intent intent = new Intent(context, SocialShareActivity.class);
                intent.putExtra("share_bundle", shareBundle);
                context.startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void goToScanUI() {
        Intent intent = new Intent(context, ScanActivity.class);
        // Launches ScanActivity with request code 0.
        startActivityForResult(intent, 0);
    }

    private void saveToPhotoFile() {
        if (bitmap == null) {
            return;
        }
        // Only the QR bitmap is saved here, unlike sharing, which saves the whole captured card.
        FilePath.saveImg(ModulesConfig.USER, bitmap);
        // Asks the media scanner to index the file returned by FilePath.getFile(), so it can
        // appear in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(FilePath.getFile());
        intent.setData(uri);
        context.sendBroadcast(intent);

        ZandoJiToast.shows(context, getResources().getString(R.string.save_twoCode_success), Toast.LENGTH_SHORT);

    }

    private class GetUserInfoTask extends AsyncTask<Integer, Integer, UserBean> {

        @Override
        protected UserBean doInBackground(Integer... params) {
            User user = new User(context);
            UserBean userInfo = user.getUserInfo(userId);
            return userInfo;
        }

        @Override
        protected void onPostExecute(UserBean userBean) {
            super.onPostExecute(userBean);
            if (userBean != null) {
                name = userBean.getNickName();
                avatar = userBean.getAvatar();
                sex = userBean.getSex();
                Uri uri = FilePath.getPathUri(null, userBean.getAvatar());
                // Picasso loads the avatar at 100 by 100 with a circle transform, and gr_head is
                // shown while loading or on failure.
                Picasso.with(context).load(uri).resize(100, 100).placeholder(R.mipmap.gr_head).error(R.mipmap.gr_head).transform(new CircleTransform()).into(iv_twoCode_avatar);

                tv_twoCode_nickName.setText(name);
                // Sex 1 shows the male icon and 2 the female icon. Any other value leaves the
                // icon's background unchanged.
                if (sex == 1) {
                    iv_twoCode_sex.setBackgroundResource(R.mipmap.personal_male_icon);
                } else if (sex == 2) {
                    iv_twoCode_sex.setBackgroundResource(R.mipmap.personal_female_icon);
                }
                String codeText = "http://code.site.example/?z=" + userId;
                if (codeText != null) {
                    bitmap = BitmapUtil.crate2DCodeBitmap(codeText, codeSize, codeSize);
                    iv_twoCode.setImageBitmap(bitmap);
                }
            }
        }

    }
}
