/*
 * Draws a determinate progress bar from the Drawable level. Each level change triggers a redraw,
 * and draw paints a translucent track and a white fill proportional to the level, both centred in
 * the bounds.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 大图预览的加载进度条：在图片区域中间画一条圆角进度条。level 从 0 到 10000，
 * 10000 表示加载完成；0 和 10000 时不画。
 */
public class PreviewProgressBarDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    private int backgroundColor = 0x80ffffff;
    private int progressColor = 0xffffffff;
    /**
     * Bar thickness in pixels, not scaled to density; the corner radius is half of it, so the ends
     * are round.
     */
    private int barHeight = 8;

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true tells the Drawable that its look changed with the level.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        if (level <= 0 || level >= 10000) {
            return;
        }
        // The bar takes the middle half of the width, e.g. 1080 px bounds give a 540 px bar.
        Rect bounds = getBounds();
        int barWidth = bounds.width() / 2;
        int left = bounds.left + (bounds.width() - barWidth) / 2;
        int top = bounds.top + (bounds.height() - barHeight) / 2;
        float radius = barHeight / 2f;

        paint.setColor(backgroundColor);
        rect.set(left, top, left + barWidth, top + barHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(progressColor);
        // E.g. a 540 px bar at level 2500 fills 540 * 2500 / 10000 = 135 px; the multiplication
        // comes first, so integer division does not round the fill to zero.
        rect.set(left, top, left + barWidth * level / 10000, top + barHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
