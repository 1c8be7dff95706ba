/*
 * Captures a ScrollView's content as one Bitmap kept in the static bitmap field, and can re-encode
 * such a bitmap as JPEG until it is at most about 100 KB. getBitmapByView temporarily hides each
 * item's text box cursor, empty hint and background so only typed text is drawn. It then sizes the
 * bitmap from the items' measured heights, draws the scroll view into it and restores the boxes.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelnotra.icodestar.zandouji.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/***
 * 描述：截图
 */
public class MadeImg {
    public static Bitmap bitmap = null;
    public static int mUserId;
    private static final String TAG = "MadeImg";

    public static void getBitmapByView(List<View> viewList, LinearLayout ll_view, ScrollView sv_view) {
        // Only indices below size - 1 are visited, so the last view adds no height and its text
        // box is left as is. An empty or one-item list gives height 0, which makes createBitmap
        // throw.
        int viewIndex = viewList.size() - 1;
        int height = 0;
        for (int i = 0; i < viewIndex; i++) {

            View view = viewList.get(i);
            height += view.getMeasuredHeight();

            //todo 如果有 EditText 输入框，拼接前一定要处理一下（否则输入文字不会拼接进去）
            EditText et_pictureText = (EditText) view.findViewById(R.id.et_pictureText);
            et_pictureText.setCursorVisible(false);
            String str = et_pictureText.getText().toString();
            if (str == null || TextUtils.isEmpty(str)) {
                et_pictureText.setHint("");
            }
            et_pictureText.setBackgroundResource(R.color.transparent);
        }

        // height1 adds up the LinearLayout children's laid-out heights and is only logged, for
        // comparison with height.
        int height1 = 0;
        for (int i = 0; i < ll_view.getChildCount(); i++) {
            int itemH = ll_view.getChildAt(i).getHeight();
            height1 += itemH;
        }

        for (int i1 = 0; i1 < sv_view.getChildCount(); i1++) {
            sv_view.getChildAt(i1).setBackgroundColor(Color.parseColor("#" + "ffffff"));
        }
        // RGB_565 drops alpha and stores two bytes per pixel.
        bitmap = Bitmap.createBitmap(sv_view.getWidth(), height, Bitmap.Config.RGB_565);  //核心代码
        Canvas canvas = new Canvas(bitmap);
        sv_view.draw(canvas);
        Log.i(TAG, "##### getBitmapByView:  ===高度对比 ==" + height + "；截图后的高度==" + height1);


        //todo 拼接完成后还原，编辑框的属性
        for (int i = 0; i < viewIndex; i++) {
            View view = viewList.get(i);

            EditText et_pictureText = (EditText) view.findViewById(R.id.et_pictureText);
            et_pictureText.setCursorVisible(true);
            String str = et_pictureText.getText().toString();
            if (str == null || TextUtils.isEmpty(str)) {
                et_pictureText.setHint("请输入文字");
            }
            et_pictureText.setBackgroundResource(R.drawable.bg_picture_item_edittext);

        }
    }


    /**
     * 描述：压缩图片
     */
    private static void compressImage(Bitmap beforeBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (beforeBitmap != null) {
            beforeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 50;
            // Quality starts at 100, then goes 50, 40, 30 and so on while the output is over 100
            // KB; because of integer division, up to 1023 bytes over 100 KB still passes.
            while (baos.toByteArray().length / 1024 > 100) {
                baos.reset();
                beforeBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
                Log.i(TAG, "##### compressImage:  =======循环次数");
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(bais);
        }
    }


    public static void setUserId(int userId) {
        mUserId = userId;
    }
}
