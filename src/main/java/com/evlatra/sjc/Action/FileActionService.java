/*
 * Runs download, delete and share on local storage: each action gets a loader ID, and download and
 * delete are backed by their own loaders while share gets a NullLoader. The base class calls
 * initLoaderID during construction, so the ID map is filled before this constructor sets TAG and
 * the paths.
 */
package com.evlatra.sjc.Action;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppLoaderID;
import com.evlatra.sjc.Loader.NullLoader;
import com.evlatra.sjc.Loader.browser.DeleteLoader;
import com.evlatra.sjc.Loader.browser.DownloadLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FileActionService extends FileActionServiceAbstract {

    /**
     * The root and the current path both start at the local root; setCurrentPath later changes
     * only the current path.
     */
    FileActionService() {
        TAG = FileActionService.class.getSimpleName();

        mRoot = AppConst.ROOT_LOCAL;
        mPath = AppConst.ROOT_LOCAL;
    }

    @Override
    public void initLoaderID(HashMap<FileAction, Integer> fileActionIDs) {
        fileActionIDs.put(FileAction.DOWNLOAD, AppLoaderID.DOWNLOAD);
        fileActionIDs.put(FileAction.DELETE, AppLoaderID.DELETE);
        fileActionIDs.put(FileAction.SHARE, AppLoaderID.SHARE);
    }

    @Override
    protected AsyncTaskLoader download(Context context, ArrayList<String> paths) {
        return new DownloadLoader(context, paths);
    }

    @Override
    protected AsyncTaskLoader delete(Context context, ArrayList<String> paths) {
        return new DeleteLoader(context, paths);
    }

    @Override
    protected AsyncTaskLoader share(Context context, ArrayList<String> paths, String dstUploadPath) {
        // Share ignores both the paths and the destination and returns a NullLoader.
        return new NullLoader(context);
    }

    @Override
    public boolean onLoadFinished(Context context, RelativeLayout parentView, Loader<Boolean> loader, Boolean success) {
        // Returns false for every finished load, whether or not it succeeded.
        return false;
    }
}
