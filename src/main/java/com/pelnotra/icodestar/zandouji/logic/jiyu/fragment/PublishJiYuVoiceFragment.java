/*
 * Drives the voice-recording widget on the publish screen. It keeps the last recorded length in
 * seconds and swaps the prompt labels and the delete button as recording and playback start and
 * stop. It enables a publish button handed in by the host only when a clip of at least five
 * seconds is recorded, and disables it again when the clip is deleted. The host passes that button
 * in through the setter and reads the finished clip through the two getters.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseFragment;
import com.pelnotra.icodestar.zandouji.widget.JiYuSpxRecordView;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_publish_jiyu_voice)
public class PublishJiYuVoiceFragment extends BaseFragment {

    @ViewInject(R.id.PublishJiYu_Voice_But)
    private JiYuSpxRecordView recordView = null;
    @ViewInject(R.id.PublishJiYu_Delete_But)
    private ImageButton deleteBut = null;
    @ViewInject(R.id.PublishJiYu_Time)
    private TextView time = null;
    @ViewInject(R.id.PublishJiYu_Tag)
    private TextView tag = null;
    private int voiceDuration = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The recording callbacks only reach this fragment once the listener is attached here.
        // This relies on recordView already being injected by this point.
        recordView.setOnVoiceRecordListener(onVoiceRecordListener);
    }

    private JiYuSpxRecordView.OnVoiceRecordListener onVoiceRecordListener = new JiYuSpxRecordView.OnVoiceRecordListener() {
        @Override
        public void startRecord() {
            // Clears the previous length so getVoiceDuration reports 0 while a new clip is being
            // recorded.
            voiceDuration = 0;
            tag.setText("点击停止");
            deleteBut.setVisibility(View.INVISIBLE);
        }

        @Override
        public void stopRecord(int second) {
            voiceDuration = second;
            // Five seconds is the minimum. For example, a 4-second clip only shows the toast,
            // while a 5-second clip enables the button and recolours it. A short clip does not
            // change the button's state.
            if(voiceDuration < 5){
                ZandoJiToast.shows(getActivity(), getString(R.string.jiyu_voice_duration_too_short), Toast.LENGTH_SHORT);
            }else if(PublishJiYu_Publish_But != null){
                PublishJiYu_Publish_But.setEnabled(true);
                PublishJiYu_Publish_But.setTextColor(getResources().getColor(R.color.color4));
            }
            // Runs for short clips too, so any finished clip can still be played back or deleted.
            tag.setText("点击播放");
            deleteBut.setVisibility(View.VISIBLE);
        }

        @Override
        public void recording(int second) {
            String secondString = String.valueOf(second);
            // Pads to two digits, so 7 becomes "07S" and 12 stays "12S". Values of 100 or more
            // show three digits.
            if(second < 10){
                secondString = "0" + secondString;
            }

            time.setText(secondString + "S");
        }

        @Override
        public void startPlay() {
            time.setText("00S");
            tag.setText("正在播放");
        }

        @Override
        public void stopPlay(int second) {
            tag.setText("点击播放");
        }
    };

    @Event({R.id.PublishJiYu_Delete_But})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.PublishJiYu_Delete_But:
                // The UI is reset only when the widget reports that the deletion succeeded. If it
                // returns false, nothing changes.
                if(recordView.deleteRecord()){
                    if(PublishJiYu_Publish_But != null){
                        PublishJiYu_Publish_But.setEnabled(false);
                        PublishJiYu_Publish_But.setTextColor(getResources().getColor(R.color.color5));
                    }

                    voiceDuration=0;
                    deleteBut.setVisibility(View.INVISIBLE);
                    time.setText("00S");
                    tag.setText("点击录音");
                }
                break;
        }
    }

    /**
     * Supplied by the host and may be null, which is why every use is null-checked.
     */
    private Button PublishJiYu_Publish_But;

    public void setPublishJiYu_Publish_But(Button PublishJiYu_Publish_But){
        this.PublishJiYu_Publish_But = PublishJiYu_Publish_But;
    }

    public String getVoiceFilePath(){
        return recordView.getVoiceFile();
    }

    /**
     * Returns 0 after a delete or while a new recording is in progress.
     */
    public int getVoiceDuration(){
        return voiceDuration;
    }
}
