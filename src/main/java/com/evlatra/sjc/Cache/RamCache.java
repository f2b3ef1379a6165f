package com.evlatra.sjc.Cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;

import androidx.collection.LruCache;

import com.evlatra.sjc.Data.Md5;

/**
 * RamCache
 */

public class RamCache {
    private final static String TAG = "RamCache";
    private final static boolean DUMP = true;
    /**
     * Read once when the class loads.
     */
    private static final long MAX_MEMORY = Runtime.getRuntime().maxMemory();
    // untis : KB
    private static final int MEMORY_UNIT_KB = 1024;

    private LruCache<String, Bitmap> lru;
    private SparseIntArray keepList;

    public RamCache(Context context) {
        // default is : 1/4 of the max runtime memory
        init((int) (MAX_MEMORY / 4));
    }

    public RamCache(Context context, long maxBytes) {
        // default is : 1/4 of maxBytes
        init(maxBytes / 4);
    }

    /**
     * initialize LruCache object
     *
     * @param cacheSize LruCache size
     */
    private void init(long cacheSize) {
        keepList = new SparseIntArray();
        // The limit is in bytes and sizeOf weighs in KB, so the limit is converted to KB too.
        lru = new LruCache<String, Bitmap>((int) (cacheSize / MEMORY_UNIT_KB)) {
            protected int sizeOf(String key, Bitmap value) {
                // Weight in KB, using integer division. For example, a 1000x1000 ARGB_8888 bitmap
                // gives 4000 * 1000 / 1024 = 3906. Bitmaps under 1 KB weigh 0. The value must not
                // change while the bitmap is cached.
                return value.getRowBytes() * value.getHeight() / MEMORY_UNIT_KB;
            }
        };
    }

    /**
     * Check whether the specified bitmap was still referenced (Call-sharing) by caller or not
     *
     * @param bitmap bitmap to check whether it was still in keepList or not
     * @return result
     */
    private boolean isReferenced(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        // Bitmaps are matched only by their hashCode value, not by identity.
        int rawPos = bitmap.hashCode();

        // indexOfValue scans the values linearly.
        return (0 > keepList.indexOfValue(rawPos)) ? false : true;
    }

    /**
     * generate MD5 encode key
     *
     * @param data String you want to MD5 encode
     * @return key
     */
    private String generateKey(String data) {

        return Md5.encode(data);
    }

    /**
     * Adds a bitmap to the memory cache
     *
     * @param path   path or URI
     * @param bitmap Bitmap
     */
    public void put(String path, Bitmap bitmap) {
        String key = generateKey(path);
        //just for protecting image that can't be referenced in the future by PhotoView.
        if (lru.get(key) == null) {
            lru.put(key, bitmap);
        }
    }

    /**
     * Get bitmap from cache by using specified key
     *
     * @param key the key to be get
     * @return bitmap
     */
    public Bitmap get(String key) {
        // Callers pass the raw path, which is hashed here just as in put().
        key = generateKey(key);
        return lru.get(key);
    }

    /**
     * Delete bitmap from cache by using specified key
     *
     * @param key the key to be delete
     */
    public void delete(String key) {
        key = generateKey(key);
        lru.remove(key);
    }

    /**
     * Records that the passed View references the bitmap
     *
     * @param callerView The view to reference bitmap
     * @param bitmap     the bitmap to reference
     */
    public void reference(View callerView, Bitmap bitmap) {
        if (callerView == null || bitmap == null) {
            return;
        }
        // Keyed by the view's hashCode, so each view holds one bitmap and a second reference
        // replaces the first.
        keepList.put(callerView.hashCode(), bitmap.hashCode());
    }

    /**
     * Removes the bitmap reference of the specified View
     *
     * @param callerView The view to dereference bitmap
     */
    public void dereference(View callerView) {
        if (callerView == null) {
            return;
        }

        int pos = keepList.indexOfKey(callerView.hashCode());
        if (0 <= pos) {
            keepList.removeAt(pos);
        }
    }

    /**
     * Clear All cache (force clear)
     */
    public void clearAll() {
        keepList.clear();
        // Drops the references and all cached bitmaps, whether or not any view still references
        // them.
        lru.evictAll();
    }

    /**
     * Get memory cache size (By Memory size)
     *
     * @return size(KB)
     */
    public long size() {
        if (lru == null) {
            return 0;
        } else {
            // Sum of sizeOf() over the entries, in KB.
            return lru.size();
        }
    }
}
