/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * one request of x.http(), sent through java.net.HttpURLConnection (so the JVM proxy settings
 * apply), with its callbacks delivered on the main thread.
 */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * Sends the request on the calling thread (send) or as a pool task (run). The result is the body
 * as UTF-8 text for String, or the file it was saved to for File.
 */
final class HttpTask implements Runnable, Callback.Cancelable {

    /**
     * The connect and read timeouts are fixed at 15 seconds in this stub; xUtils reads them from
     * RequestParams, where 15 seconds is only the default and can be changed.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final long PROGRESS_INTERVAL = 300;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final RequestParams params;
    private final boolean post;
    private final Class<?> resultType;
    private final Callback.CommonCallback<Object> callback;

    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection = null;
    volatile Future<?> future = null;
    /** Set on the main thread once the end of the request has been delivered. */
    private boolean delivered = false;

    @SuppressWarnings("unchecked")
    HttpTask(RequestParams params, boolean post, Class<?> resultType, Callback.CommonCallback<?> callback) {
        this.params = params;
        this.post = post;
        this.resultType = resultType;
        this.callback = (Callback.CommonCallback<Object>) callback;
    }

    @Override
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        Future<?> f = future;
        if (f != null) {
            f.cancel(false);
        }
        deliver(null, null);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Tells a progress callback that the request is queued.
     */
    void waiting() {
        if (callback instanceof Callback.ProgressCallback) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!delivered && !cancelled) {
                        ((Callback.ProgressCallback<?>) callback).onWaiting();
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        if (callback instanceof Callback.ProgressCallback) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!delivered && !cancelled) {
                        ((Callback.ProgressCallback<?>) callback).onStarted();
                    }
                }
            });
        }
        Object result = null;
        Throwable error = null;
        // Each request is sent once in this stub; the one exception is a resumed download refused
        // with 416, which is restarted from byte 0. xUtils retries a failed request on its own by
        // default.
        try {
            result = send();
        } catch (Throwable t) {
            error = t;
        }
        deliver(result, error);
    }

    /**
     * Delivers the end of the request once: onCancelled if it was cancelled by then, else
     * onError or onSuccess (onError with isOnCallback when onSuccess throws); then onFinished.
     */
    private void deliver(final Object result, final Throwable error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (delivered) {
                    return;
                }
                delivered = true;
                try {
                    if (cancelled) {
                        callback.onCancelled(new Callback.CancelledException("request cancelled"));
                    } else if (error != null) {
                        callback.onError(error, false);
                    } else {
                        try {
                            callback.onSuccess(result);
                        } catch (Throwable t) {
                            callback.onError(t, true);
                        }
                    }
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    private void progress(final long total, final long current) {
        if (callback instanceof Callback.ProgressCallback) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!delivered && !cancelled) {
                        ((Callback.ProgressCallback<?>) callback).onLoading(total, current, true);
                    }
                }
            });
        }
    }

    /**
     * Sends the request and returns its result.
     */
    Object send() throws Throwable {
        if (resultType == File.class) {
            return download();
        }
        if (resultType != String.class) {
            throw new IllegalArgumentException("unsupported result type: " + resultType);
        }
        HttpURLConnection c = connect(0);
        try {
            return new String(readAll(c.getInputStream()), "UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /**
     * Saves the body to a ".tmp" file beside the save path and renames it when complete; with
     * auto-resume an existing ".tmp" file is continued through a Range header.
     */
    private File download() throws Throwable {
        String path = params.getSaveFilePath();
        if (path == null) {
            throw new IllegalStateException("no save file path for a File result: " + params.getUri());
        }
        File target = new File(path).getAbsoluteFile();
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File temp = new File(target.getPath() + ".tmp");
        long from = params.isAutoResume() && temp.isFile() ? temp.length() : 0;
        HttpURLConnection c;
        try {
            c = connect(from);
        } catch (HttpException e) {
            // The partial file is longer than the resource: start over.
            if (from == 0 || e.getCode() != 416) {
                throw e;
            }
            from = 0;
            c = connect(0);
        }
        try {
            boolean append = from > 0 && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                from = 0;
            }
            long length = contentLength(c);
            long total = length < 0 ? -1 : from + length;
            long current = from;
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                progress(total, current);
                long last = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new Callback.CancelledException("request cancelled");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - last >= PROGRESS_INTERVAL) {
                        last = now;
                        progress(total, current);
                    }
                }
                progress(total, current);
            } finally {
                out.close();
                in.close();
            }
            if (params.isAutoRename()) {
                String name = fileName(c);
                if (name != null) {
                    target = new File(dir, name);
                }
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            return target;
        } finally {
            c.disconnect();
        }
    }

    private static long contentLength(HttpURLConnection c) {
        try {
            return Long.parseLong(c.getHeaderField("Content-Length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * File name from the reply's Content-Disposition, else from the last path segment of the URL;
     * null when neither gives one.
     */
    private static String fileName(HttpURLConnection c) throws IOException {
        String name = null;
        String disposition = c.getHeaderField("Content-Disposition");
        if (disposition != null) {
            int i = disposition.toLowerCase().indexOf("filename=");
            if (i >= 0) {
                name = disposition.substring(i + "filename=".length());
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
                name = name.trim().replace("\"", "");
            }
        }
        if (name == null || name.length() == 0) {
            name = URLDecoder.decode(c.getURL().getPath(), "UTF-8");
        }
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        return name.length() == 0 || name.equals(".") || name.equals("..") ? null : name;
    }

    /**
     * Opens the connection, sends the body and checks the status.
     *
     * @param from first byte wanted, 0 for the whole resource
     */
    private HttpURLConnection connect(long from) throws IOException, HttpException {
        String url = params.getUri();
        byte[] body = null;
        String contentType = null;
        if (!post) {
            String query = formEncode(params.getTexts());
            if (query.length() > 0) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        } else if (params.getParts().isEmpty()) {
            body = formEncode(params.getTexts()).getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        } else {
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            body = multipart(boundary);
            contentType = "multipart/form-data; boundary=" + boundary;
        }
        if (cancelled) {
            throw new Callback.CancelledException("request cancelled");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        c.setUseCaches(false);
        if (from > 0) {
            c.setRequestProperty("Range", "bytes=" + from + "-");
        }
        if (post) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.setFixedLengthStreamingMode(body.length);
            OutputStream out = c.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        int code = c.getResponseCode();
        if (code >= 300) {
            InputStream error = c.getErrorStream();
            String text = error == null ? "" : new String(readAll(error), "UTF-8");
            c.disconnect();
            throw new HttpException(code, text);
        }
        return c;
    }

    private static String formEncode(List<String[]> texts) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] text : texts) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(text[0], "UTF-8")).append('=').append(URLEncoder.encode(text[1], "UTF-8"));
        }
        return sb.toString();
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] text : params.getTexts()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + quote(text[0])
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + text[1] + "\r\n");
        }
        for (RequestParams.Part part : params.getParts()) {
            String fileName = part.fileName;
            if (fileName == null) {
                fileName = part.value instanceof File ? ((File) part.value).getName() : part.name;
            }
            String type = part.contentType;
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(fileName);
            }
            if (type == null) {
                type = "application/octet-stream";
            }
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + quote(part.name)
                    + "\"; filename=\"" + quote(fileName) + "\"\r\nContent-Type: " + type + "\r\n\r\n");
            if (part.value instanceof byte[]) {
                out.write((byte[]) part.value);
            } else if (part.value instanceof File) {
                out.write(readAll(new FileInputStream((File) part.value)));
            } else {
                out.write(readAll((InputStream) part.value));
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static String quote(String s) {
        return s.replace("\"", "%22").replace("\r", " ").replace("\n", " ");
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    /**
     * Reads the stream to its end and closes it.
     */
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
