/*
 * Extends the JCVideoPlayerStandard player. Pressing start with no connection shows a toast. When
 * the connection type reported is 2, a dialog asks first; choosing continue posts a message that
 * replays the original click into the library's own handling. The title shows only in fullscreen,
 * and leaving fullscreen writes 1 to a global field.
 */
package com.pelnotra.icodestar.zandouji.widget.videoview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.utils.NewrokUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class ZanDouJiVideoView extends JCVideoPlayerStandard {

    /**
     * Stays true until the user picks continue once; after that, start clicks on this instance
     * skip the dialog.
     */
    private boolean isClick = true;
    /**
     * Last view passed to onClick, kept so the handler can replay that click later.
     */
    private View view;

    public ZanDouJiVideoView(Context context) {
        super(context);
    }

    public ZanDouJiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The title shows only while this instance is fullscreen; INVISIBLE rather than GONE keeps its
     * layout space. A false result from the parent is passed through and the title is left alone.
     */
    @Override
    public boolean setUp(String url, Object... objects) {
        if (super.setUp(url, objects)) {
            if(mIfCurrentIsFullscreen){
                titleTextView.setVisibility(View.VISIBLE);
            }else {
                titleTextView.setVisibility(View.INVISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Message 1 re-runs onClick with the stored view from the message queue, after the dialog's
     * listener has returned.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    onClick(view);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        view = v;
        if (v.getId() == R.id.start && !NetworkUtils.isConnectInternet(getContext())) {
            ZandoJiToast.shows(getContext(),getContext().getString(R.string.Warning_No_Network), Toast.LENGTH_SHORT);
        } else if (v.getId() == R.id.start && NewrokUtils.getConnectedType(getContext()) == 2 && isClick) {
            /**
             * dialog
             */
            final Dialog dialog = new Dialog(getContext(),R.style.MyDialogStyle);
            // This local view shadows the field, so the field still holds the clicked start button
            // for the replay.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_net_connect_warn_dialog,null,false);
            dialog.setContentView(view);
            // Touches outside the dialog do not close it; the two buttons inflated below do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            /**
             * 初始化
             */
            TextView tv_continuePlay_video = (TextView) view.findViewById(R.id.tv_continuePlay_video);
            TextView tv_cancelPlay_video = (TextView) view.findViewById(R.id.tv_cancelPlay_video);
            tv_continuePlay_video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clearing isClick before the replay makes the repeated click skip this branch
                    // and reach super.onClick instead of opening the dialog again. The static
                    // library flag is shared by every player.
                    isClick = false;
                    JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
                    handler.sendEmptyMessage(1);
                }
            });
            tv_cancelPlay_video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


        } else {
            super.onClick(v);
        }
    }

    @Override
    public void backFullscreen() {
        super.backFullscreen();
        BaseConstant.SCREEN_CHANGED = 1;
    }
}
