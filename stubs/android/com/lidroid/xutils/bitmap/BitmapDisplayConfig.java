// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: per-call decoding options for
// BitmapUtils.display.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
    private Bitmap.Config bitmapConfig;
    private BitmapSize bitmapMaxSize;

    public BitmapDisplayConfig() {
    }

    /** Pixel format to decode into (null: the platform default). */
    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    /** Largest size to decode at; larger images are subsampled. */
    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }
}
