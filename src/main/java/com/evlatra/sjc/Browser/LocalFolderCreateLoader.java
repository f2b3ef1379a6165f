/*
 * A background loader that creates a folder at the given path, including any missing parents, and
 * returns as its Boolean result whether the folder was created.
 */
package com.evlatra.sjc.Browser;

import android.content.Context;

import com.evlatra.sjc.Loader.browser.LocalAbstractLoader;

import java.io.File;

public class LocalFolderCreateLoader extends LocalAbstractLoader {
    private final static String TAG = LocalFolderCreateLoader.class.getSimpleName();

    private String mPath;

    public LocalFolderCreateLoader(Context context, String path) {
        super(context);

        mPath = path;
    }

    @Override
    public Boolean loadInBackground() {
        return createNewFolder();
    }


    /**
     * Returns false both when the path already exists and when mkdirs fails.
     */
    private boolean createNewFolder() {
        boolean ret = false;
        File file = new File(mPath);
        if (!file.exists()) {
            ret = file.mkdirs();
        }

        return ret;
    }

}
