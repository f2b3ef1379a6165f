/*
 * Lists one local directory on the loader's background thread and turns each kept entry into a
 * FileInfo for the browser. The constructor fixes the path and the display mode. loadInBackground
 * runs updateFileList, which filters entries by the hidden flag, a temporary-name marker and the
 * mode, fills mFileList and then sorts it by title. The Boolean result tells whether the directory
 * could be read, and getFileList and getPath expose the outcome afterwards.
 */
package com.evlatra.sjc.Loader.browser;

import android.content.Context;
import android.util.Log;

import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Browser.LocalBrowserFragment;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.AppUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LocalFileListLoader extends LocalAbstractLoader {
    private static final String TAG = "LocalFileListLoader";

    /* Variable */
    private String mPath;
    private LocalBrowserFragment.DisplayMode mDisplayMode;
    private ArrayList<FileInfo> mFileList = new ArrayList<FileInfo>();

    /* Core Method*/
    public LocalFileListLoader(Context context, String path, LocalBrowserFragment.DisplayMode displayMode) {
        super(context);
        mPath = path;
        mDisplayMode = displayMode;

        // A null path falls back to AppConst.ROOT_LOCAL, so callers can pass no path and start at
        // that root.
        if (mPath == null) {
            mPath = AppConst.ROOT_LOCAL;
        }
    }

    /****************************************
     *           ASYNC TASK LOADER
     ****************************************/
    @Override
    public Boolean loadInBackground() {
        return updateFileList();
    }

    /****************************************
     *              COLLECTION
     ****************************************/
    private boolean updateFileList() {
        if (mPath == null) {
            return false;
        } else if (mPath.equals(AppConst.Storage_Root_Path)){
            return true;
        }

        File rootDir = new File(mPath);
        // A missing directory is created and reported as success with an empty list, since a new
        // directory has nothing to show.
        if (rootDir.exists() == false) {
            rootDir.mkdirs();
            return true;
        }

        File[] fileList = rootDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, and that is
        // reported as failure.
        if (fileList == null) {
            return false;
        }
        Log.w(TAG, "LocalFile[] size: " + fileList.length);

        for (File file : fileList) {
            // Hidden entries and any name containing ".wifisdtmp" are dropped before the
            // display-mode filter runs.
            if (!file.isHidden() && !file.getName().contains(".wifisdtmp")) {

                // DirectoryOnly skips files and ImageAndVideo skips directories; any other mode
                // keeps both, though the icon step below can still leave an entry out.
                switch (mDisplayMode) {
                    case DirectoryOnly:
                        if (file.isFile()) {
                            continue;
                        }
                        break;

                    case ImageAndVideo:
                        if (file.isDirectory()) {
                            continue;
                        }
                        break;

                    default:
                        break;
                }

                FileInfo fileInfo = new FileInfo();
                fileInfo.path = file.getPath();
                fileInfo.title = file.getName();
                // The modification time becomes the subtitle in year/month/day hour:minute form,
                // using the default locale and time zone; a new formatter is built for each entry.
                fileInfo.subtitle = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(file.lastModified()));
                // Directories get Type_Directory directly, while files are typed from their path
                // by AppUtil.getType.
                fileInfo.type = (file.isDirectory() ? AppConst.Type_Directory : AppUtil.getType(file.getPath()));
                fileInfo.size = file.length();

                // Set icon's resourceId
                if (fileInfo.type == AppConst.Type_Image) {
                    fileInfo.defaultIconResourceId = R.drawable.ic_filelist_pic_grey;
                    // Whether images show their title follows the stored preference; when they do,
                    // the media icon slot is set to the title-only marker.
                    fileInfo.showTitleLayout = AppPref.getShowFilename(getContext());
                    if (fileInfo.showTitleLayout)
                        fileInfo.mediaIconResourceId = FileInfo.mediaTypeTitleWithoutIcon;
                } else if (fileInfo.type == AppConst.Type_Video) {
                    fileInfo.defaultIconResourceId = R.drawable.ic_filelist_video_grey;
                    fileInfo.mediaIconResourceId = R.drawable.ic_cameraroll_video;
                } else if (fileInfo.type == AppConst.Type_Directory) {
                    fileInfo.defaultIconResourceId = R.drawable.ic_filelist_folder_grey;
                }

                // Insert file object to mFileList
                if (fileInfo.defaultIconResourceId != -1) {
                    mFileList.add(fileInfo);
                }
            }
        }

        Log.w(TAG, "mFileList size: " + mFileList.size());

        sort();
        return true;
    }

    /****************************************
     *                 SORT
     ****************************************/
    private void sort() {
        if (mFileList.size() == 0)
            return;
        // Titles are compared with String.compareTo, which is case-sensitive: "Zoo" sorts before
        // "apple" because uppercase letters have lower code points.
        Collections.sort(mFileList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return o1.title.compareTo(o2.title);
            }
        });
    }


    /********************************************
     *                  GETTER
     ********************************************/
    public String getPath() { return mPath; }
    public ArrayList<FileInfo> getFileList() { return mFileList; }



}
