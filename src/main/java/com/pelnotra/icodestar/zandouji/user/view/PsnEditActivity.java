/*
 * Lets a signed-in user edit nickname, gender and avatar. onCreate injects views, themes them from
 * App.colorsMap and reads the intent extras, then starts UserInfoLoadTask to fill the form from a
 * UserBean. When an avatar URL arrives in the intent, AvatarUploadTask downloads it to external
 * storage and passes the local file to user.uploadAvatar. ActivityHandler applies upload outcomes
 * posted as message 1000 or 1001. InfoUpdateTask sends the bean's avatar with the nickName and sex
 * fields, and leaving while nickName is still empty runs LogoutTask.
 */
package com.pelnotra.icodestar.zandouji.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.ModulesConfig;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.user.User;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.utils.CircleTransform;
import com.pelnotra.icodestar.zandouji.utils.ImageUtils;
import com.pelnotra.icodestar.zandouji.utils.NickNameInputFilter;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.galvomex.common.util.PathUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
import java.util.UUID;

public class PsnEditActivity extends Activity {
	private static final String TAG = "PsnEditActivity";
	@ViewInject(R.id.activity_presonaldata_line1)
	private TextView activity_presonaldata_line1;
	@ViewInject(R.id.activity_presonaldata_line2)
	private TextView activity_presonaldata_line2;
	@ViewInject(R.id.avatarRL)
	private RelativeLayout avatarRL;
	@ViewInject(R.id.personalLL)
	private LinearLayout personalLL;
	@ViewInject(R.id.personal_editRL)
	private RelativeLayout personal_editRL;
	@ViewInject(R.id.personal_titleBarRL)
	private RelativeLayout personal_titleBarRL;
	@ViewInject(R.id.tv_line)
	private TextView tv_line;
	@ViewInject(R.id.actionbar_title_text)
	private TextView mTitleView;
	private ImageView mImgAvatar;
	private ImageView mImgEditPhoto;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	private RadioGroup group;
	private int userId;
	/**
	 * Filled from the loaded UserBean; an empty or null value when the user backs out starts
	 * LogoutTask.
	 */
	String nickName;
	/**
	 * Gender code from the bean: 1 checks the male radio, 2 the female one, and any other value
	 * leaves both unchecked.
	 */
	int sex;
	/**
	 * Nickname shown in the text box when the loaded bean has no name, cut to at most 10
	 * characters to match the length filter.
	 */
	public String thirdName;
	public String avatar;
	/**
	 * Gets onActivityResult data only when it is non-null and the result is RESULT_OK.
	 */
	PhotoChooserDialog mPhoChooerDialog = null;
	/**
	 * Stays null until UserInfoLoadTask returns a bean; while it is null, InfoUpdateTask sends a
	 * null avatar.
	 */
	UserBean mUserBean = null;
	EditText nickNameEt;
	Button doneBtn;
	private User user;
	/**
	 * Set in onCreate and cleared in onDestroy of the same instance.
	 */
	static PsnEditActivity context;
	boolean isCheck = false;
	Handler mhandler = new PsnEditMessageHandler(PsnEditActivity.this);
	/**
	 * Static handler that holds the activity only weakly, so queued upload messages do not keep a
	 * finished activity reachable.
	 */
	ActivityHandler mHandler = new ActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personaldata);
		ViewUtils.inject(this);
		context = PsnEditActivity.this;
		init();
		user = new User(this);

		Intent intent = getIntent();
		userId = intent.getIntExtra("userId", 0);
		thirdName = intent.getStringExtra("thirdName");
		avatar = intent.getStringExtra("avatar");
		// Only a non-empty avatar URL starts the download-then-upload task.
		if (!TextUtils.isEmpty(avatar))
			new AvatarUploadTask().execute(avatar);

		new UserInfoLoadTask().execute(userId);
		doneBtn.setEnabled(false);
	}

	@SuppressLint("NewApi")
	private void init() {
		nickNameEt = (EditText) findViewById(R.id.et_username);
		// NickNameInputFilter runs before the 10-character length limit, and TextView filters also
		// apply to text set from code.
		nickNameEt.setFilters(new InputFilter[] { new NickNameInputFilter(),
				new InputFilter.LengthFilter(10) });
		nickNameEt.addTextChangedListener(new NickNameWatcher(this));

		doneBtn = (Button) findViewById(R.id.btn_done);
		group = (RadioGroup) findViewById(R.id.RadioGroup);

		maleRadio = (RadioButton) findViewById(R.id.radioButton1);
		femaleRadio = (RadioButton) findViewById(R.id.radioButton2);
		mImgAvatar = (ImageView) findViewById(R.id.img_avatar);

		doneBtn.setOnClickListener(new DoneClickListener(this));
		mImgAvatar.setOnClickListener(new AvatarClickListener(this));
		group.setOnCheckedChangeListener(new GenderCheckListener(this));

		// Every colorsMap key used below must map to a string Color.parseColor accepts, or init
		// throws.
		personal_titleBarRL.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color1")));
		avatarRL.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color1")));
		personalLL.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color43")));
		personal_editRL.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color27")));

		activity_presonaldata_line1.setBackgroundColor(Color
				.parseColor(App.colorsMap.get("color8")));
		activity_presonaldata_line2.setBackgroundColor(Color
				.parseColor(App.colorsMap.get("color8")));
		tv_line.setBackgroundColor(Color.parseColor(App.colorsMap
				.get("color8")));
		// skin 1 is the night theme
		if (App.skin == 1) {
			// setBackground exists from API level 16; the method carries a NewApi lint
			// suppression.
			nickNameEt
					.setBackground(getResources().getDrawable(
							R.drawable.edittext_name_bg_night));
			nickNameEt.setHintTextColor(Color.parseColor(App.colorsMap
					.get("color4")));
			nickNameEt.setTextColor(Color.parseColor(App.colorsMap
					.get("color32")));
			doneBtn.setBackground(getResources().getDrawable(
					R.drawable.btn_selector_bg_night));
			doneBtn.setTextColor(Color.parseColor(App.colorsMap.get("color46")));
		}
	}

	@OnClick({ R.id.actionbar_back_iv })
	public void userClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back_iv:
			// An empty or null nickName starts LogoutTask before the activity finishes, and the
			// task keeps running after finish.
			if (TextUtils.isEmpty(nickName)) {
				App.isLongout = true;
				App.mesCount = 0;
				new LogoutTask().execute();
			}
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same logout rule as the action-bar back button; returning super's result lets the
			// default back handling still finish the activity.
			if (TextUtils.isEmpty(nickName)) {
				App.isLongout = true;
				App.mesCount = 0;
				new LogoutTask().execute();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears stored info for App.USER_ID and logs out in the background. Only a logout result of 0
	 * then calls app.emlogout() and blanks the saved third-party login keys.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Integer> {
		private int logoutResult;

		@Override
		protected Integer doInBackground(Void... params) {
			return doLogout(params);
		}

		protected void onPostExecute(Integer result) {
			onLogoutResult(result);
		}

		protected Integer doLogout(Void... params) {
			int uid = App.USER_ID;
			user.cleanInfo(uid);
			// Kept in a field, so onLogoutResult reads the same value it receives as result.
			logoutResult = user.logout();
			return logoutResult;
		}

		protected void onLogoutResult(Integer result) {
			super.onPostExecute(result);
			if (logoutResult == 0) {
				App app = App.getInstance();
				app.emlogout();
				user.saveThirdLoginInfo("thirdName", "");
				user.saveThirdLoginInfo("uid", "");
				user.saveThirdLoginInfo("acType", "");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed requests are dropped here, and so is any result that arrives before
		// the dialog exists.
		if (resultCode == RESULT_OK && mPhoChooerDialog != null)
			mPhoChooerDialog.doInActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points at this instance, so a newer
		// instance created before this one is destroyed keeps its reference.
		if (context == this) {
			context = null;
		}
	}

	/**
	 * Downloads urlString into savePath plus filename, registers the file with MediaStore and asks
	 * the media scanner to index it. filename must begin with a separator: savePath
	 * "/sd/zandouji/zandouji_images" and filename "/ab12.png" give
	 * "/sd/zandouji/zandouji_images/ab12.png". Any exception other than FileNotFoundException from
	 * insertImage reaches the caller.
	 */
	public void download(String urlString, String filename, String savePath)
			throws Exception {
		// 构造URL
		URL url = new URL(urlString);
		// 打开连接
		URLConnection con = url.openConnection();
		con.setConnectTimeout(5000);
		InputStream is = con.getInputStream();
		byte[] bs = new byte[1024];
		// 读取到的数据长度
		int len;
		File sf = new File(savePath);
		if (!sf.exists()) {
			sf.mkdirs();
		}
		String savePathStr = sf.getPath() + filename;
		OutputStream os = null;
		try {
			os = new FileOutputStream(savePathStr);
			// 开始读取
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
		} finally {
			// 完毕，关闭所有链接
			try {
				// The nested finally closes the input stream even when closing the output stream
				// throws.
				if (os != null) {
					os.close();
				}
			} finally {
				is.close();
			}
		}
		try {
			// insertImage copies the file into the gallery's image store; a missing file is only
			// logged.
			MediaStore.Images.Media.insertImage(getContentResolver(),
					savePathStr, filename, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后将图片的路径更新媒体库通知相册
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + savePathStr));
		sendBroadcast(intent);
	}

	private class UserInfoLoadTask extends AsyncTask<Integer, Void, UserBean> {
		@Override
		protected UserBean doInBackground(Integer... params) {
			return loadUserInfo(params);
		}

		protected void onPostExecute(UserBean result) {
			showUserInfo(result);
		}

		/**
		 * Returns null when no id was passed; otherwise a new User on the base context fetches the
		 * bean for the first id.
		 */
		protected UserBean loadUserInfo(Integer... params) {
			if (params == null || params.length < 1)
				return null;
			return new User(getBaseContext()).getInfo(params[0]);
		}

		/**
		 * Runs on the UI thread. A null result leaves the form untouched, so nickName stays empty
		 * and backing out still logs out.
		 */
		protected void showUserInfo(UserBean result) {
			super.onPostExecute(result);
			if (result != null) {
				mUserBean = result;

				nickName = mUserBean.getName();
				sex = mUserBean.getSex();
				if (sex == 1) {
					maleRadio.setChecked(true);
				} else if (sex == 2) {
					femaleRadio.setChecked(true);
				}
				nickNameEt.setText(nickName);
				// With a name, the cursor moves to its end; thirdName is used as a fallback only
				// when there is no name.
				if (!TextUtils.isEmpty(nickName)) {
					Selection.setSelection(nickNameEt.getText(),
							nickName.length());
				} else if (thirdName != null) {
					if (thirdName.length() > 10) {
						thirdName = thirdName.substring(0, 10);
					}
					nickNameEt.setText(thirdName);
				}
				Log.i(TAG, "mUserBean.getAvatar: " + mUserBean.getAvatar());
				if (mUserBean.getAvatar().equals("")) {
					isCheck = false;
				} else {
					isCheck = true;
				}
				// ImageUtils turns the stored avatar value into a Uri for the user module. Picasso
				// draws it through CircleTransform, or draws the default avatar on error.
				Uri uri = ImageUtils.getImageUri(ModulesConfig.USER,
						result.getAvatar());
				Picasso.with(getBaseContext()).load(uri)
						.error(R.drawable.slide_default_avatar)
						.transform(new CircleTransform()).into(mImgAvatar);
			}

		}
	}

	/**
	 * Receives the avatar upload outcome. On 1000 it reloads the local file into the avatar view
	 * and stores serverPath in mUserBean. On 1001 it shows a toast saying the account is logged in
	 * on another device.
	 */
	static class ActivityHandler extends Handler {
		public static final int UPLOAD_FAIL_WHAT = 1001;
		public static final int UPLOAD_SUCCESS_WHAT = 1000;

		WeakReference<PsnEditActivity> activityRef;

		ActivityHandler(PsnEditActivity reference) {
			this.activityRef = new WeakReference<PsnEditActivity>(reference);
		}

		@Override
		public void handleMessage(Message msg) {
			PsnEditActivity activity = activityRef.get();
			switch (msg.what) {
			case UPLOAD_SUCCESS_WHAT:
				Bundle b = msg.getData();
				String serverPath = b.getString("serverPath");
				String localPath = b.getString("localPath");
				final ImageView imgAvatar = (ImageView) activity
						.findViewById(R.id.img_avatar);
				// Dropping Picasso's cached copy of this file forces a fresh decode of the newly
				// written image.
				Picasso.with(activity).invalidate(new File(localPath));
				Picasso.with(activity).load(new File(localPath))
						.error(R.drawable.slide_default_avatar)
						.transform(new CircleTransform()).into(imgAvatar);
				activity.mUserBean.setAvatar(serverPath);
				break;
			case UPLOAD_FAIL_WHAT:
				Log.i(TAG, "HANDLER_WHAT_UPLOAD_FAIL");
				ToastUtils.getInstance().show(activity, null,
						"您的账号已经在另一台设备登陆");
				break;
			default:
				break;

			}
		}

	};

	/**
	 * Works in the background: it downloads the intent's avatar URL to a uniquely named file under
	 * external storage, then passes that path to user.uploadAvatar.
	 */
	class AvatarUploadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return downloadAvatar(params);
		}

		protected void onPostExecute(String result) {
			onAvatarSaved(result);
		}

		private AvatarUploadTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 下载并上传用户头像至服务器.
		 * 
		 * @param params
		 *            头像地址
		 * @return 头像的本地保存路径
		 */
		protected String downloadAvatar(String... params) {
			String url = params[0];
			String filePath = null;
			try {
				// Removing the dashes leaves 32 hex characters, giving each download its own file
				// name.
				String myUUID = UUID.randomUUID().toString()
						.replace("-", "") + "";
				String root = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				final String myDir = root + "/zandouji/zandouji_images";
				String fileSuffix;
				// Defaults to .png. The first of .gif, .png, .jpg and .jpeg found in the extension
				// text wins, so "photo.jpeg" ends as .jpeg, because ".jpeg" does not contain
				// ".jpg".
				String filename = "/" + myUUID + ".png";
				fileSuffix = PathUtil.getExtName(url);
				if (fileSuffix.contains(".gif")) {
					filename = "/" + myUUID + ".gif";
				} else if (fileSuffix.contains(".png")) {
					filename = "/" + myUUID + ".png";
				} else if (fileSuffix.contains(".jpg")) {
					filename = "/" + myUUID + ".jpg";
				} else if (fileSuffix.contains(".jpeg")) {
					filename = "/" + myUUID + ".jpeg";
				}
				download(url, filename, myDir);
				// filePath is set only after download returns, so a failed download returns null
				// while a failed upload still returns the local path.
				filePath = myDir + filename;
				if (filePath != null) {
					uploadAvatar(filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return filePath;
		}

		public void uploadAvatar(String path) {
			AvatarUploadCallback callback = new AvatarUploadCallback(this, path);
			user.uploadAvatar(path, callback);
		}

		protected void onAvatarSaved(String result) {
			super.onPostExecute(result);
			if (result != null) {
				String msg = "图片已保存到" + result;
			}
		}
	}

	/**
	 * Sends the avatar, nickName and sex fields through user.setInfo. On success it shows a toast
	 * and finishes; on failure it shows a toast and stays open.
	 */
	class InfoUpdateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return updateInfo(params);
		}

		protected void onPostExecute(Boolean result) {
			onInfoUpdated(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			doneBtn.setText("正在上传中...");
		}

		protected Boolean updateInfo(Void... params) {
			String avatar = null;
			if (mUserBean != null) {
				avatar = mUserBean.getAvatar();
				Log.i(TAG, "mUserBean.getAttentionCount() = "
						+ mUserBean.getAttentionCount()
						+ " ,mUserBean.getFansCount() = "
						+ mUserBean.getFansCount());
			}
			return user.setInfo(avatar, nickName, sex);
		}

		protected void onInfoUpdated(Boolean result) {
			super.onPostExecute(result);
			doneBtn.setText("完成");
			if (result) {
				ToastUtils.getInstance().show(
						PsnEditActivity.this,
						null,
						getString(R.string.activity_user_info_changd_success));
				finish();
			} else {
				ToastUtils.getInstance().show(
						PsnEditActivity.this,
						null,
						getString(R.string.activity_user_info_changd_fail));
			}
		}
	}
}
