/*
 * Lets the user publish a jiyu post from a two-page ViewPager, as text on page 0 or as a recorded
 * voice clip on page 1. The Publish button's click handler reads the current page. Text goes
 * straight to addJyJyTask. A voice clip goes to uploadVoiceTask, which uploads the file and then
 * starts addJyJyTask with the returned audio path and the clip duration. Both tasks are attached
 * to the activity in onResume and detached in onPause. A successful post with a positive info id
 * sets the PUBLISH_RESULT_SUCCESS result and closes the activity.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.jiyu.fragment.JiYuFragment;
import com.pelnotra.icodestar.zandouji.logic.jiyu.fragment.PublishJiYuTextFragment;
import com.pelnotra.icodestar.zandouji.logic.jiyu.fragment.PublishJiYuVoiceFragment;
import com.pelnotra.icodestar.zandouji.utils.ShareUtil;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.lorvito.fanaolibs.widget.TitlePageIndicator;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * 内容：发布集语界面
 * 适用平台：Android
 */
@ContentView(R.layout.activity_publish_jiyu)
public class PublishJiYuActivity extends BaseActivity {

	@ViewInject(R.id.PublishJiYu_Back_But)
	private ImageView PublishJiYu_Back_But;
	@ViewInject(R.id.PublishJiYu_Publish_But)
	private Button PublishJiYu_Publish_But;
	@ViewInject(R.id.PublishJiYu_ViewPager)
	private ViewPager mViewPager = null;
	@ViewInject(R.id.PublishJiYu_TitleIndicator)
	private TitlePageIndicator mTitlePageIndicator = null;

	/**
	 * Both fragments are created in initUI before the adapter is constructed, because the adapter
	 * copies these fields into its array when it is built; reversing that order would leave nulls
	 * in the pager.
	 */
	private PublishJiYuTextFragment publishJiYuTextFragment;
	private PublishJiYuVoiceFragment publishJiYuVoiceFragment;

	/**
	 * First step of a voice post: uploads the recorded file, then hands the audio path to
	 * addJyJyTask through nextDoInBackground.
	 */
	private NetworkAsyncTask<ResponseResultResponse> uploadVoiceTask = new NetworkAsyncTask<ResponseResultResponse>() {

		@Override
		public ResponseResultResponse postInBackground(Object... params) {
			// Expects exactly (file path, duration in seconds as Integer); any other argument
			// count skips the upload and yields null.
			if (params.length == 2) {
				String voiceFilePath = (String) params[0];
				int voiceDuration = (Integer) params[1];
				// The duration is stored under the key voiceDuration, the same key
				// nextDoInBackground reads back when it builds the post.
				Bundle msgBundle = new Bundle();

				msgBundle.putInt("voiceDuration", voiceDuration);

				next(msgBundle);
				ServerRequest request = new ServerRequest("uploadAudio");
				request.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
				request.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);

				return (ResponseResultResponse) ZanDouJiSDK.getInstance().upload(voiceFilePath, request, ResponseResultResponse.class);
			}

			return null;
		}

		// Returns false only when the server answered OK with a non-empty audio path; a null
		// response, an error code (which also shows a localized hint) or an OK with an empty path
		// all return true.
		public boolean onSuccess(ResponseResultResponse responseResultResponse) {
			if (responseResultResponse != null) {
				if (responseResultResponse.getResult().getResultCode() != ServerResponseState.OK) {
					String errorHint = HintUtil.hintLanguage(responseResultResponse.getResult().getResultCode(), context);
					ZandoJiToast.shows(context, errorHint, Toast.LENGTH_SHORT);
				} else {
					if (!TextUtils.isEmpty(responseResultResponse.getData().getSystem().getAudioPath())) {
						return false;
					}
				}
			}
			return true;
		}

		public void onFailed(int rCode) {
			super.onFailed(rCode);

			// Code -1 shows the no-network warning; other failure codes are left to the base
			// class.
			if (rCode == -1) {
				ZandoJiToast.shows(PublishJiYuActivity.this, PublishJiYuActivity.this.getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
			}
		};

		@Override
		public void nextDoInBackground(ResponseResultResponse v, Bundle msgBundle) {
			// Passes empty content, the uploaded path and the stored duration, so addJyJyTask
			// takes its voice branch because the duration is positive.
			addJyJyTask.execute("", v.getData().getSystem().getAudioPath(), msgBundle.getInt("voiceDuration"));
		}
	};

