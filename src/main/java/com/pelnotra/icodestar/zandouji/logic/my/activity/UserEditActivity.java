/*
 * Lets a signed-in user set an avatar, nickname, sex and signature, then saves them and moves on
 * to the attention-category screen or the main screen. onCreate wires the listeners and reads the
 * intent extras. If an avatar URL was passed, SaveImageTask downloads it to external storage and
 * uploads it, while LoadUserInfoTask fills the form from the stored profile. The text watchers and
 * initDoButState enable the done button only while the nickname is non-empty. Every avatar upload
 * reports through MyHandler, which writes the server path into mUserBean, and SetPerDataAsync
 * submits that path with the nickName, sex and signature fields. Back either submits (third-party
 * login) or can log out through ExitLogin.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.AttentionActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;
import com.pelnotra.icodestar.zandouji.utils.common.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;
import com.pelnotra.icodestar.zandouji.utils.common.ErrorVO;
import com.pelnotra.icodestar.zandouji.utils.common.FilePath;
import com.pelnotra.icodestar.zandouji.utils.common.FilePathBean;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.utils.common.ModulesConfig;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.widget.customUI.dialog.PhotoChooserDialog;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.galvomex.common.util.PathUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户编辑
 */
@ContentView(R.layout.activity_user_info)
public class UserEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the Log.i calls in this activity and its handler.
     */
    private static final String TAG = "UserEditActivity";

    @ViewInject(R.id.et_userNickname)
    private EditText et_userNickname;

    @ViewInject(R.id.iv_my_UserLoginHead)
    private ImageView iv_my_UserLoginHead;

    @ViewInject(R.id.rb_radioButtonBoy)
    private RadioButton rb_radioButtonBoy; // 男
    @ViewInject(R.id.rg_radioGroup)
    private RadioGroup rg_radioGroup; // 单选组

    @ViewInject(R.id.rb_radioButtonGirl)
    private RadioButton rb_radioButtonGirl; // 女

    @ViewInject(R.id.et_characterSignContent)
    private EditText et_signature; // 个性签名

    @ViewInject(R.id.ib_myUserInfo_back)
    private ImageButton ib_myUserInfo_back; // 返回按钮

    @ViewInject(R.id.but_done)
    private Button but_done;

    /**
     * Gates commitUserInfo: true when the loaded profile has a non-empty avatar or an upload
     * callback reports success, false after an upload failure.
     */
    private boolean isCheck = false;// 判断用户有没有选择头像

    /**
     * Recomputed from the two edit texts by initDoButState; only hasNickName decides the done
     * button, and exitLogin also reads it.
     */
    private boolean hasNickName, hasSignature;

    /**
     * 1 for the boy radio button and 2 for any other checked button; LoadUserInfoTask uses the
     * same coding, and the value is sent unchanged to setUserInfo.
     */
    private int sex = 1;// 默认为男

    private Context context;
    private User user;

    private PhotoChooserDialog mPhotoChooserDialog;

    private UserBean mUserBean;

    /**
     * Defaults to true and is overwritten only by the intent extra; after a successful save it
     * picks AttentionActivity over MainActivity, and exitLogin reads it.
     */
    private boolean isNextToAttentionActivity = true; // 确定用户是否点击下一步选择关注分类的

    /**
     * Taken from the intent with 0 when absent; used to load the profile and forwarded to
     * AttentionActivity together with sessionId.
     */
    private int userId;

    private String sessionId;

    /**
     * When true, both the back button and the back key submit the profile instead of taking the
     * logout path.
     */
    private boolean fromThirdLogin = false;
    /**
     * Kept in step with the edit texts by the watchers and by initDoButState; these are the values
     * SetPerDataAsync submits.
     */
    private String nickName;
    private String signature;


    /**
     * Extra keys read with containsKey in initUserInfo, so callers may omit them and keep the
     * defaults.
     */
    public static final String SET_NEXT_TO_ATTENTION_ACTIVITY = "isNextToAttentionActivity";
    public static final String SET_FROM_THIRD_LOGIN = "from_third_login";
    /**
     * avatar is a remote image URL from the intent; thirdName is a third-party login name used as
     * a fallback nickname, cut to 10 characters.
     */
    public String avatar;
    public String thirdName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        // Request code 100; the activity goes on without waiting for the user's answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        context = this;
        // Created before initUserInfo because both background tasks started there call methods on
        // it.
        user = new User(context);
        initUI();
        initUserInfo();
    }


    /**
     * Listeners are attached before the profile loads, so the setText calls in LoadUserInfoTask
     * fire the watchers.
     */
    private void initUI() {
        ib_myUserInfo_back.setOnClickListener(this);
        iv_my_UserLoginHead.setOnClickListener(this);
        but_done.setOnClickListener(this);
        nickNameEditListener();
        sexCheckedChangedListener();
        characterSignContentListener();
    }

    private void initUserInfo() {
        Intent intent = getIntent();
        // getIntExtra returns 0 when the key is missing, so an unknown user loads id 0.
        userId = intent.getIntExtra("userId", 0);
        sessionId = intent.getStringExtra("sessionId");
        thirdName = intent.getStringExtra("thirdName");
        avatar = intent.getStringExtra("avatar");
        Bundle args = intent.getExtras();
        if (args != null) {
            if (args.containsKey(SET_NEXT_TO_ATTENTION_ACTIVITY)) {
                isNextToAttentionActivity = args.getBoolean(SET_NEXT_TO_ATTENTION_ACTIVITY);
            }
            if (args.containsKey(SET_FROM_THIRD_LOGIN)) {
                fromThirdLogin = args.getBoolean(SET_FROM_THIRD_LOGIN);
            }
        }
        // The download-and-upload of a third-party avatar runs only when a URL was supplied.
        if (!TextUtils.isEmpty(avatar)) {
            SaveImageTask imageTask = new SaveImageTask();
            imageTask.execute(avatar);
        }

        // Keeps the soft keyboard closed when the screen opens even though an EditText may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LoadUserInfoTask loadUserInfoTask = new LoadUserInfoTask();
        loadUserInfoTask.execute(userId);


    }

    /**
     * 保存头像
     */
    private class SaveImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread: builds a file name, downloads the image into the app folder on
         * external storage, then uploads the local copy. The result is the full local path, or
         * null when an exception was thrown.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String url = params[0];
            try {
                // A random UUID with dashes removed gives 32 hex characters, so each download gets
                // a new file name.
                String uuid = UUID.randomUUID().toString().replace("-", "");//设置名字
                String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String dirPath = sdCardPath + "/zandouji/zandouji_images";
                String name = PathUtil.getExtName(url);
                String fileName = "/" + uuid + ".png";//添加后缀
                // Checked in order gif, png, jpg, jpeg by substring on what getExtName returns;
                // when none matches, the png name set above is kept.
                if (name.contains(".gif")) {
                    fileName = "/" + uuid + ".gif";
                } else if (name.contains(".png")) {
                    fileName = "/" + uuid + ".png";
                } else if (name.contains(".jpg")) {
                    fileName = "/" + uuid + ".jpg";
                } else if (name.contains(".jpeg")) {
                    fileName = "/" + uuid + ".jpeg";
                }
                // download throws on any network or file error, which skips the assignment and the
                // upload and leaves result null.
                download(url, fileName, dirPath); //保存
                result = dirPath + fileName;
                if (result != null) {
                    upload(result);
                }

            } catch (Exception e) {
                // Errors are only printed; the task then returns null.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            if (path != null) {
                String message = "图片已保存到" + path;
            }
        }
    }

    /**
     * Loads the stored profile for the id in the background through user.getUserInfo, then fills
     * the form on the UI thread.
     */
    private class LoadUserInfoTask extends AsyncTask<Integer, Integer, UserBean> {

        @Override
        protected UserBean doInBackground(Integer... params) {
            // With no id argument nothing is loaded and onPostExecute does nothing.
            if (params != null && params.length >= 1) {
                return user.getUserInfo(params[0]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(UserBean userBean) {
            super.onPostExecute(userBean);
            if (userBean != null) {
                mUserBean = userBean;
                // A sex value other than 1 or 2 leaves both radio buttons untouched, but the field
                // still takes that value and it is submitted.
                sex = mUserBean.getSex();
                if (sex == 1) {
                    rb_radioButtonBoy.setChecked(true);
                } else if (sex == 2) {
                    rb_radioButtonGirl.setChecked(true);
                }

                nickName = mUserBean.getNickName();
                // setText fires the nickname watcher, which updates nickName and the button state.
                et_userNickname.setText(nickName);
                signature = mUserBean.getSignature();
                // A signature containing the fixed placeholder text is not shown; initDoButState
                // then re-reads the empty field, so the placeholder is replaced by an empty
                // signature.
                if (!signature.contains("这人有点懒,什么都没写~"))
                    et_signature.setText(signature);

                // With both values present the cursor is moved to the end of the nickname.
                // Otherwise the thirdName fallback is tried: a 14-character name keeps only its
                // first 10 characters.
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(signature)) {
                    but_done.setBackgroundResource(R.drawable.btn_bg_selector);
                    Selection.setSelection(et_userNickname.getText(), nickName.length());
                    // The hasNickName values set in this block are overwritten when initDoButState
                    // runs at the end.
                    hasNickName = false;
                } else {
                    but_done.setBackgroundResource(R.drawable.btn_bg_normal);
                    if (thirdName != null) {
                        hasNickName = false;
                        if (thirdName.length() > 10) {
                            thirdName = thirdName.substring(0, 10);
                        }
                        et_userNickname.setText(thirdName);
                        but_done.setBackgroundResource(R.drawable.btn_bg_selector);
                    }
                }

                // An empty stored avatar means the user must still pick one before commitUserInfo
                // accepts the form.
                if (mUserBean.getAvatar().equals("")) {
                    isCheck = false;
                } else {
                    isCheck = true;
                }
                // FilePath.getPathUri turns the stored avatar into a Uri; Picasso crops it to a
                // circle and shows gr_head when loading fails.
                Uri uri = FilePath.getPathUri(ModulesConfig.USER, userBean.getAvatar());
                Log.i("onPostExecute: ", uri.toString());
                Picasso.with(getBaseContext()).load(uri).error(R.mipmap.gr_head).transform(new CircleTransform()).into(iv_my_UserLoginHead);

                // Final recompute from the actual field contents, after every setText above,
                // decides whether the button is enabled.
                initDoButState();
            }
        }
    }

    /**
     * 是否可以进行下一步
     */
    private void initDoButState() {
        // Reads both fields back into nickName and signature and sets both flags, but only a
        // non-empty nickname enables the done button; the signature does not affect it.
        nickName = et_userNickname.getText().toString();
        signature = et_signature.getText().toString();
        if (nickName != null && !TextUtils.isEmpty(nickName)) {
            hasNickName = true;
        } else {
            hasNickName = false;
        }
        if (signature != null && !TextUtils.isEmpty(signature)) {
            hasSignature = true;
        } else {
            hasSignature = false;
        }
        if (hasNickName) {
            but_done.setBackgroundResource(R.drawable.btn_bg_selector);
            but_done.setEnabled(true);
        } else {
            but_done.setBackgroundResource(R.drawable.btn_bg_normal);
            but_done.setEnabled(false);
        }
    }

    /**
     * 昵称输入边框
     */
    private void nickNameEditListener() {

        // onTextChanged copies the text into nickName and afterTextChanged checks it, so nickName
        // is current before the check runs.
        et_userNickname.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                nickName = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nickName.length() > 0) {
                    // A nickname containing a space, such as "a b", shows a warning and returns
                    // before initDoButState, so the button keeps its previous state.
                    if (nickName.contains(" ")) {
                        ZandoJiToast.shows(context, getResources().getString(R.string.user_nick_warn), Toast.LENGTH_SHORT);
                        hasNickName = false;
                        return;
                    }
                    //输入框有值
                    hasNickName = true;
                } else {
                    hasNickName = false;
                }
                initDoButState();
            }
        });
    }

    /**
     * 性别 选中事件
     */
    private void sexCheckedChangedListener() {

        // Reads the checked id from the group: the boy button gives 1, any other checked button
        // gives 2.
        rg_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                // 根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                // The RadioButton is found by the group's checked id only to compare that id with
                // the boy button's id.
                if (rb.getId() == R.id.rb_radioButtonBoy) {
                    sex = 1;
                } else {
                    sex = 2;
                }
            }
        });

    }

    /**
     * 个性签名输入框边框改变
     */
    private void characterSignContentListener() {

        // Keeps signature in step with the field; afterTextChanged then lets initDoButState
        // recompute both flags from the fields.
        et_signature.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                signature = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    //输入框有值
                    hasSignature = true;
                } else {
                    hasSignature = false;
                }
                initDoButState();

            }
        });
    }

    /**
     * Dispatches by view id for the back button, the avatar image and the done button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ib_myUserInfo_back:
                // After a third-party login the back button saves the current form instead of
                // going through exitLogin.
                if (fromThirdLogin) {
                    new SetPerDataAsync().execute();
                    break;
                }
                exitLogin();
                break;
            // 上传头像
            case R.id.iv_my_UserLoginHead:
                this.openPortraitDialog();
                break;
            // 下一步
            case R.id.but_done:
                commitUserInfo();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order: network, avatar chosen, non-empty nickname; only the first failure is
     * toasted, so an offline user with no avatar sees only the network message. The save starts
     * only when all three pass.
     */
    private void commitUserInfo() { // 提交
        if (!NewrokUtils.isConnected(context)) {
            ZandoJiToast.shows(context, getResources().getString(R.string.network_no), Toast.LENGTH_SHORT);
        } else if (!isCheck) {
            ZandoJiToast.shows(context, getResources().getString(R.string.selection_avatar), Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(nickName)) {
            ZandoJiToast.shows(context, getResources().getString(R.string.set_nickName), Toast.LENGTH_SHORT);
        } else {
            new SetPerDataAsync().execute();
        }
    }

    /**
     * 底部上传头像
     */
    private void openPortraitDialog() {

        // A new dialog is built on each tap and kept in the field so onActivityResult can hand the
        // camera or gallery result to it.
        mPhotoChooserDialog = new PhotoChooserDialog(context);
        mPhotoChooserDialog.setDialogType(PhotoChooserDialog.PhotoChooserType.UserPhoto);
        mPhotoChooserDialog.setCallback(new PhotoChooserDialog.ImagePathListener() {

            @Override
            public void execute(final String path) {
                DataCallback<List<FilePathBean>> callback = new DataCallback<List<FilePathBean>>() {

                    @Override
                    protected void onSuccess(List<FilePathBean> filePathBeanList) {
                        // Set before the null check, so a success callback with a null list still
                        // counts as an avatar chosen.
                        isCheck = true;
                        if (filePathBeanList == null) {
                            // 更新失败
                            Message msg = new Message();
                            msg.what = MyHandler.HANDLER_WHAT_UPLOAD_FAIL;
                            mHandler.sendMessage(msg);
                        } else {
                            // The first entry's path becomes the server path; the local path
                            // travels along so the new image can be shown from disk.
                            String fileUrl = filePathBeanList.get(0).getPath();
                            Message msg = new Message();
                            msg.what = MyHandler.HANDLER_WHAT_UPLOAD_SUCCESS;
                            Bundle bundle = new Bundle();
                            bundle.putString("serverPath", fileUrl);
                            bundle.putString("localPath", path);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);

                        }
                    }

                    @Override
                    public void onFailure(ErrorVO vo) {
                        isCheck = false;
                        if (mPhotoChooserDialog != null) {
                            mPhotoChooserDialog.releaseResource();
                        }
                    }

                    @Override
                    protected void onServerStatus(StateResponse state) {
                        super.onServerStatus(state);
                        // Any result code other than OK goes to the activity handler, which toasts
                        // a localized hint for that code.
                        if (state.getResultCode() != ServerResponseState.OK) {
                            Message msg = Message.obtain();
                            msg.what = state.getResultCode();
                            handler.sendMessage(msg);
                        }
                    }
                };

                user.uploadAvatar(path, callback);
            }

        });
        mPhotoChooserDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when RESULT_OK and a dialog has been opened; cancelled picks
        // are ignored.
        if (resultCode == RESULT_OK && mPhotoChooserDialog != null) {
            mPhotoChooserDialog.doInActivityResult(requestCode, resultCode, data);
        }

    }

    private void exitLogin() {
        // A filled nickname skips logout and just finishes; with an empty one, logout and the
        // login screen happen only when the attention step is pending and hasNickName is false.
        if (TextUtils.isEmpty(nickName)) {
            if (!isNextToAttentionActivity) {
                finish();
            } else {
                if (!hasNickName) {
                    // 退出登录
                    BaseConstant.IS_LONGOUT = true;
                    BaseConstant.MES_COUNT = 0;
                    new ExitLogin().execute();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
        // Closes this screen once the nickname check is done.
        finish();
    }

    /**
     * Logs the current user out in the background and, when the server returns 0, clears the
     * stored third-party login entries.
     */
    class ExitLogin extends AsyncTask<Void, Void, Integer> {

        private int resultCode;

        @Override
        protected Integer doInBackground(Void... params) {

            // A local copy is taken first because the global id is zeroed before the clear and
            // logout calls use it.
            int userId = BaseConstant.USER_ID;

            BaseConstant.USER_ID = 0;

            user.clearUserInfo(userId);

            resultCode = user.logout(userId);

            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only result code 0 clears the saved third-party name, uid and account type.
            if (result == 0) {
                user.saveThirdLoginInfo("thirdName", "");
                user.saveThirdLoginInfo("uid", "");
                user.saveThirdLoginInfo("acType", "");
            }
        }
    }


    /**
     * Saves the profile: the button shows an uploading label, the background call sends the
     * avatar, nickName, sex and signature, and the label is restored afterwards. On success it
     * toasts, opens the next screen and finishes; on failure it toasts and stays.
     */
    class SetPerDataAsync extends AsyncTask<Void, Void, Boolean> {

        private boolean flag; // 是否提交成功

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            but_done.setText(getResources().getString(R.string.uploding));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // This local shadows the avatar URL field; the value sent is the server path held in
            // mUserBean, or null when no profile or upload exists.
            String avatar = null;
            if (mUserBean != null) {
                avatar = mUserBean.getAvatar();
            }

            Log.i(TAG, "##### doInBackground:  提交信息 " + avatar + "；昵称：" + nickName + ";性别：" + sex + ";个性签名:" + signature);
            flag = user.setUserInfo(avatar, nickName, sex, signature);

            return flag;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            but_done.setText(getResources().getString(R.string.finish));
            if (success) {

                ZandoJiToast.shows(context, getResources().getString(R.string.edit_information_success), Toast.LENGTH_SHORT);

                // The attention screen needs userId and sessionId from the original intent; the
                // main screen gets no extras.
                if (isNextToAttentionActivity) {
                    Intent attentionIntent = new Intent(context, AttentionActivity.class);
                    attentionIntent.putExtra("userId", userId);
                    attentionIntent.putExtra("sessionId", sessionId);
                    startActivity(attentionIntent);
                } else {
                    Intent mainActivityIntent = new Intent(context, MainActivity.class);
                    startActivity(mainActivityIntent);
                }
                finish();
            } else {
                ZandoJiToast.shows(context, getResources().getString(R.string.edit_information_failed), Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Receives server result codes from the upload callback in msg.what and shows the matching
     * text from HintUtil.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HintUtil hintUtil = new HintUtil();
            ZandoJiToast.shows(context, hintUtil.hintLanguage(msg.what, context), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Uploads a downloaded avatar file with the same success and failure handling as the dialog
     * callback, but without the server-status hook. It is called from SaveImageTask's background
     * thread, and its results reach the UI through mHandler.
     */
    public void upload(String path) {
        DataCallback<List<FilePathBean>> callback = new DataCallback<List<FilePathBean>>() {

            @Override
            protected void onSuccess(List<FilePathBean> filePathBeanList) {
                isCheck = true;
                if (filePathBeanList == null) {
                    // 更新失败
                    Message msg = new Message();
                    msg.what = MyHandler.HANDLER_WHAT_UPLOAD_FAIL;
                    mHandler.sendMessage(msg);
                } else {
                    String fileUrl = filePathBeanList.get(0).getPath();
                    Message msg = new Message();
                    msg.what = MyHandler.HANDLER_WHAT_UPLOAD_SUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putString("serverPath", fileUrl);
                    bundle.putString("localPath", path);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(ErrorVO vo) {
                isCheck = false;
                if (mPhotoChooserDialog != null) {
                    mPhotoChooserDialog.releaseResource();
                }
            }

        };

        user.uploadAvatar(path, callback);
    }

    public void download(String urlString, String filename, String savePath) throws Exception {
        // 构造URL
        Log.i(TAG, "##### download: 用户编辑9");
        URL url = new URL(urlString);
        // 打开连接
        URLConnection con = url.openConnection();
        // Only a 5000 ms connect timeout is set; the read loop below has no timeout of its own.
        con.setConnectTimeout(5000);
        InputStream in = con.getInputStream();
        OutputStream out = null;
        String path;
        try {
            // Copies the stream in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            // 文件保存位置
            File saveDir = new File(savePath);
            // Creates the whole folder chain on first use; the file is then written at the folder
            // path plus the leading-slash file name.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            path = saveDir.getPath() + filename;
            out = new FileOutputStream(path);

            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The nested finally closes the input stream even when closing the output stream
            // throws.
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                in.close();
            }
        }

        try {
            // A FileNotFoundException from the gallery insert is printed and skipped, so the media
            // scan broadcast is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, filename, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (fromThirdLogin) {
                    new SetPerDataAsync().execute();
                    break;
                }
                if (TextUtils.isEmpty(nickName)) {
                    // 退出登录
                    BaseConstant.IS_LONGOUT = true;
                    BaseConstant.MES_COUNT = 0;
                    new ExitLogin().execute();
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng analytics resume and pause calls are paired so each visit to this screen is
        // timed.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Created during field initialisation when the activity is constructed, so its messages are
     * handled on that thread.
     */
    MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference and turns upload results into UI updates.
     */
    class MyHandler extends Handler {

        /**
         * Codes used only between the upload callbacks and this handler; server result codes go to
         * the separate handler field.
         */
        public static final int HANDLER_WHAT_UPLOAD_SUCCESS = 1000;
        public static final int HANDLER_WHAT_UPLOAD_FAIL = 1001;

        WeakReference<UserEditActivity> mActivity;

        MyHandler(UserEditActivity activity) {
            mActivity = new WeakReference<UserEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserEditActivity theActivity = mActivity.get();
            switch (msg.what) {
                case HANDLER_WHAT_UPLOAD_SUCCESS:
                    Bundle bundle = msg.getData();
                    String serverPath = bundle.getString("serverPath");
                    String localPath = bundle.getString("localPath");
                    // The cache entry for the local file is cleared before loading it again, so an
                    // image rewritten at the same path is shown fresh.
                    Picasso.with(theActivity).invalidate(new File(localPath));
                    Picasso.with(theActivity).load(new File(localPath))
                            .error(R.mipmap.gr_head).transform(new CircleTransform())
                            .into(iv_my_UserLoginHead);
                    // Storing the server path here is what makes SetPerDataAsync submit the new
                    // avatar; without a loaded profile it goes into an empty one.
                    if (theActivity.mUserBean == null) {
                        theActivity.mUserBean = new UserBean();
                    }
                    theActivity.mUserBean.setAvatar(serverPath);
                    break;
                case HANDLER_WHAT_UPLOAD_FAIL:
                    // An upload with no file list is only logged; the form and isCheck keep their
                    // current values.
                    Log.i(TAG, "##### handleMessage:  ====更新头像失败！");
                    break;
            }
        }
    }

}
