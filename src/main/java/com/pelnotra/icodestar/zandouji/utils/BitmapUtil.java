/*
 * Turns a text into a black-and-white QR code bitmap with ZXing. The text is encoded as UTF-8 into
 * a bit matrix with a one-module margin. Each set module becomes a black pixel and each clear one
 * a white pixel, and the whole pixel array is copied into a new ARGB bitmap in one call.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 图片生成工具
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * 把文字编码成 width x height 的黑白二维码图片，编码失败或文字为空时返回 null
     */
    public static Bitmap crate2DCodeBitmap(String text, int width, int height) {
        // Null or empty text, or a size of zero or less, returns null before any encoding work.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            Log.e(TAG, "二维码生成失败: " + e.getMessage());
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // The array is sized from the matrix rather than from width and height, so it always
        // matches what setPixels reads below.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so in a matrix 3 wide the module at x 2, y 1 lands at
            // index 1*3+2 = 5.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
