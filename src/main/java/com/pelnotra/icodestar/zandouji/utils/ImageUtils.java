/*
 * Resolves an image Uri returned by the album to a readable local file path. getImagePath tries
 * three sources in order: the path of a file Uri, a documents-provider lookup, and a media-store
 * DATA query. getDocumentPath and getDataColumn share that query step. If the result is missing or
 * unreadable, copyToCache streams the content into the app cache directory. The helpers return
 * null on failure, and getImagePath turns that into an empty string.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册图片路径工具
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * 相册返回的 Uri 转为本地文件路径。
     * 取不到文件路径的内容（如云端相册）先复制到应用缓存目录，再返回副本的路径；都失败时返回空串。
     */
    public static String getImagePath(Uri uri, Context context) {
        if (uri == null) {
            return "";
        }
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(uri, context);
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }
        // A path that was found is still checked with canRead, so an inaccessible path also falls
        // back to a copy.
        if (path == null || !new File(path).canRead()) {
            path = copyToCache(uri, context);
        }
        return path == null ? "" : path;
    }

    /** 文档类 Uri（外部存储、媒体库）对应的文件路径 */
    private static String getDocumentPath(Uri uri, Context context) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Ids here look like "primary:DCIM/a.jpg". The part before the colon names the volume
            // and the rest is relative to it, which gives the external storage root plus
            // "/DCIM/a.jpg". Only the primary volume is resolved; any other volume ends in null.
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // Ids look like "image:42". The number after the colon is used as the row id in a
            // query against the external images table, whatever the prefix says.
            String[] split = docId.split(":");
            if (split.length > 1) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        }
        return null;
    }

    /** 查询媒体库的 DATA 列 */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the DATA column is requested. With a null selection the query returns the row the
        // Uri itself points to.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // moveToFirst is false on an empty result, and getColumnIndex gives -1 when the column
            // is missing. Both cases end in null rather than an exception.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "查询图片路径失败: " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor on every path, including the return from
            // inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 把 Uri 的内容复制到缓存目录，文件名沿用原名（保留扩展名），失败时返回 null */
    private static String copyToCache(Uri uri, Context context) {
        // The display name is looked up first so the copy keeps the original extension. The last
        // path segment is only the fallback.
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "查询图片名称失败: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        // Slashes are replaced so the name cannot point into a subdirectory: "a/b.jpg" is written
        // as "album_a_b.jpg".
        name = name.replace('/', '_');
        // Equal names map to the same cache file, so a later copy of an image with the same name
        // overwrites the earlier one.
        File dest = new File(context.getCacheDir(), "album_" + name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream returns before the output file is opened, so no empty file is left
            // behind.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return dest.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "复制图片失败: " + e.getMessage());
            return null;
        } finally {
            // The streams are closed in finally, so they are released on success, on an exception
            // and on the early null return.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
