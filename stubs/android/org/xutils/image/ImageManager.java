/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * what x.image() returns; loads a local or http picture in the background into an ImageView.
 */
package org.xutils.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A view shows the picture of its latest bind only.
 */
public final class ImageManager {

    private static final String TAG = "ImageManager";
    private static final int TIMEOUT = 15 * 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-image");
            t.setDaemon(true);
            return t;
        }
    });
    /** Address last bound to each view (main thread only). */
    private final Map<ImageView, String> bound = new WeakHashMap<ImageView, String>();
    /**
     * Decoded pictures are kept only in memory in this stub, unlike xUtils, which also keeps
     * loaded pictures in a disk cache.
     */
    private final LruCache<String, Bitmap> memCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public ImageManager() {
    }

    /**
     * Shows the picture at uri (a file path, file:// or http(s) URL) in view. Call on the main
     * thread.
     */
    public void bind(final ImageView view, final String uri, ImageOptions options) {
        final ImageOptions opt = options != null ? options : new ImageOptions.Builder().build();
        final String key = uri + "#" + opt.width + "x" + opt.height;
        bound.put(view, key);
        Bitmap cached = opt.useMemCache ? memCache.get(key) : null;
        if (cached != null) {
            show(view, cached, opt);
            return;
        }
        if (opt.loadingDrawableId != 0) {
            view.setImageResource(opt.loadingDrawableId);
        }
        if (uri == null || uri.length() == 0) {
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = decode(uri, opt);
                } catch (Exception e) {
                    // A failed load here only writes a log line and leaves the view as it was, for
                    // example still showing the loading picture. xUtils can instead show a failure
                    // picture chosen in the options.
                    Log.w(TAG, "cannot load " + uri, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opt.useMemCache) {
                            memCache.put(key, bitmap);
                        }
                        if (key.equals(bound.get(view))) {
                            show(view, bitmap, opt);
                        }
                    }
                });
            }
        });
    }

    private static void show(ImageView view, Bitmap bitmap, ImageOptions opt) {
        if (opt.imageScaleType != null) {
            view.setScaleType(opt.imageScaleType);
        }
        view.setImageBitmap(bitmap);
    }

    /**
     * Reads the picture and decodes it, sampled down to the wanted size.
     */
    private static Bitmap decode(String uri, ImageOptions opt) throws IOException {
        byte[] data;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            try {
                c.setConnectTimeout(TIMEOUT);
                c.setReadTimeout(TIMEOUT);
                if (c.getResponseCode() >= 300) {
                    throw new IOException("HTTP " + c.getResponseCode());
                }
                data = readAll(c.getInputStream());
            } finally {
                c.disconnect();
            }
        } else {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            data = readAll(new FileInputStream(new File(path)));
        }
        int width = opt.width > 0 ? opt.width : Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = opt.height > 0 ? opt.height : Resources.getSystem().getDisplayMetrics().heightPixels;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (bounds.outWidth / (decode.inSampleSize * 2) >= width
                && bounds.outHeight / (decode.inSampleSize * 2) >= height) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
