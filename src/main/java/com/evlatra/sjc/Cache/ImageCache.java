package com.evlatra.sjc.Cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Utils.BitmapUtil;
import com.evlatra.sjc.Utils.ExifInfoUtil;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * ImageCache
 */

public class ImageCache {
    private final static String TAG = "ImageCache";
    private DiskCache disk;
    private RamCache ram;
    private Context context;

    /**
     * Constructor
     */
    public ImageCache(Context context) {
        this.context = context;
        init();
    }

    /**
     * initialize ram & disk cache
     */
    private void init() {
        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass() is in MB, and this converts it to bytes. For example, 128 becomes
        // 134,217,728.
        long memoryClass = am.getMemoryClass() * 1024 * 1024;
        // RamCache keeps a quarter of this figure as its own limit.
        ram = new RamCache(this.context, memoryClass);
        // The disk cap is twice the memory class, so 128 MB gives 256 MB. DiskCache then lowers it
        // to the usable space if that is smaller.
        disk = new DiskCache(this.context, memoryClass * 2L);
    }

    /**
     * save image to ram
     *
     * @param path path
     * @param bmp  the bitmap to add
     */
    public void putToRam(String path, Bitmap bmp) {
        ram.put(path, bmp);
    }

    /**
     * get image from ram by path/url
     *
     * @param path the path/url of image
     * @return Bitmap
     */
    public Bitmap getFromRam(String path) {
        return this.ram.get(path);
    }

    /**
     * Records that the passed View references the bitmap
     *
     * @param callerView the caller of this request
     * @param bitmap     the bitmap
     */
    public void referenceToRam(View callerView, Bitmap bitmap) {
        ram.reference(callerView, bitmap);
    }

    /**
     * Removes the bitmap reference of the specified View
     *
     * @param callerView the caller of this request
     */
    public void dereferenceFromRam(View callerView) {
        ram.dereference(callerView);
    }

    /**
     * cache by byte array
     *
     * @param path         the path/URL of file
     * @param bytearrayBmp the byte array
     */
    public void putToDisk(String path, byte[] bytearrayBmp) {
        // Null or empty buffers are never written, so no zero-length entries reach the disk cache.
        if (bytearrayBmp == null || bytearrayBmp.length == 0) {
            return;
        }
        disk.put(path, bytearrayBmp);
    }

    /**
     * Cache to Disk
     *
     * @param url URL of file
     * @param bmp Bitmap
     */
    public void putToDisk(String url, Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // JPEG at quality 100. JPEG has no alpha channel, so transparency is not kept in the
            // cached copy.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            putToDisk(url, out.toByteArray());
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
    }

    /**
     * get image from disk
     *
     * @param path the path to get image
     * @return Bitmap
     */
    public Bitmap getFromDisk(String path) {
        // 1. resize byte array
        int size = AppApplication.getInstance().getWinInfo().getMinSide();
        // The path is hashed inside DiskCache, so the raw path is passed here.
        byte[] originBuffer = getBytesFromDisk(path);

        if (originBuffer == null || originBuffer.length == 0) {
            return null;
        }
        //get image degree
        int degree = ExifInfoUtil.getDegree(originBuffer);
        // 2. transform to bitmap
        Bitmap bmp = BitmapUtil.create(originBuffer, size, size * size);
        // 3. rotate origin bitmap
        return BitmapUtil.rotate(bmp, degree);
    }

    /**
     * get bytes from disk
     *
     * @param path path to get it
     * @return byte array
     */
    public byte[] getBytesFromDisk(String path) {
        return this.disk.get(path);
    }

    /**
     * get image cache size
     *
     * @return image cache size
     */
    public long getSize() {
        long ramSize = ram.size();
        long diskSize = disk.size();

        Log.d(TAG, "RAM Cache: " + ramSize + ", Disk Cache: " + diskSize);

        return ramSize + diskSize;
    }

    /**
     * clean cache
     */
    public void cleanCache() {
        ram.clearAll();
        // Clears the folder and reopens the disk cache, so both caches stay usable afterward.
        disk.clear();
    }

    /**
     * delete (key) cache
     *
     * @param path the path to delete
     */
    public void delete(String path) {
        try {
            // Any exception is swallowed, so a failed delete is silent.
            disk.deleteKey(path);
        } catch (Exception e) {
            return;
        }
    }
}