	/**
	 * Creates the post on the server for both text and voice, taking (content, audio url, audio
	 * length).
	 */
	private NetworkAsyncTask<ResponseResultResponse> addJyJyTask = new NetworkAsyncTask<ResponseResultResponse>() {
		public ResponseResultResponse postInBackground(Object... params) {

			if (params.length == 3) {
				String content = (String) params[0];
				String voiceUrl = (String) params[1];
				int voiceLength = (Integer) params[2];
				ServerRequest request = new ServerRequest("setJyjy");
				request.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
				request.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);
				// The length chooses the post type: ("", path, 7) sends a voice post with blank
				// content, while ("hello", "", 0) sends a text post with a blank url and zero
				// length.
				if (voiceLength > 0) {
					request.getDataRequest().getInfo().setContent("");
					request.getDataRequest().getInfo().setUrl(voiceUrl);
					request.getDataRequest().getInfo().setAudioLength(voiceLength);
				} else {
					request.getDataRequest().getInfo().setContent(content);
					request.getDataRequest().getInfo().setUrl("");
					request.getDataRequest().getInfo().setAudioLength(0);
				}

				ResponseResultResponse result = (ResponseResultResponse) ZanDouJiSDK.getInstance().post(request, ResponseResultResponse.class);

				// When AC_TYPE is 2 and the post succeeded, a share with type 5 is published from
				// the background thread before the result is returned. For voice posts the shared
				// content is the empty string.
				if (BaseConstant.AC_TYPE == 2 && result!=null && result.getResult().getResultCode() == ServerResponseState.OK ) {
					int infoId = result.getData().getInfo().getInfoId();
					ShareUtil.publishShare(5, content, infoId, "", PublishJiYuActivity.this);
				}
				return result;
			}

			return null;
		};

		// An OK result always returns false, but the success toast, the result code and finish()
		// happen only when the returned info id is positive. An error code shows a hint and
		// returns true, as does a null response.
		public boolean onSuccess(ResponseResultResponse v) {
			if (v != null) {
				if (v.getResult().getResultCode() != ServerResponseState.OK) {
					String errorHint = HintUtil.hintLanguage(v.getResult().getResultCode(), context);
					ZandoJiToast.shows(context, errorHint, Toast.LENGTH_SHORT);
				} else {
					if (v.getData().getInfo().getInfoId() > 0) {
						ZandoJiToast.shows(context, PublishJiYuActivity.this.getString(R.string.jiyu_publish_success), Toast.LENGTH_SHORT);
						
						PublishJiYuActivity.this.setResult(JiYuFragment.PUBLISH_RESULT_SUCCESS);
						PublishJiYuActivity.this.finish();
					}
					return false;
				}
			}
			
			return true;
		};

