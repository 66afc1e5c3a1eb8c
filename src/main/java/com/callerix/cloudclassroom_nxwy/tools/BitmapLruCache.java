/*
 * Keeps bitmaps in memory under string keys and evicts the least recently used ones when their
 * total byte size passes a limit. The limit is a tenth of the VM's maximum heap. putBitmap keeps a
 * running total with sizeOf and then calls trimToSize.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache {
    /**
     * Passing true orders entries by access, so get moves a key to the end and iteration starts at
     * the least recently used entry.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(
            10, 1.5f, true));
    private long currentSize = 0;
    private long maxSize = 1000000;

    public BitmapLruCache() {
        setMaxSize(Runtime.getRuntime().maxMemory() / 10);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public Bitmap getBitmap(String key) {
        try {
            if (!cache.containsKey(key))
                return null;
            return cache.get(key);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        try {
            if (cache.containsKey(key))
                currentSize -= sizeOf(cache.get(key));
            cache.put(key, bitmap);
            currentSize += sizeOf(bitmap);
            trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void trimToSize() {
        // Example with a limit of 100 holding A(40) and B(50): adding C(30) gives 120. A is
        // removed, leaving 80, and the loop stops. The newest entry is reached last.
        if (currentSize > maxSize) {
            // least recently accessed item will be the first one iterated
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());
                iter.remove();
                if (currentSize <= maxSize)
                    break;
            }
        }
    }

    long sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Bytes per row times rows; for example, a 100x50 ARGB_8888 bitmap is 400 × 50 = 20000
        // bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
