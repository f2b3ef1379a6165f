package com.evlatra.sjc.SDCard;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.evlatra.sjc.Permission.SdPermission;
import com.evlatra.sjc.Utils.StorageUtil;

import java.io.File;

/**
 * Entry point for files on the removable SD card: whether writing there still needs the user's
 * folder grant, and the content Uri of a file there.
 */
public class ExternalStorageController {

    private static final String TAG = ExternalStorageController.class.getSimpleName();

    private Context mContext;

    public ExternalStorageController(Context context) {
        mContext = context;
    }

    /**
     * True when any of the paths is on the SD card and no folder grant lets the app write there.
     * Paths off the SD card never need it.
     */
    public boolean isWritePermissionRequired(String... paths) {
        for (String path : paths) {
            if (StorageUtil.isSDCardPath(mContext, path) && !SdPermission.isApplied(mContext, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file's document Uri under the folder grant. Without one it falls back to a file: Uri,
     * which MediaFactory.getIntentUri turns into a FileProvider Uri.
     */
    public Uri getSDFileUri(String filePath) {
        File file = new File(filePath);
        DocumentFile dir = new ExternalStorageLollipop(mContext).getSDFileLocation(file.getParent());
        if (dir != null) {
            DocumentFile docFile = dir.findFile(file.getName());
            if (docFile != null) {
                return docFile.getUri();
            }
        }
        return Uri.fromFile(file);
    }
}