		@Override
		public void onFailed(int rCode) {
			super.onFailed(rCode);

			// Same no-network handling as the upload task.
			if (rCode == -1) {
				ZandoJiToast.shows(PublishJiYuActivity.this, PublishJiYuActivity.this.getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Only the back button is routed here; the publish button has its own listener in initUI.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.PublishJiYu_Back_But:
				PublishJiYuActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusBarColor(R.color.color1);
		
		initUI();
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	
		MobclickAgent.onResume(this);
		// Both tasks are attached on every resume and detached on every pause, keeping them paired
		// with the activity's visible lifetime.
		addJyJyTask.come(this);
		uploadVoiceTask.come(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
		MobclickAgent.onPause(this);
		addJyJyTask.leave(this);
		uploadVoiceTask.leave(this);
    }
    
	/**
	 * Builds the fragments, pager, indicator and button wiring. The fragments must exist before
	 * the adapter is created and before they receive the button.
	 */
	private void initUI() {
		publishJiYuTextFragment = new PublishJiYuTextFragment();
		publishJiYuVoiceFragment = new PublishJiYuVoiceFragment();

		PublishJiYu_Back_But.setOnClickListener(onClickListener);
		// 添加适配器
		mViewPager.setAdapter(new PublishJiYuAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int pIndex) {
				// On the voice page the keyboard opened by the text page is hidden, and the button
				// is enabled only for clips longer than 4 seconds. This matches the click check: a
				// 4 s clip stays disabled, while a 5 s clip enables it.
				if (pIndex == 1) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(publishJiYuTextFragment.getJiYuEditText().getWindowToken(), 0);

					if (publishJiYuVoiceFragment.getVoiceDuration() > 4) {
						PublishJiYu_Publish_But.setEnabled(true);
						PublishJiYu_Publish_But.setTextColor(getResources().getColor(R.color.color4));
					} else {
						PublishJiYu_Publish_But.setEnabled(false);
						PublishJiYu_Publish_But.setTextColor(getResources().getColor(R.color.color5));
					}
				} else if (pIndex == 0 && publishJiYuTextFragment.getJiYuEditText() != null) {
					// On the text page the button is enabled only when the edit text holds at
					// least one character.
					if (publishJiYuTextFragment.getJiYuEditText().getText() != null && !TextUtils.isEmpty(publishJiYuTextFragment.getJiYuEditText().getText().toString())) {
						PublishJiYu_Publish_But.setEnabled(true);
						PublishJiYu_Publish_But.setTextColor(getResources().getColor(R.color.color4));
					} else {
						PublishJiYu_Publish_But.setEnabled(false);
						PublishJiYu_Publish_But.setTextColor(getResources().getColor(R.color.color5));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// 绑定头导航键
		mTitlePageIndicator.setViewPage(mViewPager);

		// The button starts disabled until a page change or one of the fragments enables it.
		PublishJiYu_Publish_But.setEnabled(false);

		PublishJiYu_Publish_But.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click repeats the emptiness and length checks itself and shows a toast
				// instead of posting, whatever the button's enabled state.
				int currentItem = mViewPager.getCurrentItem();

				if (currentItem == 0) {
					String jiyuText = "";

					if (publishJiYuTextFragment.getJiYuEditText().getText() != null)
						jiyuText = publishJiYuTextFragment.getJiYuEditText().getText().toString();

					if (TextUtils.isEmpty(jiyuText)) {
						ZandoJiToast.shows(PublishJiYuActivity.this, PublishJiYuActivity.this.getString(R.string.jiyu_word_empty), Toast.LENGTH_SHORT);
					} else {
						// A text post carries an empty url and zero length, which selects the text
						// branch in addJyJyTask.
						addJyJyTask.execute(jiyuText, "", 0);
					}
				} else {
					String voiceFilePath = publishJiYuVoiceFragment.getVoiceFilePath();
					int voiceDuration = publishJiYuVoiceFragment.getVoiceDuration();

					// An empty path is reported before the duration is checked. A clip under 5
					// seconds is rejected; otherwise the path and duration go to the upload task.
					if (TextUtils.isEmpty(voiceFilePath)) {
						ZandoJiToast.shows(PublishJiYuActivity.this, PublishJiYuActivity.this.getString(R.string.jiyu_voice_empty), Toast.LENGTH_SHORT);
					} else if (voiceDuration < 5) {
						ZandoJiToast.shows(PublishJiYuActivity.this, PublishJiYuActivity.this.getString(R.string.jiyu_voice_duration_too_short), Toast.LENGTH_SHORT);
					} else {
						uploadVoiceTask.execute(voiceFilePath, voiceDuration);
					}
				}
			}
		});
		
		// Both fragments get the same button so they can update its state as the user edits or
		// records.
		publishJiYuTextFragment.setPublishJiYu_Publish_But(PublishJiYu_Publish_But);
		publishJiYuVoiceFragment.setPublishJiYu_Publish_But(PublishJiYu_Publish_But);
	}

	private class PublishJiYuAdapter extends FragmentPagerAdapter {
		/**
		 * Captured once at construction; index 0 is the text page and index 1 the voice page, the
		 * page indices tested above.
		 */
		private Fragment[] list = new Fragment[] { publishJiYuTextFragment, publishJiYuVoiceFragment };

		@SuppressWarnings("deprecation")
		public PublishJiYuAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// No bounds check; positions come from the pager, which is limited by getCount.
			return list[position];
		}

		@Override
		public int getCount() {
			return list.length;
		}
	}
}
