/*
 * Resolves and creates app storage directories and checks free space. Every directory getter runs
 * its result through getAndMakeDirs, so callers get a path on which mkdirs has been attempted.
 * Device storage prefers primary storage when hasPrimaryStorageDir reports it usable. Otherwise it
 * falls back to the parent of the app cache directory. Named subdirectories are built under
 * whichever root was picked.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class DiskUtil
{
    public static final String TAG = "DiskUtil";

    /**
     * Asks the File itself; isAvailableSpace measures through StatFs instead.
     */
    public static long getUsableSpace(File filepath)
    {
        return filepath.getUsableSpace();
    }

    public static int getBitmapSize(Bitmap bitmap)
    {
        return bitmap.getByteCount();
    }

    private static long calculateUsableSpace(File filepath)
    {
        String path = filepath.getAbsolutePath();
        StatFs stats = new StatFs(path);
        // Free bytes are available blocks times block size, so 1000 blocks of 4096 bytes give
        // 4,096,000.
        return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
    }

    public static boolean isAvailableSpace(String dirpath, long byteTotalSize)
    {
        File filepath = new File(dirpath);
        boolean available = false;
        // A missing path or a regular file yields false, whatever size is asked for.
        if (filepath.isDirectory())
        {
            long usableSpace = calculateUsableSpace(filepath);
            available = (byteTotalSize <= usableSpace);
        }
        return available;
    }

    public static File getSystemStorageDir(Context context)
    {
        File dirpath = getSystemCacheDir(context);
        // Uses the parent of the cache directory, and keeps the cache directory itself when there
        // is no usable parent.
        File parentDir = dirpath.getParentFile();
        if (parentDir != null && parentDir.isDirectory())
        {
            dirpath = parentDir;
        }
        return getAndMakeDirs(dirpath);
    }

    public static File getSystemDiskDir(Context context, String dirname)
    {
        String dirpath = getSystemStorageDir(context).getAbsolutePath();
        return getAndMakeDirs(new File(dirpath, dirname));
    }

    private static File getSystemCacheDir(Context context)
    {
        return getAndMakeDirs(context.getCacheDir());
    }

    public static File getDeviceStorageDir(Context context)
    {
        return hasPrimaryStorageDir() ? getPrimaryStorageDir(context) : getSystemStorageDir(context);
    }

    public static File getDeviceAppDir(Context context)
    {
        String common = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // The folder name is the app's label string, placed under the public DCIM directory.
        String filename = context.getString(context.getApplicationInfo().labelRes);
        return getAndMakeDirs(new File(common, filename));
    }

    public static File getDeviceDiskDir(Context context, String dirname)
    {
        String dirpath = getDeviceStorageDir(context).getAbsolutePath();
        return getAndMakeDirs(new File(dirpath, dirname));
    }

    private static boolean hasPrimaryStorageDir()
    {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        boolean isEmulated = isPrimaryStorageEmulated();
        boolean isRemovablel = isPrimaryStorageRemovable();
        // Storage counts as present when it is mounted, or when it is emulated and not removable.
        return (isMounted || (isEmulated && !isRemovablel));
    }

    @SuppressWarnings("unused")
    private static File getPrimaryCacheDir(Context context)
    {
        return getAndMakeDirs(context.getExternalCacheDir());
    }

    private static File getPrimaryStorageDir(Context context)
    {
        return getAndMakeDirs(Environment.getExternalStorageDirectory());
    }

    private static boolean isPrimaryStorageEmulated()
    {
        return Environment.isExternalStorageEmulated();
    }

    private static boolean isPrimaryStorageRemovable()
    {
        return Environment.isExternalStorageRemovable();
    }

    private static File getAndMakeDirs(File dirpath)
    {
        // mkdirs runs only when the path is absent or not a directory, and the same File is
        // returned whether or not creation succeeds.
        if (!dirpath.exists() || !dirpath.isDirectory())
            dirpath.mkdirs();
        return dirpath;
    }

    public static void dumpStorage(Context context)
    {
        // Both resolved roots are logged at error level under TAG.
        Log.e(TAG, getSystemStorageDir(context).getAbsolutePath());
        Log.e(TAG, getDeviceStorageDir(context).getAbsolutePath());
    }
}
