/*
 * Runs the voice page: its whole view is a VoiceRecordView with a callback, and it takes over the
 * activity's shared send button. The recording path and length are kept in mFilePath and
 * mDuration. send() uploads mFilePath through FileUploader with the global user id and session.
 * VoicePublishTask submits the voice string and mDuration through PublishRequest off the UI
 * thread, then shows a toast, finishes the activity on success and may share. isPublish is true
 * while a publish is in progress and is cleared on failure or when the fragment is detached.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.publish.data.PublishRequest;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.FileUploader;
import com.pelnotra.icodestar.zandouji.utils.ShareHelper;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;

public class PublishJYJYVoiceFragment extends Fragment {

    private static final String TAG = "PublishJYJYVoiceFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private VoiceListener mListener;
    private SharedPreferences sp;
    private boolean isShareModel;
    private Activity activity;

    /**
     * Arguments go into a Bundle so they survive recreation; onCreate reads them back.
     */
    public static PublishJYJYVoiceFragment newInstance(String param1, String param2) {
        PublishJYJYVoiceFragment fragment = new PublishJYJYVoiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PublishJYJYVoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
    }

    Menu mMenu;
    /**
     * Reset to null in onStart each time the fragment starts.
     */
    String mFilePath = null;
    /**
     * Sent with the voice in VoicePublishTask.publish.
     */
    int mDuration = 0;
    boolean isPublish = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        VoiceRecordView audioControl = (VoiceRecordView) inflater.inflate(R.layout.publish_voice_view, null);
        audioControl.setMinTime(59);
        audioControl.setCallback(new VoiceRecordCallback(PublishJYJYVoiceFragment.this));

        activity = getActivity();
        // sp is opened here, so onPublishResult depends on onCreateView having already run.
        sp = activity.getSharedPreferences("sp_name",
                activity.MODE_PRIVATE);
        // Both fragments set this same button's listener in onCreateView, so the click goes to
        // whichever fragment created its view last.
        getActivity().findViewById(R.id.publish_jyjy_btn).setOnClickListener(
                new VoicePublishClickListener(PublishJYJYVoiceFragment.this));
        context = getActivity();
        return audioControl;
    }

    Activity context;
    private static class MessageHandler extends Handler
    {
        public static final int MSG_PUBLISH = 1001;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what)
            {
                case MSG_PUBLISH:

                    break;
                default:
                    break;
            }
        }

    }
    Handler handler = new VoiceMessageHandler(PublishJYJYVoiceFragment.this);


    /**
     * Forwards only while mListener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onUriSelected(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface VoiceListener {
        public void onUriSelected(Uri uri);
    }
    /**
     * Its execute argument is the voice string; the int[] result carries a status code and a value
     * used for sharing.
     */
    class VoicePublishTask extends AsyncTask<String, Integer, int[]>{

        @Override
        protected int[] doInBackground(String... params) {
            // Runs on a background thread, so the network submit stays off the UI thread.
            return publish(params);
        }

        @Override
        protected void onPostExecute(int[] result) {
            onPublishResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts.
            isPublish = true;
        }


        protected int[] publish(String... params)
        {
            isPublish = true;
            // Executing with no argument throws ArrayIndexOutOfBoundsException here.
            String voice = params[0];

            // Text is null for a voice post; a result[0] of 0 is taken as success below.
            int[] result = new PublishRequest(context).submit(null, voice, 
                    mDuration);

            return result;
        }

        protected void onPublishResult(int[] result)
        {
            super.onPostExecute(result);

            // getResources throws once the fragment is detached, so results for a detached
            // fragment only reset the flag.
            if (PublishJYJYVoiceFragment.this.isAdded()) {
                if (result[0] == 0) {
                    ToastUtils.getInstance().show(context, null, getResources()
                            .getString(R.string.publish_success));
                    // Sharing still works after finish, because it uses the activity reference
                    // captured in onCreateView.
                    context.finish();
                    // Read at result time with a default of true. Sharing also needs App.acType to
                    // be 2, and voice posts use share type 5.
                    isShareModel = sp.getBoolean("is_share_model", true);
                    if(isShareModel && App.acType==2)
                        ShareHelper.share(5,activity, result[1], null, null, null, null);

                } else {
                    // ErrorMessages turns the non-zero code into text, and clearing isPublish
                    // allows another try.
                    ToastUtils.getInstance().show(context, null, new ErrorMessages().getMessage(result[0], context));
                    isPublish = false;
                }
            } else {
                isPublish = false;
            }
        }
    }

    // 上传录音文件
    final void send() {
        // Builds a UserBean from the global id and session; FileUploader reports back through
        // VoiceUploadListener.
        UserBean user = new UserBean();
        user.setId(App.USER_ID);
        user.setSessionId(App.SESSION_ID);

        FileUploader fu = new FileUploader(context);

        fu.upload(user, mFilePath, new VoiceUploadListener(PublishJYJYVoiceFragment.this));
    }


    @Override
    public void onStart() {
        super.onStart();

        // Clears the path on every start, so a recording path from before the fragment was stopped
        // is not reused.
        mFilePath = null;

    }

    /**
     * Sends the refurbishJYJY action with no extras to any receiver registered for it.
     */
    private void sendBroad(){
        Intent intent = new Intent();
        intent.setAction("com.pelnotra.icodestar.zandouji.refurbishJYJY");
        getActivity().sendBroadcast(intent);
    }
}
