/*
 * Shows a grid for picking a video to publish: two fixed tiles, for recording and for network
 * search, then local videos read from MediaStore on a background task. Each local row is posted
 * through the main-thread handler into the adapter, so tiles appear while the cursor is walked. A
 * pick comes from a grid tile click or from onActivityResult with request code 10 (search) or 11
 * (recorder), both started by VideoAdapter on this activity. Every pick is wrapped in a VideoInfo
 * and passed to PublishVideoActivity through sendData, after which this screen finishes.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.VideoAdapter;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.VideoInfo;
import com.duanqu.qupai.editor.EditorResult;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布视频列表UI：3个子UI---->网络视频，录制视频，本地视频
 */
@ContentView(R.layout.activity_video_list)
public class VideoListActivity extends BaseActivity {

    private static final String TAG = "VideoListActivity";

    @ViewInject(R.id.Publish_Back_But)
    private Button backBtn = null;

    @ViewInject(R.id.Publish_But)
    private Button publishBtn = null;

    @ViewInject(R.id.PublishVideo_Video_Grid)
    private GridView videoList = null;

    private VideoAdapter adapter = null;
    /**
     * 跳转到主界面的标志
     */
    private int main_to_videolist_activity_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        initUI();
    }

    private void initUI() {
        Intent intent = this.getIntent();
        main_to_videolist_activity_flag = intent.getIntExtra("MAIN_TO_VIDEOLIST_ACTIVITY_FLAG", 0);

        backBtn.setText(getResources().getString(R.string.contribute_video));
        publishBtn.setVisibility(View.GONE);

        adapter = new VideoAdapter(this);
        videoList.setAdapter(adapter);
        videoList.setOnItemClickListener(onItemClickListener);
        // The adapter must exist before the task starts, because each row the task reads is added
        // to it through handler.
        new ReadLocalVideo().execute();
    }

    /**
     * Created in a field initializer on the main thread, so the no-argument Handler binds to the
     * main looper; ReadLocalVideo posts each VideoInfo here from its worker thread, so the adapter
     * is only changed on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // ...更新UI
            VideoInfo videoInfo = (VideoInfo) msg.obj;
            adapter.addItem(videoInfo);
        }
    };

    @Event(type = View.OnClickListener.class, value = R.id.Publish_Back_But)
    private void onClick(View v) {
        if (main_to_videolist_activity_flag == 200) {
            goToMainUI();
        } else {
            goToVideoPublishUI();
        }
    }

    private void goToMainUI() {
        Log.i(TAG, "#### AAAAAAAAAAAA");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToVideoPublishUI() {
        Intent intent = new Intent(this, PublishVideoActivity.class);
        startActivity(intent);
        finish();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getView stores a ViewHodler as each cell's tag and sets its info on every bind, so
            // the tag yields the VideoInfo of the clicked position.
            VideoAdapter.ViewHodler hodler = (VideoAdapter.ViewHodler) view.getTag();
            VideoInfo videoInfo = hodler.getInfo();
            // Only a non-null info is sent; finishing afterwards removes the picker from the back
            // stack.
            if (null != videoInfo) {
                sendData(videoInfo);
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored and the picker stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    //搜索视频或者本地视频
                    Log.i(TAG, "#####  搜索视频或者本地视频");
                    // Request code 10 comes from the network-video tile, which starts
                    // SearchVideoActivity; its result carries a ready VideoInfo under the key
                    // videoInfo.
                    VideoInfo videoInfo = data.getParcelableExtra("videoInfo");
                    Log.i(TAG, "#####   =====" + videoInfo);
                    sendData(videoInfo);
                    finish();
                    break;
                case 11:
                    // 录制视频
                    Log.i(TAG, "#####  录制视频 ..........");
                    // Request code 11 comes from the recorder launched by VideoAdapter;
                    // EditorResult reads the output path, duration and thumbnails from the
                    // returned intent.
                    EditorResult result = new EditorResult(data);
                    String path = result.getPath();

                    VideoInfo vinfo = new VideoInfo(2);
                    // The name is the text after the last separator, e.g. /storage/Movies/123.mp4
                    // gives 123.mp4; a path with no separator gives lastIndexOf -1, so the whole
                    // path is kept.
                    vinfo.setVideoName(path.substring(path.lastIndexOf(File.separator) + 1));
                    vinfo.setVideoUrl(path);
                    vinfo.setVideoHourlong(result.getDuration());
                    String[] imgs = result.getThumbnail();
                    // Thumbnails are set only when the recorder returned at least one.
                    if (null != imgs && imgs.length > 0) {
                        vinfo.setVideoImageUrl(imgs);
                    }
                    sendData(vinfo);
                    finish();
                    break;
            }
        }
    }

    /**
     * Only starts PublishVideoActivity with the choice under the key videoInfo; each caller
     * finishes this activity itself afterwards.
     */
    private void sendData(VideoInfo videoInfo) {
        Intent intent = new Intent(this, PublishVideoActivity.class);
        intent.putExtra("videoInfo", videoInfo);
        startActivity(intent);
    }

    private class ReadLocalVideo extends AsyncTask<Void, Void, Void> {
        /**
         * Positions of the columns in PROJECTION_BUCKET; they must stay in step with its order, or
         * the cursor getters read the wrong fields.
         */
        private final int INDEX_BUCKET_ID = 0;
        private final int INDEX_BUCKET_NAME = 1;
        private final int INDEX_BUCKET_URL = 2;
        private final int INDEX_BUCKET_DURATION = 3;
        private final String[] PROJECTION_BUCKET = new String[]{
                MediaStore.Video.VideoColumns.BUCKET_ID,//视频所在目录ID
                MediaStore.Video.VideoColumns.DISPLAY_NAME,//视频名称
                MediaStore.Video.VideoColumns.DATA,//视频路径
                MediaStore.Video.VideoColumns.DURATION//视频时长
        };
        /**
         * Used with DESC in the query, so the newest videos are posted first and appear right
         * after the two fixed tiles.
         */
        private final String orderBy = MediaStore.Video.VideoColumns.DATE_TAKEN;

        @Override
        protected Void doInBackground(Void... params) {
            //获得游标
            Cursor mCursor = null;
            try {
                mCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null, null, orderBy + " DESC");
                if (null != mCursor) {
                    while (mCursor.moveToNext()) {
                        VideoInfo info = new VideoInfo(2);
                        info.setVideoId(mCursor.getInt(INDEX_BUCKET_ID));
                        info.setVideoName(mCursor.getString(INDEX_BUCKET_NAME));
                        info.setVideoUrl(mCursor.getString(INDEX_BUCKET_URL));
                        info.setVideoHourlong(mCursor.getLong(INDEX_BUCKET_DURATION));
                        //parse duration
                        if (info.getVideoHourlong() == 0) {
                            info.setVideoTime("0:00");
                        } else {
                            // DURATION is in milliseconds and the long division truncates before
                            // Math.round; 125400 ms gives 125 s, split below into 2 and 5 and
                            // shown as 2:05. Minutes never roll into hours, so 3725 s shows as
                            // 62:05.
                            int second = Math.round(info.getVideoHourlong() / 1000);
                            if (second < 60) {
                                info.setVideoTime("0:" + unitSecond(second));
                            } else {
                                int munite = Math.round(second / 60);
                                second %= 60;
                                info.setVideoTime(munite + ":" + unitSecond(second));
                            }
                        }
                        // The what value 1 is not read by handleMessage; only obj carries the
                        // info.
                        handler.obtainMessage(1, info).sendToTarget();
                    }
                }
            } catch (Exception e) {
                // Any failure while querying or reading ends the walk; rows already posted stay in
                // the grid.
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released after both a normal end and an
                // exception.
                if(mCursor != null) {
                    mCursor.close();
                }
            }

            return null;
        }
    }

    /**
     * Pads to two digits: 5 gives 05, while 42 stays 42.
     */
    private static String unitSecond(int second) {
        if (second < 10) {
            return "0" + second;
        }
        return String.valueOf(second);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so Umeng analytics can track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
