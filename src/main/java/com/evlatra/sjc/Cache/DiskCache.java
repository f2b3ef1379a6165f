package com.evlatra.sjc.Cache;

import android.content.Context;
import android.os.Environment;

import com.evlatra.sjc.Data.Md5;
import com.evlatra.sjc.Utils.DiskUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * DiskCache
 */

public class DiskCache {
    /**
     * Also the name of the cache folder, through newCacheDir(TAG) here and in clear(), so renaming
     * it moves the cache to a new directory.
     */
    private final static String TAG = "DiskCache";
    // default value = 1024 * 1024 * 200 = 200 MB
    private long mMaxSize = 1024 * 1024 * 200;
    private DiskLruCache diskLruCache;
    private Context context;

    /**
     * Constructor
     */
    public DiskCache(Context context) {
        this.context = context;
        init();
    }

    /**
     * constructor
     *
     * @param context  context
     * @param maxBytes maxBytes (MB * 1024 * 1024)
     */
    public DiskCache(Context context, long maxBytes) {
        this.context = context;
        this.mMaxSize = maxBytes;
        init();
    }

    /**
     * initialize disk cache
     */
    private void init() {
        File cacheRoot = newCacheDir(TAG);
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        // Free space left on the volume holding the cache folder, in bytes.
        long cacheSize = DiskUtil.getUsableSpace(cacheRoot);

        // use the usable space only when it is known and smaller than the max size
        if (cacheSize >= mMaxSize || cacheSize == 0) {
            // The cap is the smaller of mMaxSize and the usable space, and a usable space of 0
            // counts as unknown. For example, with 500 MB free and a 200 MB max the cap is 200 MB,
            // and with 50 MB free it is 50 MB.
            cacheSize = mMaxSize;
        }

        try {
            // Opened with one value per entry, which is why put and get always use index 0. If
            // opening fails, diskLruCache stays null and size() reports 0.
            diskLruCache = DiskLruCache.open(cacheRoot, 1, 1, cacheSize);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * get cache directory
     *
     * @param name the name of cache folder
     * @return new file, if SD card's unmounted, change to use internal cache dir
     */
    private File newCacheDir(String name) {
        File cacheDir;

        // Uses the external cache dir when external storage is mounted or built in. It falls back
        // to internal storage only when the storage is removable and not mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }

        return new File(cacheDir, name);
    }

    /**
     * Convert imagePath to MD5 value
     *
     * @param imagePath image path
     * @return MD5 hash code
     */
    private String generateKeyFromPath(String imagePath) {
        // Hashing turns any path or URL into a key of fixed form, so callers never pass raw paths
        // to DiskLruCache.
        return Md5.encode(imagePath);
    }

    /**
     * Saves bytes buffer in disk cache
     *
     * @param imagePath image path
     * @param buffer    bytes buffer
     */
    public void put(String imagePath, byte[] buffer) {
        String key = generateKeyFromPath(imagePath);
        // Null when opening failed in init(); the write is then dropped.
        if (diskLruCache == null) return;
        try {
            // edit() returns null while another edit of the same key is open, and the write is
            // then dropped.
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor == null) {
                return;
            }

            OutputStream os = editor.newOutputStream(0);
            if (os != null) {
                os.write(buffer);
                editor.commit();
                os.close();
                // Flushing writes the journal now, so the committed entry survives the process
                // being killed.
                diskLruCache.flush();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Get bytes buffer by using specified path/url in disk cache
     *
     * @param path path or URL
     * @return byte array
     */
    public byte[] get(String path) {
        String key = generateKeyFromPath(path);
        try {
            // A null snapshot means no entry for this path, and the method falls through to return
            // null.
            DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
            if (snapShot != null) {
                InputStream is = snapShot.getInputStream(0);

                if (is != null) {
                    // Reads the whole entry into memory. An OutOfMemoryError here is caught below
                    // and gives null.
                    byte[] data = IOUtils.toByteArray(is);
                    is.close();
                    return data;
                } else {
                    return null;
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Close disk cache
     *
     * @param isDelete indicate whether also need to delete files
     */
    public void close(boolean isDelete) {
        try {
            if (isDelete) {
                // delete() closes the cache and removes every file in its directory, while close()
                // keeps the files for the next open.
                diskLruCache.delete();
            } else {
                diskLruCache.close();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Get disk cache size (By File siz)
     *
     * @return size(byte)
     */
    public long size() {
        // Null when opening failed in init().
        if (diskLruCache == null) {
            return 0;
        } else {
            return diskLruCache.size();
        }
    }

    /**
     * clean All disk cache
     */
    public void clear() {
        File cacheDir = newCacheDir(TAG);
        // The open cache is closed first, so init() does not leave its journal open.
        if (diskLruCache != null) close(false);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            // Removes the files directly on disk rather than through DiskLruCache.
            deleteDir(cacheDir);
        }
        // Recreates the folder and opens a fresh DiskLruCache, so the cache can be used again
        // after clear().
        init();
    }

    /**
     * Delete file (Recursive)
     *
     * @param dir file or folder to delete
     * @return boolean
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //recursive delete
            for (int i = 0; i < children.length; i++) {
                // Stops at the first child that can't be deleted, so the remaining children and
                // the folder itself stay.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Removes entry from cache by using specified key
     *
     * @param key The key of file
     */
    public void deleteKey(String key) {
        try {
            // Hashed as put and get hash it.
            diskLruCache.remove(generateKeyFromPath(key));
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
