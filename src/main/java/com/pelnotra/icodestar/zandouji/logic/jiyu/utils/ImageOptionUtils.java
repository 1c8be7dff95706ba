/*
 * Static display helpers for the post screens. They build one shared option set for round avatar
 * images and compute pixel sizes for emoticons and voice bubbles once into public static fields.
 * They also create Fresco drawee hierarchies and derive a display size from the width and height
 * encoded at the end of an image URL. The static sizes read 0 until initExpressionSize has run.
 * The screen-based limits in parseHeightFromImageUrl are taken from the first Activity passed in
 * and are not recomputed afterwards.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.CustomProgressBarDrawable;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.DeviceUtils;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.PreviewProgressBarDrawable;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.Size;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class ImageOptionUtils {

    private static final String TAG = "ImageOptionUtils";

    /**
     * 表情的大小
     */
    public static int EXPRESSION_WIDTH = 0;
    public static int EXPRESSION_HEIGHT = 0;

    /**
     * 记语item 先天气泡的大小
     */
    public static int JIYUITEM_VOICE_BG_WIDTH_SHORT = 0;
    public static int JIYUITEM_VOICE_BG_WIDTH_WIDE = 0;
    public static int JIYUITEM_VOICE_BG_WIDTH_LONG = 0;

    /**
     * 记语评论support item 先天气泡的大小
     */
    public static int JIYUREPLY_VOICE_BG_WIDTH_SHORT = 0;
    public static int JIYUREPLY_VOICE_BG_WIDTH_WIDE = 0;
    public static int JIYUREPLY_VOICE_BG_WIDTH_LONG = 0;

    /**
     * Built on the first call to getPortraitOptions and reused by every later caller.
     */
    private static DisplayImageOptions optionPortrait = null;

    public static DisplayImageOptions getPortraitOptions() {
        if(optionPortrait == null){
            // The same avatar image covers loading, empty URI and failure. RGB_565 uses 2 bytes
            // per pixel instead of 4 but drops alpha. The circle displayer crops the image round,
            // and its stroke width of 0 draws no border.
            optionPortrait = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.side_head)
                    .showImageForEmptyUri(R.mipmap.side_head)
                    .showImageOnFail(R.mipmap.side_head)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new CircleBitmapDisplayer(0, 0f))
                    .build();
        }

        return optionPortrait;
    }


    public static void initExpressionSize(Context context){
        // A zero value means the sizes have not been set yet, so the first Context passed in
        // decides them. Width and height are always set together, so checking one of them is
        // enough.
        if(EXPRESSION_WIDTH == 0) {
            EXPRESSION_WIDTH = AppUtils.dpTopx(context, 25);
            EXPRESSION_HEIGHT = AppUtils.dpTopx(context, 25);
        }

        // All six bubble widths hang on the short item width. Item bubbles use 70/80/90 and reply
        // bubbles 50/60/70, passed to dpTopx.
        if(JIYUITEM_VOICE_BG_WIDTH_SHORT == 0){
            JIYUITEM_VOICE_BG_WIDTH_SHORT = AppUtils.dpTopx(context, 70);
            JIYUITEM_VOICE_BG_WIDTH_WIDE = AppUtils.dpTopx(context, 80);
            JIYUITEM_VOICE_BG_WIDTH_LONG = AppUtils.dpTopx(context, 90);

            JIYUREPLY_VOICE_BG_WIDTH_SHORT = AppUtils.dpTopx(context, 50);
            JIYUREPLY_VOICE_BG_WIDTH_WIDE = AppUtils.dpTopx(context, 60);
            JIYUREPLY_VOICE_BG_WIDTH_LONG = AppUtils.dpTopx(context, 70);
        }
    }


    /**
     * Creates a new hierarchy on each call: a 300 ms fade, a color10 placeholder, a custom
     * progress bar and a failure image.
     */
    public static GenericDraweeHierarchy initHierarchy(Activity activity){
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(activity.getResources());

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(activity.getResources().getColor(R.color.color10));
        CustomProgressBarDrawable progressBar = new CustomProgressBarDrawable(activity);
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setPlaceholderImage(R.color.color10)
                .setProgressBarImage(progressBar)
                .setBackground(colorDrawable)
                .setFailureImage(R.mipmap.text_loading)
                .build();

        return hierarchy;
    }

    /**
     * Unlike initHierarchy, this sets no placeholder or background, and the progress drawable
     * comes from the caller.
     */
    public static GenericDraweeHierarchy initPreviewHierarchy(Context context, PreviewProgressBarDrawable previewProgressBarDrawable){
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(context.getResources());

        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setProgressBarImage(previewProgressBarDrawable)
                .setFailureImage(R.mipmap.pic_loading)
                .build();

        return hierarchy;
    }

    /**
     * Cached from the first Activity. Rotating the screen later does not update them.
     */
    private static int imageHolderWidth = 0;
    private static int imageMaxHeight = 0;

    public static Size parseHeightFromImageUrl(Activity activity, String imageUrl, boolean unLimitHeight){
        if(imageHolderWidth == 0){
            DisplayMetrics displayMetrics = DeviceUtils.getScreenPix(activity);
            // The holder width is the screen width minus the dpTopx value for 20. The maximum
            // height is 90% of the screen height, truncated to an int.
            imageHolderWidth = displayMetrics.widthPixels - AppUtils.dpTopx(activity, 20f);
            imageMaxHeight = (int) (displayMetrics.heightPixels * 0.9f);
        }

        Size size = null;
        if(TextUtils.isEmpty(imageUrl)){
            size = new Size(0, 0);
        }else {
            int width = 0;
            int height = 0;

            try {
                // Expects URLs ending like "a.jpg?640X480": the text between the last '?' and the
                // last uppercase 'X' is the width, and everything after that 'X' is the height. A
                // lowercase 'x' is not matched. A parse error is logged and leaves the values that
                // were not parsed at 0.
                int fromIndex = imageUrl.lastIndexOf("?");
                int toIndex = imageUrl.lastIndexOf("X");

                if(fromIndex != -1 && toIndex != -1 && fromIndex < toIndex) {
                    width = Integer.parseInt(imageUrl.substring(fromIndex + 1, toIndex));
                    height = Integer.parseInt(imageUrl.substring(toIndex + 1));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // A zero or negative dimension yields Size(0, 0), meaning the size is unknown.
            if(width < 1 || height < 1){
                size = new Size(0, 0);
            }else {
                // The original height/width ratio, taken before scaling. A value above 1 means a
                // portrait image.
                float weight = (float)height / width;
                // Both branches work out to height * holderWidth / width, which fits the image to
                // the holder width. For a 1000 px holder, a 2000x3000 image gives percent 2 and a
                // height of 1500. The returned Size keeps the original width.
                if(width > imageHolderWidth){
                    float percent = (float)width / imageHolderWidth;
                    height = (int) (height / percent);
                }else {
                    float percent = (float)imageHolderWidth / width;
                    height = (int) (height * percent);
                }

                boolean isLargeHeight = false;
                // Only portrait images taller than the limit are flagged. With a 1000 px holder
                // and an 1800 px limit, a 500x2000 image scales to 4000 high, is flagged, and is
                // clamped to 1800 unless unLimitHeight is set.
                if(height > imageMaxHeight && weight > 1){
                    isLargeHeight = true;
                    if(!unLimitHeight) {
                        height = imageMaxHeight;
                    }
                }

                size = new Size(width, height);
                // The flag is set even when the height is not clamped, so callers can still tell
                // the image is oversized.
                size.setLargeImage(isLargeHeight);
            }
        }

        return size;
    }

}
