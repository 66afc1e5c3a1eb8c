// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: loads images from http(s) URLs or
// local paths into views, off the main thread, with a memory cache and a disk cache folder.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int TIMEOUT_MS = 15 * 1000;

    private final Context context;
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;

    private int loadingImage;
    private int loadFailedImage;
    private boolean showOriginal;
    private BitmapSize defaultMaxSize;
    private int threadPoolSize = 3;
    private ExecutorService executor;

    /** Disk cache in the folder "xBitmapCache" of the app's cache dir. */
    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without a path, this stub always uses the app's internal cache dir. xUtils prefers the
        // external cache dir when external storage is mounted.
        this.diskCacheDir = diskCachePath != null ? new File(diskCachePath)
                : new File(this.context.getCacheDir(), "xBitmapCache");
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        this.memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /** Drawable shown while an image loads. */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    /** Drawable shown when an image cannot be loaded. */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    /** Largest decoded size when the display call gives none (default: the screen size). */
    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        this.defaultMaxSize = new BitmapSize(maxWidth, maxHeight);
        return this;
    }

    /** true: decode at full size, ignoring every max size. */
    public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        return this;
    }

    /** Number of images loaded at the same time. */
    public synchronized BitmapUtils configThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0 && threadPoolSize != this.threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
        return this;
    }

    public void display(View container, String uri) {
        display(container, uri, null);
    }

    /**
     * Shows the image at uri (http/https URL or local file path) in container: an ImageView gets it as
     * its image, any other view as its background. The view remembers uri in its tag, and a finished
     * load is only shown if the tag still names that uri (the view may have been reused meanwhile).
     */
    public void display(final View container, final String uri, BitmapDisplayConfig displayConfig) {
        if (container == null) {
            return;
        }
        // This stub ties a load to its view through the view's tag, so any tag the caller set on
        // the container is replaced. xUtils leaves the tag alone and tracks the load through the
        // drawable it sets on the view.
        container.setTag(uri);
        if (uri == null || uri.length() == 0) {
            showResource(container, loadFailedImage);
            return;
        }
        final Bitmap.Config bitmapConfig = displayConfig != null ? displayConfig.getBitmapConfig() : null;
        BitmapSize size = displayConfig != null ? displayConfig.getBitmapMaxSize() : null;
        if (size == null) {
            size = defaultMaxSize != null ? defaultMaxSize : BitmapCommonUtils.getScreenSize(context);
        }
        final BitmapSize maxSize = showOriginal ? null : size;
        final String key = uri + "#" + (maxSize == null ? "original" : maxSize.getWidth() + "x" + maxSize.getHeight())
                + "#" + bitmapConfig;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            showBitmap(container, cached);
            return;
        }
        showResource(container, loadingImage);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = load(uri, maxSize, bitmapConfig);
                } catch (IOException e) {
                    Log.w(TAG, "cannot load " + uri + ": " + e);
                }
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(container.getTag())) {
                            return;
                        }
                        if (result != null) {
                            showBitmap(container, result);
                        } else {
                            showResource(container, loadFailedImage);
                        }
                    }
                });
            }
        });
    }

    /** Empties the memory cache and the disk cache folder. */
    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                private int count;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "BitmapUtils #" + (++count));
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    /** Runs on a worker thread: fetches (through the disk cache for URLs) and decodes. */
    private Bitmap load(String uri, BitmapSize maxSize, Bitmap.Config bitmapConfig) throws IOException {
        File file;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // Cached files here are never evicted, so the folder keeps growing until
            // clearDiskCache runs. xUtils limits its disk cache by size.
            file = new File(diskCacheDir, md5(uri));
            if (!file.isFile()) {
                fetch(uri, file);
            }
        } else {
            file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
            if (!file.isFile()) {
                throw new IOException("no such file");
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxSize.getWidth()
                    || options.outHeight / (sample * 2) >= maxSize.getHeight()) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        if (bitmapConfig != null) {
            options.inPreferredConfig = bitmapConfig;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    /** Downloads url into file (through a temporary file, so a broken transfer leaves no cache entry). */
    private void fetch(String url, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot write " + file);
            }
        } finally {
            conn.disconnect();
        }
    }

    private void showBitmap(View container, Bitmap bitmap) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static void showResource(View container, int resId) {
        if (resId == 0) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageResource(resId);
        } else {
            container.setBackgroundResource(resId);
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(s.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(s.hashCode());
        }
    }
}
