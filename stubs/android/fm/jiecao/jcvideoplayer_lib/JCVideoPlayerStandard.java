/*
 * Stand-in for the JieCao video player library (fm.jiecao.jcvideoplayer_lib), which no registry
 * serves in the version whose API the app calls. The standard player: JCVideoPlayer with the
 * jc_layout_standard layout, which adds the title (objects[0] of setUp), the thumbnail shown
 * until the video plays, the loading mark while it prepares, the back button of the fullscreen
 * player and the thin progress bar at the bottom.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 标准视频播放控件
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    /** 标题 */
    public TextView titleTextView;
    /** 缩略图，开始播放前显示 */
    public ImageView thumbImageView;

    private View backButton;
    private View loadingView;
    private ProgressBar bottomProgressBar;

    public JCVideoPlayerStandard(Context context) {
        super(context);
        init();
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jc_layout_standard;
    }

    private void init() {
        titleTextView = (TextView) findViewById(R.id.title);
        thumbImageView = (ImageView) findViewById(R.id.thumb);
        backButton = findViewById(R.id.back);
        loadingView = findViewById(R.id.loading);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        if (bottomProgressBar != null) {
            bottomProgressBar.setMax(100);
        }
    }

    @Override
    public boolean setUp(String url, Object... objects) {
        if (!super.setUp(url, objects)) {
            return false;
        }
        if (titleTextView != null) {
            titleTextView.setText(this.objects.length > 0 && this.objects[0] != null ? this.objects[0].toString() : "");
        }
        return true;
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        boolean showingVideo = state == STATE_PLAYING || state == STATE_PAUSE;
        if (thumbImageView != null) {
            thumbImageView.setVisibility(showingVideo ? View.GONE : View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(state == STATE_PREPARING ? View.VISIBLE : View.GONE);
        }
        if (backButton != null) {
            backButton.setVisibility(mIfCurrentIsFullscreen ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void showProgress(int position, int duration) {
        super.showProgress(position, duration);
        if (bottomProgressBar != null) {
            bottomProgressBar.setProgress(duration > 0 ? (int) (100L * position / duration) : 0);
        }
    }
}
