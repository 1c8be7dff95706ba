/*
 * Supplies GridView cells for the video picker from a list whose first two entries are fixed
 * tiles, VideoInfo type 3 for recording and type 1 for network search, followed by type 2 local
 * videos added through addItem. getView switches layouts per type and tags the tile button with 1
 * or 2, which the holder's click listener reads to launch the Qupai recorder with request code 11
 * or SearchVideoActivity with request code 10. Both are started on the BaseActivity passed in, so
 * their results arrive in that activity's onActivityResult. The holder also keeps the bound
 * VideoInfo for the grid's item click.
 */
package com.pelnotra.icodestar.zandouji.logic.publish.adapter;

import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.logic.publish.SearchVideoActivity;
import com.pelnotra.icodestar.zandouji.utils.qupaisdk.QupaiSDK;
import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * #将视频添加到GridView中的适配器
 */
public class VideoAdapter extends BaseAdapter {
    /**
     * Static so the static nested ViewHodler can start activities and read resources through it;
     * each new adapter overwrites it.
     */
    private static BaseActivity context = null;
    private ArrayList<VideoInfo> list = null;
    private MyVideoThumbLoader videoThumbLoader;

    public VideoAdapter(BaseActivity context) {
        this.context = context;
        list = new ArrayList<>();
        //对录制视频和网络视频添加到集合的前二个位置
        list.add(new VideoInfo(3));
        list.add(new VideoInfo(1));
        videoThumbLoader = new MyVideoThumbLoader();
    }

    public void addItem(VideoInfo info) {
        // Relies on list.contains, so an entry equal to one already present, per VideoInfo's
        // equals, is skipped without a refresh.
        if (!list.contains(info)) {
            list.add(info);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as id; the list only grows by appending, so positions never shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler holder = null;
        // A new view gets a fresh holder stored as its tag, while a recycled one hands back its
        // holder, so each case below sets both layouts' visibility.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
            holder = new ViewHodler(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        // Set on every bind so the holder, read back by VideoListActivity's item click, matches
        // the current position.
        holder.info = list.get(position);
        switch (holder.info.getType()) {
            case 1:
                holder.layout.setVisibility(View.GONE);
                holder.recordLayout.setVisibility(View.VISIBLE);
                holder.recordBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_network_video, 0, 0);
                // Button tags choose the click action: 2 opens network search, while 1 (type 3
                // below) opens the recorder.
                holder.recordBtn.setTag(2);
                holder.recordBtn.setText(context.getResources().getString(R.string.net_video));
                break;
            case 2:
                holder.layout.setVisibility(View.VISIBLE);
                holder.recordLayout.setVisibility(View.GONE);
                holder.img.setTag(holder.info.getVideoUrl());
                videoThumbLoader.showThumbByAsynctack(holder.info.getVideoUrl(), holder.img);
                holder.time.setText(holder.info.getVideoTime());
                break;
            case 3:
                holder.layout.setVisibility(View.GONE);
                holder.recordLayout.setVisibility(View.VISIBLE);
                holder.recordBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_recording_video, 0, 0);
                holder.recordBtn.setTag(1);
                holder.recordBtn.setText(context.getResources().getString(R.string.record_video));
                break;
        }

        return convertView;
    }

    public static class ViewHodler {
        private RelativeLayout layout = null;
        private ImageView img = null;
        private TextView time = null;

        private RelativeLayout recordLayout = null;
        private Button recordBtn = null;

        private final EditorCreateInfo _CreateInfo = new EditorCreateInfo();
        private VideoInfo info = null;

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the Integer tag set in getView, unboxed to int.
                switch ((int) v.getTag()) {
                    case 1:
                        recordVideo();
                        break;
                    case 2:
                        context.startActivityForResult(new Intent(context, SearchVideoActivity.class), 10);
                        break;
                }
            }


        };

        public ViewHodler(View root) {
            layout = (RelativeLayout) root.findViewById(R.id.Video_Content_Layout);
            img = (ImageView) root.findViewById(R.id.Video_Image);
            time = (TextView) root.findViewById(R.id.Video_Time);
            recordLayout = (RelativeLayout) root.findViewById(R.id.Video_Record_Layout);
            recordBtn = (Button) root.findViewById(R.id.Video_Record_Btn);
            recordBtn.setOnClickListener(onClickListener);
        }

        public VideoInfo getInfo() {
            return info;
        }

        private void recordVideo() {
            // The millisecond timestamp gives one stem shared by the outputs, so the video and
            // thumbnail become <stem>.mp4 and <stem>.png in the app's external Movies directory.
            String pathPrefix = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator + System.currentTimeMillis();
            int beautySkinProgress = 80;

            MovieExportOptions movie_options = new MovieExportOptions.Builder()
                    .setVideoProfile("high")
                    .setVideoBitrate(QupaiSDK.DEFAULT_BITRATE)
                    .setVideoPreset(QupaiSDK.DEFAULT_VIDEO_Preset)
                    .setVideoRateCRF(QupaiSDK.DEFAULT_VIDEO_RATE_CRF)
                    .setOutputVideoLevel(QupaiSDK.DEFAULT_VIDEO_LEVEL)
                    .setOutputVideoTune(QupaiSDK.DEFAULT_VIDEO_TUNE)
                    .configureMuxer(QupaiSDK.DEFAULT_VIDEO_MOV_FLAGS_KEY, QupaiSDK.DEFAULT_VIDEO_MOV_FLAGS_VALUE)
                    .build();

            VideoSessionCreateInfo create_info = new VideoSessionCreateInfo.Builder()
                    .setOutputDurationLimit(60f) // 最大时长 60s
                    .setOutputDurationMin(5d)   // 最小时长 5s
                    .setMovieExportOptions(movie_options)
                    .setBeautyProgress(beautySkinProgress)
                    .setBeautySkinOn(true)
                    .setCameraFacing(0)
                    .setVideoSize(360, 640) // egl surface 分辨率
                    .setCaptureHeight(context.getResources().getDimension(R.dimen.qupai_recorder_capture_height_size)) // 摄像头获取图像高度
                    .setBeautySkinViewOn(true) //美肤界面开启
                    .setFlashLightOn(true)     //闪光灯开启
                    .setTimelineTimeIndicator(true)    // 预览界面时间可视
                    .build();

            // The editor info is the holder's final field, so each recording from the same holder
            // reconfigures one object before a new service is built.
            _CreateInfo.setSessionCreateInfo(create_info);
            _CreateInfo.setNextIntent(null);
            _CreateInfo.setOutputThumbnailSize(360, 640);    // 目标视频缩略图分辨率
            _CreateInfo.setOutputVideoPath(pathPrefix + ".mp4");  // 目标视频路径
            _CreateInfo.setOutputThumbnailPath(pathPrefix + ".png");    // ...视频缩略图路径


            final QupaiServiceImpl _QupaiService = new QupaiServiceImpl.Builder().setEditorCreateInfo(_CreateInfo).build();
            // Request code 11 is matched in VideoListActivity.onActivityResult, which reads the
            // output path, duration and thumbnails through EditorResult.
            _QupaiService.showRecordPage(context, 11);
        }
    }
}
