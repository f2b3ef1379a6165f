package com.evlatra.sjc.Action;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evlatra.sjc.Common.MediaFactory;
import com.evlatra.sjc.R;

import java.util.ArrayList;

/**
 * Download, delete and share for a screen. Download and delete run the loaders of the chosen
 * FileActionService on the activity's LoaderManager, with the screen as callbacks, so the screen
 * gets their results; share hands the files to the phone's share sheet.
 */
public class FileActionManager extends AbstractActionManager {

    private static final String TAG = FileActionManager.class.getSimpleName();

    public enum FileActionServiceType {
        SMB
    }

    private FragmentActivity mActivity;
    private LoaderManager.LoaderCallbacks<Boolean> mCallbacks;
    private FileActionServiceAbstract mService;

    public FileActionManager(FragmentActivity activity, FileActionServiceType type, LoaderManager.LoaderCallbacks<Boolean> callbacks) {
        mActivity = activity;
        mCallbacks = callbacks;
        switch (type) {
            case SMB:
                mService = new FileActionService();
                break;
        }
    }

    /**
     * Copies the card's files into the download folder (DownloadLoader).
     */
    public void download(ArrayList<String> paths) {
        startLoader(FileActionServiceAbstract.FileAction.DOWNLOAD, paths);
    }

    /**
     * Deletes the phone's files (DeleteLoader). Files on the SD card are deleted only with the
     * folder grant; without it the user is told and nothing runs.
     */
    public void delete(ArrayList<String> paths) {
        if (mService.isWritePermissionRequired(mActivity, paths.toArray(new String[0]))) {
            Toast.makeText(mActivity, R.string.msg_sd_permission_required, Toast.LENGTH_LONG).show();
            return;
        }
        startLoader(FileActionServiceAbstract.FileAction.DELETE, paths);
    }

    public void share(ArrayList<String> paths, boolean isImage) {
        MediaFactory.shareLocalFile(mActivity, paths, isImage);
    }

    private void startLoader(FileActionServiceAbstract.FileAction fileAction, ArrayList<String> paths) {
        Bundle args = new Bundle();
        args.putStringArrayList("paths", paths);
        // The loaders do their work only when forced.
        LoaderManager.getInstance(mActivity).restartLoader(mService.getLoaderID(fileAction), args, mCallbacks).forceLoad();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        FileActionServiceAbstract.FileAction fileAction = mService.getFileAction(id);
        if (fileAction == null) {
            return null;
        }
        return mService.onCreateLoader(mActivity, fileAction, args);
    }

    @Override
    public boolean onLoadFinished(Loader<Boolean> loader, Boolean success) {
        return mService.onLoadFinished(mActivity, loader, success);
    }
}
