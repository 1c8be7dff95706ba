package com.pelnotra.icodestar.zandouji.logic.publish.adapter;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * 本地视频缩略图加载：在后台用 ThumbnailUtils 取视频的缩略图，缓存在内存中。
 * 图片只设置给 tag 仍是该视频路径的 ImageView，所以复用的格子不会显示别的视频的图。
 */
public class MyVideoThumbLoader {

    private LruCache<String, Bitmap> thumbCache;

    public MyVideoThumbLoader() {
        // An eighth of the app's memory limit, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        thumbCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * @param videoPath 视频文件路径，调用前须已设为 imageView 的 tag
     * @param imageView 显示缩略图的 ImageView
     */
    public void showThumbByAsynctack(String videoPath, ImageView imageView) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        Bitmap bitmap = thumbCache.get(videoPath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // A recycled cell keeps the previous video's image until its own one is ready.
            imageView.setImageDrawable(null);
            new ThumbTask(videoPath, imageView).execute();
        }
    }

    private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {

        private String videoPath;
        private ImageView imageView;

        ThumbTask(String videoPath, ImageView imageView) {
            this.videoPath = videoPath;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                thumbCache.put(videoPath, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && videoPath.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
