package com.evlatra.sjc.SDCard;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Utils.StorageUtil;

/**
 * Reaches folders of the removable SD card through the folder grant the user gave (Storage Access
 * Framework, Android 5 and later). The grant's tree URI is the one stored with AppPref.setSDKey.
 */
public class ExternalStorageLollipop {

    private static final String TAG = ExternalStorageLollipop.class.getSimpleName();

    private Context mContext;

    public ExternalStorageLollipop(Context context) {
        mContext = context;
    }

    /**
     * The DocumentFile of a folder on the SD card, walking down from the granted folder and making
     * the folders still missing. Null when the folder is not on the SD card, no grant is stored, or
     * the grant does not cover the folder.
     */
    public DocumentFile getSDFileLocation(String dirPath) {
        String sdKey = AppPref.getSdKey(mContext);
        String sdLocation = StorageUtil.getSDLocation(mContext);
        if (sdKey.isEmpty() || sdLocation == null || dirPath == null || !dirPath.startsWith(sdLocation)) {
            return null;
        }

        Uri treeUri = Uri.parse(sdKey);
        // A tree's document id is "<volume>:<folder>", the folder relative to the card's root
        // (empty when the whole card was granted).
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        String treeFolder = trim(treeId.substring(treeId.indexOf(':') + 1));
        String folder = trim(dirPath.substring(sdLocation.length()));

        if (!treeFolder.isEmpty()) {
            if (folder.equals(treeFolder)) {
                folder = "";
            } else if (folder.startsWith(treeFolder + "/")) {
                folder = folder.substring(treeFolder.length() + 1);
            } else {
                return null;
            }
        }

        DocumentFile dir = DocumentFile.fromTreeUri(mContext, treeUri);
        for (String name : folder.split("/")) {
            if (name.isEmpty()) continue;
            DocumentFile child = dir.findFile(name);
            if (child == null) child = dir.createDirectory(name);
            if (child == null || !child.isDirectory()) return null;
            dir = child;
        }
        return dir;
    }

    private String trim(String folder) {
        while (folder.startsWith("/")) folder = folder.substring(1);
        while (folder.endsWith("/")) folder = folder.substring(0, folder.length() - 1);
        return folder;
    }
}
