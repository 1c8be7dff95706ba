/*
 * Bound service that floats a GIF "listening" indicator over an application window through
 * WindowManager. The binder's start call attaches the indicator to the window token and offsets
 * supplied by the caller, or moves it if it is already showing. The stop call halts VoiceUtils
 * playback and removes the indicator. Tapping the GIF runs the same stop path. The
 * listenAnimationShown flag, shared between these calls, records whether a start has not yet been
 * matched by a stop.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelnotra.icodestar.zandouji.R;
import com.lorvito.fanaolibs.widget.GifView;

public class JiYuListenService extends Service {
    public static final String LISTEN_JIYU = "listen_jiyu";
    public static final String LISTEN_JIYU_OVER = "listen_jiyu_over";

    private WindowManager windowManager;
    private View JiYuListen_View;
    private LayoutInflater inflater;

    private GifView JiYu_Listen_GifView;
    private ServiceBinder serviceBinder;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Set true by onJiYuListenStart and false by the first following onJiYuListenStop. Removal
     * only happens while it is true.
     */
    private boolean listenAnimationShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // One binder per service instance, returned to every client that binds.
        serviceBinder = new ServiceBinder();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // A panel window must be attached to an existing application window, which is why
        // onJiYuListenStart sets the token before adding the view.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        layoutParams.flags &= ~0x868218;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With END|BOTTOM gravity, the x and y passed to onJiYuListenStart are offsets from the
        // right and bottom edges.
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root parameters are ignored and the
        // WindowManager layoutParams size it instead.
        JiYuListen_View = inflater.inflate(R.layout.view_jiyu_listen, null);

        JiYu_Listen_GifView = (GifView) JiYuListen_View.findViewById(R.id.JiYu_Listen_GifView);
        JiYu_Listen_GifView.setOnClickListener(JiYu_Listen_GifViewClick);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    public class ServiceBinder extends Binder {

        public void onJiYuListenStart(IBinder token, int x, int y) {
            Log.i("JiYuListenService", "##### onJiYuListenStart:  === bbbbbbbbbbbbbbbbbb");
            listenAnimationShown = true;
            layoutParams.token = token;
            layoutParams.x = x;
            layoutParams.y = y;

            // When the view is not attached, a fresh view is inflated, its click listener rewired,
            // and the new view added. When it is already attached, only its position and token are
            // updated.
            if (JiYuListen_View.getParent() == null) {
                Log.i("JiYuListenService", "##### onJiYuListenStart:  === getParent() == null");
                JiYuListen_View = inflater.inflate(R.layout.view_jiyu_listen, null);
                JiYu_Listen_GifView = (GifView) JiYuListen_View.findViewById(R.id.JiYu_Listen_GifView);
                JiYu_Listen_GifView.setOnClickListener(JiYu_Listen_GifViewClick);

                windowManager.addView(JiYuListen_View, layoutParams);
            } else {
                Log.i("JiYuListenService", "##### onJiYuListenStart:  == getParent() != null");
                windowManager.updateViewLayout(JiYuListen_View, layoutParams);
            }
        }

        public void onJiYuListenStop() {
            Log.i("JiYuListenService", "##### onJiYuListenStop:  == onJiYuListenStop");
            // Playback is stopped even when no animation is showing. The player's callback is
            // detached before stop is called.
            if (VoiceUtils.getInstance(JiYuListenService.this).getPlay().isPlaying()) {
                Log.i("JiYuListenService", "##### onJiYuListenStop:  == getPlay().isPlaying()");
                VoiceUtils.getInstance(JiYuListenService.this).getPlay().setCallback(null);
                VoiceUtils.getInstance(JiYuListenService.this).getPlay().stop();
            }

            if(listenAnimationShown) {
                listenAnimationShown = false;

                // Checking the parent keeps a repeated or stray stop from removing a view that is
                // not attached.
                if (JiYuListen_View.getParent() != null) {
                    Log.i("JiYuListenService", "##### onJiYuListenStop:  == ffffffffffffffffffffffff");
                    windowManager.removeView(JiYuListen_View);
                }
            }
        }

        public boolean isListenAnimationShown(){
            return listenAnimationShown;
        }
    }

    /**
     * Lets the user dismiss the indicator and stop playback by tapping it.
     */
    private View.OnClickListener JiYu_Listen_GifViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            serviceBinder.onJiYuListenStop();
        }
    };
}
