/*
 * Bound service that posts replies to a post, identified by infoId, or to a review, identified by
 * reviewId. A text reply goes straight to the setReview request. A voice reply first uploads the
 * audio file with uploadAudio, then chains into setReview with the audio path the server returns.
 * Both paths run through two NetworkAsyncTask instances, each created once per service. The tasks
 * show toasts through their context, which the binder's come and leave methods forward to both
 * tasks. The optional Callback fires once a review is accepted. onHandleIntent is empty, so all
 * work is started through the binder.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.utils.common.HintUtil;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.asynctask.NetworkAsyncTask;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ReviewRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

public class JiYuReplyService extends IntentService {
    private static final String TAG = "JiYuReplyService";

    private ServiceBinder serviceBinder;

    /**
     * Android instantiates services through a public no-argument constructor.
     */
    public JiYuReplyService() {
        this("JiYuReplyService");
    }

    public JiYuReplyService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        serviceBinder = new ServiceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }


    /**
     * Intents delivered through startService do nothing here. Replies are only sent through
     * ServiceBinder.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    public class ServiceBinder extends Binder {

        public void replyVoiceTask(String voiceFilePath, int voiceDuration, int reviewId, int infoId){
            // The argument order must match the casts in uploadVoiceTask.postInBackground: path,
            // duration, reviewId, infoId.
            uploadVoiceTask.execute(voiceFilePath, voiceDuration, reviewId, infoId);
        }

        public void replayWordTask(String content, int reviewId, int infoId){
            // An empty voice URL and a length of 0 make addReviewTask take its text branch.
            addReviewTask.execute(content, "", 0,  reviewId, infoId);
        }

        /**
         * Only one callback is held: a new one replaces the old, and null clears it.
         */
        public void setCallback(Callback cb){
            callback = cb;
        }

        public void come(Context context) {
            uploadVoiceTask.come(context);
            addReviewTask.come(context);
        }

        public void leave(Context context) {
            uploadVoiceTask.leave(context);
            addReviewTask.leave(context);
        }
    }

    private Callback callback;

    public interface Callback{
        void onSuccess();
    }

    private NetworkAsyncTask<ResponseResultResponse> uploadVoiceTask = new NetworkAsyncTask<ResponseResultResponse>() {
        @Override
        public ResponseResultResponse postInBackground(Object... params) {
            ResponseResultResponse result = null;
            // Any other argument count returns null, which onSuccess counts as an error without
            // showing a toast.
            if(params.length == 4) {
                String voiceFilePath = (String)params[0];
                int voiceDuration = (int)params[1];
                int reviewId = (int)params[2];
                int infoId = (int)params[3];
                // Stashes the ids under the keys that nextDoInBackground reads back, so the
                // chained review task gets them.
                Bundle bundle = new Bundle();
                bundle.putInt("voiceDuration", voiceDuration);
                bundle.putInt("reviewId", reviewId);
                bundle.putInt("infoId", infoId);
                next(bundle);

                ServerRequest serverRequest = new ServerRequest("uploadAudio");
                serverRequest.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
                serverRequest.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);

                result = (ResponseResultResponse) ZanDouJiSDK.getInstance().upload(voiceFilePath, serverRequest, ResponseResultResponse.class);
            }
            return result;
        }

        @Override
        public boolean onSuccess(ResponseResultResponse result) {
            // The return value means "is error". It is false only when the server returns OK and a
            // non-empty audio path. An OK result with an empty path is an error without a toast.
            boolean isError = true;
            if(result != null) {
                if(result.getResult().getResultCode() != ServerResponseState.OK) {
                    String errMessage = HintUtil.hintLanguage(result.getResult().getResultCode(), this.context);
                    ZandoJiToast.shows(this.context, errMessage, Toast.LENGTH_SHORT);
                }else if(!TextUtils.isEmpty(result.getData().getSystem().getAudioPath())) {
                    isError = false;
                }
            }

            return isError;
        }

        @Override
        public void nextDoInBackground(ResponseResultResponse result, Bundle bundle) {
            // Sends empty content plus the uploaded path. A duration of 0 here would fall into the
            // text branch with empty content and an empty URL.
            addReviewTask.execute("", result.getData().getSystem().getAudioPath(),
                    bundle.getInt("voiceDuration"), bundle.getInt("reviewId"), bundle.getInt("infoId"));
        }
    };

    private NetworkAsyncTask<ResponseResultResponse> addReviewTask = new NetworkAsyncTask<ResponseResultResponse>() {
        @Override
        public ResponseResultResponse postInBackground(Object... params) {
            ResponseResultResponse result = null;
            // Expects exactly content, voiceUrl, voiceLength, reviewId and infoId, in that order.
            // Any other count returns null.
            if(params.length == 5) {
                String content = (String)params[0];
                String voiceUrl = (String) params[1];
                int voiceLength = (int) params[2];

                int reviewId = (int)params[3];
                int infoId = (int)params[4];

                ServerRequest serverRequest = new ServerRequest("setReview");
                serverRequest.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
                serverRequest.getDataRequest().getUser().setSessionId(BaseConstant.SESSION_ID);
                serverRequest.getDataRequest().getInfo().setInfoId(infoId);

                ReviewRequest review = new ReviewRequest(reviewId, BaseConstant.USER_ID);

                // The length alone decides the reply type. Above 0 sends a voice reply with empty
                // content; otherwise a text reply with an empty URL and length 0.
                if (voiceLength > 0) {
                    review.setContent("");
                    review.setUrl(voiceUrl);
                    review.setAudioLength(voiceLength);
                }else {
                    review.setContent(content);
                    review.setUrl("");
                    review.setAudioLength(0);
                }

                serverRequest.getDataRequest().setReview(review);

                result = (ResponseResultResponse) ZanDouJiSDK.getInstance().post(serverRequest, ResponseResultResponse.class);
            }

            return result;
        }

        @Override
        public boolean onSuccess(ResponseResultResponse result) {
            // As in uploadVoiceTask, true means error. The success toast is shown before the
            // callback runs.
            boolean isError = true;
            if(result != null) {
                if (result.getResult().getResultCode() != ServerResponseState.OK) {
                    String errMessage = HintUtil.hintLanguage(result.getResult().getResultCode(), this.context);
                    Log.i("BaseAsyncTask", "##### onSuccess:  === 评论出错的信息====" + errMessage);
                    ZandoJiToast.shows(this.context, errMessage, Toast.LENGTH_SHORT);
                } else {
                    ZandoJiToast.shows(this.context, JiYuReplyService.this.getString(R.string.jiyu_reply_success), Toast.LENGTH_SHORT);
                    if(callback != null){
                        callback.onSuccess();
                    }

                    isError = false;
                }
            }

            return isError;
        }
    };
}
