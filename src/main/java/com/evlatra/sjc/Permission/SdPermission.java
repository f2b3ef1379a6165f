package com.evlatra.sjc.Permission;

import android.content.Context;
import android.content.UriPermission;

import androidx.documentfile.provider.DocumentFile;

import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.SDCard.ExternalStorageLollipop;
import com.evlatra.sjc.Utils.StorageUtil;

import java.io.File;

/**
 * Writing to the removable SD card: files there are written through the folder grant (stored with
 * AppPref.setSDKey), everything else with plain File paths. Called from worker threads too.
 */
public class SdPermission {

    private static final String TAG = SdPermission.class.getSimpleName();

    /**
     * True when the folder is on the SD card and the stored grant still lets the app write there.
     * False for any folder off the SD card, which callers then write with File.
     */
    public static boolean isApplied(Context context, String dirPath) {
        if (!StorageUtil.isSDCardPath(context, dirPath)) return false;

        String sdKey = AppPref.getSdKey(context);
        if (sdKey.isEmpty()) return false;

        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().equals(sdKey) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The folder on the SD card as a DocumentFile, or null when the grant does not reach it.
     */
    public static DocumentFile toDocumentFile(Context context, String dirPath) {
        return new ExternalStorageLollipop(context).getSDFileLocation(dirPath);
    }

    /**
     * Whether files can be saved into the folder: on the SD card through the grant, elsewhere when
     * the folder exists (it is made if missing) and can be written.
     */
    public static boolean isEditable(Context context, String path) {
        if (StorageUtil.isSDCardPath(context, path)) return isApplied(context, path);

        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        return dir.isDirectory() && dir.canWrite();
    }
}
