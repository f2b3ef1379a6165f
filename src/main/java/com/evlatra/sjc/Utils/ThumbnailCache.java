/*
 * Caches thumbnail bitmaps by string key and measures each one by its byte count, so maxSize is a
 * byte budget.
 */
package com.evlatra.sjc.Utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ThumbnailCache extends LruCache<String, Bitmap> {

    public ThumbnailCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

}
