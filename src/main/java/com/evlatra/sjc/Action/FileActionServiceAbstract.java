/*
 * Base for file-action services. It keeps a map from FileAction to loader ID, which the subclass
 * fills through initLoaderID during construction, and translates between loader IDs and actions.
 * onCreateLoader unpacks a Bundle and sends the request to the subclass's download, delete or
 * share method. Subclasses also supply onLoadFinished, and the overload without a view passes a
 * null parent. Write-permission checks go through an ExternalStorageController that is created on
 * first use.
 */
package com.evlatra.sjc.Action;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.evlatra.sjc.SDCard.ExternalStorageController;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FileActionServiceAbstract {

    /**
     * Filled once by initLoaderID from the constructor; getFileAction and getLoaderID only read
     * it.
     */
    private HashMap<FileAction, Integer> mFileActionIDs = new HashMap<>();

    public abstract void initLoaderID(HashMap<FileAction, Integer> fileActionIDs);
    protected abstract AsyncTaskLoader download(Context context, ArrayList<String> paths);
    protected abstract AsyncTaskLoader delete(Context context, ArrayList<String> paths);
    protected abstract AsyncTaskLoader share(Context context, ArrayList<String> paths, String dstUploadPath);

    public enum FileAction {
        DOWNLOAD,
        DELETE,
        SHARE
    }

    public String TAG = FileActionServiceAbstract.class.getSimpleName();
    protected String mRoot;
    protected String mPath;
    protected String mMode;

    // default loader ID
    FileActionServiceAbstract() {
        initLoaderID(mFileActionIDs);
    }

    String getMode(Context context) { return mMode; }
    String getRootPath(Context context) { return mRoot; }

    void setCurrentPath(String currentPath) { mPath = currentPath;}

    private ExternalStorageController mExternalStorageController;
    protected boolean isWritePermissionRequired(Context context, String... path) {
        // Created on the first call with that call's context and reused afterwards, so contexts
        // passed in later are not given to it.
        if(mExternalStorageController == null) { mExternalStorageController = new ExternalStorageController(context); }
        return mExternalStorageController.isWritePermissionRequired(path);
    }

    // loaderID to FileAction
    FileAction getFileAction(int loaderID) {
        // Scans the map linearly. IDs of zero or below never match, and an unmatched ID returns
        // null; for example, if DELETE were mapped to 2, getFileAction(2) returns DELETE.
        for(FileAction fileAction : mFileActionIDs.keySet()) {
            int value = mFileActionIDs.get(fileAction);
            if(value > 0 && value == loaderID) return fileAction;
        }
        return null;
    }

    /**
     * Unboxes the stored Integer, so an action with no registered ID throws NullPointerException.
     */
    int getLoaderID(FileAction fileAction) { return mFileActionIDs.get(fileAction); }

    public Loader<Boolean> onCreateLoader(Context context, FileAction fileAction, Bundle args) {
        // Expects "paths" to hold the source paths and "path" to hold the share destination; args
        // must not be null.
        ArrayList<String> paths = args.getStringArrayList("paths");
        String dstPath = args.getString("path");
        args.getString("name");

        // A null fileAction throws NullPointerException at the switch.
        switch(fileAction) {
            case DOWNLOAD:  return download(context, paths);
            case DELETE:    return delete(context, paths);
            case SHARE:     return share(context, paths, dstPath);
        }
        return null;
    }
    public abstract boolean onLoadFinished(Context context, RelativeLayout parentView, Loader<Boolean> loader, Boolean success);
    public boolean onLoadFinished(Context context, Loader<Boolean> loader, Boolean success) { return onLoadFinished(context, null, loader, success); }
}
