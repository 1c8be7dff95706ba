/*
 * Stand-in for the Umeng social share and sign-in SDK, which no registry serves. The picture that
 * goes with a share, from a bitmap or from a drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 分享的图片
 */
public class UMImage {

    private final Bitmap bitmap;
    private final int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.bitmap = null;
        this.resId = resId;
    }

    @Override
    public String toString() {
        return bitmap != null ? "UMImage[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]"
                : "UMImage[res 0x" + Integer.toHexString(resId) + "]";
    }
}
