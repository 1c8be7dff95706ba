/*
 * Implements Picasso's Transformation. transform crops the centred square and paints it through a
 * BitmapShader as a circle on a new bitmap. It then recycles the intermediate bitmaps and returns
 * the circle. key gives Picasso a cache name for this transformation.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso 圆形头像变换：取图片中间的正方形，裁成圆形
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For a 200x300 image, size is 200, x is 0 and y is 50, so the square is taken from the
        // vertical middle.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers all of it. Recycling in
        // that case would also destroy the square.
        if (squared != source) {
            source.recycle();
        }

        // 圆外要透明，所以固定用带透明通道的格式
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
