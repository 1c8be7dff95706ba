/*
 * Static helpers that sort the default display into size level 1 or 2, fetch and decode an image
 * from a URL, and write a bitmap to a file in a given directory.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 描述：获取屏幕的分辨率
 */
public class PhonePxUtile {
    private static int screen = 0;
    private static final String TAG = "PhonePxUtile";

    public static int getPhonePxLevel(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();


        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        Log.i(TAG, "##### getPhonePxLevel:  屏幕的宽 == " + width + ";高== " + height);
        // Level 1 only when both sides are below 720x1280: 540x960 gives 1, while 720x1280 or
        // 600x1400 gives 2. The result is also kept in screen.
        if (width < 720 && height < 1280) {
            screen = 1;
        } else {
            screen = 2;
        }
        return screen;
    }


    //todo 根据图片的网络地址返回的bitmap
    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            // The stream is opened on the calling thread; on Android's main thread this throws
            // NetworkOnMainThreadException, which is caught and yields null.
            URL httpUrl = new URL(url);
            in = httpUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Returns null both when decoding fails and when any step throws.
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static void saveFile(Bitmap bm, String fileName, String theSavePath) throws IOException {
        if (bm != null) {
            File dirFile = new File(theSavePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs(); //建立多级目录。

            }
            // theSavePath is joined by plain concatenation, so it needs a trailing separator:
            // /a/b/ and photo give /a/b/photo.png.
            File myCaptureFile = new File(theSavePath + fileName + ".png");
            if (myCaptureFile != null) {
                myCaptureFile.delete();
            }
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myCaptureFile));
            // The bytes are JPEG at quality 20, whatever the .png extension.
            bm.compress(Bitmap.CompressFormat.JPEG, 20, bos);
            bos.flush();
            bos.close();
        }
    }


}
