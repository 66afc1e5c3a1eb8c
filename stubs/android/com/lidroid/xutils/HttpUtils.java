// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HTTP requests over
// java.net.HttpURLConnection (so the JVM's proxy and trust store settings apply), blocking (sendSync) or on a
// background executor with callbacks on the main thread (send, download).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15 * 1000;
    private static final int MAX_REDIRECTS = 5;
    /** Minimum time between two onLoading calls while a body is being received. */
    private static final long LOADING_INTERVAL_MS = 1000;

    /**
     * An unbounded cached pool of daemon threads, so every pending send or download runs at once;
     * xUtils queues its requests on a fixed-size pool instead.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils #" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    /** Asynchronous request whose body text is delivered to callBack.onSuccess. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>();
        EXECUTOR.execute(new Task<T>(handler, method, url, params, callBack, null, false, false));
        return handler;
    }

    /** GET download of url into target. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(HttpRequest.HttpMethod.GET, url, target, null, false, false, callback);
    }

    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
                                      RequestParams params, RequestCallBack<File> callback) {
        return download(method, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
                                      RequestParams params, boolean autoResume, RequestCallBack<File> callback) {
        return download(method, url, target, params, autoResume, false, callback);
    }

    /**
     * Asynchronous download of the body into the file target (its folder is created if missing).
     * autoResume: when target already has bytes, a "Range: bytes=<length>-" header is sent and a 206
     * answer is appended; any 2xx other than 206 rewrites the file. autoRename: when the answer names
     * a file (Content-Disposition filename), the file is renamed to that name in the same folder.
     */
    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
                                      RequestParams params, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>();
        EXECUTOR.execute(new Task<File>(handler, method, url, params, callback, target, autoResume, autoRename));
        return handler;
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    /** Blocking request; a non-2xx answer throws HttpException with the status code. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = open(method, url, params, 0, null);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                String msg = conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(status, msg);
            }
            return new ResponseStream(conn, status);
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw new HttpException(e);
        }
    }

    /**
     * Opens the connection, sends the body and follows redirects (also between http and https); a
     * 301/302/303 answer to a POST is followed with a GET without body.
     */
    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params,
                                          long rangeFrom, HttpHandler<?> handler) throws IOException {
        URL current = new URL(url);
        HttpRequest.HttpMethod m = method;
        for (int hop = 0; ; hop++) {
            HttpURLConnection conn = (HttpURLConnection) current.openConnection();
            if (handler != null) {
                handler.setConnection(conn);
            }
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(m.name());
            if (rangeFrom > 0) {
                conn.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
            }
            // Only a POST carries params, and only as its body: the headers and query-string
            // parameters held in params are never applied, and a PUT sends no body, whereas xUtils
            // applies the params' headers, query string and entity to any method.
            if (m == HttpRequest.HttpMethod.POST) {
                byte[] body = params != null ? params.toBody() : new byte[0];
                conn.setRequestProperty("Content-Type", params != null ? params.getContentType()
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            boolean redirect = status == 301 || status == 302 || status == 303 || status == 307 || status == 308;
            if (!redirect || location == null || hop >= MAX_REDIRECTS) {
                return conn;
            }
            drain(conn);
            conn.disconnect();
            current = new URL(current, location);
            if (status == 301 || status == 302 || status == 303) {
                m = HttpRequest.HttpMethod.GET;
            }
        }
    }

    private static void drain(HttpURLConnection conn) {
        try {
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                while (in.read(buf) != -1) {
                    // discard
                }
                in.close();
            }
        } catch (IOException ignored) {
            // the connection is dropped anyway
        }
    }

    /** The filename parameter of a Content-Disposition value, or null. */
    private static String dispositionFileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "filename=", 0, 9)) {
                String name = p.substring(9).trim().replace("\"", "");
                name = new File(name).getName();
                return name.length() > 0 ? name : null;
            }
        }
        return null;
    }

    /** One asynchronous request; every callback is posted to the main thread and dropped once cancelled. */
    private static final class Task<T> implements Runnable {
        private final HttpHandler<T> handler;
        private final HttpRequest.HttpMethod method;
        private final String url;
        private final RequestParams params;
        private final RequestCallBack<T> callBack;
        private final String target;
        private final boolean autoResume;
        private final boolean autoRename;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Task(HttpHandler<T> handler, HttpRequest.HttpMethod method, String url, RequestParams params,
             RequestCallBack<T> callBack, String target, boolean autoResume, boolean autoRename) {
            this.handler = handler;
            this.method = method;
            this.url = url;
            this.params = params;
            this.callBack = callBack;
            this.target = target;
            this.autoResume = autoResume;
            this.autoRename = autoRename;
        }

        @Override
        public void run() {
            // A task that is cancelled at any point ends with no further callback, since post
            // drops them; xUtils reports the cancellation through the callback's onCancelled.
            if (handler.isCancelled()) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
            HttpURLConnection conn = null;
            try {
                long rangeFrom = 0;
                if (target != null && autoResume) {
                    File file = new File(target);
                    if (file.isFile()) {
                        rangeFrom = file.length();
                    }
                }
                conn = open(method, url, params, rangeFrom, handler);
                final int status = conn.getResponseCode();
                if (status < 200 || status >= 300) {
                    String msg = conn.getResponseMessage();
                    drain(conn);
                    failure(new HttpException(status, msg), msg);
                    return;
                }
                final Object result;
                if (target == null) {
                    result = new ResponseStream(conn, status).readString();
                } else {
                    result = receiveFile(conn, status, rangeFrom);
                    if (result == null) {
                        return; // cancelled
                    }
                }
                post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        callBack.onSuccess(new ResponseInfo<T>((T) result, status));
                    }
                });
            } catch (IOException e) {
                // A failed request is reported once, with no retry, unlike xUtils, which retries
                // failed requests a few times before calling onFailure.
                failure(new HttpException(e), e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /** Writes the body to target with progress; null when cancelled meanwhile. */
        private File receiveFile(HttpURLConnection conn, int status, long rangeFrom) throws IOException {
            File file = new File(target);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            boolean append = rangeFrom > 0 && status == 206;
            long current = append ? rangeFrom : 0;
            long length = -1;
            String lengthHeader = conn.getHeaderField("Content-Length");
            if (lengthHeader != null) {
                try {
                    length = Long.parseLong(lengthHeader.trim());
                } catch (NumberFormatException ignored) {
                    // unknown length
                }
            }
            long total = length >= 0 ? current + length : 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                long lastReport = System.currentTimeMillis();
                loading(total, current);
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (handler.isCancelled()) {
                        return null;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= LOADING_INTERVAL_MS) {
                        lastReport = now;
                        loading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (handler.isCancelled()) {
                return null;
            }
            loading(total > 0 ? total : current, current);
            if (autoRename) {
                String name = dispositionFileName(conn.getHeaderField("Content-Disposition"));
                if (name != null) {
                    File renamed = new File(file.getParentFile(), name);
                    if (!renamed.equals(file) && file.renameTo(renamed)) {
                        return renamed;
                    }
                }
            }
            return file;
        }

        private void loading(final long total, final long current) {
            post(new Runnable() {
                @Override
                public void run() {
                    // isUploading is always false here, so the sending of a POST body is never
                    // reported; xUtils also calls onLoading with true while the request body goes
                    // out.
                    callBack.onLoading(total, current, false);
                }
            });
        }

        private void failure(final HttpException error, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, msg);
                }
            });
        }

        private void post(final Runnable r) {
            if (handler.isCancelled()) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!handler.isCancelled()) {
                        r.run();
                    }
                }
            });
        }
    }
}
