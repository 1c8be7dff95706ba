/*
 * Shows a like or dislike GIF as a Toast near a screen point. showPraise and showStep share one
 * instance, which the first call creates. Each call swaps in its GIF and then calls showToast,
 * which restarts the animation and places the toast relative to the given point.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.lorvito.fanaolibs.widget.GifView;

//点赞踩动画
public class ZandoJiOperateAnimate extends Toast {
    /**
     * This is one shared instance, built with the application context of the first Context passed
     * in. Contexts passed on later calls are ignored.
     */
    private static ZandoJiOperateAnimate zandoJiOperateAnimate;
    private GifView gifView;

    public ZandoJiOperateAnimate(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_toast_zandouji_operate, null);

        gifView = (GifView) v.findViewById(R.id.gifView);

        setView(v);
    }

    private void showToast(int x, int y) {
        // Unpausing on every show lets repeated taps play the animation again.
        gifView.setPaused(false);//表示每次点击都继续开始动画
        // Shifts left by a third of the GIF's width and up by its height plus 50 px. With a 90x90
        // GIF at (300, 800), the offset is (270, 660). Before the view is first measured both
        // sizes are 0, which gives (300, 750).
        setGravity(Gravity.TOP | Gravity.LEFT, x - gifView.getMeasuredWidth() / 3, y - gifView.getMeasuredHeight() - 50);
        setDuration(Toast.LENGTH_SHORT);//短时显示
        show();
    }

    public static void showPraise(Context context,int x, int y) {
        if (zandoJiOperateAnimate == null) {
            zandoJiOperateAnimate = new ZandoJiOperateAnimate(context.getApplicationContext());
        }
        zandoJiOperateAnimate.gifView.setMovieResource(R.mipmap.card_zan);
        zandoJiOperateAnimate.showToast(x, y);
    }

    public static void showStep(Context context,int x, int y) {
        if (zandoJiOperateAnimate == null) {
            zandoJiOperateAnimate = new ZandoJiOperateAnimate(context.getApplicationContext());
        }
        zandoJiOperateAnimate.gifView.setMovieResource(R.mipmap.card_cai);
        zandoJiOperateAnimate.showToast(x, y);
    }

}
